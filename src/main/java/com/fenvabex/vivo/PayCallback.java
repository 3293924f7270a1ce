/*
 * Receives the outcome of one purchase. payType is 0 for a live payment and 1 for a recovered
 * order.
 */
package com.fenvabex.vivo;

public interface PayCallback {

    void onPaySuccess(String orderInfo , int payType);
    void onPayCancle();
    void onPayError(int code,String message);
}
