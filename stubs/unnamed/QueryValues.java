// Stand-in for the outside query API's value list.
package unnamed;

import java.util.Collections;
import java.util.List;

/** The values a query field must match. */
public final class QueryValues {
    public final List<String> values;

    private QueryValues(List<String> values) {
        this.values = values;
    }

    /** A single value, which may be null. */
    public static QueryValues of(String value) {
        return new QueryValues(Collections.singletonList(value));
    }
}
