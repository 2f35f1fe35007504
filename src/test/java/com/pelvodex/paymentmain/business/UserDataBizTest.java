package com.pelvodex.paymentmain.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.pelvodex.paymentmain.util.PaymentConstants;
import com.pelvodex.paymentmain.util.PaymentSharedPerferenceUtil;
import com.pelvodex.paymentmain.vo.UserBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** At start the SDK restores the account that logged in last from the stores it saved them in. */
@RunWith(RobolectricTestRunner.class)
public class UserDataBizTest {

    private static UserBean user(String uid, String name, String loginTime) {
        UserBean u = new UserBean();
        u.setUid(uid);
        u.setName(name);
        u.setPass("pw-" + name);
        u.setUserType("normal");
        u.setLoginTime(loginTime);
        u.setLoginType("loginout");
        return u;
    }

    private static void find(UserDataBiz biz) throws InterruptedException {
        final CountDownLatch done = new CountDownLatch(1);
        biz.findUserData(new FindUserDataListener() {
            @Override
            public void findUserDataComplete() {
                done.countDown();
            }
        });
        assertTrue("findUserDataComplete", done.await(10, TimeUnit.SECONDS));
    }

    @Test
    public void restoresTheLastLoggedInAccount() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        UserDataBiz biz = UserDataBiz.getInstance(context);

        PaymentConstants.NOW_LOGIN_USER = null;
        find(biz); // nothing saved yet: the search still ends
        assertEquals(null, PaymentConstants.NOW_LOGIN_USER);

        biz.insertUser(Arrays.asList(user("2001", "older", "1500000000000"),
                user("2002", "latest", "1600000000000")), 4);
        find(biz);

        assertEquals("latest", PaymentConstants.NOW_LOGIN_USER.getName());
        assertEquals("2002", PaymentConstants.NOW_LOGIN_USER.getUid());
        assertEquals("pw-latest", PaymentConstants.NOW_LOGIN_USER.getPass());
        assertEquals("loginin", PaymentConstants.NOW_LOGIN_USER.getLoginType());
        assertEquals(2, PaymentConstants.ALL_LOGIN_ACCOUNT.size());
        assertEquals("loginin", PaymentSharedPerferenceUtil.getInstance(context).getString("loginType", null));
    }
}
