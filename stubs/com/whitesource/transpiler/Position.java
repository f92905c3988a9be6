// Stand-in for the outside transpiler the project calls: a position in a file.
package com.whitesource.transpiler;

/** A position in a file: 1-based line and 1-based column. */
public final class Position {

    private final int line;
    private final int column;

    public Position(int line, int column) {
        this.line = line;
        this.column = column;
    }

    public int getLine() {
        return line;
    }

    public int getColumn() {
        return column;
    }

    @Override
    public String toString() {
        return line + ":" + column;
    }
}
