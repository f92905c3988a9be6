// Stand-in for the outside class-hierarchy library's build warning.
package unnamed;

/** A warning raised while building a class hierarchy. */
public interface BuildWarning {
    String describe();
}
