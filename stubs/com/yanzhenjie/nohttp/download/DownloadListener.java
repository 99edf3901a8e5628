/*
 * Stand-in for com.yanzhenjie.nohttp.download.DownloadListener (the NoHttp HTTP client): told on the
 * main thread where the file went, or why the download failed.
 */
package com.yanzhenjie.nohttp.download;

public interface DownloadListener {
    void onDownloadError(int what, Exception exception);

    void onFinish(int what, String filePath);
}
