/*
 * Keeps one process-wide log of a payment session and writes it as a single JSON object to a
 * private app file. The log holds merchant and order parameters, device attributes, and a growing
 * list of BehaviorEvent objects. getInstance creates the only logger, using the first context it
 * receives. init fills the header fields from CpParams and AppUtil; until it runs, most of those
 * fields are null. Each addEvent appends to the list and then calls save, which rebuilds the whole
 * JSON through fillJson and replaces the file. readLog returns that file's text, or "" when it
 * cannot be read.
 */
package com.dallanex.huafubao.util;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.dallanex.huafubao.model.CpParams;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户行为日志管理类。<br>
 * 
 *
 */
public final class BehaviorLogger {

    /**
     * 日志文件名。
     */
    public static String FILE_NAME = "userBehavior.txt";

    /**
     * 上下文环境。
     */
    public Context context;

    /**
     * 单例.
     */
    private static BehaviorLogger instance;

    /**
     * 日志时间.
     */
    public String dateTime;

    /**
     * 本次使用的移动合作方账户标识，若无可为空。
     */
    public String merchantId;

    /**
     * 本次使用的商品id。
     */
    public String goodsId;

    /**
     * 本次使用的移动支付订单流水。
     */
    public String orderId;

    /**
     * 手机ID.
     */
    private String mobileId = "";

    /**
     * 手机像素密度.
     */
    public String pixelDensity;

    /**
     * 手机型号.
     */
    private String model = Build.MODEL;

    /**
     * 是否root标识。
     */
    public String rootFlag;

    /**
     * 移动网络状态。
     */
    public String netType = "";

    /**
     * Android系统版本号.
     */
    private String release = Build.VERSION.RELEASE;

    /**
     * sim卡唯一标识.
     */
    public String imsi;

    /**
     * 系统唯一标识.
     */
    public String imei;

    /**
     * SIM卡ICCID号码.
     */
    public String iccid = "";

    /**
     * 全局异常信息.
     */
    public String crashInfo;

    /**
     * 用户行为事件列表。
     */
    public List events;

    /**
     * 构造一个日志对象。
     * 
     * @param context 上下文
     */
    private BehaviorLogger(Context context) {
        // The context is used for file access in readLog and save and for device lookups in init;
        // because the constructor runs once, only the first caller's context is kept.
        this.context = context;
        // The list is created empty here and nothing in this class removes entries, so every saved
        // file contains all events added since the instance was created.
        this.events = new ArrayList();
    }

    /**
     * 获取当前日志对象实例。
     * 
     * @param context 上下文环境  
     * @return BehaviorLogger 日志对象
     */
    public static synchronized BehaviorLogger getInstance(Context context) {
        // The method is synchronized on the class so that concurrent first calls build a single
        // instance; later calls return it and ignore their context argument.
        if (instance == null) {
            instance = new BehaviorLogger(context);
        }
        return instance;
    }

    /**
     * 记录本次支付的商户参数和设备信息（IMEI、IMSI、ICCID、网络类型等）。
     * 
     * @param params 商户传入参数
     */
    public void init(CpParams params) {
        // The header time is taken when init runs and marks the start of the session, while each
        // event records its own time when it is constructed.
        this.dateTime = TimeUtil.currentTimestamp();
        this.merchantId = params.merId;
        this.goodsId = params.goodsId;
        this.orderId = params.orderId;
        this.mobileId = AppUtil.getMobileNo(this.context);
        // densityDpi is stored as text, e.g. a 320 dpi screen gives "320".
        this.pixelDensity = String.valueOf(this.context.getResources().getDisplayMetrics().densityDpi);
        // String.valueOf on the boolean result stores "true" or "false".
        this.rootFlag = String.valueOf(AppUtil.isRooted());
        this.netType = AppUtil.getNetType(this.context);
        this.imsi = AppUtil.getIMSI(this.context);
        this.imei = AppUtil.getIMEI(this.context);
        this.iccid = AppUtil.getICCID(this.context);
    }

    /**
     * 读取日志文本。
     * 
     * @return String 日志内容
     */
    public String readLog() {
        FileInputStream fileIn = null;
        try {
            // Any failure, including a missing file before the first save, is caught below and
            // yields "".
            fileIn = this.context.openFileInput(FILE_NAME);
            // The buffer is sized from available() and filled by one read call.
            int contentLen = fileIn.available();
            byte[] buf = new byte[contentLen];
            fileIn.read(buf);
            fileIn.close();
            // The bytes are decoded with the platform default charset, the same one save uses to
            // encode them.
            return new String(buf);
        } catch (Exception e) {
            return "";
        } finally {
            // This close covers the exception path, where the close inside try was not reached;
            // errors while closing are ignored.
            if (fileIn != null) {
                try {
                    fileIn.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * 新增一个没有retCode的用户行为事件。
     * 
     * @param type 用户行为记录类型
     */
    public void addEvent(BillingEvent type) {
        // The BehaviorEvent constructor assigns the next sequence id and the current timestamp.
        BehaviorEvent event = new BehaviorEvent(type);
        events.add(event);
        // Saving after every add keeps the file in step with the in-memory list, but each call
        // rewrites every event collected so far.
        save();
    }

    /**
     * 新增一个没有busiType的用户行为事件。
     * 
     * @param type 用户行为记录类型
     * @param retCode 相关返回码
     */
    public void addEvent(BillingEvent type, String retCode) {
        BehaviorEvent event = new BehaviorEvent(type, retCode);
        events.add(event);
        save();
    }

    /**
     * 重置用户行为ID.
     */
    public static void resetSequence() {
        // Only the static counter changes; events already in the list keep their ids, and the next
        // event gets id "0".
        BehaviorEvent.sequence = 0;
    }

    /**
     * 填充行为json数据.
     * 
     * @param json json封装对象
     */
    private void fillJson(final JSONObject json) {
        try {
            // Header keys are written in a fixed order before the events; a JSONException here
            // skips the rest through the outer catch.
            json.put("dTime", this.dateTime);
            json.put("merId", this.merchantId);
            json.put("goodsId", this.goodsId);
            json.put("orderId", this.orderId);
            json.put("mobileId", this.mobileId);
            json.put("px", this.pixelDensity);
            json.put("sysModel", this.model);
            json.put("isRoot", this.rootFlag);
            json.put("netType", this.netType);
            json.put("sysRelease", this.release);
            json.put("imsi", this.imsi);
            json.put("imei", this.imei);
            json.put("iccid", this.iccid);
            json.put("throwable", this.crashInfo);
            // 添加events数组
            if (this.events.size() == 0) {
                // With no events the method returns before adding an "events" key, so the JSON has
                // no array at all rather than an empty one.
                return;
            }
            JSONArray eventsArray = new JSONArray();
            // The array is attached before it is filled; JSONObject holds a reference, so objects
            // put into it afterwards still appear in the output.
            json.put("events", eventsArray);
            for (int i = 0; i < this.events.size(); ++i) {
                final JSONObject object = new JSONObject();
                eventsArray.put(object);
                // 添加event节点
                BehaviorEvent event = (BehaviorEvent) this.events.get(i);
                // Each event has its own try, so a JSONException on one event leaves its object
                // partly filled and the loop goes on with the next.
                try {
                    object.put("eventId", event.id);
                    object.put("eventType", event.type.code);
                    object.put("eventTime", event.time);
                    // The optional fields are written only when non-empty, so a null or "" value
                    // leaves its key out of the event object.
                    if (!TextUtils.isEmpty(event.retCode)) {
                        object.put("retCode", event.retCode);
                    }
                    if (!TextUtils.isEmpty(event.busiType)) {
                        object.put("busiType", event.busiType);
                    }
                    if (!TextUtils.isEmpty(event.extraInfo)) {
                        object.put("extraInfo", event.extraInfo);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 保存日志。
     */
    public void save() {
        // A fresh JSONObject is built on every save, so the file always reflects the current
        // header fields and the full event list.
        final JSONObject json = new JSONObject();
        this.fillJson(json);
        // 保存日志到文件
        FileOutputStream out = null;
        try {
            // MODE_PRIVATE opens the file for overwrite rather than append, so each save replaces
            // the previous content.
            out = this.context.openFileOutput(BehaviorLogger.FILE_NAME,
                    Context.MODE_PRIVATE);
            out.write(json.toString().getBytes());
            out.close();
        } catch (final Exception e) {
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (final IOException e2) {
                }
            }
        }
    }
}
