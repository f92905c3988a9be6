// Stand-in for the outside class-hierarchy library's class type.
package unnamed;

import java.util.Collection;

/** A class of the analysed program. */
public interface ClassModel {
    Collection<MethodModel> getDeclaredMethods();
}
