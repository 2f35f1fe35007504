package com.pelvodex.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pelvodex.ResourceUtil;
import com.pelvodex.down.service.DownService;
import com.pelvodex.paymentmain.ui.PaymentCenterDownLoadService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

/** The SDK's self-update, offered by the increment answer at start-up. */
public class UpdateJobTest extends HostTestBase {

    @Test
    public void upgradeDownloadsPausesResumesRetriesAWrongFileAndInstalls() throws Exception {
        byte[] apk = new byte[3 * 1024 * 1024];
        new Random(1).nextBytes(apk);
        server.setUpdate(apk, false);
        Dialog d = startAndWaitForDialog();
        assertEquals("升级提示", text(d, "tv_paycenter_update_dialog_title_downh"));
        assertTrue(text(d, "tv_paycenter_update_dialog_remond_downh").contains("3.00MB"));

        // the file served does not match increment_filemd5: the failure is shown, and 重试 fetches it again
        byte[] bad = apk.clone();
        bad[0]++;
        server.setUpdate(bad, false);
        Button up = d.findViewById(ResourceUtil.getViewId("btn_update_submit_downh"));
        up.performClick();
        assertEquals("暂停", up.getText().toString());
        up.performClick();
        assertEquals("升级", up.getText().toString());
        up.performClick();
        waitUntil("md5 failure", () -> "重试".equals(up.getText().toString()));
        assertTrue(text(d, "tv_paycenter_update_dialog_remond_downh").startsWith("下载失败"));
        assertEquals("复制链接", text(d, "btn_update_submit_copy"));
        server.setUpdate(apk, false);
        up.performClick();
        Intent install = waitForInstall();
        File saved = new File(Environment.getExternalStorageDirectory(), "download/" + install.getData().getLastPathSegment());
        assertArrayEquals(apk, Files.readAllBytes(saved.toPath()));
        assertFalse(d.isShowing());
    }

    @Test
    public void forcedUpdateOffersOnlyUpgradeOrQuit() throws Exception {
        server.setUpdate(new byte[1024 * 1024], true);
        Dialog d = startAndWaitForDialog();
        assertTrue(text(d, "tv_paycenter_update_dialog_remond_downh").endsWith("选择取消将会退出游戏~"));
        assertEquals("升级", text(d, "btn_update_submit_downh"));
        assertEquals("退出", text(d, "btn_update_cancel_downh")); // 退出 calls System.exit: not clicked here
        assertEquals(View.GONE, d.findViewById(ResourceUtil.getViewId("btn_update_submit_copy")).getVisibility());
    }

    @Test
    public void quittingAnOptionalUpdateClosesTheDialogAndCountsTheStart() throws Exception {
        server.setUpdate(new byte[1024 * 1024], false);
        Dialog d = startAndWaitForDialog();
        assertFalse(server.calls().contains("/user/index.php statistical"));
        d.findViewById(ResourceUtil.getViewId("btn_update_cancel_downh")).performClick();
        assertFalse(d.isShowing());
        waitUntil("statistical", () -> server.calls().contains("/user/index.php statistical"));
    }

    private Dialog startAndWaitForDialog() throws Exception {
        // Android creates the bound download service and hands its binder over; Robolectric does so when told which
        DownService service = Robolectric.setupService(DownService.class);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), DownService.class), service.onBind(null));
        // an earlier test of the class left its update dialog in the static
        PaymentCenterDownLoadService.instance = null;
        startMain();
        waitUntil("update dialog", () -> PaymentCenterDownLoadService.instance != null
                && PaymentCenterDownLoadService.instance.dialog != null
                && PaymentCenterDownLoadService.instance.dialog.isShowing());
        return PaymentCenterDownLoadService.instance.dialog;
    }

    private Intent waitForInstall() throws Exception {
        Intent[] found = new Intent[1];
        waitUntil("install intent", () -> {
            Intent i;
            while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if ("application/vnd.android.package-archive".equals(i.getType())) {
                    found[0] = i;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    private static String text(Dialog d, String id) {
        return ((TextView) d.findViewById(ResourceUtil.getViewId(id))).getText().toString();
    }
}
