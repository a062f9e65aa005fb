/*
 * Runs the urge schedule task for one scheme and checks three things: the messages sent through
 * the message center, the message rows in fatvs_urge_msg and the execution records in
 * fatvs_urgeexecd. Scheme 5001 urges each matching record on its own and writes execution records
 * that stop repeats within a cooldown. Scheme 5002 merges per user, writes no execution records
 * and sends again on every run.
 */
package kd.fi.fatvs.business.urge.task;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.workflow.MessageCenterServiceHelper;
import kd.bos.stub.MemoryStore;
import kd.fi.fatvs.business.urge.UrgeSeed;

class FATVSUrgeExecuteScheduleTaskTest {

    /**
     * The task reads the scheme id from the key "schemaId".
     */
    private static void run(long schemeId) {
        new FATVSUrgeExecuteScheduleTask().execute(RequestContext.get(), Collections.singletonMap("schemaId", schemeId));
    }

    /** {@code user:content} of each message sent, in order. */
    private static List<String> sent() {
        return MessageCenterServiceHelper.getSentMessages().stream().map(m -> m.getUserIds().get(0) + ":"
                + m.getMessageContent().getLocaleValue().replaceAll(".*<p>(.*)</p></div>", "$1")).collect(Collectors.toList());
    }

    /**
     * Each row prints as entity{field=value, ...}, so lists can be compared as strings.
     */
    private static List<String> saved(String entity, String fields) {
        return QueryServiceHelper.query(entity, fields, null).stream().map(DynamicObject::toString).collect(Collectors.toList());
    }

    @Test
    void separateFieldUserSchemeUrgesMatchingRecordsOncePerCooldown() {
        UrgeSeed.seed();
        run(5001L);

        // Bill 3 is not overdue, bill 4 is below the base condition's amount.
        assertEquals(Arrays.asList("101:单据B001（暂存）金额100，明细：差旅;餐费，明细合计100。",
                "102:Bill B002 (已提交) amount 250, lines: 会议, lines total 250."), sent());
        // One message row per urge sent.
        assertEquals(2, saved("fatvs_urge_msg", "urgeuservalue,urgeentityid,isread").size());
        assertEquals(2, saved("fatvs_urgeexecd", "dataid,urgeobjid").size());

        MessageCenterServiceHelper.clearSentMessages();
        // Clears sent messages and the store's journal so the second run is measured alone.
        MemoryStore.clearJournal();
        run(5001L);
        assertTrue(sent().isEmpty());
        // The second run, within the cooldown, neither sends nor saves.
        assertTrue(MemoryStore.getSaved().isEmpty());
    }

    @Test
    void recordWithAnEmptyUserFieldIsUrgedToUserZeroAndRunsAgain() {
        // Removes the applier from bill 1.
        UrgeSeed.seed(s -> UrgeSeed.rows(s, "ap_bill").getJSONObject(0).remove("applier"));
        run(5001L);
        run(5001L);

        // The empty user reads as id 0; the second run, within the cooldown, sends nothing.
        assertEquals(2, sent().size());
        // Bill 1's execution record holds user 0, and it still blocks the second run.
        assertEquals("[fatvs_urgeexecd{dataid=1, urgeobjid=0}, fatvs_urgeexecd{dataid=2, urgeobjid=102}]",
                saved("fatvs_urgeexecd", "dataid,urgeobjid").toString());
    }

    @Test
    void mergedUserSchemeSendsOneCountedMessagePerUserWithoutCooldown() {
        UrgeSeed.seed();
        run(5002L);
        run(5002L);

        List<String> sent = sent();
        assertEquals(4, sent.size());
        // The first run's two messages may come in either order.
        assertTrue(sent.subList(0, 2).contains("101:您有2张逾期单据，合计350元。"));
        assertTrue(sent.subList(0, 2).contains("102:您有2张逾期单据，合计350元。"));
        // Merged schemes leave no execution records, so the second run sends again.
        assertEquals(0, saved("fatvs_urgeexecd", "id").size());
        assertEquals(Collections.nCopies(4, "fatvs_urge_msg{whethermerge=1}"), saved("fatvs_urge_msg", "whethermerge"));
    }
}
