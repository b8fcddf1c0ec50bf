package com.dravevo.core.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A manifest's resource_intercept: resources whose mime type contains one of the types are
 * blocked, unless their URL matches one of the ignore patterns.
 */
public class InterceptConfig {
    private List<String> typeList = new ArrayList<>();
    private List<String> ignoreList = new ArrayList<>();

    public List<String> getTypeList() {
        return typeList;
    }

    public List<String> getIgnoreList() {
        return ignoreList;
    }
}
