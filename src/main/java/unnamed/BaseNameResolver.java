package unnamed;

import com.google.common.collect.Sets;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.stream.Collectors;

public class BaseNameResolver implements CallTargetResolver<Scope> {
    private final Set<SourceFile> modules;

    /**
     * <p>Constructs a new resolver that falls back to the given modules</p>
     *
     * @param modules The modules searched when no declaration is found in the enclosing scopes
     */
    public BaseNameResolver(Set<SourceFile> modules) {
        this.modules = modules;
    }

    @Override
    public final Set<Scope> unknownValues() {
        return Collections.emptySet();
    }

    /**
     * Tries three sources in order: values bound to the name in its owning scope, then
     * declarations in enclosing scopes, then the nearest matches in every module. Each step runs
     * only if the earlier ones found nothing. A name with no owner skips the first step.
     */
    @Override
    public final Set<Scope> resolveCallee(NameNode name, ValueIndex<Scope> valueIndex) {
        Scope scope = name.getScope();
        String var = name.name;
        Scope owner = AnalysisUtils.findOwner(scope, var);
        Set<Scope> values = owner == null ? new HashSet<>() : valueIndex.get(owner, var);

        if (values.isEmpty()) {
            values.addAll(
                    findDeclarations(name)
            );
        }

        if (values.isEmpty()) {
            values.addAll(
                    this.modules.stream()
                            .map(module -> module.findNearest(name.name))
                            .flatMap(Collection::stream)
                            .collect(Collectors.toSet())
            );
        }

        return values;
    }

    /**
     * <p>Finds the possible declarations for the given name by walking the enclosing scopes</p>
     *
     * @param nameNode The {@link NameNode} to use as a reference for looking up
     * @return The set of subscopes which match the given name
     */
    protected Set<Scope> findDeclarations(NameNode nameNode) {
        Scope owner = AnalysisUtils.findOwner(nameNode.getScope(), nameNode.name);
        Set<Scope> scopes = new HashSet<>();

        // Walks outward until a match is found or the root is passed. A null starting scope
        // returns the empty set at once.
        Scope scope = nameNode.getScope();
        while (!isResolved(scopes, scope)) {
            scopes = scope.collectScopes()
                    .stream()
                    .filter(candidate -> candidate.getName().equals(nameNode.name))
                    .collect(Collectors.toSet());

            // A class with no direct match falls back to the nearest matches in its superclasses.
            if (scope instanceof ClassInfo) {
                if (!isResolved(scopes, scope)) {
                    scopes.addAll(
                                ((ClassInfo)scope).getSuperclasses()
                                        .stream()
                                        .map(superclass -> superclass.findNearest(nameNode.name))
                                        .reduce(new HashSet<>(), Sets::union)
                    );
                }
            }

            // Stops at the owning scope, so an owned name with no matching sub-scope there is not
            // searched for further out.
            if (scope == owner && scopes.isEmpty()) {
                return scopes;
            }
            scope = scope.getScope();
        }
        return scopes;
    }

    /**
     * Counts as resolved once matches exist or the walk has run past the outermost scope.
     */
    private static boolean isResolved(Set<Scope> scopes, Scope scope) {
        return !scopes.isEmpty() || scope == null;
    }
}
