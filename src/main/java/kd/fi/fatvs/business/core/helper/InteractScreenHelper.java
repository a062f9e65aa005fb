/*
 * Gathers what an interactive screen needs from a scene record, found by its number, and from
 * stored platform parameters, and returns the results as plain DTOs. Live-video info combines a
 * token and WebSocket link built from the offline avatar parameters with the scene employee's
 * image number and voice code. Speech-recognition info turns the configured URL into a WebSocket
 * address. Screen info maps the scene's wait-time code, pictures, tip entries and figure
 * parameters, and employee info resolves the avatar image to a full URL. A missing scene or
 * incomplete parameters raise KDException with a localized message, while an unknown scene number
 * gives an empty screen DTO.
 */
package kd.fi.fatvs.business.core.helper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.url.UrlService;
import kd.fi.fatvs.business.core.dto.smart.EmployeeInfoDO;
import kd.fi.fatvs.business.core.dto.smart.InteractInfoDO;
import kd.fi.fatvs.business.core.dto.smart.XfLiveInfoDO;
import kd.fi.fatvs.business.core.dto.smart.XfyunInfoDO;
import kd.fi.fatvs.business.core.request.AvatarToken;
import kd.fi.fatvs.common.constant.InteractSceneConstant;

public class InteractScreenHelper {

    private static final Log log = LogFactory.getLog(InteractScreenHelper.class);

    /**
     * @Description 查询讯飞信息
     * @Param [number]  场景编码number
     * @Return kd.fi.fatvs.business.core.dto.smart.XfLiveInfoDO
     **/

    public static XfLiveInfoDO queryIflytekLiveInfo(String number) throws Exception {

        // Parameters and the token are checked first, so incomplete live-video settings fail
        // before any scene query runs.
        XfLiveInfoDO xfLiveInfoDO=new XfLiveInfoDO();

        //设置讯飞信息
        setXfyunLiveInfo(xfLiveInfoDO);

        QFilter qFilter=new QFilter("number","=",number);
        //通过number 获取交互场景关联的数字员工
        DynamicObject dynamicObject=QueryServiceHelper.queryOne("fatvs_interactscene", "employee", qFilter.toArray());
        // An unknown scene number is an error here, unlike in queryInteractScreenInfo.
        if(Objects.isNull(dynamicObject)){
            log.error("fatvs_interactscene employee is null");
            ErrorCode errorCode = new ErrorCode("queryIflytekLiveInfo",
                    ResManager.loadKDString("交互场景配置异常。",
                            "InteractScreenHelper_1", "fi-fatvs-business", new Object[0]));
            throw new KDException(errorCode, "");
        }
        long employeeId=dynamicObject.getLong("employee");

        QFilter employeeFilter=new QFilter("id","=",employeeId);

        // The employee row and later the voice row are read without null checks, so the scene's
        // employee and that employee's voice must both exist.
        DynamicObject employeeDy= QueryServiceHelper.queryOne("fatvs_employee", "voice,imagetype,imagenumber", employeeFilter.toArray());

        //设置场景形象iD、字段 imagenumber
        xfLiveInfoDO.setAnchorid(employeeDy.getString("imagenumber"));

        //长整型voiceID
        long voiceId=employeeDy.getLong("voice");

        QFilter voiceFilter=new QFilter("id","=",voiceId);

        DynamicObject voiceDy=QueryServiceHelper.queryOne("fatvs_employeevoice", "number", voiceFilter.toArray());

        //设置讯飞语音编码
        xfLiveInfoDO.setVcn(voiceDy.getString("number"));

        String domainContextUrl= UrlService.getDomainContextUrlByTenantCode(RequestContext.get().getTenantCode());
        // The background is always the tenant's domain context URL plus a fixed static image path,
        // so no scene picture is used.
        String bgUrl = domainContextUrl + "/kingdee/fi/fatvs/fatvs_smart_screen/static/FinancialDigitalEmployee_bg_0512.png";
        xfLiveInfoDO.setBgUrl(bgUrl);
        return xfLiveInfoDO;
    }

    /**
     * @Description 查询语音转文本识别信息
     * @Param []
     * @Return kd.fi.fatvs.business.core.dto.smart.XfyunInfoDO
     **/

    public static XfyunInfoDO queryXfyunInfo() throws KDException {

        //先获取表中是否配置讯飞数据信息
        Map<String,Object> resultMap= FATVSIFlyTekHelper.getIFlyTekParam();

        XfyunInfoDO xfyunInfoDO=new XfyunInfoDO();

        // With no parameters stored at all, an empty DTO is returned. If only some are filled, the
        // call throws instead.
        if(CollectionUtils.isEmpty(resultMap)){
            return xfyunInfoDO;
        }

        if(StringUtils.isBlank(resultMap.get("xfyun_appid")) || StringUtils.isBlank(resultMap.get("xfyun_appsecret"))
                || StringUtils.isBlank(resultMap.get("xfyun_apikey")) || StringUtils.isBlank(resultMap.get("xfyun_url"))){
            ErrorCode errorCode = new ErrorCode("queryXfyunInfo",
                    ResManager.loadKDString("语音识别配置异常。",
                            "InteractScreenHelper_0", "fi-fatvs-business", new Object[0]));
            throw new KDException(errorCode, "");
        }

        xfyunInfoDO.setAppid_a(resultMap.get("xfyun_appid").toString());

        xfyunInfoDO.setAppsecret_a(resultMap.get("xfyun_appsecret").toString());

        xfyunInfoDO.setApikey_a(resultMap.get("xfyun_apikey").toString());

        String xfyunUrl=(String)resultMap.get("xfyun_url");
        if(xfyunUrl.startsWith("http")){
            xfyunUrl= xfyunUrl.replaceFirst("^http", "ws");
        }
        String iatUrl = !xfyunUrl.startsWith("ws://") && !xfyunUrl.startsWith("wss://") ? "ws://" + xfyunUrl + "/v2/iat" : xfyunUrl + "/v2/iat";
        // Spaces are stripped from the final address. The host field below keeps the configured
        // value unconverted.
        xfyunInfoDO.setUrl_a(iatUrl.replaceAll(" ",""));
        xfyunInfoDO.setHost_a((String)resultMap.get("xfyun_url"));

        return xfyunInfoDO;

    }

    //查询交互大屏各个配置信息
    public static InteractInfoDO queryInteractScreenInfo(String number){

        InteractInfoDO infoDO=new InteractInfoDO();

        // The scene is read through the cache with only the fields listed in queryInteractDB.
        DynamicObject dynamicObject=queryInteractDB(number);

        if(Objects.isNull(dynamicObject)){
            return infoDO;
        }

        // The outoftime code is mapped to a wait value by getWaitTime, for example "2" to "30".
        infoDO.setWaitTime(getWaitTime(dynamicObject.getString("outoftime")));

        //设置logo和背景
        DynamicObjectCollection pictureCol=dynamicObject.getDynamicObjectCollection("picentry");
        if(!CollectionUtils.isEmpty((pictureCol))){
            Map<String,Object> picMap=new HashMap<>(8);
            for (DynamicObject picture:pictureCol) {
                String  picStr=picture.getString("picture");
                if(!StringUtils.isBlank(picStr)){
                    picStr= UrlService.getImageFullUrl(picStr).replaceAll(" ","");
                }
                // pictype "0" fills logUrl and "1" fills bgUrl, and other types are ignored. If
                // several rows share a type, the last one wins. A blank picture is stored as is,
                // without URL expansion.
                if("0".equals(picture.get("pictype"))){
                    picMap.put("logUrl",picStr);
                }else if("1".equals(picture.get("pictype"))){
                    picMap.put("bgUrl",picStr);
                }

            }
            infoDO.setTitle(picMap);
        }

        //设置提示语集合
        DynamicObjectCollection contentCol=dynamicObject.getDynamicObjectCollection("contententry");
        if(!CollectionUtils.isEmpty((contentCol))){
            List<Map<String, Object>> contentInfo = new ArrayList<>(8);
            // Each tip row becomes one map in entry order, with its picture expanded to a full URL
            // when not blank.
            for (DynamicObject content:contentCol) {
                String  picStr=content.getString("picture2");
                if(!StringUtils.isBlank(picStr)){
                    picStr= UrlService.getImageFullUrl(picStr).replaceAll(" ","");
                }
                Map<String, Object> picMap=new HashMap<>(8);
                picMap.put("title",content.get("title"));
                picMap.put("describe",content.get("describe"));
                picMap.put("picture",picStr);
                contentInfo.add(picMap);
            }
            infoDO.setContent(contentInfo);
        }

        //设置形象参数paramentryentity
        DynamicObjectCollection paramentryentity=dynamicObject.getDynamicObjectCollection("paramentryentity");

        // Figure parameters are built only when exactly seven rows exist; otherwise figureParam
        // stays unset. A duplicate paramname makes toMap throw IllegalStateException.
        if(!CollectionUtils.isEmpty(paramentryentity) && paramentryentity.size()==7){

            Map<String, Integer> paramValues = paramentryentity.stream().collect
                    (Collectors.toMap(dy -> dy.getString("paramname"), v -> v.getInt("paramvalue")));

            //表中存的七个参数标注: {"scale":70, "bottom":0, "right":70, "left":70, "maska":0,"maskb":20, "maskc":80},
            List<String> paramList = InteractSceneConstant.SMART_PARAM_LIST;

            //单个判断后拼接 参考：{"scale":70, "bottom":0, "right":70, "left":70, "maska":0, "maskb":20, "maskc":80}
            Map<String,Object> figureParam=new HashMap<>(4);
            // Mask values fill the four slots in the order mask names appear in the list. With the
            // three mask names in the sample above, the last slot stays 0.
            int[] masks=new int[4];
            int index=0;
            for (int i = 0; i < paramList.size(); i++) {
                String param = paramList.get(i);
                if(param.contains("mask")){ //遮罩组装
                    // Each name in the list must be among the rows' paramname values. A missing
                    // one yields null, and unboxing it throws.
                    masks[index]= paramValues.get(param);
                    index++;
                }else if(param.contains("scale")){ //缩放
                    Integer scale = paramValues.get(param);
                    // A scale of 100 becomes the integer 1. Any other scale is divided by 100 at
                    // four decimals, so 70 gives 0.7000.
                    if(100==scale) {
                        figureParam.put("scale",1);
                    }else {
                        figureParam.put("scale", new BigDecimal(scale).divide(new BigDecimal(100),4,BigDecimal.ROUND_CEILING));
                    }
                }else {
                    // Names that are neither mask nor scale, such as bottom, right and left, are
                    // copied as integers.
                    figureParam.put(param,paramValues.get(param));
                }
            }
            //遮罩参数组装
            figureParam.put("mask",masks);
            infoDO.setFigureParam(figureParam);
        }

        return infoDO;
    }

    /**
     * @Description 查询数字员工信息
     * @Param [number]
     * @Return kd.fi.fatvs.business.core.dto.smart.EmployeeInfoDO
     **/

    public static EmployeeInfoDO queryEmployeeInfo(String number) throws KDException {

        EmployeeInfoDO employeeInfoDO = new EmployeeInfoDO();

        QFilter qFilter=new QFilter("number","=",number);

        //通过number 获取交互场景关联的数字员工
        DynamicObject dynamicObject = QueryServiceHelper.queryOne("fatvs_interactscene", "employee", qFilter.toArray());

        if(Objects.isNull(dynamicObject)){

            ErrorCode errorCode = new ErrorCode("queryEmployeeInfo",
                    ResManager.loadKDString("查询数字员工信息异常。",
                            "InteractScreenHelper_2", "fi-fatvs-business", new Object[0]));
            throw new KDException(errorCode, "");
        }

        long employeeId=dynamicObject.getLong("employee");

        QFilter employeeFilter=new QFilter("id","=",employeeId);

        DynamicObject employeeDy = QueryServiceHelper.queryOne("fatvs_employee",
                "id,name,image", employeeFilter.toArray());

        // The id comes from the scene's employee field, not from the queried employee row.
        employeeInfoDO.seteId(employeeId);

        employeeInfoDO.seteName(employeeDy.getString("name"));

        //设置数字员工头像
        String image = employeeDy.getString("image");
        // Only images without an http prefix are rewritten. A "/images/pc/other" path is rebased
        // onto the tenant domain from "/images" on, so "x/images/pc/other/a.png" becomes the
        // domain URL plus "/images/pc/other/a.png". Any other path is expanded by getImageFullUrl.
        if(!image.startsWith("http") && image.contains("/images/pc/other")) {
            String webUrl=UrlService.getDomainContextUrlByTenantCode(RequestContext.get().getTenantCode());
            image=webUrl+image.substring(Math.max(image.indexOf("/images"),0));
        } else if (!image.startsWith("http") && !image.contains("/images/pc/other")) {
            image= UrlService.getImageFullUrl(image);
        }
        employeeInfoDO.seteAvatar(image.replaceAll(" ",""));

        return employeeInfoDO;
    }

    /**
     * Maps codes "0" to "3" to "5", "10", "30" and "60". A blank or unknown code gives "0".
     */
    private static String getWaitTime(String outoftime) {
        String waitTime="0";
        if(StringUtils.isBlank(outoftime)){
           return waitTime;
        }
        switch (outoftime){
            case "0":waitTime="5";break;
            case "1":waitTime="10";break;
            case "2":waitTime="30";break;
            case "3":waitTime="60";break;
            default:waitTime="0";
        }
        return waitTime;
    }

    private static void setXfyunLiveInfo(XfLiveInfoDO xfLiveInfoDO) throws Exception {
        //获取参数标注

        Map<String,Object> resultMap= FATVSIFlyTekHelper.getIFlyTekParam();
        //先判断对应参数是否配置并保存

        Object offlineUrl=resultMap.get("iflytek_offline_url");
        Object appIdObj=resultMap.get("iflytek_offline_appid");
        Object appSecretObj=resultMap.get("iflytek_offline_appsecret");


        // All three offline parameters must be non-blank, or the else branch throws.
        if(!StringUtils.isBlank(offlineUrl) && !StringUtils.isBlank(appIdObj) && !StringUtils.isBlank(appSecretObj)) {

            String offlineUrlStr=String.valueOf(offlineUrl);

            //去除url最后的/
            offlineUrlStr = offlineUrlStr.endsWith("/") ? offlineUrlStr.substring(0,offlineUrlStr.lastIndexOf('/')) : offlineUrlStr; // 是否以/结尾

            //拼接获取token的地址
            String tokenUrl= "http://"+offlineUrlStr+"/aiauth/v1/token";

            if(offlineUrlStr.startsWith("http")){
                tokenUrl=offlineUrlStr+"/aiauth/v1/token";
            }

            AvatarToken avatarToken = new AvatarToken();
            String token=avatarToken.getToken(tokenUrl.replaceAll(" ",""),appIdObj.toString(),appSecretObj.toString());
            if(StringUtils.isBlank(token)){
                log.error("setXfyunLiveInfo token is null");
                ErrorCode errorCode = new ErrorCode("setXfyunLiveInfo",
                        ResManager.loadKDString("视频直播获取token异常。",
                                "InteractScreenHelper_4", "fi-fatvs-business", new Object[0]));
                throw new KDException(errorCode, "");
            }
            String wsScheme = offlineUrlStr.startsWith("https") ? "wss://" : "ws://";
            if(offlineUrlStr.startsWith("http")){
                offlineUrlStr = offlineUrlStr.split("//")[1];
            }
            String linkUrl = wsScheme + offlineUrlStr + "/avatar-ws/v1/link";

            //token
            xfLiveInfoDO.setToken_l(token);
            //appid
            xfLiveInfoDO.setAppid_l(appIdObj.toString());
            //直播连接地址
            xfLiveInfoDO.setUrl_l(linkUrl.replaceAll(" ",""));

        }else{
            ErrorCode errorCode = new ErrorCode("queryXfyunInfo",
                    ResManager.loadKDString("视频直播配置异常。",
                            "InteractScreenHelper_3", "fi-fatvs-business", new Object[0]));
            throw new KDException(errorCode, "");
        }
    }

    public static DynamicObject queryInteractDB(Object number) {
        QFilter qFilter=new QFilter("number","=",number);
        String field="outoftime," +
                "picentry.pictype,picentry.picture," +
                "contententry.title,contententry.describe,contententry.picture2," +
                "paramentryentity.paramname,paramentryentity.paramvalue";

        // The dotted field names also load the picentry, contententry and paramentryentity rows.
        // The result is null when no scene has this number.
        return BusinessDataServiceHelper.loadSingleFromCache("fatvs_interactscene", field, qFilter.toArray());
    }
}
