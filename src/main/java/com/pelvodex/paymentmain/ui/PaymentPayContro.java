/*
 * Checks a payment request and passes it to MMYInstance through a lazily created singleton. With
 * no network, it shows a toast and returns without paying. On a non-Wi-Fi connection, it only
 * shows a warning and carries on.
 */
package com.pelvodex.paymentmain.ui;

import android.content.Context;
import android.widget.Toast;

import com.pelvodex.NetworkUtil;
import com.pelvodex.paymentmain.ui.pay.MMYInstance;
import com.pelvodex.paymentmain.util.PaymentConstants;
import com.pelvodex.paymentmain.util.PaymentLog;

/**
 * 支付中心控制
 */
public class PaymentPayContro {
    
    // 当前实例
    public static PaymentPayContro instance;
    
    public static PaymentPayContro getInstance() {
        if (instance == null) {
            instance = new PaymentPayContro();
        }
        return instance;
    }

    /**
     * 支付
     *
     * @param productName 商品标题名
     * @param productPrice 付款金额
     * @param productDesc 商品描述
     */
    public synchronized void pay(Context context, String productName, String productPrice,
                                 String productDesc) {
        // Synchronized on the singleton, so concurrent calls run one at a time. Because the
        // network is checked before the arguments, invalid arguments do not throw when there is no
        // network. A value counts as blank when it is null or whitespace only.
        PaymentLog.getInstance().d( "准备支付");
        if (!NetworkUtil.isNetworkAvailable(context)) {
            Toast.makeText(context, "当前网络不可用，请设置网络。", Toast.LENGTH_SHORT).show();
            return;
        } else if (!NetworkUtil.isWifiConnected(context)) {
            Toast.makeText(context, "您当前使用的不是wifi网络，建议使用wifi网络。", Toast.LENGTH_SHORT).show();
        }
        if (null == productDesc || productDesc.trim().length() <= 0) {
            throw new IllegalArgumentException("productDesc can not be null");
        }
        if (null == productPrice || productPrice.trim().length() <= 0) {
            throw new IllegalArgumentException("productPrice can not be null");
        }
        if (null == productName || productName.trim().length() <= 0) {
            throw new IllegalArgumentException("productName can not be null");
        }
        // Marks the payment as not coming from the user centre, in global state that MMYInstance
        // can read.
        PaymentConstants.MMY_IS_UCENTER_PAY = false;
        MMYInstance.getMMYInstance().pay(context, productName, productPrice, productDesc);
    }

}
