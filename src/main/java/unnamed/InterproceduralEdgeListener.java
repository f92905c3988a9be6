/*
 * Receives each call-site and callee pair the solver examines.
 */
package unnamed;

public interface InterproceduralEdgeListener {
  void onInterproceduralEdge(Expression callSite,Scope callee);
}
