/*
 * ExtPropConditionMatcher filters an entity's record ids by a condition JSON. The condition can
 * mix standard fields, the entity's extension properties and extension properties of referenced
 * base data, joined by and/or. Matching ids keep their input order.
 */
package kd.fi.fatvs.business.urge.matcher;

import static kd.fi.fatvs.business.urge.UrgeSeed.condition;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.fi.fatvs.business.urge.UrgeSeed;

class ExtPropConditionMatcherTest {

    /**
     * Ids of the four seeded ap_bill records.
     */
    private static final List<Object> IDS = Arrays.asList(1L, 2L, 3L, 4L);

    private static List<Object> match(String conJson) {
        // Passes a fresh copy each time so the shared list is never handed to the matcher.
        return new ExtPropConditionMatcher("ap_bill", conJson).match(new ArrayList<>(IDS));
    }

    @Test
    void extensionConditionKeepsOnlyMatchingRecords() {
        UrgeSeed.seed();
        // Bills 1, 2 and 4 are overdue.
        assertEquals(Arrays.asList(1L, 2L, 4L), match(condition("overdue", "=", "true")));
        // Any text other than a true word is false, so "no" keeps the records that are not overdue.
        assertEquals(Arrays.asList(3L), match(condition("overdue", "=", "no")));
    }

    @Test
    void withoutConditionAllPass() {
        UrgeSeed.seed();
        List<Object> ids = new ArrayList<>(IDS);
        // With no condition, the very list passed in is returned. An empty filterRow also keeps
        // all ids.
        assertSame(ids, new ExtPropConditionMatcher("ap_bill", null).match(ids));
        assertEquals(IDS, match("{\"filterRow\":[]}"));
    }

    @Test
    void standardAndReferencedBaseDataExtensionFields() {
        UrgeSeed.seed(s -> {
            UrgeSeed.addResigned(s);
            // Marks bos_user row 1 as resigned. Only bill 2's applier is that user, and "1" reads
            // as true.
            UrgeSeed.rows(s, "bos_user").getJSONObject(1).put("resigned", true);
        });
        assertEquals(Arrays.asList(2L), match(condition("applier.resigned", "=", "1")));
        // A standard field and an extension field in one condition, joined by or.
        assertEquals(Arrays.asList(2L, 3L, 4L), match("{\"filterRow\":[{\"fieldName\":\"amount\",\"compareType\":\"<\","
                + "\"value\":[\"90\"]},{\"fieldName\":\"applier.resigned\",\"compareType\":\"=\",\"value\":[\"y\"],"
                + "\"logic\":\"or\"}]}"));
    }
}
