/*
 * Builds a GET, appending each parameter to the URL query in insertion order.
 */
package com.quadania.mobileappsdk.http.httpservice.request;

import com.quadania.mobileappsdk.http.httpservice.callback.ZTAsynCallback;
import com.quadania.mobileappsdk.http.httpservice.response.ZTHttpBaseBean;

import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.Request;

/**
 * A GET: the parameters go in the query.
 */
public class ZTGetBuilder extends ZTRequestBuilder<ZTGetBuilder> {

    @Override
    protected Request.Builder request(ZTAsynCallback<ZTHttpBaseBean> callback) {
        // HttpUrl.get throws IllegalArgumentException for a malformed URL, such as one without an
        // http or https scheme.
        HttpUrl.Builder query = HttpUrl.get(url).newBuilder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            query.addQueryParameter(param.getKey(), param.getValue());
        }
        // Overrides the bare URL that the base builder set.
        return super.request(callback).url(query.build());
    }
}
