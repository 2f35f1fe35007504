/*
 * Wraps the account and payment-center server calls: login, registration, automatic registration,
 * logout, profile completion, password and phone changes, verification codes, charge and pay
 * records, FAQ and about-us text, game lists, gifts, activities, coin balance and card top-up.
 * Each public method builds matching key and value arrays, sends them to an endpoint through the
 * shared HttpRequester, and turns the JSON reply inside an anonymous RequestCallBack into
 * onSuccess or onFail on the caller's callback. getInstance fills the static context, requester
 * and local user store, so it must run before any request. Login and registration paths replace
 * PaymentConstants.NOW_LOGIN_USER, write the local user database and update ALL_LOGIN_ACCOUNT,
 * while profile edits pass through completeSuccess, which also broadcasts the new user data.
 */
package com.pelvodex.paymentmain.business;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.pelvodex.ApiConfig;
import com.pelvodex.ContentDecoder;
import com.pelvodex.CryptoUtil;
import com.pelvodex.HttpRequester;
import com.pelvodex.LocalUserStore;
import com.pelvodex.ParamCipher;
import com.pelvodex.StringEncoder;
import com.pelvodex.TimeUtil;
import com.pelvodex.UserStoreFactory;
import com.pelvodex.paymentmain.business.bean.GameGiftBean;
import com.pelvodex.paymentmain.business.bean.GameGiftDetailBean;
import com.pelvodex.paymentmain.business.bean.GameHotActivity;
import com.pelvodex.paymentmain.business.bean.MmyResponseWrapper;
import com.pelvodex.paymentmain.business.bean.UserInfoBean;
import com.pelvodex.paymentmain.business.interfaces.MMYAction;
import com.pelvodex.paymentmain.dao.HttpRequestFactory;
import com.pelvodex.paymentmain.util.PaymentConstants;
import com.pelvodex.paymentmain.util.PaymentDevice;
import com.pelvodex.paymentmain.util.PaymentLog;
import com.pelvodex.paymentmain.util.PaymentServerInterface;
import com.pelvodex.paymentmain.util.PaymentSharedPerferenceUtil;
import com.pelvodex.paymentmain.util.PaymentUserInfoUtil;
import com.pelvodex.paymentmain.vo.FAQuestionVo;
import com.pelvodex.paymentmain.vo.GameInfoVo;
import com.pelvodex.paymentmain.vo.UserBean;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeoutException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All state is held in static fields, so every caller shares one context, one requester and one
 * user store no matter which reference it holds.
 */
public class AccountBiz implements IAccountDao {

    /**
     * Replaced with the application context on every getInstance call; broadcasts, device lookups,
     * preference reads and every send use it, so nothing here works before getInstance has run
     * once.
     */
    public static Context context;
    /**
     * Created by HttpRequestFactory on the first getInstance call only and reused for every
     * request after that.
     */
    public static HttpRequester httpRequest;
    /**
     * Lazily created singleton returned by getInstance; later getInstance calls return the same
     * object.
     */
    public static AccountBiz instance;
    /**
     * Local user store obtained once in getInstance; login and autoRegist query it by uid and
     * update rows through it.
     */
    public static LocalUserStore userDbDao;

    /**
     * 完善信息成功后更新用户信息，同时发送广播通知更新用户信息，并保存到本地
     */
    private void completeSuccess(String uname, String pass, String phone,
                                 UserBean userBean) {
        // The phone is written to both the given bean and the global current user only when it is
        // non-null and non-empty. releasePhoneWithValidCode passes a single space, which passes
        // this test, so both beans then hold " " as their phone.
        if (phone != null && !"".equals(phone)) {
            userBean.setPhone(phone);
            PaymentConstants.NOW_LOGIN_USER.setPhone(phone);
        }
        // A non-empty password turns the account into a "normal" user and rewrites the name and
        // password on both beans. For example, updatePassword passes the new password, so a user
        // whose type was "auto" becomes "normal" here. The bean is often NOW_LOGIN_USER itself, in
        // which case each value is simply written twice.
        if (pass != null && !pass.equals("")) {
            userBean.setUserType("normal");
            userBean.setPass(pass);
            userBean.setName(uname);
            PaymentConstants.NOW_LOGIN_USER.setUserType("normal");
            PaymentConstants.NOW_LOGIN_USER.setName(uname);
            PaymentConstants.NOW_LOGIN_USER.setPass(pass);
            PaymentLog.getInstance().d(
                    "修改帐号名>> uname:" + uname + "   uid:" + userBean.getUid());
        }

        // 发出广播，通知更新用户信息
        Intent intent = new Intent();
        // Extras are read from the bean after the updates above, so receivers get the new phone,
        // name and user type rather than the old ones.
        intent.putExtra("phone", userBean.getPhone());
        // Receivers must register for this exact action string to receive the update.
        intent.setAction("com.pelvodex.paycenter.updateuser");
        // Carries this app's package name alongside the user fields.
        intent.putExtra("pkgname", context.getPackageName());
        intent.putExtra("username", userBean.getName());
        intent.putExtra("logintype", userBean.getLoginType());
        intent.putExtra("usertype", userBean.getUserType());
        intent.putExtra("uid", userBean.getUid());
        // The password extra is the pass argument, not the bean's field, so when pass is null or
        // empty the extra carries that value while the bean keeps its earlier password.
        intent.putExtra("userpass", pass);
        // Sent through the static application context, then the bean is handed to UserDataFactory
        // so the stored row matches the broadcast.
        context.sendBroadcast(intent);

        // 把信息保存数据库
        UserDataFactory.createDataControllerFactory(context).updateUser(
                userBean, 6);
    }

    /**
     * Turns a parsed reply into a wrapper for endpoints whose data is a JSON array. A null reply
     * yields a null wrapper and leaves the callback untouched; otherwise "xsta" decides success.
     * On success "data" is unwrapped with optJSONArray, which gives null when the key is missing
     * or holds another type, so a succeeded wrapper can still carry a null response. On failure
     * the server "message" is stored and onFail is called here, before the caller sees the
     * wrapper.
     */
    private <Data> MmyResponseWrapper<JSONArray> disposeListResponse(
            JSONObject jo, TypedResponseCallBack<List<Data>> callBack) {
        MmyResponseWrapper<JSONArray> wrapper = null;
        if (jo != null) {
            wrapper = new MmyResponseWrapper<JSONArray>();
            // optString returns "" for a missing key and "1".equals cannot throw on it, so a reply
            // without "xsta" counts as a failure.
            wrapper.setSucceed("1".equals(jo.optString("xsta")));
            if (wrapper.isSucceed()) {
                wrapper.setResponse(jo.optJSONArray("data"));
            } else {
                // A missing "message" gives an empty string, which is what onFail then receives.
                String msg = jo.optString("message");
                wrapper.setErrorMessage(msg);
                callBack.onFail(msg);
            }
        }
        return wrapper;
    }

    /**
     * Same rules as disposeListResponse, but "data" must be a JSON object; callers such as
     * reportGetGameGift rely on the onFail call made here for server-side failures and only handle
     * the null-wrapper case themselves.
     */
    private <Data> MmyResponseWrapper<JSONObject> disposeObjectResponse(
            JSONObject jo, TypedResponseCallBack<Data> callBack) {
        MmyResponseWrapper<JSONObject> wrapper = null;
        if (jo != null) {
            wrapper = new MmyResponseWrapper<JSONObject>();
            wrapper.setSucceed("1".equals(jo.optString("xsta")));
            if (wrapper.isSucceed()) {
                // optJSONObject yields null when "data" is absent or is not an object, so callers
                // check getResponse() for null before building beans.
                wrapper.setResponse(jo.optJSONObject("data"));
            } else {
                String msg = jo.optString("message");
                wrapper.setErrorMessage(msg);
                callBack.onFail(msg);
            }
        }
        return wrapper;
    }

    /**
     * Each call stores the application context derived from the argument, not the argument itself,
     * which keeps a passed Activity from being held in the static field. The singleton, user store
     * and requester are built only when still null, so later calls change nothing but the context.
     */
    public static AccountBiz getInstance(Context con) {
        context = con.getApplicationContext();
        if (instance == null)
            instance = new AccountBiz();
        if (userDbDao == null)
            userDbDao = UserStoreFactory.getStore(0, con);
        if (httpRequest == null)
            httpRequest = HttpRequestFactory.getHttpReqest();
        return instance;
    }

    /**
     * Shared transport for the UCENTER endpoints. On a transport success the text is parsed into a
     * JSONObject, with empty or unparseable text becoming null, and handed to doInSucceedAction,
     * which decides between onSuccess and onFail. A transport failure always reaches the callback
     * as a fixed network-instability message, regardless of the failure object.
     */
    @SuppressWarnings("unchecked")
    private <Data> void request(String url, String[] keys, String[] values,
                                final TypedResponseCallBack<Data> callBack, final MMYAction<JSONObject> doInSucceedAction) {
        httpRequest.send(context, url, keys, values, new RequestCallBack() {

            @Override
            public void onSuccess(Object result) {
                final String response = result.toString();
                JSONObject jo = null;
                if (!TextUtils.isEmpty(response)) {
                    try {
                        jo = new JSONObject(response);
                    } catch (JSONException e) {
                        // Parse errors collapse into a null object, which the dispose helpers turn
                        // into a null wrapper, and each action then reports its generic
                        // server-error message.
                        jo = null;
                    }
                }
                // With no action the success path produces no callback at all; every caller in
                // this class passes one.
                if (doInSucceedAction != null) {
                    doInSucceedAction.invoke(jo);
                }
            }

            @Override
            public void onFail(Object result) {
                callBack.onFail("当前网络可能不太稳定！");
            }
        });
    }

    /**
     * 完善信息未成功时的校验：只修改手机号时直接返回失败信息；
     * 修改了密码时用新密码登录，以登录结果判断完善信息是否成功。
     */
    private void testCompleteIsSuccess(final String uname, String oldPass,
                                       final String newPass, final String userPhone, JSONObject jsonO,
                                       final ResponseCallBack callBack) {

        // Holds the outcome for the phone-only case; it is reported through onSuccess with
        // completeCode "failed", so callers must inspect completeCode rather than rely on onFail.
        final JSONObject result = new JSONObject();

        // Phone-only change: a server reply exists, no new password was given, and the trimmed
        // phone has exactly 11 characters. For example, newPass null and userPhone "12345678901"
        // take this path and the server's message is returned without any login attempt, while a
        // 10-character phone falls through to the final onFail.
        if (jsonO != null && newPass == null && userPhone != null
                && userPhone.trim().length() == 11) {// 只修改了手机号
            PaymentLog.getInstance().d("完善信息失败，因为是只修改手机号，所以不做登录验证操作。");
            try {
                String msg = jsonO.getString("message");
                result.put("completeCode", "failed");
                result.put("message", msg);
                callBack.onSuccess(result);
            } catch (Exception e) {
                PaymentLog.getInstance().E("AccountBiz", e);
                callBack.onFail(e.getMessage());
            }
            // Returning here keeps the phone-only case from reaching the password branch below.
            return;
        }

        // 修改了密码时，用新密码登录验证
        if (newPass != null) {
            // After this step oldPass equals newPass whenever newPass is non-null, so the login
            // below always tries the new password; success then means the server did store it
            // despite the failed reply.
            if (newPass != null && !newPass.equals(oldPass)) {
                oldPass = newPass;
            }
            // Logs in with the current user's stored name rather than the uname argument. The
            // login call itself replaces NOW_LOGIN_USER with a fresh bean on success, so
            // everything done in this callback applies to that new object.
            login(PaymentConstants.NOW_LOGIN_USER.getName(), oldPass,
                    new ResponseCallBack() {

                        @Override
                        public void onSuccess(Object result) {
                            try {
                                String response = result.toString();
                                // Stays empty when the response is null, and the empty object is
                                // still delivered through onSuccess.
                                JSONObject completeResult = new JSONObject();
                                if (response != null) {
                                    JSONObject loginJso = new JSONObject(response);
                                    // login puts "loginCode" into every result it passes to
                                    // onSuccess, so this key is expected; only "success" after
                                    // trimming is treated as proof.
                                    String loginCode = loginJso.getString(
                                            "loginCode").trim();
                                    if (loginCode.equals("success")) {
                                        PaymentLog
                                                .getInstance()
                                                .d(
                                                        "登录成功,说明完善信息其实是成功的。");
                                        // Marks the completion as successful, sets the login
                                        // state, and runs completeSuccess with the new password
                                        // and phone so the global user, the broadcast and the
                                        // stored row all reflect the change.
                                        completeResult.put("completeCode", "success");
                                        // 登录状态的改变
                                        PaymentConstants.NOW_LOGIN_USER
                                                .setLoginType("loginin");
                                        completeSuccess(uname, newPass,
                                                userPhone, PaymentConstants.NOW_LOGIN_USER);
                                    } else {
                                        PaymentLog.getInstance().d(
                                                "登录失败，完善信息其实是失败的。");
                                        // On a failed login the login's own message is forwarded
                                        // as the reason completion failed.
                                        String msg = loginJso.getString("message");
                                        completeResult.put("completeCode", "failed");
                                        completeResult.put("message", msg);
                                    }
                                }
                                callBack.onSuccess(completeResult);
                            } catch (Exception e) {
                                PaymentLog.getInstance().E("AccountBiz", e);
                                // Any parse problem in the login result is reported as a generic
                                // network message instead of the exception text.
                                callBack.onFail("网络出现异常，请稍后再试");
                            }
                        }

                        @Override
                        public void onFail(Object result) {
                            // A transport failure of the verifying login passes its raw result
                            // straight through.
                            callBack.onFail(result);
                        }
                    });
        } else {
            // Reached when no password was changed and the phone-only conditions did not hold, for
            // example a null reply from completeInfo with no new password.
            callBack.onFail("网络出现异常，请稍后再试");
        }
    }

    /**
     * Requests one page of charge records for uid; getChargeRecord is sent as the "type" value and
     * start and offset as paging values. The result arrives only through the callback, and the
     * method itself returns null every time, so callers must not use the return value.
     */
    @Override
    public List<Object> getChargeRecord(String uid, String getChargeRecord,
                                        String start, String offset, final ResponseCallBack callBack) {

        // Writes the uid to standard output on each call.
        System.out.println("uid:" + uid);

        String[] keys = null;
        String[] values = null;
        try {
            // Keys and values are built position by position, so each key sits at the same index
            // as its value; the first pair selects the server action.
            keys = new String[]{"a", "uid", "type", "start", "offset"};
            values = new String[]{
                    PaymentServerInterface.PELVODEX_PAY_USER_CHARGE_RECORD, uid,
                    getChargeRecord, start, offset};

        } catch (Exception e) {
            PaymentLog.getInstance().E("AccountBiz", e);
        }
        httpRequest.send(context,
                PaymentServerInterface.PELVODEX_PAY_USER_BASE_API_URL, keys,
                values, new RequestCallBack() {

                    @Override
                    public void onSuccess(Object result) {
                        JSONObject jsonO = null;
                        try {
                            if (result != null) {
                                String response = result.toString();
                                jsonO = new JSONObject(response);
                                // A status of "1" passes the whole reply object to onSuccess. A
                                // status of "0" with an empty "result" array means no records and
                                // yields onSuccess(null). Anything else, including "0" with a
                                // non-empty array, calls onFail with the raw result. Example:
                                // {"status":"0","result":[]} gives onSuccess(null). getJSONArray
                                // throws when "result" is missing, which lands in the catch and
                                // reports the exception message.
                                String status = jsonO.getString("status");
                                if (status != null && status.equals("1")) {
                                    callBack.onSuccess(jsonO);
                                } else if (status != null
                                        && status.equals("0")
                                        && jsonO.getJSONArray("result") != null
                                        && jsonO.getJSONArray("result").length() <= 0) {
                                    callBack.onSuccess(null);
                                } else {
                                    callBack.onFail(result);
                                }
                            } else {
                                callBack.onFail("服务器返回数据为空");
                            }
                        } catch (Exception e) {
                            PaymentLog.getInstance().E("AccountBiz", e);
                            callBack.onFail(e.getMessage());
                        }
                    }

                    @Override
                    public void onFail(Object result) {
                        callBack.onFail(result);
                    }
                });
        return null;

    }

    /**
     * Loads the FAQ list and delivers it as a List<Object> of FAQuestionVo items through
     * onSuccess.
     */
    @Override
    public void getFAQuestions(final ResponseCallBack callBack) {
        String[] keys = null;
        String[] values = null;
        try {
            keys = new String[]{"a"};
            values = new String[]{PaymentServerInterface.PELVODEX_PAY_USER_FAQS_URL};
        } catch (Exception e) {
            PaymentLog.getInstance().E("AccountBiz", e);
        }
        httpRequest.send(context,
                PaymentServerInterface.PELVODEX_PAY_USER_BASE_API_URL, keys,
                values, new RequestCallBack() {

                    @Override
                    public void onSuccess(Object result) {
                        if (result != null) {
                            List<Object> objectList = new ArrayList<Object>();
                            String response = result.toString();
                            JSONObject jsonO = null;
                            try {
                                jsonO = new JSONObject(response);
                                String status = jsonO.getString("status");
                                // Any status other than "1" skips the loop and delivers the empty
                                // list through onSuccess, so callers see an empty FAQ list rather
                                // than a failure.
                                if (status != null && status.equals("1")) {
                                    JSONArray FAQesArray = jsonO
                                            .getJSONArray("result");

                                    // Items keep the server's array order.
                                    for (int i = 0; i < FAQesArray.length(); i++) {
                                        JSONObject o = FAQesArray
                                                .getJSONObject(i);

                                        FAQuestionVo questionVo = new FAQuestionVo();
                                        // Tips are numbered from one: the entry at index 0 becomes
                                        // "Q1" and the entry at index 4 becomes "Q5".
                                        questionVo.setQuestionTip("Q" + (i + 1));
                                        // The question text comes from "q" and the answer from
                                        // "a"; a missing key throws, and the whole list is dropped
                                        // in favour of onFail.
                                        questionVo.setQuestionTitle(o
                                                .getString("q"));
                                        questionVo.setQuestionMsg(o
                                                .getString("a"));
                                        objectList.add(questionVo);
                                    }

                                }
                                callBack.onSuccess(objectList);
                            } catch (JSONException e) {
                                // onFail receives the JSONException object itself, not a string
                                // message.
                                callBack.onFail(e);
                                PaymentLog.getInstance()
                                        .E("AccountBiz", e);
                            }
                        }
                    }

                    @Override
                    public void onFail(Object result) {
                        callBack.onFail(result);
                    }
                });

    }

    /**
     * Fetches one page of the game list from API_BOUTIQUE_GAME_LIST and maps each entry to a
     * GameInfoVo.
     */
    @Override
    public void getFineGame(String order_id, String pagesize, String page,
                            final ResponseCallBack callBack) {

        String coinKey = PaymentSharedPerferenceUtil.getInstance(context)
                .getString("coin_pri_key", "");
        ParamCipher paramCipher = new ParamCipher(coinKey);
        String[] keys = null;
        String[] values = null;
        try {
            // The action "goodgame" goes under "a", followed by page size and page number as
            // strings.
            keys = new String[]{"a", "pagesize", "page"};
            values = new String[]{"goodgame", pagesize, page};
        } catch (Exception e) {
            PaymentLog.getInstance().E("AccountBiz", e);
        }
        httpRequest.send(context,
                PaymentServerInterface.API_BOUTIQUE_GAME_LIST, keys, values,
                new RequestCallBack() {

                    @Override
                    public void onSuccess(Object result) {
                        JSONObject jsonO = null;
                        try {
                            if (result != null) {
                                String response = result.toString();
                                // Writes the raw reply to standard output before parsing.
                                System.out.println("appList:" + response);
                                jsonO = new JSONObject(response);
                                String status = jsonO.getString("status");
                                // On status "1" each "applist" entry becomes a GameInfoVo; getInt
                                // on "downnum" and "id" means a non-numeric value throws, and the
                                // whole page then fails through the catch with the exception
                                // message.
                                if (status != null && status.equals("1")) {
                                    List<Object> objectList = new ArrayList<Object>();

                                    JSONArray array = jsonO
                                            .getJSONArray("applist");
                                    int length = array.length();

                                    // Entries are added in server order, so list position matches
                                    // the server's ranking.
                                    for (int i = 0; i < length; i++) {
                                        GameInfoVo infoVo = new GameInfoVo();
                                        JSONObject appJsonO = array
                                                .getJSONObject(i);
                                        infoVo.setAppIconUrl(appJsonO
                                                .getString("icon"));
                                        infoVo.setAppIntroduction(appJsonO
                                                .getString("recommend"));
                                        infoVo.setAppName(appJsonO
                                                .getString("title"));
                                        infoVo.setAppUrl(appJsonO
                                                .getString("downurl"));
                                        infoVo.setAppSize(appJsonO
                                                .getString("softsize"));
                                        infoVo.setDownCounter(appJsonO
                                                .getInt("downnum"));
                                        infoVo.setSoftID(appJsonO.getInt("id"));
                                        infoVo.setSoftPack(appJsonO.getString("packagename"));
                                        objectList.add(infoVo);
                                    }
                                    callBack.onSuccess(objectList);

                                } else if (status != null
                                        && status.equals("0")
                                        && jsonO.getJSONArray("applist") != null
                                        && jsonO.getJSONArray("applist").length() <= 0) {
                                    callBack.onSuccess(null);
                                } else {
                                    String msg = jsonO.getString("message");
                                    callBack.onFail(msg);
                                }
                            } else {
                                callBack.onFail("服务器返回数据为空");
                            }
                        } catch (Exception e) {
                            PaymentLog.getInstance().E("AccountBiz", e);
                            callBack.onFail(e.getMessage());
                        }
                    }

                    @Override
                    public void onFail(Object result) {
                        callBack.onFail(result);
                    }
                });
    }

    /**
     * Requests gift-pack details for one apk id through request; a successful "data" object is
     * wrapped in a GameGiftDetailBean.
     */
    @Override
    public void getGameGiftDetailsData(String apkId,
                                       TypedResponseCallBack<GameGiftDetailBean> callBack) {
        String[] keys = new String[1];
        String[] values = new String[1];

        keys[0] = "apkid";
        values[0] = apkId;

        request(ApiConfig.UCENTER_URL + "/user/game/giftpackdetail", keys, values,
                callBack, new MMYAction<JSONObject>() {

                    @Override
                    public void invoke(JSONObject jsonO) {
                        // Server-side failures are already reported inside disposeObjectResponse;
                        // this branch covers replies that succeed with usable data.
                        MmyResponseWrapper<JSONObject> resp = disposeObjectResponse(
                                jsonO, callBack);
                        if (resp != null && resp.getResponse() != null) {
                            callBack.onSuccess(new GameGiftDetailBean(
                                    resp.getResponse()));
                        } else {
                            // Reached for a null wrapper, an unparseable reply, or a failed or
                            // data-less reply.
                            callBack.onFail("服务器响应异常！");
                        }
                    }
                });
    }

    /**
     * Requests a page of gift packs; "data" must be a JSON array, and each object entry becomes a
     * GameGiftBean.
     */
    @Override
    public void getGameGiftsData(int page, int pageSize, String search,
                                 TypedResponseCallBack<List<GameGiftBean>> callBack) {
        String[] keys = null;
        String[] values = null;

        // Without a search term the caller's page and page size are sent. With one, the page is
        // forced to "1" and the size to "30" and search_content is added, so the caller's paging
        // is ignored. Example: page 3, pageSize 10, search "abc" sends page=1, pagesize=30,
        // search_content=abc.
        if (TextUtils.isEmpty(search)) {
            keys = new String[2];
            values = new String[2];
            keys[0] = "page";
            keys[1] = "pagesize";
            values[0] = String.valueOf(page);
            values[1] = String.valueOf(pageSize);
        } else {
            keys = new String[3];
            values = new String[3];
            keys[0] = "page";
            keys[1] = "pagesize";
            keys[2] = "search_content";
            values[0] = "1";
            values[1] = "30";
            values[2] = search;
        }

        request(ApiConfig.UCENTER_URL + "/user/game/giftpack", keys, values,
                callBack, new MMYAction<JSONObject>() {

                    @Override
                    public void invoke(JSONObject jsonO) {
                        // The list variant is used because this endpoint returns "data" as an
                        // array.
                        MmyResponseWrapper<JSONArray> resp = disposeListResponse(
                                jsonO, callBack);
                        if (resp != null && resp.getResponse() != null) {
                            JSONArray array = resp.getResponse();
                            // Sized to the array length, though entries that are not objects are
                            // skipped below.
                            List<GameGiftBean> list = new ArrayList<GameGiftBean>(
                                    array.length());
                            // optJSONObject returns null for entries that are not objects, and
                            // those are dropped: an array of an object, a number and an object
                            // gives two beans.
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject gameGiftJsonO = array
                                        .optJSONObject(i);
                                if (gameGiftJsonO != null) {
                                    GameGiftBean gameGiftBean = new GameGiftBean(
                                            gameGiftJsonO);
                                    list.add(gameGiftBean);
                                }
                            }
                            callBack.onSuccess(list);
                        } else {
                            callBack.onFail("服务器响应异常！");
                        }

                    }
                });
    }

    /**
     * Requests a page of hot activities; unlike getGameGiftsData the page size goes under "size",
     * and "data" is an object whose "list" array holds the entries.
     */
    @Override
    public void getGameHotActivities(int curpage, int pagesize, String search,
                                     TypedResponseCallBack<List<GameHotActivity>> callBack) {
        String[] keys = null;
        String[] values = null;

        // Same search rule as getGameGiftsData: a search term forces page "1" and size "30" and
        // adds search_content.
        if (TextUtils.isEmpty(search)) {
            keys = new String[2];
            values = new String[2];
            keys[0] = "page";
            keys[1] = "size";
            values[0] = String.valueOf(curpage);
            values[1] = String.valueOf(pagesize);
        } else {
            keys = new String[3];
            values = new String[3];
            keys[0] = "page";
            keys[1] = "size";
            keys[2] = "search_content";
            values[0] = "1";
            values[1] = "30";
            values[2] = search;
        }

        request(ApiConfig.UCENTER_URL + "/user/game/eventlist", keys, values,
                callBack, new MMYAction<JSONObject>() {

                    @Override
                    public void invoke(JSONObject jsonO) {
                        MmyResponseWrapper<JSONObject> resp = disposeObjectResponse(
                                jsonO, callBack);
                        if (resp != null && resp.getResponse() != null) {
                            JSONObject responseJsonO = resp.getResponse();
                            // A missing or non-array "list" leaves array null and falls through to
                            // the generic failure below.
                            JSONArray array = responseJsonO
                                    .optJSONArray("list");
                            if (array != null) {
                                List<GameHotActivity> list = new ArrayList<GameHotActivity>(
                                        array.length());
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject gameGiftJsonO = array
                                            .optJSONObject(i);
                                    // Non-object entries are skipped, so the list can be shorter
                                    // than the array.
                                    if (gameGiftJsonO != null) {
                                        GameHotActivity gameGiftBean = new GameHotActivity(
                                                gameGiftJsonO);
                                        list.add(gameGiftBean);
                                    }
                                }
                                callBack.onSuccess(list);
                                // Returning here keeps the shared failure call below from running
                                // after a success.
                                return;
                            }
                        }
                        // Covers a null wrapper, a null "data" object and a missing "list" alike.
                        callBack.onFail("服务器响应异常！");
                    }
                });
    }

    /**
     * Loads the about-us sections and delivers them as FAQuestionVo items, with the section title
     * plus ": " as title and "content" as message; no tip is set.
     */
    @Override
    public void getInfoAboutUs(final ResponseCallBack callBack) {
        String[] keys = null;
        String[] values = null;
        try {
            keys = new String[]{"a"};
            values = new String[]{PaymentServerInterface.PELVODEX_PAY_USER_ABOUT_US_URL};
        } catch (Exception e) {
            PaymentLog.getInstance().E("AccountBiz", e);
        }
        httpRequest.send(context,
                PaymentServerInterface.PELVODEX_PAY_USER_BASE_API_URL, keys,
                values, new RequestCallBack() {

                    @Override
                    public void onSuccess(Object result) {
                        if (result != null) {
                            List<Object> objectList = new ArrayList<Object>();
                            String response = result.toString();
                            // Writes the raw reply to standard output.
                            System.out.println(response);
                            try {
                                JSONObject jsonO = new JSONObject(response);
                                String status = jsonO.getString("status");
                                // Any status other than "1" still reaches onSuccess with an empty
                                // list.
                                if (status != null && status.equals("1")) {
                                    JSONArray FAQesArray = jsonO
                                            .getJSONArray("result");

                                    for (int i = 0; i < FAQesArray.length(); i++) {
                                        JSONObject o = FAQesArray
                                                .getJSONObject(i);
                                        FAQuestionVo questionVo = new FAQuestionVo();
                                        // A missing "title" or "content" throws and turns the
                                        // whole reply into onFail with the exception object.
                                        questionVo.setQuestionTitle(o
                                                .getString("title") + ": ");
                                        questionVo.setQuestionMsg(o.getString("content"));
                                        objectList.add(questionVo);
                                    }

                                }
                                callBack.onSuccess(objectList);
                            } catch (JSONException e) {
                                callBack.onFail(e);
                                PaymentLog.getInstance()
                                        .E("AccountBiz", e);
                            }
                        }
                    }

                    @Override
                    public void onFail(Object result) {
                        callBack.onFail(result);
                    }
                });
    }

    /**
     * Fetches the coin balance for uid from the coin endpoint and reports it as a double.
     */
    @Override
    public void getMayiCoint(String uid, final ResponseCallBack callBack) {
        String coinKey = PaymentSharedPerferenceUtil.getInstance(context)
                .getString("coin_pri_key", "");
        ParamCipher paramCipher = new ParamCipher(coinKey);
        // Writes the action value to standard output on each call.
        System.out.println("mayiCointUrl:"
                + PaymentServerInterface.PELVODEX_PAY_GET_MAYI_COIN);
        String[] keys = null;
        String[] values = null;
        try {
            keys = new String[]{"a", "uid"};
            values = new String[]{PaymentServerInterface.PELVODEX_PAY_GET_MAYI_COIN,
                    uid};
        } catch (Exception e) {
            PaymentLog.getInstance().E("AccountBiz", e);
        }
        httpRequest.send(context,
                PaymentServerInterface.PELVODEX_PAY_MAYI_COIN_MAIN_URL, keys,
                values, new RequestCallBack() {

                    @Override
                    public void onSuccess(Object result) {
                        JSONObject jsonO = null;
                        try {
                            if (result != null) {
                                String response = result.toString();
                                jsonO = new JSONObject(response);
                                String status = jsonO.getString("status");
                                if (status != null && status.equals("1")) {

                                    // getDouble throws when "coin" is missing or not numeric,
                                    // which the catch reports with the exception message.
                                    double coint = jsonO.getDouble("coin");
                                    // Zero is a valid balance: a coin of 0 gives onSuccess(0.0),
                                    // while -1 is treated as a failed lookup.
                                    if (coint >= 0) {
                                        callBack.onSuccess(coint);

                                    } else {
                                        callBack.onFail("蚂蚁币余额获取失败");
                                    }

                                } else {
                                    // A non-"1" status forwards the server "message"; if that key
                                    // is missing the catch reports the exception text.
                                    String msg = jsonO.getString("message");
                                    callBack.onFail(msg);
                                }
                            } else {
                                callBack.onFail("服务器返回数据为空");
                            }
                        } catch (Exception e) {
                            PaymentLog.getInstance().E("AccountBiz", e);
                            callBack.onFail(e.getMessage());
                        }
                    }

                    @Override
                    public void onFail(Object result) {
                        callBack.onFail(result);
                    }
                });

    }

    /**
     * Requests one page of pay records; the reply handling matches getChargeRecord, with only the
     * action value differing.
     */
    @Override
    public void getPayRecord(String uid, String getPayRecord, String start,
                             String offset, final ResponseCallBack callBack) {

        String[] keys = null;
        String[] values = null;
        try {
            keys = new String[]{"a", "uid", "type", "start", "offset"};
            values = new String[]{
                    PaymentServerInterface.PELVODEX_PAY_USER_PAY_RECORD, uid,
                    getPayRecord, start, offset};
        } catch (Exception e) {
            PaymentLog.getInstance().E("AccountBiz", e);
        }
        httpRequest.send(context,
                PaymentServerInterface.PELVODEX_PAY_USER_BASE_API_URL, keys,
                values, new RequestCallBack() {

                    @Override
                    public void onSuccess(Object result) {
                        JSONObject jsonO = null;
                        try {
                            if (result != null) {
                                String response = result.toString();
                                // Writes the raw reply to standard output before parsing.
                                System.out.println("消费记录：" + response);
                                jsonO = new JSONObject(response);
                                String status = jsonO.getString("status");
                                // "1" passes the whole object; "0" with an empty "result" array
                                // gives onSuccess(null); any other reply calls onFail with the raw
                                // result.
                                if (status != null && status.equals("1")) {
                                    callBack.onSuccess(jsonO);
                                } else if (status != null
                                        && status.equals("0")
                                        && jsonO.getJSONArray("result") != null
                                        && jsonO.getJSONArray("result").length() <= 0) {
                                    callBack.onSuccess(null);
                                } else {
                                    callBack.onFail(result);
                                }

                            } else {
                                callBack.onFail("服务器返回数据为空");
                            }
                        } catch (Exception e) {
                            PaymentLog.getInstance().E("AccountBiz", e);
                            callBack.onFail(e.getMessage());
                        }

                    }

                    @Override
                    public void onFail(Object result) {
                        callBack.onFail(result);
                    }
                });
    }

    /**
     * Posts the app key to the start-service endpoint through request.
     */
    @Override
    public void getStartservice(String appKey,
                                final TypedResponseCallBack<List<String>> callBack) {
        String[] keys = new String[1];
        String[] values = new String[1];

        keys[0] = "appkey";
        values[0] = appKey;

        request(ApiConfig.UCENTER_URL + "/user/game/startservice", keys,
                values, callBack, new MMYAction<JSONObject>() {

                    @Override
                    public void invoke(JSONObject jsonO) {
                        MmyResponseWrapper<JSONObject> resp = disposeObjectResponse(
                                jsonO, callBack);

                        // Server-side failures were already reported by disposeObjectResponse;
                        // this branch handles replies that carry a "data" object.
                        if (resp != null && resp.getResponse() != null) {
                            JSONObject responseJsonO = resp.getResponse();
                            String data = responseJsonO.toString();

                        } else {
                            // Reached for a null wrapper or a reply without a "data" object.
                            callBack.onFail("服务器响应异常！");
                        }
                    }
                });
    }

    /**
     * Asks the base API for the "mumayiurls" action and returns whatever JSON comes back.
     */
    @Override
    public void getUserCenterUrl(final ResponseCallBack callBack) {
        UserBean nowUser = PaymentConstants.NOW_LOGIN_USER;
        String[] keys = {"a"};
        String[] values = {"mumayiurls"};
        httpRequest.send(context,
                PaymentServerInterface.PELVODEX_PAY_USER_BASE_API_URL, keys, values,
                new RequestCallBack() {

                    @Override
                    public void onSuccess(Object result) {
                        JSONObject jo = null;
                        try {
                            if (result != null) {
                                String response = result.toString();
                                System.out.println("urltest:" + response);
                                jo = new JSONObject(response);
                                // No status field is checked: any reply that parses as JSON is
                                // passed to onSuccess, and callers must inspect it themselves.
                                callBack.onSuccess(jo);

                            } else {
                                callBack.onFail("网络不给力,检查一下网络或者一会儿再试吧");
                            }
                        } catch (Exception e) {
                            PaymentLog.getInstance().E("AccountBiz", e);
                            // Parse errors are reported with the same fixed network message as a
                            // null result.
                            callBack.onFail("网络不给力,检查一下网络或者一会儿再试吧");
                        }
                    }

                    @Override
                    public void onFail(Object result) {
                        callBack.onFail(result);
                    }
                });

    }

    @Override
    public void getUserInfo(String uid,
                            final TypedResponseCallBack<UserInfoBean> callBack) {
        String[] keys = new String[1];
        String[] values = new String[1];

        keys[0] = "uid";
        values[0] = uid;

        request(ApiConfig.UCENTER_URL + "/user/ucenter/userinfo", keys, values,
                callBack, new MMYAction<JSONObject>() {

                    @Override
                    public void invoke(JSONObject jsonO) {

                        MmyResponseWrapper<JSONObject> resp = disposeObjectResponse(
                                jsonO, callBack);
                        if (resp != null && resp.getResponse() != null) {
                            callBack.onSuccess(new UserInfoBean(resp
                                    .getResponse()));
                        } else {
                            callBack.onFail("服务器响应异常！");
                        }
                    }
                });
    }

    /**
     * Posts bindinfo=phone to the payment common bindinfo endpoint, which lives under MAIN_URL
     * rather than the user-center base URL.
     */
    @Override
    public void isHide(final ResponseCallBack callBack) {
        String[] keys = null;
        String[] values = null;
        keys = new String[]{"bindinfo"};
        values = new String[]{"phone"};


        //此请求使用payment的路径
        httpRequest.send(context, ApiConfig.MAIN_URL + "/payment/" + "common" + "/bindinfo.php", keys,
                values, new RequestCallBack() {

                    @Override
                    public void onSuccess(Object result) {
                        String response = result.toString();
                        JSONObject packageJsonO = null;
                        try {
                            packageJsonO = new JSONObject(response);
                            String packageStatus = packageJsonO.getString("status");
                            // Status "1" passes the raw result object, not the parsed JSON, to
                            // onSuccess; any other status gives a fixed parameter-error message.
                            if (packageStatus.equals("1")) {
                                callBack.onSuccess(result);
                            } else {
                                callBack.onFail("参数错误,稍等一下再试吧");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onFail(Object result) {
                        // Transport failures are replaced with a fixed network message, so the
                        // original failure object does not reach the caller.
                        callBack.onFail("网络不给力,检查一下网络或者一会儿再试吧");
                    }
                });
    }

    /**
     * Logs in with name and password plus device identity. A reply with xsta "0" still reaches
     * onSuccess with loginCode "failed" and the server message; onFail is used only for a null
     * result, transport errors and parse errors. On success a new UserBean becomes NOW_LOGIN_USER,
     * is written to the local store and added to ALL_LOGIN_ACCOUNT, and the result JSON carries
     * uname, uid, token and session.
     */
    @Override
    public void login(String uname, String pass, final ResponseCallBack callBack) {
        String imei = PaymentDevice.getImei(context);
        String wifimac = PaymentDevice.getWlanMacAddress(context);
        String versioncode = PaymentDevice.getVersionCode(context);

        // Keys and values pair by index: imei, the user type constant, Wi-Fi MAC, version code,
        // app key and channel fill their slots, while token and xequipment are sent as empty
        // strings.
        String[] keys = {"a", "xname", "xpass", "ximei", "xpn", "xwifimac", "xversioncode", "token", "xequipment", "xappkey", "channelId"};
        String[] values = {"login", uname, pass,
                imei, PaymentConstants.USER_TYPE, wifimac, versioncode, "", "", PaymentConstants.MMY_APPKEY, PaymentDevice.getChanelFromXml(context)};

        System.out.println("fuck 有" + PaymentDevice.getChanelFromXml(context));


        httpRequest.send(context,
                PaymentServerInterface.PAYCENTER_USERCENTER_MAINURL, keys,
                values, new RequestCallBack() {

                    @Override
                    public void onSuccess(Object result) {
                        JSONObject jsonO = null;
                        try {
                            if (result != null) {
                                String response = result.toString();
                                // Writes the raw login reply to standard output.
                                System.out.println("哈哈哈" + response);
                                jsonO = new JSONObject(response);
                                // Only the exact string "0" counts as failure; any other xsta
                                // value is treated as success and must then carry "xinfo".
                                String xsta = jsonO.getString("xsta");
                                JSONObject resultO = new JSONObject();
                                if (xsta.equals("0")) {// 登陆失败
                                    String msg = jsonO.getString("message");
                                    resultO.put("loginCode", "failed");
                                    resultO.put("message", msg);
                                } else {// 登陆成功
                                    // "xinfo" holds a JSON string that is parsed a second time.
                                    // Every field below is read with getString before any global
                                    // or stored state changes, so a missing field throws into the
                                    // catch and leaves the current user untouched.
                                    JSONObject infoJsonObject = new JSONObject(jsonO.getString("xinfo"));
                                    String uid = infoJsonObject.getString("xuid");
                                    String uname = infoJsonObject.getString("xname");
                                    String session = infoJsonObject.getString("xsession");
                                    String avator = infoJsonObject.getString("xavatar");
                                    String token = infoJsonObject.getString("xtoken");
                                    String phone = infoJsonObject.getString("xphone");

                                    System.out.println("phone******:" + phone);

                                    String userType = null;

                                    // The user type is optional and stays null when the reply
                                    // lacks it.
                                    if (infoJsonObject.has("xuser_type")) {
                                        userType = infoJsonObject
                                                .getString("xuser_type");
                                    }

                                    System.out.println("userType:" + userType);

                                    // 蚂蚁币
                                    double coin = 0;
                                    // The coin value is optional and defaults to 0, which the
                                    // later check still accepts.
                                    if (infoJsonObject.has("coin"))
                                        coin = infoJsonObject.getDouble("coin");

                                    boolean is_modify_password = false;
                                    // The modify-password flag is true only when the field is the
                                    // exact string "1".
                                    if (infoJsonObject.has("xmodify_pass") && infoJsonObject.getString("xmodify_pass").equals("1"))
                                        is_modify_password = true;

                                    UserBean userBean = new UserBean();
                                    userBean.setUid(uid);
                                    userBean.setPhone(phone);
                                    userBean.setAvator(avator);
                                    userBean.setName(uname);
                                    // The password stored is the argument as given, not anything
                                    // returned by the server.
                                    userBean.setPass(pass);
                                    userBean.setSession(session);
                                    userBean.setToken(token);
                                    userBean.setUserType(userType);
                                    userBean.setModify_password(is_modify_password);

                                    // 蚂蚁币
                                    if (coin >= 0)
                                        userBean.setMaYiCoin(String.valueOf(coin));
                                    // Marks the account as logged in before it is published as the
                                    // current user.
                                    userBean.setLoginType("loginin");

                                    // 每个用户登陆的时候，记录其实个登陆时间，以备用
                                    userBean.setLoginTime(TimeUtil.getCurrentTime());

                                    PaymentLog.getInstance().d(
                                            "登录之后的uid:" + uid);
                                    // The global user is replaced before the database steps, so if
                                    // those throw the catch reports failure while NOW_LOGIN_USER
                                    // already holds the new bean.
                                    PaymentConstants.NOW_LOGIN_USER = userBean;

                                    // 查找该用户信息是否已经存在本地，如果存在，
                                    // 执行修改，否则执行添加操作
                                    String temp = ContentDecoder
                                            .decode(userBean.getUid());
                                    // The uid is passed through ContentDecoder.decode before the
                                    // query, so the store is searched with that form of the uid.
                                    UserBean hasUser = userDbDao
                                            .findUser("uid=?",
                                                    new String[]{temp});

                                    // A row with a null or blank name counts as absent and a new
                                    // row is inserted through UserDataFactory; otherwise the
                                    // existing row is updated in place through userDbDao.
                                    if (hasUser == null || hasUser.getName() == null || hasUser.getName().trim().length() <= 0) {
                                        List<UserBean> list = new ArrayList<UserBean>();
                                        list.add(userBean);
                                        UserDataFactory
                                                .createDataControllerFactory(
                                                        context).insertUser(list,
                                                        6);
                                    } else {
                                        userDbDao.updateUser(userBean);
                                    }

                                    // 将登陆的用户写入全局变量ALL_LOGIN_ACCOUNT
                                    boolean hasUserInList = false;
                                    // Deduplicates by name: a user already listed is left where it
                                    // is and not replaced, a new user goes to index 0 so the
                                    // latest login comes first, and a null or empty list is
                                    // replaced by a new one-element list. Example: [b, c] plus
                                    // login as a gives [a, b, c]; login as c leaves it unchanged.
                                    if (PaymentConstants.ALL_LOGIN_ACCOUNT != null && PaymentConstants.ALL_LOGIN_ACCOUNT.size() > 0) {
                                        for (int i = 0; i < PaymentConstants.ALL_LOGIN_ACCOUNT.size(); i++) {
                                            if (PaymentConstants.ALL_LOGIN_ACCOUNT.get(i).getName().equals(userBean.getName())) {
                                                hasUserInList = true;
                                            }
                                        }

                                        if (!hasUserInList)
                                            PaymentConstants.ALL_LOGIN_ACCOUNT.add(0, userBean);
                                    } else {
                                        PaymentConstants.ALL_LOGIN_ACCOUNT = new ArrayList<UserBean>();
                                        PaymentConstants.ALL_LOGIN_ACCOUNT.add(userBean);
                                    }

                                    // The returned uname is the server's name from "xinfo", which
                                    // may differ from the name typed.
                                    resultO.put("loginCode", "success");
                                    resultO.put("uname", uname);
                                    resultO.put("uid", uid);
                                    resultO.put("token", token);
                                    resultO.put("session", session);
                                }
                                callBack.onSuccess(resultO);
                            } else {
                                // A null result from the requester is reported through onFail.
                                callBack.onFail("服务器未响应，请稍后再试");
                            }

                        } catch (Exception e) {
                            PaymentLog.getInstance()
                                    .E("AccountBiz", e);
                            callBack.onFail("网络不给力,检查一下网络或者一会儿再试吧");
                        }
                    }

                    @Override
                    public void onFail(Object result) {
                        callBack.onFail(result);
                    }

                });

    }


    /**
     * Logs out the current user. Failure with xsta "0" is reported through onSuccess with
     * loginOutCode "failed"; on success the user is marked logged out, the known-account list is
     * reloaded and the stored row is updated.
     */
    @Override
    public void loginOut(String session, final ResponseCallBack callBack) {
        String imei = PaymentDevice.getImei(context);
        String wifimac = PaymentDevice.getWlanMacAddress(context);
        String verCode = PaymentDevice.getVersionCode(context);

        // The session argument is replaced with the current user's session, so the value actually
        // sent always comes from NOW_LOGIN_USER.
        session = PaymentConstants.NOW_LOGIN_USER.getSession();

        String[] keys = {"a", "xsession", "ximei", "xwifimac", "xversioncode", "token", "xappkey", "channelId"};
        String[] values = {"loginout", session, imei, wifimac, verCode, "", PaymentConstants.MMY_APPKEY, PaymentDevice.getChanelFromXml(context)};

        httpRequest.send(context,
                PaymentServerInterface.PAYCENTER_USERCENTER_MAINURL, keys,
                values, new RequestCallBack() {

                    @Override
                    public void onSuccess(Object result) {
                        JSONObject jsonO = null;
                        try {
                            if (result != null) {
                                String response = result.toString();
                                jsonO = new JSONObject(response);
                                String xsta = jsonO.getString("xsta");
                                JSONObject resultO = new JSONObject();
                                // Only "0" is treated as failure; the result then carries no uid
                                // or name.
                                if (xsta.equals("0")) {// 注销失败
                                    resultO.put("loginOutCode", "failed");
                                } else {// 注销成功
                                    resultO.put("loginOutCode", "success");
                                    // uid and name are captured from the current user before its
                                    // login type is changed below.
                                    resultO.put("uid", PaymentConstants.NOW_LOGIN_USER.getUid());
                                    resultO.put("uname", PaymentConstants.NOW_LOGIN_USER.getName());

                                    // 改变登录状态
                                    PaymentConstants.NOW_LOGIN_USER
                                            .setLoginType("loginout");

                                    PaymentLog.getInstance().d("获取登陆过的帐号信息");

                                    // A fresh store from UserStoreFactory supplies every saved
                                    // user; the in-memory list is replaced only when that list is
                                    // non-empty, so an empty store keeps the current
                                    // ALL_LOGIN_ACCOUNT.
                                    List<UserBean> localUsers = UserStoreFactory.getStore(0, context).getAllUsers();

                                    if (localUsers != null && localUsers.size() > 0)
                                        PaymentConstants.ALL_LOGIN_ACCOUNT = localUsers;

                                    // The list is then passed to
                                    // PaymentUserInfoUtil.filterUserLoginTime before the
                                    // logged-out user is written back through UserDataFactory.
                                    PaymentUserInfoUtil.filterUserLoginTime(PaymentConstants.ALL_LOGIN_ACCOUNT);

                                    // 将注销的账号信息写入本地
                                    UserDataFactory
                                            .createDataControllerFactory(context)
                                            .updateUser(PaymentConstants.NOW_LOGIN_USER,
                                                    6);
                                }
                                callBack.onSuccess(resultO);
                            } else {
                                callBack.onFail("服务器未响应，请稍后再试");
                            }
                        } catch (Exception e) {
                            PaymentLog.getInstance()
                                    .E("AccountBiz", e);
                            // Parse or storage errors are all reported with the same fixed network
                            // message.
                            callBack.onFail("网络出现异常，请稍后再试");
                        }
                    }

                    @Override
                    public void onFail(Object result) {
                        callBack.onFail(result);
                    }

                });

    }

    /**
     * Registers a new account with name, password and phone. xsta "0" gives onSuccess with
     * registCode "failed" and the server message; any other value builds a logged-in "normal"
     * user, stores it and returns uname, uid, token and session.
     */
    @Override
    public void regist(String uname, String pass, String phone,
                       final ResponseCallBack callBack) {
        String imei = PaymentDevice.getImei(context);
        String wifimac = PaymentDevice.getWlanMacAddress(context);
        String verCode = PaymentDevice.getVersionCode(context);
        // Same layout as login, plus "xphone" carrying the phone argument.
        String[] keys = {"a", "xname", "xpass", "xphone", "xpn", "ximei", "xwifimac", "xversioncode", "token", "xequipment", "xappkey", "channelId"};
        String[] values = {"reg", uname, pass, phone,
                PaymentConstants.USER_TYPE, imei, wifimac, verCode, "", "",
                PaymentConstants.MMY_APPKEY, PaymentDevice.getChanelFromXml(context)};

        httpRequest.send(context,
                PaymentServerInterface.PAYCENTER_USERCENTER_MAINURL, keys,
                values, new RequestCallBack() {

                    @Override
                    public void onSuccess(Object result) {
                        JSONObject jsonO = null;
                        try {
                            if (result != null) {
                                String response = result.toString();
                                // Writes the raw registration reply to standard output.
                                System.out.println("注册：" + response);
                                if (response != null) {
                                    JSONObject resultO = new JSONObject();
                                    jsonO = new JSONObject(response);
                                    String xsta = jsonO.getString("xsta");
                                    // Only "0" is failure; the message key must exist or the catch
                                    // reports a generic error.
                                    if (xsta.equals("0")) {// 注册失败
                                        String msg = jsonO.getString("message");
                                        resultO.put("registCode", "failed");
                                        resultO.put("message", msg);
                                    } else {// 注册成功
                                        // "xinfo" is a nested JSON string; the phone is not read
                                        // back from it, so the new bean has no phone set.
                                        JSONObject infoJsonObject = new JSONObject(
                                                jsonO.getString("xinfo"));
                                        String uid = infoJsonObject
                                                .getString("xuid");
                                        String uname = infoJsonObject
                                                .getString("xname");
                                        String session = infoJsonObject
                                                .getString("xsession");
                                        String avator = infoJsonObject
                                                .getString("xavatar");
                                        String token = infoJsonObject
                                                .getString("xtoken");
                                        // 蚂蚁币
                                        double coin = 0;
                                        // The coin value is optional and defaults to 0.
                                        if (infoJsonObject.has("coin"))
                                            coin = infoJsonObject.getDouble("coin");

                                        UserBean userBean = new UserBean();
                                        userBean.setUid(uid);
                                        userBean.setAvator(avator);
                                        userBean.setName(uname);
                                        // The password kept locally is the one the user entered.
                                        userBean.setPass(pass);
                                        userBean.setSession(session);
                                        userBean.setToken(token);
                                        userBean.setLoginType("loginin");
                                        userBean.setUserType("normal");
                                        // 每个用户登陆的时候，记录其实个登陆时间，以备用
                                        userBean.setLoginTime(TimeUtil.getCurrentTime());
                                        // 蚂蚁币
                                        if (coin >= 0)
                                            userBean.setMaYiCoin(String
                                                    .valueOf(coin));
                                        // A newly registered account starts with the
                                        // modify-password flag off.
                                        userBean.setModify_password(false);
                                        // 登录的用户信息
                                        PaymentLog.getInstance()
                                                .d(
                                                        "uid到底是" + uid);
                                        // The new user becomes current before being stored, so a
                                        // storage exception still leaves it as NOW_LOGIN_USER.
                                        PaymentConstants.NOW_LOGIN_USER = userBean;

                                        // Registration always inserts a new row; unlike login and
                                        // autoRegist there is no lookup by uid first.
                                        List<UserBean> list = new ArrayList<UserBean>();
                                        list.add(userBean);
                                        UserDataFactory
                                                .createDataControllerFactory(
                                                        context).insertUser(
                                                        list,
                                                        6);

                                        PaymentConstants.NOW_LOGIN_USER = userBean;

                                        // 将登陆的用户写入全局变量ALL_LOGIN_ACCOUNT
                                        boolean hasUserInList = false;
                                        // Same name-based dedup as login: a new name is put at
                                        // index 0, an existing name leaves the list as it is.
                                        if (PaymentConstants.ALL_LOGIN_ACCOUNT != null && PaymentConstants.ALL_LOGIN_ACCOUNT.size() > 0) {
                                            for (int i = 0; i < PaymentConstants.ALL_LOGIN_ACCOUNT.size(); i++) {
                                                if (PaymentConstants.ALL_LOGIN_ACCOUNT.get(i).getName().equals(userBean.getName())) {
                                                    hasUserInList = true;
                                                }
                                            }

                                            if (!hasUserInList)
                                                PaymentConstants.ALL_LOGIN_ACCOUNT.add(0, userBean);
                                        } else {
                                            PaymentConstants.ALL_LOGIN_ACCOUNT = new ArrayList<UserBean>();
                                            PaymentConstants.ALL_LOGIN_ACCOUNT.add(userBean);
                                        }


                                        // The reported uname is the server's value from "xinfo".
                                        resultO.put("registCode", "success");
                                        resultO.put("uname", uname);
                                        resultO.put("uid", uid);
                                        resultO.put("token", token);
                                        resultO.put("session", session);
                                    }
                                    callBack.onSuccess(resultO);
                                }

                            } else {
                                // A null result from the requester is reported through onFail.
                                callBack.onFail("服务器返回数据为空");
                            }
                        } catch (Exception e) {
                            PaymentLog.getInstance()
                                    .E("AccountBiz", e);
                            callBack.onFail("网络出现异常，请稍后再试");
                        }
                    }

                    @Override
                    public void onFail(Object result) {
                        callBack.onFail(result);
                    }
                });
    }

    /**
     * Binds a phone to the current account after the user has received a verification code; on
     * status "1" the local user, broadcast and stored row are updated with the new phone.
     */
    @Override
    public void bindPhoneWithValidCode(String uid, final String phone,
                                       String validCode, final ResponseCallBack callBack) {
        // The current user is captured now; if another login replaces NOW_LOGIN_USER before the
        // reply arrives, this older bean is the one updated.
        final UserBean user = PaymentConstants.NOW_LOGIN_USER;
        String pass = user.getPass();
        // The stored password is encrypted and then encoded before being sent as "pwd". If encrypt
        // throws, pass still holds the plain stored password; if encode throws, it holds the
        // encrypted but unencoded value.
        try {
            pass = CryptoUtil.encrypt(pass);
            pass = CryptoUtil.encode(pass);
        } catch (Exception e) {
            user.getPass();
        }

        String[] keys = {"a", "uid", "phone", "vercode", "pwd"};
        String[] values = {"bindphone", uid, phone, validCode, pass};
        httpRequest.send(context,
                PaymentServerInterface.PELVODEX_PAY_USER_BASE_API_URL, keys, values,
                new RequestCallBack() {

                    @Override
                    public void onSuccess(Object result) {
                        try {
                            if (result != null) {
                                String response = result.toString();
                                // Writes the raw reply to standard output.
                                System.out.println("bindphone:" + response);
                                JSONObject jsonO = new JSONObject(response);
                                String status = jsonO.getString("status");
                                // Success passes the user's existing name and password with the
                                // new phone, so completeSuccess also re-marks the user "normal"
                                // whenever a password is stored.
                                if (status.equals("1")) {
                                    // 完善本地对该账号的修改信息
                                    completeSuccess(user.getName(),
                                            user.getPass(), phone, user);
                                    callBack.onSuccess(jsonO);
                                } else {
                                    // Uses the server's "result" text as the failure reason when
                                    // present, otherwise a fixed verification-code message.
                                    String msg = jsonO.has("result") ? jsonO.getString("result")
                                            : "验证码错误,请核对后重新验证~";
                                    callBack.onFail(msg);
                                }
                            } else {
                                callBack.onFail("网络不给力,检查一下网络或者一会儿再试吧~");
                            }
                        } catch (Exception e) {
                            PaymentLog.getInstance()
                                    .E("AccountBiz", e);
                            callBack.onFail("网络不给力,检查一下网络或者一会儿再试吧~");
                        }

                    }

                    @Override
                    public void onFail(Object result) {
                        // Transport failures are replaced with a fixed network message.
                        callBack.onFail("网络不给力,检查一下网络或者一会儿再试吧~");
                    }
                });

    }

    /**
     * Unbinds the phone from the current account using a verification code; on status "1" the
     * local phone is cleared to a single space through completeSuccess.
     */
    @Override
    public void releasePhoneWithValidCode(String uid, String phone,
                                          String validCode, final ResponseCallBack callBack) {
        UserBean user = PaymentConstants.NOW_LOGIN_USER;
        // passEncrypt falls back to the plain stored password if either encrypt or encode throws.
        String passEncrypt = "";
        String pass = user.getPass();
        try {
            passEncrypt = CryptoUtil.encrypt(pass);
            passEncrypt = CryptoUtil.encode(passEncrypt);
        } catch (Exception e) {
            passEncrypt = user.getPass();
        }

        String[] keys = {"a", "uid", "phone", "vercode", "pwd"};
        // The action value is "unBindPhone", paired with uid, phone, code and the transformed
        // password.
        String[] values = {"unBindPhone", uid, phone, validCode, passEncrypt};
        httpRequest.send(context,
                PaymentServerInterface.PELVODEX_PAY_USER_BASE_API_URL, keys, values,
                new RequestCallBack() {

                    @Override
                    public void onSuccess(Object result) {
                        try {
                            if (result != null) {
                                String response = result.toString();
                                System.out.println("releasePhone:" + response);
                                JSONObject jsonO = new JSONObject(response);
                                String status = jsonO.getString("status");
                                // The single-space phone passes completeSuccess's non-empty test,
                                // so both beans and the broadcast carry " " as the phone
                                // afterwards.
                                if (status.equals("1")) {
                                    // 完善本地对该账号的修改信息
                                    completeSuccess(user.getName(),
                                            user.getPass(), " ", user);
                                    callBack.onSuccess(jsonO);
                                } else {
                                    // Any non-"1" status gives a fixed maintenance message; the
                                    // server's own text is not forwarded.
                                    callBack.onFail("系统正在维护升级,稍等一下再试吧");
                                }
                            } else {
                                callBack.onFail("网络不给力,检查一下网络或者一会儿再试吧");
                            }
                        } catch (Exception e) {
                            PaymentLog.getInstance()
                                    .E("AccountBiz", e);
                            callBack.onFail("网络不给力,检查一下网络或者一会儿再试吧");
                        }

                    }

                    @Override
                    public void onFail(Object result) {
                        callBack.onFail("网络不给力,检查一下网络或者一会儿再试吧");
                    }
                });

    }

    /**
     * Reports that a gift code was taken, sending apk id, gift-pack id and code id through
     * request.
     */
    @Override
    public void reportGetGameGift(String apkId, String gbId, String codeId,
                                  final TypedResponseCallBack<String> callBack) {
        String[] keys = new String[3];
        String[] values = new String[3];

        keys[0] = "apkid";
        values[0] = apkId;

        keys[1] = "gbid";
        values[1] = gbId;

        keys[2] = "code_id";
        values[2] = codeId;

        request(ApiConfig.UCENTER_URL + "/user/game/gbreport", keys, values,
                callBack, new MMYAction<JSONObject>() {

                    @Override
                    public void invoke(JSONObject jsonO) {
                        MmyResponseWrapper<JSONObject> resp = disposeObjectResponse(
                                jsonO, callBack);
                        // A non-null wrapper that failed has already had onFail called in
                        // disposeObjectResponse, so only success needs handling here; success
                        // carries an empty string.
                        if (resp != null) {
                            if (resp.isSucceed())
                                callBack.onSuccess("");
                        } else {
                            // Reached only when the reply was missing or not valid JSON.
                            callBack.onFail("服务器响应异常！");
                        }
                    }
                });
    }

    /**
     * Asks the server to send a verification code for the current user's uid, passing dirt through
     * unchanged.
     */
    @Override
    public void requestValidCode(String phone, String dirt,
                                 final ResponseCallBack callBack) {
        UserBean user = PaymentConstants.NOW_LOGIN_USER;
        String[] keys = {"a", "uid", "dirt"};
        String[] values = {"sendPhoneVerifyCode", user.getUid(), dirt};
        httpRequest.send(context,
                PaymentServerInterface.PELVODEX_PAY_USER_BASE_API_URL, keys, values,
                new RequestCallBack() {

                    @Override
                    public void onSuccess(Object result) {
                        try {
                            if (result != null) {
                                String response = result.toString();
                                // Writes the raw reply to standard output.
                                System.out.println("getValidCode:" + response);
                                JSONObject jsonO = new JSONObject(response);
                                String status = jsonO.getString("status");
                                // Status "1" passes the parsed reply; any other status gives a
                                // fixed maintenance message.
                                if (status.equals("1")) {
                                    callBack.onSuccess(jsonO);
                                } else {
                                    callBack.onFail("系统正在维护升级,稍等一下再试吧");
                                }
                            } else {
                                callBack.onFail("网络不给力,检查一下网络或者一会儿再试吧");
                            }
                        } catch (Exception e) {
                            PaymentLog.getInstance()
                                    .E("AccountBiz", e);
                            callBack.onFail("网络不给力,检查一下网络或者一会儿再试吧");
                        }

                    }

                    @Override
                    public void onFail(Object result) {
                        callBack.onFail("网络不给力,检查一下网络或者一会儿再试吧");
                    }
                });

    }

    /**
     * Submits feedback for uid under the app key constant.
     */
    @Override
    public void sendFQSToServer(String uid, String selectType,
                                int selectTypePosition, String content,
                                final ResponseCallBack callBack) {
        String appKey = PaymentConstants.MMY_APPKEY;
        // The last key is chosen from selectTypePosition: 0 gives "qq", 1 gives "phone", 2 gives
        // "email" and any other value gives an empty key. The content is sent under that key, and
        // selectType under the fourth key as written. Example: position 1 sends the content as
        // "phone".
        String[] keys = {"a", "uid", "appkey", "，",
                selectTypePosition == 0 ? "qq" : selectTypePosition == 1 ? "phone"
                        : selectTypePosition == 2 ? "email" : ""};
        String[] values = {"sdkFeedback", uid, appKey, selectType, content};

        httpRequest.send(context,
                PaymentServerInterface.PELVODEX_PAY_SEND_FQS_TO_SERVER, keys,
                values, new RequestCallBack() {
                    @Override
                    public void onSuccess(Object result) {
                        if (result != null) {
                            try {
                                String response = result.toString();
                                // Writes the raw reply to standard output.
                                System.out.println("qus:" + response);
                                JSONObject jsonO = new JSONObject(response);
                                String status = jsonO.getString("status");
                                // Status "1" passes the parsed reply; any other status gives a
                                // fixed maintenance message.
                                if (status.equals("1")) {
                                    callBack.onSuccess(jsonO);
                                } else {
                                    callBack.onFail("系统正在维护升级,稍等一下再试吧");
                                }
                            } catch (JSONException e) {
                                callBack.onFail("系统正在维护升级,稍等一下再试吧");
                                PaymentLog.getInstance().E(
                                        "AccountBiz->sendFQSToServer", e);
                            }
                        } else {
                            // A null result is forwarded to onFail as null.
                            callBack.onFail(result);
                        }
                    }

                    @Override
                    public void onFail(Object result) {
                        callBack.onFail(result);
                        // Transport failures are both forwarded and written to the info log.
                        PaymentLog.getInstance().i(
                                "AccountBiz->sendFQSToServer-onFail:" + result);
                    }
                });

    }

    /**
     * Posts the card password alone to the card-info endpoint and passes the parsed reply on
     * status "1".
     */
    @Override
    public void sendInfoToServer(String appkey, String cardType,
                                 String cardPass, final ResponseCallBack callBack) {
        // Writes a start marker to standard output.
        System.out.println("开始发送：");
        String[] keys = new String[]{"cardpass"};
        String[] values = new String[]{cardPass};
        httpRequest.send(context,
                PaymentServerInterface.PELVODEX_PAY_GET_INFO_FROM_MAYI_CARD, keys,
                values, new RequestCallBack() {
                    @Override
                    public void onSuccess(Object result) {
                        if (result != null) {
                            try {
                                String response = result.toString();
                                System.out.println("sendInfoToServer:" + response);
                                JSONObject jsonO = new JSONObject(response);
                                String status = jsonO.getString("status");
                                // Any non-"1" status gives a fixed maintenance message; parse
                                // errors and a null result give a fixed network message.
                                if (status.equals("1")) {
                                    callBack.onSuccess(jsonO);
                                } else {
                                    callBack.onFail("系统正在维护升级,稍等一下再试吧");
                                }
                            } catch (Exception e) {
                                PaymentLog.getInstance()
                                        .E("AccountBiz", e);
                                callBack.onFail("网络不给力,检查一下网络或者一会儿再试吧");
                            }

                        } else {
                            callBack.onFail("网络不给力,检查一下网络或者一会儿再试吧");
                        }

                    }

                    @Override
                    public void onFail(Object result) {
                        callBack.onFail("网络不给力,检查一下网络或者一会儿再试吧");
                    }
                });
    }

    /**
     * Asks the user-center endpoint to send a phone verification code for uid; dirt is passed
     * unchanged.
     */
    @Override
    public void sendVerifyCode(String uid, String dirt,
                               final TypedResponseCallBack<String> callBack) {
        String[] keys = new String[2];
        String[] values = new String[2];

        keys[0] = "uid";
        values[0] = uid;

        keys[1] = "dirt";
        values[1] = dirt;

        request(ApiConfig.UCENTER_URL + "/user/ucenter/sendPhoneVerCode", keys,
                values, callBack, new MMYAction<JSONObject>() {

                    @Override
                    public void invoke(JSONObject jsonO) {
                        MmyResponseWrapper<JSONObject> resp = disposeObjectResponse(
                                jsonO, callBack);
                        // Server failures were already reported by disposeObjectResponse; success
                        // carries an empty string.
                        if (resp != null) {
                            if (resp.isSucceed())
                                callBack.onSuccess("");
                        } else {
                            callBack.onFail("服务器响应异常！");
                        }
                    }
                });

    }

    /**
     * Sets the phone for uid through the user manage endpoint and, on xsta "1", copies the new
     * phone into the local user through completeSuccess.
     */
    @Override
    public void setPhoneNumber(String uid, String s,
                               final String phoneNumber, final ResponseCallBack callBack) {
        String[] keys = null;
        String[] values = null;
        try {
            keys = new String[]{"xuid", "xphone"};
            values = new String[]{uid, phoneNumber};
        } catch (Exception e) {
            PaymentLog.getInstance().E("AccountBiz", e);
        }
        // Captured at call time; if NOW_LOGIN_USER is replaced before the reply, this older bean
        // is the one updated and broadcast.
        final UserBean user = PaymentConstants.NOW_LOGIN_USER;

        // The action selectors are part of the URL's query string, and only xuid and xphone are
        // sent as parameters.
        httpRequest.send(context, ApiConfig.MAIN_URL + "/user/index.php?m=Person&a=manage",
                keys, values, new RequestCallBack() {
                    @Override
                    public void onSuccess(Object result) {
                        JSONObject jsonO = null;

                        if (result != null) {
                            String response = result.toString();

                            try {
                                jsonO = new JSONObject(response);
                                String status = jsonO.getString("xsta");
                                // Any other status, including a missing "xsta" that throws, sends
                                // the raw result to onFail.
                                if (status != null && status.equals("1")) {
                                    // 完善本地对该账号的修改信息
                                    completeSuccess(user.getName(),
                                            user.getPass(), phoneNumber, user);
                                    callBack.onSuccess(jsonO);
                                } else {
                                    callBack.onFail(result);
                                }
                            } catch (JSONException e) {
                                callBack.onFail(result);
                                e.printStackTrace();
                                PaymentLog.getInstance().E("PaymentCenterBindPhone", e);
                            }

                        } else {
                            callBack.onFail("服务器返回数据为空!");
                        }
                    }

                    @Override
                    public void onFail(Object result) {
                        callBack.onFail(result);
                    }
                });
    }

    /**
     * Changes the password for uid. The three fields are packed into one JSON object, encoded with
     * StringEncoder and sent as the single "info" parameter.
     */
    @Override
    public void updatePassword(String uid, String oldPass, String newPass,
                               final ResponseCallBack callBack) {
        // Captured at call time, so completeSuccess updates this bean even if another login
        // happens before the reply.
        final UserBean user = PaymentConstants.NOW_LOGIN_USER;
        Map<String, String> infoMap = new HashMap<String, String>();

        infoMap.put("xpass", newPass);
        infoMap.put("xoldpass", oldPass);
        infoMap.put("xuid", uid);

        // Built from a HashMap, so the key order inside the encoded JSON is not fixed; the server
        // must read it by key.
        JSONObject json = new JSONObject(infoMap);
        String encodeString = StringEncoder.encode(json.toString());
        String[] keys = {"info"};
        String[] values = {encodeString};

        httpRequest.send(context,
                PaymentServerInterface.PELVODEX_PAY_PERSON_MANAGE, keys, values,
                new RequestCallBack() {

                    @Override
                    public void onSuccess(Object result) {
                        JSONObject jsonO = null;

                        if (result != null) {
                            String response = result.toString();
                            // Writes the raw reply to standard output.
                            System.out.println("result:" + response);
                            try {
                                jsonO = new JSONObject(response);
                                String status = jsonO.getString("xsta");
                                // Success flags the global user as "normal" with a changed
                                // password, then runs completeSuccess with the new password and
                                // the user's current phone so the bean, broadcast and stored row
                                // match.
                                if (status != null && status.equals("1")) {
                                    PaymentConstants.NOW_LOGIN_USER
                                            .setUserType("normal");
                                    PaymentConstants.NOW_LOGIN_USER
                                            .setModify_password(true);
                                    // 完善本地对该账号的修改信息
                                    completeSuccess(user.getName(), newPass,
                                            user.getPhone(), user);
                                    callBack.onSuccess(jsonO);
                                } else {
                                    // A failure forwards the server message; a missing "message"
                                    // throws and the catch then passes the raw result.
                                    callBack.onFail(jsonO.getString("message"));
                                }
                            } catch (JSONException e) {
                                callBack.onFail(result);
                                PaymentLog.getInstance().E("PaymentCenterModifyPwd", e);
                            }

                        } else {
                            callBack.onFail("服务器返回数据为空!");
                        }
                    }

                    @Override
                    public void onFail(Object result) {
                        callBack.onFail(result);
                    }
                });
    }

    /**
     * Returns the MD5 digest of str as lowercase hex. BigInteger.toString(16) drops leading zeros,
     * so a digest whose first byte is 0x0f yields 31 characters rather than 32. getBytes uses the
     * platform default charset, so the hash of non-ASCII text depends on it.
     */
    public String makeMD5(String str) {
        // If hashing throws, the method returns the input string unchanged.
        String newstr = str;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // 输入的字符串转换成字节数组
            md.update(str.getBytes());
            // 转换并返回结果，也是字节数组，包含16个元素
            byte b[] = md.digest();
            // 字符数组转换成字符串返回
            BigInteger bigInt = new BigInteger(1, b);
            // Signum 1 makes the digest read as a positive number, so no minus sign appears even
            // when the top bit is set.
            newstr = bigInt.toString(16);
            // Each hash is also printed to standard error.
            System.err.println(newstr);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return newstr;
    }

    /**
     * Reports the SDK version code and name under the "upstatistical" action; the context
     * parameter hides the static field, so this request is sent with the caller's context.
     */
    @Override
    public void updateStatistics(Context context, final ResponseCallBack callBack) {
        String[] keys = null;
        String[] values = null;

        try {
            String verCode = PaymentConstants.SDK_VERSIONCODE;
            String verName = PaymentConstants.SDK_VERSIONNAME;
            keys = new String[]{"a", "versionCode", "versionName"};
            values = new String[]{"upstatistical", verCode, verName};

        } catch (Exception e) {
            PaymentLog.getInstance().E("AccountBiz", e);
        }

        httpRequest.send(context,
                PaymentServerInterface.PAYCENTER_USERCENTER_MAINURL, keys,
                values, new RequestCallBack() {

                    @Override
                    public void onSuccess(Object result) {
                        JSONObject jsonO = null;
                        if (result != null) {
                            String response = result.toString();
                            try {
                                jsonO = new JSONObject(response);
                                String status = jsonO.getString("status");
                                // Status "1" passes the parsed reply; any other status passes the
                                // whole JSON object to onFail rather than a message.
                                if (status != null && status.equals("1")) {

                                    callBack.onSuccess(jsonO);
                                } else {
                                    callBack.onFail(jsonO);
                                }
                            } catch (JSONException e) {
                                // Parse errors pass the exception object itself to onFail.
                                callBack.onFail(e);
                                PaymentLog.getInstance().E("AccountBiz", e);
                            }
                        }
                    }

                    @Override
                    public void onFail(Object result) {
                        callBack.onFail(result);
                    }
                });

    }

    /**
     * Sends the same login request as login but only reports whether the credentials are accepted:
     * the result carries loginCode and, on failure, the server message. No global user, stored row
     * or account list is changed.
     */
    @Override
    public void validLogin(String uname, final String pass,
                           final ResponseCallBack callBack) {
        final String imei = PaymentDevice.getImei(context);
        final String wifimac = PaymentDevice.getWlanMacAddress(context);
        final String verCode = PaymentDevice.getVersionCode(context);

        String[] keys = {"a", "xname", "xpass", "ximei", "xpn", "xwifimac", "xversioncode", "token", "xequipment", "xappkey", "channelId"};
        final String[] values = {"login", uname, pass,
                imei, PaymentConstants.USER_TYPE, wifimac, verCode, "", "", PaymentConstants.MMY_APPKEY, PaymentDevice.getChanelFromXml(context)};

        httpRequest.send(context,
                PaymentServerInterface.PAYCENTER_USERCENTER_MAINURL, keys,
                values, new RequestCallBack() {

                    @Override
                    public void onSuccess(Object result) {
                        JSONObject jsonO = null;
                        try {
                            if (result != null) {
                                String response = result.toString();
                                jsonO = new JSONObject(response);
                                String xsta = jsonO.getString("xsta");
                                JSONObject resultO = new JSONObject();
                                // Only "0" counts as failure; any other value is reported as
                                // success.
                                if (xsta.equals("0")) {// 登陆失败
                                    String msg = jsonO.getString("message");
                                    resultO.put("loginCode", "failed");
                                    resultO.put("message", msg);
                                } else {// 登陆成功
                                    resultO.put("loginCode", "success");
                                }
                                callBack.onSuccess(resultO);
                            } else {
                                callBack.onFail("网络不给力,检查一下网络或者一会儿再试吧");
                            }

                        } catch (Exception e) {
                            PaymentLog.getInstance()
                                    .E("AccountBiz", e);
                            if (e instanceof TimeoutException) {
                            }
                            // Every exception, whatever its type, ends in the same fixed network
                            // message.
                            callBack.onFail("网络不给力,检查一下网络或者一会儿再试吧");
                        }

                    }

                    @Override
                    public void onFail(Object result) {
                        callBack.onFail(result);
                    }
                });
    }

    /**
     * Checks a user name with the "checkup" action.
     */
    @Override
    public void checkUserName(String uname, final ResponseCallBack callBack) {
        String imei = PaymentDevice.getImei(context);
        String wifimac = PaymentDevice.getWlanMacAddress(context);
        String verCode = PaymentDevice.getVersionCode(context);
        String[] keys = {"a", "xname", "xpn", "ximei", "xwifimac", "xversioncode", "token", "xappkey", "channelId"};
        String[] values = {"checkup", uname, PaymentConstants.USER_TYPE,
                imei, wifimac, verCode, "", PaymentConstants.MMY_APPKEY, PaymentDevice.getChanelFromXml(context)};

        httpRequest.send(context,
                PaymentServerInterface.PAYCENTER_USERCENTER_MAINURL, keys,
                values, new RequestCallBack() {

                    @Override
                    public void onSuccess(Object result) {
                        JSONObject jsonO = null;
                        try {
                            if (result != null) {
                                String response = result.toString();
                                jsonO = new JSONObject(response);
                                String xsta = jsonO.getString("xsta");
                                // Both outcomes go through onSuccess: xsta "0" delivers the
                                // server's message and anything else delivers the string "OK", so
                                // callers compare the result with "OK" to tell a usable name from
                                // a rejected one.
                                if (xsta.equals("0")) {// 校验未通过
                                    String msg = jsonO.getString("message");
                                    callBack.onSuccess(msg);
                                } else
                                    callBack.onSuccess("OK");

                            } else {
                                // A null result is the only case that reaches onFail apart from
                                // parse errors and transport failures.
                                callBack.onFail("没有从服务器获取到数据");
                            }
                        } catch (Exception e) {
                            PaymentLog.getInstance()
                                    .E("AccountBiz", e);
                            callBack.onFail("网络出现异常，请稍后再试");
                        }
                    }

                    @Override
                    public void onFail(Object result) {
                        callBack.onFail(result);
                    }
                });
    }

    /**
     * Checks a verification code for uid through request; success carries an empty string.
     */
    @Override
    public void checkVerifyCode(String uid, String code,
                                final TypedResponseCallBack<String> callBack) {
        String[] keys = new String[2];
        String[] values = new String[2];

        keys[0] = "uid";
        values[0] = uid;

        keys[1] = "code";
        values[1] = code;

        request(ApiConfig.UCENTER_URL + "/user/ucenter/checkVercode", keys,
                values, callBack, new MMYAction<JSONObject>() {

                    @Override
                    public void invoke(JSONObject jsonO) {
                        MmyResponseWrapper<JSONObject> resp = disposeObjectResponse(
                                jsonO, callBack);
                        // Server-side failures were already reported in disposeObjectResponse, so
                        // only the success and null-wrapper cases remain here.
                        if (resp != null) {
                            if (resp.isSucceed())
                                callBack.onSuccess("");
                        } else {
                            callBack.onFail("服务器响应异常！");
                        }
                    }
                });
    }

    /**
     * Completes or edits the current account's name, password and phone. xsta "1" marks success
     * and runs completeSuccess; any other reply goes to testCompleteIsSuccess, which may confirm
     * success by logging in with the new password.
     */
    @Override
    public void completeInfo(final String uname, final String oldPass,
                             final String newPass, String oldPhone, final String newPhone,
                             final ResponseCallBack callBack) {
        String imei = PaymentDevice.getImei(context);
        String wifimac = PaymentDevice.getWlanMacAddress(context);
        String verCode = PaymentDevice.getVersionCode(context);
        // Fourteen keys; the uid value comes from NOW_LOGIN_USER rather than a parameter, and
        // token and xequipment are sent empty.
        String[] keys = {"a", "xuid", "xname", "xoldpass", "xpass", "xphone", "ximei", "xpn", "xwifimac", "xversioncode", "token", "xequipment", "xappkey", "channelId"};
        // 新手机号为空或与原手机号相同时，不提交手机号字段
        String xphone = newPhone;
        // The phone is left out when it would not change: newPhone null, "" or equal to oldPhone
        // sets xphone to null. Example: oldPhone "111" and newPhone "111" gives null, while
        // newPhone "222" is sent.
        if (newPhone == null || newPhone.equals("") || newPhone.equals(oldPhone))
            xphone = null;

        String[] values = {"manage", PaymentConstants.NOW_LOGIN_USER.getUid(),
                uname, oldPass, newPass, xphone, imei, PaymentConstants.USER_TYPE, wifimac,
                verCode, "", "", PaymentConstants.MMY_APPKEY, PaymentDevice.getChanelFromXml(context)};

        httpRequest.send(context,
                PaymentServerInterface.PAYCENTER_COMPLETEINFO, keys,
                values, new RequestCallBack() {
                    @Override
                    public void onSuccess(Object result) {
                        JSONObject jsonO = null;
                        try {
                            // Writes the raw reply to standard output.
                            System.out.println("account:" + result.toString());
                            String response = result.toString();
                            if (response != null) {
                                PaymentLog.getInstance().d("完善信息:" + response);
                                jsonO = new JSONObject(response);
                                String xsta = jsonO.getString("xsta");
                                JSONObject resultO = new JSONObject();
                                // Only the exact string "1" is success here, unlike login where
                                // only "0" is failure.
                                if (xsta.equals("1")) {// 完善信息成功
                                    PaymentLog.getInstance().d("完善信息成功");
                                    resultO.put("completeCode", "success");

                                    // 登录状态的改变
                                    PaymentConstants.NOW_LOGIN_USER
                                            .setLoginType("loginin");
                                    // Passes newPhone rather than xphone, so an unchanged phone is
                                    // written again with the same value, and an empty newPhone
                                    // leaves the stored phone alone.
                                    completeSuccess(uname, newPass, newPhone,
                                            PaymentConstants.NOW_LOGIN_USER);
                                    callBack.onSuccess(resultO);
                                } else {// 完善信息失败
                                    // Forwards the server reply so testCompleteIsSuccess can
                                    // report the phone-only failure message or verify a password
                                    // change by logging in.
                                    testCompleteIsSuccess(uname, oldPass,
                                            newPass, newPhone, jsonO, callBack);
                                }
                            } else {
                                testCompleteIsSuccess(uname, oldPass, newPass,
                                        newPhone, null, callBack);
                            }
                        } catch (Exception e) {
                            PaymentLog.getInstance()
                                    .E("AccountBiz", e);
                            // Any parse error, including a missing "xsta", ends in a fixed network
                            // message without the verification step.
                            callBack.onFail("网络出现异常，请稍后再试");
                        }
                    }

                    @Override
                    public void onFail(Object result) {
                        callBack.onFail(result);
                    }
                });
    }

    /**
     * Pays with coins through the coin endpoint and reports the remaining balance as a double.
     */
    @Override
    public void payMayiCoint(String appKey, String uid, String payAmount,
                             String companyOrderId, String mobileInfo, String payType,
                             String payResult, final ResponseCallBack callBack) {
        String coinKey = PaymentSharedPerferenceUtil.getInstance(context)
                .getString("coin_pri_key", "");
        ParamCipher paramCipher = new ParamCipher(coinKey);
        String[] keys = null;
        String[] values = null;
        try {
            // The device-info string is built from the PaymentConstants order, pay type and
            // product fields, and only the action and this string are sent.
            String mbinfo = PaymentDevice.getMMYDeviceInfo(context, PaymentConstants.ORDER_ID,
                    PaymentConstants.MMY_PAY_TYPE, PaymentConstants.PRODUCT_NAME, PaymentConstants.PRODUCT_PRICE, PaymentConstants.PRODUCT_DESC, null);
            keys = new String[]{"a", "mobileinfo"};
            values = new String[]{PaymentServerInterface.PELVODEX_PAY_USE_MAYI_COIN,
                    mbinfo};
        } catch (Exception e) {
            PaymentLog.getInstance().E("AccountBiz", e);
        }
        httpRequest.send(context,
                PaymentServerInterface.PELVODEX_PAY_MAYI_COIN_MAIN_URL, keys,
                values, new RequestCallBack() {

                    @Override
                    public void onSuccess(Object result) {
                        JSONObject jsonO = null;
                        try {
                            if (result != null) {
                                // The raw reply is written to the debug log before parsing.
                                PaymentLog.getInstance().d("payMayiCoin：" + result.toString());
                                String response = result.toString();
                                jsonO = new JSONObject(response);
                                String status = jsonO.getString("status");
                                if (status != null && status.equals("1")) {
                                    double coint = jsonO.getDouble("coin");
                                    // A balance of 0 is still success; a negative value is
                                    // reported as a failed balance lookup.
                                    if (coint >= 0) {
                                        callBack.onSuccess(coint);
                                    } else {
                                        callBack.onFail("蚂蚁币余额获取失败");
                                    }
                                } else {
                                    // Non-"1" replies forward the server message, or the exception
                                    // text if "message" is missing.
                                    String msg = jsonO.getString("message");
                                    callBack.onFail(msg);
                                }
                            } else {
                                callBack.onFail("服务器返回数据为空");
                            }
                        } catch (Exception e) {
                            PaymentLog.getInstance().E("AccountBiz", e);
                            callBack.onFail(e.getMessage());
                        }
                    }

                    @Override
                    public void onFail(Object result) {
                        callBack.onFail(result);
                    }
                });
    }

    /**
     * Adds coins to the current user for an order through the coin endpoint and reports the new
     * balance.
     */
    @Override
    public void addMayiCoint(String uid, String coin,
                             String companyOrderId, final ResponseCallBack callBack) {
        String coinKey = PaymentSharedPerferenceUtil.getInstance(context)
                .getString("coin_pri_key", "");
        // Unlike most requests, both parameter names and values are encrypted with a ParamCipher
        // keyed by the preference stored under "coin_pri_key".
        ParamCipher paramCipher = new ParamCipher(coinKey);
        String[] keys = null;
        String[] values = null;
        try {
            keys = new String[]{paramCipher.encrypt("a"),
                    paramCipher.encrypt("uid"), paramCipher.encrypt("add_coin"),
                    paramCipher.encrypt("orderId")};
            // The uid value is taken from NOW_LOGIN_USER, so the current login decides which
            // account is credited.
            values = new String[]{
                    paramCipher.encrypt(PaymentServerInterface.PELVODEX_PAY_CHARGE_MAYI_COIN),
                    paramCipher.encrypt(PaymentConstants.NOW_LOGIN_USER.getUid()),
                    paramCipher.encrypt(coin), paramCipher.encrypt(companyOrderId)};
        } catch (Exception e) {
            PaymentLog.getInstance().E("AccountBiz", e);
        }
        httpRequest.send(context,
                PaymentServerInterface.PELVODEX_PAY_MAYI_COIN_MAIN_URL, keys,
                values, new RequestCallBack() {

                    @Override
                    public void onSuccess(Object result) {
                        JSONObject jsonO = null;
                        try {
                            System.out
                                    .println("\u6210\u529f\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002");
                            if (result != null) {
                                String response = result.toString();
                                jsonO = new JSONObject(response);
                                String status = jsonO.getString("status");
                                if (status != null && status.equals("1")) {
                                    double coint = jsonO.getDouble("coin");
                                    // A balance of 0 counts as success; a negative value is
                                    // reported as a failure.
                                    if (coint >= 0) {
                                        callBack.onSuccess(coint);
                                    } else {
                                        callBack.onFail("蚂蚁币获取失败");
                                    }
                                } else {
                                    // Non-"1" replies forward the server message, or the exception
                                    // text if it is missing.
                                    String msg = jsonO.getString("message");
                                    callBack.onFail(msg);
                                }
                            } else {
                                callBack.onFail("服务器返回数据为空");
                            }
                        } catch (Exception e) {
                            PaymentLog.getInstance().E("AccountBiz", e);
                            callBack.onFail(e.getMessage());
                        }
                    }

                    @Override
                    public void onFail(Object result) {
                        // Writes a failure line to standard output before forwarding the transport
                        // failure.
                        System.out.println("增加蚂蚁币失败");
                        callBack.onFail(result);
                    }
                });
    }

    /**
     * Creates an account without user input using the "randreg" action. xsta "0" gives onSuccess
     * with autoRegistCode "failed"; otherwise the server-chosen name and password become a
     * logged-in "auto" user that is stored and returned.
     */
    @Override
    public void autoRegist(final ResponseCallBack callBack) {
        String imei = PaymentDevice.getImei(context);
        String wifimac = PaymentDevice.getWlanMacAddress(context);
        String versioncode = PaymentDevice.getVersionCode(context);
        // No name or password is sent; the server assigns both and returns them inside "xinfo".
        String[] keys = {"a", "ximei", "xwifimac", "xversioncode", "token", "xequipment", "xappkey", "channelId"};
        String[] values = {"randreg", imei, wifimac, versioncode, "", "", PaymentConstants.MMY_APPKEY, PaymentDevice.getChanelFromXml(context)};
        httpRequest.send(context,
                PaymentServerInterface.PAYCENTER_USERCENTER_MAINURL, keys,
                values, new RequestCallBack() {

                    @Override
                    public void onSuccess(Object result) {
                        JSONObject jsonO = null;
                        try {
                            if (result != null) {
                                String response = result.toString();
                                JSONObject resultO = new JSONObject();
                                jsonO = new JSONObject(response);
                                String xsta = jsonO.getString("xsta");
                                // Only "0" is failure; the server message must exist or the catch
                                // reports a generic error.
                                if (xsta.equals("0")) {// 自动注册失败
                                    resultO.put("autoRegistCode", "failed");
                                    resultO.put("message", jsonO.getString("message"));
                                } else {// 自动注册成功
                                    JSONObject infoJsonObject = new JSONObject(
                                            jsonO.getString("xinfo"));
                                    String uid = infoJsonObject
                                            .getString("xuid");
                                    String uname = infoJsonObject
                                            .getString("xname");
                                    String session = infoJsonObject
                                            .getString("xsession");
                                    // The password is taken from the reply, since the client never
                                    // chose one.
                                    String pass = infoJsonObject
                                            .getString("xpass");
                                    String avator = infoJsonObject
                                            .getString("xavatar");
                                    String token = infoJsonObject
                                            .getString("xtoken");
                                    // The coin value is optional and defaults to 0.
                                    double coin = 0;
                                    if (infoJsonObject.has("coin"))
                                        coin = infoJsonObject.getDouble("coin");

                                    UserBean userBean = new UserBean();
                                    userBean.setUid(uid);
                                    userBean.setAvator(avator);
                                    userBean.setName(uname);
                                    userBean.setPass(pass);
                                    userBean.setSession(session);
                                    userBean.setToken(token);
                                    userBean.setLoginType("loginin");
                                    // The "auto" type is what completeSuccess later replaces with
                                    // "normal" once a password is set through completeInfo or
                                    // updatePassword.
                                    userBean.setUserType("auto");
                                    userBean.setModify_password(false);//自动注册默认
                                    // The phone starts as an empty string rather than null.
                                    userBean.setPhone("");

                                    // 自动注册之后该用户即为登陆状态，记录当前登陆时间
                                    userBean.setLoginTime(TimeUtil.getCurrentTime());
                                    // 蚂蚁币
                                    if (coin >= 0)
                                        userBean.setMaYiCoin(String.valueOf(coin));

                                    // Published as the current user before the database step, so a
                                    // storage exception still leaves it current while onFail is
                                    // reported.
                                    PaymentConstants.NOW_LOGIN_USER = userBean;
                                    // 查找该用户信息是否已经存在本地，如果存在，执行修改，否则执行添加操作

                                    String tempUid = ContentDecoder.decode(userBean.getUid());
                                    // Same lookup as login: the decoded uid is searched, and a
                                    // missing row or a row with a blank name leads to an insert.
                                    UserBean hasUser = userDbDao.findUser("uid=?", new String[]{tempUid});
                                    if (hasUser == null || hasUser.getName() == null || hasUser.getName().trim().length() <= 0) {
                                        List<UserBean> list = new ArrayList<UserBean>();
                                        list.add(userBean);
                                        UserDataFactory.createDataControllerFactory(context).insertUser(list, 6);
                                    } else {
                                        userDbDao.updateUser(userBean);
                                    }

                                    // 将登陆的用户写入全局变量ALL_LOGIN_ACCOUNT
                                    boolean hasUserInList = false;
                                    // Same name-based dedup as login: a new name goes to index 0,
                                    // an existing name leaves the list unchanged, and a null or
                                    // empty list is replaced.
                                    if (PaymentConstants.ALL_LOGIN_ACCOUNT != null && PaymentConstants.ALL_LOGIN_ACCOUNT.size() > 0) {
                                        for (int i = 0; i < PaymentConstants.ALL_LOGIN_ACCOUNT.size(); i++) {
                                            if (PaymentConstants.ALL_LOGIN_ACCOUNT.get(i).getName().equals(userBean.getName())) {
                                                hasUserInList = true;
                                            }
                                        }

                                        if (!hasUserInList)
                                            PaymentConstants.ALL_LOGIN_ACCOUNT.add(0, userBean);
                                    } else {
                                        PaymentConstants.ALL_LOGIN_ACCOUNT = new ArrayList<UserBean>();
                                        PaymentConstants.ALL_LOGIN_ACCOUNT.add(userBean);// 添加
                                    }

                                    // The result carries the generated name, uid, token and
                                    // session; the generated password stays only on the bean.
                                    resultO.put("autoRegistCode", "success");
                                    resultO.put("uname", uname);
                                    resultO.put("uid", uid);
                                    resultO.put("token", token);
                                    resultO.put("session", session);
                                }
                                callBack.onSuccess(resultO);
                            } else {
                                callBack.onFail("服务器未响应，请稍后再试");
                            }
                        } catch (Exception e) {
                            PaymentLog.getInstance()
                                    .E("AccountBiz", e);
                            callBack.onFail("网络出现异常，请稍后再试");
                        }
                    }

                    @Override
                    public void onFail(Object result) {
                        callBack.onFail(result);
                    }
                });

    }

    /**
     * Tops up the current user's coins with a card password and reports the new balance.
     */
    @Override
    public void mayiCardCharge(String uid, String mayiCardPassword,
                               final ResponseCallBack callBack) {
        String coinKey = PaymentSharedPerferenceUtil.getInstance(context)
                .getString("coin_pri_key", "");
        ParamCipher paramCipher = new ParamCipher(coinKey);
        String[] keys = null;
        String[] values = null;
        try {
            // Parameter names and values are encrypted with the ParamCipher keyed by the
            // "coin_pri_key" preference, as in addMayiCoint.
            keys = new String[]{paramCipher.encrypt("a"),
                    paramCipher.encrypt("uid"),
                    paramCipher.encrypt("card_pass")};
            // Writes the action value and the current uid to standard output.
            System.out.println(PaymentServerInterface.PELVODEX_PAY_CARD_CHARGE
                    + "," + PaymentConstants.NOW_LOGIN_USER.getUid());
            // The uid value comes from NOW_LOGIN_USER, so the credited account is whoever is
            // logged in when the request is built.
            values = new String[]{
                    paramCipher.encrypt(PaymentServerInterface.PELVODEX_PAY_CARD_CHARGE),
                    paramCipher.encrypt(PaymentConstants.NOW_LOGIN_USER.getUid()),
                    paramCipher.encrypt(mayiCardPassword)};
            // Writes a debug log of the endpoint and the encrypted a and uid pairs plus the
            // encrypted card_pass name, without the card password value.
            Log.d("111000111", PaymentServerInterface.PELVODEX_PAY_MAYI_COIN_MAIN_URL + "?" +
                    paramCipher.encrypt("a") + "=" +
                    paramCipher.encrypt(PaymentServerInterface.PELVODEX_PAY_CARD_CHARGE) + "&" +
                    paramCipher.encrypt("uid") + "=" +
                    paramCipher.encrypt(PaymentConstants.NOW_LOGIN_USER.getUid()) + "&" +
                    paramCipher.encrypt("card_pass"));
        } catch (Exception e) {
            PaymentLog.getInstance().E("AccountBiz", e);
        }
        httpRequest.send(context,
                PaymentServerInterface.PELVODEX_PAY_MAYI_COIN_MAIN_URL, keys,
                values, new RequestCallBack() {

                    @Override
                    public void onSuccess(Object result) {
                        JSONObject jsonO = null;
                        try {
                            if (result != null) {
                                // Writes the raw top-up reply to standard output.
                                System.out.println("蚂蚁卡充值：" + result.toString());
                                String response = result.toString();
                                jsonO = new JSONObject(response);
                                String status = jsonO.getString("status");
                                if (status != null && status.equals("1")) {

                                    double coint = jsonO.getDouble("coin");
                                    // A resulting balance of 0 is success; a negative value yields
                                    // a top-up failure message.
                                    if (coint >= 0) {
                                        callBack.onSuccess(coint);

                                    } else {
                                        callBack.onFail("蚂蚁卡充值失败,请联系客服");
                                    }

                                } else {
                                    // Non-"1" replies forward the server message; a missing
                                    // "message" throws into the catch.
                                    String msg = jsonO.getString("message");
                                    callBack.onFail(msg);
                                }
                            } else {
                                callBack.onFail("蚂蚁卡充值失败，服务器返回数据为空");
                            }

                        } catch (Exception e) {
                            // Errors are printed to standard output and logged, then the exception
                            // text goes to onFail.
                            System.out.println("蚂蚁卡充值失败：" + e);
                            PaymentLog.getInstance()
                                    .E("AccountBiz", e);
                            callBack.onFail(e.getMessage());
                        }

                    }

                    @Override
                    public void onFail(Object result) {
                        callBack.onFail(result);
                    }
                });
    }

}
