/*
 * Tests the urge message inbox of the current user, 101 in the seed. queryUrgeMsgByPage returns a
 * map with rows newest first, a next-page marker in "pageNumber" and the unread total in
 * "unreadSize". It can also filter to unread rows and search the content. modifyUrgeMsgRead marks
 * chosen messages, or all of the user's, as read, and delUrgeMsg deletes one message. Messages
 * with isread "1" count as unread.
 */
package kd.fi.fatvs.business.urge.helper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.servicehelper.QueryServiceHelper;
import kd.fi.fatvs.business.urge.UrgeSeed;

class UrgeMsgHelperTest {

    private static void seed() {
        UrgeSeed.seed(s -> {
            // Gives employee row 0 the position 催办专员, which each returned row reports as
            // "position".
            UrgeSeed.rows(s, "fatvs_employee").getJSONObject(0).put("position", JSON.parseObject("{\"id\":1,\"name\":\"催办专员\"}"));
            s.getJSONObject("entities").put("fatvs_urge_msg", JSON.parseArray("["
                    + msg(1, 101, "1", "单据B001待处理", "2026-12-01 09:00:00") + ","
                    + msg(2, 101, "1", "单据B002待处理", "2026-12-02 09:00:00") + ","
                    + msg(3, 101, "2", "单据B003已看过", "2026-12-03 09:00:00") + ","
                    + msg(4, 102, "1", "单据B004待处理", "2026-12-04 09:00:00") + "]"));
        });
    }

    /**
     * Builds one message row as JSON. urgeentityid equals the message id, so the handle URL's pkId
     * ends with that id.
     */
    private static String msg(long id, long user, String isread, String content, String time) {
        return "{\"id\":" + id + ",\"urgeuservalue\":" + user + ",\"isread\":\"" + isread + "\",\"content_tag\":\"" + content
                + "\",\"name\":\"逾期单据催办\",\"employee\":{\"id\":2001},\"urgeentityid\":\"" + id + "\",\"pchandleurl\":"
                + "\"https://h/?formId=ap_bill&pkId=\",\"urgeentityobj\":{\"id\":8001,\"number\":\"ap_bill\"},\"createtime\":\"" + time + "\"}";
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> rows(Map<String, Object> page) {
        return (List<Map<String, Object>>) page.get("rows");
    }

    @Test
    void inboxPagesNewestFirstWithUnreadCountAndSearch() {
        seed();
        // Page 1 of size 2 over user 101's three messages returns 2 as its next page.
        Map<String, Object> page = UrgeMsgHelper.queryUrgeMsgByPage(1, 2, false, null);
        assertEquals(2, page.get("pageNumber"));
        // Messages 1 and 2 are unread. Message 3 has isread "2", and message 4 belongs to user
        // 102.
        assertEquals(2, page.get("unreadSize"));
        Map<String, Object> first = rows(page).get(0);
        // Message 3, from 12-03, is user 101's newest; the newer message 4 belongs to another
        // user.
        assertEquals("单据B003已看过", first.get("content"));
        // The record id "3" is appended to the stored handle URL.
        assertEquals("https://h/?formId=ap_bill&pkId=3", first.get("pchandleurl"));
        assertEquals("小金 催办专员 ap_bill 12月3日", first.get("name") + " " + first.get("position") + " "
                + first.get("formid") + " " + first.get("createtime"));
        assertTrue(String.valueOf(first.get("image")).endsWith("/ierp/images/fatvs/xiaojin.png"));
        // A local user's image takes the address of the tenant at hand, not of the first one.
        System.setProperty("domain.contextUrl", "http://t2/ierp");
        try {
            assertEquals("http://t2/ierp/images/fatvs/xiaojin.png",
                    rows(UrgeMsgHelper.queryUrgeMsgByPage(1, 2, false, null)).get(0).get("image"));
        } finally {
            System.clearProperty("domain.contextUrl");
        }

        // Page 2 holds the last message, so the next-page marker is -1.
        assertEquals(-1, UrgeMsgHelper.queryUrgeMsgByPage(2, 2, false, null).get("pageNumber"));
        // true limits the rows to unread messages: 1 and 2.
        assertEquals(2, rows(UrgeMsgHelper.queryUrgeMsgByPage(1, 10, true, null)).size());
        assertEquals("单据B002待处理", rows(UrgeMsgHelper.queryUrgeMsgByPage(1, 10, false, "B002")).get(0).get("content"));
        // Page 0 gives an empty map.
        assertTrue(UrgeMsgHelper.queryUrgeMsgByPage(0, 10, false, null).isEmpty());
    }

    @Test
    void markChosenOrAllReadAndDelete() {
        seed();
        // Marks only message 1, leaving 2 unread.
        assertTrue(UrgeMsgHelper.modifyUrgeMsgRead(Collections.singletonList(1L)));
        assertEquals(1, UrgeMsgHelper.queryUrgeMsgByPage(1, 10, false, null).get("unreadSize"));
        assertTrue(UrgeMsgHelper.modifyUrgeMsgRead());
        // Nothing of user 101 is left unread, so marking all reports false.
        assertFalse(UrgeMsgHelper.modifyUrgeMsgRead());
        // Message 4, of user 102, is still unread: marking all touches only the current user's
        // messages.
        assertEquals("1", QueryServiceHelper.queryOne("fatvs_urge_msg", "isread", new kd.bos.orm.query.QFilter("id", "=", 4L)
                .toArray()).getString("isread"));

        assertTrue(UrgeMsgHelper.delUrgeMsg(2L));
        // Deleting an id that is already gone returns false.
        assertFalse(UrgeMsgHelper.delUrgeMsg(2L));
        assertEquals(2, rows(UrgeMsgHelper.queryUrgeMsgByPage(1, 10, false, null)).size());
    }
}
