/*
 * Scheduled job that loads the knowledge allocations whose status needs changing. It passes them
 * all to KnowledgeAllocateHelper in one batch call with the flag true.
 */
package kd.fi.gptas.business.knowledge.task;

import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.schedule.executor.AbstractTask;
import kd.fi.gptas.business.knowledge.KnowledgeAllocateHelper;

/**
 * 知识库投放定时任务（启用禁用处理）
 */
public class KnowledgeAllocateTask extends AbstractTask {

    private static final Log log = LogFactory.getLog(KnowledgeAllocateTask.class);

    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {
        updateAllocateStatus();
    }

    private void updateAllocateStatus() {
        log.info("begin query and upload allocate status");
        DynamicObject[] dynamicObjects = KnowledgeAllocateHelper.queryAllNeedChangeStatus();
        // When nothing needs changing, the batch call is skipped.
        if (dynamicObjects.length <= 0) {
            return;
        }
        KnowledgeAllocateHelper.batchChangeStatus(dynamicObjects, true);
    }
}
