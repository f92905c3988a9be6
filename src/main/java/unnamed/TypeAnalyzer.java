/*
 * Base analyzer over Scope values: it supplies the top and bottom states, narrows a state around a
 * scope, writes the effects of calls to final symbols, and finds the values a call yields. Final
 * symbols whose enclosing class is WSCollection get one ClassInfo per call-site expression, kept
 * in collectionsByScope. analyzeScope gathers the names used in a scope and its nested scopes,
 * looks up their bindings, and closes over superclasses, wrapped types and enclosing scopes
 * through the state. Transfer functions come from FlowAnalysis.
 */
package unnamed;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

public abstract class TypeAnalyzer extends LanguageAnalyzer<Scope> {

  private FlowAnalysis dataflow;
  /**
   * One WSCollection ClassInfo per builder expression, so repeated effects of the same call site
   * reuse it.
   */
  private final Map<Expression, ClassInfo> collectionsByScope;
  private BaseNameResolver resolver;
  private ClassInfo wsCollection;

  public TypeAnalyzer(AnalysisOptions options, SourceParser frontend) {
    super(options, frontend);

    new FlowAnalysis();
    collectionsByScope = new HashMap<>();
  }

  @Override
  public CallTargetResolver<Scope> nameResolver() {
    if(resolver == null) {
      resolver = new BaseNameResolver(loadSourceFiles());
    }

    return resolver;
  }

  /**
   * Built with the byte constructor, which sets shallow; bottomValue uses the plain constructor.
   */
  @Override
  public ValueIndex<Scope> topValue() {
    return new AnalysisState((byte) 0);
  }

  @Override
  public final ValueIndex<Scope> bottomValue() {
    return new AnalysisState();
  }

  @Override
  public final ValueIndex<Scope> analyzeScope(Scope node, ValueIndex<Scope> state) {
    /*
     * The strategy is to collect all usages that are related to the given node, then asks the binding provides to
     * look them up, and finally close over the related declarations (superclasses and wrapped types) to form the
     * complete context set.
     */
    Set<Scope> nestedScopes = node.collectNestedScopes();

    nestedScopes.add(node);

    Set<String> usages = nestedScopes.stream()
        .map(Scope::getUsedSegments)
        .flatMap(Collection::stream)
        .map(VariableName::getName)
        .collect(Collectors.toSet());

    // Each name is paired with the nearest scope, from node outward, that binds it in state; names
    // bound nowhere are dropped.
    Set<Pair<Scope, String>> propagationSites = usages.stream()
        .map((String name) -> new Pair<>(findScope(state, node, name), name))
        .filter((Pair<Scope, String> pair) -> pair.first != null)
        .collect(Collectors.toSet());

    Set<Scope> manifold = propagationSites.stream()
        .map((Pair<Scope, String> pair) -> state.get(pair.first, pair.second))
        .flatMap(Collection::stream)
        .collect(Collectors.toSet());

    HashSet<Scope> components = new HashSet<>();
    components.addAll(manifold);
    // The node keeps the bindings of the scopes it is declared in, as the values reached do.
    for(Scope outer = node.getScope(); outer != null; outer = outer.getScope()) {
      components.add(outer);
    }

    // The state must be an AnalysisState, as the cast requires.
    Set<Scope> context = closeOver((AnalysisState) state, components);

    ValueIndex<Scope> ctx = state.copy();
    ctx.removeIf((Scope scope, String var) -> {
      if(!(context.contains(scope) || propagationSites.contains(new Pair<>(scope, var)))) {
        return false;
      } else {
        return true;
      }
    });

    return ctx;
  }

  /**
   * Walks from node through getScope while the lookup is empty, and returns the first scope with a
   * non-empty binding, or null once the chain runs out.
   */
  private static Scope findScope(ValueIndex<Scope> state, Scope node, String name) {
    Scope key = node;
    Set<Scope> scope = state.get(key, name);

    while(scope.isEmpty() && key != null) {
      key = key.getScope();
      scope = state.get(key, name);
    }

    return key;
  }

  private static Set<Scope> closeOver(AnalysisState state, Set<Scope> components) {
    Set<Scope> context = new HashSet<>();
    Set<Scope> tmp = new HashSet<>(components);
    boolean changed = true;

    // Fixed point: each round adds superclasses, unwraps `TypeObject` values and adds enclosing
    // scopes, then expands through the state, so the components themselves are closed over too. It
    // stops when a round adds nothing new to `context`, which only grows.
    while(changed) {
      tmp.addAll(tmp.stream()
          .filter(e -> e instanceof ClassInfo)
          .map(e -> ((ClassInfo) e).getSuperclasses())
          .flatMap(Collection::stream)
          .collect(Collectors.toSet()));

      tmp.addAll(TypeObject.unwrapAll(tmp));
      // A function or object reached here keeps the bindings of the scopes it was declared in.
      tmp.addAll(tmp.stream().map(Scope::getScope).filter(Objects::nonNull).collect(Collectors.toSet()));
      changed = context.addAll(tmp);
      // Replaces tmp with every value bound under any scope in it, which is the input to the next
      // round.
      tmp = state.expandAll(tmp);
    }

    return context;
  }

  @Override
  public final void applyCallEffects(ValueIndex<Scope> out, Expression builder, Scope carrier) {
    // Only final symbols have effects: the binding of the carrier's first segment name becomes its
    // enclosing scope, or a per-call-site WSCollection when the carrier's enclosing class is named
    // WSCollection.
    if(carrier instanceof SymbolInfo && ((SymbolInfo) carrier).isFinal) {
      Scope symbol = carrier.getScope();

      if("WSCollection".equals(carrier.getEnclosingClass().getName())) {
        symbol = collectionsByScope.computeIfAbsent(builder, this::createWsCollection);
      }

      String name = carrier.segments.iterator().next().getName();

      // Removing first makes this a replacement rather than a union with older values.
      out.removeKey(carrier, name);
      out.add(carrier, name, Collections.singleton(symbol));
    }
  }

  /**
   * Finds the WSCollection class once and caches it, then on each call fetches WSCollection from
   * the source parsed from that class's file and stamps it with the call site; Optional.get throws
   * if no loaded source has one.
   */
  private ClassInfo createWsCollection(Expression callSite) {
    if(wsCollection == null) {
      wsCollection = (ClassInfo) loadSourceFiles().stream()
          .map(f -> f.findNearest("WSCollection"))
          .filter(Objects::nonNull)
          .flatMap(Collection::stream)
          .findFirst()
          .get();
    }

    SourceFile source = parsePath(wsCollection.getFileName());
    ClassInfo result = (ClassInfo) source.findVisible("WSCollection");

    result.originatingCallsite = callSite;

    return result;
  }

  @Override
  public final Set<Scope> collectCallValues(CallNode n, Scope target, ValueIndex<Scope> state) {
    // A final symbol yields its scope. A symbol inside a class is traced back to an assignment to
    // the callee's name; if that assignment's right side is a member access, its target name is
    // resolved, otherwise the symbol's scope is returned. Anything else yields nothing.
    if(target instanceof SymbolInfo && ((SymbolInfo) target).isFinal) {
      return Collections.singleton(target.getScope());
    } else if(target instanceof SymbolInfo && target.getScope() instanceof ClassInfo) {
      NameNode calleeName = (NameNode) n.callee;
      BinaryNode assignment;
      AstNode item = n;

      // Traverse backwards until we find assignment.
      while(true) {
        if(item instanceof BinaryNode && ((BinaryNode) item).left instanceof NameNode
            && ((NameNode) ((BinaryNode) item).left).name.equals(calleeName.name)) {
          assignment = (BinaryNode) item;
          break;
        }

        Collection<AstNode> work = item.getPredecessors();

        // The backward walk stops with no assignment at an Expression or at a node with other than
        // exactly one predecessor.
        if(work.size() != 1 || item instanceof Expression) {
          assignment = null;
          break;
        }

        item = work.iterator().next();
      }

      NameNode property =
          assignment != null && assignment.right instanceof MemberAccessNode ? (NameNode) ((MemberAccessNode) assignment.right).target
              : null;

      return property != null ? nameResolver().resolveCallee(property, state)
          : Collections.singleton(target.getScope());
    } else {
      return Collections.emptySet();
    }
  }

  @Override
  public final TransferFunction<ValueIndex<Scope>> resolve(AstNode n, MappingResolver<Scope> l) {
    return FlowAnalysis.analyze(n, this, l);
  }
}
