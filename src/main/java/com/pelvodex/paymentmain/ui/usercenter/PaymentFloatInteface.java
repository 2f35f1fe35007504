/*
 * Contract for a floating element: show it, optionally at x and y, read its position, and close
 * it.
 */
package com.pelvodex.paymentmain.ui.usercenter;

public interface PaymentFloatInteface {
    public abstract void close();
    public abstract int getX();
    public abstract int getY();
    public abstract void show();
    public abstract void show(int x, int y);
}
