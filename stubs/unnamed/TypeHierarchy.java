// Stand-in for the outside class-hierarchy library's hierarchy type.
package unnamed;

/** A class hierarchy; iterating it gives its classes. */
public interface TypeHierarchy extends Iterable<ClassModel> {
}
