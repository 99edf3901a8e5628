/*
 * Stand-in for com.yanzhenjie.nohttp.download.DownloadRequest (the NoHttp HTTP client): fetches a URL
 * into fileFolder/fileName.
 */
package com.yanzhenjie.nohttp.download;

import com.yanzhenjie.nohttp.Headers;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.Request;

import java.io.File;
import java.io.FileOutputStream;

public class DownloadRequest extends Request<String> {
    private final File mFile;

    public DownloadRequest(String url, RequestMethod method, String fileFolder, String fileName) {
        super(url, method);
        mFile = new File(fileFolder, fileName);
    }

    /** Writes the body to the file and gives its path. */
    @Override
    public String parseResponse(Headers responseHeaders, byte[] responseBody) throws Exception {
        mFile.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(mFile)) {
            out.write(responseBody);
        }
        return mFile.getAbsolutePath();
    }
}
