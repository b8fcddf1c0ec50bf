/*
 * Shared string constants: query parameter names and flags for web app URLs, the JavaScript object
 * name, root folder names, a preference key and the browser user agent.
 */
package com.dravevo.core.common;

public class ContentValues {
    public static final String WEB_APP_NAME = "_ysp_appname";
    public static final String WEB_APP_ID = "_ysp_appid";
    public static final String YSP_FORCE_PC_PARAM = "_ysp_forcepc";    //强制使用PC浏览器
    /**
     * Built from the parameter name above, so it reads "_ysp_forcepc=1".
     */
    public static final String YSP_PARAM_FORCE_PC = YSP_FORCE_PC_PARAM + "=1";
    public static final String YSP_PARAM_FILE_PREVIEW = "_ysp_filepreview=1";
    public static final String JS_OBJECT_CROSSWALK = "yspUser";
    public static final String APP_WEB_ROOT_PATH = "web";
    public static final String APP_ENGINE_ROOT_PATH = "engine";
    public static final String MANAGER_VERSION = "manager_version";
    public static final String ENTERPLORER_USER_AGENT = "Mozilla/5.0 (X11; Linux x86_64) AppleWebKit/537.36 (KHTML, like Gecko) Ubuntu Chromium/45.0.2454.101 Chrome/45.0.2454.101 Safari/537.36 Enterplorer-android/";
    public static final String YSP_NEW_ADAPTER_PAC_PATH = "xcloud2json";

}
