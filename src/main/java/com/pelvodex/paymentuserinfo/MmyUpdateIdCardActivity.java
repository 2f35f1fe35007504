/*
 * Shows the user's masked real name and ID card number from a UserInfoBean passed in the launch
 * intent, and allows a change of those details at most once per month. Tapping the update button
 * shows a toast when the bean reports a change this month, and otherwise opens a PhoneDialog
 * filled with the user's phone. The dialog is built once and reused, and dismissing it finishes
 * the activity. Because onStop dismisses a showing dialog, leaving the screen while the dialog is
 * open also closes the activity.
 */
package com.pelvodex.paymentuserinfo;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.pelvodex.PhoneDialog;
import com.pelvodex.paymentmain.business.bean.UserInfoBean;
import com.pelvodex.paymentmain.ui.ZeusBaseActivity;
import com.pelvodex.paymentmain.util.PaymentToast;

public class MmyUpdateIdCardActivity extends ZeusBaseActivity {
    public TextView nameView;
    public TextView cardNoView;
    public TextView tipsView;
    public ImageButton updateButton;

    public UserInfoBean userInfo;

    public PhoneDialog dialog;

    /**
     * The extra key "userInfo" must match the one read back with getParcelableExtra in onCreate,
     * so the bean has to travel as a Parcelable.
     */
    public static void start(Context context, UserInfoBean userInfoBean){
        Intent intent = new Intent(context,MmyUpdateIdCardActivity.class);
        intent.putExtra("userInfo",userInfoBean);
        context.startActivity(intent);
    }

    @Override
    public void onLayoutInflated() {
        nameView = (TextView) findViewByName("tv_name");
        cardNoView = (TextView) findViewByName("tv_card_no");
        tipsView = (TextView) findViewByName("tv_tips");
        updateButton = (ImageButton) findViewByName("btn_update");
        TextView topTitleTv = (TextView) findViewByName("tv_top_title");
        topTitleTv.setText("安全设置");
    }

    @Override
    public String getLayoutName() {
        return "mmy_activity_update_id_card";
    }

    @Override
    public void onViewsReady() {

        findViewByName("la_top_title").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // If the intent carried no bean, userInfo is null and tapping the button does nothing.
        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(userInfo != null){
                    if(userInfo.isModifiedIdCardInfoInThisMonth()){
                        PaymentToast.ToastShort(v.getContext(),"本月已经修改过了，下个月再试试吧~");
                    }else {
                        // The dialog is built lazily on the first tap and kept in the field, so
                        // later taps show the same dialog again and the dismiss listener is
                        // attached only once.
                        if(dialog == null){
                            dialog = new PhoneDialog(v.getContext());
                            dialog.setPhone(userInfo.getPhone());
                            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    MmyUpdateIdCardActivity.this.finish();
                                }
                            });
                        }
                        dialog.show();
                    }
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // nameView and cardNoView must already be bound by onLayoutInflated here, because the
        // masked name and card number are written to them right after super.onCreate.
        userInfo = intent.getParcelableExtra("userInfo");
        if(userInfo != null){
            nameView.setText(userInfo.getSecretRealName());
            cardNoView.setText(userInfo.getSecretIdCardNo());
        }
    }

    @Override
    public void onStop() {
        // Dismissing the dialog fires its dismiss listener, which finishes this activity.
        if(dialog!=null && dialog.isShowing()){
            dialog.dismiss();
        }
        super.onStop();
    }
}
