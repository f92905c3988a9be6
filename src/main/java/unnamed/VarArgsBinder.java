/*
 * Extends the base binder so that extra positional arguments, and keyword arguments the callee
 * does not declare, are stored as "items" of a carrier TypeObject built over owner, while the
 * callee's varargs or kwargs parameter is bound to that carrier.
 */
package unnamed;

import com.google.common.base.Strings;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.Set;

/**
 * Argument binder that collects varargs and unmatched keyword arguments into the "items" of a carrier object.
 */
public final class VarArgsBinder extends ArgumentBinder {

  private final Scope owner;

  VarArgsBinder(Scope owner) {
    this.owner = owner;
    // Adds the "items" label only if it is missing, so the owner holds it once.
    if(!this.owner.getLabels().contains("items")) {
      this.owner.addLabel("items");
    }
  }

  @Override
  protected final List<ArgumentBinding<Scope>> bindVarArgs(List<Set<Scope>> varargs, SymbolInfo symbol, CallNode call) {
    List<ArgumentBinding<Scope>> bindings = new LinkedList<>();

    // No bindings at all when the callee has no varargs parameter or no extra arguments were
    // passed.
    if(Strings.isNullOrEmpty(symbol.varargName) || varargs.isEmpty()) {
      return bindings;
    }

    // The id mixes the call's start hash with "varargs", so binding the same call again yields the
    // same id.
    TypeObject carrier = new TypeObject(owner, Objects.hash(call.getStart().hashCode(), "varargs"));
    ArgumentBinding<Scope> binding = new ArgumentBinding<>(symbol, symbol.varargName, Collections.singleton(carrier));

    bindings.add(binding);

    // For example, two extra argument sets give three bindings: the parameter to the carrier, then
    // one carrier "items" binding per set.
    for(Set<Scope> scopes : varargs) {
      bindings.add(makeItemsBinding(carrier, scopes));
    }

    return bindings;
  }

  @Override
  protected final List<ArgumentBinding<Scope>> bindKwArgs(List<Set<Scope>> kwargs, SymbolInfo symbol,
      CallNode call) {
    List<ArgumentBinding<Scope>> bindings = new LinkedList<>();
    List<String> keywords = call.getNamedParameters();
    TypeObject carrier = new TypeObject(owner, Objects.hash(call.getStart().hashCode(), "kwargs"));

    // The kwargs parameter is bound to the carrier only when some keyword is not a declared
    // parameter or the call has star arguments; with star arguments every kwargs set is also added
    // to items.
    if(hasKwargs(symbol) && (!symbol.parameters.containsAll(call.getNamedParameters()) || hasStarArgs(call))) {
      ArgumentBinding<Scope> binding = new ArgumentBinding<Scope>(symbol, symbol.kwargName, Collections.singleton(carrier));

      bindings.add(binding);
      if(hasStarArgs(call)) {
        kwargs.forEach((kws) -> bindings.add(makeItemsBinding(carrier, kws)));
      }
    }

    // Bind named keyword arguments.
    for(int ii = 0; ii < keywords.size(); ii++) {
      // Keyword i takes kwargs set i, so kwargs needs at least as many sets as there are keywords;
      // a keyword that is neither declared nor absorbed by a kwargs parameter gets no binding.
      String parameter = keywords.get(ii);
      Set<Scope> arguments = kwargs.get(ii);

      if(symbol.parameters.contains(parameter)) {
        bindings.add(new ArgumentBinding<>(symbol, parameter, arguments));
      } else if(hasKwargs(symbol)) {
        bindings.add(makeItemsBinding(carrier, arguments));
      }
    }

    return bindings;
  }

  private static ArgumentBinding<Scope> makeItemsBinding(Scope target, Set<Scope> nodes) {
    return new ArgumentBinding<>(target, "items", nodes);
  }

  /**
   * A callee has a kwargs parameter exactly when its kwargName is non-empty.
   */
  private static boolean hasKwargs(SymbolInfo symbol) {
    if(Strings.isNullOrEmpty(symbol.kwargName)) {
      return false;
    }
    return true;
  }
}
