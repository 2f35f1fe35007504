/*
 * Shows a draggable overlay button above other apps through WindowManager and expands it into a
 * menu for the user center, logout and an optional forum page. Touch events drag the window by
 * rewriting params.x and params.y, and a tap toggles the menu through showMenu. Near the right
 * edge, background threads post step messages to FloatMoveHandler to slide the window left before
 * expanding and back after collapsing. The touch listener, animation listeners, handler and
 * threads all share params and the flag fields.
 */
package com.pelvodex.paymentmain.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.pelvodex.LoadingDialog;
import com.pelvodex.paymentmain.business.AccountFactory;
import com.pelvodex.paymentmain.business.IAccountDao;
import com.pelvodex.paymentmain.ui.usercenter.PaymentFloatInteface;
import com.pelvodex.paymentmain.util.PaymentAnimation;
import com.pelvodex.paymentmain.util.PaymentConstants;
import com.pelvodex.paymentmain.util.PaymentLog;
import com.pelvodex.paymentmain.util.PaymentScreenUtil;
import com.pelvodex.paymentmain.util.PaymentToast;
import com.pelvodex.paymentmain.vo.UserBean;
import com.pelvodex.paymentuserinfo.PaymentCenterCodeLogin;
import com.pelvodex.paymentuserinfo.PaymentCenterMain;
import com.pelvodex.paymentuserinfo.PaymentMiniBrowserActivity;

import java.lang.reflect.Method;

@SuppressLint({"InflateParams", "ClickableViewAccessibility", "NewApi"})
public class MmyFloatWindow implements OnClickListener, PaymentFloatInteface {
    // This request code goes with the overlay-permission settings screen launched in show. The
    // result returns to the Activity's onActivityResult.
    public static final int REQUEST_CODE = 555;

    public WindowManager wm = null;
    public Context context = null;
    public Context pluginContext = null;
    public WindowManager.LayoutParams params = null;
    public View float_view = null;
    public LinearLayout ra_ucenter_float_long = null;
    public View ra_ucenter_float_ucenter = null;
    public View ra_ucenter_float_change_account = null;
    public View iv_ucenter_float_luntan = null;
    public RelativeLayout ra_ucenter_float_circle = null;
    public View ra_ucenter_float_inner = null;
    // True while the menu is expanded. While it is true, ACTION_MOVE ignores drags. showMenu flips
    // it at the end of every call.
    public boolean isShowMenu = false;
    // This is the full button size in pixels. When collapsed, the window is floatWidth / 1.5 in
    // each direction.
    public int floatWidth = 0;
    public int floatHeight = 0;
    // Width of the menu strip in pixels, set by message 2 to 122 dp, or 180 dp when the forum
    // button is shown. It is 0 until the first expansion, so the first edge check in showMenu
    // compares against floatWidth alone.
    public int menuWidth = 0;
    public Handler handler = null;
    // Raw screen position of the last ACTION_DOWN. ACTION_UP compares against it to tell a tap
    // from a drag.
    public float lastX = 0;
    public float lastY = 0;
    // -1 means the value has not been fetched yet. It is filled once on the first touch and then
    // subtracted from the drag y.
    public int screenRect = -1;
    // Set when showMenu had to slide the window left to fit the menu, so collapsing knows to slide
    // it back.
    public boolean isFloatMove = false;
    // True while the slide-back thread runs. ACTION_MOVE ignores drags meanwhile, so only that
    // thread moves params.x.
    public boolean isHideMove = false;
    // Holds params.x from before the left slide. The slide-back thread stops once params.x is at
    // or past this value.
    public int lastFloatX = 0;

    // Both context and pluginContext point at the given context. With null, only a warning is
    // logged and every view, params and handler field stays null, so a non-null context is
    // required for the other methods.
    public MmyFloatWindow(Context context) {
        if (context != null) {
            this.context = this.pluginContext = context;
            initView();
        } else {
            PaymentLog.getInstance().w("请登录之后再调用悬浮框接口！");
        }
    }

    /**
     * @param context 上下文环境
     * @return boolean 有无获得权限
     * @describe 检查权限
     */
    private boolean commonROMPermissionCheck(Context context) {
        // Below API 23 no check runs and true is returned. Settings.canDrawOverlays is called
        // through reflection, and if the lookup or the call throws, the initial true is returned.
        Boolean result = true;
        if (Build.VERSION.SDK_INT >= 23) {
            try {
                Class<?> clazz = Settings.class;
                Method canDrawOverlays = clazz.getDeclaredMethod(
                        "canDrawOverlays", Context.class);
                result = (Boolean) canDrawOverlays.invoke(null, context);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return result;
    }

    private Drawable getDrawable(int id) {
        return this.pluginContext.getResources().getDrawable(id);
    }

    // Resolves a view id by name from the host package's resources at runtime. getIdentifier
    // returns 0 when the name is not found.
    private int getId(String name) {
        PaymentLog.getInstance().w("getId 这是资源名： " + name);
        int id = context.getResources().getIdentifier(name, "id", context.getPackageName());
        return id;
    }

    // Same runtime lookup as getId, but for layout resources. getLayout depends on
    // paycenter_layout_float existing in the package.
    private int getLayoutId(String layoutName) {
        PaymentLog.getInstance().w("getLayoutId 这是资源名： " + layoutName);
        int layout = context.getResources().getIdentifier(layoutName, "layout", context.getPackageName());
        return layout;
    }

    /***
     * 获取悬浮窗布局文件
     * @return View 布局文件View
     */
    private View getLayout() {
        Resources res = context.getResources();
        // The view is inflated with a null parent because it becomes a window root through
        // WindowManager.addView, not part of an activity's view tree.
        View view = LayoutInflater.from(context).inflate(res.getLayout(getLayoutId("paycenter_layout_float")), null);
        return view;
    }

    // The browser page is started from this.context. The context argument is used only for the
    // empty-URL toast.
    private void gotoUrl(Context context, String url) {
        if (!TextUtils.isEmpty(url)) {
            Intent intent = new Intent(MmyFloatWindow.this.context, PaymentMiniBrowserActivity.class);
            intent.putExtra("url", url);
            intent.putExtra("title", "游戏论坛");
            MmyFloatWindow.this.context.startActivity(intent);
        } else {
            PaymentToast.ToastShort(context, "论坛链接为空.");
        }
    }

    // Must complete before any other method is used. It inflates float_view, finds the child views
    // by name, creates the handler and the window params, and then attaches listeners.
    private void initView() {
        floatWidth = PaymentScreenUtil.dip2Px(context, 70);
        floatHeight = PaymentScreenUtil.dip2Px(context, 70);
        float_view = getLayout();
        ra_ucenter_float_long = float_view.findViewById(getId("ra_ucenter_float_long"));
        ra_ucenter_float_ucenter = float_view.findViewById(getId("ra_ucenter_float_ucenter"));
        ra_ucenter_float_circle = float_view.findViewById(getId("ra_ucenter_float_circle"));
        ra_ucenter_float_change_account = float_view.findViewById(getId("ra_ucenter_float_change_account"));
        iv_ucenter_float_luntan = float_view.findViewById(getId("ra_ucenter_float_luntan"));
        ra_ucenter_float_inner = float_view.findViewById(getId("ra_ucenter_float_inner"));

        if (Build.VERSION.SDK_INT >= 23) {
            PaymentLog.getInstance().i("这里需要android6.0的浮窗");
        } else {
            PaymentLog.getInstance().i("这里需要android6.0 以下的浮窗");
        }
        // Created without a Looper argument, so the handler uses the looper of the thread running
        // the constructor. The slide threads post to it so that window updates happen on that
        // thread.
        handler = new MmyFloatWindow.FloatMoveHandler();
        wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        params = new WindowManager.LayoutParams();
        // From API 26, overlays must use TYPE_APPLICATION_OVERLAY; older versions use TYPE_PHONE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            params.type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        // The window starts collapsed. For example, if dip2Px returns 210 for 70 dp, width and
        // height become (int)(210 / 1.5) = 140.
        params.width = (int) (floatWidth / 1.5);
        params.height = (int) (floatHeight / 1.5);
        params.format = PixelFormat.TRANSLUCENT;//表示窗口可以支持透明
        // Top-left gravity makes params.x and params.y offsets from the screen's top-left corner,
        // which the drag and edge math rely on.
        params.gravity = Gravity.TOP | Gravity.LEFT;
        // Not focusable, so key input keeps going to the app beneath the overlay.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        params.token = float_view.getWindowToken();
        setListener();
    }

    // With no logged-in user, only a toast is shown. Otherwise a loading dialog is shown and
    // passed, together with this window, to LogoutResponseCallback, whose runnables dismiss it
    // and, on success, close this window.
    private void loginOut() {
        UserBean user = PaymentConstants.NOW_LOGIN_USER;
        if (user == null) {
            Toast.makeText(context, "你已经注销过了！", Toast.LENGTH_SHORT).show();
        } else {
            final LoadingDialog dialog = new LoadingDialog(context);
            dialog.setMessage("正在注销。。");
            dialog.show();
            IAccountDao af = AccountFactory.createFactory(context);
            af.loginOut(user.getName(), new LogoutResponseCallback(this, dialog));
        }
    }

    private void setListener() {
        ra_ucenter_float_ucenter.setOnClickListener(this);
        ra_ucenter_float_change_account.setOnClickListener(this);
        iv_ucenter_float_luntan.setOnClickListener(this);
        float_view.setOnTouchListener(new View.OnTouchListener() {
            private int touchDownX;
            private int touchDownY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();

                switch (action) {
                    case MotionEvent.ACTION_CANCEL:
                        break;
                    case MotionEvent.ACTION_DOWN:
                        // The finger's offset inside the view, kept so the same point of the
                        // button stays under the finger while dragging.
                        touchDownX = (int) event.getX();
                        touchDownY = (int) event.getY();
                        lastX = event.getRawX();
                        lastY = event.getRawY();

                        // The screen-rect value is fetched on the first touch only and then
                        // cached.
                        if (screenRect == -1) {
                            screenRect = PaymentScreenUtil.getScreenRect(context);
                        }

                        break;
                    case MotionEvent.ACTION_POINTER_DOWN:
                        break;
                    case MotionEvent.ACTION_POINTER_UP:
                        break;
                    case MotionEvent.ACTION_UP:
                        // A release within 5 px of the press on both axes counts as a tap. For
                        // example, down at (300, 800) and up at (303, 797) toggles the menu, but
                        // up at (306, 800) does not.
                        if (event.getRawX() > lastX - 5 && event.getRawX() < lastX + 5 && event.getRawY() > lastY - 5 && event.getRawY() < lastY + 5) {
                            showMenu();
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Dragging is ignored while the menu is open or while the slide-back
                        // thread is moving the window.
                        if (!isShowMenu && !isHideMove) {
                            int moveTouchX = (int) (event.getRawX() - touchDownX);
                            // Example: rawX 500 with touchDownX 30 gives params.x 470; rawY 900,
                            // touchDownY 20 and screenRect 60 give params.y 820.
                            int moveTouchY = (int) (event.getRawY() - touchDownY - screenRect);

                            params.x = moveTouchX;
                            params.y = moveTouchY;

                            wm.updateViewLayout(float_view, params);
                        }
                        break;
                }
                // Returning false leaves the touch event unconsumed.
                return false;
            }
        });
    }

    // Toggles the menu. When opening, if the gap right of params.x is smaller than floatWidth +
    // menuWidth, a thread sends message 1 every 10 ms until the window fits, then message 2
    // expands it; otherwise message 2 is sent at once. When closing, the strip hides and, if the
    // window had been slid, message 3 moves it back. isShowMenu flips before any animation or
    // thread finishes.
    @SuppressLint("NewApi")
    private void showMenu() {
        int screenWidth = PaymentScreenUtil.getScreenWidth(context);
        final int menuAndFloatWidth = floatWidth + menuWidth;
        if (!isShowMenu) {
            int needMoveX = params.x;

            // Example: screenWidth 1080, params.x 900, floatWidth 210 and menuWidth 366 give a gap
            // of 180, which is less than 576, so the window slides left first.
            if (screenWidth - needMoveX < menuAndFloatWidth) {
                isFloatMove = true;
                lastFloatX = needMoveX;
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        while (true) {
                            try {
                                Thread.sleep(10);
                            } catch (InterruptedException e1) {
                                e1.printStackTrace();
                            }

                            // The check rereads params.x each tick, which the handler lowers by a
                            // step that grows by one per message: 0, 1, 2, and so on.
                            if (screenWidth - (params.x) > menuAndFloatWidth) {
                                handler.sendEmptyMessage(2);
                                break;
                            } else {
                                handler.sendEmptyMessage(1);
                            }
                        }
                    }
                }).start();
            } else {
                isFloatMove = false;
                handler.sendEmptyMessage(2);
            }
        } else {
            if (!isFloatMove) {
                // Without a slide, the circle shrinks first, and its end listener collapses the
                // window back to two-thirds size.
                ra_ucenter_float_circle.startAnimation(PaymentAnimation.getScaleAmplifyAnimation(1, 0.9f, 1, 0.9f, 500, 0,
                        new AnimationListener() {

                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                params.width = (int) (floatWidth / 1.5);
                                params.height = (int) (floatHeight / 1.5);
                                wm.updateViewLayout(float_view, params);

                                handler.sendEmptyMessage(5);
                            }
                        }));
            }
            // The strip is set to GONE as soon as its hide animation starts. With a slide, the
            // window is collapsed here in onAnimationEnd instead.
            ra_ucenter_float_long.startAnimation(PaymentAnimation.getScaleHideAnimation(1, 0.01f, 1, 0.8f, (float) 0.12, (float) 0.5, 350,
                    new AnimationListener() {

                        @Override
                        public void onAnimationStart(Animation animation) {
                            ra_ucenter_float_long.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            if (isFloatMove) {
                                params.width = (int) (floatWidth / 1.5);
                                params.height = (int) (floatHeight / 1.5);
                                wm.updateViewLayout(float_view, params);
                                // isHideMove blocks dragging until the thread below sees params.x
                                // back at or past lastFloatX and sends message 4.
                                isHideMove = true;

                                new Thread(new Runnable() {

                                    @Override
                                    public void run() {
                                        while (true) {
                                            try {
                                                Thread.sleep(10);
                                            } catch (InterruptedException e1) {
                                                e1.printStackTrace();
                                            }
                                            if (params.x >= lastFloatX) {
                                                isHideMove = false;
                                                handler.sendEmptyMessage(4);
                                                break;
                                            } else {
                                                handler.sendEmptyMessage(3);
                                            }
                                        }
                                    }
                                }).start();
                            }
                        }
                    }));
        }
        isShowMenu = !isShowMenu;
    }

    /**
     * 菜单展开动画
     */
    private void startAnimation() {
        // Runs from message 2 after the window has been widened. The two items fade in, the circle
        // scales up from 0.7, and the strip becomes VISIBLE as its show animation starts.
        ra_ucenter_float_ucenter.setAnimation(PaymentAnimation.getAlphaShowAnimation(0, 1, 300, 400, null));
        ra_ucenter_float_change_account.setAnimation(PaymentAnimation.getAlphaShowAnimation(0, 1, 300, 500, null));

        ra_ucenter_float_circle.startAnimation(PaymentAnimation.getScaleAmplifyAnimation(0.7f, 1, 0.7f, 1, 500, 0, null));

        ra_ucenter_float_long.startAnimation(PaymentAnimation.getScaleShowAnimation(0, 1f, 0.5f, 1, (float) 0.1, (float) 0.5, 250, 200,
                new AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {
                        ra_ucenter_float_long.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {

                    }
                }));

    }


    @Override
    public void onClick(View v) {

        if (v == ra_ucenter_float_ucenter) {

            Intent intent = null;


            UserBean user = PaymentConstants.NOW_LOGIN_USER;
            // Only a user whose login type is "loginin" opens the user center. Anyone else,
            // including no user, gets the code login page with isFloatLogin set.
            if (user != null && user.getLoginType().equals("loginin")) {
                intent = new Intent(context, PaymentCenterMain.class);

            } else {

                intent = new Intent(context, PaymentCenterCodeLogin.class);
                intent.putExtra("isFloatLogin", true);
            }
            context.startActivity(intent);

        } else if (v == ra_ucenter_float_change_account) {
            loginOut();
        } else if (v == iv_ucenter_float_luntan) {
            PaymentLog.getInstance().i("进入论坛");
            gotoUrl(context, PaymentConstants.MMY_FORUM_URL);
        }
        // Every click, whichever item it was, also calls showMenu, which flips the open state.
        showMenu();
    }

    @Override
    public void close() {

        // The view is removed only while it is attached, so calling close twice, or before show,
        // does nothing.
        if (float_view.getParent() != null) {
            wm.removeView(float_view);

        }
    }

    @Override
    public void show() {
        if (Build.VERSION.SDK_INT >= 23) {
            // On API 23 and above, without overlay permission the settings screen opens and the
            // view is not added, so show must be called again once permission is granted. The cast
            // requires context to be an Activity.
            if (!commonROMPermissionCheck(context)) {
                Intent intent1 = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + context.getPackageName()));
                ((Activity) context).startActivityForResult(intent1, REQUEST_CODE);
            } else {
                try {
                    // Any addView exception, such as adding a view that is already attached, is
                    // silently discarded.
                    wm.addView(float_view, params);
                } catch (Exception e) {
                }
            }
        } else {
            try {
                wm.addView(float_view, params);
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void show(int x, int y) {
        // Sets the position, then adds the view without the permission check that show() performs.
        // Failures are only printed.
        params.x = x;
        params.y = y;

        try {
            wm.addView(float_view, params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getX() {
        return params.x;
    }

    @Override
    public int getY() {
        return params.y;
    }

    /**
     * @Description 悬浮框移动handler
     */
    public class FloatMoveHandler extends Handler {
        /**
         * Step size in pixels for the next slide. It grows by one with each message 1 or 3 and
         * resets to 0 on messages 2 and 4. After four message 1s, the window has moved 0+1+2+3 = 6
         * px left.
         */
        public int moveOffset = 0;

        @Override
        public void handleMessage(Message msg) {

            if (msg.what == 1) {
                params.x = params.x - moveOffset++;
                wm.updateViewLayout(float_view, params);
            } else if (msg.what == 2) {
                moveOffset = 0;
                // Height becomes the full button size, and width is then widened by menuWidth
                // below.
                params.width = floatWidth;
                params.height = floatHeight;

                // menuWidth is 122 dp by default and is raised to 180 dp when the forum button is
                // enabled.
                menuWidth = PaymentScreenUtil.dip2Px(context, 122);

                if (PaymentConstants.MMY_FORUM_IS_CAN_USE) {
                    iv_ucenter_float_luntan.setVisibility(View.VISIBLE);

                    iv_ucenter_float_luntan.startAnimation(
                            PaymentAnimation.getAlphaShowAnimation(0, 1, 300, 700, null));

                    menuWidth = PaymentScreenUtil.dip2Px(context, 180);
                }

                params.width = floatWidth + menuWidth;
                wm.updateViewLayout(float_view, params);

                startAnimation();
            } else if (msg.what == 3) {
                // Slides right with the same growing step. The loop in showMenu sends message 4
                // once params.x reaches lastFloatX.
                params.x = params.x + moveOffset++;
                wm.updateViewLayout(float_view, params);
            } else if (msg.what == 4) {
                moveOffset = 0;
            }
            super.handleMessage(msg);
        }
    }


}
