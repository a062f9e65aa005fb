/*
 * Creates, lists, marks read and deletes urge messages stored as fatvs_urge_msg records. New
 * messages are saved with isread "1" (unread), and both read-marking methods change it to "2", so
 * the unread filter and unread count depend on these two values. The paged query returns only the
 * current user's messages, building each handle URL with montageUrl and each employee image URL
 * with handleUrl.
 */
package kd.fi.fatvs.business.urge.helper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.bos.url.UrlService;
import kd.fi.fatvs.business.dialogue.FatvsDialogueHelper;

/**
 * 插入催办信息
 **/

public class UrgeMsgHelper {

	private static final Log log = LogFactory.getLog(UrgeMsgHelper.class);
	private static final String prefixUrl = UrlService.getAttachmentPrefixUrl();

	/**
	 * Loads the scheme once and builds one message per parameter map, copying the scheme's URLs,
	 * object and number into every message; it returns true whatever the saves return.
	 */
	public static Boolean saveUrgeMsg(Long schemaId, List<Map<String, Object>> params,String whethermerge) {

		DynamicObject schemeDyo = BusinessDataServiceHelper.loadSingleFromCache(schemaId, "fatvs_urge_scheme");
		for (Map<String, Object> param : params) {

			DynamicObject urgeMsg = BusinessDataServiceHelper.newDynamicObject("fatvs_urge_msg");

			urgeMsg.set("pchandleurl", schemeDyo.getString("pchandleurl"));
			urgeMsg.set("mobilehandleurl", schemeDyo.getString("mobilehandleurl"));
			urgeMsg.set("urgeentityobj", schemeDyo.getString("urgeentityobj.id"));
			urgeMsg.set("urgeobjvalue", schemeDyo.getString("urgeobjvalue"));
			urgeMsg.set("urgeusertype", schemeDyo.getString("urgeusertype"));

			urgeMsg.set("whethermerge",whethermerge);
			urgeMsg.set("isread","1");
			urgeMsg.set("scheme", schemaId);
			urgeMsg.set("employee", param.get("employee"));
			// Only the first entry of sendUserIds becomes the recipient, so one message is created
			// per map, not per user.
			urgeMsg.set("urgeuservalue",((List)param.get("sendUserIds")).get(0));
			urgeMsg.set("name",param.get("messagetitle"));
			urgeMsg.set("content_tag",param.get("messagecontent"));
			// Channel and business data id are set only when present, so empty values leave those
			// fields at their defaults.
			if(StringUtils.isNotEmpty((String)param.get("msgchannel"))) {
				urgeMsg.set("msgchannel", param.get("msgchannel"));
			}
			urgeMsg.set("msgtype", param.get("msgtype"));
			urgeMsg.set("publicaccount",param.get("publicaccount"));
			if(StringUtils.isNotEmpty((String)param.get("dataId"))) {
				urgeMsg.set("urgeentityid", param.get("dataId"));
			}
			urgeMsg.set("number",schemeDyo.getString("number"));
			urgeMsg.set("name",param.get("messagetitle"));
			urgeMsg.set("status",'C');
			urgeMsg.set("enable",'1');
			// Each message is saved on its own inside the loop rather than in one batch at the
			// end.
			SaveServiceHelper.save(new DynamicObject[]{urgeMsg}); //立即保存
		}
		return true;
	}
	/**
	 * 分页查询催办消息
	 * @param pageNumber
	 * @param pageSize
	 * @param unread
	 * @return
	 */
	public static Map<String,Object> queryUrgeMsgByPage(int pageNumber,int pageSize,Boolean unread,String content){
		Map<String,Object> result = new HashMap<>(2);
		// pageNumber counts from 1; with pageNumber 3 and pageSize 10 the query skips 20 rows and
		// returns rows 21 to 30, while pageNumber 0 or pageSize 0 returns an empty map.
		int pageIndex = pageNumber-1;
		if(pageIndex<0 || pageSize <1){
			return result;
		}
		List<Map<String,Object>> list = new ArrayList<>(1);

		List<QFilter> filters = new ArrayList<>(3);
		filters.add(new QFilter("urgeuservalue", "=",RequestContext.get().getCurrUserId()));
		// unread must not be null, because it is unboxed here.
		if(unread) {
			filters.add(new QFilter("isread", "=", "1"));
		}
		// The keyword matches either the content or the title.
		if(StringUtils.isNotEmpty(content)) {
			filters.add(new QFilter("content_tag","like",'%'+content+'%').
					or(new QFilter("name","like",'%'+content+'%')));
		}
		String fields = "id,scheme,isread,employee emId,employee.image image,employee.usertype usertype,employee.position.name positionName,employee.name emName,content_tag,name,mobilehandleurl,msgchannel,msgtype,pchandleurl,publicaccount,urgeentityid,urgeentityobj.number,urgeobjvalue,urgeusertype,urgeuservalue,whethermerge,createtime";
		// Newest messages come first, so pages stay in order as long as no new messages are added
		// between calls.
		try (DataSet ds = ORM.create().queryDataSet("fatvs.dialogue.queryUrgeMsg", "fatvs_urge_msg",
			fields, filters.toArray(new QFilter[0]), "createtime desc", pageIndex * pageSize, pageSize)) {
			for (Row row : ds) {
				Map<String, Object> map = new HashMap<String, Object>(13);
				map.put("id", row.getString("id"));
				map.put("image", "");
				map.put("position", "");
				map.put("name", "");
				// Messages without an employee keep the blank image, position and name set above.
				if(StringUtils.isNotEmpty(row.getString("emId"))){
					map.put("image", handleUrl(row.getString("image"),row.getString("usertype")));
					map.put("position", row.getString("positionName"));
					map.put("name", row.getString("emName"));
				}
				map.put("title", row.getString("name"));
				map.put("content", row.getString("content_tag"));
				String dataId = row.getString("urgeentityid");
				// The business data id is appended only to URLs that end in a parameter waiting
				// for a value.
				String pcHandleUrl = montageUrl(dataId, row.getString("pchandleurl"));
				String mobileHandleUrl = montageUrl(dataId, row.getString("mobilehandleurl"));
				map.put("pchandleurl", pcHandleUrl);
				map.put("mobilehandleurl", mobileHandleUrl);
				map.put("isread", row.getString("isread"));
				map.put("formid", row.getString("urgeentityobj.number"));
				map.put("dataid", dataId);
				map.put("createtime", FatvsDialogueHelper.computeTime(row.getString("createtime")));
				list.add(map);
			}
		}
		result.put("rows", list);
		// A short page returns -1 to signal the end; a full page points to the next number, even
		// if that page turns out to be empty.
		if(list.size()<pageSize){
			result.put("pageNumber", -1);
		}else {
			result.put("pageNumber", pageNumber + 1);
		}
		//未读消息数量
		QFilter unreadFilter = new QFilter("isread", "=", "1");
		unreadFilter.and(new QFilter("urgeuservalue", "=",RequestContext.get().getCurrUserId()));
		// The unread count ignores the keyword and unread filters, so it always covers all of the
		// user's unread messages.
		Integer unreadSize = ORM.create().count("fatvs.dialogue.unreadUrgeMsgCount","fatvs_urge_msg", unreadFilter.toArray());
		result.put("unreadSize", unreadSize);
		return result;
	}

	/**
	 * url加上dataid
	 * @param dataId
	 * @param url
	 * @return
	 */
	public static String montageUrl(String dataId,String url){
		if(StringUtils.isEmpty(url)  || StringUtils.isEmpty(dataId)){
			return url;
		}
		// For example "…?pkId=" with dataId "42" becomes "…?pkId=42"; any other URL, or an empty
		// id, is returned unchanged.
		if(url.endsWith("taskId=") || url.endsWith("pkId=")){
			return url+dataId;
		}
		return url;
	}

	/**
	 * 修改已读未读状态
	 * @return
	 */
	public static Boolean modifyUrgeMsgRead(List<Long> ids){
		QFilter qFilter = new QFilter("id","in", ids);
		// Only the isread field is loaded, because it is the only field changed before saving.
		DynamicObject[] urgeMsgs = BusinessDataServiceHelper.load("fatvs_urge_msg", "isread", qFilter.toArray());
		for(DynamicObject msg : urgeMsgs){
			msg.set("isread","2");
		}
		// Returns true only when the save hands back at least one object.
		return SaveServiceHelper.save(urgeMsgs).length > 0;
	}


	public static Boolean modifyUrgeMsgRead(){

		QFilter[] qFilters = {new QFilter("urgeuservalue", "=", UserServiceHelper.getCurrentUserId()),
			new QFilter("isread", "=", "1")};
		DynamicObject[] urgeMsgs = BusinessDataServiceHelper.load("fatvs_urge_msg", "isread", qFilters);
		// Returns false early when the current user has no unread messages.
		if(urgeMsgs == null || urgeMsgs.length==0){
			return Boolean.FALSE;
		}
		for(DynamicObject msg : urgeMsgs){
			msg.set("isread","2");
		}
		return SaveServiceHelper.save(urgeMsgs).length > 0;
	}

	/**
	 * 删除一条消息
	 * @param id
	 * @return
	 */
	public static Boolean delUrgeMsg(long id){
		int delete = DeleteServiceHelper.delete("fatvs_urge_msg", new QFilter[] { new QFilter("id", "=", id)});
		// True when at least one record was deleted.
		return delete == 0 ? false:true;
	}

	/**
	 * 处理返回的图片地址
	 *
	 * @param picUrl
	 * @param usertype
	 * @return
	 */
	private static String handleUrl(String picUrl, String usertype) {
		if (StringUtils.isNotEmpty(picUrl)) {
			if ("0".equals(usertype)) { //本地用户返回带项目根路径
				// If "/images" is missing, indexOf gives -1 and Math.max keeps the whole path;
				// "a/images/x.png" becomes the domain context URL followed by "/images/x.png".
				picUrl = UrlService.getDomainContextUrlByTenantCode(RequestContext.get().getTenantCode())
						+ picUrl.substring(Math.max(picUrl.indexOf("/images"), 0));
			} else {
				//需要判断是内部路径还是外部路径
				if (!picUrl.startsWith("http")) {
					// Paths that already start with "http" are kept as they are; other paths are
					// made into full image URLs.
					picUrl = UrlService.getImageFullUrl(picUrl);
				}
			}
		}
		return picUrl;

	}
}
