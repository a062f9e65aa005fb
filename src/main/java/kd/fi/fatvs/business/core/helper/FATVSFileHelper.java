/*
 * Moves files between remote URLs, the platform's attachment file service and the browser. Uploads
 * build a storage path from the request's tenant and account, the current year and month, the
 * entity's app and name, the record id and a short UUID, then pass a stream to the attachment
 * FileService. getUrlByPath turns a stored path into a full URL carrying the session's CSRF token,
 * and deleteFileByPath removes a stored file. The export methods turn SQL text and long-text
 * writers into temporary cached files and open each in the given form view for download.
 */
package kd.fi.fatvs.business.core.helper;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.StringWriter;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.cache.CacheFactory;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.Uuid8;
import kd.bos.entity.MainEntityType;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.fileservice.FileItem;
import kd.bos.fileservice.FileService;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.form.IFormView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.session.SessionManager;
import kd.bos.url.UrlService;
import kd.bos.util.StringUtils;

public class FATVSFileHelper {

    private static final Log logger = LogFactory.getLog(FATVSFileHelper.class);

    /**
     * 根据url解析出文件名称
     *
     * @param url
     * @return
     */
    public static String getFileNameByUrl(String url) {

        // Null or empty input yields null rather than an empty name.
        if (StringUtils.isEmpty(url)) {

            return null;
        }
        //取最后一个"/"的后一个字符到"?"的字符串
        int startIdx = url.lastIndexOf("/") + 1;
        int endIdx = url.lastIndexOf("?");

        // For a/b/video.mp4?x=1 the name runs from after the last slash to the '?', giving
        // video.mp4. A '?' before the last slash, as in a/b?c/d, fails the second check, so
        // everything after the slash (d) is returned. With no slash at all, startIdx is 0.
        if (endIdx >= 0 && endIdx >= startIdx) {

            return url.substring(startIdx, endIdx);
        }

        return url.substring(startIdx);
    }

    /**
     * Description: 使用 URL类 从网络获取文件所得流
     *
     * @param url
     * @return
     */
    public static InputStream getInputStreamByUrlJDK(String url) {

        try {

            // Any failure, such as a malformed URL or a network error, is logged and turned into a
            // null return, so callers must expect null.
            return new URL(url).openStream();
        } catch (Exception e) {

            logger.error("FATVS file getInputStream error：", e);
        }

        return null;
    }

    /**
     * 上传文件至业务平台文件服务器
     * @param entityType
     * @param fileName
     * @param fileUrl
     * @param id
     * @return
     */
    public static String upload(MainEntityType entityType, String fileName, String fileUrl, Object id) {

        FileService fileService = FileServiceFactory.getAttachmentFileService();
        RequestContext ctx = RequestContext.getOrCreate();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMM");
        // The path is /tenant/account/yyyyMM/appId/entityName/id/attachments/shortUuid/fileName.
        // The short UUID puts two uploads of the same file name for the same record in separate
        // folders.
        String path = '/' + ctx.getTenantId() + '/' + ctx.getAccountId() + '/' + sdf.format(new Date()) + '/'
                + entityType.getAppId() + '/' + entityType.getName() + '/' + id + "/attachments/" + Uuid8.generateShortUuid() + '/' + fileName;

        try {

            InputStream inputStream = getInputStreamByUrlJDK(fileUrl);
            
            // The stream opened here is closed in finally whether or not the upload succeeds. The
            // null check covers a download that failed.
            try {
                
                return fileService.upload(new FileItem(fileName, path, inputStream));
            } finally {
                
                if (inputStream != null) {
                    inputStream.close();
                }
            }
        } catch (Exception e) {

            // Upload and close failures are logged and reported as a null path instead of
            // propagating.
            logger.error("FATVS file upload error：", e);
        }

        return null;
    }

    /**
     * 上传文件至业务平台文件服务器
     *
     * @param entityType
     * @param fileName
     * @param inputStream
     * @param id
     * @return
     */
    public static String upload(MainEntityType entityType, String fileName, InputStream inputStream, Object id) {

        FileService fileService = FileServiceFactory.getAttachmentFileService();
        RequestContext ctx = RequestContext.getOrCreate();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMM");
        String path = '/' + ctx.getTenantId() + '/' + ctx.getAccountId() + '/' + sdf.format(new Date()) + '/'
                + entityType.getAppId() + '/' + entityType.getName() + '/' + id + "/attachments/" + Uuid8.generateShortUuid() + '/' + fileName;
        // Unlike the URL overload, this one neither closes the stream nor catches upload errors.
        // The caller owns the stream and must handle exceptions.
        return fileService.upload(new FileItem(fileName, path, inputStream));
    }

    /**
     * 根据path获取带可下载参数的url
     *
     * @param path
     * @return
     */
    public static String getUrlByPath(String path) {

        // Values already starting with http are kept as full URLs, and other non-empty paths are
        // resolved through UrlService. Null or empty input passes through unchanged and gets no
        // token.
        String url = (!StringUtils.isEmpty(path) && !path.startsWith("http")) ? UrlService.getAttachmentFullUrl(path) : path;

        //追加上CSRF Token
        if (StringUtils.isNotEmpty(url)) {

            String csrfToken = SessionManager.getCSRFTokenValue(RequestContext.get().getGlobalSessionId());

            // The separator depends on whether a query string already exists. For example,
            // x/f.mp4?updateTime=t becomes x/f.mp4?updateTime=t&kd_cs_ticket=<token>.
            if (url.contains("?")) {

                url += "&kd_cs_ticket=" + csrfToken;
            } else {

                url += "?kd_cs_ticket=" + csrfToken;
            }
        }

        return url;
    }

    /**
     * 根据path删除附件
     *
     * @param path
     */
    public static void deleteFileByPath(String path) {

        // An empty or null path is ignored, so callers can pass an absent old path without
        // checking.
        if (StringUtils.isNotEmpty(path)) {

            FileService fileService = FileServiceFactory.getAttachmentFileService();
            fileService.delete(path);
        }
    }

    /**
     * 导出插入SQL脚本文件
     *
     * @param sb
     * @param sqlMapList
     * @param insertSQLScriptFileName
     * @param view
     * @param showSuccess
     */
    public static void exportInsertSQLScriptFile(StringBuilder sb, List<Map<String, Object>> sqlMapList, String insertSQLScriptFileName, IFormView view, boolean showSuccess) {

        // Each map may carry a sql string, which is appended to sb followed by CRLF. It may also
        // carry an xml entry, which must be a HashMap from file name to StringWriter. Each
        // writer's text is exported at once as its own UTF-8 file, while the SQL collects into one
        // script exported last.
        for (Map<String, Object> map : sqlMapList) {

            String sql = (String) map.get("sql");

            if (StringUtils.isNotEmpty(sql)) {

                sb.append(sql);
                // 换行
                sb.append("\r\n");
            }

            Object xml = map.get("xml");

            if (xml != null) {

                HashMap<String, Object> longTextDataFile = (HashMap<String, Object>) xml;

                for (Map.Entry<String, Object> entry : longTextDataFile.entrySet()) {
                    StringWriter sw = (StringWriter) entry.getValue();
                    byte[] bArray = sw.toString().getBytes(StandardCharsets.UTF_8);
                    try {
                        try (InputStream ins = new ByteArrayInputStream(bArray)) {
                            exportTextFile(entry.getKey(), ins, view, showSuccess);
                        }
                    } catch (Exception e) {
                        // An error while exporting a long-text file is rethrown as a KDException
                        // with downloadFailed. This stops the loop before the SQL script is
                        // exported.
                        throw new KDException(e, BosErrorCode.downloadFailed, String.format("FATVS KSQLExport Error:%s.", e.getMessage()));
                    }
                }
            }
        }

        // sb belongs to the caller and may already hold text; everything in it goes into the final
        // script.
        exportTextFile(insertSQLScriptFileName, sb.toString().getBytes(StandardCharsets.UTF_8), view, showSuccess);
    }

    /**
     * 将文本保存为临时文件并打开下载
     *
     * @param fileName
     * @param text
     * @param view
     * @param showSuccess
     */
    public static void exportTextFile(String fileName, byte[] text, IFormView view, boolean showSuccess) {

        // The bytes are saved in the temporary file cache, and openUrl sends the browser to that
        // cache URL. The success notice is optional and also gets 5000 as its duration.
        String url = CacheFactory.getCommonCacheFactory().getTempFileCache().saveAsUrl(fileName, text, 5000);
        view.openUrl(url);

        if (showSuccess) {

            view.showSuccessNotification(ResManager.loadKDString("导出成功，默认导出路径为C:\\Users\\用户名\\Downloads。", "FATVSFileHelper_0", "fi-fatvs-business", new Object[0]), 5000);
        }
    }

    /**
     * 将输入流保存为临时文件并打开下载
     *
     * @param fileName
     * @param ins
     * @param view
     * @param showSuccess
     */
    public static void exportTextFile(String fileName, InputStream ins, IFormView view, boolean showSuccess) {

        // This overload reads the stream but does not close it; exportInsertSQLScriptFile closes
        // its own streams through try-with-resources.
        String url = CacheFactory.getCommonCacheFactory().getTempFileCache().saveAsUrl(fileName, ins, 5000);
        view.openUrl(url);

        if (showSuccess) {

            view.showSuccessNotification(ResManager.loadKDString("导出成功，默认导出路径为C:\\Users\\用户名\\Downloads。", "FATVSFileHelper_0", "fi-fatvs-business", new Object[0]), 5000);
        }
    }
}
