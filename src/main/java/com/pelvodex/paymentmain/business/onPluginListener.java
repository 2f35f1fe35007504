/*
 * A callback with one success method and one failure method, neither of which passes data.
 */
package com.pelvodex.paymentmain.business;

public interface onPluginListener {
	void onSuccess();
	void onFail();
}
