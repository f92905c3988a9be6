/*
 * A literal whose value may be any object, visited through the Literal overload.
 */
package unnamed;

public class ObjectLiteral extends Literal<Object> {}
