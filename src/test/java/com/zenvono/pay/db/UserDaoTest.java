/*
 * Stores two accounts through UserDao in a freshly installed database. It reads them back with
 * getAllUsers and also straight from the SQLite file under StorageUtil.rootDir, then updates them
 * with saveUser, updateToken and setOffline. user builds each UserInfo from JSON with the keys
 * user_id, user_name, token and foreign_token.
 */
package com.zenvono.pay.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.fenbenia.runner.TestEnv;
import com.zenvono.pay.entity.UserInfo;
import com.zenvono.pay.utils.StorageUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;

/** The accounts the SDK keeps on the device, as the login screens store and read them. */
@RunWith(RobolectricTestRunner.class)
public class UserDaoTest {

    private static UserInfo user(String id, String name, String token, String foreignToken) throws Exception {
        return UserInfo.fromJson(new JSONObject().put("user_id", id).put("user_name", name).put("token", token)
                .put("foreign_token", foreignToken).toString());
    }

    @Test
    public void keepsUsersAndReadsThemBack() throws Exception {
        TestEnv.freshInstall();
        UserDao dao = UserDao.getInstance(RuntimeEnvironment.getApplication());
        dao.saveUser(user("u1", "Zoë 玩家", "t1", "fb1"));
        // The short sleeps give each save a later time, so the newest-first order is fixed.
        Thread.sleep(5);
        dao.saveUser(user("u2", "player2", "t2", ""));

        // newest login first; saving a user marks the others offline; names read back as saved
        List<UserInfo> users = dao.getAllUsers();
        assertEquals(2, users.size());
        assertEquals("player2", users.get(0).getName());
        assertEquals(1, users.get(0).getStatus());
        assertEquals("Zoë 玩家", users.get(1).getName());
        assertEquals("t1", users.get(1).getToken());
        assertEquals(0, users.get(1).getStatus());
        // The file is opened read-only alongside the DAO. The stored name column must differ from
        // the plain name, even though getAllUsers returns the name as saved.
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(new File(StorageUtil.rootDir, SdCardDbHelper.DB_NAME)
                .getPath(), null, SQLiteDatabase.OPEN_READONLY);
             Cursor names = db.rawQuery("select name from user where uid = ?", new String[]{"u2"})) {
            names.moveToFirst();
            assertNotEquals("player2", names.getString(0));
        }

        // the same uid again updates its row; a cleared token falls back to the foreign token
        Thread.sleep(5);
        dao.saveUser(user("u1", "Zoë 玩家", "t1b", "fb1"));
        // u1's token is cleared right after its re-save, so reading it back must give the foreign
        // token fb1.
        dao.updateToken("u1", "");
        dao.setOffline("u2");
        users = dao.getAllUsers();
        assertEquals(2, users.size());
        // The re-saved u1 is now newest and has status 1, while setOffline left u2 at 0.
        assertEquals("u1", users.get(0).getUid());
        assertEquals("fb1", users.get(0).getToken());
        assertEquals(1, users.get(0).getStatus());
        assertEquals(0, users.get(1).getStatus());
    }
}
