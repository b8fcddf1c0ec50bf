package com.dravevo.core.model;

/**
 * The runtime engine wanted: the primary version line (e.g. "2.+"), the runtime version, and
 * whether exactly that runtime version is needed.
 */
public class VersionQuery {
    private String primaryVersion;
    private String runtimeVersion;
    private boolean specificVersion;

    public VersionQuery(String primaryVersion, String runtimeVersion, boolean specificVersion) {
        this.primaryVersion = primaryVersion;
        this.runtimeVersion = runtimeVersion;
        this.specificVersion = specificVersion;
    }

    public String getPrimaryVersion() {
        return primaryVersion;
    }

    public String getRuntimeVersion() {
        return runtimeVersion;
    }

    public boolean isSpecificVersion() {
        return specificVersion;
    }

    public void setSpecificVersion(boolean specificVersion) {
        this.specificVersion = specificVersion;
    }
}
