package com.pelvodex.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import com.pelvodex.CaptchaManager;
import com.pelvodex.ResourceUtil;
import com.pelvodex.paymentuserinfo.BindMailActivity;
import com.pelvodex.paymentuserinfo.BindShowActivity;
import com.pelvodex.paymentuserinfo.CheckCodeActivity;
import com.pelvodex.paymentuserinfo.MmyUpdateIdCardActivity;
import com.pelvodex.paymentuserinfo.PaymentCenterBindPhone;
import com.pelvodex.paymentuserinfo.PaymentCenterCodeLogin;
import com.pelvodex.paymentuserinfo.PaymentCenterMain;
import com.pelvodex.paymentuserinfo.PaymentCenterModifyPwd;
import com.pelvodex.paymentuserinfo.VerificationActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Security settings reached from the user center (账户 → 安全设置). */
public class SecurityJobsTest extends HostTestBase {

    private String uid;
    private RecordingMainActivity main;
    private PaymentCenterMain home;

    /** A real-named user who registered by phone (no password) logs in and opens the security settings. */
    private BindShowActivity openSecurity(String name, String phone) throws Exception {
        uid = server.addAccount(name, "", phone);
        server.setRealName(uid, "张三丰", "110101199001011234");
        main = loginByPhone(phone);
        tapFloatMenu(0);
        home = next(PaymentCenterMain.class);
        click(home, "ra_usercenter_saving_setting");
        BindShowActivity security = next(BindShowActivity.class);
        waitUntil("user info", () -> security.userInfo != null);
        return security;
    }

    /** Types the code the captcha dialog shows. */
    private static void passCaptcha() {
        Dialog captcha = ShadowDialog.getLatestDialog();
        assertTrue(captcha.isShowing());
        ((TextView) captcha.findViewById(ResourceUtil.getViewId("et_captcha"))).setText(CaptchaManager.getInstance().getCode());
    }

    private void waitToast(String text) throws Exception {
        waitUntil("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The overview shows the masked phone, no e-mail and the masked real name the stand-in holds. */
    @Test
    public void overviewShowsBindings() throws Exception {
        BindShowActivity security = openSecurity("sec1", "13800000031");
        assertEquals("138****0031", security.phoneText.getText().toString());
        assertEquals("未绑定", security.emailText.getText().toString());
        assertEquals("张*丰", security.realNameText.getText().toString());
    }

    /** The bound phone is released with a code sent after the captcha, then a new phone is bound the same way. */
    @Test
    public void unbindThenBindPhone() throws Exception {
        BindShowActivity security = openSecurity("sec2", "13800000032");
        click(security, "ll_phone_number");
        PaymentCenterBindPhone bind = next(PaymentCenterBindPhone.class);
        click(bind, "btn_phone_release_valid");
        passCaptcha();
        waitToast("验证码发送中~");
        type(bind, "et_bind_phone_validcode", server.codeFor("13800000032"));
        click(bind, "btn_phone_release");
        waitToast("手机解绑成功~");
        assertEquals("", server.accountInfo(uid).get("phone"));

        type(bind, "et_bind_phone_phonenum", "13900000032");
        click(bind, "btn_phone_getvalid");
        passCaptcha();
        waitToast("验证码发送中~");
        type(bind, "et_phone_validcode", server.codeFor("13900000032"));
        click(bind, "btn_bindphone_bind");
        waitToast("手机绑定成功！");
        assertEquals("13900000032", server.accountInfo(uid).get("phone"));
        assertTrue(bind.isFinishing());
    }

    /** Without an e-mail the e-mail row first verifies the bound phone, then binds the e-mail; the bound
     * e-mail is then released. */
    @Test
    public void verifyPhoneThenBindAndUnbindEmail() throws Exception {
        BindShowActivity security = openSecurity("sec3", "13800000033");
        click(security, "ll_email");
        CheckCodeActivity check = next(CheckCodeActivity.class);
        click(check, "btn_phone_release_valid");
        waitToast("验证码发送中~");
        type(check, "et_bind_validcode", server.codeFor("13800000033"));
        click(check, "btn_phone_release");
        waitToast("验证成功");

        BindMailActivity mail = next(BindMailActivity.class);
        type(mail, "et_bind_phone_phonenum", "sec3@example.com");
        click(mail, "btn_phone_getvalid");
        passCaptcha();
        waitUntil("mail code", () -> server.codeFor("sec3@example.com") != null);
        type(mail, "et_phone_validcode", server.codeFor("sec3@example.com"));
        click(mail, "btn_bindphone_bind");
        waitToast("邮箱绑定成功");
        assertEquals("sec3@example.com", server.accountInfo(uid).get("email"));

        click(home, "ra_usercenter_saving_setting");
        BindShowActivity again = next(BindShowActivity.class);
        waitUntil("e-mail shown", () -> "sec3@example.com".equals(again.emailText.getText().toString()));
        click(again, "ll_email");
        BindMailActivity unbind = next(BindMailActivity.class);
        click(unbind, "btn_phone_release_valid");
        passCaptcha();
        waitUntil("unbind code", () -> server.codeFor("sec3@example.com") != null);
        type(unbind, "et_bind_phone_validcode", server.codeFor("sec3@example.com"));
        click(unbind, "btn_phone_release");
        waitToast("邮箱解绑成功");
        assertEquals("", server.accountInfo(uid).get("email"));
    }

    /** A new password is saved after the captcha, then the user is logged out and sent back to login. */
    @Test
    public void changePasswordLogsOut() throws Exception {
        BindShowActivity security = openSecurity("sec4", "13800000034");
        click(security, "ll_update_password");
        PaymentCenterModifyPwd modify = next(PaymentCenterModifyPwd.class);
        type(modify, "et_modify_old_pwd", "");
        type(modify, "et_modify_new_pwd", "newpass1");
        type(modify, "et_modify_confirm_pwd", "newpass1");
        click(modify, "btn_modify_save");
        passCaptcha();
        waitUntil("logout", () -> main.call("onLogoutSuccess") != null);
        JSONObject out = new JSONObject(main.call("onLogoutSuccess").substring("onLogoutSuccess:".length()));
        assertEquals(uid, out.getString("uid"));
        assertEquals("sec4", out.getString("uname"));
        assertTrue(ShadowToast.showedToast("密码修改成功！"));
        assertTrue(server.calls().contains("/user/ucenter/passwdManage "));
        next(PaymentCenterCodeLogin.class);
    }

    /** The certification row shows the masked ID; after the phone code in PhoneDialog, verification opens. */
    @Test
    public void updateIdCardAfterPhoneCode() throws Exception {
        BindShowActivity security = openSecurity("sec5", "13800000035");
        click(security, "ll_certification");
        MmyUpdateIdCardActivity idCard = next(MmyUpdateIdCardActivity.class);
        assertEquals("张*丰", idCard.nameView.getText().toString());
        assertEquals("1101**********1234", idCard.cardNoView.getText().toString());
        idCard.updateButton.performClick();
        Dialog phone = idCard.dialog;
        phone.findViewById(ResourceUtil.getViewId("btn_get_verify_code")).performClick();
        waitToast("验证码已发送");
        ((TextView) phone.findViewById(ResourceUtil.getViewId("et_verify_code"))).setText(server.codeFor("13800000035"));
        phone.findViewById(ResourceUtil.getViewId("btn_to_update")).performClick();
        waitUntil("dialog closed", () -> !phone.isShowing());
        next(VerificationActivity.class);
        assertTrue(idCard.isFinishing());
    }
}
