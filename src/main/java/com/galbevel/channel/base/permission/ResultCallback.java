/*
 * Reports a request's outcome: success alone, or the denied permission names.
 */
package com.galbevel.channel.base.permission;

import java.util.List;

public interface ResultCallback {
    void onSuccessed();
    void onFail(List<String> data);
}
