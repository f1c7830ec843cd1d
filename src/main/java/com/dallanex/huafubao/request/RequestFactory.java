/*
 * Builds a request to the DO_wxUser endpoint with the device model, OS release and the given
 * merchant id as parameters.
 */
package com.dallanex.huafubao.request;

import android.content.Context;
import android.os.Build;

/**
 * 请求工厂。
 */
public final class RequestFactory {

	/**
	 * 构造设备信息请求。
	 * @param context 上下文
	 * @param merId 商户号
	 * @return 请求实例
	 */
	public static RequestBuilder createDeviceRequest(Context context, String merId) {
		RequestBuilder request = new RequestBuilder(context, ApiEndpoint.DO_wxUser);
		request.addParam("model", Build.MODEL);
		request.addParam("mobileos", Build.VERSION.RELEASE);
		// merId is added exactly as passed, with no null or empty check here.
		request.addParam("merId", merId);
		return request;
	}
	
}
