/*
 * Empty serializable base that order parameter types such as SubmitOrder extend.
 */
package com.pelvodex.paymentpay.util.unionpay.objects;

import java.io.Serializable;

public class MerchantObject implements Serializable {

}
