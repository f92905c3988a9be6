/*
 * Has a single abstract method, so a lambda such as s -> s gives the identity transfer.
 */
package unnamed;

/**
 * The effect of one node on the state flowing through it.
 */
@FunctionalInterface
public interface TransferFunction<T> {
    T transform(T state);
}
