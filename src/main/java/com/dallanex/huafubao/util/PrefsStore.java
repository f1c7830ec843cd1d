/*
 * Wraps one static SharedPreferences file named "huafubao" and stores string values in it. init
 * must run before saveValue, because saveValue edits prefs directly. Under the key "mobileid",
 * saveValue stores only the last eleven characters of the value, and only when that passes
 * AppUtil.isCMCCPhone.
 */
package com.dallanex.huafubao.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;

/**
 * 客户端系统存储片段。<br>
 * 
 *
 */
public final class PrefsStore {

    /**
     * 配置文件句柄.
     */
    public static SharedPreferences prefs;

    /**
     * 初始化配置函数.
     * 
     * @param context 上下文环境
     */
    public static void init(Context context) {
        // Later init calls with other contexts keep the first preferences handle.
        if (prefs == null) {
            prefs = context.getSharedPreferences("huafubao",
                    Context.MODE_PRIVATE);
        }
    }

    /**
     * 保存键值对.
     *
     * @param key 字段名
     * @param value 字段值
     */
    public static void saveValue(String key, String value) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        // The check matches only the exact lowercase key; other spellings skip it and are still
        // stored under the lowercased key.
        if ("mobileid".equals(key)) {
            // 保存手机号 ，去开头掩码
            if (!TextUtils.isEmpty(value) && value.length() > 10) {
                // Keeps the last eleven characters, e.g. "+8613800000000" (14 characters) becomes
                // substring(3, 14) = "13800000000".
                value = value.substring(value.length() - 11, value.length());
                if (!AppUtil.isCMCCPhone(value)) {
                    return;
                }
            } else {
                // A null or empty value, or one of ten characters or fewer, is dropped without
                // writing.
                return;
            }
        }
        Editor editor = prefs.edit();
        editor.putString(key.toLowerCase(), value);
        // commit writes synchronously; its boolean result is not checked.
        editor.commit();
    }
}
