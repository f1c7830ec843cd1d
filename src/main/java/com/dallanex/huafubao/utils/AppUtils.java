/*
 * Static helpers used across the app: phone-number and carrier checks, telephony identifiers,
 * resource lookup by name, JSON reads with defaults, fen-to-yuan formatting, SMS sending and a
 * version-update check. The update path starts in requestVersionUpdate. It posts a request whose
 * UpgradeResponseHandler reads the reply through getJsonString and then calls
 * showUpdateNotification. Validation helpers report failures through DialogUtils dialogs. The only
 * shared state is the two SMS action strings, which sendSms puts into its broadcast PendingIntents
 * and which receivers must register for.
 */
package com.dallanex.huafubao.utils;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dallanex.huafubao.model.UpdateInfo;
import com.dallanex.huafubao.model.NotifyInfo;
import com.dallanex.huafubao.request.ApiEndpoint;
import com.dallanex.huafubao.request.LoadingResponseHandler;
import com.dallanex.huafubao.request.RequestBuilder;
import com.dallanex.huafubao.request.RequestSender;
import com.dallanex.huafubao.sdk.core.PaySdk;
import com.dallanex.huafubao.service.AppUpgradeService;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public final class AppUtils {
    /**
     * Action of the broadcast fired as each SMS part is sent; public and non-final, so a new value
     * must be set before sendSms builds its intents.
     */
    public static String smsSendAction = "SMS_SEND_ACTION";
    public static String smsDeliveredAction = "SMS_DELIVERED_ACTION";

    /**
     * Returns false for null or empty input, then strips spaces and matches the whole string
     * against the prefix pattern.
     */
    public static boolean isValidMobileNumber(String number) {
        if (TextUtils.isEmpty(number)) {
            return false;
        }

        // Spaces are removed before the length check, so "138 1234 5678" becomes "13812345678" and
        // can still match.
        String phone = number.trim().replace(" ", "");

        // Shorter strings can never match, because the pattern needs exactly 11 characters: a
        // three-character prefix plus eight digits.
        if (phone.length() < 11) {
            return false;
        }

        String regExp = "^(13[4-9]|15[0-2,7-9]|18[2,3,7,8]|147)\\d{8}$";

        Pattern pattern = Pattern.compile(regExp);
        Matcher matcher = pattern.matcher(phone);

        if (matcher.matches()) {
            return true;
        }

        return false;
    }

    /**
     * Same test as isValidMobileNumber, but on failure it also shows a dialog that only closes
     * itself, so callers just need the returned flag.
     */
    public static boolean validateMobileNumber(Context ctx, String number) {
        boolean isValid = isValidMobileNumber(number);

        if (!isValid) {
            DialogUtils.showDialog(ctx, "请输入正确的中国移动手机号码。", DialogUtils.dismissListener);
        }

        return isValid;
    }

    /**
     * Returns true when content is empty and shows msg in a dialog in that case, so callers can
     * write "if (showIfEmpty(...)) return;".
     */
    public static boolean showIfEmpty(Context ctx, String content, String msg) {
        boolean isEmpty = TextUtils.isEmpty(content);

        if (isEmpty) {
            DialogUtils.showDialog(ctx, msg, DialogUtils.dismissListener);
        }

        return isEmpty;
    }

    /*true 为中国移动卡, false 为非中国移动卡 */
    public static boolean isChinaMobileNetwork(Context ctx) {
        TelephonyManager telephonyManager = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
        String mobileNetworks = "46000,46002,46007";
        String iccidPrefix = "898600";
        String iccid = telephonyManager.getSimSerialNumber();
        if(!TextUtils.isEmpty(iccid)){
            iccid = iccid.substring(0, 6);
        }
        int type = telephonyManager.getNetworkType();
        // An unknown network type ends the check early with false, before any operator code or
        // name is looked at.
        if (type == TelephonyManager.NETWORK_TYPE_UNKNOWN) {
            return false;
        }
        // contains() does substring matching on the comma-separated list, so an empty operator
        // string would match; the isEmpty test rules that out.
        if (mobileNetworks.contains(telephonyManager.getSimOperator()) && !TextUtils.isEmpty(telephonyManager.getSimOperator())) {
            // 移动
            return true;
        }
        if (mobileNetworks.contains(telephonyManager.getNetworkOperator()) && !TextUtils.isEmpty(telephonyManager.getNetworkOperator())) {
            // 移动
            return true;
        }
        if ("CMCC".equals(telephonyManager.getSimOperatorName()) && !TextUtils.isEmpty(telephonyManager.getSimOperatorName())) {
            // 移动
            return true;
        }
        if ("中国移动".equals(telephonyManager.getNetworkOperatorName()) && !TextUtils.isEmpty(telephonyManager.getNetworkOperatorName())) {
            // 移动
            return true;
        }
        // Last fallback: the first six characters of the SIM serial, taken above, are compared
        // with the fixed prefix.
        if (iccidPrefix.equals(iccid)) {
            return true;
        }

        return false;
    }

    /**
     * Resolves a resource by name and type in this app's own package; it returns 0 both when the
     * name is unknown and when the package lookup fails.
     */
    private static int getResourceId(Context ctx, String name, String type) {
        PackageManager manager = ctx.getPackageManager();
        int id = 0;
        try {
            Resources res = manager.getResourcesForApplication(ctx.getPackageName());

            id = res.getIdentifier(name, type, ctx.getPackageName());
        } catch (NameNotFoundException e) {
        }

        return id;
    }

    public static int getDrawableId(Context ctx, String name) {
        return getResourceId(ctx, name, "drawable");
    }

    public static int getViewId(Context ctx, String name) {
        return getResourceId(ctx, name, "id");
    }

    public static int getLayoutId(Context ctx, String name) {
        return getResourceId(ctx, name, "layout");
    }

    /**
     * Fire-and-forget update check. The handler shows no progress dialog and hides errors, so the
     * user only ever sees the notification that a successful reply can trigger.
     */
    public static void requestVersionUpdate(Context ctx, UpdateInfo action, String merId) {
        RequestBuilder builder = new RequestBuilder(ctx, ApiEndpoint.DO_VersionUpdate);

        builder.addParam("clientName", "RemoteBilling");
        builder.addParam("type", action.type);
        builder.addParam("versionCode", "10112");
        builder.addParam("merId", merId);
        builder.addParam("clientType", "2");

        // The same context goes both to the loading handler and to the notification built later on
        // success.
        LoadingResponseHandler handler = new UpgradeResponseHandler(ctx, ctx);

        handler.setSuppressError(true);
        handler.setShowDialog(false);
        handler.setClearOnError(true);
        RequestSender.post(builder, handler);
    }

    public static void showUpdateNotification(Context ctx, NotifyInfo versionUpdate) {
        NotificationManager notificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);

        Notification notification = new Notification();

        // If the drawable is missing this is 0, and the notification gets no valid icon.
        notification.icon = getResourceId(ctx, "hfb_application", "drawable");
        notification.tickerText = versionUpdate.updateInfo;
        notification.defaults = Notification.DEFAULT_SOUND;
        // AUTO_CANCEL removes the notification when it is tapped, while NO_CLEAR keeps it through
        // a clear-all.
        notification.flags = Notification.FLAG_AUTO_CANCEL | Notification.FLAG_NO_CLEAR;

        Intent intent = new Intent(ctx, AppUpgradeService.class);
        // AppUpgradeService reads the download address from this extra when the notification is
        // tapped.
        intent.putExtra("downloadUrl", versionUpdate.url);

        // FLAG_UPDATE_CURRENT with request code 0 reuses one PendingIntent and replaces its
        // extras, so a later update carries the newest URL.
        PendingIntent pendingIntent = PendingIntent.getService(ctx, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        notification.setLatestEventInfo(ctx, "话付宝更新", versionUpdate.updateInfo, pendingIntent);
        // Fixed notification id 1, so each new update notice replaces the one before instead of
        // stacking.
        notificationManager.notify(1, notification);
    }

    /*
     * Get phone deviceId
     *
     * @return empty string if unavailable
     */
    public static String getDeviceId(Context ctx) {
        TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
        String deviceId = "";

        // Converts a null from TelephonyManager into "", so callers never receive null.
        if (!TextUtils.isEmpty(tm.getDeviceId())) {
            deviceId = tm.getDeviceId();
        }

        return deviceId;
    }

    /*
     * Get SubscriberId
     */
    public static String getSubscriberId(Context ctx) {
        TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
        String subscriberId = "";

        if (!TextUtils.isEmpty(tm.getSubscriberId())) {
            subscriberId = tm.getSubscriberId();
        }

        return subscriberId;
    }

    /*
     * Get SimSerialNumber
     */
    public static String getSimSerialNumber(Context ctx) {
        TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
        String simSerialNumber = "";

        if (!TextUtils.isEmpty(tm.getSimSerialNumber())) {
            simSerialNumber = tm.getSimSerialNumber();
        }

        return simSerialNumber;
    }

    public static boolean isNetworkAvailable(Context ctx) {
        ConnectivityManager connectivity = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network gives null, which is reported as unavailable rather than thrown.
        NetworkInfo mobNetInfo = connectivity.getActiveNetworkInfo();

        if (mobNetInfo != null) {
            return mobNetInfo.isAvailable();
        }

        return false;
    }

    /**
     * Returns "" when json is null or the key is missing, so callers can chain reads without
     * try/catch.
     */
    public static String getJsonString(JSONObject json, String param) {
        if (json == null) {
            return "";
        }

        try {
            return json.getString(param);
        } catch (JSONException e) {
            return "";
        }
    }

    /**
     * Returns 0 when json is null or the key is missing, so a real 0 and an absent field look the
     * same to callers.
     */
    public static int getJsonInt(JSONObject json, String param) {
        if (json == null) {
            return 0;
        }

        try {
            return json.getInt(param);
        } catch (JSONException e) {
            return 0;
        }
    }

    /**
     * Parses and then formats back, and only accepts exact round-trips. A lenient parse can roll
     * an out-of-range day into the next month, and the re-formatted text then differs, so the
     * result is false. ENGLISH locale keeps month-name parsing independent of the device language.
     */
    public static boolean isMatchingDateFormat(String date, String format) {
        SimpleDateFormat df = new SimpleDateFormat(format, Locale.ENGLISH);

        try {
            Date d = df.parse(date);

            return date.equals(df.format(d));
        } catch (ParseException e) {
        }

        return false;
    }

    /**
     * When offline the request is dropped, not queued.
     */
    public static void sendIfOnline(Context ctx, String url) {
        if (!(AppUtils.isNetworkAvailable(ctx))) {
            return;
        }

        RequestSender.sendSilently(ctx, url);
    }

    /**
     * 接口扩展：识别是否允许安装客户端
     *
     * @param ctx
     * @return true-允许安装 false-不允许
     */
    public static boolean isInstallAllowed(Context ctx) {
        // Defaults to allowing installation and is only switched off by the combined check below.
        boolean result = true;
        boolean paychnl = PaySdk.isEnabled("PAYCHNL");// 是否是渠道版本
        PackageManager packageManager = ctx.getPackageManager();
        // Flags 0 give basic package info only; just the package names are collected.
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
        List<String> pName = new ArrayList<String>();
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                pName.add(pinfo.get(i).packageName);
            }
        }
        // Looks for the client whose package name is this code's package root.
        boolean installed = pName.contains("com.dallanex.huafubao");
        // 已安装客户端且非渠道版本时不允许安装
        if (installed && !paychnl) {
            result = false;
        }
        return result;
    }

    /**
     * Precondition: highlight must occur in content. Otherwise index is -1 and setSpan gets an
     * invalid range. Only the first occurrence is coloured red.
     */
    public static SpannableStringBuilder highlightText(String content, String highlight) {
        int index = content.indexOf(highlight);
        int len = highlight.length();
        SpannableStringBuilder builder = new SpannableStringBuilder(content);
        ForegroundColorSpan span = new ForegroundColorSpan(Color.RED);

        // EXCLUSIVE_INCLUSIVE makes text typed directly after the highlighted part red as well.
        builder.setSpan(span, index, index + len, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

        return builder;
    }

    /**
     * 金额单位由分转换成元的字符串表示  结果不带货币符号
     *
     * @param fen
     * @return
     */
    public static String formatFenToYuan(String fen) {
        // Converts a fen amount to yuan by placing a decimal point two digits from the right and
        // then trimming trailing zeros through a double. Non-numeric input makes Long.parseLong
        // throw NumberFormatException to the caller.
        if (TextUtils.isEmpty(fen)) {
            return "";
        }

        String yuan = fen;

        if (TextUtils.isEmpty(yuan)) {
            yuan = "";
        } else if (yuan.length() == 0) {
            yuan = "";
        } else {
            // A leading '+' is dropped because Long.parseLong is given only the remaining digits.
            if (yuan.charAt(0) == '+') {
                yuan = yuan.substring(1);
            }

            long l = Long.parseLong(yuan);
            boolean negative = false;

            // The sign is removed so padding and the split act on digits only, and it is put back
            // in front afterwards.
            if (l < 0) {
                negative = true;
                l = Math.abs(l);
            }

            yuan = Long.toString(l);

            // Amounts under ten fen are padded, e.g. "5" gives "0.05" and "-5" gives "-0.05".
            if (yuan.length() == 1) {
                yuan = negative ? "-0.0" + yuan : "0.0" + yuan;
            } else if (yuan.length() == 2) {
                yuan = negative ? "-0." + yuan : "0." + yuan;
            } else {
                // Three or more digits are split before the last two, e.g. "12345" gives "123.45".
                yuan = negative ? "-" + yuan.substring(0, yuan.length() - 2) + "." + yuan.substring(yuan.length() - 2) : yuan.substring(0, yuan.length() - 2) + "." + yuan.substring(yuan.length() - 2);
            }
        }
        // The round-trip through double drops trailing zeros: "1.00" becomes "1.0" and then "1",
        // and "1.50" becomes "1.5".
        String amtTemp = "" + Double.parseDouble(yuan);
        if (amtTemp.endsWith(".0")) {
            amtTemp = amtTemp.substring(0, amtTemp.length() - 2);
        } else if (amtTemp.endsWith(".00")) {
            amtTemp = amtTemp.substring(0, amtTemp.length() - 3);
        }
        return amtTemp;
    }

    public static String nullToEmpty(String value) {
        if (TextUtils.isEmpty(value)) {
            return "";
        }
        return value;
    }

    public static void setTextOrHide(TextView tv, String value) {
        if (TextUtils.isEmpty(value)) {
            // GONE also gives up the view's layout space, so neighbouring views close the gap.
            tv.setVisibility(View.GONE);
            return;
        }

        tv.setVisibility(View.VISIBLE);
        tv.setText(value);
    }

    /**
     * 判断Map集合是否为空
     *
     * @param map
     * @return true map为空 false 非空
     */
    public static boolean isEmptyMap(Map map) {
        boolean flag = false;
        if (map == null || map.size() == 0) {
            flag = true;
        }
        return flag;
    }

    /**
     * 关闭dialog
     *
     * @param dlg
     */
    public static void dismissDialog(Dialog dlg) {
        if (dlg != null) {
            dlg.dismiss();
        }
    }

    public static void sendSms(Context ctx, String smsTo, String smsContent) {
        if (TextUtils.isEmpty(smsTo)) {
            return;
        }


        SmsManager smsManager = SmsManager.getDefault();
        Intent sentIntent = new Intent(smsSendAction);
        Intent deliveryIntent = new Intent(smsDeliveredAction);
        // Both PendingIntents come from the application context, so they do not hold an Activity.
        // Their different actions keep them separate even when the millisecond request codes are
        // equal.
        PendingIntent sentPI = PendingIntent.getBroadcast(ctx.getApplicationContext(), (int) System.currentTimeMillis(), sentIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent deliverPI = PendingIntent.getBroadcast(ctx.getApplicationContext(), (int) System.currentTimeMillis(), deliveryIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        try {
            // Long text is split into parts, and each part is sent with the same sent and
            // delivered intents, so receivers see one broadcast per part.
            ArrayList<String> contents = smsManager.divideMessage(smsContent);

            for (String text : contents) {
                smsManager.sendTextMessage(smsTo, null, text, sentPI, deliverPI);
            }
        } catch (Exception e) {

            // Exceptions are rethrown unchanged, so send failures reach the caller.
            throw e;
        }
    }

    public static void showToast(Context ctx, String msg) {
        Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show();
    }
}
