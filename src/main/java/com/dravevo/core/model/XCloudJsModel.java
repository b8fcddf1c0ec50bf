package com.dravevo.core.model;

/**
 * A JavaScript interface object and the name the page reaches it under.
 */
public class XCloudJsModel {
    private Object object;
    private String objName;

    public XCloudJsModel(Object object, String objName) {
        this.object = object;
        this.objName = objName;
    }

    public Object getObject() {
        return object;
    }

    public String getObjName() {
        return objName;
    }
}
