/*
 * Vertex of a call graph locating a function or file by path and line range; equality and hashing
 * use only path, type and lines, so visited and method do not affect set or graph membership.
 */
package unnamed;

import java.nio.file.Path;
import java.util.Objects;

public final class CallGraphNode {
    Path filePath;
    NodeType type;
    int startLine;
    int endLine;
    /**
     * EdgeRemovalChecker treats any vertex with visited set as a missing target and keeps the
     * edge.
     */
    public boolean visited = false;
    MethodModel method;

    public CallGraphNode(Path filePath, NodeType type, int startLine, int endLine) {
        this.filePath = filePath;
        this.type = type;
        this.startLine = startLine;
        this.endLine = endLine;
    }

    public final MethodModel getMethod() {
        return this.method;
    }

    public final boolean isVisited() {
        return this.visited;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (o != null && getClass() == o.getClass()) {
            CallGraphNode node = (CallGraphNode) o;
            if (this.startLine == node.startLine && this.endLine == node.endLine && Objects.equals(this.filePath, node.filePath) && this.type == node.type) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    @Override
    public final int hashCode() {
        // Hashes the same four fields that equals compares, keeping the equals/hashCode contract.
        return Objects.hash(this.filePath, this.type, this.startLine, this.endLine);
    }

    @Override
    public final String toString() {
        return new StringBuilder("CallGraphNode{filePath=").append(this.filePath).append(", type=").append(this.type).append(", startLine=").append(this.startLine).append(", endLine=").append(this.endLine).append('}').toString();
    }
}
