package unnamed;

/**
 * Ignores every callback, for runs that need no observation.
 */
public final class NoOpListener<V> implements Listener<V> {
    @Override
    public final void onStep(AstNode node, ValueIndex<V> valueIndex, ValueIndex<V> valueIndex2, int timeout) {
    }

    @Override
    public final void reset() {
    }

    @Override
    public final void setSink(Pair<Integer, ValueIndex<V>> pair) {
    }
}
