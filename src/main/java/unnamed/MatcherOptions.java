package unnamed;

/**
 * Options of an ElementMatcher; the callers set none yet.
 */
public final class MatcherOptions {
}
