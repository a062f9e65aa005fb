/*
 * Checks the allocation helper: status changes and their effect on the enable flag, group and
 * child lookups, creating, querying and deleting a repository from a form model, and listing index
 * methods.
 */
package kd.fi.gptas.business.knowledge;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.field.ComboItem;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.stub.FormDataModel;
import kd.bos.stub.MemoryStore;
import kd.bos.stub.PlatformRunner;

class KnowledgeAllocateHelperTest {

    @BeforeEach
    void seed() {
        PlatformRunner.seed(JSON.parseObject("{'entities':{"
                + "'gptas_klg_allocates':[{'id':1,'status':'A','enable':'0','group':{'id':71},'gairepo':{'id':301}}],"
                + "'gptas_klggroups':[{'id':71},{'id':72,'parent':{'id':71}}],"
                + "'gai_index_method':[{'name':'向量','number':'vector'}]}}"));
    }

    private static String state() {
        DynamicObject obj = BusinessDataServiceHelper.loadSingle(1L, "gptas_klg_allocates");
        // Joins status, enable flag and repository id, so status C, enabled, repository 301 reads
        // "C1301".
        return obj.getString("status") + obj.getString("enable") + obj.getLong("gairepo");
    }

    @Test
    void statusChangesEnableOnlyWhenFinished() {
        KnowledgeAllocateHelper.changeStatus(1L, "C");
        assertEquals("C1301", state());
        // Repeating status C is expected to save nothing, leaving one saved object.
        KnowledgeAllocateHelper.changeStatus(1L, "C");
        assertEquals(1, MemoryStore.getSaved().size());
        KnowledgeAllocateHelper.changeStatus(1L, "E");
        assertEquals("E0301", state());

        // The repository moves to 302 while the flag stays 0, so this call is expected to leave
        // enable alone.
        KnowledgeAllocateHelper.changeGaiRepoAndStatus(1L, "C", 302L);
        assertEquals("C0302", state());

        // Group 72 is a child of 71 and holds no allocation, unlike 71.
        assertTrue(KnowledgeAllocateHelper.existAllocate(71));
        assertFalse(KnowledgeAllocateHelper.existAllocate(72));
        assertTrue(KnowledgeAllocateHelper.existChildNode(71));
        assertFalse(KnowledgeAllocateHelper.existChildNode(72));
    }

    @Test
    void repoIsCreatedFromTheFormQueriedAndDeleted() {
        DynamicObject form = PlatformRunner.toDynamicObject("gptas_repo", JSON.parseObject("{'name':{'zh_CN':'制度'},"
                + "'useorg':{'id':100},'desc':'d','index_method':'vector','doc_manage':[{'file_name':'a.pdf','file_size':12}]}"));
        IDataModel model = new FormDataModel(form);

        long id = (Long) KnowledgeAllocateHelper.createRepo(model);

        Map<String, Object> info = KnowledgeAllocateHelper.queryRepoInfo(id);
        // A new repository is expected at status A, with name, use org and index method taken from
        // the form.
        assertEquals("A/制度/100/vector", info.get("status") + "/" + info.get("name") + "/" + info.get("useorg") + "/"
                + info.get("indexmethod"));
        // The document row's file_name is expected back under the JSON key fileName.
        assertTrue(info.get("fileinfos").toString().contains("\"fileName\":\"a.pdf\""));
        assertTrue(KnowledgeAllocateHelper.deleteRepoById(id));
        // A second delete finds nothing and is expected to return false.
        assertFalse(KnowledgeAllocateHelper.deleteRepoById(id));
        assertNull(KnowledgeAllocateHelper.queryRepoInfo(id));

        // The change is made on the form the model was built on, and without a use org creation is
        // expected to give 0 instead of an id.
        form.set("useorg", null);
        assertEquals(0, KnowledgeAllocateHelper.createRepo(model));
    }

    @Test
    void indexMethodsBecomeComboItems() {
        ComboItem item = KnowledgeAllocateHelper.queryIndexMethod().get(0);

        // The method number becomes the item value and its name the caption.
        assertEquals("vector:向量", item.getValue() + ":" + item.getCaption());
    }
}
