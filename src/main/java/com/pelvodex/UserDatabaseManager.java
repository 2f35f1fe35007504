/*
 * Stores local user accounts in the tb_user table through UserDatabaseHelper and converts between
 * rows and UserBean. Each column goes through ContentDecoder.encode on write and
 * ContentDecoder.decode on read, except pass for users of type "auto", so any lookup by uid must
 * encode the uid first. Every method opens its own database handle. Failures are logged through
 * PaymentLog and reported as false or null results.
 */
package com.pelvodex;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pelvodex.paymentmain.util.PaymentLog;
import com.pelvodex.paymentmain.util.PaymentUserInfoUtil;
import com.pelvodex.paymentmain.vo.UserBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地账户数据库管理
 */
public class UserDatabaseManager implements LocalUserStore {
    /**
     * The field is static, so each new manager replaces the context seen through this class.
     */
    public static Context context;
    public UserDatabaseHelper dbHelper = null;

    public UserDatabaseManager(Context context) {
        UserDatabaseManager.context = context;
        dbHelper = new UserDatabaseHelper(context);
    }

    @Override
    public boolean insertUsers(List<UserBean> userList) {
        SQLiteDatabase db = null;
        boolean isSucc = false;
        try {
            db = dbHelper.getWritableDatabase();
            // size() is read before the null check, so userList must not be null; an empty list
            // returns false without writing.
            int size = userList.size();
            if (userList != null && size > 0) {
                // All rows are inserted inside one transaction, so the batch is committed
                // together.
                db.beginTransaction();
                int result = -1;
                for (int i = 0; i < size; i++) {
                    UserBean user = userList.get(i);
                    result = (int) db.insert("tb_user", null, toContentValues(user));
                }
                db.setTransactionSuccessful();
                db.endTransaction();
                // Only the last insert decides the result, because insert returns -1 on failure;
                // for example, with three users where the first fails and the third succeeds, the
                // result is still true.
                isSucc = result != -1;
                db.close();
            }
        } catch (Exception ex) {
            PaymentLog.getInstance().E("DataManageMyMemoryDatabaseImpl", ex);
            db.close();
        }

        return isSucc;
    }

    @Override
    public List<UserBean> getAllUsers() {
        SQLiteDatabase db = null;
        List<UserBean> userBeans = null;
        try {
            db = dbHelper.getReadableDatabase();
            List<UserBean> users = cursorToUsers(db.query(
                    "tb_user",
                    null,
                    null,
                    null,
                    null,
                    null,
                    null));
            if (users != null) {
                // filterUserLoginTime is applied to the decoded list before it is returned; an
                // empty table gives null from cursorToUsers and skips this step.
                PaymentUserInfoUtil.filterUserLoginTime(users);
            }
            db.close();
            userBeans = users;
            return userBeans;
        } catch (Exception ex) {
            PaymentLog.getInstance().E("DataManageMyMemoryDatabaseImpl", ex);
            if (db != null) {
                db.close();
            }
        }
        return userBeans;
    }

    @Override
    public boolean updateUser(UserBean user) {
        boolean isUpdate = false;
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            // The uid column holds encoded text, so the key is encoded the same way; a raw uid
            // would match no row.
            String uidStr = ContentDecoder.encode(user.getUid());
            int rawCount = db.update("tb_user", toContentValues(user), "uid=?", new String[]{uidStr});
            // update returns the number of rows changed, so a uid with no row gives false.
            isUpdate = rawCount > 0;
            db.close();
        } catch (Exception ex) {
            PaymentLog.getInstance().E("DataManageMyMemoryDatabaseImpl", ex);
            db.close();
        }

        return isUpdate;
    }

    @Override
    public boolean deleteUser(UserBean user) {
        boolean isDelete = false;
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            // A null user returns false without deleting anything.
            if (user != null) {
                int i = db.delete(
                        "tb_user",
                        "uid=?",
                        new String[]{ContentDecoder.encode(user.getUid())});

                isDelete = i > 0;
                db.close();
            }
        } catch (Exception ex) {
            PaymentLog.getInstance().E("DataManageMyMemoryDatabaseImpl", ex);
            db.close();
        }

        return isDelete;
    }

    @Override
    public boolean deleteAllUsers() {
        boolean isDelete = false;
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            int num = db.delete("tb_user", null, null);
            // delete returns a row count that is never negative, so any delete that completes
            // reports true, even on an empty table.
            isDelete = num >= 0;
            db.close();
        } catch (Exception ex) {
            PaymentLog.getInstance().E("DataManageMyMemoryDatabaseImpl", ex);
            db.close();
        }

        return isDelete;
    }

    @Override
    public UserBean findUser(String selection, String[] selectionArgs) {
        UserBean user = null;
        // A null selection returns null without querying. When several rows match, only the first
        // is returned, and selectionArgs must already be encoded to match the stored values.
        if (selection != null) {
            try {
                List<UserBean> userBeans = queryUsers(null, selection, selectionArgs, null, null, null);
                if (userBeans != null && userBeans.size() > 0) {
                    user = userBeans.get(0);
                }
            } catch (Exception ex) {
                PaymentLog.getInstance().E("DataManageMyMemoryDatabaseImpl", ex);
            }
        }

        return user;
    }


    /**
     * Decodes each row into a UserBean in cursor order and then closes the cursor. It returns
     * null, not an empty list, when there are no rows, and cursor must not be null because
     * getCount is called first.
     */
    public final List<UserBean> cursorToUsers(Cursor cursor) {
        List<UserBean> users = null;

        int count = cursor.getCount();
        if (cursor != null && count > 0) {
            users = new ArrayList<UserBean>();
            cursor.moveToFirst();
            for (int i = 0; i < count; i++) {
                UserBean user = new UserBean();
                cursor.getString(cursor.getColumnIndex("uid"));
                user.setUid(ContentDecoder.decode(cursor.getString(cursor.getColumnIndex("uid"))));
                user.setName(ContentDecoder.decode(cursor.getString(cursor.getColumnIndex("name"))));
                user.setLoginTime(ContentDecoder.decode(cursor.getString(cursor.getColumnIndex("logintime"))));
                user.setLoginType(ContentDecoder.decode(cursor.getString(cursor.getColumnIndex("login_type"))));
                user.setPhone(ContentDecoder.decode(cursor.getString(cursor.getColumnIndex("phone"))));
                user.setUserType(ContentDecoder.decode(cursor.getString(cursor.getColumnIndex("user_type"))));
                user.setSession(ContentDecoder.decode(cursor.getString(cursor.getColumnIndex("session_id"))));
                user.setAvator(ContentDecoder.decode(cursor.getString(cursor.getColumnIndex("avator"))));
                //auto类型账号的pass字段不加密
                String userType = user.getUserType();
                String pass = cursor.getString(cursor.getColumnIndex("pass"));
                // A password of type "auto" is read back raw, matching toContentValues; user_type
                // has already been decoded, so the comparison uses the decoded type, and that type
                // must not be null.
                if (userType.equals("auto")) {
                    user.setPass(pass);
                } else {
                    user.setPass(ContentDecoder.decode(pass));
                }
                users.add(user);
                cursor.moveToNext();
            }
        }
        cursor.close();
        return users;
    }

    public final List<UserBean> queryUsers(String[] columns, String selection, String[] selectionArgs, String groupBy,
                                      String having, String orderBy) {
        SQLiteDatabase db = null;
        List<UserBean> users = null;
        try {
            db = dbHelper.getReadableDatabase();
            users = new ArrayList<UserBean>();
            // The result of cursorToUsers replaces the list created above, so a query with no rows
            // yields null.
            users = cursorToUsers(db.query("tb_user", columns, selection, selectionArgs, groupBy, having, orderBy));
            db.close();
        } catch (Exception ex) {
            PaymentLog.getInstance().E("DataManageMyMemoryDatabaseImpl", ex);
            db.close();
        }
        return users;
    }

    /**
     * Builds a value for every column, so updateUser overwrites the whole row; cursorToUsers
     * reverses this.
     */
    public final ContentValues toContentValues(UserBean user) {
        ContentValues values = new ContentValues();
        // auto类型账号不加密pass
        String pass = user.getPass();
        // getUserType must not be null; for "auto" users pass is kept unencoded, so cursorToUsers
        // reads it back unchanged.
        if (user.getUserType().equals("auto")) {
            values.put("pass", pass);
        } else {
            values.put("pass", ContentDecoder.encode(pass));
        }
        values.put("uid", ContentDecoder.encode(user.getUid()));
        values.put("avator", ContentDecoder.encode(user.getAvator()));
        values.put("login_type", ContentDecoder.encode(user.getLoginType()));
        values.put("logintime", ContentDecoder.encode(user.getLoginTime()));
        values.put("name", ContentDecoder.encode(user.getName()));
        values.put("phone", ContentDecoder.encode(user.getPhone()));
        values.put("session_id", ContentDecoder.encode(user.getSession()));
        values.put("user_type", ContentDecoder.encode(user.getUserType()));

        return values;
    }
}
