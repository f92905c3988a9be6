/*
 * TypeAnalyzer that parses identifiers relative to a base path, resolves names through a
 * ScopeLookupResolver built once, and routes extra positional and unmatched keyword arguments into
 * a WSCollection class found in the loaded sources.
 */
package unnamed;

import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Type analyzer that resolves scopes through a parser and binds call arguments using the WSCollection class.
 */
public final class ScopedTypeAnalyzer extends TypeAnalyzer {

  private final String basePath;
  private PythonParser parser;
  private ScopeLookupResolver scopeResolver;

  public ScopedTypeAnalyzer(String basePath, PythonParser parser) {
    this(basePath, new AnalysisOptions(), parser);
  }

  public ScopedTypeAnalyzer(String basePath, AnalysisOptions options, PythonParser parser) {
    super(options, parser);

    this.basePath = basePath;
    this.parser = parser;
  }

  @Override
  public final SourceFile parse(String identifier) {
    // Identifiers are parsed relative to the base path.
    return parser.parse(identifier, basePath);
  }

  @Override
  public final NodeCollector<Scope> callResolver() {
    return new PythonCallTargetResolver(nameResolver());
  }

  @Override
  public final List<ArgumentBinding<Scope>> bindArguments(SymbolInfo symbol, CallNode call,
      List<Set<Scope>> parameters) {
    // The first loaded source in which WSCollection is visible supplies the carrier class; with
    // none, collection is null and the VarArgsBinder constructor fails when it reads its labels.
    Scope collection = loadSourceFiles().stream()
        .map(p -> p.findVisible("WSCollection"))
        .filter(Objects::nonNull)
        .findFirst()
        .orElse(null);
    VarArgsBinder binder = new VarArgsBinder(collection);
    return binder.bindArguments(symbol, call, parameters);
  }

  @Override
  protected final SourceProvider getSources() {
    return PythonLibrary.INSTANCE;
  }

  @Override
  protected final Set<Scope> resolveValues(AstNode o, ValueIndex<Scope> state) {
    // For a star expression, whose inner expression must be a NameNode, the result is the union of
    // the "items" bindings of each resolved callee named WSCollection; other callees add nothing.
    if(o instanceof ExpressionNode) {
      NameNode n = (NameNode) ((ExpressionNode) o).expression;
      Set<Scope> callees = nameResolver().resolveCallee(n, state);

      return callees.stream()
          .filter(p -> p.getName().equals("WSCollection"))
          .map(p -> state.get(p, "items"))
          .flatMap(Collection::stream)
          .collect(Collectors.toSet());
    } else {
      return super.resolveValues(o, state);
    }
  }

  @Override
  public final boolean isAllowed(Scope val) {
    // Never returns false; a PathRegistry value throws instead.
    if(val instanceof PathRegistry) {
      throw new NullPointerException();
    } else {
      return true;
    }
  }

  @Override
  public final CallTargetResolver<Scope> nameResolver() {
    // Built on first use and reused afterwards.
    if(scopeResolver == null) {
      scopeResolver = new ScopeLookupResolver(loadSourceFiles());
    }

    return scopeResolver;
  }
}
