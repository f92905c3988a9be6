/*
 * Turns each AST node into a Consumer that, when run on an AnalysisState, records which scopes
 * each label of a scope may hold. Assignments are the core. visit(BinaryNode) derives the
 * right-hand values from a block, an expression, a member access, a scope or the names inside the
 * expression, and binds them to the left-hand name in the scope that owns that label. A temporary
 * assignment also binds them to the member it stands for. Names are resolved against the same
 * state, so the order in which the returned consumers run decides what each lookup sees.
 */
package unnamed;

import com.google.common.base.Strings;
import com.google.common.collect.Sets;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.function.Consumer;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Visitor that builds, for each node, a transfer function that propagates
 * abstract values through assignments into an {@link AnalysisState}.
 */
public class FlowAnalysisVisitor extends NodeVisitor {

    /**
     * Shared no-op returned by the general AstNode overload.
     */
    private final Consumer<AnalysisState> emptyAction = s->{};

    /**
     * Taken from the analyzer once, in the constructor, and every name lookup in this class goes
     * through it.
     */
    private final CallTargetResolver<Scope> nameResolver;
    /**
     * Gives the values of an assignment whose right side is an Expression, before the class-call
     * rule in visit(BinaryNode) may override them.
     */
    private final MappingResolver<Scope> refResolver;

    public FlowAnalysisVisitor(LanguageAnalyzer<Scope> analyzer, MappingResolver<Scope> refResolver) {
        this.analyzer = analyzer;
        this.refResolver = refResolver;
        this.nameResolver = analyzer.nameResolver();
    }

    /**
     * Also parses module paths into scopes, for reference nodes and for member accesses whose
     * target is a lazy string.
     */
    private LanguageAnalyzer<Scope> analyzer;
    

    private Set<Scope> resolveIdentifier(NameNode identifier, AnalysisState state) {

        return resolveIdentifiers(Collections.singleton(identifier), state);
        
    }

    

    /**
     * Looks up each name against the current state and unions the results. An empty input, or
     * names that resolve to nothing, give an empty set.
     */
    private Set<Scope> resolveIdentifiers(Set<NameNode> identifiers, AnalysisState state) {
        return identifiers.stream()
                .map(identifier -> {
                    Set<Scope> scopes = nameResolver.resolveCallee(identifier, state);
                    return scopes.stream().map(scope -> {
                        if (scope instanceof PathRegistry) {
                            throw new NullPointerException();
                        }
                        return scope;
                    }).collect(Collectors.toSet());
                })
                .flatMap(Set::stream)
                .collect(Collectors.toSet());
    }

    

    /**
     * Propagate the value flowing into the assignment to the scope that owns the label;
     * if no scope owns it, the label is added to the identifier's own scope.
     * @param state  解析状態
     * @param values 遷移元の変数が持っているObject(Scope)
     * @param lhs 遷移先の変数
    */
    private static void propagateValue(AnalysisState state, Set<Scope> values, NameNode lhs) {
        String label = lhs.name;
        Scope scope = lhs.getScope();
        Scope owner = AnalysisUtils.findOwner(scope, label);
        if (owner == null) {
            owner = scope;
            owner.addLabel(label);
        }

        // Nothing is removed before adding, unlike the module.exports write in propagateToTarget.
        state.add(owner, label, values);
    }

    /**
     * Matches only a bare name module with the label exports; in a.module.exports the target is
     * not a NameNode, so it does not match.
     */
    private static boolean isModuleExports(MemberAccessNode node) {
        return (node.target instanceof NameNode
                && ((NameNode) node.target).name.equals("module")
                && node.label.equals("exports"));
    }

    /**
     * Gathers every NameNode reachable through getChildren without descending into names; a name
     * passed in is returned alone. The work set has no order, which does not matter because the
     * result is a set.
     */
    private static Set<NameNode> collectIdentifiers(AstNode node) {
        Set<NameNode> identifiers = new HashSet<>();
        Set<AstNode> toVisit = Sets.newHashSet(node);
        while (!toVisit.isEmpty()) {
            AstNode current = toVisit.iterator().next();
            toVisit.remove(current);
            if (current instanceof NameNode) {
                identifiers.add((NameNode) current);
            } else {
                toVisit.addAll(current.getChildren());
            }
        }
        return identifiers;
    }

    /**
     * Handles the member write that a TempAssignmentNode stands for; nothing happens when it has
     * no value.
     */
    private void propagateToTarget(TempAssignmentNode node, AnalysisState state, Set<Scope> rhsValue) {
        if (node.value != null) {
            MemberAccessNode target = node.value;
            if (isModuleExports(target)) {
                Scope sourceFile = target.getFile();
                // model the exports label on the SourceFile node; the value assigned replaces the
                // exports object, such as the empty one that reading module.exports made
                for (VariableName variable : sourceFile.segments) {
                    state.removeKey(sourceFile, variable.getName());
                    state.add(sourceFile, variable.getName(), rhsValue);
                }
            } else {
                // Any target other than module.exports must be a plain name, checked only by the
                // assert. The member is written on every scope that name resolves to: obj.f = v
                // with obj resolving to {A, B} writes f on both A and B.
                assert target.target instanceof NameNode;
                NameNode targetNode = (NameNode) target.target;
                Set<Scope> targetValue = resolveIdentifier(targetNode, state);
                String label = target.label;

                for (Scope v : targetValue) {
                    state.add(v, label, rhsValue);
                    v.addLabel(label);
                }
            }
        }
    }

    @Override
    public final Object visit(ExitNode node, Object arg) {
        return (Consumer<AnalysisState>) (state) -> {
            Scope src = node.getScope();
            if (node.getFile() == src) {
                if (!src.segments.stream()
                        .map(VariableName::getName)
                        .map(l -> state.get(src, l))
                        .flatMap(Set::stream)
                        .collect(Collectors.toSet()).isEmpty()) {
                    return;
                }
                state.add(src, src.segments.get(0).getName(), Collections.singleton(src));
            }
        };
    }

    @Override
    public final Object visit(AstNode node, Object arg) {

        return emptyAction;
    }

    @Override
    public final Object visit(ExpressionNode expr, Object arg) {
        return (Consumer<AnalysisState>) state -> {};
    }

    /**
     * Follows a star import, its predecessor: each public name that the imported module binds at
     * its top level is bound in the node's scope to the module's values, as importing it by name
     * would. Public names start with a letter, so no underscore name, temporary, segment or lambda.
     */
    @Override
    public final Object visit(ReferenceNode node, Object arg) {
        // Paths that resolve to null or empty are skipped. A module's labels and the names of its
        // nested scopes are merged into one set, so a name that is both is bound once. The values
        // bound join the state's entry for that name in the module with the module's findNearest
        // result.
        return (Consumer<AnalysisState>) state -> node.getPredecessors().stream()
                .filter(DerivedStringNode.class::isInstance)
                .map(star -> ((DerivedStringNode) star).resolve())
                .filter(path -> !Strings.isNullOrEmpty(path))
                .map(analyzer::parse)
                .forEach(module -> Stream.concat(module.getLabels().stream(),
                                module.collectScopes().stream().map(Scope::getName))
                        .filter(name -> !Strings.isNullOrEmpty(name) && Character.isLetter(name.charAt(0)))
                        .collect(Collectors.toSet())
                        .forEach(name -> {
                            node.getScope().addLabel(name);
                            state.add(node.getScope(), name, Sets.union(state.get(module, name), module.findNearest(name)));
                        }));
    }

    @Override
    public final Object visit(FileReferenceNode node, Object arg) {
        // Requires the node's scope to be a SourceFile. Every segment label maps to the file
        // itself.
        return (Consumer<AnalysisState>) state -> {
            SourceFile sourceFile = (SourceFile)node.getScope();
            sourceFile.segments.forEach(segment->{
                // The file is stored under every segment, not only the first as in
                // visit(ExitNode).
                state.add(sourceFile,segment.getName(), Collections.singleton(sourceFile));
            });
        };
    }

    @Override
    public final Object visit(ReturnNode node, Object arg) {
        // Binds the values of every name under the return node, resolved when the consumer runs,
        // to each segment label of the enclosing scope. Operators and calls between those names
        // are ignored.
        return (Consumer<AnalysisState>) state -> {
            Scope scope = node.getScope();

            Set<Scope> rhsValue = resolveIdentifiers(collectIdentifiers(node), state);

            for(VariableName segment:scope.segments){
                state.add(scope,segment.getName(),rhsValue);
            }
        };
    }

    @Override
    public final Object visit(CallNode node, Object arg) {
        return (Consumer<AnalysisState>) state -> {
        };
    }

    @Override
    public final Object visit(AndNode node, Object arg) {
        return (Consumer<AnalysisState>) state -> {
            Scope src = node.getScope();
            if (!(node.left instanceof NameNode)) {
                throw new RuntimeException("Default assignments with LHS that are not Identifier are not supported");
            }
            // Works as a default assignment: the BinaryNode logic runs only while the left-hand
            // name holds nothing in the node's own scope. The check reads that scope, but the
            // write goes to the label's owner, which may be another scope. The cast to BinaryNode
            // picks that overload; without it, the call would come back to this method.
            String lhsName = ((NameNode) node.left).name;
            // make sure lhs is not assigned yet
            if (state.get(src, lhsName).isEmpty()) {
                ((Consumer<AnalysisState>) visit((BinaryNode) node, arg)).accept(state);
            }
        };
    }

    @Override
    public final Object visit(BinaryNode node, Object arg) {
        // Branch order matters: a right side that is both a BlockNode and an Expression is treated
        // as a block, and is stored as its own value.
        return (Consumer<AnalysisState>) (state) -> {

            Set<Scope> rhsValue = null;

            // ブロック
            if (node.right instanceof BlockNode) {
                // Scopeをそのまま記録する
                rhsValue = Collections.singleton((Scope) node.right);
            }
            else if(node.right instanceof Expression){
                rhsValue = refResolver.resolve(node, state);
                // Calling classes gives instances of them, whether their __init__ is their own,
                // inherited or absent.
                Set<Scope> called = node.right instanceof CallNode
                        ? resolveIdentifier((NameNode) ((CallNode) node.right).callee, state) : Collections.emptySet();
                // Example: a callee resolving to {C}, with C a ClassInfo, gives {C}. A callee
                // resolving to {C, f}, with f not a ClassInfo, keeps the resolver's values, and so
                // does an empty set. The callee must be a NameNode.
                if (!called.isEmpty() && called.stream().allMatch(ClassInfo.class::isInstance)) {
                    rhsValue = called;
                }
            }
            // MemberAccessNode
            else if (node.right instanceof MemberAccessNode) {

                MemberAccessNode rhs = (MemberAccessNode) node.right;
                AstNode target = rhs.target;
                String label = rhs.label;


                Set<Scope> targetScope;
                // The target decides where the member is looked up: in the scopes a name resolves
                // to, in the module parsed from a lazy string path, or in a literal itself. Any
                // other kind of target throws.
                if (target instanceof NameNode) {
                    targetScope = resolveIdentifier((NameNode) target, state);
                } else if (target instanceof LazyStringNode) {
                    Scope p = analyzer.parse(((LazyStringNode) target).resolve());
                    targetScope = Collections.singleton(p);
                } else if (target instanceof Literal) {
                    targetScope = Collections.singleton((Literal) target);
                } else {
                    throw new UnsupportedOperationException("unsupported object type in member expression: " + target.getClass());
                }
                //ターゲットからが何かを得る
                rhsValue = targetScope.stream()
                    .map(p->{
                        // For each target, the label's values in that scope are unioned with those
                        // in every superclass (for classes) and with the scope's findNearest
                        // result. C.f with f set only on base B thus yields B's value.
                        Set<Scope> ret = new HashSet<>();
                        ret.addAll(state.get(p,label));

                        if(p instanceof ClassInfo){
                            ((ClassInfo) p).getAllSuperclasses().stream()
                                .map(v -> state.get(v,label))
                                .forEach(v -> ret.addAll(v));
                        }
                        ret.addAll(p.findNearest(label));
                        return ret;
                    })
                    .flatMap(Set::stream)
                    .collect(Collectors.toSet());

                // 見つからないとき: the exports object the file already holds, which its writes
                // fill and its importers receive, is read back
                if (rhsValue.isEmpty() && isModuleExports(rhs)) {
                    // Reads every segment label of the file, though a new object below is stored
                    // only under the first.
                    rhsValue = node.getFile().segments.stream()
                            .flatMap(segment -> state.get(node.getFile(), segment.getName()).stream())
                            .collect(Collectors.toSet());
                }
                if (rhsValue.isEmpty() && isModuleExports(rhs)) {
                    // Only a file that holds none yet gets a new EmptyBlock, stored under its
                    // first segment label.
                    Scope sourceFile = node.getFile();
                    EmptyBlock v = new EmptyBlock();
                    // model the exports label on the SourceFile node
                    state.add(sourceFile, sourceFile.segments.get(0).getName(), Collections.singleton(v));
                    rhsValue = Collections.singleton(v);
                }
            } else {
                // A right side that is itself a Scope stands for its own value. Any other
                // expression contributes the values of all the names inside it.
                if(node.right instanceof Scope){
                    rhsValue = Sets.newHashSet((Scope)node.right);
                }else{
                    Set<NameNode> identifiers = collectIdentifiers(node.right);
                    rhsValue = resolveIdentifiers(identifiers, state);
                }
            }
            // Only a NameNode left side is accepted, so a TempAssignmentNode reaches
            // propagateToTarget only as a NameNode subtype.
            if (rhsValue != null) {
                AstNode lhs = node.left;
                if (lhs instanceof NameNode) {
                    propagateValue(state, rhsValue, (NameNode) lhs);
                    // The temporary name is bound first, and then the member it stands for
                    // receives the same values.
                    if (lhs instanceof TempAssignmentNode) {
                        propagateToTarget((TempAssignmentNode) lhs, state, rhsValue);
                    }
                }
                else{
                    throw new RuntimeException("Assignment lhs is of unsupported type [" + lhs.getClass() + "]");
                }
            }
        };
    }

    /**
     * A base written as m.Base contributes the Base member values found through m. A plain name
     * contributes the scopes it resolves to.
     */
    @Override
    public final Object visit(ClassInfo node, Object arg) {
        // The superclass expressions are resolved where the class is defined.
        return (Consumer<AnalysisState>) state -> node.getSuperclassExpressions()
                .forEach(expression -> node.addSuperclasses(resolveExpression(expression, state)));
    }

    /**
     * A member access on a name gives the member's values; any other expression gives the values
     * of the names in it.
     */
    private Set<Scope> resolveExpression(AstNode expression, AnalysisState state) {
        // Only a single-level access on a name counts as a member read. Deeper chains fall through
        // to collecting the names inside them.
        if (expression instanceof MemberAccessNode && ((MemberAccessNode) expression).target instanceof NameNode) {
            MemberAccessNode access = (MemberAccessNode) expression;
            // Unlike visit(BinaryNode), superclasses of the target are not searched here.
            return resolveIdentifier((NameNode) access.target, state).stream()
                    .flatMap(p -> Sets.union(state.get(p, access.label), p.findNearest(access.label)).stream())
                    .collect(Collectors.toSet());
        }
        return resolveIdentifiers(collectIdentifiers(expression), state);
    }
}
