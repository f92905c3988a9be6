/*
 * Pairs a scope with the ScopeState that owns it and records the call expressions reaching it.
 * Each recorded call's successor nodes are added to the owner's node set.
 */
package unnamed;

import java.util.HashSet;
import java.util.Set;

public final class ARTypeEntry {
    public Set<Expression> callSites;

    private Scope type;

    private ScopeState owner;

    public ARTypeEntry(Scope type, ScopeState owner) {
        this.type = type;
        this.owner = owner;
        callSites = new HashSet<>();
    }

    public final Scope getType() {
        return type;
    }

    /**
     * A repeated key leaves both sets unchanged, since callSites and the owner's nodes are both
     * sets.
     */
    public final void addCallSite(Expression key) {
        callSites.add(key);
        key.getSuccessors().forEach(node -> owner.nodes.add(node));
    }

    @Override
    public final String toString() {
        return "ARTypeEntry{" + "type=" + type + '}';
    }
}
