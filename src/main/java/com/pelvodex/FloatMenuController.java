/*
 * Builds and drives a floating menu of four entries (account, gift, forum, logout) whose titles
 * and icons are paired by array index. The constructor resolves the icon ids, then setupMenu turns
 * each title/icon pair into a FloatMenuItem and builds the FloatMenu; showMenu and dismissMenu do
 * nothing until that build has happened. A tap is routed by its index to one of the open or logout
 * methods. The account and gift entries read the shared login state in
 * PaymentConstants.NOW_LOGIN_USER and send a logged-out user to the quick-login screen. Logout is
 * asynchronous, and its outcome arrives through LogoutResponseCallback.
 */
package com.pelvodex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.TextUtils;
import android.widget.Toast;

import com.pelvodex.paymentmain.business.AccountFactory;
import com.pelvodex.paymentmain.business.IAccountDao;
import com.pelvodex.paymentmain.util.PaymentConstants;
import com.pelvodex.paymentmain.vo.UserBean;
import com.pelvodex.paymentuserinfo.MmyGiftActivity;
import com.pelvodex.paymentuserinfo.PaymentCenterCodeLogin;
import com.pelvodex.paymentuserinfo.PaymentCenterMain;
import com.pelvodex.paymentuserinfo.PaymentMiniBrowserActivity;
import com.pelvodex.paymentuserinfo.floatmenu.FloatMenu;
import com.pelvodex.paymentuserinfo.floatmenu.FloatMenuItem;
import com.pelvodex.paymentuserinfo.floatmenu.FloatMenuView;

import java.util.ArrayList;

public class FloatMenuController {
    public Context context;
    public String accountTitle = "账户";
    public String giftTitle = "礼包";
    public String forumTitle = "论坛";
    public String logoutTitle = "注销";
    /**
     * The array copies the title fields' values when the object is created, so assigning a title
     * field later does not change the menu; its order must match menuIconIds and the index switch
     * in setupMenu.
     */
    public String[] menuTitles = {accountTitle, giftTitle, forumTitle, logoutTitle};
    public int accountIconId;
    public int giftIconId;
    public int forumIconId;
    public int switchIconId;
    public int[] menuIconIds;
    public FloatMenu floatMenu;
    public ArrayList<FloatMenuItem> menuItems = new ArrayList<FloatMenuItem>();

    public FloatMenuController(Context context) {
        this.context = context;

        accountIconId = ResourceUtil.getDrawableId("account");
        giftIconId = ResourceUtil.getDrawableId("mmy_gift_icon");
        switchIconId = ResourceUtil.getDrawableId("switchaccount");
        forumIconId = ResourceUtil.getDrawableId("mumayiluntan");

        // This order decides which icon goes with which title in setupMenu: index 0 account, 1
        // gift, 2 forum, and 3 the switch-account icon, which is shown next to the logout title.
        menuIconIds = new int[]{accountIconId, giftIconId, forumIconId, switchIconId};

        // This must run after menuIconIds is filled, because setupMenu reads it and the icon count
        // decides how many items are built.
        setupMenu();
    }

    public void showMenu(){
        if(floatMenu != null){
            floatMenu.show();
        }
    }

    public void dismissMenu(){
        if (floatMenu != null){
            floatMenu.hide();
        }

    }

    public final void setupMenu(){

        for(int i = 0; i < menuIconIds.length; i++){
            // Each item pairs menuTitles[i] with menuIconIds[i], and both items share the same two
            // colors; the loop is bounded by the icon array, so menuTitles needs at least as many
            // entries.
            FloatMenuItem menuItem = new FloatMenuItem(menuTitles[i], Color.parseColor("#1B1202"), Color.parseColor("#00ff00"), BitmapFactory.decodeResource(context.getResources(), menuIconIds[i]));
            menuItems.add(menuItem);
        }

        // The FloatMenu is built only when none exists yet, so a later call keeps the existing
        // menu.
        if(floatMenu == null){
            floatMenu = new FloatMenu.Builder()
                    .context(context)
                    .logo(BitmapFactory.decodeResource(context.getResources(), ResourceUtil.getMipmapId("pelvodex_float_logo")))
                    .drawBackground(true)
                    .backgroundColor(Color.parseColor("#00FFFFFF"))
                    .backgroundDrawable(context.getResources().getDrawable(ResourceUtil.getDrawableId("pay_ucenter_float_out_long_bg"))) // 设置热区布局背景
                    .items(menuItems)
                    .defaultLocation(FloatMenu.LOCATION_LEFT)
                    .titleVisible(false)
                    .build(new FloatMenuView.OnMenuClickListener() {
                        @Override
                        public void onItemClick(int index, String title) {
                            // The index is the item's position in menuItems, so these cases follow
                            // the order of menuTitles and menuIconIds; any other index does
                            // nothing.
                            switch (index) {
                                case 0:
                                    openAccountPage();
                                    break;
                                case 1:
                                    openGiftPage();
                                    break;
                                case 2:
                                    // PaymentConstants.MMY_FORUM_URL is passed on, and openBrowser
                                    // substitutes a fixed forum address when it is null or empty.
                                    openBrowser(context, PaymentConstants.MMY_FORUM_URL);
                                    break;
                                case 3:
                                    logout();
                                    break;
                            }
                        }

                        @Override
                        public void dismiss() {

                        }
                    });
        }


    }

    public final void openGiftPage() {
        Intent giftIntent;
        // The user counts as logged out when there is no current user or its login type is not
        // "loginin"; in that case the quick-login screen opens with isFloatLogin set, instead of
        // the gift page.
        if (PaymentConstants.NOW_LOGIN_USER == null || !PaymentConstants.NOW_LOGIN_USER.getLoginType().equals("loginin")) {
            giftIntent = new Intent(context, PaymentCenterCodeLogin.class);// 未登录停留在快速登录界面
            giftIntent.putExtra("isFloatLogin", true);
            // Starting an activity from a context that is not an Activity, such as an application
            // context, requires FLAG_ACTIVITY_NEW_TASK.
            if(!(context instanceof Activity)){
                giftIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
        } else {
            giftIntent = new Intent(context, MmyGiftActivity.class);
            if(!(context instanceof Activity)){
                giftIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
        }
        context.startActivity(giftIntent);
        // The menu is hidden after either screen has been launched.
        dismissMenu();
    }

    public final void openAccountPage(){
        Intent accountIntent;
        // This uses the same login check as openGiftPage; a logged-in user gets PaymentCenterMain
        // instead.
        if (PaymentConstants.NOW_LOGIN_USER == null || !PaymentConstants.NOW_LOGIN_USER.getLoginType().equals("loginin")) {
            accountIntent = new Intent(context, PaymentCenterCodeLogin.class);// 未登录停留在快速登录界面
            accountIntent.putExtra("isFloatLogin", true);
            if(!(context instanceof Activity)){
                accountIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
        } else {
            accountIntent = new Intent(context, PaymentCenterMain.class);
            if(!(context instanceof Activity)){
                accountIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
        }
        context.startActivity(accountIntent);
        dismissMenu();
    }

    /**
     * Opens PaymentMiniBrowserActivity with "url" and "title" extras, both launched from
     * this.context; when the given address is null or empty, a fixed forum address is used
     * instead.
     */
    public final void openBrowser(Context activity, String MMY_FORUM_URL) {
        Intent intent;
        if (!TextUtils.isEmpty(MMY_FORUM_URL)) {
            intent = new Intent(context, PaymentMiniBrowserActivity.class);
            intent.putExtra("url", MMY_FORUM_URL);
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            intent.putExtra("title", "游戏论坛");
        } else {
            intent = new Intent(context, PaymentMiniBrowserActivity.class);
            intent.putExtra("url", "http://bbs.example/");
            intent.putExtra("title", ("游戏论坛"));// 游戏论坛

            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
        }
        context.startActivity(intent);
    }


    /**
     * Only a user whose login type is "loginin" is logged out on the server; otherwise a toast
     * reports that the user is already logged out. The request goes through the account DAO built
     * by AccountFactory, and its result is handled by LogoutResponseCallback, which holds this
     * controller for context and menu access.
     */
    public final void logout(){
        UserBean user = PaymentConstants.NOW_LOGIN_USER;
        if (user == null || !user.getLoginType().equals("loginin")) {
            Toast.makeText(context, "你已经注销过了！", Toast.LENGTH_SHORT).show();
        } else {
            IAccountDao factory = AccountFactory.createFactory(context);
            factory.loginOut(user.getName(), new LogoutResponseCallback(this));
        }
    }




}
