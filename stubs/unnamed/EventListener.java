// Stand-in for the outside analysis library's event listener.
package unnamed;

/** Receives analysis events. */
public interface EventListener {
}
