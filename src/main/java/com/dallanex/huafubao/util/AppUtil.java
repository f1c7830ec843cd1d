package com.dallanex.huafubao.util;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.os.Build;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dallanex.huafubao.dialog.DialogResponseHandler;
import com.dallanex.huafubao.request.RequestBuilder;
import com.dallanex.huafubao.request.RequestSender;
import com.dallanex.huafubao.request.ApiEndpoint;
import com.dallanex.huafubao.model.CpParams;
import com.dallanex.huafubao.model.NotifyInfo;
import com.dallanex.huafubao.model.UpdateInfo;
import com.dallanex.huafubao.service.AppUpgradeService;

import java.io.DataOutputStream;
import java.io.File;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpHost;
import org.json.JSONException;
import org.json.JSONObject;

public class AppUtil {
    static {
        // Loaded when AppUtil is initialised. If the library is missing, UnsatisfiedLinkError
        // makes the whole class unusable, not just getNString.
        System.loadLibrary("hfswpay");
    }

    public static final String SDK_VERSION = "1.1.11";
    public static final String VERSION_CODE = "10111";
    public static final String CLIENT_TYPE = "2";
    public static final String SMS_KEYWORD = "您将通过";
    public static final String MO_KEYWORD = "1065800829";
    public static final int DELAYTIME = 2;
    public static final int RESULTCODE = 5556;
    public static String SMS_SEND_ACTION = "SMS_SEND_ACTION";
    public static String SMS_DELIVERED_ACTION = "SMS_DELIVERED_ACTION";
    public static final String CMCC_PATTERN = "^[1-9][0-9]{10}$";

    static boolean checked = false;

    public static String getTo(String payid) {
        // payid is appended to a fixed prefix with no validation.
        return "106580083012" + payid;
    }

    public native String getNString(String text);

    /**
     * 校验手机号码格式
     */
    public static boolean checkPhone(String phone) {
        if (phone == null || "".equals(phone))// 手机号码不正确
            return false;
        // Accepts exactly 11 digits with a non-zero first digit.
        Pattern pattern = Pattern.compile("^[1-9][0-9]{10}$");
        Matcher matcher = pattern.matcher(phone);
        if (matcher.matches())
            return true;
        return false;
    }

    /**
     * @description 验证手机号码格式（去除空格后为11位号码）
     */
    public static boolean isCMCCPhone(String phone) {
        if (TextUtils.isEmpty(phone))
            return false;
        // Spaces are removed before matching, so "138 0013 8000" is accepted.
        phone = phone.trim();
        phone = phone.replace(" ", "");
        if (phone.length() < 11)
            return false;
        Pattern pattern = Pattern.compile(CMCC_PATTERN);
        Matcher matcher = pattern.matcher(phone);
        if (matcher.matches())
            return true;
        return false;
    }

    /**
     * @description 中国移动手机号码验证，不通过时提示
     */
    public static boolean isCMCCPhoneToast(Context mContext, String phone) {
        boolean isCMCCPhone = isCMCCPhone(phone);
        if (!isCMCCPhone) {
            toast(mContext, "请输入正确的中国移动手机号码。");
        }
        return isCMCCPhone;
    }

    public static HttpHost getProxy(Context context) {
        HttpHost proxy = null;
        ConnectivityManager con = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = con.getActiveNetworkInfo();
        if (ni != null && ni.isAvailable()) {
            // A proxy is returned only on a mobile connection with a default proxy host. Otherwise
            // the result is null.
            if (ni.getType() == ConnectivityManager.TYPE_MOBILE) {
                String proxyHost = Proxy.getDefaultHost();
                int port = Proxy.getDefaultPort();
                if (null != proxyHost) {
                    proxy = new HttpHost(proxyHost, port);
                }
            }
        }
        return proxy;
    }

    /**
     * @description 通用的判断空方法，为空时提示
     */
    public static boolean isEmptyToast(Context context, String content, String toast) {
        boolean isEmpty = TextUtils.isEmpty(content);
        if (isEmpty)
            toast(context, toast);
        return isEmpty;
    }

    /**
     * 判断是否为中国移动SIM卡
     */
    public static boolean isCMCC(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String operators = "46000,46002,46007";
        String iccidPrefixes = "898600,898602,898607";
        String iccidPrefix = tm.getSimSerialNumber();
        if (!TextUtils.isEmpty(iccidPrefix)) {
            iccidPrefix = iccidPrefix.substring(0, 6);// 取前6位
        }
        // An unknown network type returns false before any operator check, so a SIM with no
        // registered network never counts.
        if (tm.getNetworkType() == TelephonyManager.NETWORK_TYPE_UNKNOWN) {
            return false;
        }
        // contains() does a substring test on the comma-joined list, so any fragment such as
        // "4600" also matches. The isEmpty check matters because contains("") is always true.
        if (operators.contains(tm.getSimOperator()) && !TextUtils.isEmpty(tm.getSimOperator())) {
            return true;
        }
        if (operators.contains(tm.getNetworkOperator())
                && !TextUtils.isEmpty(tm.getNetworkOperator())) {
            return true;
        }
        if ("CMCC".equals(tm.getSimOperatorName()) && !TextUtils.isEmpty(tm.getSimOperatorName())) {
            return true;
        }
        if ("中国移动".equals(tm.getNetworkOperatorName())
                && !TextUtils.isEmpty(tm.getNetworkOperatorName())) {
            return true;
        }
        // The first six characters of the SIM serial number are matched by substring.
        if (!TextUtils.isEmpty(iccidPrefix) && iccidPrefixes.contains(iccidPrefix)) {
            return true;
        }
        return false;
    }

    public static int getDrawableId(Context context, String dname) {
        return getResourceId(context, dname, "drawable");
    }
    
    public static int getId(Context context, String name){
        return getResourceId(context, name, "id");
    }

    public static int getStyleId(Context context, String name) {
        return getResourceId(context, name, "style");
    }

    public static int getLayoutId(Context context, String name) {
        return getResourceId(context, name, "layout");
    }

    public static int getAnimId(Context context, String name) {
        return getResourceId(context, name, "anim");
    }

    public static int getColorId(Context context, String name) {
        return getResourceId(context, name, "color");
    }

    public static int getDimenId(Context context, String idString) {
        return getResourceId(context, idString, "dimen");
    }
    /**
     * Returns 0 when the name is unknown, just as getIdentifier does.
     */
    private static int getResourceId(Context context, String dname, String resourceType) {
        PackageManager pm = context.getPackageManager();
        try {
            Resources resources = pm.getResourcesForApplication(context.getPackageName());
            return resources.getIdentifier(dname, resourceType, context.getPackageName());
        } catch (NameNotFoundException e) {
            return 0;
        }

    }

    /**
     * @description 发现检查更新
     */

    public static void checkVersion(final Context context, UpdateInfo updateInfo, final String merId) {
        // Once checked is true the server request is skipped. This method only reads the flag and
        // never sets it.
        if (checked)
            return;
        RequestBuilder params = new RequestBuilder(context, ApiEndpoint.DO_VersionUpdate);
        params.addParam("clientName", "RemoteBilling");
        params.addParam("type", updateInfo.type);
        params.addParam("versionCode", VERSION_CODE);
        params.addParam("merid", merId);
        params.addParam("clientType", CLIENT_TYPE);
        DialogResponseHandler handle = new UpdateCheckCallback(context, context);
        // Runs in the background without a loading indicator. callOnError lets UpdateCheckCallback
        // also run when the request fails.
        handle.silent = true;
        handle.showLoading = false;
        handle.callOnError = true;
        RequestSender.post(params, handle);
    }

    /**
     * @description 添加notification
     */
    public static void addNotification(Context context, NotifyInfo notifyInfo) {
        NotificationManager manager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notify = new Notification();
        notify.icon = AppUtil.getDrawableId(context, "hfb_application");
        notify.tickerText = notifyInfo.updateInfo;
        notify.defaults = Notification.DEFAULT_SOUND;
        // FLAG_NO_CLEAR keeps the notice through "clear all". FLAG_AUTO_CANCEL removes it once it
        // is tapped.
        notify.flags = Notification.FLAG_NO_CLEAR | Notification.FLAG_AUTO_CANCEL;
        Intent intent = new Intent(context, AppUpgradeService.class);
        intent.putExtra("downloadUrl", notifyInfo.url);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, so a later notice
        // replaces the extras and only the latest downloadUrl reaches AppUpgradeService.
        PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        notify.setLatestEventInfo(context, "支付提示更新", notifyInfo.updateInfo, pendingIntent);
        // The fixed id 1 makes each new update notice replace the previous one.
        manager.notify(1, notify);
    }

    /**
     * @description 返回版本信息
     */
    public static PackageInfo getPackageInfo(Context context) {
        PackageInfo pkg = null;
        try {
            // Returns null instead of throwing when the lookup fails.
            pkg = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            pkg = null;
        }
        return pkg;
    }

    public static String getIMEI(Context context) {
        String imei = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE))
                .getDeviceId();
        // A null or empty id becomes "", so callers never see null.
        if (TextUtils.isEmpty(imei))
            imei = "";
        return imei;
    }

    public static String getIMSI(Context context) {
        String imsi = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE))
                .getSubscriberId();
        if (TextUtils.isEmpty(imsi))
            imsi = "";
        return imsi;
    }

    public static String getICCID(Context context) {
        String iccid = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE))
                .getSimSerialNumber();
        if (TextUtils.isEmpty(iccid))
            iccid = "";
        return iccid;
    }

    public static String getNetworkOperatorName(Context context) {
        String operatorName = ((TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE)).getNetworkOperatorName();
        if (TextUtils.isEmpty(operatorName))
            operatorName = "";
        return operatorName;
    }

    /**
     * 获取运营商标志 1,移动 2,联通 3,电信
     */
    public static String getNetworkOperatorId(Context context) {
        String oname = getNetworkOperatorName(context);
        /** 1,移动 */
        String s = "1";
        // Any name matching none of the keywords, including an empty one, keeps the default "1".
        if (oname.contains("移动") || oname.toLowerCase().contains("mobile")) {
            s = "1";
        } else if (oname.contains("联通") || oname.toLowerCase().contains("unicom")) {
            s = "2";
        } else if (oname.contains("电信") || oname.toLowerCase().contains("telecom")) {
            s = "3";
        }
        return s;
    }

    public static String getMobileNo(Context context) {
        String mobileno = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE))
                .getLine1Number();
        if (TextUtils.isEmpty(mobileno))
            mobileno = "";
        return mobileno;
    }

    public static String getUserAppList(Context context) {
        String apps = "";
        List<PackageInfo> packageInfos = context.getPackageManager().getInstalledPackages(0);
        for (int i = 0; i < packageInfos.size(); i++) {
            PackageInfo packageInfo = packageInfos.get(i);
            String pkgName = packageInfo.applicationInfo.packageName;
            if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0
                    && !packageInfo.applicationInfo.packageName.equals("com.cn.nj.applist"))// 非系统程序
            {
                apps = apps + pkgName + ",";
            }
        }
        // Drops the trailing comma added after the last package name.
        return apps.substring(0, apps.length() - 1);
    }

    public static boolean checkNetwork(Context context) {
        ConnectivityManager con = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = con.getActiveNetworkInfo();
        return ni != null && ni.isAvailable();
    }

    /**
     * @description 客户端错误信息上送
     */
    public static void postErrorInfo(Context context, String error) {
        RequestBuilder params = new RequestBuilder(context, ApiEndpoint.DO_wxError);
        params.addParam("model", Build.MODEL);
        params.addParam("phoneos", Build.VERSION.RELEASE);
        params.addParam("nettype", getNetType(context));
        params.addParam("error", error);
        DialogResponseHandler handle = new DialogResponseHandler(context);
        handle.silent = true;
        handle.showLoading = false;
        handle.callOnError = true;
        RequestSender.post(params, handle);
    }

    public static String getNetType(Context context) {
        ConnectivityManager con = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = con.getActiveNetworkInfo();
        if (ni == null) {
            return "";
        }
        if (!ni.isAvailable()) {
            return "";
        }
        // Wi-Fi reports its type name, mobile reports the extra info (APN name), and anything else
        // reports "".
        if (ni.getType() == ConnectivityManager.TYPE_WIFI) {
            return ni.getTypeName();
        }
        if (ni.getType() == ConnectivityManager.TYPE_MOBILE) {
            String currentNetwork = ni.getExtraInfo();
            if (!TextUtils.isEmpty(currentNetwork)) {
                return currentNetwork;
            }
        }
        return "";
    }

    /**
     * Returns "" for a null json, an empty key, a missing key or a JSONException.
     */
    public static String getString(JSONObject json, String key) {
        try {
            if (json == null || TextUtils.isEmpty(key))
                return "";
            if (!json.has(key))
                return "";
            else
                return json.getString(key);
        } catch (JSONException e) {
            return "";
        }

    }

    /**
     * Returns 0 for a null json, an empty key, a missing key or a value that is not an int.
     */
    public static int getInt(JSONObject json, String key) {
        try {
            if (json == null || TextUtils.isEmpty(key))
                return 0;
            if (!json.has(key))
                return 0;
            else
                return json.getInt(key);
        } catch (JSONException e) {
            return 0;
        }

    }

    public static boolean validTime(String time, String formateStr) {
        DateFormat formatter = new SimpleDateFormat(formateStr, Locale.ENGLISH);
        Date date = null;
        try {
            date = formatter.parse(time);
        } catch (ParseException e) {
            return false;
        }
        // Formatting the parsed date and comparing it with the input rejects anything the
        // formatter only accepted leniently. With "yyyy-MM-dd", "2013-02-30" parses to 2 March and
        // "2013-2-3" formats back as "2013-02-03", so both return false.
        return (time.equals(formatter.format(date)));
    }

    public static boolean isAvilible(Context context) {
        PackageManager pm = context.getPackageManager();
        List<PackageInfo> pinfo = pm.getInstalledPackages(0);
        List<String> pNames = new ArrayList<String>();
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pName = pinfo.get(i).packageName;
                pNames.add(pName);
            }
        }
        // True only when the package com.dallanex.huafubao is installed.
        return pNames.contains("com.dallanex.huafubao");
    }

    public static boolean isSDKPay(Context context) {
        String PAY_CHNL_KEY = "PAYCHNL";
        // PAY_CHNL_KEY is a non-empty constant, so the ternary always reads the boolean stored
        // under "paychnl", defaulting to false.
        boolean chnlFlag = !TextUtils.isEmpty(PAY_CHNL_KEY) ? PrefsStore.prefs.getBoolean(
                PAY_CHNL_KEY.toLowerCase(), false) : false;
        // Operator precedence makes this (isAvilible(context) && !chnlFlag) ? false : true, so it
        // returns false only when com.dallanex.huafubao is installed and the stored flag is false or
        // absent; every other case returns true.
        return isAvilible(context) && !chnlFlag ? false : true;
    }

    public static SpannableStringBuilder getColorString(String input, String keyword, int color) {
        if (TextUtils.isEmpty(input))
            return null;
        if (TextUtils.isEmpty(keyword))
            return null;
        // Only the first occurrence of keyword is coloured. SPAN_EXCLUSIVE_INCLUSIVE extends the
        // colour to text inserted right after the keyword.
        int s = input.indexOf(keyword);
        int e = keyword.length();
        SpannableStringBuilder builder = new SpannableStringBuilder(input);
        if (s < 0)
            return builder;
        builder.setSpan(new ForegroundColorSpan(color), s, s + e,
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        return builder;
    }

    public static SpannableStringBuilder getColorString(String input, String keyword) {
        // 0xFFFF0000 is opaque red in ARGB.
        return getColorString(input, keyword, 0xFFFF0000);

    }

    public static String getString(String input) {
        if (TextUtils.isEmpty(input))
            return "";
        return input;
    }

    public static String getString(TextView tv) {
        if (tv == null)
            return "";
        return tv.getText().toString().trim();
    }

    public static final String CHARSET = "UTF-8";

    /***
     * 
     * @description cent转成元，保留两位小数
     */
    public static String convertCent2Dollar(String cent) {
        if (TextUtils.isEmpty(cent))
            return "";
        if (cent.length() == 0) {
            return "";
        }
        if (cent.charAt(0) == '+') {
            cent = cent.substring(1);
        }
        long value = Long.parseLong(cent);
        boolean negative = false;
        if (value < 0L) {
            negative = true;
            value = Math.abs(value);
        }
        String digits = Long.toString(value);
        if (digits.length() == 1) {
            if (negative) {
                return "-0.0" + digits;
            }
            return "0.0" + digits;
        }
        if (digits.length() == 2) {
            if (negative) {
                return "-0." + digits;
            }
            return "0." + digits;
        }
        if (negative) {
            return "-" + digits.substring(0, digits.length() - 2) + "."
                    + digits.substring(digits.length() - 2);
        }
        return digits.substring(0, digits.length() - 2) + "." + digits.substring(digits.length() - 2);
    }

    /***
     * 
     * @description cent转成元，去掉多余的小数0
     */
    public static String convertCent2DollarShort(String cent) {
        if (TextUtils.isEmpty(cent))
            return "";
        String num = convertCent2Dollar(cent);
        double value = Double.parseDouble(num);
        // The value goes through a double and back, so "100" becomes "1.00", then "1.0", then "1",
        // and "150" ends as "1.5".
        num = new StringBuilder().append(value).toString();
        if (num.endsWith(".0")) {
            return num.substring(0, num.length() - 2);
        } else if (num.endsWith(".00")) {
            return num.substring(0, num.length() - 3);
        }
        return num;
    }

    public static void setText(TextView tv, String input) {
        // Empty input hides the view instead of showing blank text. tv must not be null.
        if (TextUtils.isEmpty(input)) {
            tv.setVisibility(View.GONE);
        } else {
            tv.setVisibility(View.VISIBLE);
            tv.setText(input);
        }

    }

    public static boolean isEmpty(List<?> list) {
        return list == null || list.size() == 0;
    }

    public static boolean isEmpty(Map<?, ?> map) {
        return map == null || map.size() == 0;
    }

    public static void dismiss(Context context, Dialog dialog) {
        // A finishing Activity is left alone, since dismissing a dialog whose window is being torn
        // down can throw.
        if (context != null && context instanceof Activity) {
            if (((Activity) context).isFinishing())
                return;
        }
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public static void sendSMS(Context context, String smsTo, String smsContent) {
        if (TextUtils.isEmpty(smsTo))
            return;
        SmsManager smsManager = SmsManager.getDefault();
        Intent sendIntent = new Intent(SMS_SEND_ACTION);
        Intent deliverIntent = new Intent(SMS_DELIVERED_ACTION);
        // A request code taken from the current time keeps each send's PendingIntent separate from
        // earlier ones. Otherwise FLAG_UPDATE_CURRENT would merge them. Sent and delivered intents
        // share the code but differ by action.
        PendingIntent sentPendingIntent = PendingIntent.getBroadcast(context.getApplicationContext(),
                (int) System.currentTimeMillis(), sendIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent deliveredPendingIntent = PendingIntent.getBroadcast(context.getApplicationContext(),
                (int) System.currentTimeMillis(), deliverIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        try {
            // Every part of a divided message reports through the same two PendingIntents, so a
            // receiver cannot tell the parts apart.
            Iterator<String> iterator = smsManager.divideMessage(smsContent).iterator();
            while (iterator.hasNext()) {
                smsManager.sendTextMessage(smsTo, null, iterator.next(), sentPendingIntent, deliveredPendingIntent);
            }
        } catch (Exception e) {
            // Rethrown unchanged. Only unchecked exceptions can reach here, such as a
            // SecurityException when SMS permission is missing.
            throw e;
        }
    }

    public static void toast(Context context, String msg) {
        Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
        toast.show();
    }

    public static String getUserAgent(Context context, String appUserAgent) {
        String versionName = "";
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Failing to find this app's own package is treated as unrecoverable.
            throw new RuntimeException(e);
        }
        StringBuilder ua = new StringBuilder();
        // Example: "huafubao/1.1.11 (Linux; U; Android 4.4; zh_CN; MODEL) appUserAgent". The part
        // after the bracket is added only when appUserAgent is non-null.
        ua.append("huafubao").append('/').append(AppUtil.SDK_VERSION);
        ua.append(" (");
        ua.append("Linux; U; Android ").append(Build.VERSION.RELEASE).append("; ")
                .append(Locale.getDefault());
        ua.append("; ").append(Build.MODEL).append(")");
        if (appUserAgent != null) {
            ua.append(" ").append(appUserAgent);
        }
        return ua.toString();
    }

    public static String getRootState(String cmdString) {
        Process process = null;
        DataOutputStream os = null;
        String result = "false";
        try {
            process = Runtime.getRuntime().exec("su");
            os = new DataOutputStream(process.getOutputStream());
            os.writeBytes(cmdString + "\n");
            os.writeBytes("exit\n");
            os.flush();
            process.waitFor();
            // "true" only means su started and the command ran to completion. The command's own
            // exit status is not checked.
            result = "true";
        } catch (Exception e) {// 没有root权限
        } finally {
            try {
                if (os != null) {
                    os.close();
                }
                process.destroy();
            } catch (Exception e) {
            }
        }
        return result;
    }

    /**
     * Captured when AppUtil is first initialised, so resetExceptionHandler restores whatever
     * handler was installed at that moment.
     */
    public static java.lang.Thread.UncaughtExceptionHandler oldHandler = Thread
            .getDefaultUncaughtExceptionHandler();

    public static void resetExceptionHandler() {
        Thread.setDefaultUncaughtExceptionHandler(oldHandler);
    }

    /**
     * Try to find the su binary and see if this device is rooted or not
     */
    public static boolean isRooted() {
        return findBinary("su");
    }

    /**
     * Only tests whether the file exists in these fixed directories. Executability and PATH are
     * not checked.
     */
    private static boolean findBinary(String binaryName) {
        String[] paths = new String[] { "/sbin/", "/system/bin/", "/system/xbin/",
                "/data/local/xbin/", "/data/local/bin/", "/system/sd/xbin/", "/system/bin/failsafe/",
                "/data/local/" };
        for (String path : paths) {
            String p = path + binaryName;
            File f = new File(p);
            if (f.exists()) {
                return true;
            }
        }
        return false;
    }

    public static void statEx(Context context, CpParams params) {
        // When there is no network, nothing is sent and no error is reported.
        if (!checkNetwork(context))
            return;
        RequestSender.postUserInfo(context, params);
    }

    /**
     *@description 获取运营商
     */
    public static String getOperator(Context context) {
        // The network operator name takes priority. The SIM operator name is the fallback, then
        // "".
        TelephonyManager tm = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
        String operator = tm.getNetworkOperatorName();
        if (!TextUtils.isEmpty(operator)) {
            return operator;
        }
        operator = tm.getSimOperatorName();
        if (!TextUtils.isEmpty(operator)) {
            return operator;
        }
        return "";
    }
}
