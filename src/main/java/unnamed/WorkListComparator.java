package unnamed;

import java.util.Comparator;

/**
 * Orders work-list entries with the same scope and equal value indices by the scope's dominance
 * check, so the left entry sorts first when isDominatedBy(left, right) holds.
 */
final class WorkListComparator<V> implements Comparator<Pair<Integer, ValueIndex<V>>> {

    @Override
    public final int compare(Pair<Integer, ValueIndex<V>> l, Pair<Integer, ValueIndex<V>> r) {
        AstNode leftNode = AstNode.getById(l.first);
        ValueIndex<V> leftIndex = l.second;

        AstNode rightNode = AstNode.getById(r.first);
        ValueIndex<V> rightIndex = r.second;

        if (leftNode.getScope() == rightNode.getScope()
                && leftIndex.equals(rightIndex)) {

            leftNode = AstNode.getById(l.first);
            rightNode = AstNode.getById(r.first);

            Scope scope = leftNode.getScope();
            if (scope.isDominatedBy(leftNode, rightNode)) {
                return -1;
            } else if (scope.isDominatedBy(rightNode, leftNode)) {
                return 1;
            }
        }

        // Also reached when neither node dominates the other; for example, ids 4 and 9 give -1.
        return Integer.compare(l.first, r.first);
    }
}
