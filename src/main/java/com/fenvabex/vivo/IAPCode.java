/*
 * Integer result codes for the pay flow. VIVOPay compares the vivo SDK result against 0 to -3, and
 * it reports its own failures with -3, -5 and -6.
 */
package com.fenvabex.vivo;

public interface IAPCode {

    static final int PAY_SUCCESS = 0;

    static final int PAY_CANCLE = -1;

    /**
     * vivo 平台自己的错误表示 为code = -2
     */
    static final int PAY_OTHER_ERROR = -2;

    /**
     * 支付参数错误
     */
    static final int PAY_PARAM_ERROR = -3;

    /**
     *  获取自己服务器订单号错误
     */
    static final int PAY_GET_ORDER_ERROR = -4;

    /**
     * 订单请求或校验错误
     */
    static final int PAY_CHECK_ORDER_ERROR = -5;

    /**
     * 服务器返回的订单状态错误
     */
    static final int PAY_DATA_ERROR = -6;

}
