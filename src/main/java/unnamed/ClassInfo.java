package unnamed;

import com.google.common.collect.Lists;
import com.google.gson.annotations.SerializedName;

import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Class scope that keeps its direct superclasses and the expressions naming them.
 */
public class ClassInfo extends Scope {
    @SerializedName("is_interface") private boolean isInterface;
    @SerializedName(value = "superclass_expressions") private List<AstNode> superclassExpressions;
    
    // Direct superclasses, searched by findNearest
    private Set<ClassInfo> superclasses = new HashSet<>();

    public Expression originatingCallsite;

    /**
     * Default class constructor
     */
    public ClassInfo() {}

    /**
     * this factory method extracts all superclasses from a given set of classes.
     *
     * @param initial our initial set of symbol info classes
     * @return a set of super classes
     */
    private static Set<ClassInfo> collectSuperclasses(Set<ClassInfo> initial) {
        // Goes up one level: the union of the direct superclasses of every class in the set.
        return initial.stream()
                .map(ClassInfo::getSuperclasses)
                .flatMap(Set::stream)
                .collect(Collectors.toSet());
    }

    /**
     * This method accepts the visitor object and passes the current object to visit() instance.
     *
     * @param visitor the passed visitor to visit the current node
     * @return the visitor's result
     */
    @Override
    public final <T, R> T accept(NodeVisitor<T, R> visitor, R context) {
        return visitor.visit(this, context);
    }

    /**
     * This method returns the final symbols among the scopes collected by the base class.
     *
     * @return set of final symbols.
     */
    public final Set<SymbolInfo> getFinalSymbols() {
        // Keeps only symbols marked final from the scopes the base class collects. Other scope
        // types are dropped.
        return super.collectScopes().stream()
                .filter(scope -> scope instanceof SymbolInfo && ((SymbolInfo) scope).isFinal)
                .map(scope -> (SymbolInfo)scope)
                .collect(Collectors.toSet());
    }

    /**
     * Method returns a collection comprised of nodes that represent child nodes of the current node.
     *
     * @return a collection of child nodes.
     */
    @Override
    public final Collection<AstNode> getChildren() {
        // The base class's children come first, then the superclass expressions. A null expression
        // list adds nothing.
        List<AstNode> children = Lists.newArrayList(super.getChildren());
        if (this.superclassExpressions != null) {
            children.addAll(this.superclassExpressions);
        }
        return children;
    }

    /**
     * Looks the name up in this class first and, if nothing is found, in the superclasses.
     *
     * @param name the passed name of the class
     * @return the answer, if found, empty otherwise
     */
    @Override
    public final Set<Scope> findNearest(String name) {
        Set<Scope> first;
        // Names found in this class hide those in superclasses. In that case the superclasses are
        // not searched.
        if (!(first = findByName(name)).isEmpty()) {
            return first;
        }
        // Still don't have an answer? OK, search superclasses in turn
        return this.getSuperclasses().stream()
                .map(superclass -> superclass.findNearest(name))
                .flatMap(Set::stream)
                .collect(Collectors.toSet());
    }

    /**
     * This method returns the class's superclasses
     *
     * @return A set of superclasses
     */
    public Set<ClassInfo> getSuperclasses() {
        // Returns a copy, so callers cannot change the stored superclasses.
        return new HashSet<>(this.superclasses);
    }

    /**
     * Adds the classes among the given values to the direct superclasses.
     */
    public final void addSuperclasses(Collection<Scope> values) {
        values.stream().filter(v -> v instanceof ClassInfo && v != this).forEach(v -> superclasses.add((ClassInfo) v));
    }

    /**
     * This method constructs a set which includes all the superset of related classes of the current ClassInfo Object.
     *
     * @return a set of super classes.
     */
    public final Set<ClassInfo> getAllSuperclasses() {
        Set<ClassInfo> superclasses = new HashSet<>(this.superclasses);
        // Adds one level per step and stops once a level adds nothing new, so cycles still end.
        // For example, A to B to C gives {B}, then {B, C}, and then stops.
        for (Set<ClassInfo> frontier = collectSuperclasses(this.superclasses); superclasses.addAll(frontier); frontier = collectSuperclasses(frontier)) {}
        return superclasses;
    }

    /**
     * This method computes (adds) all the found superclass expressions in the class into a list
     *
     * @return a copy of the superclass expressions.
     */
    public final List<AstNode> getSuperclassExpressions() {
        // Returns a new mutable list, which is empty when no superclass expressions are set.
        List<AstNode> fromSuperclassExpressions = new LinkedList<>();
        if (this.superclassExpressions != null) {
            fromSuperclassExpressions.addAll(this.superclassExpressions);
        }
        return fromSuperclassExpressions;
    }

    /**
     * This method describes the class by its name, enclosing scope and originating call site location.
     *
     * @return the ClassInfo instance as a string.
     */
    @Override
    public String toString() {
        // The parent is printed through the scope's own toString. The location is added only when
        // a call site is set.
        StringBuilder builder = new StringBuilder("ARClass{name=" + this.name + ", parent='" + this.scope + "'");
        if (this.originatingCallsite != null) {
            builder.append(", originatingCallsiteLocation=").append(this.originatingCallsite.getStart());
        }
        builder.append("}");
        return builder.toString();
    }
}
