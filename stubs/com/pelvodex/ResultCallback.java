/*
 * Stand-in for the Mo9 open SDK's result callback (Mo9 先玩后付 SDK, not served by any registry), under the
 * name and package its callers import (Mo9PayLayout). The SDK reports its result as a JSON object whose
 * "STATUS" the caller reads (110008 = the order was submitted: ask the server for the pay status).
 */
package com.pelvodex;

import org.json.JSONObject;

public interface ResultCallback {
    void onResult(JSONObject result);
}
