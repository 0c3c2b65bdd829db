/*
 * Writes a User through a greenDAO session opened on the app's database file, then reads it back
 * by account through a second session on the same helper. The insert gives the id, the update
 * stores a field set after the insert, and a query for another account counts zero.
 */
package calnelia.com.yidian.global.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import calnelia.com.yidian.bean.User;

/** The saved user, stored and read back by account as AppContext does, in the app's database file. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UserDaoTest {

    @Test
    public void storesUserAndReadsItBackByAccount() {
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(RuntimeEnvironment.getApplication(), "yidian.db", null);
        UserDao dao = new DaoMaster(helper.getWritableDatabase()).newSession().getUserDao();
        User user = new User();
        user.setAccount("10001");
        user.setNickName("Nick");
        user.setGender(1);
        // insert writes the generated key back into the passed entity, so the update below
        // addresses the same row.
        dao.insert(user);
        assertNotNull(user.getId());
        user.setSignature("hello");
        dao.update(user);

        // A new session has its own identity scope, so this read comes from the database and not
        // from the object cached by the first session.
        UserDao fresh = new DaoMaster(helper.getWritableDatabase()).newSession().getUserDao();
        User read = fresh.queryBuilder().where(UserDao.Properties.accountProperty.eq("10001")).unique();
        assertEquals("Nick", read.getNickName());
        assertEquals("hello", read.getSignature());
        assertEquals(Integer.valueOf(1), read.getGender());
        assertEquals(0, fresh.queryBuilder().where(UserDao.Properties.accountProperty.eq("10002")).count());
    }
}
