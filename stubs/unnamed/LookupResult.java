// Stand-in for the outside query API's result.
package unnamed;

/** The answer to a query. */
public interface LookupResult {
}
