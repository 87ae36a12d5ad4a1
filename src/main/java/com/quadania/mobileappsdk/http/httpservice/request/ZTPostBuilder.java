/*
 * Builds a url-encoded POST: each parameter becomes a form field in insertion order, and the body
 * is wrapped so that upload progress reaches the callback.
 */
package com.quadania.mobileappsdk.http.httpservice.request;

import com.quadania.mobileappsdk.http.httpservice.callback.ZTAsynCallback;
import com.quadania.mobileappsdk.http.httpservice.progress.ZTWrapProgressRequestBody;
import com.quadania.mobileappsdk.http.httpservice.response.ZTHttpBaseBean;

import java.util.Map;

import okhttp3.FormBody;
import okhttp3.Request;

/**
 * A url-encoded form POST.
 */
public class ZTPostBuilder extends ZTRequestBuilder<ZTPostBuilder> {

    @Override
    protected Request.Builder request(ZTAsynCallback<ZTHttpBaseBean> callback) {
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            // FormBody encodes names and values, so a value such as a&b arrives intact.
            form.add(param.getKey(), param.getValue());
        }
        return super.request(callback).post(new ZTWrapProgressRequestBody(form.build(), callback));
    }
}
