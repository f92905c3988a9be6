// Stand-in for the outside call-graph library's abstract object reference.
package unnamed;

/** An abstract instance of a class. */
public final class InstanceRef implements ContextValue {
    private final ClassModel type;

    public InstanceRef(ClassModel type) {
        this.type = type;
    }

    public ClassModel getType() {
        return type;
    }
}
