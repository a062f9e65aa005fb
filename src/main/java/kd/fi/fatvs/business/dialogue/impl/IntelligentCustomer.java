/*
 * Answers a user's question through a knowledge-base prompt on the AI platform and turns the reply
 * into markdown and reference messages. chat collects the knowledge repositories the current user
 * may access. executePromptwords calls the remote prompt service and reduces any failure to an
 * empty map, and exchangeLLMvalue converts the result map into messages. When the reply carries no
 * structured reference list, exchangeOldLLMvalue finds chunk-id markers in the answer text, looks
 * up their source documents and numbers them as citations. Every reference link passes through
 * handleUrlTicket, which reads the CSRF token of the current request's session.
 */
package kd.fi.fatvs.business.dialogue.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.bos.session.SessionManager;
import kd.bos.url.UrlService;
import kd.fi.fatvs.business.dialogue.AbsSkillAchieve;
import kd.fi.fatvs.business.dialogue.dto.msg.AgentMsg;
import kd.fi.fatvs.business.dialogue.dto.msg.MarkdownAgentMsg;
import kd.fi.fatvs.business.dialogue.dto.msg.RefContent;
import kd.fi.fatvs.business.dialogue.dto.msg.ReferenceAgentMsg;
import kd.fi.fatvs.business.dialogue.dto.msg.UserMsg;
import kd.fi.gptas.business.knowledge.util.AuthorityUtil;

import org.apache.commons.lang3.ObjectUtils;

public class IntelligentCustomer extends AbsSkillAchieve {
    private static final Log log = LogFactory.getLog(IntelligentCustomer.class);

    private static final Long matchPromptId = 1832686953049458688L;
    @Override
    public List<AgentMsg> init(String employeeId, String identifyType) {
        return null;
    }

    @Override
    public List<AgentMsg> chat(String employeeId, String identifyType, UserMsg userMsg) {
        log.info("对话窗口, chat sessionId：{}, UserMsg：{}", employeeId, JSON.toJSONString(userMsg));
        List<Long> gaiRepoIds = queryGaiRepoIds();
        log.info("repo id : {}", gaiRepoIds.toString());
        Map<String, String> params = new HashMap<>(1);
        params.put("USER_INPUT", userMsg.getContent());
        // With no repositories, MSG_OUTPUT is an empty string. Otherwise the ids are joined by
        // commas, so [11, 22] gives "11,22".
        if (ObjectUtils.isEmpty(gaiRepoIds)) {
            params.put("MSG_OUTPUT", "");
        } else {
            String repoIdStr = gaiRepoIds.stream().map(String::valueOf).collect(Collectors.joining(","));
            log.info("repo id str : {}", repoIdStr);
            params.put("MSG_OUTPUT", repoIdStr);
        }
        // A failed call comes back as an empty map, which exchangeLLMvalue turns into the default
        // error text.
        Map<String, Object> result = executePromptwords(identifyType, params, matchPromptId, gaiRepoIds);
        List<AgentMsg> list = new ArrayList<>(1);
        try{
            exchangeLLMvalue(result,list);
        }catch(Exception e){
            log.info("处理gpt返回异常 : {}", e);
        }

        return list;
    }

    @Override
    public List<AgentMsg> end(String employeeId, String identifyType) {
        return null;
    }

    /**
     * Structured referenceInfos take priority. Only when they are empty does the answer text get
     * scanned for inline chunk markers.
     */
    private void exchangeLLMvalue(Map<String, Object> result, List<AgentMsg> list) {
        // The default error text stays when the call failed without an answer (the empty map).
        MarkdownAgentMsg markdownAgentMsg = new MarkdownAgentMsg();
        markdownAgentMsg.setContent(ResManager.loadKDString("GPT提示词调用异常","IntelligentCustomer_0","fi-fatvs-business"));
        // Only a status of exactly Boolean.TRUE counts as success. A missing status, as in the
        // empty failure map, takes this branch.
        if(!Boolean.TRUE.equals(result.get("status"))){// 提示词调用异常
            if(result.containsKey("errMsg")){
                String errMsg = String.valueOf(result.get("errMsg"));
                markdownAgentMsg.setContent((String.format(ResManager.loadKDString("GPT提示词调用异常 %s","IntelligentCustomer_1","fi-fatvs-business"),errMsg)));
            }
            list.add(markdownAgentMsg);
            log.error("GPT提示词调用异常 ", result);
            return;
        }
        // A missing data map falls back to an empty one, so both values read as null and the
        // no-content branch is taken.
        Map<String, Object> data = (Map<String, Object>) result.getOrDefault("data", new HashMap<>(2));
        String llmValue = (String) data.get("llmValue");
        String refStr = (String)data.getOrDefault("referenceInfos","");
        if(StringUtils.isEmpty(refStr) && StringUtils.isEmpty(llmValue)){
            markdownAgentMsg.setContent(ResManager.loadKDString("GPT未返回内容","IntelligentCustomer_2","fi-fatvs-business"));
            list.add(markdownAgentMsg);
            log.error("GPT未返回内容 ", result);
            return;
        }
        if(StringUtils.isNotEmpty(refStr)){// 返回了引用信息时，直接使用其中的标题和地址
            markdownAgentMsg.setContent(llmValue);
            list.add(markdownAgentMsg);
            // Each entry is read for title and url. A missing key becomes the string "null"
            // through String.valueOf.
            JSONArray refJson = JSONArray.parseArray(refStr);
            List<Map> referenceInfos = refJson.toJavaList(Map.class);
            // An empty reference array leaves only the answer message in the list.
            if(referenceInfos.size() == 0){
                return;
            }
            ReferenceAgentMsg referenceAgentMsg = new ReferenceAgentMsg();
            List<RefContent> refList = new ArrayList<>(1);
            for (Map<String, Object> reference : referenceInfos) {
                refList.add(new RefContent(String.valueOf(reference.get("title")),handleUrlTicket(String.valueOf(reference.get("url")))));
            }
            referenceAgentMsg.setContent(refList);
            list.add(referenceAgentMsg);
        }else{
            exchangeOldLLMvalue(list, markdownAgentMsg, llmValue);
        }
    }
    /**
     * Markers are runs of at least five '#' followed by digits and commas, optionally closed by
     * another run of '#', for example "#####101,102#####". Each id names a gai_text_chunk record.
     * Its fileid selects a row in t_gai_repo_doc_manage on the aidb route, whose file name and
     * preview URL become one reference.
     */
    private void exchangeOldLLMvalue(List<AgentMsg> list, MarkdownAgentMsg markdownAgentMsg, String llmvalue) {
        if(llmvalue.contains("#####")){
            Matcher matcher = Pattern.compile("#{5,}[\\d,，]+(#{5,})?").matcher(llmvalue);
            List<RefContent> refList = new ArrayList<>(1);
            // Holds the next citation number. refList.size() == count is true only when the
            // current id added a reference. For example, if id 101 is found, size 1 equals count
            // 1, so it becomes [1] and count becomes 2. If id 102 is then missing, size 1 differs
            // from 2, so 102 is erased.
            int count = 1;
            while(matcher.find()){
                String marker = matcher.group();
                // Stripping every '#' leaves only the digits and commas, which are split into
                // individual ids.
                String[] chunkIds = marker.replaceAll("#", "").trim().split(",");
                for (String id : chunkIds) {
                    try{
                        // 处理引用信息
                        DynamicObject chunkInfo = BusinessDataServiceHelper.loadSingle(id, "gai_text_chunk");
                        if(chunkInfo != null){
                            long fileid = chunkInfo.getLong("fileid");
                            String sql = "select fid,ffilepath,ffilename from t_gai_repo_doc_manage where fentryid=" + fileid ;
                            try (DataSet dataSet = DB.queryDataSet("FatvsDialogueHelper.exchangeOldLLMvalue", DBRoute.of("aidb"), sql)) {
                                // Only the first matching document row is used.
                                if(dataSet.hasNext()){
                                    Row doc = dataSet.next();
                                    String attachmentPreviewUrl = doc.getString("ffilepath");
                                    // An empty path stays empty, and handleUrlTicket then leaves
                                    // it unchanged.
                                    if(StringUtils.isNotEmpty(attachmentPreviewUrl)){
                                        attachmentPreviewUrl = UrlService.getAttachmentPreviewUrl(attachmentPreviewUrl);
                                    }
                                    refList.add(new RefContent(doc.getString("ffilename"),handleUrlTicket(attachmentPreviewUrl)));
                                }
                            }
                        }
                        //替换掉引用的占位符
                        // A marker takes its reference's place in the list as number; an id whose
                        // chunk or file is not found (or an empty one) is removed.
                        llmvalue = llmvalue.replaceAll(id, refList.size() == count ? "<sup>" + "[" + count++ + "]" + "</sup>" : "");
                    }catch(Exception e){
                        // A failure skips only this id. Its replacement never runs, so its digits
                        // stay in the answer text.
                        log.error("llmvalue提取文件异常：", llmvalue, e);
                    }
                }
            }
            // Removes the leftover '#' runs but not the separating commas.
            // "#####<sup>[1]</sup>,#####" becomes "<sup>[1]</sup>,".
            llmvalue = llmvalue.replaceAll("#{5,}", "");
            markdownAgentMsg.setContent(llmvalue);
            list.add(markdownAgentMsg);
            // A reference message is added only when at least one document was found.
            if(refList.size() > 0){
                ReferenceAgentMsg referenceAgentMsg = new ReferenceAgentMsg();
                referenceAgentMsg.setContent(refList);
                list.add(referenceAgentMsg);
            }
        }else{
            markdownAgentMsg.setContent(llmvalue);
            list.add(markdownAgentMsg);
        }
    }
    /**
     * Maps the current user to their permitted areas, then to the knowledge repositories open to
     * those areas.
     */
    private static List<Long> queryGaiRepoIds() {
        long currentUserId = UserServiceHelper.getCurrentUserId();
        Set<Long> areaList = AuthorityUtil.getAreaList(currentUserId);
        return AuthorityUtil.queryGaiRepoIds(areaList);
    }
    /**
     * When repositories exist, calls syncCallUseDynamicRepo with all parameters serialized into
     * one JSON string. Otherwise it calls syncCallUseHistoryMsg with positional arguments. In both
     * cases varParams is sent empty. Any exception from the call or its result yields an empty
     * map.
     */
    private Map<String, Object> executePromptwords(String chatSessionId, Map<String, String> params, Long matchPromptId, List<Long> gaiRepoIds) {

        try {
            String userInput = params.get("USER_INPUT");

            Map<String, Object> result ;
            Map<String, String> varParams = new HashMap<>(1);
            if(gaiRepoIds != null && !gaiRepoIds.isEmpty()){ // 动态传递知识库参数
                Map<String, Object>  reParams = new HashMap<>(16);
                reParams.put("chatSessionId",chatSessionId );// 对话agent里管理会话的唯一标识
                reParams.put("promptId",matchPromptId );// 提示词id
                reParams.put("input",userInput );// 本轮对话的输入
                reParams.put("repoIds",gaiRepoIds );// 需要使用的知识库的标识
                reParams.put("varParams",varParams );// 提示词的变量参数
                result = (Map) DispatchServiceHelper.invokeBizService("ai", "gai","GaiPromptService", "syncCallUseDynamicRepo", new Object[]{SerializationUtils.toJsonString(reParams)});
            }else{
                result = (Map) DispatchServiceHelper.invokeBizService("ai", "gai","GaiPromptService", "syncCallUseHistoryMsg", new Object[]{chatSessionId, matchPromptId, userInput,varParams});
            }
            log.info("对话窗口, executePromptwords, GaiPromptService-2, result={}", JSON.toJSONString(result));
            // Both paths return the same result. A null result or missing status makes this
            // unboxing throw, and the catch then returns the empty map.
            if (((boolean) result.get("status"))){
                return result;
            }
            return result;
        }catch(Exception e){
            log.error("executePromptwords error",e);
        }
        return Collections.emptyMap();
    }
    /**
     * Appends the session's CSRF token as kd_cs_ticket, using '&' when a query string exists. For
     * example, "/a?x=1" becomes "/a?x=1&kd_cs_ticket=T" and "/a" becomes "/a?kd_cs_ticket=T".
     * Empty URLs and URLs that already contain the ticket are returned as they are.
     */
    private static String handleUrlTicket(String url) {
        if(StringUtils.isNotEmpty(url) && !url.contains("kd_cs_ticket")){
            String kd_cs_ticket = SessionManager.getCSRFTokenValue(RequestContext.get().getGlobalSessionId());
            if(url.contains("?")){
                url = url + "&kd_cs_ticket=" + kd_cs_ticket;
            }else{
                url = url + "?kd_cs_ticket=" + kd_cs_ticket;
            }
        }
        return url;
    }
}
