/*
 * Runs the allocation task once over seeded allocations and repositories and checks each
 * allocation's status and enable flag afterwards.
 */
package kd.fi.gptas.business.knowledge.task;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.HashMap;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.stub.MemoryStore;
import kd.bos.stub.PlatformRunner;

class KnowledgeAllocateTaskTest {

    private static String allocation(long id, String status, long repo) {
        return "{'id':" + id + ",'status':'" + status + "','enable':'1','gairepo':{'id':" + repo + "}}";
    }

    private static String state(long id) {
        DynamicObject obj = BusinessDataServiceHelper.loadSingle(id, "gptas_klg_allocates");
        return obj.getString("status") + obj.getString("enable");
    }

    @Test
    void statusesFollowTheRepoAndFailedOnesAreDisabled() {
        // Allocation 6 points at repository 399 and allocation 7 at none, and neither exists in
        // gai_repo_info.
        PlatformRunner.seed(JSON.parseObject("{'entities':{'gptas_klg_allocates':["
                + allocation(1, "A", 301) + "," + allocation(2, "A", 302) + "," + allocation(3, "C", 303) + ","
                + allocation(4, "A", 304) + "," + allocation(5, "B", 305) + "," + allocation(6, "A", 399) + ","
                + "{'id':7,'status':'A','enable':'1'}],"
                + "'gai_repo_info':[{'id':301,'status':'C'},{'id':302,'status':'B'},{'id':303,'status':'E'},"
                + "{'id':304,'status':'A'},{'id':305,'status':'E'}]}}"));

        new KnowledgeAllocateTask().execute(RequestContext.get(), new HashMap<>());

        // Allocation 1 takes its repository's status C and stays enabled.
        assertEquals("C1", state(1));
        // Allocation 2 stays at A though its repository is at B.
        assertEquals("A1", state(2));
        // Allocation 3 moves from C to its repository's E and is disabled.
        assertEquals("E0", state(3));
        assertEquals("A1", state(4));
        // Allocation 5 stays at B though its repository is at E.
        assertEquals("B1", state(5));
        assertEquals("A1", state(6));
        // Only allocations 1 and 3 are expected to be saved.
        assertEquals(2, MemoryStore.getSaved().size());
    }
}
