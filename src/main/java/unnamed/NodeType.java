/*
 * Distinguishes function vertices from file vertices in a call graph.
 */
package unnamed;

public enum NodeType {
    Function,
    File;
}
