/*
 * A literal holding a Long; only the implicit constructor exists, so the value starts unset.
 */
package unnamed;

public class LongLiteral extends Literal<Long> {}
