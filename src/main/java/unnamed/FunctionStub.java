package unnamed;

import java.util.Collection;
import java.util.Collections;

public final class FunctionStub extends CallNode {
    /**
     * Class constructor
     *
     * @param callee The callee node
     * @param file the file which is being processed
     */
    private FunctionStub(AstNode callee, SourceFile file) {
        // Empty lists keep getArguments and getNamedParameters from meeting null.
        // getNamedParameters copies its list and needs a non-null one.
        this.namedParameters = Collections.emptyList();
        this.arguments = Collections.emptyList();
        this.callee = callee;
        this.scope = file;
        this.start = new Position();
    }

    /**
     * A factory method that generates a FunctionStub instance.
     *
     * @param file the file passed as an argument
     * @return a FunctionStub instance
     */
    public static FunctionStub create(SourceFile file) {
        // The name is the file name plus " functionStub". For example, "a.py" gives "a.py
        // functionStub".
        StubReference stubReference = new StubReference(file.name + " functionStub", file);
        return new FunctionStub(stubReference, file);
    }

    /**
     * Method returns a collection comprised of nodes that represent child nodes of the current node.
     *
     * @return a collection of child nodes.
     */
    @Override
    public final Collection<AstNode> getChildren() {
        // Reports no children even though a callee is set, so traversals that use getChildren
        // never reach the stub reference.
        return Collections.emptySet();
    }

    /**
     * This method determines whether the Node instance is a self-owner.
     *
     * @return true if it is a self owner false otherwise.
     */
    @Override
    public final boolean isSelfOwner() {
        // A stub always reports itself as its own owner.
        return true;
    }
}
