/*
 * Looks up entries in a source whose name field equals the given string.
 */
package unnamed;

public final class LookupHelper {
    public static LookupResult findByName(LookupSource source, String str) {
        return source.lookup(Queries.create(QueryField.NAME, QueryValues.of(str)));
    }

}
