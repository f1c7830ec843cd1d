package com.dallanex.huafubao.util;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

/**
 * 按资源名查找控件
 */
public final class ViewFinder {

	public static View findView(Activity activity, String name) {
		return activity.findViewById(AppUtil.getId(activity, name));
	}

	public static View findView(Dialog dialog, String name) {
		return dialog.findViewById(AppUtil.getId(dialog.getContext(), name));
	}

	public static View findView(View root, String name) {
		return root.findViewById(AppUtil.getId(root.getContext(), name));
	}
}
