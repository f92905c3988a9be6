package unnamed;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Base binder that maps call arguments onto the callee's declared parameters (`parameters`). Here
 * varargs and kwargs produce no bindings; subclasses override those two hooks.
 */
public class ArgumentBinder {

  /**
   * Binds the argument nodes from a {@link CallNode} to the known {@link SymbolInfo}.
   *
   * @param symbol The {@link SymbolInfo} of the callee
   * @param call The AST {@link CallNode}
   * @param parameters A collection of parameter symbol sets
   * @return A collection of bindings
   */
  public final List<ArgumentBinding<Scope>> bindArguments(SymbolInfo symbol, CallNode call,
      List<Set<Scope>> parameters) {

    if(hasStarArgs(call)) {

      // With star arguments positions cannot be matched, so every declared parameter gets the
      // union of all argument sets. An empty `parameters` list gives an empty union.
      Set<Scope> stars = parameters.stream().reduce(Sets.newHashSet(), Sets::union);
      List<ArgumentBinding<Scope>> bindings = symbol.parameters.stream()
          .map(parameter -> new ArgumentBinding<>(symbol, parameter, stars))
          .collect(Collectors.toList());

      bindings.addAll(bindVarArgs(Lists.newArrayList(Collections.singletonList(stars)), symbol, call));

      List<Set<Scope>> kwargs = new LinkedList<>();

      // This list always has at least one entry, even with no named parameters, and otherwise one
      // entry per named parameter.
      kwargs.add(stars);
      for(int ii = 1, size = call.getNamedParameters().size(); ii < size; ii++) {
        kwargs.add(stars);
      }

      bindings.addAll(bindKwArgs(kwargs, symbol, call));

      return bindings;
    } else {

      // Separate positional arguments, varargs and kwargs.
      int kwStart = parameters.size() - call.getNamedParameters().size();
      // Named arguments must come last in `parameters`. Example: 5 argument sets, 1 named, 2
      // declared parameters gives kwStart=4 and positionalEnd=2, so args is [0,2), varargs is
      // [2,4) and kwargs is [4,5). More named parameters than argument sets makes kwStart
      // negative, and subList then throws.
      int positionalEnd = Math.min(kwStart, symbol.parameters.size());
      List<Set<Scope>> args = parameters.subList(0, positionalEnd);
      List<Set<Scope>> varargs = parameters.subList(positionalEnd, kwStart);
      List<Set<Scope>> kwargs = parameters.subList(kwStart, parameters.size());

      List<ArgumentBinding<Scope>> bindings = bindPositional(symbol, args);

      bindings.addAll(bindVarArgs(varargs, symbol, call));
      bindings.addAll(bindKwArgs(kwargs, symbol, call));

      return bindings;
    }
  }

  /**
   * Any argument that is an `ExpressionNode` counts as a star argument.
   */
  static boolean hasStarArgs(CallNode call) {
    return call.getArguments()
        .stream()
        .anyMatch(expression -> expression instanceof ExpressionNode);
  }

  private static List<ArgumentBinding<Scope>> bindPositional(SymbolInfo symbol, List<Set<Scope>> args) {
    List<ArgumentBinding<Scope>> bindings = new ArrayList<>();
    // Bind fixed parameters.
    for(int ii = 0; ii < args.size(); ii++) {
      bindings.add(new ArgumentBinding<>(
          symbol,
          symbol.parameters.get(ii),
          args.get(ii)));
    }

    return bindings;
  }

  protected List<ArgumentBinding<Scope>> bindVarArgs(List<Set<Scope>> varargs, SymbolInfo symbol,
      CallNode call) {
    return Collections.emptyList();
  }

  protected List<ArgumentBinding<Scope>> bindKwArgs(List<Set<Scope>> kwargs, SymbolInfo symbol,
      CallNode call) {
    return Collections.emptyList();
  }
}
