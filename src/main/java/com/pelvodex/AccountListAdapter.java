package com.pelvodex;

import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvodex.paymentmain.business.UserDataFactory;
import com.pelvodex.paymentmain.vo.UserBean;
import com.pelvodex.paymentuserinfo.PaymentCenterLogin;

import java.util.List;

/**
 * 登录界面已登录过的帐号下拉列表：点击帐号填入用户名和密码，点击删除图标删除该帐号
 */
public class AccountListAdapter extends BaseAdapter {

    public final PaymentCenterLogin activity;
    public final List<UserBean> users;

    public AccountListAdapter(PaymentCenterLogin activity, List<UserBean> users) {
        this.activity = activity;
        this.users = users;
    }

    @Override
    public int getCount() {
        return users == null ? 0 : users.size();
    }

    @Override
    public Object getItem(int position) {
        return users.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(activity, ResourceUtil.getLayoutId("paycenter_login_username_item"), null);
        }
        final UserBean user = users.get(position);
        TextView nameText = (TextView) convertView.findViewById(ResourceUtil.getViewId("tv_item_username"));
        ImageView deleteIcon = (ImageView) convertView.findViewById(ResourceUtil.getViewId("iv_login_item_delete_user"));
        nameText.setText(user.getName());

        // 选择帐号
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Message msg = Message.obtain();
                msg.what = PaymentCenterLogin.MainHandler.CHOOSE_ACCOUNT;
                msg.obj = user;
                PaymentCenterLogin.mainHandler.sendMessage(msg);
            }
        });

        // 删除帐号
        deleteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                users.remove(user);
                UserDataFactory.createDataControllerFactory(activity).deleteUser(user, 6);
                notifyDataSetChanged();
            }
        });
        return convertView;
    }
}
