// Stand-in for the outside class-hierarchy library's class read from bytecode.
package unnamed;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/** A class read from bytecode; its soft caches are the cached data of its methods. */
public final class BytecodeClass implements ClassModel {
    private final List<BytecodeMethod> methods;

    public BytecodeClass(List<BytecodeMethod> methods) {
        this.methods = new ArrayList<>(methods);
    }

    @Override
    public Collection<MethodModel> getDeclaredMethods() {
        return Collections.unmodifiableList(methods);
    }

    public void clearSoftCaches() {
        for (BytecodeMethod m : methods) {
            m.cachedData = null;
        }
    }
}
