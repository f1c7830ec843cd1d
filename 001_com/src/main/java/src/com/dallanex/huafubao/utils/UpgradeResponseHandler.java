package com.dallanex.huafubao.utils;

import android.content.Context;
import android.text.TextUtils;

import com.dallanex.huafubao.entity.VersionUpdateInfo;
import com.dallanex.huafubao.request.LoadingResponseHandler;

import org.json.JSONObject;

final class UpgradeResponseHandler extends LoadingResponseHandler {
    private Context context2;

    UpgradeResponseHandler(Context context, Context ctx) {
        super(context);

        context2 = ctx;
    }

    @Override
    public final void onJsonSuccess(JSONObject json) {
        super.onJsonSuccess(json);

        VersionUpdateInfo versionUpdate = new VersionUpdateInfo();

        versionUpdate.retCode = AppUtils.getJsonString(json, "retCode");
        versionUpdate.updateInfo = AppUtils.getJsonString(json, "updateInfo");
        versionUpdate.url = AppUtils.getJsonString(json, "URL");

        if (("1".equals(versionUpdate.retCode) && !TextUtils.isEmpty(versionUpdate.url))) {
            AppUtils.showUpdateNotification(context2, versionUpdate);
        }
    }
}
