/*
 * Records which bills reference which stored files by writing rows to the bos_bill_file_mapping
 * entity. Callers either pass ready AttachmentInfo lists to write, directly or on the shared pool,
 * or pass a bare path, which a pool task rebuilds by looking up attachment-panel and
 * attachment-field records that point at it. write keeps only infos flagged for mapping, with a
 * location type other than "0" and one of six field types, resolves each to a real storage path,
 * then saves new rows in one batch. The path task guards itself with a placeholder row that is
 * always deleted when the task ends, and removeMappingRecord deletes every row for a path.
 */
package kd.bos.attachment.util;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.data.BusinessDataWriter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.SqlParameter;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.fileservice.extension.FileServiceExtFactory;
import kd.bos.form.FormConfig;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.control.UrlUtil;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mservice.attachment.AttachmentInfo;
import kd.bos.mservice.attachment.FieldType;
import kd.bos.mservice.attachment.SyncStatus;
import kd.bos.mservice.svc.attach.IAttachmentFieldModelProxy;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.service.ServiceFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.threads.ThreadPool;
import kd.bos.threads.ThreadPools;

public class BillFileMappingWriter {
    private static String BOS_SVC_COMMON = "bos-svc-common";
    /**
     * Fixed pool of five threads shared by both asynchronous entry points; further tasks wait in
     * the pool's queue, and callers get no result or exception back.
     */
    private static final ThreadPool threadPool = ThreadPools.newFixedThreadPool("BillFileMappingWriter", 5);
    private static final Log log = LogFactory.getLog(BillFileMappingWriter.class);

    public static final String ENTITY_BOS_BILL_FILE_MAPPING = "bos_bill_file_mapping";

    private static final String FIELD_FILENAME = "filename";
    private static final String FIELD_BIZOBJ = "bizobj";
    private static final String FIELD_FILELOCATION = "filelocation";
    private static final String FIELD_ATTPKID = "attpkid";
    private static final String FIELD_BILLPKID = "billpkid";
    private static final String FIELD_APPID = "appid";
    private static final String FIELD_FIELDTYPE = "fieldtype";
    private static final String FIELD_PATH = "path";
    private static final String FIELD_FIELDKEY = "fieldkey";
    private static final String FIELD_BILLENTRYPKID = "billentrypkid";
    private static final String FIELD_CREATOR = "creator";
    private static final String FIELD_CREATEDATE = "createdate";
    private static final String FIELD_SYNCSTATUS = "syncstatus";
    private static final String FIELD_SYNCDATE = "syncdate";

    /**
     * 同步写附件关系
     */
    public static void syncWriteFileBillMapping(String path) {
        threadPool.execute(() -> {
            //避免并发写入相同的path
            Object[] pkArray;
            // The class monitor makes the existence check and the placeholder insert one step for
            // tasks in this JVM, so two tasks for the same path cannot both pass the check.
            synchronized (BillFileMappingWriter.class) {
                QFilter[] qFilters = new QFilter[]{new QFilter(FIELD_PATH, QCP.equals, path)};
                DynamicObject one = BusinessDataServiceHelper.loadSingleFromCache(
                        ENTITY_BOS_BILL_FILE_MAPPING, "id", qFilters);
                // Any row for the path counts here, including a placeholder from a task still
                // running, so that path is left alone.
                if (one != null) {
                    return;
                }
                //保存一条同步中的记录，避免异步获取源头数据的时候，有并发来同步这个path
                pkArray = BillFileMappingWriter.write(createSyncingData(path));
            }
            try {
                //获取所依赖的单据ID
                List<AttachmentInfo> list = getRefListByPath(path);
                //批量写入到附件关系表
                BillFileMappingWriter.write(list);
            } finally {
                //删除之前存储的一条同步数据
                MainEntityType billFileMapping = EntityMetadataCache.getDataEntityType(ENTITY_BOS_BILL_FILE_MAPPING);
                // Running in finally removes the placeholder even when the lookup or the batch
                // write throws; left behind, it would make every later task for this path return
                // at the existence check.
                DeleteServiceHelper.delete(billFileMapping, pkArray);
            }
        });
    }
    /**
     * 创建同步数据
     * @param path 文件路径
     * @return 同步中的附件信息
     */
    private static List<AttachmentInfo> createSyncingData(String path) {
        List<AttachmentInfo> list = new ArrayList<>(1);
        AttachmentInfo mapping = new AttachmentInfo();
        mapping.setDownloadUrl(path);
        mapping.setSyncStatus(SyncStatus.ING);
        mapping.setBillPkId("123");
        mapping.setFieldType(FieldType.AttachmentPanel);
        mapping.setAttPkId(0L);
        list.add(mapping);
        return list;
    }
    /**
     * 通过文件ID获取所依赖的单据ID
     * @param path 文件ID
     * @return 附件依赖关系对象
     */
    private static List<AttachmentInfo> getRefListByPath(String path) {
        // Turns a storage path into the file id recorded for it, if any; slashes are then
        // stripped, and records are matched against both the raw path and this form.
        String pathOrId = tryQueryEncryptPath(path);
        pathOrId = pathOrId.replace("/","");

        String urlFiledName = "ffileid";
        //获取附件面板的依赖单据ID
        QFilter[] qFilters = new QFilter[]{new QFilter(urlFiledName, QCP.equals, path)
                .or(new QFilter(urlFiledName, QCP.equals, pathOrId))};

        String appStr = " FID ,FBILLTYPE ,FINTERID ,FFILEID ,FATTACHMENTNAME ,FATTACHMENTPANEL ";
        // Each attachment-panel record becomes one AttachmentPanel mapping with entry id "0"; its
        // bill type also gives the app id through entity metadata.
        DynamicObject[] attachments = BusinessDataServiceHelper.load("bos_attachment", appStr, qFilters);
        List<AttachmentInfo> list = new ArrayList<>(attachments.length);
        for (DynamicObject attachmentpanel : attachments) {
            String entityNum = attachmentpanel.getString("FBillType");
            String appId = EntityMetadataCache.getDataEntityType(entityNum).getAppId();
            AttachmentInfo mapping = new AttachmentInfo();
            mapping.setFieldType(FieldType.AttachmentPanel);
            mapping.setEntityNum(entityNum);
            mapping.setAppId(appId);
            mapping.setBillEntryPkId("0");
            mapping.setFieldKey(attachmentpanel.getString("FATTACHMENTPANEL"));
            // The primary key is cast to Long, so a record whose key has another type makes this
            // throw ClassCastException.
            mapping.setAttPkId((Long) attachmentpanel.getPkValue());
            mapping.setBillPkId(attachmentpanel.getString("FINTERID"));
            mapping.setDownloadUrl(path);
            list.add(mapping);
        }

        //获取附件字段的依赖单据ID
        IAttachmentFieldModelProxy attachmentFieldModel = ServiceFactory.getService(IAttachmentFieldModelProxy.class);
        urlFiledName = "url";
        qFilters = new QFilter[]{new QFilter(urlFiledName, QCP.equals, path)
                .or(new QFilter(urlFiledName, QCP.equals, pathOrId))};
        // For each attachment-field record the proxy returns one map per referencing bill, read by
        // refEntityKey, attKey, billPkId and entryPkId; an absent billPkId or entryPkId makes
        // toString throw NullPointerException.
        Map<Object, DynamicObject> attachmentFieldMap = BusinessDataServiceHelper.loadFromCache("bd_attachment", qFilters);
        for (Map.Entry<Object, DynamicObject> it : attachmentFieldMap.entrySet()) {
            DynamicObject attachmentField = it.getValue();
            List<Map> refMapList = attachmentFieldModel.getAttachmentRefList(attachmentField.getPkValue());
            for (Map map : refMapList) {
                String entityNum = (String) map.get("refEntityKey");
                String appId = EntityMetadataCache.getDataEntityType(entityNum).getAppId();
                AttachmentInfo mapping = new AttachmentInfo();
                mapping.setFieldType(FieldType.AttachmentEdit);
                mapping.setEntityNum(entityNum);
                mapping.setAppId(appId);
                mapping.setFieldKey((String) map.get("attKey"));
                mapping.setAttPkId((Long) attachmentField.getPkValue());
                mapping.setBillPkId(map.get("billPkId").toString());
                mapping.setBillEntryPkId(map.get("entryPkId").toString());
                mapping.setDownloadUrl(path);
                list.add(mapping);
            }
        }
        // Holds panel mappings first, then field mappings, each carrying the original path as its
        // download URL.
        return list;
    }
    /**
     * 尝试从存储路径查询出附件ID，查不到则返回原值
     * @param pathOrId 文件真实存储路径或附件ID
     * @return 附件ID
     */
    private static String tryQueryEncryptPath(String pathOrId) {
        // Blank input, or input without a dot, is returned unchanged because it is taken as an id
        // already.
        if (StringUtils.isBlank(pathOrId)) {
            return pathOrId;
        }
        if (!pathOrId.contains(".")) {
            return pathOrId;
        }
        String sql = "select FFILEID from t_bas_filepathmapping where FPATH = ? ";
        SqlParameter[] params = new SqlParameter[1];
        String path = pathOrId;
        try {
            // If decoding fails the error is logged and the raw string is used for the lookup.
            path = URLDecoder.decode(path, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            log.error(e);
        }
        // Collapses leading slash runs one at a time: "///a/f.pdf" becomes "//a/f.pdf", then
        // "/a/f.pdf".
        while (path.startsWith("//")) {
            path = path.replaceFirst("//", "/");
        }
        params[0] = new SqlParameter(":FPATH", Types.VARCHAR, path);
        String encryptPath = DB.query(DBRoute.base, sql, params, rs -> {
            String result = null;
            // When several rows match, the last FFILEID read wins.
            while (rs.next()) {
                result = rs.getString("FFILEID");
            }
            return result;
        });
        // No row, or a blank id, falls back to the original input rather than the decoded path.
        if (StringUtils.isBlank(encryptPath))
            return pathOrId;
        return encryptPath;
    }

    /**
     * 异步写文件关系
     *
     * @param infos 需要写的附件关系
     */
    public static void syncWriteFileBillMapping(List<AttachmentInfo> infos) {
        threadPool.execute(() -> {
            write(infos);
        });
    }

    /**
     * 写文件关系
     * <p>
     * 重复的文件跳过
     *
     * @param infos 需要写的附件关系
     * @return 保存的主键
     */
    public static Object[] write(List<AttachmentInfo> infos) {
        RequestContext rc = RequestContext.get();
        Date now = new Date();
        List<DynamicObject> billFileMappings = new ArrayList<>(10);
        // Rows are only collected here; nothing is saved until the whole list has been checked.
        for (AttachmentInfo info : infos) {
            //如果调用者、调用方法中没有拦截，则在这里判断写，目前不知道写不写比较好，放出去吧
            if (!info.isWriteMapping()) {
                continue;
            }
            //针对下列控件，获取上传文件到关系表
            String downloadUrl = AttachmentOpLogUtil.converString(info.getDownloadUrl());
            String locationType = AttachmentOpLogUtil.getLocationTypeByUrl(downloadUrl);
            Long billPkId = AttachmentOpLogUtil.convertoLong(info.getBillPkId());
            boolean attachFieldType = FieldType.AttachmentPanel == info.getFieldType()
                    || FieldType.AttachmentEdit == info.getFieldType()
                    || FieldType.Button == info.getFieldType()
                    || FieldType.ToolBar == info.getFieldType()
                    || FieldType.Label == info.getFieldType()
                    || FieldType.ReportExportButton == info.getFieldType();
            //- 限定附件类型控件存储类型为本地 并且  适配范围里的内容（验证这6项内容）
            if (!"0".equals(locationType) && attachFieldType) {
                //通过服务将 downloadurl 解析出真实存储路径path
                String path = getPathFromUrl(downloadUrl, locationType);
                //如果附件是加密的需要获取解密的文件路径
                path = FileServiceFactory.getAttachmentFileService().getFileServiceExt().getRealPath(path);
                //删除以前的一些历史数据
                deleteHistoryMappingRecord(path, info.getEntityNum(), info.getAppId());
                //查询已存在的关系文件是否
                Boolean hasMappingRecord = checkMappingRecord(path, info.getEntityNum(), info.getAppId());
                // Duplicates are judged by path, entity and app only, so a second bill of the same
                // entity referencing the same file is skipped; rows still in this batch are not
                // seen, so repeated infos in one call can all be saved.
                if (hasMappingRecord)
                    continue;
                //组装附件关系单据对应的实体，将实体的值填充
                DynamicObject billFileMapping = BusinessDataServiceHelper.newDynamicObject(ENTITY_BOS_BILL_FILE_MAPPING);
                billFileMapping.set(FIELD_APPID, AttachmentOpLogUtil.converString(info.getAppId()));
                billFileMapping.set(FIELD_BIZOBJ, AttachmentOpLogUtil.converString(info.getEntityNum()));
                // Without a file name the last path segment is used, e.g. "/dir/b.png" gives
                // "b.png".
                String fileName = StringUtils.isNotBlank(AttachmentOpLogUtil.converString(info.getFileName())) ?
                        AttachmentOpLogUtil.converString(info.getFileName()) : getFileNameFormPath(path);
                billFileMapping.set(FIELD_FILENAME, fileName);
                billFileMapping.set(FIELD_PATH, path);
                billFileMapping.set(FIELD_FILELOCATION, locationType);
                billFileMapping.set(FIELD_FIELDTYPE, AttachmentOpLogUtil.converString(info.getFieldType().getValue()));
                billFileMapping.set(FIELD_FIELDKEY, AttachmentOpLogUtil.converString(info.getFieldKey()));
                billFileMapping.set(FIELD_ATTPKID, info.getAttPkId());
                billFileMapping.set(FIELD_BILLPKID, billPkId);
                billFileMapping.set(FIELD_BILLENTRYPKID, AttachmentOpLogUtil.convertoLong(info.getBillEntryPkId()));
                billFileMapping.set(FIELD_CREATOR, rc.getCurrUserId());
                billFileMapping.set(FIELD_CREATEDATE, now);
                // A missing sync status is stored as Success, so only infos that set a status
                // explicitly, like the placeholder, get another value.
                billFileMapping.set(FIELD_SYNCSTATUS, info.getSyncStatus() != null ? info.getSyncStatus().getValue() : SyncStatus.Success.getValue());
                billFileMapping.set(FIELD_SYNCDATE, now);
                billFileMappings.add(billFileMapping);
            }

        }
        // An empty batch returns an empty array without calling save.
        if (billFileMappings.size() == 0) {
            return new Object[0];
        }

        return SaveServiceHelper.save(billFileMappings.toArray(new DynamicObject[]{}));
    }

    private static String getPathFromUrl(String downloadUrl, String locationType) {
        // Only location type "1" is parsed; every other type uses the download URL itself as the
        // path.
        if (!"1".equals(locationType)) {
            return downloadUrl;
        }
        // When the URL has no non-blank path parameter the whole URL is returned, untouched.
        String path = UrlUtil.getParam(downloadUrl, "path");
        if (StringUtils.isNotBlank(path)) {
            try {
                // E.g. a path parameter of "%2F%2Fa%2Fb.png" decodes to "//a/b.png"; if decoding
                // fails the full URL stays in downloadUrl and goes through the slash loop below.
                downloadUrl = URLDecoder.decode(path, "UTF-8");
            } catch (UnsupportedEncodingException ignore) {
                log.warn("URLDecoder.decode path UnsupportedEncodingException : path = " + path, ignore);
            }
            // Each pass replaces every "//" in the string, not just the leading one, and repeats
            // while it still starts with "//".
            while (downloadUrl.startsWith("//"))
                downloadUrl = downloadUrl.replace("//", "/");
        }
        return downloadUrl;
    }

    private static String getFileNameFormPath(String path) {
        // With no slash, lastIndexOf gives -1, so the whole string is returned.
        return path.substring(path.lastIndexOf("/") + 1);
    }

    /**
     * 判断数据库中是否已经有记录了
     */
    private static Boolean checkMappingRecord(String path, String entityNum, String appId) {
        QFilter pathEquals = new QFilter("path", QCP.equals, path);
        QFilter entityNumEquals = new QFilter("bizobj", QCP.equals, entityNum);
        QFilter appIdEquals = new QFilter("appId", QCP.equals, appId);
        //这里是否要限定同步成功
        QFilter syncStatusEquals = new QFilter("syncStatus", QCP.equals, SyncStatus.Success.getValue());
        QFilter[] qFilters = new QFilter[]{pathEquals, entityNumEquals, appIdEquals, syncStatusEquals};
        DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingleFromCache(
                ENTITY_BOS_BILL_FILE_MAPPING, "id", qFilters);
        return dynamicObject != null;
    }

    /**
     * 删除单据主键为0的历史关系记录
     */
    private static void deleteHistoryMappingRecord(String path, String entityNum, String appId) {
        QFilter pathEquals = new QFilter("path", QCP.equals, path);
        QFilter entityNumEquals = new QFilter("bizobj", QCP.equals, entityNum);
        QFilter appIdEquals = new QFilter("appId", QCP.equals, appId);
        QFilter syncStatusEquals = new QFilter("syncStatus", QCP.equals, SyncStatus.Success.getValue());
        QFilter billPkId = new QFilter("billPkId", QCP.equals, 0);
        QFilter[] qFilters = new QFilter[]{pathEquals, entityNumEquals, appIdEquals, syncStatusEquals, billPkId};
        DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingleFromCache(
                ENTITY_BOS_BILL_FILE_MAPPING, "id", qFilters);
        // The lookup only decides whether to delete; the delete uses the same filters and removes
        // every matching row, not just the one loaded.
        if (dynamicObject != null) {
            BusinessDataWriter.delete(ENTITY_BOS_BILL_FILE_MAPPING, qFilters);
        }
    }

    /**
     * 删除文件路径对应的关系表，适用于删除文件的方法
     */
    public static void removeMappingRecord(String path, String source) {
        // Any source other than "image", including null, resolves the path through the attachment
        // file service.
        if ("image".equals(source)) {
            path = FileServiceExtFactory.getImageFileServiceExt().getRealPath(path);
        } else {
            path = FileServiceExtFactory.getAttachFileServiceExt().getRealPath(path);
        }
        QFilter pathEquals = new QFilter("path", QCP.equals, path);
        QFilter[] qFilters = new QFilter[]{pathEquals};
        // Removes every row for the resolved path, whatever bill, entity or app it belongs to.
        DeleteServiceHelper.delete(ENTITY_BOS_BILL_FILE_MAPPING, qFilters);
    }

    /**
     * 构建一个图片存储的对象
     */
    public static AttachmentInfo createAttachInfoForPicture(IDataModel model, String fieldKey, FieldType fieldType, String path) {
        FormConfig formConfig = FormMetadataCache.getFormConfig(model.getDataEntityType().getName());
        String entityNum = formConfig.getEntityTypeId();
        String appId = formConfig.getAppId();
        Object pkValue = model.getDataEntity().getPkValue();
        // A bill not yet saved has no primary key, giving an empty bill id.
        String billPkId = pkValue == null ? "" : pkValue.toString();

        AttachmentInfo attachmentInfo = new AttachmentInfo();
        attachmentInfo.setFieldType(fieldType);
        attachmentInfo.setEntityNum(entityNum);
        attachmentInfo.setAppId(appId);
        attachmentInfo.setBillEntryPkId("0");
        attachmentInfo.setFieldKey(fieldKey);
        attachmentInfo.setAttPkId(0L);
        attachmentInfo.setBillPkId(billPkId);
        attachmentInfo.setDownloadUrl(path);
        // The info is only built here; saving it is left to write or its asynchronous wrapper.
        return attachmentInfo;
    }
}
