/*
 * Listener that ignores all three callbacks, for places that need a Listener but no reporting.
 */
package unnamed;

public final class NoOpListener<V> implements Listener<V> {
    @Override
    public final void onStep(AstNode node, ValueIndex<V> context, ValueIndex<V> state, int queueSize) {
    }

    @Override
    public final void onFinish() {
    }

    @Override
    public final void onEnqueue(Pair<Integer, ValueIndex<V>> pair) {
    }
}
