// Stand-in for the outside analysis library's pass that uses the class hierarchy.
package unnamed;

/** The pass that resolves against a class hierarchy. */
public final class HierarchyPass implements AnalysisPass {
    public final TypeHierarchy hierarchy;

    public HierarchyPass(TypeHierarchy hierarchy) {
        this.hierarchy = hierarchy;
    }
}
