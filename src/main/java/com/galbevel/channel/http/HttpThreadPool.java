package com.galbevel.channel.http;

import com.quadania.mobileappsdk.datasdk.internal.GADCThreadPool;

/**
 * The pool HttpManager's requests run on, off the main thread: the data SDK's (THREAD_POOL_EXECUTOR).
 */
public class HttpThreadPool extends GADCThreadPool {
}
