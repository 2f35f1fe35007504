/*
 * Holds a user's profile read from the personal-center JSON, and can be passed between Android
 * components as a Parcelable. Flag fields stay raw strings and become booleans only by comparison
 * with fixed literals. Three methods return masked copies of the ID number, real name and phone
 * for display, leaving the stored fields unchanged. The JSON constructor, the Parcel constructor
 * and writeToParcel all cover the same eleven fields. The last two must keep the same order, since
 * a Parcel is read by position.
 */
package com.pelvodex.paymentmain.business.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import org.json.JSONObject;

/**
 * 用户的真实信息
 *
 */
public class UserInfoBean implements Parcelable {
    // 用户 uid
    public String                uid              = "";
    // 用户 name
    public String                username         = "";
    // 用于绑定用户之后的邮箱号
    public String                email            = "";
    // 用户 绑定的手机号
    public String                phone            = "";
    // 用户是否完成过实名认证
    public String                isAuthenticated  = "";
    // 实名认证的 姓名
    public String                cname            = "";
    // 实名认证的 身份证号
    public String                cidentity        = "";
    // 账号是否为游客状态
    public String                is_tourist       = "";
    public String                pi               = "";
    // 实名认证的状态
    public String                auth_state       = "";
    //本月信息是否修改过
    public String                is_modified      = "";

    /**
     * 通过个人中心返回的json数据 封装成bean
     *
     * @param json json数据
     */
    public UserInfoBean(JSONObject json) {
        // A null json keeps every field as an empty string, and a missing key also gives an empty
        // string.
        if (json != null) {
            uid = json.optString("uid");
            username = json.optString("username");
            email = json.optString("email");
            phone = json.optString("phone");
            isAuthenticated = json.optString("isAuthenticated");
            cname = json.optString("cname");
            cidentity = json.optString("cidentity");
            is_tourist = json.optString("is_tourist");
            pi = json.optString("pi");
            auth_state = json.optString("auth_state");
            is_modified = json.optString("is_modified");
        }
    }

    /**
     * Fields are read in exactly the order writeToParcel writes them. Swapping two reads, for
     * example email and phone, would put each value in the other field.
     */
    public UserInfoBean(Parcel in) {
        uid = in.readString();
        username = in.readString();
        email = in.readString();
        phone = in.readString();
        isAuthenticated = in.readString();
        cname = in.readString();
        cidentity = in.readString();
        is_tourist = in.readString();
        pi = in.readString();
        auth_state = in.readString();
        is_modified = in.readString();
    }

    public String getUid() {
        return uid;
    }

    public String getUsername() {
        return username;
    }

    public String getEmail() {
        return email;
    }

    public String getPhone() {
        return phone;
    }

    /**
     * 账号是否进行过实名认证
     */
    public boolean isAuthenticated() {
        // Only the exact string "true" counts. Values such as "1", "TRUE" or "" all give false,
        // unlike is_tourist and is_modified, which test for "1".
        return "true".equals(isAuthenticated);
    }

    public String getCname() {
        return cname;
    }

    public String getCidentity() {
        return cidentity;
    }

    /**
     * 账号是否为游客状态
     */
    public boolean isTourist() {
        // Only the exact string "1" counts, so "0", "" or "true" give false.
        return "1".equals(is_tourist);
    }

    public String getPi() {
        return pi;
    }

    /**
     * 获取实名认证的状态
     */
    public String getAuth_state() {
        return auth_state;
    }

    public boolean isModifiedIdCardInfoInThisMonth() {
        // Only the exact string "1" means modified this month.
        return "1".equals(is_modified);
    }

    /**
     * 获取经过 只有前4 后 4 不加密显示的身份证号
     */
    public String getSecretIdCardNo() {
        // TextUtils.isEmpty also covers null, so a null or empty ID number is returned as it is.
        if (TextUtils.isEmpty(cidentity)) {
            return cidentity;
        }
        int len = cidentity.length();
        // Indices 4 through len-5 become '*', keeping the first four and last four characters. An
        // 18-character ID gets ten stars. An ID of 8 or fewer characters, such as "12345678", is
        // returned whole.
        if (len > 8) {
            char[] cs = cidentity.toCharArray();
            for (int i = 4; i < len - 4; i++) {
                cs[i] = '*';
            }
            return new String(cs);
        }
        return cidentity;
    }

    /**
     * 获取经过 只有前1 后 1 不加密显示的真实姓名
     */
    public String getSecretRealName() {
        if (TextUtils.isEmpty(cname)) {
            return cname;
        }
        int len = cname.length();
        // A one-character name is returned unmasked.
        if (len > 1) {
            char[] cs = cname.toCharArray();
            // With two characters only the second is hidden, so "AB" becomes "A*". Longer names
            // keep the first and last characters, so "ABCD" becomes "A**D".
            if (len == 2) {
                cs[1] = '*';
            } else {
                for (int i = 1; i < len - 1; i++) {
                    cs[i] = '*';
                }
            }

            return new String(cs);
        }
        return cname;
    }

    /**
     * 获取经过 第4-7位 隐藏 显示的手机号
     */
    public String getSecretPhoneNumber() {
        // Indices 3 to 6 are overwritten, so the length must exceed 6 for index 6 to exist. For
        // example "13812345678" becomes "138****5678". Shorter or empty phones are returned
        // unchanged.
        if (!TextUtils.isEmpty(phone) && phone.length() > 6) {
            char[] cs = phone.toCharArray();
            cs[3] = '*';
            cs[4] = '*';
            cs[5] = '*';
            cs[6] = '*';
            return new String(cs);
        }
        return phone;

    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in the Parcel constructor.
        dest.writeString(uid);
        dest.writeString(username);
        dest.writeString(email);
        dest.writeString(phone);
        dest.writeString(isAuthenticated);
        dest.writeString(cname);
        dest.writeString(cidentity);
        dest.writeString(is_tourist);
        dest.writeString(pi);
        dest.writeString(auth_state);
        dest.writeString(is_modified);
    }

    /**
     * Android rebuilds a UserInfoBean from a Parcel through this CREATOR, which delegates to the
     * Parcel constructor.
     */
    public static final Parcelable.Creator<UserInfoBean> CREATOR = new Parcelable.Creator<UserInfoBean>() {

        @Override
        public UserInfoBean createFromParcel(Parcel source) {
            return new UserInfoBean(source);
        }

        @Override
        public UserInfoBean[] newArray(int size) {
            return new UserInfoBean[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0 because none of the fields are special objects such as file descriptors.
        return 0;
    }
}
