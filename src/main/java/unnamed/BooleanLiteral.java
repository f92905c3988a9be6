/*
 * A literal holding a Boolean; the no-argument constructor leaves the value unset.
 */
package unnamed;

public class BooleanLiteral extends Literal<Boolean> {

    public BooleanLiteral() {
    }

    public BooleanLiteral(Boolean value) {
        super(value);
    }
}
