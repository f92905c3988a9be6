package unnamed;

import java.util.HashSet;
import java.util.Set;

public final class ScopeState {
    private Scope scopeType;
    private ARTypeEntry entry;
    /**
     * Filled by ARTypeEntry.addCallSite with the successors of call sites.
     */
    Set<AstNode> nodes = new HashSet<>();
}
