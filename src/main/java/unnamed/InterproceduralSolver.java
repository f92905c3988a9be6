/*
 * Computes abstract states per node by a worklist fixed point over pairs of node id and
 * calling-context state, analysing callees separately for each entry context. create seeds the
 * roots, then applies each polled node's transfer function and either enters the resolved callees
 * or passes the result to successors. Once a scope has no queued work for a context, its state
 * returns to the waiting call sites and is stored as that scope's summary. stateTable outlives
 * each create call and is read by CallFlowFunction, and a stored summary lets a call skip
 * re-entering its callee.
 */
package unnamed;

import com.google.common.base.Strings;

import java.lang.management.ManagementFactory;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import java.util.stream.Collectors;

public class InterproceduralSolver<V> implements IndexFactory<V> {
  private final SolverLogger logger;
  /**
   * Holds local states per (node id, context), pending pairs per node and summaries per (resolver,
   * context); it is package-private so CallFlowFunction can read it.
   */
  final ValueStore<V> stateTable;
  private final LanguageAnalyzer<V> analysisContext;
  /**
   * Transfer functions are built once per node and reused on every later visit.
   */
  private final Map<AstNode, TransferFunction<ValueIndex<V>>> nodeSummaries = new HashMap<>();

  private final java.util.function.Predicate<ProgressState> terminationPredicate;
  private final ProgressState progress;

  private final MappingResolver<V> callFlow;
  private final InterproceduralEdgeListener edgeListener;
  private Listener<V> tracer;

  /**
   * Replaced at each create call, while stateTable and progress persist across calls.
   */
  private WorkList<V> worklist;


  public InterproceduralSolver(
    Consumer<String> sink,
    LanguageAnalyzer<V> analysisManager,
    java.util.function.Predicate<ProgressState> terminationPredicate,
    InterproceduralEdgeListener edgeListener
  ) {
    logger = new SolverLogger(sink);
    this.analysisContext = analysisManager;
    this.terminationPredicate = terminationPredicate;
    this.edgeListener = edgeListener;

    // Created once per solver, so summaries from an earlier create call remain visible to
    // rootFacts and feasibility checks.
    this.stateTable = new ValueStore<>(analysisContext);

    progress = new ProgressState();
    PathRegistry.clearCaches();

    // The call-flow resolver calls back into stateTable, getCallees, isCallEdgeFeasible and
    // computeCallState during transfers.
    callFlow = new CallFlowFunction(this);
  }


  @Override
  public final IndexBuilder<V> create(Set<ARTypeEntry> roots) {
    // Collectors.toMap throws IllegalStateException if two root entries share a scope.
    final Map<Scope, ValueIndex<V>> rootFacts =
      roots
        .stream()
        .collect(Collectors.toMap(
          ARTypeEntry::getType,
          rootType -> rootFacts(rootType.getType())
        ));


    worklist = new WorkList<>();

    // Check if any JVM debugger is attached at runtime.
    boolean isDebuggerAttached =
      ManagementFactory.getRuntimeMXBean()
        .getInputArguments()
        .stream()
        .anyMatch(arg -> "-Xdebug".equals(arg) || arg.startsWith("-agentlib:jdwp"));

    Listener<V> observer;
    if (isDebuggerAttached) {
      TracingListener<V> tracing = new TracingListener<>();
      tracing.logSteps = true;
      tracing.logEnqueues = true;
      tracing.logStates = true;
      tracing.logQueueSize = true;
      tracing.logTransfers = true;
      observer = tracing;
    } else {
      observer = new NoOpListener<>();
    }

    this.tracer = observer;
    roots.forEach(rootEntry -> {
      // Each root is keyed by its head node with its start state as context, the same pairing used
      // when a call enters a callee.
      Pair<Integer, ValueIndex<V>> rootPair = new Pair<>(
        rootEntry.getType().getHead().getId(),
        rootFacts.get(rootEntry.getType())
      );

      enqueue(rootPair);
      // The state is stored before the loop starts, so the polled root pair finds a local state.
      updateState(rootFacts.get(rootEntry.getType()), rootPair);
    });

    while (!worklist.queue.isEmpty()) {
      boolean isTerminated;


      // The predicate sees progress before each item; stopping leaves items queued and still
      // builds an index from the states reached so far.
      if (terminationPredicate.test(progress)) {
        logger.log("INFO", "Stopping call graph construction due to termination predicate.");
        isTerminated = true;
      } else {
        if (Thread.currentThread().isInterrupted()) {

          tracer.onFinish();
          throw new RuntimeException("Interprocedural solver was interrupted");
        }
        isTerminated = false;
      }

      if (isTerminated) {
        break;
      }

      Pair<Integer, ValueIndex<V>> workItem = worklist.queue.poll();
      AstNode currentNode = AstNode.getById(workItem.first);
      ValueIndex<V> callContext = workItem.second;
      // The context tells callers apart; the local state is what this node receives.
      ValueIndex<V> incoming = stateTable.lookupLocal(workItem);

      assert incoming != null;

      TransferFunction<ValueIndex<V>> transferFn =
        nodeSummaries.computeIfAbsent(currentNode, this::getTransformer);

      ValueIndex<V> outgoing = transferFn.transform(incoming);
      progress.steps++;
      // A predicate can stop on the step count or on which scopes were reached.
      progress.reachedTypes.add(currentNode.getScope());


      tracer.onStep(
        currentNode,
        callContext,
        outgoing,
        worklist.queue.size()
      );

      boolean callEdgeProcessed = false;

      if (currentNode instanceof Expression) {
        Expression callSite = (Expression) currentNode;

        // Only the first visit registers the call site, with an empty set.
        callSite.getScope()
          .dependencyIndex
          .callSites
          .putIfAbsent(callSite, new HashSet<>());
        // Callees are resolved and entered through a copy, so outgoing is left as it is for the
        // successor and scope-value steps below.
        ValueIndex<V> next = outgoing.copy();

        List<Scope> callees =
          resolveCallTargets(callSite, next, workItem);

        callees
          .stream()
          .filter(callee -> callee instanceof ImportedScope)
          .filter(callee -> {
            throw null;
          })
          .filter(callee -> analysisContext.isAllowed(callee))
          .forEach(callee -> {
            throw null;
          });

        // processCallTargets is skipped when no callee resolved; when it returns false, the call
        // node's own successors receive outgoing instead.
        callEdgeProcessed = (!callees.isEmpty())
          && processCallTargets(next, callSite, workItem, callees);
      }

      if (!callEdgeProcessed) {
        propagateToSuccessors(callContext, outgoing, currentNode.getSuccessors());
      }

      // An exit node passes its state on only while its stub successor is not queued for this context.
      final boolean exitReadyToReturn;
      if (currentNode instanceof ExitNode) {
        Collection<AstNode> exitSuccessors = currentNode.getSuccessors();
        if (exitSuccessors.isEmpty()) {
          exitReadyToReturn = true;
        } else {
          AstNode stubNode = exitSuccessors.iterator().next();
          if (exitSuccessors.size() != 1 || !(stubNode instanceof StubNode)) {
            throw new IllegalStateException(
              "Exit node should not be connected to anything but a StubNode"
            );
          }
          exitReadyToReturn = !worklist.queue.contains(new Pair<>(stubNode.getId(), callContext));
        }
      } else {
        exitReadyToReturn = false;
      }

      // A scope's result is published when its exit is ready or when no queued item has the same
      // scope and context; for example, while (7, C) in f is still queued, processing (5, C) in f
      // publishes nothing.
      if (exitReadyToReturn
        || !worklist.anyMatch((localNode, localCallContext) ->
        (
          (localNode.getScope()).equals(currentNode.getScope())
            && localCallContext.equals(callContext)

        )
      )) {


        recordScopeValues(currentNode.getScope(), outgoing);

        propagateCallEdges(callContext, outgoing, currentNode.getScope());
      }

      // This summary is stored under the key that isCallEdgeFeasible later looks for.
      if (currentNode instanceof ReturnNode) {
        recordExitState(callContext, outgoing, currentNode.getScope().getResolver());
      }
    }

    tracer.onFinish();
    return IndexBuilder.build(stateTable, analysisContext::topValue);
  }

  /**
   * A function whose file an earlier run analyzed starts from the file's exit state, as a call from
   * the file would enter it; any other root starts from the bottom value.
   */
  private ValueIndex<V> rootFacts(Scope root) {
    SourceFile file = root.getFile();
    ValueIndex<V> fileExit = root == file ? null
      : stateTable.lookup(new Pair<>(file.getResolver(), analysisContext.bottomValue()));
    return fileExit == null ? analysisContext.bottomValue() : analysisContext.analyzeScope(root, fileExit);
  }

  /**
   * Accumulates into the scope-level table the values of a SymbolInfo's parameters and of labels
   * not bound from a nested scope. Entries are only added, never removed.
   */
  private void recordScopeValues(Scope s, ValueIndex<V> addSource) {
    Set<String> scopeRefs = new HashSet<>();


    if (s instanceof SymbolInfo) {
      scopeRefs.addAll(((SymbolInfo) s).parameters);
    }


    s.getLabels().stream().filter(rec -> hasNoAlternativeDefinition(s, rec))
      .forEach(scopeRefs::add);

    scopeRefs.forEach(ref -> {
      Set<V> refLabel = addSource.get(s, ref);

      stateTable.scopedValues.putIfAbsent(s, new HashMap<>());

      stateTable.scopedValues.get(s)
        .putIfAbsent(ref, new HashSet<>());

      stateTable.scopedValues.get(s)
        .get(ref).addAll(refLabel);


    });
  }


  /**
   * Transfer functions receive callFlow, so an assignment fed by a call can ask this solver for
   * the callee's values.
   */
  private TransferFunction<ValueIndex<V>> getTransformer(AstNode node) {
    return analysisContext.resolve(node, callFlow);
  }

  /**
   * The tracer sees every request, duplicates included; an already queued pair is not added again,
   * and the return value says whether it was added.
   */
  private boolean enqueue(Pair<Integer, ValueIndex<V>> pair) {
    tracer.onEnqueue(pair);
    if (!worklist.queue.contains(pair)) {
      worklist.queue.add(pair);
      return true;
    }
    return false;
  }

  /**
   * Joins the new state with any stored local state for the pair, so local states only grow. It
   * then saves the interned ids and lists the pair under its node for pendingFor.
   */
  private void updateState(ValueIndex<V> state, Pair<Integer, ValueIndex<V>> pair) {
    ValueIndex<V> updatedCopy = state.copy();
    Integer contextId = stateTable.interner.getId(pair.second);
    if (contextId != null && stateTable.localSlotIds.containsKey(new Pair<>(pair.first, contextId))) {
      updatedCopy.addAll(stateTable.lookupLocal(pair));
    }

    int slotContextId = stateTable.interner.intern(pair.second);
    int slotStateId = stateTable.interner.intern(updatedCopy);
    stateTable.localSlotIds.put(new Pair<>(pair.first, slotContextId), slotStateId);
    stateTable.pending.putIfAbsent(pair.first, new HashSet<>());
    stateTable.pending.get(pair.first).add(pair);
    int snapshotContextId = stateTable.interner.intern(pair.second);
    int snapshotStateId = stateTable.interner.intern(updatedCopy);
    stateTable.pendingIds.put(new Pair<>(pair.first, snapshotContextId), snapshotStateId);
  }


  /**
   * For each successor, joins updated with that successor's stored state under the same context. A
   * pair is stored and requeued only when the join differs from its current local state, so the
   * loop stops once no state changes.
   */
  private void propagateToSuccessors(
    ValueIndex<V> contextState,
    ValueIndex<V> updated,
    Collection<AstNode> nextSet
  ) {
    for (AstNode node : nextSet) {
      Pair<Integer, ValueIndex<V>> pair = new Pair<>(node.getId(), contextState);
      ValueIndex<V> diff = updated.copy();
      ValueIndex<V> slicedState = stateTable.lookupOrDefault(pair, analysisContext.topValue());
      diff.addAll(slicedState);
      final ValueIndex<V> slicedStateView = stateTable.lookupLocal(pair);
      if (!diff.equals(slicedStateView)) {
        updateState(diff, pair);
        enqueue(pair);
      }
    }
  }

  /**
   * Returns a scope's state for one context to the successors of the scope's call sites, for each
   * caller whose entry maps to that context, then records the trimmed state as the summary.
   */
  private void propagateCallEdges(
    ValueIndex<V> contextState,
    ValueIndex<V> updated,
    Scope returnScope
  ) {
    ValueIndex<V> diff = updated.copy();
    Set<NamedValues<V>> entries = updated.getEntries(returnScope);


    // Drops locals from the returned state. Segment names are kept, as are names that a nested
    // scope resolves to this scope, and every name of a module, which its importers read.
    entries.stream()
      .filter(entry -> !(returnScope instanceof SourceFile))
      .map(NamedValues::getName)
      .filter(name -> !returnScope.segments.stream().map(VariableName::getName).anyMatch(name::equals))
      .filter(name -> hasNoAlternativeDefinition(returnScope, name))
      .forEach(name -> diff.removeKey(returnScope, name));

    // Each call site listed here must already hold caller pairs from an earlier visit.
    for (Expression callSite : returnScope.getResolver().callSites) {
      Set<Pair<Integer, ValueIndex<V>>> returnStates =
        stateTable.pendingFor(callSite.getId());
      if (returnStates == null || returnStates.isEmpty()) {
        throw new IllegalStateException("missing caller pairs for invocation:  " + callSite);
      }


      // A file returning to an import site goes to every caller pair; otherwise only callers whose
      // entry state equals contextState go. For example, with callers entering f as C1 and C2,
      // returning C1 reaches only the first.
      Set<Pair<Integer, ValueIndex<V>>> callerStates =
        (callSite instanceof LazyStringNode && returnScope instanceof SourceFile)
          ? returnStates
          : returnStates
          .stream()
          .filter(
            entry ->
              applyCallSiteEffects(stateTable.lookupLocal(entry), callSite, returnScope).equals(contextState)
          )
          .collect(Collectors.toSet());

      Collection<AstNode> successors = callSite.getSuccessors();
      ValueIndex<V> slicedState = diff.copy();
      analysisContext.applyCallEffects(slicedState, callSite, returnScope);
      // The callee's return slots stay in, so a caller whose callee returns more on a later visit
      // evaluates the call's assignment again.
      callSite.getScope().getResolver();
      for (Pair<Integer, ValueIndex<V>> entryState : callerStates) {
        for (AstNode succ : successors) {
          ValueIndex<V> merged = slicedState.copy();
          // The successor is keyed with the caller's context, so the result rejoins the caller's
          // own analysis.
          Pair<Integer, ValueIndex<V>> target = new Pair<>(succ.getId(), entryState.second);
          merged.addAll(stateTable.lookupOrDefault(target, analysisContext.topValue()));
          // The caller's state at the call site is merged in, so the caller's own variables survive
          // the call; only targets that change are written.
          merged.addAll(stateTable.lookupOrDefault(entryState, analysisContext.topValue()));
          if (!merged.equals(stateTable.lookupOrDefault(target, analysisContext.topValue()))) {
            updateState(merged, target);
            enqueue(target);
          }
        }
      }
    }

    // The summary lacks the removed locals but keeps the segment names, which CallFlowFunction
    // reads as the callee's results.
    recordExitState(contextState, diff, returnScope.getResolver());
  }

  private static ValueIndex withoutSegmentVariables(Scope returnScope, ValueIndex slicedState) {
    ValueIndex copy = slicedState.copy();
    for (VariableName variableName : returnScope.segments) {
      copy.removeKey(returnScope, variableName.getName());
    }
    return copy;
  }

  /**
   * Returns false when some scope in the sub-scope chain references name and findOwner resolves it
   * to scope, as when a nested function reads an outer local x; an empty chain gives true.
   */
  private static boolean hasNoAlternativeDefinition(Scope scope, String name) {
    for (Scope reference : scope.getSubScopeChain()) {
      for (String varName : reference.getReferencedNames()) {
        if (name.equals(varName) && scope.equals(AnalysisUtils.findOwner(reference, varName))) {
          return false;
        }
      }
    }
    return true;
  }


  private void recordExitState(ValueIndex<V> context, ValueIndex<V> exitState, ARTypeEntry resolver) {
    stateTable.put(new Pair<>(resolver, context), exitState);
  }

  /**
   * Returns true when a callee's summary was used or a callee entry was newly queued; false makes
   * the caller fall back to the call node's ordinary successors.
   */
  private boolean processCallTargets(
    ValueIndex<V> inputState,
    Expression call,
    Pair<Integer, ValueIndex<V>> work,
    List<Scope> callees
  ) {
    ValueIndex<V> callerContext = work.second;
    boolean progressMade = false;

    for (Scope callee : callees) {
      // The listener hears about every resolved callee, including those that isAllowed rejects
      // next.
      edgeListener.onInterproceduralEdge(call, callee);


      if (!analysisContext.isAllowed(callee)) {
        continue;
      }

      // With a summary for the entry context, the callee is not re-entered and its stored result
      // goes straight to the call's successors.
      if (isCallEdgeFeasible(inputState, call, callee)) {
        ValueIndex<V> initialState = computeCallState(inputState, call, callee);

        // CallFlowFunction reads segment values through computeCallState itself, so they are left
        // out of the successor states.
        initialState = withoutSegmentVariables(callee, initialState);

        for (AstNode calleeEntry : call.getSuccessors()) {
          Pair<Integer, ValueIndex<V>> callPair = new Pair<>(call.getId(), callerContext);
          Pair<Integer, ValueIndex<V>> entryPair = new Pair<>(calleeEntry.getId(), callPair.second);
          ValueIndex<V> mergedState = initialState.copy();
          // Joining the call node's own state lets the caller's variables reach the successors
          // alongside the callee's result.
          mergedState.addAll(stateTable.lookupOrDefault(callPair, analysisContext.topValue()));

          updateState(mergedState, entryPair);
          enqueue(entryPair);

        }
        progressMade = true;

      } else {
        // Without a summary, the callee's head is queued with its bound entry state as context, so
        // a later call with the same entry finds the summary.
        ValueIndex<V> calleeInitialState = applyCallSiteEffects(inputState.copy(), call, callee);
        Pair<Integer, ValueIndex<V>> calleeEntryPair =
          new Pair<>(callee.getHead().getId(), calleeInitialState);

        // Imports use topValue as their context, so every importer of a file shares one analysis
        // of it.
        if (call instanceof LazyStringNode) {
          calleeEntryPair = new Pair<>(callee.getHead().getId(), analysisContext.topValue());
        }
        if (!calleeInitialState.equals(stateTable.lookupLocal(calleeEntryPair))) {
          updateState(calleeInitialState, calleeEntryPair);
          progressMade |= enqueue(calleeEntryPair);

        }
      }
    }

    return progressMade;
  }

  /**
   * Derives the callee's entry context, reads the summary stored for it and returns a copy with
   * call effects applied; this solver and CallFlowFunction both check isCallEdgeFeasible first.
   */
  ValueIndex<V> computeCallState(ValueIndex<V> inputState, Expression call, Scope target) {
    ValueIndex<V> callState = applyCallSiteEffects(inputState, call, target);
    Pair<ARTypeEntry, ValueIndex<V>> targetPair = new Pair<>(target.getResolver(), callState);
    ValueIndex<V> initialState;
    if (call instanceof LazyStringNode) {
      initialState = stateTable.lookup(new Pair<>(
        target.getResolver(),
        analysisContext.topValue()
      ));
      initialState.addAll(targetPair.second);
    } else {
      initialState = stateTable.lookup(targetPair);
    }
    ValueIndex<V> localState = initialState.copy();
    analysisContext.applyCallEffects(
      localState,
      call,
      target
    );
    return localState;
  }

  /**
   * Reports whether a summary exists for the entry context this call would produce; block scopes
   * never qualify, and imports are checked under topValue.
   */
  final boolean isCallEdgeFeasible(ValueIndex<V> input, Expression call, Scope target) {
    if (target instanceof BlockNode) {
      return false;
    }
    if (call instanceof LazyStringNode) {
      Pair<ARTypeEntry, ValueIndex<V>> targetPair =
        new Pair<>(target.getResolver(), analysisContext.topValue());
      return stateTable.contains(targetPair);
    }
    ValueIndex<V> temp = applyCallSiteEffects(input.copy(), call, target);
    Pair<ARTypeEntry, ValueIndex<V>> targetPair = new Pair<>(target.getResolver(), temp);
    return stateTable.contains(targetPair);
  }

  /**
   * Sorting by node id gives a fixed entry order; any exception is logged and yields no callees.
   */
  private List<Scope> resolveCallTargets(Expression expression, ValueIndex<V> inputState, Pair<Integer, ValueIndex<V>> workItem) {
    try {
      Set<Scope> callees = this.getCallees(inputState, workItem);
      LinkedList<Scope> resolved = new LinkedList<>(callees);
      resolved.sort(Comparator.comparingInt(AstNode::getId));

      return resolved;
    } catch (Exception e) {
      // The exception comes last, so SolverLogger takes it as the cause and fills %s with the tree
      // string alone.
      logger.error(
        "Call-site resolution failed for %s",
        expression.toTreeString(),
        e
      );
      return new LinkedList<>();
    }
  }

  /**
   * Only the pair's node id is read; any node other than a CallNode or LazyStringNode throws.
   */
  final Set<Scope> getCallees(ValueIndex<V> state, Pair<Integer, ValueIndex<V>> pair) {
    final Expression invocationNode = (Expression) AstNode.getById(pair.first);

    if (invocationNode instanceof CallNode) {
      return resolveVirtualCallees((CallNode) invocationNode, state);
    }

    if (invocationNode instanceof LazyStringNode) {
      return resolveImportCallees(invocationNode);
    }

    throw new UnsupportedOperationException();
  }

  private Set<Scope> resolveVirtualCallees(CallNode call, ValueIndex<V> receiverState) {
    Set<Scope> callees = analysisContext.callResolver().collect(call, receiverState);
    Set<Scope> filtered = new HashSet<>();

    for (Scope callee : callees) {
      // A literal that the callee name may also hold, such as a None default, is no function
      if (callee instanceof ExternalScope || callee instanceof Literal) {
        continue;
      }
      filtered.add(callee);
    }
    return filtered;
  }

  /**
   * A null, empty or absent path, a parse error or a NullPathException gives an empty set after
   * logging.
   */
  private Set<Scope> resolveImportCallees(Expression call) {
    try {
      LazyStringNode impNode = (LazyStringNode) call;
      String fun = impNode.resolve();

      final boolean isMissing = Strings.isNullOrEmpty(fun) || !Files.exists(Paths.get(fun));

      if (isMissing) {
        logger.log("WARN", "Imported file is corrupted %s", fun);
        return Collections.emptySet();
      }

      if (!(impNode instanceof DerivedStringNode)) {
        return Collections.singleton(
          analysisContext.parse(fun)
        );
      }

      String derivedFun = impNode.resolve();

      return Collections.singleton(analysisContext.parse(derivedFun));
    } catch (FileParseException x) {
      logger.error(
        "Syntax error encountered while resolving "
          + call.toTreeString(),
        x
      );
    } catch (NullPathException e) {
      logger.error(
        "Can't parse import node "
          + call.toTreeString()
      );
    }
    return Collections.emptySet();
  }

  /**
   * A SourceFile callee gets the input itself; otherwise a copy receives the bound arguments of a
   * CallNode, whose callee must then be a SymbolInfo.
   */
  private ValueIndex<V> applyCallSiteEffects(ValueIndex<V> inputState, Expression call, Scope callee) {
    if (callee instanceof SourceFile) {
      return inputState;
    }

    ValueIndex<V> localState = inputState.copy();
    if (call instanceof CallNode) {
      List<Set<V>> facts = collectArgumentFacts(inputState, call, callee);

      List<ArgumentBinding<V>> binds =
        analysisContext.bindArguments((SymbolInfo) callee, (CallNode) call, facts);
      binds.forEach(z -> localState.add(z.scope, z.name, z.values));
    }

    return analysisContext.analyzeScope(callee, localState);
  }

  /**
   * For a method, non-empty call values go ahead of the explicit arguments, so a one-argument call
   * yields [callValues, facts(a)].
   */
  private List<Set<V>> collectArgumentFacts(ValueIndex<V> inputState, Expression call, Scope callee) {
    List<Set<V>> argumentFacts = analysisContext.analyzeAll(call, inputState);
    Set<V> callValues;

    if (!isMethod(callee)) {
      return argumentFacts;
    }

    callValues =
      analysisContext.collectCallValues(
        (CallNode) call,
        callee,
        inputState
      );

    if (callValues != null && !callValues.isEmpty()) {
      argumentFacts.add(0, callValues);
    }
    return argumentFacts;
  }

  private static boolean isMethod(Scope callee) {
    return callee instanceof SymbolInfo && (((SymbolInfo) callee).getScope()) instanceof ClassInfo;

  }
}
