/*
 * Labels a scope with every name that namesOf returns for it.
 */
package unnamed;

public final class NameBindingVisitor extends LabelCollector {

    @Override
    protected final void collectNames(Scope node) {
        namesOf(node).forEach(node::addLabel);
    }

}
