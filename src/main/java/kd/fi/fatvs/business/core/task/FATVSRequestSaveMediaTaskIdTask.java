/*
 * Singleton that, for an existing fatvs_employee record with a voice set, decides whether a
 * welcome-greeting media request is needed and queues it on the FATVS_REQUEST_IFLYTEK pool without
 * waiting. Only interactSort "0" triggers any work. The interaction type and text come from the
 * arguments or, when either is blank, from the matching fatvs_interactscene record, whose
 * parameter rows also supply the video layout values. The interaction type together with the
 * employee's imagetype selects an mp3 audio request or an mp4 video request.
 */
package kd.fi.fatvs.business.core.task;

import java.util.HashMap;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.ext.fi.thread.TaskType;
import kd.bos.ext.fi.thread.ThreadService;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.url.UrlService;
import kd.bos.util.StringUtils;
import kd.fi.fatvs.business.core.dto.request.IFlyTekRequestDTO;
import kd.fi.fatvs.business.core.helper.FATVSIFlyTekHelper;

public class FATVSRequestSaveMediaTaskIdTask{

    /**
     * volatile for the same double-checked locking in getInstance: readers outside the lock must
     * see a fully built instance.
     */
    private volatile static FATVSRequestSaveMediaTaskIdTask instance= null;

    private FATVSRequestSaveMediaTaskIdTask() {}

    public static FATVSRequestSaveMediaTaskIdTask getInstance(){
        if(instance == null){
            synchronized (FATVSRequestSaveMediaTaskIdTask.class){
                if(instance==null){
                    instance= new FATVSRequestSaveMediaTaskIdTask();
                }
            }
        }
        return instance;
    }

    /**
     * 讯飞获取视频 并保存音视频id
     *
     * @param employeeId 人员id
     */
    public void requestAndSaveMediaTaskId(Long employeeId,
                                          String interactType,
                                          String text,
                                          String interactSort) {
        // Null, zero or unknown ids return silently; the short-circuit order keeps the exists
        // query from running on a null or zero id.
        if(employeeId==null||employeeId==0L||!QueryServiceHelper.exists("fatvs_employee",employeeId)){
            return;
        }


        DynamicObject empDyo = BusinessDataServiceHelper.loadSingleFromCache(employeeId,"fatvs_employee");
        //音频与视频都须已设置声音
        if (empDyo.get("voice") == null) {
            return;
        }

        // Any other interactSort, including null, ends the method without a request.
        if ("0".equals(interactSort)) { //交互排序为“播放欢迎语”时
            Map<String, Object> paramMap = new HashMap<String, Object>(8);
            // Matches the employee with scene "1" and interactsort "0". With no match, sceneDyo
            // stays null and paramMap stays empty, so only the arguments and the defaults apply.
            DynamicObject sceneDyo = BusinessDataServiceHelper.loadSingleFromCache("fatvs_interactscene", new QFilter("employee", "=", employeeId).and("scene", "=", "1").and("interactsort", "=", "0").toArray());
            if (sceneDyo != null) { //记录交互场景表中的参数配置信息
                DynamicObjectCollection paramEntryEntity = sceneDyo.getDynamicObjectCollection("paramentryentity");
                if (paramEntryEntity != null && !paramEntryEntity.isEmpty()) {
                    for (DynamicObject paramDyo : paramEntryEntity) {
                        // If two rows share a paramname, the later row's value wins.
                        paramMap.put(paramDyo.getString("paramname"), paramDyo.get("paramvalue"));
                    }
                }
            }
            // When either argument is blank, both are taken from the scene, replacing a non-blank
            // one too.
            if ((StringUtils.isEmpty(interactType) || StringUtils.isEmpty(text)) && sceneDyo != null) {//是否传入参数，有传入则不读交互表获取
                interactType = sceneDyo.getString("interacttype");
                text = sceneDyo.getString("selfintroduction");
            }
            if (StringUtils.isEmpty(interactType) || StringUtils.isEmpty(text)) {//若配置中无信息，则视为不需触发
                return;
            }
            // Type "2" always takes the audio path. Type "1" picks audio for imagetype "1" and
            // video for imagetype "2". Any other combination sends nothing.
            if ("2".equals(interactType) || ("1".equals(interactType) && "1".equals(empDyo.getString("imagetype")))) {
                //语音输出 或 人物照片合成（音频）
                //fixme 上传自定义形象图片时，是否需将该图片上传一份与默认一致的地址（例：png）
                IFlyTekRequestDTO requestDTO = new IFlyTekRequestDTO(employeeId
                        , "fatvs_employee"
                        , "filepath"
                        , empDyo.getDynamicObject("voice").getString("number")
                        , text
                        , "mp3"//音频
                );
                // execute is fire-and-forget: the method returns before the request completes, and
                // failures inside the task do not reach this caller.
                ThreadService.execute(() -> FATVSIFlyTekHelper.requestAndSaveAudioTaskId(requestDTO), TaskType.FATVS_REQUEST_IFLYTEK);
            } else if ("1".equals(interactType) && "2".equals(empDyo.getString("imagetype"))) {
                //变形形象 合成视频
                IFlyTekRequestDTO requestDTO = new IFlyTekRequestDTO(employeeId
                        , "fatvs_employee"
                        , "filepath"
                        , empDyo.getDynamicObject("voice").getString("number")
                        , empDyo.getInt("imagenumber")
                        , text
                        , String.valueOf(getMapValueOrDefault(paramMap, "location(translation)", "0"))//image_location
                        , "[" + getMapValueOrDefault(paramMap, "mask-1", "0") + ',' + getMapValueOrDefault(paramMap, "mask-2", "0") + ',' + getMapValueOrDefault(paramMap, "mask-3", "1080") + ',' + getMapValueOrDefault(paramMap, "mask-4", "960") + ']'
                        , UrlService.getDomainContextUrlByTenantCode(RequestContext.get().getTenantCode()) + "/kingdee/fi/fatvs/fatvs_smart_screen/static/537498f2-d2b9-4c14-8af4-9db6ca0d2b51.png"//bgurl
                        , "856"
                        , "480"
                        , "mp4" // 视频 编码类型
                        , Float.parseFloat(String.valueOf(getMapValueOrDefault(paramMap, "scale(%)", 100))) / 100 // 缩放系数，百分比换算为倍数
                        , String.valueOf(getMapValueOrDefault(paramMap, "vertical", "0"))
                );
                // The video DTO above falls back to mask [0,0,1080,960], location and vertical
                // "0", and scale 1.0 when paramMap lacks those keys. It is then queued without
                // waiting, like the audio path.
                ThreadService.execute(() -> FATVSIFlyTekHelper.requestAndSaveVideoTaskId(requestDTO), TaskType.FATVS_REQUEST_IFLYTEK);
            }
        }

    }

    /**
     * paramMap is always the map created in the welcome branch, so it is never null here; null
     * values fall back to defValue.
     */
    private Object getMapValueOrDefault(Map<String, Object> paramMap, String key, Object defValue) {
        return paramMap.get(key) == null ? defValue : paramMap.get(key);
    }
}
