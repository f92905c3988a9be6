// Stand-in for the outside class-hierarchy library's method read from bytecode.
package unnamed;

/** A method read from bytecode, with data cached while it is analysed. */
public final class BytecodeMethod implements MethodModel {
    public Object cachedData;

    @Override
    public boolean isGenerated() {
        return false;
    }
}
