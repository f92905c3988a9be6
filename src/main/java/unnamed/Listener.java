/*
 * Callbacks for an analysis run: one for each processed node, one for each enqueued item, and one
 * at the end.
 */
package unnamed;

public interface Listener<V> {
    void onStep(AstNode node, ValueIndex<V> context, ValueIndex<V> state, int queueSize);

    void onFinish();

    void onEnqueue(Pair<Integer, ValueIndex<V>> pair);
}
