package com.dravevo.core.model;

import java.util.ArrayList;
import java.util.List;

/**
 * One entry of a manifest's adapter_urls: the adapter name ("adapter://...") and the regular
 * expressions of the page URLs it adapts.
 */
public class RegexModel {
    private String title = "";
    private String name = "";
    private List<String> patterns = new ArrayList<>();

    public void setTitle(String title) {
        this.title = title;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * The live list; callers fill it in place.
     */
    public List<String> getPatterns() {
        return patterns;
    }
}
