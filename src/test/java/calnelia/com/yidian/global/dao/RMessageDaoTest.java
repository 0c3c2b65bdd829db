/*
 * Fills the chat table with 28 messages for two owners before each test. The tests then check four
 * query shapes: paging one conversation newest first, unread counts split by the st column,
 * marking a conversation read while skipping st 2, and a GROUP BY query giving one row per chat
 * partner. Conditions passed to one where call, or added by later calls, are combined with AND.
 */
package calnelia.com.yidian.global.dao;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import calnelia.com.yidian.bean.RMessage;
import de.greenrobot.dao.query.WhereCondition;

/** Chat messages stored and queried the way MessageManager writes its queries (page size 20). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RMessageDaoTest {
    private static final int UNREAD = 0;
    private static final int READ = 1;
    private RMessageDao dao;

    @Before
    public void openDatabase() {
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(RuntimeEnvironment.getApplication(), "yidian.db", null);
        dao = new DaoMaster(helper.getWritableDatabase()).newSession().getRMessageDao();
        // Conversation me/a gets dates 1 to 25. Every third date (3, 6 ... 24, eight messages)
        // gets st 1 and the other 17 get st 0; date 26 below adds one st 2 message, for 26 in all.
        for (long d = 1; d <= 25; d++) {
            dao.insert(message("me", "a", d % 3 == 0 ? 1 : 0, d));
        }
        dao.insert(message("me", "a", 2, 26));
        dao.insert(message("me", "b", 0, 100));
        // One more message for me with partner b and one for another owner, all unread, so the
        // owner filter and a second partner show in the counts.
        dao.insert(message("other", "c", 0, 200));
    }

    /**
     * Every message is built unread, and its date is the only ordering key.
     */
    private static RMessage message(String belongId, String chatToId, int st, long date) {
        return new RMessage(null, chatToId, belongId, 1, st, 0, UNREAD, date, "nick", "head", 1, 0,
                "msg" + date, "{}", null, null, true, 2, false, "info", "1", 30);
    }

    @Test
    public void pagesOfAConversationNewestFirst() {
        List<RMessage> page1 = page("me", "a", 1, 0);
        assertEquals(20, page1.size());
        assertEquals(Long.valueOf(26), page1.get(0).getDate());
        // Newest first, page 1 holds dates 26 down to 7.
        assertEquals(Long.valueOf(7), page1.get(19).getDate());
        // Messages added while the screen is open shift the next page by that many.
        List<RMessage> page2 = page("me", "a", 2, 2);
        // The offset (2 - 1) * 20 + 2 = 22 skips to date 4, leaving dates 4, 3, 2 and 1.
        assertEquals(4, page2.size());
        assertEquals(Long.valueOf(4), page2.get(0).getDate());

        // The newest message is the st 2 one, and its other fields check that the constructor's
        // values round-trip.
        RMessage read = page1.get(0);
        assertEquals("me", read.getBelongId());
        assertEquals("a", read.getChatToId());
        assertEquals(Integer.valueOf(2), read.getSt());
        assertEquals(Boolean.TRUE, read.getIsPhotoSent());
        assertEquals(Boolean.FALSE, read.getPageHeader());
        assertEquals("info", read.getMsgInfo());
        assertEquals(Integer.valueOf(30), read.getAge());
    }

    @Test
    public void unreadCountsAndMarkingAConversationRead() {
        // me has 27 unread messages. St 0 gives 17 from a plus 1 from b, or 18; st 1 gives the
        // eight; and st not 0 gives those eight plus the st 2 one, or 9.
        assertEquals(27, unread(dao.queryBuilder().where(RMessageDao.Properties.BelongId.eq("me"))));
        assertEquals(18, unread(dao.queryBuilder().where(RMessageDao.Properties.BelongId.eq("me"),
                RMessageDao.Properties.St.eq(0))));
        assertEquals(8, unread(dao.queryBuilder().where(RMessageDao.Properties.BelongId.eq("me"),
                RMessageDao.Properties.St.eq(1))));
        assertEquals(9, unread(dao.queryBuilder().where(RMessageDao.Properties.BelongId.eq("me"),
                RMessageDao.Properties.St.notEq(0))));

        // markConversationRead leaves voice messages (st 2) unread.
        List<RMessage> conversation = dao.queryBuilder().where(RMessageDao.Properties.BelongId.eq("me"),
                RMessageDao.Properties.ChatToId.eq("a")).list();
        for (RMessage m : conversation) {
            if (m.getSt() != 2) {
                m.setIsRead(READ);
            }
        }
        dao.updateInTx(conversation);
        // 25 of the 26 messages are marked read, leaving only the st 2 one; with b's message, me
        // has 2 unread.
        assertEquals(1, unread(dao.queryBuilder().where(RMessageDao.Properties.BelongId.eq("me"),
                RMessageDao.Properties.ChatToId.eq("a"))));
        assertEquals(2, unread(dao.queryBuilder().where(RMessageDao.Properties.BelongId.eq("me"))));

        dao.deleteInTx(conversation);
        assertEquals(0, dao.queryBuilder().where(RMessageDao.Properties.ChatToId.eq("a")).count());
        // Deleting conversation a leaves b's message and the other owner's message.
        assertEquals(2, dao.count());
    }

    @Test
    public void sessionsAreOnePerPartnerLatestFirst() {
        // The raw condition text puts GROUP BY ahead of the builder's ORDER BY and LIMIT.
        // Whichever row stands for partner a, its date is at most 26, below b's 100, so b comes
        // first.
        List<RMessage> sessions = dao.queryBuilder()
                .where(new WhereCondition.StringCondition(RMessageDao.Properties.BelongId.columnName
                        + " = ? GROUP BY " + RMessageDao.Properties.ChatToId.columnName, "me"))
                .orderDesc(RMessageDao.Properties.Date).limit(20).offset(0).list();
        List<String> partners = new ArrayList<>();
        for (RMessage m : sessions) {
            partners.add(m.getChatToId());
        }
        assertEquals("[b, a]", partners.toString());
    }

    private List<RMessage> page(String belongId, String chatToId, int page, int existingCount) {
        return dao.queryBuilder()
                .where(RMessageDao.Properties.BelongId.eq(belongId), RMessageDao.Properties.ChatToId.eq(chatToId))
                .limit(20).offset((page - 1) * 20 + existingCount)
                .orderDesc(RMessageDao.Properties.Date).list();
    }

    /**
     * Adds the unread condition to the builder passed in, so each call needs a fresh builder.
     */
    private static long unread(de.greenrobot.dao.query.QueryBuilder<RMessage> query) {
        return query.where(RMessageDao.Properties.IsRead.eq(UNREAD)).count();
    }
}
