/*
 * Base of every graph node. Each constructor takes a unique id from a shared counter and registers
 * the node in a static table, so getById can find it later. A node links up to its enclosing
 * scope, down to the children that subclasses report, and sideways through predecessor and
 * successor sets that buildGraph fills. Scope walks such as collectScopes, findByName and getFile
 * follow these links, and render prints the tree through a TreePrinter visitor.
 */
package unnamed;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

/**
 * Base graph node. Equality and hashing use only the id, so two nodes are equal exactly when they
 * are the same registered instance.
 */
public abstract class AstNode {
    private static final int INDENT_SIZE = 4;

    /**
     * Every constructed node is registered here and the shown code never removes one, so
     * registered nodes stay reachable for the program's lifetime.
     */
    private static Map<Integer, AstNode> instances = new ConcurrentHashMap<>();
    private static AtomicInteger nextId = new AtomicInteger(0);

    /**
     * Compared by isSelfOwner, which is true when a node owns itself.
     */
    public AstNode owner;
    public AstNode container;

    /**
     * Set once in the constructor; it is the only input of equals and hashCode.
     */
    private int id;
    /**
     * Package-private so that constructors in this package, such as those of ExitNode and
     * FileReferenceNode, can set it directly; getFile walks upward through it.
     */
    Scope scope;
    Position start;
    /**
     * Read directly as a field for a scope's last line, and it may be null, in which case callers
     * fall back to the start.
     */
    public Position end;

    /**
     * Both sets start empty; the setters replace them with copies instead of sharing the caller's
     * collection.
     */
    private Set<AstNode> predecessors = new HashSet<>();
    private Set<AstNode> successors = new HashSet<>();

    public AstNode() {
        // The id is taken atomically, so ids are unique across threads and start at 0. The node is
        // published before subclass constructors run.
        this.id = nextId.getAndIncrement();
        instances.put(id, this);
    }

    /**
     * An empty argument list always yields false.
     */
    public final boolean matchesAny(Class<?>... cls) {
        return Arrays.stream(cls).anyMatch(c -> c.isInstance(this));
    }

    /**
     * Returns null for an id that no constructor has taken yet.
     */
    public static AstNode getById(int id) {
        return instances.get(id);
    }

    public Scope getScope() {
        return scope;
    }

    public void setScope(Scope scope) {
        this.scope = scope;
    }

    public Position getStart() {
        return start;
    }

    public void setStart(Position start) {
        this.start = start;
    }

    public abstract <T,R> T accept(NodeVisitor<T,R> visitor, R arg);

    /**
     * Collects the nearest Scope descendants without descending into them. Literal and BlockNode
     * scopes are looked through rather than collected.
     */
    public Set<Scope> collectScopes() {
        Set<Scope> children = new HashSet<>();
        for (AstNode n : getChildren()) {
            // For example, a function inside a block is collected, but a function nested inside
            // that function is not.
            if (n instanceof Scope && !n.matchesAny(Literal.class, BlockNode.class)) {
                children.add((Scope) n);
            } else {
                children.addAll(n.collectScopes());
            }
        }
        return children;
    }

    /**
     * A collected scope with a null name makes this throw NullPointerException.
     */
    public Set<Scope> findByName(String name) {
        return collectScopes().stream().filter(s -> s.getName().equals(name)).collect(Collectors.toSet());
    }

    /**
     * Walks up the scope chain. If no ancestor is a SourceFile, the walk reaches null and throws
     * NullPointerException.
     */
    public SourceFile getFile() {
        AstNode c = this;
        while (!(c instanceof SourceFile)) {
            c = c.getScope();
        }
        return (SourceFile) c;
    }

    public abstract Collection<AstNode> getChildren();

    /**
     * Results are deduplicated by id. The recursion assumes the child relation has no cycles.
     */
    public Collection<AstNode> getAllChildren() {
        // Starts from a copy of the direct children, so the collection returned by getChildren is
        // never modified.
        Collection<AstNode> children = new HashSet<>(getChildren());
        for (AstNode c : getChildren()) {
            children.addAll(c.getAllChildren());
        }
        return children;
    }

    public String toTreeString() {
        return render(true);
    }

    /**
     * When verbose is false, only the root scope's header and body are printed, and nested scopes
     * are skipped. Printing starts at indent 0.
     */
    public String render(boolean verbose) {
        Options opts = new Options(verbose);
        AstNode root = this;
        // The printer writes into its out buffer during accept, which is why the text is read only
        // after accept returns.
        TreePrinter printer = new TreePrinter(INDENT_SIZE, opts.verbose, root);
        root.accept(printer, 0);
        return printer.out.toString();
    }

    public String getFileName() {
        // Fails in the same way as getFile when the node has no enclosing SourceFile.
        return getFile().getFileName();
    }

    @Override
    public String toString() {
        // Prints the whole verbose tree, which can be long for a file node.
        return toTreeString();
    }

    public StubNode getStub() {
        return stub;
    }

    public void setStub(StubNode stub) {
        this.stub = stub;
    }

    /**
     * Null until setStub is called.
     */
    private StubNode stub;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof AstNode)) return false;
        AstNode node = (AstNode) o;
        // Only ids are compared, so nodes of different subclasses would compare equal if they
        // shared an id, although the counter gives every node a distinct one.
        return id == node.id;
    }

    /**
     * Consistent with equals. For example, id 2 gives 31 * (31 + 2) + 2 = 1025.
     */
    @Override
    public int hashCode() {
        int result = 1;
        result = 31 * result + id;
        return 31 * result + id;
    }

    public int getId() {
        return this.id;
    }

    /**
     * Returns the live set, and buildGraph adds edges through it.
     */
    public Collection<AstNode> getPredecessors() {
        return predecessors;
    }

    /**
     * Copies the argument, so later changes to the passed collection are not seen here.
     */
    public void setPredecessors(Collection<AstNode> predecessors) {
        this.predecessors = new HashSet<>(predecessors);
    }

    public Collection<AstNode> getSuccessors() {
        return successors;
    }

    public void setSuccessors(Collection<AstNode> successors) {
        // Follows the same copy rule as setPredecessors, while getSuccessors still returns the
        // live set.
        this.successors = new HashSet<>(successors);
    }

    /**
     * HashSet order is unspecified, so "first" is arbitrary. Throws NoSuchElementException when
     * there are no successors.
     */
    public final AstNode firstSuccessor() {
        return successors.iterator().next();
    }

    public boolean isSelfOwner() {
        return this.owner == this;
    }
}
