// Stand-in for the outside call-graph library's class-filter context item.
package unnamed;

/** A context value that restricts a slot to one class. */
public final class ClassFilterItem implements ContextValue {
    public final ClassModel filterClass;

    public ClassFilterItem(ClassModel filterClass) {
        this.filterClass = filterClass;
    }
}
