/*
 * Reports whether an owner scope is available, and returns that owner.
 */
package unnamed;

public interface Resolvable {
    boolean isReady();

    Scope getOwner();
}
