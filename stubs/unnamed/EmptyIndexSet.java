// Stand-in for the outside call-graph library's empty index set.
package unnamed;

/** The empty index set; use INSTANCE. */
public final class EmptyIndexSet implements IndexSet {
    public static final EmptyIndexSet INSTANCE = new EmptyIndexSet();

    private EmptyIndexSet() {
    }
}
