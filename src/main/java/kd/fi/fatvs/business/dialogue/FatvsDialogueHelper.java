/*
 * Builds the data for the dialogue panel and stores chat history. getEmpDialoguSkill returns a
 * default "cosmic" assistant entry carrying every dialogue skill, then one entry for each active
 * employee that has assigned dialogue skills; an employee is marked as the current user's default
 * when a fatvs_user_default_emp record exists, which saveOrModifyDefaultEmp keeps at one per user.
 * Chat histories are fatvs_chat_history records keyed by number, with one entry row per user or
 * robot message. saveRobotHistory only appends to a history that saveUserChatHistory has already
 * created, so the user message must be saved first. queryHistory pages the current user's recent
 * histories and turns times into relative labels through computeTime.
 */
package kd.fi.fatvs.business.dialogue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.StringJoiner;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.bos.url.UrlService;
import kd.bos.util.StringUtils;
import kd.fi.fatvs.business.core.helper.FATVSFileHelper;
import kd.fi.fatvs.business.core.helper.FATVSIFlyTekHelper;
import kd.fi.fatvs.business.employee.helper.EmployeeDetailHelper;

import org.apache.commons.lang3.time.DateUtils;

public class FatvsDialogueHelper {
    private static final Log log = LogFactory.getLog(FatvsDialogueHelper.class);

    /**
     * Resolved once, when the class loads; handleUrl puts it in front of stored attachment paths.
     */
    private static final String prefixUrl = UrlService.getAttachmentPrefixUrl();

    /**
     * Keys of the maps sent to the dialogue client for each assistant or employee entry.
     */
    private static final String ID = "id";
    private static final String AVATAR = "avatar";

    private static final String TITLE = "title";

    private static final String DESCRIPTION = "description";

    private static final String SKILLS = "skills";

    private static final String POSITION = "position";

    private static final String COSMIC = "cosmic";

    private static final String ISDEFAULT="isdefault";

    /**
     * Fields loaded for fatvs_skill; fixedSkillList reads each of these, including the question
     * rows, so a field dropped here fails or comes back empty there.
     */
    private static String skillFiled() {
        StringJoiner sj = new StringJoiner(",");
        sj.add("guidelang");
        sj.add("number");
        sj.add("name");
        sj.add("picturefield");
        sj.add("gptclasspath");
        sj.add("bgcolor");
        sj.add("preset");
        sj.add("skillflag");
        sj.add("entryentity.question");
        return sj.toString();
    }
    /**
     * Fields for queryHistory; the "modifytime" key it returns is built from operatetime, not from
     * the modifytime field.
     */
    private static String historyFiled(){
        StringJoiner sj = new StringJoiner(",");
        sj.add("name");
        sj.add("number");
        sj.add("modifytime");
        sj.add("operatetime");
        return sj.toString();
    }

    /**
     * Three cases: an absolute http(s) URL is returned unchanged; a path containing "icons" or
     * "/kingdee" is cut at that segment and joined to the tenant's web context URL, so
     * ".../static/icons/a.png" becomes context URL plus "/icons/a.png"; anything else is joined to
     * the attachment prefix. If "icons" appears without a slash before it, indexOf gives -1 and
     * Math.max keeps the whole path.
     */
    private static String handleUrl(String picUrl) {
        if (StringUtils.isNotEmpty(picUrl) && picUrl.startsWith("http")) {
            return picUrl;
        } else if (StringUtils.isNotEmpty(picUrl) && (picUrl.contains("icons") || picUrl.contains("/kingdee"))) {
            String webUrl = UrlService.getDomainContextUrlByTenantCode(RequestContext.get().getTenantCode());
            if (picUrl.contains("icons")) {
                picUrl = webUrl + picUrl.substring(Math.max(picUrl.indexOf("/icons"), 0));
            } else {
                picUrl = webUrl + picUrl.substring(Math.max(picUrl.indexOf("/kingdee"), 0));
            }
            return picUrl;
        } else {
            return prefixUrl + picUrl;
        }
    }

    /**
     * Turns each loaded skill into a client map. The "label" list holds the names of the skill's
     * flags and is later removed by the callers and merged into the owner's description.
     * Recommended question ids combine the skill's array index (from 0) with the question's
     * position (from 1), so the second question of the first skill gets "0-2".
     */
    private static List<Map<String, Object>> fixedSkillList(DynamicObject[] skills) {
        List<Map<String, Object>> list = new ArrayList<>(1);
        for (int i = 0; i < skills.length; i++) {
            DynamicObject skill = skills[i];
            Map<String, Object> map = new HashMap<>(1);
            map.put("skillType", skill.getString("number"));
            map.put("skill", skill.getString("name"));
            map.put("skillId", skill.getPkValue().toString());
            map.put("img", handleUrl(skill.getString("picturefield")));
            map.put("des", skill.getString("guidelang"));
            map.put("bgcolor", skill.getString("bgcolor"));
            DynamicObjectCollection skillFlags = skill.getDynamicObjectCollection("skillflag");
            Iterator<DynamicObject> flagIt = skillFlags.iterator();
            Set<Long> flagIdsAll = new HashSet<>();
            while (flagIt.hasNext()) {
                DynamicObject flag = flagIt.next();
                // fbasedataid_id holds the id of a referenced flag; putting it in a set keeps
                // duplicate references to a single lookup.
                flagIdsAll.add(flag.getLong("fbasedataid_id"));
            }
            Map<Object, DynamicObject> skillFlag = EmployeeDetailHelper.getSkillFlag(flagIdsAll);
            List<String> label = skillFlag.values().stream().map(e -> e.getString("name")).collect(Collectors.toList());
            map.put("label", label);
            DynamicObjectCollection questions = skill.getDynamicObjectCollection("entryentity");
            Iterator<DynamicObject> iterator = questions.iterator();
            int count = 1;
            List<Map<String, Object>> qlist = new ArrayList<>(1);
            while (iterator.hasNext()) {
                DynamicObject question = iterator.next();
                Map<String, Object> qmap = new HashMap<>(1);
                qmap.put("id", i + "-" + count++);
                qmap.put("intro", question.getString("question"));
                qlist.add(qmap);
            }
            map.put("recommend", qlist);
            list.add(map);
        }
        return list;
    }

    /**
     * Reads the iFlyTek parameter map: a missing avatar gives an empty string, a missing name an
     * empty title, and a missing position falls back to a localized default. The empty description
     * is a placeholder that getAllDialogueSkill replaces with the merged skill labels.
     */
    private static Map<String, Object> getDefaultCosmic() {
        Map<String, Object> iFlyTekParam = FATVSIFlyTekHelper.getIFlyTekParam();
        String avatar = ObjectUtils.isEmpty(iFlyTekParam.get("cosmic_avatar")) ? "" : FATVSFileHelper.getUrlByPath((String) iFlyTekParam.get("cosmic_avatar"));
        String name = (String) Optional.ofNullable(iFlyTekParam.get("cosmic_name")).orElse("");
        String position = (String) iFlyTekParam.get("cosmic_position");
        if (StringUtils.isEmpty(position)) {
            position = ResManager.loadKDString("财务助手", "FatvsDialogueHelper_4", "fi-fatvs-business", new Object[0]);
        }
        Map<String, Object> cosmicMap = new HashMap<>(1);
        cosmicMap.put(ID, "cosmic");
        cosmicMap.put(AVATAR, avatar);
        cosmicMap.put(TITLE, name);
        cosmicMap.put(DESCRIPTION, Collections.emptyList());
        cosmicMap.put(COSMIC, true);
        cosmicMap.put(POSITION, position);
        cosmicMap.put(ISDEFAULT, false);
        return cosmicMap;
    }

    /**
     * The parse pattern is cut to the input's length, so a 19-character "yyyy-MM-dd HH:mm:ss"
     * value parses to the second; input longer than 23 characters cannot be cut this way. Times
     * over a day old give month and day, e.g. month "03" and day "07" become "3" and "7"; 90
     * minutes ago gives 1 hour; 5 minutes ago gives 5 minutes.
     */
    public static String computeTime(String time){
        if (StringUtils.isEmpty(time)){
            return time;
        }
        String formatstr="yyyy-MM-dd HH:mm:ss.SSS".substring(0,time.length());
        LocalDateTime parsedTime = LocalDateTime.parse(time, DateTimeFormatter.ofPattern(formatstr));
        LocalDateTime now = LocalDateTime.now();
        Duration duration = Duration.between(parsedTime,now);
        long days = duration.toDays();
        long hours = duration.toHours();
        long minutes = duration.toMinutes();
        long seconds = duration.getSeconds();
        if (days>0){
            int index = time.lastIndexOf(" ");
            String handletime = time.substring(0,index);
            String[] dateParts = handletime.split("-");
            if (dateParts.length<3){
                return handletime;
            }
            // Only one leading zero is possible here, because "10", "20" and "30" do not start
            // with 0 and keep their zeros.
            dateParts[1] = dateParts[1].startsWith("0") ? dateParts[1].replace("0","") : dateParts[1];
            dateParts[2] = dateParts[2].startsWith("0") ? dateParts[2].replace("0","") : dateParts[2];
            return String.format(ResManager.loadKDString("%1$s月%2$s日","FatvsDialogueHelper_5", "fi-fatvs-business", new Object[0]),dateParts[1],dateParts[2]);
        }
        // Total hours, which is below 24 here because whole days have already been handled.
        if(hours!=0){
            return String.format(ResManager.loadKDString("%s小时前","FatvsDialogueHelper_1", "fi-fatvs-business", new Object[0]),hours);
        }
        if(minutes!=0){
            return String.format(ResManager.loadKDString("%s分钟前","FatvsDialogueHelper_2", "fi-fatvs-business", new Object[0]),minutes);
        }
        // Anything under a minute shows the fixed one-minute label; a future time gives negative
        // seconds and falls through to the raw string.
        if (seconds>=0){
            return ResManager.loadKDString("1分钟前","FatvsDialogueHelper_3", "fi-fatvs-business", new Object[0]);
        }

        return time;
    }


    /**
     * Loads every dialogue skill, with preset ones first, attaches them to the default assistant,
     * and returns a one-element mutable list so getEmpDialoguSkill can append employees after it.
     */
    public static List<Map<String, Object>> getAllDialogueSkill() {
        QFilter qFilter = new QFilter("dialogueskill","=","1");
        DynamicObject[] skills = BusinessDataServiceHelper.load("fatvs_skill", skillFiled(),
                new QFilter[]{qFilter},"preset desc");
        Map<String, Object> cosmicMap = getDefaultCosmic();
        List<Map<String, Object>> skillList = fixedSkillList(skills);

        // Removing "label" from each skill map leaves the deduplicated union of labels only on the
        // owner's description.
        Set<String> labels = new HashSet<>(1);
        for (int i = 0; i < skillList.size(); i++) {
            Map<String, Object> map = skillList.get(i);
            List<String> label = (List<String>) map.remove("label");
            labels.addAll(label);
        }
        cosmicMap.put(DESCRIPTION, labels);
        cosmicMap.put(SKILLS, skillList);
        List<Map<String, Object>> list = new ArrayList<>(1);
        list.add(cosmicMap);
        return list;

    }



    /**
     * For each active employee, runs a separate query for skills that are assigned and enabled for
     * dialogue, loads the position by id, and checks for a default-employee record. Each query
     * runs per employee, so the cost grows with the number of active employees.
     */
    public static List<Map<String, Object>> getEmpDialoguSkill() {
        QFilter qFilter = new QFilter("entrystatus","=","1");
        ORM orm = ORM.create();
        DataSet empDataSet = orm.queryDataSet("FavstDialogueHelper.getEmpDialoguSkill", "fatvs_employee", "id,image,name,position",
                qFilter.toArray());
        Iterator<Row> iterator = empDataSet.iterator();
        List<Map<String, Object>> emps = new ArrayList<>(1);
        while (iterator.hasNext()) {
            Row empRow = iterator.next();

            QFilter[] skillFilter = {
                    new QFilter("distributestatus", "=", true),
                    new QFilter("dialogueskill", "=", "1"),
                    new QFilter("employee", "=", empRow.getLong("id"))
            };
            DynamicObject[] skills = BusinessDataServiceHelper.load("fatvs_skill", skillFiled(),
                    skillFilter,"preset desc");
            // Employees with no qualifying skills are left out of the result.
            if (skills.length == 0) {
                continue;
            }
            Map<String, Object> empMap = new HashMap<>(2);
            empMap.put(ID, empRow.getString("id"));
            empMap.put(AVATAR, handleUrl(empRow.getString("image")));
            empMap.put(TITLE, empRow.getString("name"));
            DynamicObject positionObj = BusinessDataServiceHelper.loadSingle(empRow.getLong("position"), "fatvs_position");
            empMap.put("position",positionObj.getString("name"));
            empMap.put(COSMIC, false);
            empMap.put(ISDEFAULT,false);

            // Matches on both the current user and this employee, so only the employee that the
            // user saved as default gets isdefault true.
            QFilter[] userempFilter = {
                    new QFilter("userid","=", UserServiceHelper.getCurrentUserId()),
                    new QFilter("employee","=",empRow.getLong("id"))
            };
            if (QueryServiceHelper.exists("fatvs_user_default_emp",userempFilter)){
                empMap.put(ISDEFAULT,true);
            }

            List<Map<String, Object>> skillList = fixedSkillList(skills);
            Set<String> labels = new HashSet<>(1);
            for (int i = 0; i < skillList.size(); i++) {
                Map<String, Object> map = skillList.get(i);
                List<String> label = (List<String>) map.remove("label");
                labels.addAll(label);
            }
            empMap.put(DESCRIPTION, labels);
            empMap.put(SKILLS, skillList);
            emps.add(empMap);

        }
        // The dataset is released once iteration ends; the cosmic entry is then placed first,
        // ahead of all employees.
        empDataSet.close();
        List<Map<String, Object>> cosmic = getAllDialogueSkill();
        cosmic.addAll(emps);
        return cosmic;
    }

    /**
     * Keeps one default-employee record per user: updates the existing record's employee or
     * creates a record for the current user. Returns true when the save reports at least one saved
     * object.
     */
    public static Boolean saveOrModifyDefaultEmp(Long empId){
        QFilter [] userempFilter={
                new QFilter("userid","=", UserServiceHelper.getCurrentUserId())
        };
        DynamicObject emp = BusinessDataServiceHelper.loadSingle("fatvs_user_default_emp", userempFilter);
        if (emp!=null){
            emp.set("employee",empId);
        }else{
          emp = BusinessDataServiceHelper.newDynamicObject("fatvs_user_default_emp");
          emp.set("employee",empId);
          emp.set("userid",UserServiceHelper.getCurrentUserId());
        }
        return SaveServiceHelper.save(new DynamicObject[]{emp}).length>0;
    }


    /**
     * Returns an empty string when no dialogue skill has this number.
     */
    public static String getSkillGPTClassPath(String number) {
        QFilter[] qFilters = {
                new QFilter("dialogueskill", "=", "1"),
                new QFilter("number", "=", number)
        };
        DynamicObject skill = BusinessDataServiceHelper.loadSingle("fatvs_skill", qFilters);
        return skill != null ? skill.getString("gptclasspath") : "";
    }

    /**
     * Replacing "http" with "ws" also turns "https" into "wss". The global session id is passed as
     * the token, and listenerType names the handler class for this socket.
     */
    public static String getWebSocketUrl(String identify) {
        String url = UrlService.getDomainContextUrlByTenantCode(RequestContext.get().getTenantCode()).replace("http", "ws");
        return url + "/msgwatch/?identifytype=" + identify + "&token=" + RequestContext.get().getGlobalSessionId() + "&listenerType=kd.fi.fatvs.websocket.DialogueWSHandler";
    }
    /**
     * On the first message for this number it creates the history, named after the message text
     * and owned by the current user; every call then stamps operatetime and appends a "user" row.
     * Returns true once the save call completes.
     */
    public static boolean saveUserChatHistory(String identifyType,String skillId,String msg){
        DynamicObject history = BusinessDataServiceHelper.loadSingle("fatvs_chat_history",
                new QFilter[]{
                        new QFilter("number", "=", identifyType)
                });
        //如果历史不存在即新建
        if (history == null) {
            String msgStr=msg;
            try{
                // Expects a JSON array whose first element has a "content" field; if parsing
                // fails, the raw message is kept as the text used for the name.
                JSONArray json = JSONObject.parseArray(msg);
                msgStr=(String) json.getJSONObject(0).get("content");
            }catch (Exception e){
                log.error("用户对话JSON转换异常%s",msg);
            }

            history = BusinessDataServiceHelper.newDynamicObject("fatvs_chat_history");
            // Names are capped at 25 characters, so a 30-character first message keeps its first
            // 25.
            String name=msgStr.length()<=25? msgStr:msgStr.substring(0,25);
            history.set("name",name);
            history.set("number",identifyType);
            history.set("chatuser",RequestContext.get().getCurrUserId());
            history.set("enable","1");
            history.set("status","A");

        }
        // Updated on every message, so queryHistory's 30-day window and its newest-first order
        // follow the latest activity.
        history.set("operatetime",new Date());
        DynamicObjectCollection chatRow = history.getDynamicObjectCollection("entryentity");
        DynamicObject chat = chatRow.addNew();
        chat.set("type","user");
        chat.set("skill",skillId);
        chat.set("chatcreatetime",new Date());
        chat.set("content_tag",msg);
        // Every new row starts with comment "0"; editContentComment changes it later.
        chat.set("comment", "0");

        SaveServiceHelper.save(new DynamicObject[]{history});
        return true;
    }

    /**
     * Appends a "robot" row; returns false and saves nothing when no history with this number
     * exists.
     */
    public static boolean saveRobotHistory(String identifyType,String skillId,String msg){
        DynamicObject history = BusinessDataServiceHelper.loadSingle("fatvs_chat_history",
                new QFilter[]{
                        new QFilter("number", "=", identifyType)
                });
        if (history==null){
            return false;
        }
        history.set("operatetime",new Date());
        DynamicObjectCollection chatRow = history.getDynamicObjectCollection("entryentity");
        DynamicObject chat = chatRow.addNew();
        chat.set("type","robot");
        chat.set("skill",skillId);
        chat.set("chatcreatetime",new Date());
        chat.set("content_tag",msg);
        chat.set("comment", "0");
        SaveServiceHelper.save(new DynamicObject[]{history});
        return true;

    }

    /**
     * Renames a history; returns false when no history has this number.
     */
    public static boolean modifyHistory(String number,String name){
        DynamicObject history = BusinessDataServiceHelper.loadSingle("fatvs_chat_history",
                new QFilter[]{
                        new QFilter("number", "=", number)
                });
        if (history == null) {
            return false;
        }
        history.set("name", name);
        return SaveServiceHelper.save(new DynamicObject[]{history})!=null;

    }
    /**
     * True when the delete removed at least one record.
     */
    public static boolean deleteHistory(String number){
        int delete = DeleteServiceHelper.delete("fatvs_chat_history",
                new QFilter[]{
                        new QFilter("number", "=", number)
                });
        return delete!=0;
    }

    /**
     * pageNumber starts at 1; page 2 with size 10 reads rows 10 to 19 of the current user's
     * histories, newest first. An invalid page or size returns an empty map. The returned
     * pageNumber is the next page, or -1 when this page came back short; when the last page is
     * exactly full, the next call returns no rows and -1.
     */
    public static  Map<String,Object>  queryHistory(int pageNumber, int pageSize, String name){
        Map<String, Object> result = new HashMap<>(2);
        int pageIndex = pageNumber -1 ;
        if(pageIndex<0||pageSize<1){
            return result;
        }
        List<QFilter> filters = new ArrayList<>(3);
        // Only histories active within the last 30 days are listed.
        Date addDay = DateUtils.addDays(new Date(), -30);
        filters.add(new QFilter("operatetime", ">=", addDay));
        filters.add(new QFilter("chatuser","=", RequestContext.get().getCurrUserId()));
        if(StringUtils.isNotEmpty(name)){
            // Substring match on the history name.
            filters.add(new QFilter("name","like",'%'+name+'%'));
        }
        List<Map<String,Object>> list = new ArrayList<>(pageSize);
        try( DataSet ds=ORM.create().queryDataSet("fatvs.dialogue.queryHistory",
                "fatvs_chat_history", historyFiled(),
                 filters.toArray(new QFilter[0]),"operatetime desc",
                 pageIndex * pageSize, pageSize)){
            for (Row row : ds) {
                Map<String,Object> map = new HashMap<>(4);
                map.put("name",row.getString("name"));
                map.put("number",row.getString("number"));
                map.put("modifytime",computeTime(row.getString("operatetime")));
                list.add(map);
            }
        }
        result.put("rows",list);
        if(list.size()<pageSize){
            result.put("pageNumber",-1);
        }else{
            result.put("pageNumber",pageNumber+1);
        }
        return result;
    }

    /**
     * Rows are sorted by the string form of chatcreatetime and numbered from 1 in that order.
     * Skill fields are added only when the row references a skill, and msg is the stored JSON
     * array, or an empty array when the stored text is blank.
     */
    public static List<Map<String, Object>> queryChatHistory(String number) {
        QFilter qFilter = new QFilter("number","=",number);
        DynamicObject history = BusinessDataServiceHelper.loadSingle("fatvs_chat_history", qFilter.toArray());
        if (history == null) {
            return Collections.emptyList();
        }
        DynamicObjectCollection contentCollection = history.getDynamicObjectCollection("entryentity");
        List<DynamicObject> contents = contentCollection.stream().sorted(Comparator.comparing(e -> e.getString("chatcreatetime"))).collect(Collectors.toList());
        List<Map<String, Object>> list = new ArrayList<>(1);
        int count=1;
        for (DynamicObject content : contents) {
            Map<String, Object> map = new HashMap<>(6);
            map.put("historyid",history.getPkValue().toString());
            map.put("id", content.getPkValue().toString());
            map.put("seq", count++);
            map.put("type", content.getString("type"));
            DynamicObject skill = content.getDynamicObject("skill");
            if (skill != null) {
                String skillId = skill.getPkValue().toString();
                map.put("skillType", skill.getString("number"));
                map.put("skillId", skillId);
            }

            String msg=content.getString("content_tag");
            // Default empty array so the client always receives a "msg" key.
            JSONArray json = new JSONArray(1);
            map.put("msg", json);
            if (StringUtils.isNotEmpty(msg)) {
                json=JSON.parseArray(msg);
                map.put("msg", json);
            }
            map.put("createtime",content.getString("chatcreatetime"));
            map.put("comment",content.getString("comment"));

            list.add(map);
        }
        return Optional.ofNullable(list).orElse(Collections.EMPTY_LIST);
    }

    /**
     * Checks that a content row with this entry id exists, then updates its comment; returns false
     * when the row does not exist, otherwise the result of the update call.
     */
    public static boolean editContentComment(String contentId,String comment){
        String sql = "select fid from t_fatvs_chat_content where fentryid=?";
        try (DataSet dataSet = DB.queryDataSet("FatvsDialogueHelper.editContentComment", DBRoute.of("fi"), sql, new Object[]{contentId})) {
            if (dataSet!=null&&dataSet.hasNext()){
                return DB.execute(DBRoute.of("fi"),
                        "update t_fatvs_chat_content set fcomment = ? where fentryid = ?;", new Object[]{comment,contentId});
            }
        }
        return false;
    }
}
