/*
 * Accepts a ProgressState when any of its reached types matches any of the given element matchers.
 */
package unnamed;

import java.util.Collection;
import java.util.function.Predicate;

public final class TypeFilterPredicate implements Predicate {
    private Collection<ElementMatcher> filters;

    public TypeFilterPredicate(Collection<ElementMatcher> filters) {
        this.filters = filters;
    }

    private boolean matches(Scope type) {
        return this.filters.stream().anyMatch(matcher -> matcher.matches(type));
    }

    @Override
    public final boolean test(Object object) {
        // The raw Predicate casts its argument, so anything other than a ProgressState throws
        // ClassCastException.
        return ((ProgressState) object).reachedTypes.stream().anyMatch(this::matches);
    }
}
