package com.dravevo.core.model;

import java.util.ArrayList;
import java.util.List;

/**
 * One entry of a manifest's override_urls: resources whose URL matches one of the patterns are
 * served from the path inside the adapter package.
 */
public class OverrideModule {
    private String path = "";
    private List<String> patterns = new ArrayList<>();

    public void setPath(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    /**
     * The live list; callers fill it in place.
     */
    public List<String> getPatterns() {
        return patterns;
    }
}
