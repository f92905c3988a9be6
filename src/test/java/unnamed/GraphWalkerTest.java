/*
 * Checks that GraphWalker visits children depth first, given a function from a node to its
 * children.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class GraphWalkerTest {

    @Test
    void depthFirstWalkFinishesABranchBeforeTheNext() {
        Map<String, List<String>> children = Map.of("a", List.of("b", "c"), "b", List.of("d"), "c", List.of("e"));

        List<String> order = GraphWalker.<String>of(node -> children.getOrDefault(node, List.of())).traverse("a");

        // Only adjacency is asserted, not whether b or c comes first: each leaf must follow its
        // parent right away.
        assertEquals(order.indexOf("b") + 1, order.indexOf("d"), order.toString());
        assertEquals(order.indexOf("c") + 1, order.indexOf("e"), order.toString());
    }
}
