package com.dravevo.core.ui.client;

import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dravevo.core.model.AppLaunchInfo;
import com.dravevo.core.model.DeveloperAppModel;
import com.dravevo.core.model.InterceptConfig;
import com.dravevo.core.model.OverrideModule;
import com.dravevo.core.model.XCloudAppModel;
import com.dravevo.core.net.EnterClient;
import com.dravevo.core.utils.MimeTypeUtils;
import com.dravevo.core.utils.YspLogUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public final class LocalResourceWebViewClient extends WebViewClient {

  private AppLaunchInfo appHolder;

  public LocalResourceWebViewClient(AppLaunchInfo appHolder) {
    this.appHolder = appHolder;
  }

  @Override
  public boolean shouldOverrideUrlLoading(WebView view, String url) {
    // Every navigation is loaded in this same view, and returning true tells the WebView the host
    // has handled it, so a link is never passed on to another handler.
    view.loadUrl(url);
    return true;
  }

  @Override
  public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
    Uri uri  = Uri.parse(url);
    if (uri == null) {
      return null;
    }

    String path = uri.getEncodedPath();
    // A URL with no path, such as a bare host, is left to the WebView.
    if (TextUtils.isEmpty(path)) {
      return null;
    }
    // The MIME type comes from the path, not the full URL, and every branch below reuses it. An
    // empty result later turns off the blocking check.
    final String mimeType = MimeTypeUtils.getMimeType(view.getContext(), path);
// ── Direct enterplorer:// resource resolution ──────────────────
    if (url.startsWith("enterplorer://")) {
      if (appHolder == null) {
// No appHolder — load directly from xcloud2json/{host}[path]
        logResourceStart(url);
        String directPath = view.getContext().getFilesDir().getPath()
            + "/web/xcloud2json/" + uri.getHost() + uri.getEncodedPath();
        try {
          FileInputStream fis = openInside(
              view.getContext().getFilesDir().getPath() + "/web/xcloud2json", directPath);
          logResourceEnd(url);
          return new WebResourceResponse(mimeType, "UTF-8", fis);
        } catch (FileNotFoundException ignored) {}
      } else {
        final DeveloperAppModel configModel = appHolder.getDeveloperAppModel();
        if (configModel != null) {
          logResourceStart(url);
          String appPath = configModel.getAppPath();
          // The server path is appPath minus its last two characters, followed by the encoded URL
          // path. Unlike the other server branches, this one returns the response even when
          // fetchFromServer gives null.
          String filePath = appPath.substring(0, appPath.length() - 2) + uri.getEncodedPath();
          InputStream inputStream = fetchFromServer(filePath);
          logResourceEnd(url);
          return new WebResourceResponse(mimeType, "UTF-8", inputStream);
        }
      }
    }
    if (appHolder != null) {
// ── Override module interception ───────────────────────────
      String overridePath = resolveOverridePath(appHolder.getXCloudAppModel(), url);
      if (!TextUtils.isEmpty(overridePath)) {
        final DeveloperAppModel configModel = appHolder.getDeveloperAppModel();
        if (configModel == null) {
          logResourceStart(url);
          String filePath = view.getContext().getFilesDir().getPath()
              + "/web/xcloud2json/" + overridePath;
          try {
            FileInputStream fis = openInside(
                view.getContext().getFilesDir().getPath() + "/web/xcloud2json", filePath);
            logResourceEnd(url);
            return new WebResourceResponse(mimeType, "UTF-8", fis);
          } catch (Exception ignored) {}
        } else {
          logResourceStart(url);
          // Every "scope/" occurrence is stripped, so the server path is app path plus module
          // path. A null stream falls through to the next checks.
          String filePath = configModel.getAppPath()
              + overridePath.replace(appHolder.getXCloudAppModel().getScope() + "/", "");
          InputStream inputStream = fetchFromServer(filePath);
          if (inputStream != null) {
            logResourceEnd(url);
            return new WebResourceResponse(mimeType, "UTF-8", inputStream);
          }
        }
      }
// ── xcloud2json resources ──────────────────────────────────
      String enginePath = getEnginePath(appHolder.getXCloudAppModel());
      // enginePath is for example engine/5.+, so this matches paths like
      // /engine/5.+/xcloud2json/.... It runs even when an override matched but its read failed.
      if (path.startsWith("/" + enginePath + "/xcloud2json")) {
        final DeveloperAppModel configModel = appHolder.getDeveloperAppModel();
        if (configModel == null) {
// Local file
          logResourceStart(url);
          try {
            // Only what follows the first "xcloud2json/" is kept, so
            // /engine/5.+/xcloud2json/app/a.js becomes files/web/xcloud2json/app/a.js.
            String filePath = view.getContext().getFilesDir().getPath()
                + "/web/xcloud2json/"
                + path.substring(path.indexOf("xcloud2json/") + "xcloud2json/".length());
            FileInputStream fileInputStream = openInside(
                view.getContext().getFilesDir().getPath() + "/web/xcloud2json", filePath);
            logResourceEnd(url);
            return new WebResourceResponse(mimeType, "UTF-8", fileInputStream);
          } catch (Exception ignored) {}
        } else {
// Server resource
          logResourceStart(url);
          // Uses the same suffix as the local case, with "scope/" removed before it is appended to
          // the app path.
          String filePath = configModel.getAppPath()
              + path.substring(path.indexOf("xcloud2json/") + "xcloud2json/".length())
          .replace(appHolder.getXCloudAppModel().getScope() + "/", "");
          InputStream inputStream = fetchFromServer(filePath);
          if (inputStream != null) {
            logResourceEnd(url);
            return new WebResourceResponse(mimeType, "UTF-8", inputStream);
          }
        }
      }
// ── Engine resources ───────────────────────────────────────
      if (path.startsWith("/" + enginePath)) {
        try {
          logResourceStart(url);
          String localPath = view.getContext().getFilesDir().getPath() + path;
          FileInputStream fis = openInside(
              view.getContext().getFilesDir().getPath() + "/" + enginePath, localPath);
          logResourceEnd(url);
          return new WebResourceResponse(mimeType, "UTF-8", fis);
        } catch (Exception ignored) {}
      }
// ── Intercept module resources ─────────────────────────────
      if (!TextUtils.isEmpty(mimeType)) {
        if (shouldBlockResource(appHolder.getXCloudAppModel(), url, mimeType)) {
          try {
            logResourceStart(url);
            InputStream is = view.getContext().getAssets().open("empty");
            logResourceEnd(url);
            return new WebResourceResponse(mimeType, "UTF-8", is);
          } catch (Exception ignored) {}
        }
      }
    }
    return null;
  }

  /**
   * Resolves the engine directory path string, e.g. "engine/5.+"
   * from XCloudAppModel.runtimeVersion.
   */
  private String getEnginePath(XCloudAppModel model) {
    // A caret range keeps only its major number, so "^5.2.1" gives engine/5.+. Any other value is
    // used as is, and null or empty gives engine/ alone.
    String engineVersion = model.getRuntimeVersion();
    if (!TextUtils.isEmpty(engineVersion)) {
      if (engineVersion.startsWith("^")) {
        engineVersion = engineVersion.replace("^", "").split("\\.")[0] + ".+";
      }
    } else {
      engineVersion = "";
    }
    return "engine" + File.separator + engineVersion;
  }

  /**
   * Resolves the override module directory path for a given URL.
   * Returns empty string if no match.
   */
  private String resolveOverridePath(XCloudAppModel model, String url) {
    List<OverrideModule> overrides = model.getOverrideModuleList();
    for (OverrideModule overrideModule : overrides) {
      for (String uri : overrideModule.getPatterns()) {
        try {
          // String.matches needs the pattern to match the entire URL. An invalid pattern is
          // printed and skipped, and the first match across modules, in list order, wins.
          if (url.matches(uri)) {
            return model.getScope() + File.separator + overrideModule.getPath();
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }
    return "";
  }

  /**
   * Returns true if this resource should be blocked/returned as empty.
   */
  private boolean shouldBlockResource(XCloudAppModel model, String url, String mimeType) {
    InterceptConfig config = model.getInterceptModel();
    if (config == null) return false;
    // A match in the ignore list wins over the type list.
    for (String pattern : config.getIgnoreList()) {
      try {
        if (url.matches(pattern)) return false;
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    for (String includeType : config.getTypeList()) {
      // This is a substring test, so a type entry "image" blocks both image/png and image/jpeg.
      if (mimeType.contains(includeType)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Opens the given file only if it lies inside the given base directory.
   */
  private static FileInputStream openInside(String baseDir, String filePath)
      throws FileNotFoundException {
    try {
      // An IOException from canonicalization is treated the same as a missing file.
      String base = new File(baseDir).getCanonicalPath();
      File file = new File(filePath).getCanonicalFile();
      // Canonical paths are compared with a trailing separator. This rejects the base itself,
      // sibling folders that share its prefix, and ../ escapes: with base /f/web/xcloud2json, the
      // file /f/web/xcloud2json/../x resolves to /f/web/x and throws.
      if (file.getPath().startsWith(base + File.separator)) {
        return new FileInputStream(file);
      }
    } catch (IOException ignored) {}
    throw new FileNotFoundException(filePath);
  }

  /**
   * Fetches an InputStream from the manager server for the given URL.
   */
  private InputStream fetchFromServer(String filePath) {
    OkHttpClient client = EnterClient.getInstances().getManagerClient();
    Request request = new Request.Builder()
        .url(filePath)
        .build();
    try {
      // Runs synchronously on the calling thread, using the shared manager client.
      Response response = client.newCall(request).execute();
      if (response.code() == 200) {
        // On a 200 the body stream is handed over unclosed for the WebView to read. Any other code
        // closes the response and returns null, and so does an IOException.
        return response.body().byteStream();
      }
      response.close();
    } catch (IOException e) {
      e.printStackTrace();
    }
    return null;
  }

  private void logResourceStart(String url) {
    if (appHolder != null) {
      XCloudAppModel model = appHolder.getXCloudAppModel();
      YspLogUtils.localResStart(url, model.getScope(), model.getRuntimeVersion());
    }
  }

  private void logResourceEnd(String url) {
    if (appHolder != null) {
      XCloudAppModel model = appHolder.getXCloudAppModel();
      YspLogUtils.localResEnd(url, model.getScope(), model.getRuntimeVersion(), "0");
    }
  }
}
