/*
 * Singleton that builds audio or video request DTOs from a saved fatvs_audio_video_managem record
 * and submits the task-id request to the FATVS_REQUEST_IFLYTEK thread pool. It then waits for the
 * result, marks the record with generate_status "2" and pushes a passed deadline out. Both request
 * methods follow the same order: load, build, submit, block on the future, save. requestMediaUrl
 * separately queries a media address by task id, using the DTO's url and credentials.
 */
package kd.fi.fatvs.business.core.task;

import java.util.Date;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.ext.fi.thread.TaskType;
import kd.bos.ext.fi.thread.ThreadService;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.url.UrlService;
import kd.bos.util.StringUtils;
import kd.fi.fatvs.business.core.dto.request.IFlyTekRequestDTO;
import kd.fi.fatvs.business.core.helper.FATVSIFlyTekHelper;
import kd.fi.fatvs.business.core.request.IFlyTekRequest;
import kd.fi.fatvs.common.utils.DateUtils;

public class FATVSRequestSaveAudioMediaTaskIdTask {

    private static final Log log = LogFactory.getLog(FATVSRequestSaveAudioMediaTaskIdTask.class);

    /**
     * volatile so that a thread reading instance outside the lock in getInstance sees a fully
     * constructed object, which the double-checked locking relies on.
     */
    private volatile static FATVSRequestSaveAudioMediaTaskIdTask instance= null;

    private FATVSRequestSaveAudioMediaTaskIdTask() {}

    public static FATVSRequestSaveAudioMediaTaskIdTask getInstance(){
        if(instance == null){
            synchronized (FATVSRequestSaveAudioMediaTaskIdTask.class){
                if(instance==null){
                    instance= new FATVSRequestSaveAudioMediaTaskIdTask();
                }
            }
        }
        return instance;
    }


    /**
     * 讯飞获取音频 并保存音视频id
     *
     * @param audioId 音频视频管理id
     * @param text    输入文字
     */
    public void requestAndSaveAudioTaskId(Long audioId, String text) throws ExecutionException, InterruptedException {
        // The record must exist and carry an employee with a voice set, because both are
        // dereferenced directly; the voice's number becomes the voice parameter of the DTO, which
        // names this entity and its filepath field.
        DynamicObject audioDyo = BusinessDataServiceHelper.loadSingleFromCache(audioId,"fatvs_audio_video_managem");

        DynamicObject empDyo = audioDyo.getDynamicObject("employee");
        IFlyTekRequestDTO requestDTO = new IFlyTekRequestDTO(audioId
                , "fatvs_audio_video_managem"
                , "filepath"
                , empDyo.getDynamicObject("voice").getString("number")
                , text
                , "mp3");
        // The callback URL is cleared before submission; the outcome is read from the future below
        // rather than reported back.
        requestDTO.setCallbackUrl(null);

        // submit hands the request to the pool, but get below blocks this thread until it
        // finishes, so the method returns only after the task id is known or the request has
        // failed.
        Future<String> taskIdFuture = ThreadService.submit(() -> FATVSIFlyTekHelper.requestAudioTaskIdNoCallBack(requestDTO), TaskType.FATVS_REQUEST_IFLYTEK);
        try {
            // A null or empty task id leaves the record unsaved. A failure inside the task arrives
            // as ExecutionException, is logged and rethrown to the caller.
            if (StringUtils.isNotEmpty(taskIdFuture.get())) {
                audioDyo.set("generate_status", "2");
                Date deadlineDate = audioDyo.getDate("deadline_date");
                // Only a deadline already in the past is replaced, with DateUtils.addDay(30); a
                // deadline still ahead is kept.
                if (deadlineDate.before(new Date())) {
                    audioDyo.set("deadline_date", DateUtils.addDay(30));
                }
                SaveServiceHelper.update(audioDyo);
            }
        } catch (Exception e) {
            log.error("requestAndSaveAudioTaskId error ", e.getMessage());
            throw e;
        }

    }

    /**
     * 讯飞获取视频 并保存音视频id
     *
     * @param audioId 音频视频管理id
     * @param text    输入文字
     * @param paramMap    植入参数
     */
    public void requestAndSaveMediaTaskId(Long audioId, String text ,Map<String, Object> paramMap) throws ExecutionException, InterruptedException {
        // paramMap must not be null, since getMapValueOrDefault calls get on it; absent or null
        // entries fall back to the defaults given below.
        DynamicObject audioDyo = BusinessDataServiceHelper.loadSingleFromCache(audioId,"fatvs_audio_video_managem");
        //获取员工配置信息
        DynamicObject empDyo = audioDyo.getDynamicObject("employee");
        // With no mask entries the mask string is [0,0,1080,960]; mask-3 = 720 gives
        // [0,0,720,960]. Scale is read as a percent and divided by 100, so scale(%) = 80 gives 0.8
        // and an absent value gives 1.0. A non-numeric scale makes Float.parseFloat throw before
        // anything is submitted.
        IFlyTekRequestDTO requestDTO = new IFlyTekRequestDTO(audioId
                , "fatvs_audio_video_managem"
                , "filepath"
                , empDyo.getDynamicObject("voice").getString("number")
                , empDyo.getInt("imagenumber")
                , text
                ,String.valueOf(getMapValueOrDefault(paramMap,"location(translation)","0"))//image_location
                ,"[" + getMapValueOrDefault(paramMap,"mask-1","0") + ',' + getMapValueOrDefault(paramMap,"mask-2","0") + ',' + getMapValueOrDefault(paramMap,"mask-3","1080") + ',' + getMapValueOrDefault(paramMap,"mask-4","960") +']'
                , UrlService.getDomainContextUrlByTenantCode(RequestContext.get().getTenantCode()) + "/kingdee/fi/fatvs/fatvs_smart_screen/static/537498f2-d2b9-4c14-8af4-9db6ca0d2b51.png"//bgurl
                , "856"
                , "480"
                , "mp4" // 视频 编码类型
                , Float.parseFloat(String.valueOf(getMapValueOrDefault(paramMap,"scale(%)",100))) / 100 // 缩放系数，百分比换算为倍数
                ,String.valueOf(getMapValueOrDefault(paramMap,"vertical","0"))
        );
        requestDTO.setCallbackUrl(null);
        // Same blocking submit-and-wait as the audio path, but through
        // requestVideoTaskIdNoCallBack.
        Future<String> taskIdFuture =  ThreadService.submit(() -> FATVSIFlyTekHelper.requestVideoTaskIdNoCallBack(requestDTO), TaskType.FATVS_REQUEST_IFLYTEK);
        try {
            if (StringUtils.isNotEmpty(taskIdFuture.get())) {
                audioDyo.set("generate_status", "2");
                Date deadlineDate = audioDyo.getDate("deadline_date");
                // 截止日期已过时顺延30天
                if (deadlineDate.before(new Date())) {
                    audioDyo.set("deadline_date", DateUtils.addDay(30));
                }
                SaveServiceHelper.update(audioDyo);
            }
        }catch (Exception e){
            log.error("requestAndSaveMediaTaskId error ", e.getMessage());
            throw e;
        }


    }
    /**
     * 查询 并读取音视频地址
     *
     * @param requestDTO
     * @param taskId
     */
    public String requestMediaUrl(IFlyTekRequestDTO requestDTO, String taskId) {
        // The DTO's url is overwritten with the endpoint path appended, so the object passed in is
        // changed for the caller as well. The appId, appSecret and the new url go with the task id
        // to IFlyTekRequest.taskGetMediaByTaskId, whose result is returned unchanged.
        String url = requestDTO.getUrl();
        requestDTO.setUrl(url + "/avatarserver/api/v1/vir/get");
        return IFlyTekRequest.taskGetMediaByTaskId(requestDTO.getAppId(), requestDTO.getAppSecret(), taskId, requestDTO.getUrl());
    }

    /**
     * Returns defValue when the key is absent or mapped to null; any other value, even an empty
     * string, is returned as stored.
     */
    private Object getMapValueOrDefault(Map<String, Object> paramMap,String key, Object defValue) {
        return paramMap.get(key) == null ? defValue : paramMap.get(key);
    }


}
