/*
 * Serves page resources for an app view from local files, a developer app server or bundled
 * assets, and logs the start and end of each resource load. shouldInterceptLoadRequest walks a
 * fixed chain of rules in order and returns the first response it can build, or null to let the
 * view fetch the URL itself. appSource switches on the app-specific rules, the logging and the
 * status tracking; without it, only the enterplorer scheme and the init scripts are served.
 * developerApp, set through setDeveloperApp, makes enterplorer URLs come from the network instead
 * of local files.
 */
package com.dravevo.core.ui.client;

import android.content.Context;
import android.content.res.AssetManager;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.dravevo.core.manager.XCloud2Map;
import com.dravevo.core.model.AppLaunchInfo;
import com.dravevo.core.model.DeveloperAppModel;
import com.dravevo.core.model.InjectMessageModel;
import com.dravevo.core.model.InterceptConfig;
import com.dravevo.core.model.OverrideModule;
import com.dravevo.core.model.XCloudAppModel;
import com.dravevo.core.net.EnterClient;
import com.dravevo.core.ui.view.XWalkBridgeView;
import com.dravevo.core.utils.FileUtils;
import com.dravevo.core.utils.MimeTypeUtils;
import com.dravevo.core.utils.YspLogUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.xwalk.core.XWalkView;
import org.xwalk.core.XWalkWebResourceRequest;
import org.xwalk.core.XWalkWebResourceResponse;

/**
 * The client for handling the loading of assets and page.
 */
public final class XCloudResourceClient extends NavigationClient {
  private DeveloperAppModel developerApp;
  /**
   * A null value means no app is loaded. That disables logging, status tracking, override modules
   * and blocking, and makes onLoadFinished run the auto-login script.
   */
  private AppLaunchInfo appSource;
  /**
   * Compared with each app model's start URL to choose which inject scripts are appended to
   * ysp_head_init.js.
   */
  private String startUrl = "";
  /**
   * Status codes by URL, written when response headers arrive and removed once the response is
   * logged. A URL with no entry logs status "0".
   */
  private Map<String, String> statusCodes = new HashMap<>();
  private XCloud2Map xcloudMap;

  private XCloudResourceClient(XWalkBridgeView yspView, NavigationListener listener) {
    super(yspView, listener);
  }

  public XCloudResourceClient(XWalkBridgeView yspView, String startUrl, AppLaunchInfo appSource, NavigationListener listener) {
    this(yspView, listener);
    this.startUrl = startUrl;
    this.appSource = appSource;

    // The map supplies the heart-beat check and the app model list that readInjectScripts reads.
    this.xcloudMap = XCloud2Map.getInstance();
  }

  public void setDeveloperApp(DeveloperAppModel developerApp) {
    this.developerApp = developerApp;
  }

  /**
   * 在页面加载完成且没有应用信息时调用自动登录脚本
   */
  @Override
  public void onLoadFinished(XWalkView view, String url) {
    // The login script is issued before super sends the queued startup messages to JavaScript, and
    // only when the view has a URL and no app is loaded.
    if (!TextUtils.isEmpty(view.getUrl()) && appSource == null) {
      view.loadUrl("javascript: autoYSPlogin();");
    }
    super.onLoadFinished(view, url);
  }

  @Override
  public void onLoadStarted(XWalkView view, String url) {
    super.onLoadStarted(view, url);

    if (appSource != null) {
      // A URL containing the engine path, such as "engine/2.+", is logged as a local resource; any
      // other URL is logged as a network resource.
      if (url.contains(getEnginePath(appSource.getXCloudAppModel()))) {
        logLocalResStart(url);
      } else {
        logNetResStart(url);
      }
    }
  }

  @Override
  public void onReceivedResponse(XWalkView view, String url) {
    super.onReceivedResponse(view, url);

    Log.i("_onReceivedResponse", url);

    // Each response for the engine page triggers a heart-beat check, whether or not an app is
    // loaded.
    if (url.contains("runtimeEngineWithApp.html")) {
      YspLogUtils.d("heart beat : check");
      xcloudMap.doCheck();
    }

    if (appSource != null) {
      // The status is taken and removed in one step, so each recorded code is logged at most once.
      String status = "0";
      if (statusCodes.containsKey(url)) {
        status = statusCodes.get(url);
        statusCodes.remove(url);
      }

      if (url.contains(getEnginePath(appSource.getXCloudAppModel()))) {
        logLocalResEnd(url, status);
      } else {
        logNetResEnd(url, status);
      }

    }
  }

  @Override
  public void onReceivedResponseHeaders(XWalkView view, XWalkWebResourceRequest request, XWalkWebResourceResponse response) {
    super.onReceivedResponseHeaders(view, request, response);

    if (appSource != null) {
      String url = request.getUrl().toString();
      // The numeric code becomes a string, for example 404 becomes "404", to match the format of
      // the default "0".
      String status = response.getStatusCode() + "";
      statusCodes.put(url, status);
    }
  }

  @Override
  public XWalkWebResourceResponse shouldInterceptLoadRequest(XWalkView view, XWalkWebResourceRequest request) {
    String url = request.getUrl().toString();

    Log.i("_shouldIntercept", url);

    XWalkWebResourceResponse response;

    // Returning null at any point lets the view load the request normally.
    Uri uri = Uri.parse(url);
    if (uri == null) {
      return null;
    }

    String path = uri.getEncodedPath();

    if (TextUtils.isEmpty(path)) {
      return null;
    }

    // The mime type comes from the path alone and is reused by every response below.
    String mimeType = MimeTypeUtils.getMimeType(view.getContext(), path);

    if (url.startsWith("enterplorer://")) {
      if (developerApp == null) {
        String host = uri.getHost();
        String hostPath = host + path;
        String basePath = view.getContext().getFilesDir().getPath() + File.separator + "web" + File.separator + "xcloud2json";
        String initPath = basePath + File.separator + hostPath;
        try {
          FileInputStream inputStream = openFileWithin(basePath, initPath);
          response = super.createXWalkWebResourceResponse(mimeType, encoding, inputStream);
          return response;
        } catch (FileNotFoundException e) {
        }
      } else {
        String appUrl = developerApp.getAppPath();
        // The last two characters of the app path are dropped before the request path is appended;
        // a 20-character app path keeps its first 18.
        appUrl = appUrl.substring(0, appUrl.length() - 2);

        InputStream inputStream = fetchStream(appUrl + path);
        if (inputStream != null) {
          response = super.createXWalkWebResourceResponse(mimeType, encoding, inputStream);
          return response;
        }
      }
    }

    // The engine's own _init.js is preferred when an app is loaded. If it cannot be opened, the
    // next rule serves the bundled one instead.
    if (appSource != null && path.endsWith("ysp_head_init.js")) {
      try {
        String enginePath = getEnginePath(appSource.getXCloudAppModel());
        String initPath = view.getContext().getFilesDir().getPath() + File.separator + enginePath + File.separator + "_init.js";
        FileInputStream inputStream = new FileInputStream(initPath);
        response = super.createXWalkWebResourceResponse(mimeType, encoding, inputStream);
        return response;
      } catch (Exception e) {
      }
    }

    if (path.endsWith("ysp_head_init.js")) {
      try {
        // The bundled _init.js is followed by the inject scripts matching startUrl, and both are
        // served as one stream. getBytes uses the platform default charset.
        String initContent = FileUtils.readAssertResource(view.getContext(), "_init.js");
        String scriptContent = readInjectScripts(view.getContext(), startUrl);
        ByteArrayInputStream inputStream = new ByteArrayInputStream((initContent + scriptContent).getBytes());
        response = super.createXWalkWebResourceResponse(mimeType, encoding, inputStream);
        return response;
      } catch (Exception e) {
      }
    }

    // Requests for ysp_init.js are answered with the bundled "empty" asset instead of any remote
    // content.
    if (path.endsWith("ysp_init.js")) {
      try {
        AssetManager assetManager = view.getContext().getAssets();
        InputStream inputStream = assetManager.open("empty");
        response = super.createXWalkWebResourceResponse(mimeType, encoding, inputStream);
        return response;
      } catch (Exception e) {
      }
    }

    if (path.endsWith("ysp_body_init.js")) {
      try {
        AssetManager assetManager = view.getContext().getAssets();
        InputStream inputStream = assetManager.open("body_init.js");
        response = super.createXWalkWebResourceResponse(mimeType, encoding, inputStream);
        return response;
      } catch (Exception e) {
      }
    }

    // Override modules are tried first. usePath is "scope/path" from the first matching pattern,
    // or empty when none matches.
    if (appSource != null) {
      String usePath = findOverridePath(appSource.getXCloudAppModel(), url);
      if (!TextUtils.isEmpty(usePath)) {
        DeveloperAppModel developerAppModel = appSource.getDeveloperAppModel();
        if (developerAppModel == null) {
          String basePath = view.getContext().getFilesDir().getPath() + File.separator + "web" + File.separator + "xcloud2json";
          String initPath = basePath + File.separator + usePath;
          try {
            InputStream inputStream = openFileWithin(basePath, initPath);
            response = super.createXWalkWebResourceResponse(mimeType, encoding, inputStream);
            return response;
          } catch (Exception e) {
          }
        } else {
          String appUrl = developerAppModel.getAppPath();
          String scope = appSource.getXCloudAppModel().getScope();
          // The scope folder is removed before the path is appended. For scope "demo", the path
          // "demo/lib/a.js" becomes "lib/a.js".
          appUrl += usePath.replace(scope + File.separator, "");

          InputStream inputStream = fetchStream(appUrl);
          if (inputStream != null) {
            response = super.createXWalkWebResourceResponse(mimeType, encoding, inputStream);
            return response;
          }
        }
      }

      String engineVersion = getEnginePath(appSource.getXCloudAppModel());

      // This matches paths such as "/engine/2.+/xcloud2json/app/a.js". The offset 12 is the length
      // of "xcloud2json/", so the substring is "app/a.js".
      if (path.startsWith(File.separator + engineVersion + File.separator + "xcloud2json")) {
        DeveloperAppModel developerAppModel = appSource.getDeveloperAppModel();
        if (developerAppModel == null) {
          try {
            String basePath = view.getContext().getFilesDir().getPath() + File.separator + "web" + File.separator + "xcloud2json";
            String initPath = basePath + File.separator;
            initPath += path.substring(path.indexOf("xcloud2json/") + 12);
            FileInputStream inputStream = openFileWithin(basePath, initPath);
            response = super.createXWalkWebResourceResponse(mimeType, encoding, inputStream);
            return response;
          } catch (Exception e) {
          }
        } else {
          String appUrl = developerAppModel.getAppPath();
          String subPath = path.substring(path.indexOf("xcloud2json/") + 12);
          String scope = appSource.getXCloudAppModel().getScope();
          subPath = subPath.replace(scope + File.separator, "");

          InputStream inputStream = fetchStream(appUrl + subPath);
          if (inputStream != null) {
            response = super.createXWalkWebResourceResponse(mimeType, encoding, inputStream);
            return response;
          }
        }
      }

      // Other engine paths, such as "/engine/2.+/core.js", are read from the files dir and must
      // stay inside files/engine/2.+.
      if (path.startsWith(File.separator + engineVersion)) {
        try {
          String initPath = view.getContext().getFilesDir().getPath() + path;
          String basePath = view.getContext().getFilesDir().getPath() + File.separator + engineVersion;
          FileInputStream inputStream = openFileWithin(basePath, initPath);
          response = super.createXWalkWebResourceResponse(mimeType, encoding, inputStream);
          return response;
        } catch (Exception e) {
        }
      }

      // Blocking needs a known mime type. A blocked resource is replaced by the empty asset; if
      // that asset cannot be opened, null lets the original load go ahead.
      if (!TextUtils.isEmpty(mimeType) && isBlocked(appSource.getXCloudAppModel(), url, mimeType)) {
        try {
          AssetManager assetManager = view.getContext().getAssets();
          InputStream inputStream = assetManager.open("empty");
          response = super.createXWalkWebResourceResponse(mimeType, encoding, inputStream);
          return response;
        } catch (Exception e) {
          return null;
        }
      }
    }

    return null;
  }

  @Override
  public boolean shouldOverrideUrlLoading(XWalkView view, String url) {
    if (listener != null) {
      // The listener gets the first chance to claim the URL; a claimed URL is not loaded here.
      boolean handleHandle = listener.handleUrlOverride(view, url);
      if (handleHandle) {
        return true;
      }

      // The listener is told of every URL it did not claim, before the native-URL and bridge
      // checks.
      listener.onUrlLoading(url);

      Uri uri = Uri.parse(url);
      if (uri == null) {
        view.loadUrl(url);
        return false;
      }

      // Native URL handling is offered only when no app is loaded.
      if (appSource == null) {
        boolean handNative = listener.handleNativeUrl(url);
        if (handNative) {
          return true;
        }
      }

    }

    // Bridge URLs are passed to NavigationClient's handling instead of being loaded.
    if (url.startsWith("http://www.bridge.example")) {
      // 桥接地址交由父类处理，不直接加载
      return super.shouldOverrideUrlLoading(view, url);
    }

    // Every other URL is loaded into the view here, and false is returned.
    view.loadUrl(url);
    return false;
  }

  /**
   * The ignore list is checked first: a URL matching any ignore regex is never blocked, even if
   * its mime type is listed. An invalid regex is logged and skipped. Otherwise a mime type
   * containing any listed type, for example "image" in "image/png", is blocked. With no intercept
   * config, nothing is blocked.
   */
  private boolean isBlocked(XCloudAppModel xCloudAppModel, String url, String mimeType) {
    InterceptConfig interceptConfig = xCloudAppModel.getInterceptModel();
    if (interceptConfig != null) {
      List<String> whiteList = interceptConfig.getIgnoreList();
      for (String item : whiteList) {
        try {
          if (url.matches(item)) {
            return false;
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
      }

      List<String> blackList = interceptConfig.getTypeList();

      for (String item : blackList) {
        if (mimeType.contains(item)) {
          return true;
        }
      }
    }

    return false;
  }

  /**
   * Both paths are resolved to canonical form first, so ".." steps or links that lead out of
   * baseDir are rejected with FileNotFoundException. Callers treat that exception like a missing
   * file and move on to the next rule.
   */
  private static FileInputStream openFileWithin(String baseDir, String filePath) throws FileNotFoundException {
    File file = new File(filePath);
    try {
      String basePath = new File(baseDir).getCanonicalPath();
      String targetPath = file.getCanonicalPath();
      // The separator suffix also rejects baseDir itself and siblings sharing its prefix. For
      // example, base ".../xcloud2json" rejects ".../xcloud2json2/a.js".
      if (!targetPath.startsWith(basePath + File.separator)) {
        throw new FileNotFoundException(filePath);
      }
    } catch (IOException e) {
      throw new FileNotFoundException(filePath);
    }
    return new FileInputStream(file);
  }

  /**
   * Runs a blocking request on the shared manager client. Only a 200 response returns its body
   * stream, which then belongs to the caller. Other codes close the response and return null, and
   * I/O errors return null too.
   */
  private InputStream fetchStream(String url) {
    OkHttpClient client = EnterClient.getInstances().getManagerClient();
    Request request = new Request.Builder().url(url).build();
    try {
      Response response = client.newCall(request).execute();
      if (response.code() == 200) {
        return response.body().byteStream();
      }
      response.close();
    } catch (IOException e) {
      e.printStackTrace();
    }
    return null;
  }

  /**
   * Same request flow as fetchStream, but the whole 200 body is read into a string.
   */
  private String fetchText(String url) {
    OkHttpClient client = EnterClient.getInstances().getManagerClient();
    Request request = new Request.Builder().url(url).build();
    try {
      Response response = client.newCall(request).execute();
      if (response.code() == 200) {
        return response.body().string();
      }
      response.close();
    } catch (IOException e) {
      e.printStackTrace();
    }

    return null;
  }

  /**
   * Modules and their patterns are tried in list order, and the first full-regex match wins,
   * giving "scope/path". A pattern that throws is logged and skipped; no match returns an empty
   * string.
   */
  private String findOverridePath(XCloudAppModel xCloudAppModel, String url) {
    List<OverrideModule> overrideList = xCloudAppModel.getOverrideModuleList();
    for (OverrideModule item : overrideList) {
      List<String> pattenList = item.getPatterns();
      for (String pattern : pattenList) {
        try {
          if (url.matches(pattern)) {
            return xCloudAppModel.getScope() + File.separator + item.getPath();
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }
    return "";
  }

  /**
   * Builds the text appended to _init.js from the inject scripts of the first app model whose
   * start URL equals url. Scripts are read from local files, or fetched from the developer app
   * server when one is set.
   */
  private String readInjectScripts(Context context, String url) {
    List<XCloudAppModel> appModels = xcloudMap.getXCloudAppModels();

    boolean isDebug = false;

    // In debug mode, the list returned by getXCloudAppModels is cleared and refilled with only the
    // current app's model.
    if (appSource != null && appSource.getDeveloperAppModel() != null) {
      isDebug = true;
      appModels.clear();
      XCloudAppModel appModel = appSource.getXCloudAppModel();
      appModels.add(appModel);
    }

    String combineRet = "";

    for (XCloudAppModel item : appModels) {
      if (!url.equals(item.getStartURL())) {
        continue;
      }
      List<InjectMessageModel> messageModels = item.getInjectMessageModels();
      for (InjectMessageModel model : messageModels) {
        String fileUrl = model.getUrl();
        String filePath;

        // An enterplorer URL is stored relative to xcloud2json without its scheme; any other URL
        // is relative to the model's scope folder.
        if (fileUrl.startsWith("enterplorer://")) {
          filePath = context.getFilesDir().getPath() + File.separator + "web" + File.separator + "xcloud2json" + File.separator +
              fileUrl.replace("enterplorer://", "");
        } else {
          filePath = context.getFilesDir().getPath() + File.separator + "web" + File.separator
              + "xcloud2json" + File.separator + item.getScope() + File.separator + fileUrl;
        }

        if (!isDebug) {
          String ret = FileUtils.readFile(filePath);

          combineRet += ret;
        } else {
          String appUrl = appSource.getDeveloperAppModel().getAppPath();
          String scriptUrl;

          if (fileUrl.startsWith("enterplorer://")) {
            // The enterplorer path is joined to the app path less its last two characters, as in
            // shouldInterceptLoadRequest. A failed fetch adds nothing.
            scriptUrl = appUrl.substring(0, appUrl.length() - 2) + Uri.parse(fileUrl).getEncodedPath();
          } else {
            scriptUrl = appUrl + fileUrl;
          }

          String ret = fetchText(scriptUrl);
          combineRet += ret == null ? "" : ret;
        }
      }

      // Only the first model with a matching start URL contributes scripts.
      break;
    }

    return combineRet;
  }

  /**
   * Maps a runtime version to an engine folder. "^2.3.1" loses the caret, splits on dots and keeps
   * the major part, giving "engine/2.+". "1.4" gives "engine/1.4", and an empty version gives
   * "engine/".
   */
  private String getEnginePath(XCloudAppModel xCloudAppModel) {
    String engineUrl = xCloudAppModel.getRuntimeVersion();
    String engineVersion = "";

    if (!TextUtils.isEmpty(engineUrl)) {
      if (engineUrl.startsWith("^")) {
        engineUrl = engineUrl.replace("^", "");
        String[] vers = engineUrl.split("\\.");
        engineVersion = vers[0] + ".+";
      } else {
        engineVersion = engineUrl;
      }
    }

    return "engine" + File.separator + engineVersion;
  }

  /**
   * These four log helpers report the URL with the app's scope and runtime version, and do nothing
   * when no app is loaded.
   */
  private void logLocalResStart(String url) {
    if (appSource != null) {
      XCloudAppModel model = appSource.getXCloudAppModel();
      YspLogUtils.localResStart(url, model.getScope(), model.getRuntimeVersion());
    }
  }

  private void logNetResStart(String url) {
    if (appSource != null) {
      XCloudAppModel model = appSource.getXCloudAppModel();
      YspLogUtils.netResStart(url, model.getScope(), model.getRuntimeVersion());
    }
  }

  private void logLocalResEnd(String url, String status) {
    if (appSource != null) {
      XCloudAppModel model = appSource.getXCloudAppModel();
      YspLogUtils.localResEnd(url, model.getScope(), model.getRuntimeVersion(), status);
    }
  }

  private void logNetResEnd(String url, String status) {
    if (appSource != null) {
      XCloudAppModel model = appSource.getXCloudAppModel();
      YspLogUtils.netResEnd(url, model.getScope(), model.getRuntimeVersion(), status);
    }
  }

}
