/*
 * Requests generated audio and video from a remote avatar service through IFlyTekRequest and
 * records the result on a business record. setSysParam fills a request DTO with the app id, secret
 * and base URL from the fatvs app parameters. The get methods need that base URL first, since each
 * returns null when it is empty. They append an endpoint to it and request a task id; the
 * synchronous variants then wait, fetch the media URL and stamp it with updateTime. saveMedia
 * stores the task id and path in a fatvs_filepath record linked to the target column, then deletes
 * the previous file, and checkMediaOutOfDate reads the stamp back to judge its age.
 */
package kd.fi.fatvs.business.core.helper;

import com.alibaba.fastjson.JSON;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.AppMetadataCache;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.param.AppParam;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;
import kd.bos.util.StringUtils;
import kd.fi.fatvs.business.core.dto.request.IFlyTekRequestDTO;
import kd.fi.fatvs.business.core.request.IFlyTekRequest;
import kd.fi.fatvs.common.utils.DateUtils;

public class FATVSIFlyTekHelper {

    private static final Log logger = LogFactory.getLog(FATVSIFlyTekHelper.class);

    /**
     * 请求保存视频taskid，适用于异步回调方式存储（回调url建议使用IFLytek相关规则自动生成）
     *
     * @param requestDTO
     * @return
     */
    public static String requestAndSaveVideoTaskId(IFlyTekRequestDTO requestDTO) {

        // A non-zero record id and a callback URL are required. Without them nothing is requested
        // and null is returned.
        if (requestDTO.getId() == null || requestDTO.getId() == 0 || StringUtils.isEmpty(requestDTO.getCallbackUrl())) {

            logger.error("FATVS请求获取视频taskId时缺少主数据id或回调url");
            return null;
        }

        String taskId = getVideoTaskId(requestDTO);

        // Only a non-empty task id is saved, with a null path, so the record now points at the
        // pending task. saveMedia also deletes any earlier file.
        if (StringUtils.isNotEmpty(taskId)) {

            saveMedia(requestDTO, taskId, null);
        }

        return taskId;
    }

    /**
     * 请求获取视频并更新
     *
     * @param requestDTO
     * @return
     */
    public static String requestAndSaveVideo(IFlyTekRequestDTO requestDTO) {

        String videoUrl = getVideoUrl(requestDTO);

        if (StringUtils.isNotEmpty(videoUrl)) {

            // The remote media is copied into the attachment service under a fresh global id. Its
            // file name is taken before the '?', so the updateTime stamp does not end up in the
            // name.
            String path = FATVSFileHelper.upload(EntityMetadataCache.getDataEntityType("fatvs_filepath"), FATVSFileHelper.getFileNameByUrl(videoUrl), videoUrl, DB.genGlobalLongId());
            //请求保存taskId&path
            saveMedia(requestDTO, UUID.randomUUID().toString(), path);

            // The caller gets a download URL for the uploaded copy, with the CSRF token appended,
            // not the remote URL.
            return FATVSFileHelper.getUrlByPath(path);
        }

        return null;
    }

    /**
     * 请求保存音频taskid，适用于异步回调方式存储（回调url建议使用IFLytek相关规则自动生成）
     *
     * @param requestDTO
     * @return
     */
    public static String requestAndSaveAudioTaskId(IFlyTekRequestDTO requestDTO) {

        if (requestDTO.getId() == null || requestDTO.getId() == 0 || StringUtils.isEmpty(requestDTO.getCallbackUrl())) {
            
            logger.error("FATVS请求获取视频taskId时缺少主数据id或回调url");
            return null;
        }

        String taskId = getAudioTaskId(requestDTO);

        if (StringUtils.isNotEmpty(taskId)) {

            saveMedia(requestDTO, taskId, null);
        }

        return taskId;
    }

    /**
     * 假请求 ，把数据更新好
     *
     * @param requestDTO
     * @return
     */
    public static String requestAudioTaskIdNoCallBack(IFlyTekRequestDTO requestDTO) {

        // Unlike requestAndSaveAudioTaskId, no callback URL is required here; only the record id
        // is checked.
        if (requestDTO.getId() == null || requestDTO.getId() == 0) {
            
            logger.error("FATVS请求获取视频taskId时缺少主数据id");
            return null;
        }

        String taskId = getAudioTaskId(requestDTO);

        if (StringUtils.isNotEmpty(taskId)) {

            saveMedia(requestDTO, taskId, null);
        }

        return taskId;

    }

    /**
     * 假请求 ，把数据更新好
     *
     * @param requestDTO
     * @return
     */
    public static String requestVideoTaskIdNoCallBack(IFlyTekRequestDTO requestDTO) {

        if (requestDTO.getId() == null || requestDTO.getId() == 0) {

            logger.error("FATVS请求获取视频taskId时缺少主数据id");
            return null;
        }

        String taskId = getVideoTaskId(requestDTO);

        if (StringUtils.isNotEmpty(taskId)) {

            saveMedia(requestDTO, taskId, null);
        }

        return taskId;

    }

    /**
     * 请求获取音频并更新
     *
     * @param requestDTO
     * @return
     */
    public static String requestAndSaveAudio(IFlyTekRequestDTO requestDTO) {

        String audioUrl = getAudioUrl(requestDTO);

        if (StringUtils.isNotEmpty(audioUrl)) {

            // This follows the same upload-and-save steps as requestAndSaveVideo, using the audio
            // URL returned by getAudioUrl.
            String path = FATVSFileHelper.upload(EntityMetadataCache.getDataEntityType("fatvs_filepath"), FATVSFileHelper.getFileNameByUrl(audioUrl), audioUrl, DB.genGlobalLongId());
            //请求保存taskId&path
            saveMedia(requestDTO, UUID.randomUUID().toString(), path);

            return FATVSFileHelper.getUrlByPath(path);
        }

        return null;
    }

    /**
     * 保存taskId & path
     *
     * @param requestDTO
     * @param taskId
     * @param path
     */
    private static void saveMedia(IFlyTekRequestDTO requestDTO, String taskId, String path) {

        logger.info("FATVS请求保存taskId&path：" + requestDTO.getId() + ',' + requestDTO.getEntityNumber() + ',' + requestDTO.getColumnName() + ',' + taskId + ',' + path);

        // The target record is loaded by id and entity number. Its column refers to a
        // fatvs_filepath record, and a new one is created when the column is empty.
        DynamicObject dyo = BusinessDataServiceHelper.loadSingle(requestDTO.getId(), requestDTO.getEntityNumber());
        DynamicObject filepathDyo = dyo.getDynamicObject(requestDTO.getColumnName());
        if (filepathDyo == null) {
            
            filepathDyo = BusinessDataServiceHelper.newDynamicObject("fatvs_filepath");
        }

        // The old path is captured before it is overwritten, so its file can be deleted after the
        // save.
        String oldPath = filepathDyo.getString("path");
        filepathDyo.set("taskid", taskId);
        filepathDyo.set("path", path);

        // TX.requiresNew runs both saves in their own transaction, and any exception marks it for
        // rollback and is rethrown. In that case the old file is kept, because the deletion after
        // this block is never reached.
        try (TXHandle txHandle = TX.requiresNew()) {
            
            try {
                
                //保存filepath
                Object[] result = SaveServiceHelper.save(new DynamicObject[]{filepathDyo});
                Object filepathId = ((DynamicObject) result[0]).get("id");
                
                //与filepath建立关联关系
                dyo.set(requestDTO.getColumnName() + "_id", filepathId);
                SaveServiceHelper.update(dyo);
            } catch (Exception e) {
                
                txHandle.markRollback();
                throw e;
            }
        }

        //删除原有文件
        FATVSFileHelper.deleteFileByPath(oldPath);
    }

    /**
     * 根据员工id获取主数据上自己上传的media，如果是语音，则当成自己本人上传的声音来播放；如果是视频，则当成自己真实视频播放
     *
     * @param empId
     * @return
     */
    public static String getSelfMediaUrlByEmployeeId(Long empId) {

        if (empId == null || empId == 0) {

            return null;
        }

        // The employee is read from cache. Null comes back for a null or zero id, a missing
        // employee, or an employee without a filepath.
        DynamicObject empDyo = BusinessDataServiceHelper.loadSingleFromCache(empId, "fatvs_employee");

        if (empDyo != null && empDyo.get("filepath") != null) {

            return FATVSFileHelper.getUrlByPath(empDyo.getDynamicObject("filepath").getString("path"));
        }

        return null;
    }

    /**
     * 获取音频Url
     *
     * @param requestDTO
     * @return
     */
    public static String getAudioUrl(IFlyTekRequestDTO requestDTO) {

        if (StringUtils.isEmpty(requestDTO.getUrl())) {
            
            logger.error("FATVS请求获取音频url时url为空");
            return null;
        }

        String url = requestDTO.getUrl();
        //第一步，获取任务taskId
        requestDTO.setUrl(url + "/avatarserver/api/v1/tts/offline");
        String taskId = IFlyTekRequest.requestAudioTaskId(requestDTO);

        try {
            
            // There is a fixed 400 ms pause before fetching, against 3000 ms for video. An
            // interrupt ends the wait early and is not rethrown.
            Thread.sleep(400L);
        } catch (InterruptedException e) {
            
        }

        //获取音频url
        requestDTO.setUrl(url + "/avatarserver/api/v1/vir/get");
        String audioUrl = IFlyTekRequest.getMediaByTaskId(requestDTO.getAppId(), requestDTO.getAppSecret(), taskId, requestDTO.getUrl());

        if (StringUtils.isNotEmpty(audioUrl)) {

            // The stamp pattern has no separator between date and time. checkMediaOutOfDate parses
            // it with the same pattern, so the two must change together.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-ddHH:mm:ss");
            audioUrl += "?updateTime=" + dateFormat.format(new Date());
        }

        logger.info("FATVS请求最终返回音频：" + audioUrl);
        return audioUrl;
    }

    /**
     * 获取音频taskId，适用于异步回调方式存储（回调url建议使用IFLytek相关规则自动生成）
     *
     * @param requestDTO
     * @return
     */
    private static String getAudioTaskId(IFlyTekRequestDTO requestDTO) {

        if (StringUtils.isEmpty(requestDTO.getUrl())) {
            
            logger.error("FATVS请求获取音频taskId时url为空");
            return null;
        }

        String url = requestDTO.getUrl();
        //获取任务taskId
        requestDTO.setUrl(url + "/avatarserver/api/v1/tts/offline");
        // The DTO's url stays set to the /tts/offline endpoint after this call.
        return IFlyTekRequest.requestAudioTaskId(requestDTO);
    }

    /**
     * 获取视频Url并更新
     *
     * @param requestDTO
     * @return
     */
    public static String getVideoUrl(IFlyTekRequestDTO requestDTO) {

        if (StringUtils.isEmpty(requestDTO.getUrl())) {
            
            logger.error("FATVS请求获取获取视频url时url为空");
            return null;
        }

        String url = requestDTO.getUrl();
        //第一步，获取任务taskId
        requestDTO.setUrl(url + "/avatarserver/api/v1/vir/add");
        // The task id is not checked before the fetch; whatever requestVideoTaskId returns is
        // passed to getMediaByTaskId.
        String taskId = IFlyTekRequest.requestVideoTaskId(requestDTO);

        try {
            // 暂停3秒
            Thread.sleep(3000L);
        } catch (InterruptedException e) {
        }

        //获取视频url
        requestDTO.setUrl(url + "/avatarserver/api/v1/vir/get");
        String videoUrl = IFlyTekRequest.getMediaByTaskId(requestDTO.getAppId(), requestDTO.getAppSecret(), taskId, requestDTO.getUrl());

        if (StringUtils.isNotEmpty(videoUrl)) {

            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-ddHH:mm:ss");
            videoUrl += "?updateTime=" + dateFormat.format(new Date());
        }

        logger.info("FATVS请求最终返回视频：" + videoUrl);
        return videoUrl;
    }

    /**
     * 获取视频taskId，适用于异步回调方式存储（回调url建议使用IFLytek相关规则自动生成）
     *
     * @param requestDTO
     * @return
     */
    private static String getVideoTaskId(IFlyTekRequestDTO requestDTO) {

        if (StringUtils.isEmpty(requestDTO.getUrl())) {
            
            logger.error("FATVS请求获取获取获取视频taskId时url为空");
            return null;
        }

        String url = requestDTO.getUrl();
        //第一步，获取任务taskId
        requestDTO.setUrl(url + "/avatarserver/api/v1/vir/add");
        // The DTO's url stays set to the /vir/add endpoint after this call.
        return IFlyTekRequest.requestVideoTaskId(requestDTO);
    }

    /**
     * 设置系统参数
     *
     * @param requestDTO
     */
    public static void setSysParam(IFlyTekRequestDTO requestDTO) {
        
        // The fatvs app parameters for the root organization are loaded from cache. The logged
        // copy drops only the secret key.
        AppParam param = new AppParam(AppMetadataCache.getAppInfo("fatvs").getId(), OrgUnitServiceHelper.getRootOrgId());
        Map<String, Object> paramMap = SystemParamServiceHelper.loadAppParameterFromCache(param);

        //日志中不输出secret
        Map<String, Object> logParamMap = new HashMap<>(paramMap);
        logParamMap.remove("iflytek_offline_appsecret");
        logger.info("FATVS请求前获取的系统参数：" + JSON.toJSONString(logParamMap));

        // String.valueOf turns a missing value into the text "null". The URL check below rejects
        // that text, but appId and secret are set without such a check.
        requestDTO.setAppId(String.valueOf(paramMap.get("iflytek_offline_appid")));
        requestDTO.setAppSecret(String.valueOf(paramMap.get("iflytek_offline_appsecret")));

        String url = String.valueOf(paramMap.get("iflytek_offline_url"));

        if (StringUtils.isNotEmpty(url) && !"null".equals(url)) {

            //url如果有"/“后缀则去除
            url = url.endsWith("/") ? url.substring(0, url.lastIndexOf("/")) : url;
            //url拼接
            requestDTO.setUrl(url.startsWith("http") ? url : "http://" + url);
        }
    }

    /**
     * 获取系统参数，讯飞离线版本secret
     *
     * @return
     */
    public static String getIFlyTekOfflineAppSecret() {
        
        AppParam param = new AppParam(AppMetadataCache.getAppInfo("fatvs").getId(), OrgUnitServiceHelper.getRootOrgId());
        Map<String, Object> paramMap = SystemParamServiceHelper.loadAppParameterFromCache(param);

        //日志中不输出secret
        Map<String, Object> logParamMap = new HashMap<>(paramMap);
        logParamMap.remove("iflytek_offline_appsecret");
        logger.info("FATVS请求前获取的系统参数：" + JSON.toJSONString(logParamMap));

        // A missing secret comes back as the text "null", not as null.
        return String.valueOf(paramMap.get("iflytek_offline_appsecret"));
    }

    /**
     * 路径中的updateTime是否在7天以内
     *
     * @param url
     * @return
     */
    public static boolean checkMediaOutOfDate(String url) {

        // 99 is simply a value above 7. A URL with no stamp, or a stamp that fails to parse,
        // therefore makes the method return false.
        int days = 99;

        if (StringUtils.isNotEmpty(url)) {

            String[] urlArr = url.split("\\?");
            if (urlArr.length > 1) {

                String updateTimeStr = null;
                // Only the text after the last '?' is scanned, and the first updateTime parameter,
                // matched ignoring case, wins. For example, a.mp4?updateTime=X&kd_cs_ticket=T
                // yields X; a parameter written as updateTime= has no value and is skipped.
                String[] paramArr = urlArr[urlArr.length - 1].split("&");
                for (String param : paramArr) {
                    String[] strArr = param.split("=");
                    if (strArr.length > 1 && "updateTime".equalsIgnoreCase(strArr[0])) {
                        updateTimeStr = strArr[1];
                        break;
                    }
                }

                //算是否过期
                try {
                    if (updateTimeStr != null) {
                        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-ddHH:mm:ss");
                        Date updateTime = dateFormat.parse(updateTimeStr);
                        days = DateUtils.differentDaysByMillisecond(updateTime, new Date());
                    }
                } catch (Exception e) {

                }
            }
        }

        // The method returns true only when a stamp was found and parsed and the day count from
        // DateUtils is at most 7.
        return days <= 7;
    }

    public static Map<String, Object> getIFlyTekParam() {

        // Unlike setSysParam, this looks the parameters up by a fixed app id string. It returns
        // the whole cached map without removing any entry.
        AppParam param = new AppParam("2CVM/XY03SVB", OrgUnitServiceHelper.getRootOrgId());
        return SystemParamServiceHelper.loadAppParameterFromCache(param);
    }
}
