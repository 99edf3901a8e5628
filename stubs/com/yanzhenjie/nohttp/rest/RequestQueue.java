/*
 * Stand-in for com.yanzhenjie.nohttp.rest.RequestQueue (the NoHttp HTTP client): runs requests with
 * HttpURLConnection on a small pool of worker threads and hands the replies to the listener on the
 * main thread; a refused connection, a time-out, an unknown host and a bad URL come back as NoHttp's
 * error classes, other failures as they were thrown. Cancelled requests deliver nothing more.
 */
package com.yanzhenjie.nohttp.rest;

import android.os.Handler;
import android.os.Looper;

import com.yanzhenjie.nohttp.Headers;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.error.NetworkError;
import com.yanzhenjie.nohttp.error.TimeoutError;
import com.yanzhenjie.nohttp.error.URLError;
import com.yanzhenjie.nohttp.error.UnKnownHostError;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RequestQueue {
    private static final int TIMEOUT_MS = 10000;

    private final ExecutorService mExecutor;
    private final Set<Request<?>> mRequests = Collections.synchronizedSet(new HashSet<Request<?>>());

    public RequestQueue(int threadPoolSize) {
        mExecutor = Executors.newFixedThreadPool(threadPoolSize, runnable -> {
            Thread thread = new Thread(runnable, "NoHttp");
            thread.setDaemon(true);
            return thread;
        });
    }

    public <T> void add(final int what, final Request<T> request, final OnResponseListener<T> listener) {
        mRequests.add(request);
        mExecutor.execute(() -> {
            if (request.isCanceled()) {
                mRequests.remove(request);
                return;
            }
            post(() -> {
                if (!request.isCanceled()) listener.onStart(what);
            });
            final Response<T> response = perform(request);
            post(() -> {
                mRequests.remove(request);
                if (request.isCanceled()) return;
                if (response.getException() == null) listener.onSucceed(what, response);
                else listener.onFailed(what, response);
                listener.onFinish(what);
            });
        });
    }

    /** Cancels every request whose cancel sign is {@code sign}. */
    public void cancelBySign(Object sign) {
        for (Request<?> request : snapshot()) {
            if (request.mCancelSign == sign) request.cancel();
        }
    }

    public void cancelAll() {
        for (Request<?> request : snapshot()) request.cancel();
    }

    private ArrayList<Request<?>> snapshot() {
        synchronized (mRequests) {
            return new ArrayList<>(mRequests);
        }
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /**
     * Each call goes straight to the network, since NoHttp's cache modes have no counterpart here.
     */
    private static <T> Response<T> perform(Request<T> request) {
        HttpURLConnection connection = null;
        try {
            String params = request.encodedParams();
            boolean post = request.mMethod == RequestMethod.POST;
            boolean form = post && request.mJsonBody == null;
            String url = request.mUrl;
            if (!form && !params.isEmpty()) url += (url.contains("?") ? "&" : "?") + params;

            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestMethod(request.mMethod.name());
            for (String[] header : request.mHeaders) connection.addRequestProperty(header[0], header[1]);
            if (post) {
                byte[] body = (form ? params : request.mJsonBody).getBytes("UTF-8");
                connection.setRequestProperty("Content-Type", form
                        ? "application/x-www-form-urlencoded; charset=utf-8" : "application/json; charset=utf-8");
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body);
                }
            }

            int code = connection.getResponseCode();
            byte[] body = read(code >= 400 ? connection.getErrorStream() : connection.getInputStream());
            T result = request.parseResponse(new Headers(connection.getHeaderFields()), body);
            return new Response<>(code, result, null);
        } catch (ConnectException e) {
            return new Response<>(-1, null, new NetworkError("连接失败: " + request.mUrl, e));
        } catch (SocketTimeoutException e) {
            return new Response<>(-1, null, new TimeoutError("连接超时: " + request.mUrl, e));
        } catch (UnknownHostException e) {
            return new Response<>(-1, null, new UnKnownHostError("找不到服务器: " + request.mUrl, e));
        } catch (MalformedURLException e) {
            return new Response<>(-1, null, new URLError("网址错误: " + request.mUrl, e));
        } catch (Exception e) {
            return new Response<>(-1, null, e);
        } finally {
            if (connection != null) connection.disconnect();
        }
    }

    private static byte[] read(InputStream in) throws java.io.IOException {
        if (in == null) return new byte[0];
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = input.read(buffer)) != -1) out.write(buffer, 0, n);
            return out.toByteArray();
        }
    }
}
