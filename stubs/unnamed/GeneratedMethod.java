// Stand-in for the outside class-hierarchy library's synthetic method.
package unnamed;

/** A method made up by the analysis; factory tells whether it creates objects. */
public final class GeneratedMethod implements MethodModel {
    public final boolean factory;

    public GeneratedMethod(boolean factory) {
        this.factory = factory;
    }

    @Override
    public boolean isGenerated() {
        return true;
    }
}
