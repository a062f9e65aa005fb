/*
 * Tests the urge content helper on seeded bills. separateType turns a scheme's content template
 * into one text per user and record, in each user's language, and fills a map with each user's
 * language. combineType adds per-user counts and sums into a map that the caller keeps between
 * rounds. formatCombineContent then turns those totals into one text per user. Scheme rows 0 and 1
 * of the seed supply a per-record template and a merged template.
 */
package kd.fi.fatvs.business.urge.helper;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONObject;

import kd.fi.fatvs.business.urge.UrgeSeed;

class FATVSUrgeContentHelperTest {

    /**
     * Reads the "contentjson_tag" template of the scheme row at position scheme in the seeded
     * "fatvs_urge_scheme" table.
     */
    private static String content(JSONObject seed, int scheme) {
        return UrgeSeed.rows(seed, "fatvs_urge_scheme").getJSONObject(scheme).getString("contentjson_tag");
    }

    /**
     * Maps each {billId, userId} pair to bill id → users. A bill given twice gets both users in
     * order. Keys are boxed Long, so they match the Long record ids passed next to them.
     */
    private static Map<Object, List<Long>> users(long[]... billUsers) {
        Map<Object, List<Long>> map = new HashMap<>();
        for (long[] pair : billUsers) {
            map.computeIfAbsent(pair[0], k -> new ArrayList<>()).add(pair[1]);
        }
        return map;
    }

    @Test
    void separateTextsInEachUsersLanguageWithEntryValuesJoinedAndSummed() {
        JSONObject seed = UrgeSeed.seed();
        Map<Long, String> langs = new HashMap<>();
        // Gives user → (record id → text). Filling langs is a side effect of the same call.
        Map<Long, Map<Object, String>> texts = FATVSUrgeContentHelper.separateType(content(seed, 0), langs, "ap_bill",
                Arrays.asList(1L, 2L), users(new long[] {1, 101}, new long[] {2, 102}));

        // Bill 1's two entry lines are joined with ";" and their amounts summed: 100 in all.
        assertEquals("单据B001（暂存）金额100，明细：差旅;餐费，明细合计100。", texts.get(101L).get(1L));
        // The combo item's name is the request's language; the texts are the user's.
        assertEquals("Bill B002 (已提交) amount 250, lines: 会议, lines total 250.", texts.get(102L).get(2L));
        // User 102's language is recorded as en_US, which is why the English template was used for
        // that user.
        assertEquals("en_US", langs.get(102L));
    }

    @Test
    void mergedTextsCountRecordsAndSumAmountsPerUser() {
        JSONObject seed = UrgeSeed.seed();
        Map<Long, Map<String, BigDecimal>> values = new HashMap<>();
        // Bill 2 has two users, so its amount counts toward both 101 and 102.
        Map<Object, List<Long>> users = users(new long[] {1, 101}, new long[] {2, 101}, new long[] {2, 102});
        FATVSUrgeContentHelper.combineType(content(seed, 1), values, "ap_bill", Arrays.asList(1L, 2L), users);
        // A later round adds to what the earlier ones gave.
        FATVSUrgeContentHelper.combineType(content(seed, 1), values, "ap_bill", Arrays.asList(3L), users(new long[] {3, 101}));

        // User 101 ends with bills 1, 2 and 3 from both rounds, giving 3 records and 100 + 250 +
        // 80 = 430. User 102 has only bill 2: 1 record, 250.
        Map<Long, String> texts = FATVSUrgeContentHelper.formatCombineContent(content(seed, 1), new HashMap<>(), values,
                new HashSet<>(Arrays.asList(101L, 102L)));
        assertEquals("您有3张逾期单据，合计430元。", texts.get(101L));
        assertEquals("您有1张逾期单据，合计250元。", texts.get(102L));
    }

    @Test
    void entryCountAndSumOverMergedRecords() {
        JSONObject seed = UrgeSeed.seed();
        // Counts and sums the entry lines rather than the bills. The "posttext" "/" follows the
        // count's text.
        String entryContent = "[{\"function\":\"count\",\"urgeobj\":\"entryentity.expense\",\"posttext\":\"/\"},"
                + "{\"function\":\"sum\",\"urgeobj\":\"entryentity.expense\"}]";
        Map<Long, Map<String, BigDecimal>> values = new HashMap<>();
        FATVSUrgeContentHelper.combineType(entryContent, values, "ap_bill", Arrays.asList(1L, 2L),
                users(new long[] {1, 101}, new long[] {2, 101}));

        // Bill 1 has two lines and bill 2 has one, so the count is 3. The line sum is 100 + 250 =
        // 350.
        assertEquals("3/350", FATVSUrgeContentHelper.formatCombineContent(entryContent, new HashMap<>(), values,
                new HashSet<>(Arrays.asList(101L))).get(101L));
        // An empty template yields an empty map, not one entry per user.
        assertEquals(0, FATVSUrgeContentHelper.separateType("", new HashMap<>(), "ap_bill", Arrays.asList(1L),
                users(new long[] {1, 101})).size());
    }
}
