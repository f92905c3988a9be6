// Stand-in for the outside query API's searchable source.
package unnamed;

/** Something that answers queries. */
public interface LookupSource {
    LookupResult lookup(Queries query);
}
