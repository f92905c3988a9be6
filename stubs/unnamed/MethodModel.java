// Stand-in for the outside class-hierarchy library's method type.
package unnamed;

/** A method of the analysed program. */
public interface MethodModel {
    /** True for methods made up by the analysis rather than read from code. */
    boolean isGenerated();
}
