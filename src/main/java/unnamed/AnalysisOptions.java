/*
 * Mutable option holder whose fields start at Java defaults, zero and false, until callers set
 * them before a run.
 */
package unnamed;

/**
 * Options of an analysis run.
 */
public final class AnalysisOptions {
    public final Analysis analysis = new Analysis();

    public static final class Analysis {
        public int limit;
        public boolean typeInferenceOnly;
        public boolean typeInferenceDisabled;
    }
}
