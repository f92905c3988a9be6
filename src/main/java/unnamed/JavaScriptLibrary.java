package unnamed;

/**
 * The class JavaScriptLibrary holds a reference to an instance of the same class JavaScriptLibrary. A Library contains
 * a link to the file library collection.
 *
 * @see 'javascript_core/wscollection.js'
 */
public final class JavaScriptLibrary extends Library {
    public static String fileName = "wscollection.js";

    /**
     * The shared instance is taken from the holder, not built here.
     */
    public static JavaScriptLibrary INSTANCE = JavaScriptHolder.INSTANCE.library;

    JavaScriptLibrary() {
        // One library file, "javascript_core/wscollection.js".
        paths = new String[]{"javascript_core/" + fileName};
        name = "javascript_core_lib";
    }
}
