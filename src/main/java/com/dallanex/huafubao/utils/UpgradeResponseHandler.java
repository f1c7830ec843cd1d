/*
 * Handles the version-update reply posted by AppUtils.requestVersionUpdate. The loading behaviour
 * goes to one context, and a second context is kept for the notification. After the base class has
 * handled the reply, the handler reads retCode, updateInfo and URL, defaulting to "" when a key is
 * missing. It raises the update notification only when retCode is "1" and a download URL is
 * present.
 */
package com.dallanex.huafubao.utils;

import android.content.Context;
import android.text.TextUtils;

import com.dallanex.huafubao.model.NotifyInfo;
import com.dallanex.huafubao.request.LoadingResponseHandler;

import org.json.JSONObject;

final class UpgradeResponseHandler extends LoadingResponseHandler {
    private Context notifyContext;

    UpgradeResponseHandler(Context context, Context notifyContext) {
        super(context);

        this.notifyContext = notifyContext;
    }

    @Override
    public final void onJsonSuccess(JSONObject json) {
        // The base class handles the reply first; notification logic runs only after it returns.
        super.onJsonSuccess(json);

        NotifyInfo versionUpdate = new NotifyInfo();

        versionUpdate.retCode = AppUtils.getJsonString(json, "retCode");
        versionUpdate.updateInfo = AppUtils.getJsonString(json, "updateInfo");
        versionUpdate.url = AppUtils.getJsonString(json, "URL");

        // A missing URL key yields "", which the isEmpty check rejects, so no notification without
        // a download link.
        if (("1".equals(versionUpdate.retCode) && !TextUtils.isEmpty(versionUpdate.url))) {
            AppUtils.showUpdateNotification(notifyContext, versionUpdate);
        }
    }
}
