/*
 * Overrides declaration lookup to walk outward through enclosing scopes, matching only direct
 * subscopes by name and never searching superclasses, unlike the base lookup.
 */
package unnamed;

import java.util.Collections;
import java.util.Set;
import java.util.stream.Collectors;

public final class ScopeLookupResolver extends BaseNameResolver {
    public ScopeLookupResolver(Set<SourceFile> modules) {
        super(modules);
    }

    @Override
    protected final Set<Scope> findDeclarations(NameNode callee) {
        Scope scope = callee.getScope();
        String calleeName = callee.name;

        while(scope != null) {
            // Class scopes are skipped
            if (!(scope instanceof ClassInfo)) {
                Set<Scope> sub = scope.getSubScopes().stream()
                        .filter(candidate -> candidate.getName().equals(calleeName))
                        .collect(Collectors.toSet());
                // Returns at the first level that has a match, so inner declarations shadow outer
                // ones; with no match up to the root, the result is empty.
                if (!sub.isEmpty()) {
                    return sub;
                }
            }

            scope = scope.getScope();
        }

        return Collections.emptySet();
    }
}
