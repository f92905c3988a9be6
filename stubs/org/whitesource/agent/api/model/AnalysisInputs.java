// Stand-in for the outside agent model type holding the analysis inputs of a dependency.
package org.whitesource.agent.api.model;

import java.util.Map;

import lombok.Getter;
import lombok.Setter;

/** Extra inputs for analysing one dependency. */
@Getter
@Setter
public final class AnalysisInputs {
    private Map<String, String> modulesToPaths;
    private String euaArtifactId;
    private boolean emptyDependency;
}
