/*
 * Stand-in for com.yanzhenjie.nohttp.download.DownloadQueue (the NoHttp HTTP client): runs downloads
 * on worker threads like the request queue; a reply other than 200 is an error and leaves no file.
 */
package com.yanzhenjie.nohttp.download;

import com.yanzhenjie.nohttp.rest.OnResponseListener;
import com.yanzhenjie.nohttp.rest.RequestQueue;
import com.yanzhenjie.nohttp.rest.Response;

import java.io.File;

public class DownloadQueue {
    private final RequestQueue mQueue;

    public DownloadQueue(int threadPoolSize) {
        mQueue = new RequestQueue(threadPoolSize);
    }

    public void add(final int what, DownloadRequest request, final DownloadListener listener) {
        // Only the error and finish callbacks reach the listener, whereas NoHttp's
        // DownloadListener also has onStart, onProgress and onCancel.
        mQueue.add(what, request, new OnResponseListener<String>() {
            @Override
            public void onStart(int what) {
            }

            @Override
            public void onSucceed(int what, Response<String> response) {
                if (response.responseCode() == 200) {
                    listener.onFinish(what, response.get());
                } else {
                    new File(response.get()).delete();
                    listener.onDownloadError(what, new Exception("HTTP " + response.responseCode()));
                }
            }

            @Override
            public void onFailed(int what, Response<String> response) {
                listener.onDownloadError(what, response.getException());
            }

            @Override
            public void onFinish(int what) {
            }
        });
    }

    public void cancelBySign(Object sign) {
        mQueue.cancelBySign(sign);
    }

    public void cancelAll() {
        mQueue.cancelAll();
    }
}
