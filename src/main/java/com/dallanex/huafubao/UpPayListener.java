/*
 * Declares the two result callbacks a merchant implements alongside those inherited from
 * HuafubaoListener, one for each cashier kind.
 */
package com.dallanex.huafubao;

/**
 * The merchant's payment callback: the offline cashier reports onResult(boolean), the online
 * cashier onResult(tradeType, orderId) with tradeType "0" paid, "1" not paid, "2" unknown;
 * UpPay's checks report onError.
 */
public interface UpPayListener extends HuafubaoListener {
	void onResult(boolean success);

	void onResult(String tradeType, String orderId);
}
