package com.quadania.mobileappsdk.http.httpservice.interceptor;

import android.text.TextUtils;

import com.quadania.mobileappsdk.http.httpservice.ZTDomainSwitch;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import com.quadania.mobileappsdk.log.GiantSDKLog;

import java.io.IOException;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Retries a failed request against IP addresses for the same host. It triggers on an IOException
 * or on any status of 500 or above, and sends the original domain as the Host header.
 */
public class ChangeIpDomainIntercepter implements Interceptor {
    //请求失败时改用ip直连，并以原域名作为主机头
    private static final String HOST_HEAD_KEY = "Host";

    /**
     * 拦截器
     *
     * @param chain 链
     * @return response
     * @throws IOException 异常
     */
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        String originHost = request.url().host();//原始的域名
        Response response = null;

        IOException lastException = new IOException();
        boolean domainFailed = false;
        //默认是域名访问模式
        try {
            response = chain.proceed(request);//直接访问域名
        } catch (IOException e) {
            domainFailed = true;
            lastException = e;
        }

        //请求异常或服务端出错时，检查是否开启了ip直连 开关
        if (domainFailed || response.code() >= 500) {
            // Any Throwable during the IP fallback is swallowed. The outcome then stays as the
            // original 5xx response, or as the last IOException if no response was obtained.
            try {
                if (ZTDomainSwitch.getInstance().isOpenIpSwitch(originHost)) {
                    GiantSDKLog.getInstance().i("ChangeIpDomainIntercepter:intercept-" + originHost);
                    //获取对应的ip列表接口

                    List<String> ipList = ZTDomainSwitch.getInstance().getIpList(originHost);

                    // A null or empty list means no fallback, and the first attempt's outcome
                    // stands.
                    if (ipList != null && ipList.size() > 0) {
                        // OkHttp 3.14 makes no further request on a call while a response is open: the
                        // 5xx body is kept in memory and the response released.
                        if (response != null) {
                            response = response.newBuilder().body(ResponseBody.create(response.body().contentType(), response.body().bytes())).build();
                        }
                        for (int i = 0; i < ipList.size(); i++) {
                            String ipDomain = ipList.get(i);
                            if (TextUtils.isEmpty(ipDomain)) {
                                continue;
                            }
                            // Built from the original request each time, so every IP replaces the
                            // domain form, never a previous IP.
                            String oldUrl = request.url().toString();
                            String newUrl = switchServer(oldUrl, originHost, ipDomain);

                            //获得新url
                            Request newRequest = request.newBuilder()
                                    .url(newUrl)
                                    .addHeader(HOST_HEAD_KEY, originHost)//需要指定
                                    .build();
                            try {
                                GiantSDKLog.getInstance().i("ChangeIpDomainIntercepter:intercept-" + ipDomain);
                                // The first non-null response ends the loop, even if it is another
                                // 5xx.
                                response = chain.proceed(newRequest);
                                if (response != null)
                                    break;//跳出循环
                            } catch (IOException throwable) {
                                lastException = throwable;
                            }
                        }
                    }
                }
            } catch (Throwable throwable) {
                //忽略ip直连过程中的异常
            }
        }

        //没有可用的结果，抛出最后一次的异常
        if (response == null) {
            // Reached only when the domain attempt threw and no IP attempt returned a response.
            throw lastException;
        }
        return response;
    }

    //将url中的域名替换为新的地址
    private String switchServer(String oldUrl, String originHost, String newDomain) {
        // Only the first occurrence, the URL's host, is swapped; the path and query keep theirs.
        // If the host text is absent, the URL is returned unchanged and the retry goes to the same
        // address.
        if (oldUrl.contains(originHost))
            return oldUrl.replaceFirst(Pattern.quote(originHost), Matcher.quoteReplacement(newDomain));
        else
            return oldUrl;
    }

}
