// Stand-in for the outside call-graph library's call-site reference.
package unnamed;

/** A call site inside a method. */
public interface CallSite {
}
