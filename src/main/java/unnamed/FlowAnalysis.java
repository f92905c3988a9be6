package unnamed;

import java.util.function.Consumer;

/**
 * analyze nodes of the program,Utility method to run flow analysis on a Program nodes.
 */
public final class FlowAnalysis {

    /**
     * The transfer is built once. Each application copies the incoming index, so the caller's
     * index is never mutated; copy() must return an AnalysisState.
     */
    public static TransferFunction<ValueIndex<Scope>> 
    analyze(AstNode node, LanguageAnalyzer<Scope> analyzer, MappingResolver<Scope> refResolver) {

        FlowAnalysisVisitor visitor = new FlowAnalysisVisitor(analyzer, refResolver);
        Consumer<AnalysisState> transfer = (Consumer<AnalysisState>) node.accept(visitor, null);
        return (ValueIndex<Scope> state) -> {
            AnalysisState runState = (AnalysisState) state.copy();
            transfer.accept(runState);
            return runState;
        };
    }
}
