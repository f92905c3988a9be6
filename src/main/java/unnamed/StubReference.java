package unnamed;

public final class StubReference extends NameNode {
    /**
     * Class constructor.
     *
     * @param name the passed value used to create the name of the stub reference instance
     * @param file the passed file that is used to create the stub reference from
     */
    public StubReference(String name, SourceFile file) {
        // The file becomes the reference's scope, which ties the name to that file.
        this.name = name;
        this.scope = file;
    }
}
