/*
 * Collects a URL, parameters and headers through chained setters that return the concrete builder
 * type; enqueue then asks the subclass for a Request and hands it to ZTHttpService. Parameters and
 * headers keep insertion order, and a repeated key replaces the earlier value.
 */
package com.quadania.mobileappsdk.http.httpservice.request;

import com.loopj.android.http.RequestParams;
import com.quadania.mobileappsdk.http.httpservice.ZTHttpService;
import com.quadania.mobileappsdk.http.httpservice.callback.ZTAsynCallback;
import com.quadania.mobileappsdk.http.httpservice.response.ZTHttpBaseBean;

import org.apache.http.util.EntityUtils;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Request;

/**
 * What the request builders share: the URL, the parameters and the headers, and enqueue, which sends the
 * request that the builder makes of them.
 */
public abstract class ZTRequestBuilder<T extends ZTRequestBuilder<T>> {
    protected String url;
    protected final Map<String, String> params = new LinkedHashMap<String, String>();
    protected final Map<String, String> headers = new LinkedHashMap<String, String>();

    @SuppressWarnings("unchecked")
    private T self() {
        // Valid because each subclass names itself as T, as ZTGetBuilder does.
        return (T) this;
    }

    public T url(String url) {
        this.url = url;
        return self();
    }

    public T addParams(String key, String value) {
        params.put(key, value);
        return self();
    }

    public T addParams(Map<String, Object> map) {
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            // String.valueOf turns a null value into the text "null" and the number 3 into "3".
            params.put(entry.getKey(), String.valueOf(entry.getValue()));
        }
        return self();
    }

    /** loopj's parameters give up their pairs only as a url-encoded form entity. */
    public T addParams(RequestParams requestParams) {
        try {
            // Serializes loopj's parameters as a form body, for example a=1&b=x%20y, then splits
            // it and decodes it back into pairs.
            String form = EntityUtils.toString(requestParams.getEntity(null), "UTF-8");
            for (String pair : form.split("&")) {
                int eq = pair.indexOf('=');
                // Skips pieces with no name, so an empty form or a stray & adds nothing; a=1=2
                // keeps 1=2 as the value.
                if (eq > 0) {
                    params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        } catch (IOException e) {
            // Wrapped as unchecked so that the chained call needs no throws clause.
            throw new IllegalArgumentException(e);
        }
        return self();
    }

    public T addHeader(Map<String, Object> map) {
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            headers.put(entry.getKey(), String.valueOf(entry.getValue()));
        }
        return self();
    }

    /** The request with its URL and headers; the callback hears the progress of a body. */
    protected Request.Builder request(ZTAsynCallback<ZTHttpBaseBean> callback) {
        // A URL that was never set fails here with an exception, before any request is sent.
        Request.Builder builder = new Request.Builder().url(url);
        for (Map.Entry<String, String> header : headers.entrySet()) {
            // header() rather than addHeader(), so each name is sent once.
            builder.header(header.getKey(), header.getValue());
        }
        return builder;
    }

    /**
     * Builds and sends in one step; enqueuing the same builder again sends a fresh request with
     * the same data.
     */
    public void enqueue(ZTAsynCallback<ZTHttpBaseBean> callback) {
        ZTHttpService.enqueue(request(callback).build(), callback);
    }
}
