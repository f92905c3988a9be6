package unnamed;

/**
 * Callbacks an analysis run reports to; implementations may leave any of them empty.
 */
public interface Listener<V> {
    void onStep(AstNode node, ValueIndex<V> valueIndex, ValueIndex<V> valueIndex2, int i);

    void reset();

    void setSink(Pair<Integer, ValueIndex<V>> pair);
}
