// Stand-in for the outside class-hierarchy library's build failure.
package unnamed;

/** Building a class hierarchy failed. */
public final class HierarchyBuildException extends Exception {
    public HierarchyBuildException(String message) {
        super(message);
    }
}
