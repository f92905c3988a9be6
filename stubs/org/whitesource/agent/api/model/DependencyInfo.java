// Stand-in for the outside agent model type describing one dependency.
package org.whitesource.agent.api.model;

import lombok.Getter;
import lombok.Setter;

/** One dependency: its coordinates, file data and analysis inputs. */
@Getter
@Setter
public final class DependencyInfo {
    private String groupId;
    private String artifactId;
    private String version;
    private String type;
    private String classifier;
    private String scope;
    private String sha1;
    private boolean optional;
    private String filename;
    private String dependencyType;
    private String systemPath;
    private String commit;
    private String additionalSha1;
    private AnalysisInputs analysisInputs;
}
