// Stand-in for the outside query API's query and its factory.
package unnamed;

/** A query: a field and the values it must have. */
public final class Queries {
    public final QueryField field;
    public final QueryValues values;

    private Queries(QueryField field, QueryValues values) {
        this.field = field;
        this.values = values;
    }

    public static Queries create(QueryField field, QueryValues values) {
        return new Queries(field, values);
    }
}
