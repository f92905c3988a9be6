package unnamed;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Multimaps;
import com.google.common.collect.SetMultimap;
import com.google.common.collect.Sets;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

public final class PathRegistry extends SourceFile implements Resolvable {

    /**
     * Static maps keyed by path, shared by every instance. isReady, getOwner and toString read the
     * file registered for a path from pathObjects.
     */
    private static final Map<Path, Integer> pathIndices = new HashMap<>();
    private static final Map<Path, SourceFile> pathObjects = new HashMap<>();
    private static final Map<Path, Consumer<Scope>> pathConsumers = new HashMap<>();
    private static final SetMultimap<Path, Consumer<Scope>> pathListeners = Multimaps.newSetMultimap(Maps.newHashMap(), Sets::newHashSet);

    private LazyStringNode originCallsite;
    private Path filePath;
    private LanguageAnalyzer<?> source;
    private String label;

    /**
     * This method clears the cache of static instances of the class PathRegistry.
     */
    public static void clearCaches() {
        // All four maps are cleared together. Afterwards every registry reports isReady false
        // until its path is registered again.
        pathIndices.clear();
        pathObjects.clear();
        pathConsumers.clear();
        pathListeners.clear();
    }

    /**
     * This method determines whether the object passed as an argument is equal to another object.
     * If both of them have the same path and are derived instances of one another they are considered equal.
     *
     * @param o An object
     * @return true if the object is equal to the other.
     */
    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (!(o instanceof PathRegistry)) {
            return false;
        }

        PathRegistry t = (PathRegistry) o;
        // Requires both paths to be set and equal, and each object to be an instance of the
        // other's class. A registry with no path equals only itself.
        return this.filePath != null && t.filePath != null &&
                    this.filePath.equals(t.filePath) &&
                this.getClass().isInstance(o) &&
                o.getClass().isInstance(this);
    }

    /**
     * This method returns a hash of the path of the current instance.
     *
     * @return a hash representing the passed path.
     */

    @Override
    public final int hashCode() {
        // The path must be set before hashing, for example before the registry is used as a
        // HashMap key.
        return this.filePath.hashCode();
    }

    @Override
    public final boolean isReady() {
        // Ready once a non-null file is registered for this path.
        return pathObjects.get(this.filePath) != null;
    }

    @Override
    public final Scope getOwner() {
        // Null until a file is registered for this path.
        return pathObjects.get(this.filePath);
    }

    /**
     * This method calls the visit method of the visitor object and passes as an argument the current instance.
     *
     * @param visitor the visitor object to use.
     * @return the visitor's result.
     */
    @Override
    public final <T, R> T accept(NodeVisitor<T, R> visitor, R context) {
        return visitor.visit(this, context);
    }


    /**
     * This method collects all the scopes from the current path node.
     */
    @Override
    public final Set<Scope> collectScopes() {
        // Returns a new, empty, mutable set on each call.
        return new HashSet<Scope>();
    }

    /**
     * A PathRegistry has no resolver.
     */
    @Override
    public final ARTypeEntry getResolver() {
        throw new UnsupportedOperationException("PathRegistry has no resolver");
    }

    /**
     * This method adds a new Dependency for future use.
     * Currently, our implementation doesn't set dependencies.
     *
     * @param placeHolder placeholder in a scope
     * @param resolvedTarget the resolved target
     */
    @Override
    public final void addDependency(Expression placeHolder, Scope resolvedTarget) {
    }

    /**
     * This method returns an empty list of sub-scopes.
     *
     * @return the collection of scopes
     */
    @Override
    public final List<Scope> getSubScopes() {
        // New empty mutable list on each call. A registry has no sub-scopes.
        return Lists.newArrayList();
    }

    @Override
    public final Set<String> getReferencedNames() {
        return Collections.emptySet();
    }

    @Override
    public final String getName() {
        // Gives "null" when no path has been set, instead of throwing.
        return String.valueOf(this.filePath);
    }

    @Override
    public final Scope findVisible(String name) {
        // Lookups by name always find nothing. This one returns null rather than throwing.
        return null;
    }

    @Override
    public final Set<Scope> findNearest(String name) {
        return Collections.emptySet();
    }

    @Override
    public final AstNode getHead() {
        throw new UnsupportedOperationException();
    }

    @Override
    public final Set<String> getLabels() {
        // Always exactly one label, the path, so the path must already be set.
        return Collections.singleton(this.filePath.toString());
    }

    @Override
    public final void addLabel(String label) {
        // Replaces the path instead of adding a label. For example, after addLabel("lib/a.js"),
        // getLabels returns only "lib/a.js".
        this.filePath = Paths.get(label);
    }

    @Override
    public final String toString() {
        // Looking up a null path in a HashMap is allowed, so this also works before a path is set.
        return this.getClass().getSimpleName() + "{" +
                "resolved=" + pathObjects.get(this.filePath) +
                ", path=" + this.filePath +
                ", originCallsite=" + this.originCallsite +
                "}";
    }

    /**
     * This method collects the dependent scopes; a PathRegistry has none.
     *
     * @return A set of dependent scopes
     */
    @Override
    public final Set<Scope> getDependents() {
        return Collections.emptySet();
    }

    @Override
    public final Scope getScope() {
        // Scope, graph and file accessors all throw. Callers must not treat a registry as placed
        // in a file or scope.
        throw new UnsupportedOperationException("PathRegistry is not linked to scope");
    }

    @Override
    public final void setScope(Scope scope) {
        throw new UnsupportedOperationException("PathRegistry is not linked to scope");
    }

    @Override
    public final Position getStart() {
        throw new UnsupportedOperationException("PathRegistry is not linked to any scope");
    }

    @Override
    public final SourceFile getFile() {
        throw new UnsupportedOperationException("PathRegistry is not linked to any file");
    }

    @Override
    public final String getFileName() {
        throw new UnsupportedOperationException("PathRegistry is not linked to any file");
    }

    @Override
    public final Collection<AstNode> getChildren() {
        return Collections.emptyList();
    }

    @Override
    public final Collection<AstNode> getAllChildren() {
        return Collections.emptyList();
    }

    @Override
    public final String render(boolean useTitle) {
        // Any rendering request throws.
        throw new UnsupportedOperationException("Unimplemented");
    }

    /**
     * A PathRegistry has no tree representation.
     */
    @Override
    public final String toTreeString() {
        // Tree printing always throws for this class.
        throw new UnsupportedOperationException("PathRegistry is a FacadeNode");
    }
}
