/*
 * A literal holding a String, visited through NodeVisitor's Literal overload.
 */
package unnamed;

public class StringLiteral extends Literal<String> {}
