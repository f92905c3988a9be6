package unnamed;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * Maps an assignment whose right side is a call to the values of the callees' segment variables,
 * read from summaries already in the state table.
 */
final class CallFlowFunction implements MappingResolver {
  private InterproceduralSolver<?> solver;

  CallFlowFunction(InterproceduralSolver<?> solver) {
    this.solver = solver;
  }

  /**
   * The assignment must have exactly one predecessor, and that predecessor must be an Expression. Callees with
   * no summary for the mapped context add nothing.
   */
  @Override
  public final Set resolve(BinaryNode assignment, ValueIndex state) {

    if (!(assignment.right instanceof Expression)) {
      throw new IllegalStateException("This method is valid just for assignment nodes with ARInvocation in its RHS");
    }

    Collection predecessors = assignment.getPredecessors();
    if (predecessors.size() != 1) {
      throw new IllegalStateException("Assignment with ARInvocation at RHS must have a single predecessor");
    }

    AstNode predecessor = (AstNode)predecessors.iterator().next();
    if (!(predecessor instanceof Expression)) {
      throw new IllegalStateException("predecessor of assignment must be ARInvocation");
    }

    Expression invocation = (Expression)predecessor;
    ValueIndex assignedState = findAssignedState(assignment, state);
    // The callee was entered with the state at the call, before its own effects (such as an
    // attribute set in __init__) reached the assignment, so its summary is found under that state.
    ValueIndex callState = this.solver.stateTable.lookupOrDefault(new Pair(invocation.getId(), assignedState), state);
    Set<Scope> callees = this.solver.getCallees(callState, new Pair(invocation.getId(), assignedState));
    HashSet resolved = new HashSet();

    for (Scope callee : callees) {
      if (this.solver.isCallEdgeFeasible(callState, invocation, callee)) {
        ValueIndex calleeState = this.solver.computeCallState(callState, invocation, callee);

        for (VariableName segment : callee.segments) {
          resolved.addAll(calleeState.get(callee, segment.getName()));
        }
      }
    }

    return resolved;
  }

  /**
   * Returns the context of the first stored pair whose state at the assignment equals the given
   * state, and throws if no pair matches.
   */
  private ValueIndex findAssignedState(BinaryNode assignment, ValueIndex state) {
    for (Pair pair : this.solver.stateTable.pendingFor(assignment.getId())) {
      if (this.solver.stateTable.lookupLocal(pair).equals(state)) {
        return (ValueIndex)pair.second;
      }
    }

    throw new IllegalStateException("Solver state should have a pair entry that maps the assignment to the given state");
  }
}
