package com.pelvodex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pelvodex.paymentmain.vo.UserBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

/** The saved accounts (SQLite, LocalUserStore type 0): kept encoded, listed newest login first, updated, found, deleted. */
@RunWith(RobolectricTestRunner.class)
public class UserDatabaseManagerTest {

    static UserBean user(String uid, String name, String pass, String userType, String loginTime) {
        UserBean u = new UserBean();
        u.setUid(uid);
        u.setName(name);
        u.setPass(pass);
        u.setUserType(userType);
        u.setLoginTime(loginTime);
        u.setLoginType("loginin");
        u.setPhone("13800138000");
        u.setSession("sess-" + uid);
        return u;
    }

    @Test
    public void keepsListsUpdatesFindsAndDeletesAccounts() {
        LocalUserStore store = UserStoreFactory.getStore(0, RuntimeEnvironment.getApplication());
        assertTrue(store.insertUsers(Arrays.asList(
                user("1001", "alice", "pw-a", "normal", "1000"),
                user("1003", "carol", "auto+Pass", "auto", "3000"),
                user("1002", "bob", "pw-b", "normal", "2000"))));

        List<UserBean> all = store.getAllUsers();
        assertEquals(3, all.size());
        assertEquals("carol", all.get(0).getName());
        assertEquals("bob", all.get(1).getName());
        assertEquals("alice", all.get(2).getName());
        assertEquals("1003", all.get(0).getUid());
        assertEquals("auto+Pass", all.get(0).getPass());
        assertEquals("pw-b", all.get(1).getPass());
        assertEquals("13800138000", all.get(1).getPhone());
        assertEquals("sess-1002", all.get(1).getSession());

        // 库里不存明文
        SQLiteDatabase raw = new UserDatabaseHelper(RuntimeEnvironment.getApplication()).getReadableDatabase();
        Cursor c = raw.rawQuery("select name, pass from tb_user where uid=?",
                new String[]{ContentDecoder.encode("1002")});
        assertTrue(c.moveToFirst());
        assertEquals(ContentDecoder.encode("bob"), c.getString(0));
        assertEquals(ContentDecoder.encode("pw-b"), c.getString(1));
        c.close();
        raw.close();

        UserBean bob = user("1002", "bobby", "pw-new", "normal", "4000");
        assertTrue(store.updateUser(bob));
        UserBean found = store.findUser("uid=?", new String[]{ContentDecoder.encode("1002")});
        assertEquals("bobby", found.getName());
        assertEquals("pw-new", found.getPass());
        assertEquals("bobby", store.getAllUsers().get(0).getName());

        assertTrue(store.deleteUser(bob));
        assertNull(store.findUser("uid=?", new String[]{ContentDecoder.encode("1002")}));
        assertEquals(2, store.getAllUsers().size());

        assertTrue(store.deleteAllUsers());
        assertNull(store.getAllUsers());
    }
}
