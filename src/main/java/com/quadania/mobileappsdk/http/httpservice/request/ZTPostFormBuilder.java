/*
 * Builds a multipart POST: text parameters come first as form parts, then each added file as a
 * binary part under its field name, and the whole body is wrapped to report upload progress.
 */
package com.quadania.mobileappsdk.http.httpservice.request;

import com.quadania.mobileappsdk.http.httpservice.callback.ZTAsynCallback;
import com.quadania.mobileappsdk.http.httpservice.progress.ZTWrapProgressRequestBody;
import com.quadania.mobileappsdk.http.httpservice.response.ZTHttpBaseBean;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * A multipart/form-data POST of fields and files; a field may carry several files.
 */
public class ZTPostFormBuilder extends ZTRequestBuilder<ZTPostFormBuilder> {
    private static final MediaType OCTET_STREAM = MediaType.get("application/octet-stream");
    /**
     * Parallel to files: index i of both lists describes one part, and only addFile appends to
     * them, always together.
     */
    private final List<String> fileFields = new ArrayList<String>();
    private final List<File> files = new ArrayList<File>();

    public ZTPostFormBuilder addFile(String field, File file) {
        fileFields.add(field);
        files.add(file);
        return this;
    }

    @Override
    protected Request.Builder request(ZTAsynCallback<ZTHttpBaseBean> callback) {
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (Map.Entry<String, String> param : params.entrySet()) {
            body.addFormDataPart(param.getKey(), param.getValue());
        }
        for (int i = 0; i < files.size(); i++) {
            File file = files.get(i);
            // Each file goes as application/octet-stream under its own name; it is read when the
            // body is written, so it must still exist at send time.
            body.addFormDataPart(fileFields.get(i), file.getName(), RequestBody.create(OCTET_STREAM, file));
        }
        return super.request(callback).post(new ZTWrapProgressRequestBody(body.build(), callback));
    }
}
