/*
 * A library entry listing one Python runtime file; the shared instance comes from the
 * PythonLibraryHolder enum singleton.
 */
package unnamed;

public final class PythonLibrary extends Library {

    public static PythonLibrary INSTANCE = PythonLibraryHolder.INSTANCE.library;

    PythonLibrary() {
        paths = new String[]{"python_core/whitesource_runtime.py"};
        name = "python_core_lib";
    }
}
