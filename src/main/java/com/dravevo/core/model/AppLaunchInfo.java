/*
 * Pairs an optional display name with the XCloudAppModel that describes an app. The
 * DeveloperAppModel has no constructor argument and stays null until setDeveloperAppModel is
 * called.
 */
package com.dravevo.core.model;

public class AppLaunchInfo {
    private String name = "";
    private XCloudAppModel xCloudAppModel;
    private DeveloperAppModel developerAppModel;

    public AppLaunchInfo(String name, XCloudAppModel xCloudAppModel) {
        this.name = name;
        this.xCloudAppModel = xCloudAppModel;
    }

    /**
     * Leaves name as the empty string from its field initializer, so getName does not return null
     * here.
     */
    public AppLaunchInfo(XCloudAppModel xCloudAppModel) {
        this.xCloudAppModel = xCloudAppModel;
    }

    public String getName() {
        return name;
    }


    public void setDeveloperAppModel(DeveloperAppModel developerAppModel) {
        this.developerAppModel = developerAppModel;
    }

    public XCloudAppModel getXCloudAppModel() {
        return xCloudAppModel;
    }

    public DeveloperAppModel getDeveloperAppModel() {
        return developerAppModel;
    }
}
