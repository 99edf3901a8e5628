/*
 * Stand-in for com.yanzhenjie.nohttp.rest.StringRequest (the NoHttp HTTP client): decoding a reply's
 * body as text in the charset its Content-Type names (UTF-8 when it names none).
 */
package com.yanzhenjie.nohttp.rest;

import com.yanzhenjie.nohttp.Headers;

import java.nio.charset.Charset;

public class StringRequest {
    public static String parseResponseString(Headers responseHeaders, byte[] responseBody) {
        if (responseBody == null || responseBody.length == 0) return "";
        String charset = "UTF-8";
        String contentType = responseHeaders == null ? null : responseHeaders.getContentType();
        if (contentType != null) {
            for (String part : contentType.split(";")) {
                part = part.trim();
                if (part.regionMatches(true, 0, "charset=", 0, 8)) charset = part.substring(8).replace("\"", "");
            }
        }
        return new String(responseBody, Charset.isSupported(charset) ? Charset.forName(charset) : Charset.forName("UTF-8"));
    }
}
