/*
 * Handles the answer to an update poll. The parent DialogResponseHandler processes the response
 * first. Then AppUtil.checked is set so that polling stops, and a notification is posted through
 * notifyContext when the server reports a newer version with a download link. The first context
 * goes to the parent handler; the second is kept only for the notification.
 */
package com.dallanex.huafubao.util;

import android.content.Context;
import android.text.TextUtils;

import com.dallanex.huafubao.dialog.DialogResponseHandler;
import com.dallanex.huafubao.model.NotifyInfo;

import org.json.JSONObject;

/**
 * 版本更新轮训的结果回调处理。<br>
 * 
 * 当有新版本更新时，将提示信息添加到通知栏。<br>
 * 
 *
 */
final class UpdateCheckCallback extends DialogResponseHandler {

    /**
     * 用于更新Notification。
     */
    final Context notifyContext;

    /**
     * 创建版本更新检查的回调处理实例。
     *
     * @param context Context。
     * @param notifyContext Context。
     */
    UpdateCheckCallback(Context context, Context notifyContext) {
        super(context);
        this.notifyContext = notifyContext;
    }

    @Override
    public void onSuccessData(JSONObject jsonData) {
        // The parent handling runs before this class reads any fields.
        super.onSuccessData(jsonData);
        // 标记轮询成功，不再轮询
        AppUtil.checked = true;
        // 分析轮询更新信息，若为新版本则通知更新
        NotifyInfo notifyInfo = new NotifyInfo();
        // The response fields are read through AppUtil.getString; note that the link key is the
        // uppercase "URL".
        notifyInfo.retCode = AppUtil.getString(jsonData, "retCode");
        notifyInfo.updateInfo = AppUtil.getString(jsonData, "updateInfo");
        notifyInfo.url = AppUtil.getString(jsonData, "URL");
        // A new version needs retCode to be exactly "1" and a non-empty url; e.g. retCode "1" with
        // an empty URL posts nothing, but the checked flag is already set.
        boolean isNewVer = "1".equals(notifyInfo.retCode) && !TextUtils.isEmpty(notifyInfo.url);
        if (isNewVer) {
            AppUtil.addNotification(this.notifyContext, notifyInfo);
        }
    }
}
