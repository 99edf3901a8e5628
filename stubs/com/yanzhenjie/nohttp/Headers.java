/*
 * Stand-in for com.yanzhenjie.nohttp.Headers (the NoHttp HTTP client): the headers of a reply.
 */
package com.yanzhenjie.nohttp;

import java.util.List;
import java.util.Map;

public class Headers {
    private final Map<String, List<String>> mHeaders;

    public Headers(Map<String, List<String>> headers) {
        mHeaders = headers;
    }

    /** The Content-Type header, or null. */
    public String getContentType() {
        for (Map.Entry<String, List<String>> entry : mHeaders.entrySet()) {
            if ("Content-Type".equalsIgnoreCase(entry.getKey()) && !entry.getValue().isEmpty())
                return entry.getValue().get(0);
        }
        return null;
    }
}
