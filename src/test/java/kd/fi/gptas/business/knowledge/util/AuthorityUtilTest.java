/*
 * Checks which knowledge areas a user may see through the user's roles and orgs, and which
 * enabled, existing repositories those areas give.
 */
package kd.fi.gptas.business.knowledge.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.TreeSet;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.stub.PlatformRunner;

class AuthorityUtilTest {

    @BeforeEach
    void seed() {
        // User 5 holds R1 in org 100, R2 in 200 and R3 in 300, org 100 alone is a control unit of
        // view 10 (the view for knowledge areas), and org 300 lies in view 11.
        PlatformRunner.seed(JSON.parseObject("{'entities':{"
                + "'bos_user':[{'id':1,'superuser':true},{'id':5,'roles':[{'org':100,'role':'R1'},{'org':200,'role':'R2'},"
                + "{'org':300,'role':'R3'}]},{'id':6,'roles':[{'org':200,'role':'R2'}]}],"
                + "'bd_ctrlview':[{'id':10,'entity':'gptas_knowledge_area'}],"
                + "'bos_org_structure':[{'id':1,'org':{'id':100},'isctrlunit':true,'view':{'id':10}},"
                + "{'id':2,'org':{'id':200},'isctrlunit':false,'view':{'id':10}},"
                + "{'id':3,'org':{'id':300},'isctrlunit':false,'view':{'id':11}}],"
                + "'gptas_knowledge_area':[{'id':41,'createorg':{'id':100}},"
                + "{'id':42,'createorg':{'id':100},'limitrole':[{'fbasedataid':{'id':'R9'}},{'fbasedataid':{'id':'R1'}}]},"
                + "{'id':43,'createorg':{'id':100},'limitrole':[{'fbasedataid':{'id':'R2'}}]},"
                + "{'id':44,'createorg':{'id':200}},{'id':45,'createorg':{'id':300},'limitrole':[{'fbasedataid':{'id':'R3'}}]}],"
                + "'gptas_klg_allocates':[{'id':51,'knowledgearea':{'id':41},'gairepo':{'id':301},'enable':'1'},"
                + "{'id':52,'knowledgearea':{'id':42},'gairepo':{'id':301},'enable':'1'},"
                + "{'id':53,'knowledgearea':{'id':45},'gairepo':{'id':302},'enable':'0'},"
                + "{'id':54,'knowledgearea':{'id':45},'gairepo':{'id':303},'enable':'1'},"
                + "{'id':55,'knowledgearea':{'id':41},'enable':'1'}],"
                + "'gai_repo_info':[{'id':301},{'id':302}]}}"));
    }

    @Test
    void areasThroughControlUnitOrgsAndRoles() {
        // User 5 gets 41 (org 100, no limit roles), 42 (limits include R1) and 45 (limit R3),
        // while 43, limited to R2, and 44, of org 200, are expected out.
        assertEquals(new HashSet<>(Arrays.asList(41L, 42L, 45L)), AuthorityUtil.getAreaList(5));
        assertEquals(Collections.emptySet(), AuthorityUtil.getAreaList(6));
        // User 7 has no user record and gets no areas, while superuser 1 gets all five.
        assertEquals(Collections.emptySet(), AuthorityUtil.getAreaList(7));
        assertEquals(5, AuthorityUtil.getAreaList(1).size());
    }

    @Test
    void enabledExistingReposOfTheAreas() {
        // Allocations 51 and 52 both give 301, listed once, 53 is disabled, 54's repository 303
        // does not exist and 55 has none.
        assertEquals("[301]", AuthorityUtil.queryGaiRepoIds(new TreeSet<>(Arrays.asList(41L, 42L, 45L))).toString());
        assertEquals(Collections.emptyList(), AuthorityUtil.queryGaiRepoIds(Collections.emptySet()));
    }
}
