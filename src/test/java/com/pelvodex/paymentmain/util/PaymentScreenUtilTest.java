package com.pelvodex.paymentmain.util;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** dp sizes of the float menu and dialogs become pixels by the screen density, rounded. */
@RunWith(RobolectricTestRunner.class)
public class PaymentScreenUtilTest {

    @Test
    @Config(qualifiers = "xxhdpi")
    public void dip2PxScalesByDensityAndRounds() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals(3.0f, context.getResources().getDisplayMetrics().density, 0f);
        assertEquals(150, PaymentScreenUtil.dip2Px(context, 50));
        assertEquals(5, PaymentScreenUtil.dip2Px(context, 1.5f));
        assertEquals(4, PaymentScreenUtil.dip2Px(context, 1.4f));
        assertEquals(0, PaymentScreenUtil.dip2Px(context, 0));
    }
}
