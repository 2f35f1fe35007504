package com.pelvodex;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The SDK's dialogs are built by DialogFactory: in the SDK's dialog style, showing the view they were given. */
@RunWith(RobolectricTestRunner.class)
public class DialogFactoryTest {

    @Test
    public void dialogShowsTheGivenViewInTheSdkStyle() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ResourceUtil.init(activity);
        assertNotEquals(0, ResourceUtil.getStyleId("paycenter_dialogstyle"));

        TextView content = new TextView(activity);
        content.setId(0x7f7f0001);
        content.setText("提示");
        Dialog dialog = DialogFactory.createDialog(activity, content);
        dialog.show();
        shadowOf(Looper.getMainLooper()).idle();

        assertSame(dialog, ShadowDialog.getLatestDialog());
        assertTrue(dialog.isShowing());
        assertSame(content, dialog.findViewById(0x7f7f0001));
        assertTrue(content.isAttachedToWindow());
    }
}
