/*
 * Holds one flag, verbose, fixed when the object is built.
 */
package unnamed;

final class Options {

    final boolean verbose;

    public Options(boolean verbose) {
        this.verbose = verbose;
    }
}
