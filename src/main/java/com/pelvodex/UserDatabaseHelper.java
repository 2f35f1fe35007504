package com.pelvodex;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 本地账户数据库（表 tb_user）
 */
public class UserDatabaseHelper extends SQLiteOpenHelper {

    public UserDatabaseHelper(Context context) {
        super(context, "pelvodex_user.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table if not exists tb_user (_id integer primary key autoincrement, uid text, name text, pass text, "
                + "logintime text, login_type text, phone text, user_type text, session_id text, avator text)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("drop table if exists tb_user");
        onCreate(db);
    }
}
