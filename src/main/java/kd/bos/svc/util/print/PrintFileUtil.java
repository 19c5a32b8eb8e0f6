/*
 * Stores generated print files, turns them into download URLs and reads them back as streams.
 * Files go either to the temporary file cache, addressed by a "configKey=...&id=..." string, or to
 * the attachment file server under a per-tenant, per-month path. PDFs skip plain temp storage:
 * saveAsPrintTempUrl registers a temporary print task through PrtTaskResultServiceHelper, which
 * shares the "CachePrtRegion" cache with this class. getFileInputStream tells the two storage
 * kinds apart by whether the path parses as such a key-value string.
 */
package kd.bos.svc.util.print;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.cache.tempfile.TempFileCacheDownloadable;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.exception.KDBizException;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.id.ID;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.login.service.ILoginUserService;
import kd.bos.login.service.dto.AppType;
import kd.bos.service.ServiceFactory;
import kd.bos.service.attachment.FileItemExt;
import kd.bos.service.attachment.FileSource;
import kd.bos.svc.acl.AclAdapter;
import kd.bos.svc.util.FileServerUtil;
import kd.bos.svc.util.print.PrtTaskResult.Attach;
import kd.bos.url.UrlService;
import kd.bos.util.FileUtils;

public class PrintFileUtil {

    /**
     * Shared with PrtTaskResultServiceHelper; entries written here use the "PrintCheckId:" prefix
     * plus the temp file id.
     */
    private static final DistributeSessionlessCache distributeCache = AclAdapter.getCacheService()
            .getDistributeSessionlessCache("CachePrtRegion");
    private static final Log log = LogFactory.getLog(PrintFileUtil.class);


    /**
     * 规范化文件路径
     *
     * @param fileUrl 文件路径
     */
    public static String normalize(String fileUrl) {
        return FileUtils.checkFileUrl(fileUrl);
    }

    /**
     * pdf转成下载链接
     *
     * @param fileName 文件名称
     * @param pdfByte  下载文件
     */
    public static String byteToTempUrl(String fileName, String appId, String formId, byte[] pdfByte) {

        return byteToTempUrl(fileName, appId, formId, pdfByte, true);
    }

    /**
     * pdf转成下载链接
     *
     * @param fileName 文件名称
     * @param pdfByte  下载文件
     */
    public static String byteToTempUrl(String fileName, String appId, String formId, byte[] pdfByte,
                                       boolean isFullPath) {

        String downloadUrl = null;
        // Null or empty bytes skip everything and return null. The ".pdf" test is case-sensitive,
        // so "a.PDF" takes the plain temp-file path; the PDF branch ignores appId and formId.
        if (pdfByte != null && pdfByte.length > 0) {
            if (fileName.endsWith(".pdf")) {
                // pdf 通过临时打印任务保存
                return saveAsPrintTempUrl(new ByteArrayInputStream(pdfByte), fileName, isFullPath);
            }
            // 存临时文件服务
            Map<String, String> cp = CacheFactory.getCommonCacheFactory().getTempFileCache().save(fileName, pdfByte,
                    7200);

            Map<String, String> map = new HashMap<>();
            map.put("userId", RequestContext.get().getUserId());
            map.put("formId", formId);
            map.put("appId", appId);

            // Records the requesting user, form and app under the temp file id, kept as long as
            // the file itself (7200 seconds).
            distributeCache.put("PrintCheckId:" + cp.get("id"), SerializationUtils.toJsonString(map), 7200);

            // 可以直接用这个url来下载
            String url = "tempfile/%s.do?configKey=%s&id=%s";
            url = String.format(url, "download", cp.get("configKey"), cp.get("id"));

            if (!isFullPath) {
                return url;
            }
            // Adds a slash only when the domain URL lacks one, so "ctx" and "ctx/" both give
            // "ctx/tempfile/download.do?...".
            String fullPath = UrlService.getDomainContextUrl();
            if (fullPath.endsWith("/")) {
                downloadUrl = fullPath + url;
            } else {
                downloadUrl = fullPath + "/" + url;
            }
        }
        return downloadUrl;
    }

    /**
     * 保存输入流至临时文件，并记录临时打印任务
     *
     * @param in       文件输入流
     * @param fileName 文件名称
     */
    public static String saveAsPrintTempUrl(InputStream in, String fileName, boolean isFullPath) {
        // Disk type "2" and the path string below match the temp-file branch of
        // getFileInputStream. setTemp(true) makes savePrtResult write the task to the cache for
        // 7200 seconds rather than to the database.
        PrtTaskResult taskResult = new PrtTaskResult();
        String taskId = String.valueOf(ID.genLongId());
        taskResult.setTaskId(taskId);
        taskResult.setTemp(true);
        taskResult.setDiskType("2");
        taskResult.setUserId(RequestContext.get().getUserId());
        taskResult.setTaskName("task-" + fileName);

        // path is the "configKey=...&id=..." locator, stored as the attachment's file path and
        // parsed again on download.
        String path = PrintFileUtil.saveInputStream2TempFile(fileName, in, 7200);
        String attachId = String.valueOf(ID.genLongId());

        Attach attach = new Attach();
        attach.setAttachId(attachId);
        attach.setFileName(fileName);
        attach.setFilePath(path);
        taskResult.addAttach(attach);
        PrtTaskResultServiceHelper.savePrtResult(taskResult);
        String url = "print/download.do?tempAttach=true&taskId=%s&attachId=%s";
        // 钉钉端的 PDF 以附件方式下载
        if (StringUtils.isNotBlank(fileName) && fileName.endsWith(".pdf")) {
            ILoginUserService loginUserService = ServiceFactory.getService(ILoginUserService.class);
            AppType appType = loginUserService.getAppTypeFromSession(RequestContext.get().getGlobalSessionId());
            if (AppType.DingTalk == appType) {
                url += "&downloadAttach=true";
            }
        }
        // The DingTalk flag is appended before formatting and adds no placeholder, so the two %s
        // still take taskId and attachId.
        url = String.format(url, taskId, attachId);
        if (!isFullPath) {
            return url;
        }
        String fullPath = UrlService.getDomainContextUrl();
        String downloadUrl;
        if (fullPath.endsWith("/")) {
            downloadUrl = fullPath + url;
        } else {
            downloadUrl = fullPath + "/" + url;
        }
        return downloadUrl;
    }

    public static String getDomainContextUrl() {
        // Prefers the client's full context path from the request and falls back to the tenant's
        // domain URL; the result always ends with a slash.
        String fullPath = RequestContext.get().getClientFullContextPath();
        if (fullPath == null) {
            fullPath = UrlService.getDomainContextUrlByTenantCode(RequestContext.get().getTenantCode());
        }
        if (!fullPath.endsWith("/")) {
            fullPath += "/";
        }
        return fullPath;
    }


    /**
     * 获取文件流
     *
     * @param filePath        文件路径
     * @param fileStorageType 文件存储类型 (2:临时文件 其他:附件服务器)
     */
    public static InputStream getFileInputStream(String filePath, String fileStorageType) {
        InputStream inputStream = null;
        // Temp paths are parsed into configKey and id. A missing or expired cache entry returns
        // null, while a lookup error is logged and rethrown as KDBizException.
        if ("2".equals(fileStorageType)) {
            // 从临时文件缓存读取
            TempFileCacheDownloadable cache = (TempFileCacheDownloadable) CacheFactory.getCommonCacheFactory()
                    .getTempFileCache();
            Map<String, String> param = parsePatch(filePath);
            try {
                TempFileCacheDownloadable.Content content = cache.get(param.get("configKey"), param.get("id"));
                if (content == null) {
                    return null;
                }
                inputStream = content.getInputStream();
            } catch (Exception e) {
                log.error("临时文件获取失败，filePath={}", filePath, e);
                throw new KDBizException("file is not exist or is expired.");// 获取输入流失败
            }
        } else {
            // Any other storage type treats filePath as a path on the attachment server.
            inputStream = FileServiceFactory.getAttachmentFileService().getInputStream(filePath);
        }
        return inputStream;
    }

    /**
     * 获取文件流
     *
     * @param filePath 文件路径
     */
    public static InputStream getFileInputStream(String filePath) {
        // An attachment path like "a/b.pdf" has no "=", so parsePatch fails and yields an empty
        // map; "configKey=k&id=1" yields two entries and selects the temp cache.
        Map<String, String> param = parsePatch(filePath);
        if (param.isEmpty()) {
            // 附件服务器
            return getFileInputStream(filePath, "0");
        } else {
            // 临时文件服务器
            return getFileInputStream(filePath, "2");
        }
    }

    /**
     * Returns the locator string that parsePatch later reads back; timeout is passed to the cache
     * as given.
     */
    public static String saveInputStream2TempFile(String fileName, InputStream inputStream, int timeout) {
        Map<String, String> cp = CacheFactory.getCommonCacheFactory().getTempFileCache().save(fileName, inputStream,
                timeout);
        return String.format("configKey=%s&id=%s", cp.get("configKey"), cp.get("id"));
    }

    public static String bytesToFileUrl(String fileFullName, byte[] pdfByte) {
        return saveInputStream2FileServer(fileFullName, new ByteArrayInputStream(pdfByte));
    }

    /**
     * 保存输入流文件至附件服务器
     */
    public static String saveInputStream2FileServer(String fileFullName, InputStream inputStream) {
        // fileFullName must contain a dot. Its suffix, dot included, is kept on a random UUID
        // name, so "report.pdf" becomes "<uuid>.pdf"; without a dot, substring(-1) throws.
        String baseDir = genFilePath();
        // 生成文件名：uuid + 文件后缀
        String suffix = fileFullName.substring(fileFullName.lastIndexOf('.'));
        String fileName = UUID.randomUUID() + suffix;
        FileItemExt fileItem = FileServerUtil.createFileItem(fileFullName, baseDir + fileName, inputStream,
                FileSource.PRINT_TPL);
        // With this flag, an existing file at the path leads to a new file being created; the
        // value upload returns is this method's result.
        fileItem.setCreateNewFileWhenExists(true);
        return FileServiceFactory.getAttachmentFileService().upload(fileItem);
    }

    /**
     * 生成文件路径
     */
    private static String genFilePath() {
        // 生成按照 年月 分隔的文件路径
        Calendar cale = Calendar.getInstance();
        // Builds "/tenantId/accountId/printfile/yyyyMM/userId/" from the current or newly created
        // request context, grouping files by tenant, account, month and user.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMM");
        String dateStr = simpleDateFormat.format(cale.getTime());
        RequestContext rc = RequestContext.getOrCreate();

        String baseDir = "/%s/%s/printfile/%s/%s/";
        baseDir = String.format(baseDir, rc.getTenantId(), rc.getAccountId(), dateStr, rc.getCurrUserId());
        return baseDir;
    }

    // 解析路径, 如果是临时文件, 路径形如 configKey=xxx&id=fff
    private static Map<String, String> parsePatch(String path) {
        try {
            // Each "&"-separated pair is split on "=". A pair without "=" indexes past the array,
            // and that exception, or one from a null path, returns an empty map. A value that
            // holds "=" keeps only the text before the second "=".
            String[] pairs = path.split("&");
            Map<String, String> result = new HashMap<>(pairs.length);
            for (String pair : pairs) {
                String[] p = pair.split("=");
                result.put(p[0], p[1]);
            }
            return result;
        } catch (Exception e) {
            return Collections.emptyMap();
        }
    }
}
