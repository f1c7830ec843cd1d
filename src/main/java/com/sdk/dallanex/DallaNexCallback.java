package com.sdk.dallanex;

/**
 * Receives the outcome of DallaNexManager.pay(); both methods get message text.
 */
public abstract class DallaNexCallback {
    public abstract void sucess(String orderid);

    public abstract void fail(String error);
}
