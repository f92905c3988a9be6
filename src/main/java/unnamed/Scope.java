/*
 * Abstract base for program scopes: each owns a flat node list (cfg), turns it into a control-flow
 * graph with a stub head and an exit tail, and answers name, nesting and dominance queries. Nodes
 * are added to cfg while the scope is filled; finish() then puts the stub first and the exit last,
 * wires successor and predecessor links, reorders cfg by reachability from the stub and builds
 * post-dominance data rooted at the exit. isDominatedBy reads that data, so finish must run before
 * it. Lookups walk the tree formed by each scope's parent and its subScopes.
 */
package unnamed;

import com.google.common.base.Strings;
import com.google.gson.annotations.SerializedName;
import com.google.common.collect.Lists;
import com.ibm.wala.util.graph.dominators.DominanceFrontiers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public abstract class Scope extends AstNode {
    private static String TEMP_PREFIX = "_ws_tmp_";
    /**
     * Shared by all scopes in the JVM; each finish() call takes one value, so segment numbers
     * differ across scopes, e.g. the first finish anywhere yields "0".
     */
    private static AtomicInteger tempCounter = new AtomicInteger();

    private transient List<KeyPair> items;

    /**
     * Head node of the graph; finish() places it at cfg[0] and graph walks start from it.
     */
    private AstNode stubNode;

    protected String name;

    /**
     * Scopes declared directly inside this one; finish() also copies the ClassInfo ones into cfg.
     */
    private List<Scope> subScopes;
    public List<VariableName> segments = new LinkedList<>();

    private TextNode position;

    private Set<String> labels;

    /**
     * Maps each call expression to the scopes it may call; filled by addDependency.
     */
    public CallSites dependencyIndex;

    private ScopeState symbols;

    private ARTypeEntry resolver;

    /**
     * Per-scope counter for nextTempName, starting at 1, so two scopes can hand out the same temp
     * name.
     */
    int tempIndex = 1;

    public Set<VariableName> usedSegments = new HashSet<>();
    /**
     * Set by finish() once the graph is wired.
     */
    public boolean built = false;

    public final ExitNode exitNode;

    /**
     * Before finish() this is insertion order; after it, the traversal order from the stub over
     * successors.
     */
    @SerializedName("cfg")
    public List<AstNode> cfg = null;
    /**
     * When true, edges come from cfg order (each node to the next); when false, nodes already
     * carry successor links and edges are found by walking them from the stub.
     */
    public boolean simpleEdges = true;

    private DominanceFrontiers<AstNode> frontiers;
    private DominanceFrontiers<AstNode> dominance;
    private Map<AstNode, AstNode> controlDeps;

    /**
     * Every scope gets its own stub and exit node; cfg starts empty and only receives them in
     * finish().
     */
    Scope() {
        this.stubNode = new StubNode(this);

        this.subScopes = new ArrayList<>();
        this.cfg = new ArrayList<>();
        this.segments = new LinkedList<>();
        this.labels = new HashSet<>();

        // For any class whose name contains LazyARFile, symbols, resolver and dependencyIndex are
        // left null.
        if (!this.getClass().getName().contains("LazyARFile")) {
            this.symbols = new ScopeState();
            this.resolver = new ARTypeEntry(this, symbols);
            this.dependencyIndex = new CallSites();
        }
        this.exitNode = new ExitNode(this
        );
    }

    public Set<VariableName> getUsedSegments() {
        return usedSegments;
    }

    @Override
    public StubNode getStub() {
        // Fails at once instead of returning a missing or wrongly typed head.
        if (stubNode == null || !(stubNode instanceof StubNode)) {
            throw new IllegalStateException(this + " doesnt hold a StubNode at cfg[0]");
        }
        return (StubNode) stubNode;
    }

    public String getQualifiedName() {
        // Prepends each ancestor's name with a colon, outermost first: a scope f inside class C
        // inside file m gives "m:C:f".
        StringBuilder name = new StringBuilder(getName());
        Scope parent = getScope();
        while (parent != null) {
            name.insert(0, parent.getName() + ":");
            parent = parent.getScope();
        }
        return name.toString();
    }

    public ClassInfo getEnclosingClass() {
        Scope cls = this;
        // Starts at this scope, so a ClassInfo returns itself; yields null when no scope in the
        // chain is a ClassInfo.
        while (cls != null && !(cls instanceof ClassInfo)) {
            cls = cls.getScope();
        }
        return (ClassInfo) cls;
    }

    public ARTypeEntry getResolver() {
        return resolver;
    }

    public void addDependency(Expression expr, Scope callee) {
        // A PathRegistry callee always throws NullPointerException here.
        if (callee instanceof PathRegistry) {
            throw new NullPointerException();
        }
        // Resolvable callees are ignored. The per-expression set is created on first use.
        if (!(callee instanceof Resolvable)) {
            // Repeated callees for the same expression collapse in the set.
            dependencyIndex.callSites.putIfAbsent(expr, new HashSet<>());
            dependencyIndex.callSites.get(expr).add(callee);
        }
    }

    public List<Scope> getSubScopes() {
        return subScopes;
    }

    public Set<String> getReferencedNames() {
        // Scopes listed in cfg are skipped, so only names used by this scope's own nodes and their
        // descendants are gathered; repeated names appear once.
        return this.cfg.stream()
            .filter(c -> !(c instanceof Scope))
            .flatMap(c -> c.getAllChildren().stream())
            .filter(n -> n instanceof NameNode)
            .map(n -> ((NameNode) n).name)
            .collect(Collectors.toSet());
    }

    public String getName() {
        return name;
    }

    /**
     * Search order is nested scopes, then this scope unless its parent is a ClassInfo, then each
     * ancestor, with a SourceFile ancestor's top scopes added after it. The first match wins. The
     * order among nested scopes follows HashSet iteration and is unspecified.
     */
    public Scope findVisible(String name) {
        Scope node = this;
        List<Scope> scopes = new ArrayList<>(node.collectScopes());
        if (!(node.scope instanceof ClassInfo)) {
            scopes.add(node);
        }
        Scope parent = node.scope;
        while (parent != null) {
            scopes.add(parent);
            if (parent instanceof SourceFile) {
                scopes.addAll(parent.collectScopes());
            }
            parent = parent.scope;
        }
        for (Scope s : scopes) {
            if (s.name.equals(name)) {
                return s;
            }
        }
        // Null when no scope in the search order has the name.
        return null;
    }

    public Set<Scope> findNearest(String name) {
        // Only this scope's collected scopes are checked; if any match, all of them are returned,
        // otherwise the parent is asked, ending with an empty set at the root.
        Set<Scope> scopes = collectScopes().stream().filter(s -> s.getName().equals(name)).collect(Collectors.toSet());
        if (scopes.isEmpty()) {
            if (getScope() == null) {
                return Collections.emptySet();
            }
            return getScope().findNearest(name);
        } else {
            return scopes;
        }
    }

    public AstNode getHead() {
        // Same node as getStub, but typed as AstNode and returned without the check.
        return stubNode;
    }

    /**
     * A fresh name for a temporary of this scope, e.g. "_ws_tmp_1".
     */
    public final String nextTempName() {
        return TEMP_PREFIX + tempIndex++;
    }

    private void linkStubs() {
        StubNode head = getStub();
        // Only nodes still in cfg are linked, so this runs after reorderCfg to cover exactly the
        // reachable nodes.
        for (AstNode node : cfg) {
            node.setStub(head);
        }
    }

    public Set<String> getLabels() {
        return labels;
    }

    public void addLabel(String label) {
        // Null and empty labels are ignored; duplicates collapse.
        if (!Strings.isNullOrEmpty(label))
            labels.add(label);
    }

    @Override
    public String toString() {
        // Parent shows as "None" for a root scope, e.g. ClassInfo{name='C', parent=m}.
        return "" + getClass().getSimpleName() +
            "{name='" + name + '\'' +
            ", parent=" + getParentName() +
            '}';
    }

    public String toJson() {
        // Values are inserted as they are, e.g. {"Type":"ClassInfo","Name":"C","Parent":"m"}.
        return "{" +
            "\"Type\":" + "\"" + getClass().getSimpleName() + "\"," +
            "\"Name\":" + "\"" + name + "\"," +
            "\"Parent\":" + "\"" + getParentName() + "\"" +
            "}"
            ;
    }

    @Override
    public Collection<AstNode> getChildren() {
        // cfg nodes come first, then the subscopes.
        return AnalysisUtils.concat(cfg, getSubScopes());
    }

    public CallSites getDependencyIndex() {
        return dependencyIndex;
    }

    private String getParentName() {
        if (scope == null) {
            return "None";
        }
        return scope.getName();
    }

    public Set<Scope> getDependents() {
        return dependencyIndex.allCallees();
    }

    private List<NodePair> buildEdges() {
        // Pairs each node with the next and wraps the last back to the first: for [stub, a, exit]
        // the edges are stub→a, a→exit, exit→stub; one node yields a self edge, an empty cfg none.
        // In simple mode, buildDominance's stop predicate keeps traversals from following the wrap
        // edge.
        List<NodePair> edges = new ArrayList<>();
        for (int i = 0; i < cfg.size(); i++) {
            AstNode first = cfg.get(i);
            AstNode second = cfg.get((i + 1) % cfg.size());
            edges.add(new NodePair(first, second));
        }
        return edges;
    }

    private void buildGraph() {
        Scope node = this;
        GraphFlattener flattener = new GraphFlattener(node);
        Map<AstNode, AstNode> flatNodes = new HashMap<>();
        List<NodePair> edges;
        if (node.simpleEdges) {
            edges = node.buildEdges();
        } else {
            Scope target = node;
            List<NodePair> result = new ArrayList<>();
            // Non-simple mode records every edge met while walking the existing successor links
            // from the stub.
            GraphWalker walker = GraphWalker.of(AstNode::getSuccessors);
            walker.onEdge = (BiConsumer<AstNode, AstNode>) (from, to) -> result.add(new NodePair(from, to));
            walker.traverse(target.stubNode);
            edges = result;
        }
        for (NodePair edge : edges) {
            // The source node itself is linked; only the target is taken from the flattened mapping.
            AstNode first = edge.first;
            flatNodes.computeIfAbsent(first, flattener::flattenNode);
            // computeIfAbsent flattens each distinct target once, so repeated targets share one
            // flattened node.
            AstNode second = flatNodes.computeIfAbsent(edge.second, flattener::flattenNode);
            first.getSuccessors().add(second);
            second.getPredecessors().add(first);
        }
        // Rebuilds cfg from the new successor links, dropping nodes not reachable from the stub,
        // before stubs are linked.
        node.reorderCfg();
        linkStubs();
    }

    public final void finish() {
        // Each call appends one more numeric segment drawn from the shared counter.
        segments.add(new VariableName(String.valueOf(tempCounter.getAndIncrement())));
        Scope node = this;
        if (node.simpleEdges) {
            // Stub first so it heads the list and receives the wrap edge from the last node.
            node.cfg.add(0, node.stubNode);

            final Scope scope = node;
            final List<Integer> edits = new ArrayList<>();
            for (int idx = 0; idx < scope.cfg.size(); idx++) {
                AstNode cur =  scope.cfg.get(idx);
                if (cur instanceof DerivedStringNode) {
                    edits.add(idx);
                }
            }
            // Inserting from the highest index down keeps earlier indices valid:
            // DerivedStringNodes at 2 and 5 get ReferenceNodes at 6, then 3, each right after its
            // node.
            for (int idx = edits.size() - 1; idx >= 0; idx--) {
                scope.cfg.add(edits.get(idx) + 1, new ReferenceNode(scope));
            }
            if (node.getSubScopes() != null) {
                Scope target = node;
                // Nested classes are appended after the body, so they get edges like other cfg
                // nodes.
                node.getSubScopes()
                    .stream()
                    .filter(n -> n instanceof ClassInfo)
                    .map(n -> (ClassInfo) n)
                    .forEach(n -> target.cfg.add(n));
            }

            // A file also gets a function stub and a file reference before its exit.
            if (node instanceof SourceFile) {
                FunctionStub stub = FunctionStub.create((SourceFile) node);
                node.cfg.add(stub);
                node.cfg.add(new FileReferenceNode((SourceFile) node));
            }

            // Exit goes last, so the body's final node leads into it and the wrap edge leaves it.
            node.cfg.add(node.exitNode);
        }
        buildGraph();
        built = true;

        node = this;

        node.buildDominance(node.getHead(), AstNode::getSuccessors, n -> n instanceof ExitNode);
        // Built over predecessors from the exit, which makes it post-dominance; isDominatedBy
        // reads this field.
        node.dominance = node.buildDominance(node.exitNode, AstNode::getPredecessors, n -> n instanceof StubNode);
        // Checks every cfg node for at most one control dependency and throws otherwise.
        node.computeControlDeps();
    }

    private HashMap<AstNode, AstNode> computeControlDeps() {
        HashMap<AstNode, AstNode> controlDeps = new HashMap<>();
        for (AstNode node : cfg) {
            final AstNode target = node;
            // A node's post-dominance frontier, minus the node itself, is its set of controlling
            // nodes.
            List<AstNode> deps = Lists.newArrayList(dominance.getDominanceFrontier(target)).stream().filter(t -> t != target).collect(Collectors.toList());
            if (deps.size() > 1) {
                throw new IllegalStateException("A CFG node must have at most 1 control dependency");
            } else if (deps.size() == 1) {
                controlDeps.put(target, deps.get(0));
            }
        }

        return controlDeps;
    }

    private DominanceFrontiers<AstNode> buildDominance(AstNode head, Function<AstNode, Iterable<AstNode>> next, Predicate<AstNode> until) {
        Function<AstNode, Iterable<AstNode>> wrapper = next;

        if (this.simpleEdges) {
            // In simple mode the stop node reports no neighbours, so the wrap edge between exit
            // and stub is not followed in either direction.
            wrapper = node -> {
                if (until.test(node)) {
                    return Collections.emptySet();
                }
                return next.apply(node);
            };
        }

        SuccessorGraph graph = SuccessorGraph.fromRoot(head, wrapper);

        // WALA computes dominators and frontiers over the graph reachable from head.
        DominanceFrontiers<AstNode> dominance = new DominanceFrontiers<>(graph, head);

        return dominance;
    }

    public final boolean isDominatedBy(AstNode node, AstNode dominator) {
        // Nodes from different scopes, or from a scope other than this one, are never related;
        // otherwise the post-dominance from finish decides.
        if (node.getScope() != dominator.getScope() || node.getScope() != this) {
            return false;
        } else {
            return dominance.isDominatedBy(node, dominator);
        }
    }

    public final Set<Scope> collectNestedScopes() {
        // Starts from collectScopes and adds every scope found under cfg nodes, recursing into
        // each found scope; the set removes repeats.
        Set<Scope> children = new HashSet<>(collectScopes());
        for (AstNode n : this.cfg) {
            children.addAll(collectNestedScopes(n));
        }
        return children;
    }

    private Set<Scope> collectNestedScopes(AstNode n) {
        Set<Scope> children = new HashSet<>();
        // Literal scopes are not collected themselves; their children are searched instead, as for
        // any non-scope node.
        if (n instanceof Scope && !(n instanceof Literal)) {
            children.add((Scope) n);
            children.addAll(((Scope) n).collectNestedScopes());
        } else {
            for (AstNode child : n.getChildren()) {
                children.addAll(collectNestedScopes(child));
            }
        }
        return children;
    }

    public final List<Scope> getSubScopeChain() {
        // Closure over subScopes; this scope is then removed so only descendants remain.
        List<Scope> nest = GraphWalker.of(Scope::getSubScopes).traverse(this);
        nest.remove(this);

        return nest;
    }

    public final void reorderCfg() {
        // Keeps only nodes reachable from the stub, in traversal order.
        cfg = GraphWalker.of(AstNode::getSuccessors).traverse(stubNode);
    }
}
