package com.dallanex.huafubao.ui;

import android.view.View;

final class RequeryClickListener implements View.OnClickListener {

	private BillingActivity activity;

	RequeryClickListener(BillingActivity activity) {
		this.activity = activity;
	}

	/**
	 * "重新查询" after a failed query request asks for the result again.
	 */
	public final void onClick(View view) {
		this.activity.queryOrder();
	}
}
