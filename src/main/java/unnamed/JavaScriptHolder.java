/*
 * Holds one JavaScriptLibrary in the INSTANCE constant for code in this package.
 */
package unnamed;

/**
 * Enum singleton. The JVM creates the library once, when this enum is first initialized.
 */
enum JavaScriptHolder {
    INSTANCE;

    /**
     * Package-private, so code in this package reaches the library through INSTANCE.library.
     */
    JavaScriptLibrary library;

    JavaScriptHolder() {
        this.library = new JavaScriptLibrary();
    }
}
