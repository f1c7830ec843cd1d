package com.dallanex.huafubao.view;

import android.view.View;

/**
 * @description: CountDownButton结束倒计时后，重置Button的动作处理
 */
public class ResetButtonAction {

    /** Button编辑框的原始文本 **/
    private String text;

    /** creates the action with the text to restore **/
    public ResetButtonAction(String buttonText) {
        this.text = buttonText;
    }

    /**
     * restore to the original states
     * 
     * @param button
     *            the registered button
     */
    public void restore(View button) {
        button.setEnabled(true);
        // Throws ClassCastException for any other view, after it has already been enabled.
        CountDownButton countDownButton = (CountDownButton) button;
        countDownButton.setText(this.text);
    }

}
