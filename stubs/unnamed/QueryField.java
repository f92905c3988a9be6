// Stand-in for the outside query API's queryable fields.
package unnamed;

/** The fields a query can match on. */
public enum QueryField {
    NAME
}
