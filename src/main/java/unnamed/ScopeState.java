package unnamed;

import java.util.HashSet;
import java.util.Set;

public final class ScopeState {
    private Scope scopeType;
    private ARTypeEntry entry;
    /**
     * Filled by ARTypeEntry.addMember with the successors of members.
     */
    Set<AstNode> nodes = new HashSet<>();
}
