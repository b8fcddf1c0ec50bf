package com.dravevo.core.download;

import com.dravevo.core.model.XDownloadModel;

/**
 * Takes over the downloads of a tab from the built-in preview and download.
 */
public interface EnterDownloadListener {
    void onDownload(String url, XDownloadModel model);
}
