package unnamed;

public class StringValue extends Literal<String> {
    /**
     * Creates an {@link StringValue} with no value
     */
    public StringValue() {

    }

    /**
     * <p>Constructs a new {@link StringValue} instance with the given value</p>
     *
     * @param value The value of the string
     */
    public StringValue(String value) {
        // The string goes to Literal unchanged, with no null check here.
        super(value);
    }
}
