// Stand-in for the outside agent model type naming a vulnerable code element and its lines.
package org.whitesource.agent.api.model;

/** A vulnerable element (for example a function) with its line range and an optional type. */
public final class VulnerableEntity {
    private final String element;
    private final String type;
    private final int startLine;
    private final int endLine;

    /** An element without a type. */
    public VulnerableEntity(String element, int startLine, int endLine) {
        this(element, null, startLine, endLine);
    }

    /** An element of the given type, such as "function" or "global". */
    public VulnerableEntity(String element, String type, int startLine, int endLine) {
        this.element = element;
        this.type = type;
        this.startLine = startLine;
        this.endLine = endLine;
    }

    public String getElement() {
        return element;
    }

    public String getType() {
        return type;
    }

    public int getStartLine() {
        return startLine;
    }

    public int getEndLine() {
        return endLine;
    }
}
