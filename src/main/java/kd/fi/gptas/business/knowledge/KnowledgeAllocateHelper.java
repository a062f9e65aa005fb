/*
 * Keeps knowledge-base allocation rows in gptas_klg_allocates in step with repositories held by a
 * remote service, reached through DispatchServiceHelper.invokeBizService on GaiRagService. The
 * status methods load allocation rows, derive enable from status ("C" gives "1", anything else
 * "0") and save them; batchChangeStatus fetches each row's remote status through queryRepoInfo.
 * Query methods select rows by group, parent or status. The remote wrappers build parameters, read
 * the data entry of the reply, log and swallow exceptions, and return null, 0 or false instead of
 * throwing.
 */
package kd.fi.gptas.business.knowledge;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.field.ComboItem;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class KnowledgeAllocateHelper {
    private static final Log log = LogFactory.getLog(KnowledgeAllocateHelper.class);

    /**
     * 更新知识库关联表状态
     *
     * @param id
     * @param status
     */
    public static void changeStatus(Object id, Object status) {
        // status must be non-null, since equals is called on it; the id is loaded as a single row
        // of the allocation entity.
        DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingle(id, "gptas_klg_allocates");
        // An unchanged status returns early with no save.
        if (status.equals(dynamicObject.getString("status"))) {
            return;
        }
        // Only status C enables the row; for example status A sets enable to 0 before the new
        // status is stored.
        if (!status.equals("C")) {
            dynamicObject.set("enable", "0");
        } else {
            dynamicObject.set("enable", "1");
        }
        dynamicObject.set("status", status);
        SaveServiceHelper.update(dynamicObject);
    }

    /**
     * 变更增强知识库相关表
     *
     * @param id
     * @param status
     * @param gairepo
     */
    public static void changeGaiRepoAndStatus(Object id, Object status, Object gairepo) {
        // Unlike changeStatus there is no early return, and enable is set to 0 whatever the
        // status, so the row stays disabled until a later change to C.
        DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingle(id, "gptas_klg_allocates");
        dynamicObject.set("enable", "0");
        dynamicObject.set("status", status);
        dynamicObject.set("gairepo", gairepo);
        SaveServiceHelper.update(dynamicObject);
    }


    /**
     * 还原知识库
     *
     * @param dynamicObjects
     */
    public static void batchChangeStatus(DynamicObject[] dynamicObjects, boolean notChange) {
        for (DynamicObject allocate : dynamicObjects) {
            // Each row has its own try block, so one failing row is logged and the loop goes on
            // with the next.
            try {
                long gairepo = allocate.getLong("gairepo");
                String oldStatus = allocate.getString("status");
                // Rows with no linked repository (gairepo 0) are skipped without a remote call.
                if (0 == gairepo) {
                    continue;
                }
                Map<String, Object> map = queryRepoInfo(gairepo);
                // Skips when the lookup failed (null), returned an empty map, or reports the
                // status already stored on the row.
                if (map == null || map.size() <= 0 || oldStatus.equals(map.get("status"))) {
                    continue;
                }
                //如果状态是排队中或者加工中，跳过
                if ("A".equals(map.get("status")) || "B".equals(map.get("status"))) {
                    continue;
                }
                //如果是错误状态，enable直接为0
                if (!map.get("status").equals("C")) {
                    allocate.set("enable", "0");
                } else {
                    // With notChange true a C status is stored but enable keeps its loaded value;
                    // for example stored B, remote C, notChange true gives status C and an
                    // unchanged enable.
                    if (!notChange) {
                        allocate.set("enable", "1");
                    }
                }
                // The row passed in is changed in place before saving, so a caller holding the
                // array sees the new values.
                allocate.set("status", map.get("status"));
                //更新状态
                SaveServiceHelper.update(allocate);
            } catch (Exception e) {
                log.error("updateAllocateStatus error ", e);
            }
        }
    }

    /**
     * 查询当前移动的节点是否已被知识库关联
     *
     * @param nodeid
     * @return
     */
    public static boolean existAllocate(long nodeid) {
        // exists reports whether at least one allocation row has this node as its group.
        QFilter filter = new QFilter("group", "=", nodeid);
        return QueryServiceHelper.exists("gptas_klg_allocates", filter.toArray());
    }

    /**
     * 查询当前节点需要还原的知识库
     *
     * @param nodeid
     * @return
     */
    public static DynamicObject[] queryAllNeedChangeStatusByGroup(long nodeid) {
        // Selects rows not in status B that have a linked repository, within one group; only the
        // fields batchChangeStatus reads and updates are loaded.
        QFilter filter = new QFilter("status", "!=", "B");
        filter.and("gairepo", ">", 0);
        filter.and("group", "=", nodeid);
        return BusinessDataServiceHelper.load("gptas_klg_allocates", "id,gairepo,status,enable", filter.toArray());
    }


    /**
     * 是否有子节点
     *
     * @param currentNodeId
     * @return
     */
    public static boolean existChildNode(long currentNodeId) {
        // Looks in the group table for any row whose parent is this node.
        QFilter filter = new QFilter("parent", "=", currentNodeId);
        return QueryServiceHelper.exists("gptas_klggroups", filter.toArray());
    }

    /**
     * 查询状态不为B需要还原的知识库
     *
     * @return
     */
    public static DynamicObject[] queryAllNeedChangeStatus() {
        // Same selection as queryAllNeedChangeStatusByGroup without the group condition, so rows
        // of every group are returned.
        QFilter filter = new QFilter("status", "!=", "B");
        filter.and("gairepo", ">", 0);
        return BusinessDataServiceHelper.load("gptas_klg_allocates", "id,gairepo,status,enable", filter.toArray());
    }


    /**
     * 查询知识库向量化方式
     *
     * @return
     */
    public static List<ComboItem> queryIndexMethod() {
        try {
            List<ComboItem> list = new ArrayList<>(16);
            // Called with no arguments; the reply is read as a map whose data entry lists objects
            // carrying name and number.
            Map<String, Object> result = (Map<String, Object>) DispatchServiceHelper.invokeBizService("ai", "gai", "GaiRagService", "queryIndexMethod", new Object[]{});
            log.info("queryIndexMethod : {}", result);
            // An empty reply or missing data yields null rather than an empty list, so callers
            // must handle null.
            if (CollectionUtils.isEmpty(result) || Objects.isNull(result.get("data"))) {
                return null;
            }
            // Data is round-tripped through JSON into a plain list; each element is cast to
            // LinkedHashMap, so any other element shape throws and the catch turns it into null.
            List<Object> data = SerializationUtils.fromJsonString(SerializationUtils.toJsonString(result.get("data")), List.class);
            for (Object item : data) {
                 LinkedHashMap<String, String> indexMethod = (LinkedHashMap<String, String>) item;
                 String name = indexMethod.get("name");
                 String number = indexMethod.get("number");
                 ComboItem comboItem = new ComboItem();
                 // name becomes the caption shown, number the stored combo value.
                 comboItem.setCaption(new LocaleString(name));
                 comboItem.setValue(number);
                 list.add(comboItem);
            }
            return list;
        } catch (Exception e) {
            log.error("queryIndexMethod exec error : ", e);
        }
        return null;
    }


    /**
     * 创建知识库
     *
     * @return
     */
    public static Object createRepo(IDataModel model) {
        try {
            Map<String, Object> param = new HashMap<>(8);
            // name must hold a localized value and useorg a referenced row; if either is empty the
            // cast or getLong throws and the method returns 0.
            param.put("name", ((OrmLocaleValue)model.getValue("name")).getLocaleValue());
            param.put("useOrg",((DynamicObject)model.getValue("useorg")).getLong("id"));
            param.put("desc", model.getValue("desc"));
            param.put("indexMethod", model.getValue("index_method"));
            param.put("type", model.getValue("type"));
            param.put("chunkStrategy", model.getValue("chunk_strategy"));
            DynamicObjectCollection dynamicObjects = model.getEntryEntity("doc_manage");
            // fileInfos is added only when the doc_manage entry has rows, so an empty entry sends
            // no file list at all.
            if (!CollectionUtils.isEmpty(dynamicObjects)){
                List<Map<String, Object>> fileParams = new ArrayList<>(8);
                for (DynamicObject doc : dynamicObjects) {
                    Map<String, Object> fileParam = new HashMap<>(8);
                    fileParam.put("filePath", doc.getString("file_path"));
                    fileParam.put("fileName", doc.getString("file_name"));
                    fileParam.put("fileSize", doc.getInt("file_size"));
                    fileParam.put("fileType", doc.getString("file_type"));
                    fileParams.add(fileParam);
                }
                param.put("fileInfos", fileParams);
            }
            log.info("createRepo param : {}", param.toString());
            // All parameters travel as one JSON string argument.
            Map<String, Object> result = (Map<String, Object>) DispatchServiceHelper.invokeBizService("ai", "gai", "GaiRagService", "createRepo", new Object[]{SerializationUtils.toJsonString(param)});
            log.info("createRepo : {}", result);
            // Only an errMsg of exactly success counts; any other reply returns 0, the same value
            // batchChangeStatus treats as no linked repository.
            if (CollectionUtils.isEmpty(result) || !"success".equals(result.get("errMsg"))) {
                return 0;
            }
            return result.get("data");
        } catch (Exception e) {
            log.error("createRepo exec error : ", e);
        }
        return 0;
    }


    /**
     * 获取知识库信息
     *
     * @return
     */
    public static Map<String, Object> queryRepoInfo(Long repoId) {
        try {
            Map<String, Object> result = (Map<String, Object>) DispatchServiceHelper.invokeBizService("ai", "gai", "GaiRagService", "queryRepoInfo", new Object[]{repoId});
            log.info("queryRepoInfo : {}", result);
            if (CollectionUtils.isEmpty(result) || !"success".equals(result.get("errMsg"))) {
                return null;
            }
            // The data payload is converted through JSON into a map; batchChangeStatus reads its
            // status key.
            return SerializationUtils.fromJsonString(SerializationUtils.toJsonString(result.get("data")), Map.class);
        } catch (Exception e) {
            log.error("queryRepoInfo exec error : ", e);
        }
        return null;
    }


    /**
     * 删除知识库
     *
     * @return
     */
    public static boolean deleteRepoById(Long repoId) {
        try {
            Map<String, Object> result = (Map<String, Object>) DispatchServiceHelper.invokeBizService("ai", "gai", "GaiRagService", "deleteRepoById", new Object[]{repoId});
            // errMsg is not checked here; the answer is the data entry cast to boolean, and a
            // missing or non-boolean value throws and ends as false.
            if (CollectionUtils.isEmpty(result)) {
                return false;
            }
            return (boolean) result.get("data");
        } catch (Exception e) {
            log.error("deleteRepoById exec error : ", e);
        }
        return false;
    }


}
