/*
 * Stand-in for com.yanzhenjie.nohttp.NoHttp (the NoHttp HTTP client, not served by the registries):
 * makes the request and download queues CallServer uses.
 */
package com.yanzhenjie.nohttp;

import android.content.Context;

import com.yanzhenjie.nohttp.download.DownloadQueue;
import com.yanzhenjie.nohttp.rest.RequestQueue;

public final class NoHttp {
    private NoHttp() {
    }

    /** Nothing to do: connections use the JVM's HttpURLConnection, which needs no set-up. */
    public static void initialize(Context context) {
    }

    /** A queue running its requests on {@code threadPoolSize} worker threads. */
    public static RequestQueue newRequestQueue(int threadPoolSize) {
        return new RequestQueue(threadPoolSize);
    }

    public static DownloadQueue newDownloadQueue(int threadPoolSize) {
        return new DownloadQueue(threadPoolSize);
    }
}
