/*
 * A literal holding a Float, given optionally through the constructor.
 */
package unnamed;

public class FloatLiteral extends Literal<Float> {
    public FloatLiteral() {
    }

    public FloatLiteral(Float value) {
        super(value);
    }
}
