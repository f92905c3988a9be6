package unnamed;

/**
 * Enum singleton. The JVM creates the library once, when this enum is first initialized, even if
 * several threads ask for it.
 */
enum PythonLibraryHolder {
    INSTANCE;

    PythonLibrary library;

    /**
     * Creates the shared Python library.
     */
    PythonLibraryHolder() {
        this.library = new PythonLibrary();
    }
}
