/*
 * Scheduled job that polls the synthesis service for audio and video records still being
 * generated, stores finished media and sets their status, then purges finished records whose
 * retention deadline has passed. execute runs polling before purging. Each pass catches and logs
 * its own exceptions, so a polling failure does not stop the purge. Status values written are "2"
 * in progress, "1" finished, "-1" failed and "0" not generated.
 */
package kd.fi.fatvs.business.audiovideomanagem.task;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.url.UrlService;
import kd.bos.util.StringUtils;
import kd.fi.fatvs.business.core.dto.request.IFlyTekRequestDTO;
import kd.fi.fatvs.business.core.helper.FATVSFileHelper;
import kd.fi.fatvs.business.core.task.FATVSRequestSaveAudioMediaTaskIdTask;
import kd.fi.fatvs.common.constant.InteractSceneConstant;
import kd.fi.fatvs.common.enums.InteractSceneParamEnum;
import kd.fi.fatvs.common.utils.DateUtils;

/**
 * 获取语音合成与视频合成的url地址，更新状态<br>
 * 删除超过保存时间的音频视频文件
 */
public class AudioMediaScheduleTask extends AbstractTask {

    private static final Log log = LogFactory.getLog(AudioMediaScheduleTask.class);

    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {
        // 查询合成状态
        queryAudioStatus();
        // 删除过期数据
        deleteExpiredAudio();
    }

    /**
     * Polls only records in status "2" whose deadline_date is not yet past. Each record is handled
     * in its own try block, so one bad record is logged and the loop moves on; skipped or failing
     * records keep status "2" and are retried next run.
     */
    private void queryAudioStatus() {
        Date now = new Date();
        try {
            QFilter filter=new QFilter("generate_status","=","2");//合成中
            filter.and("deadline_date",">=",now);//保存时间还未到
            DynamicObject[] objects = BusinessDataServiceHelper
                .load("fatvs_audio_video_managem", "id,content,employee,filepath,generate_status,deadline_date,type", filter.toArray());
            if(objects.length<=0){
                return;
            }
            // 配置参数
            Map<String, Object> paramMap = initParamentryentity();
            //更新有效结束日期
            Date newDate = DateUtils.addDay(30);
            for (DynamicObject object : objects) {
                try {
                    DynamicObject filepath = object.getDynamicObject("filepath");
                    // Without a file row or a taskid there is no task to poll.
                    if (Objects.isNull(filepath)||StringUtils.isEmpty(filepath.getString("taskid"))){
                        continue;
                    }
                    // 重新加载文件信息
                    DynamicObject filepathDy = BusinessDataServiceHelper.loadSingleFromCache(filepath.getLong("id"),"fatvs_filepath");
                    Long audioVideoId = object.getLong("id");
                    // A record with no employee, or an employee with no voice, throws here or when
                    // the request is built; the per-record catch logs it and the record stays in
                    // status "2".
                    Long employeeId = object.getDynamicObject("employee").getLong("id");
                    DynamicObject empDyo = BusinessDataServiceHelper.loadSingleFromCache(employeeId, "fatvs_employee");
                    String content = object.getString("content");
                    String type = object.getString("type");
                    IFlyTekRequestDTO requestDTO = null;
                    // Type "2" builds a 856x480 mp4 video request, taking position, mask and scale
                    // from the scene parameters with fixed defaults. Any other type builds an mp3
                    // audio request.
                    if ("2".equals(type)){
                        // The mask becomes "[0,0,1080,960]" when all four keys are missing.
                        // scale(%) is divided by 100, so 80 gives 0.8 and a missing value gives
                        // 1.0.
                        requestDTO = new IFlyTekRequestDTO(audioVideoId, "fatvs_audio_video_managem", "filepath", empDyo.getDynamicObject("voice").getString("number"),
                            empDyo.getInt("imagenumber"),content,
                            String.valueOf(getMapValueOrDefault(paramMap,"location(translation)","0")),
                            "["+getMapValueOrDefault(paramMap,"mask-1","0")+ ',' +getMapValueOrDefault(paramMap,"mask-2","0")+','+getMapValueOrDefault(paramMap,"mask-3","1080")+',' +getMapValueOrDefault(paramMap,"mask-4","960") +']',
                            UrlService.getDomainContextUrlByTenantCode(RequestContext.get().getTenantCode())+"/kingdee/fi/fatvs/fatvs_smart_screen/static/537498f2-d2b9-4c14-8af4-9db6ca0d2b51.png",
                            "856","480","mp4",
                            Float.parseFloat(String.valueOf(getMapValueOrDefault(paramMap, "scale(%)", 100)))/100f,
                            String.valueOf(getMapValueOrDefault(paramMap,"vertical","0")));
                    }else{
                        requestDTO = new IFlyTekRequestDTO(audioVideoId, "fatvs_audio_video_managem", "filepath", empDyo.getDynamicObject("voice").getString("number"), content,"mp3");
                    }
                    String mediaUrl = FATVSRequestSaveAudioMediaTaskIdTask.getInstance().requestMediaUrl(requestDTO,filepathDy.getString("taskid"));
                    if (StringUtils.isNotEmpty(mediaUrl)) {
                        // "0" or "-3" marks the record failed, and "2" keeps it in progress but
                        // still saves it. Any other non-empty value is treated as a media URL to
                        // upload. An empty result saves nothing, so the record is polled again.
                        if (mediaUrl.equals("0")||mediaUrl.equals("-3")){
                            object.set("generate_status","-1");//合成失败
                        }else if (mediaUrl.equals("2")){
                            object.set("generate_status","2");//合成中
                        }else {
                            // 上传文件
                            String path = FATVSFileHelper
                                .upload(EntityMetadataCache.getDataEntityType("fatvs_filepath"),
                                    FATVSFileHelper.getFileNameByUrl(mediaUrl),
                                    mediaUrl,
                                    DB.genGlobalLongId());
                            // An empty upload path skips the save, so the record stays in status
                            // "2" and the upload is retried next run.
                            if (StringUtils.isEmpty(path)){
                                continue;
                            }
                            if (!filepathDy.getString("path").equals(path)){
                                filepathDy.set("path",path);
                                SaveServiceHelper.update(filepathDy);
                            }
                            //更新有效结束日期
                            Date deadlineDate = object.getDate("deadline_date");
                            // The deadline moves to newDate only when it lies before this run's
                            // start time.
                            if (deadlineDate.before(now)) {
                                object.set("deadline_date",newDate);
                            }
                            object.set("generate_status","1");//合成完成
                        }
                        // 更新数据
                        SaveServiceHelper.update(object);
                    }
                } catch (Exception e) {
                    log.error("queryAudioStatus update status error", e);
                }
            }
        } catch (Exception e) {
            log.error("queryAudioStatus error",e);
        }
    }

    /**
     * Each expired finished record is cleared in its own new transaction. The stored file is
     * deleted when a path exists, then the fatvs_filepath row is deleted, and the record returns
     * to status "0" with filepath set to 0. A failure rolls back that record only, is logged by
     * the outer catch, and the loop continues.
     */
    private void deleteExpiredAudio() {
        try {
            Date now = new Date();
            QFilter filter=new QFilter("generate_status","=","1");//合成完成
            filter.and("deadline_date","<",now);//保存时间已过期
            DynamicObject[] deadList = BusinessDataServiceHelper
                .load("fatvs_audio_video_managem", "id,filepath,generate_status,deadline_date", filter.toArray());
            if (deadList.length <= 0) {
                return;
            }
            // 删除数据
            for (DynamicObject dynamicObject : deadList) {
                try (TXHandle txHandle = TX.requiresNew()) {
                    try {
                        DynamicObject filepath = dynamicObject.getDynamicObject("filepath");
                        if (null!=filepath){
                            if (StringUtils.isNotEmpty(filepath.getString("path"))){
                                FATVSFileHelper.deleteFileByPath(filepath.getString("path"));//删除文件
                            }
                            DeleteServiceHelper.delete("fatvs_filepath",new QFilter("id", "=", filepath.getLong("id")).toArray());//删除文件缓存信息数据行
                        }
                        dynamicObject.set("generate_status","0");//未合成
                        dynamicObject.set("filepath",0);//删除数据库关联文件缓存信息数据行
                        // 更新数据
                        SaveServiceHelper.update(dynamicObject);
                    } catch (Exception e) {
                        // Marks rollback before the try-with-resources closes the handle, then
                        // rethrows so the outer catch logs the record.
                        txHandle.markRollback();
                        throw e;
                    }
                }catch (Exception e){
                    log.error("deleteExpiredAudio update status error", e);
                }
            }
        } catch (Exception e) {
            log.error("deleteExpiredAudio",e);
        }
    }

    /**
     * 初始化默认参数
     */
    private Map<String, Object> initParamentryentity() {
        // Maps each name in InteractSceneConstant.PARAM_LIST to its InteractSceneParamEnum value.
        // Null values are replaced by the caller's defaults through getMapValueOrDefault.
        Map<String, Object> paramMap = new HashMap<>(8);
        for (String param : InteractSceneConstant.PARAM_LIST) {
            InteractSceneParamEnum enumByName = InteractSceneParamEnum.getInteractSceneParamEnumByName(param);
            paramMap.put(param, enumByName.getParamValue());
        }
        return paramMap;
    }
    /**
     * Treats a missing key and a null value alike, returning defValue; for example, a missing
     * "vertical" gives "0".
     */
    private Object getMapValueOrDefault(Map<String,Object> paramMap,String key,Object defValue){
        return paramMap.get(key)==null?defValue:paramMap.get(key);
    }
}
