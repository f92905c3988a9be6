/*
 * Solver listener that writes trace lines to stderr. Each public flag gates one kind of line, and
 * a single step can print up to four lines.
 */
package unnamed;

/**
 * Prints the solver's progress to stderr, one switch per kind of event.
 */
public final class TracingListener<V> implements Listener<V> {
    /**
     * All flags start false, so the listener prints nothing until a caller sets them.
     */
    public boolean logSteps;
    public boolean logEnqueues;
    public boolean logStates;
    public boolean logQueueSize;
    public boolean logTransfers;

    @Override
    public final void onStep(AstNode node, ValueIndex<V> context, ValueIndex<V> state, int queueSize) {
        if (logSteps) {
            System.err.println("step " + node.getId() + " in " + node.getScope());
        }
        // The context index prints under logTransfers; there is no separate flag for it.
        if (logTransfers) {
            System.err.println("  context " + context);
        }
        if (logStates) {
            System.err.println("  state " + state);
        }
        if (logQueueSize) {
            System.err.println("  queued " + queueSize);
        }
    }

    @Override
    public final void onFinish() {
        if (logSteps) {
            System.err.println("solver finished");
        }
    }

    @Override
    public final void onEnqueue(Pair<Integer, ValueIndex<V>> pair) {
        if (logEnqueues) {
            // Only the integer in first is printed, not the paired index.
            System.err.println("enqueue " + pair.first);
        }
    }
}
