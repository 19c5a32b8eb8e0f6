/*
 * Decides whether the current user may run attachment operations such as upload, preview,
 * download, rename, delete, mark and attachment query, for file paths, temp-file downloads, upload
 * requests and attachment controls on form views. Every entry point builds a list of reference
 * maps carrying entityNum, billPkId and permItem, and hands it to hasEntityPermission or
 * hasTempPermission. Those two call doCheckPermission, which joins a functional permission check
 * from PermissionServiceHelper with a data permission check through the PermissionService
 * "checkOperationRule" call. A page opened with SOURCE "WF", user id -1, or global switches read
 * from IAttachmentService turned off each let the request through before any check. Shared state
 * lives in a distributed cache holding temp-file check records and import markers, and in the page
 * cache key "attachmentPermission", which holds the per-operation results pushed to the attachment
 * control.
 */
package kd.bos.web.actions.utils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import kd.bos.actiondispatcher.ActionUtil;
import kd.bos.attachment.util.BillFileMappingWriter;
import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeCacheHAPolicy;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.fileservice.FileItem;
import kd.bos.form.ControlTypes;
import kd.bos.form.FormConfig;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.mservice.attachment.IAttachmentService;
import kd.bos.mservice.attachment.SyncStatus;
import kd.bos.mvc.SessionManager;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.permission.api.PermissionService;
import kd.bos.service.ServiceFactory;
import kd.bos.service.metadata.MetadataService;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.devportal.BizAppServiceHelp;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.web.DispatchServiceHelper;

/**
 * Holds only static members, so all state sits in the static cache and map fields below or in the
 * caller's page cache.
 */
public class FilePremissionUtil {

	private static Log log = LogFactory.getLog(FilePremissionUtil.class);
	private static final String STATUS = "status";
	private static final String DESCRIPTION = "description";
	private static final String ERROR = "error";
	private static final String BOS_SVC_COMMON = "bos-svc-common";
	private static final String ATT_ENTRYGRID_UPLOADVIEW_FORMID = "bos_entryattach_upload";
	private static final String ATT_FIELD_MOB = "bos_mobtb_attfield_upload";

	/**
	 * Key prefixes for records in the distributed cache, each followed by a temp file id.
	 * checkTempFile tries TempFileCheckId first, then ReportTempFileCheckId, and falls back to
	 * PrintCheckId only when neither of the first two yields a record.
	 */
	private static final String PRINT_CHECKID = "PrintCheckId:";
	private static final String ATTATCHMENT_CHECKID = "TempFileCheckId:";
	private static final String REPORT_CHECKID = "ReportTempFileCheckId:";
	/**
	 * Name of the request parameter that carries the temp file id in checkTempFile.
	 */
	protected static final String ID_MAP_KEY = "id";
	
	
	private static final String PERM_BIZOBJAPP = "perm_bizobjapp";
	private static final String BIZAPP = "bizapp";
	/**
	 * Table mapping a stored file path to the bill that references it; only getFileRefListByPath
	 * queries it.
	 */
	private static final String ENTITY_BOS_BILL_FILE_MAPPING = "bos_bill_file_mapping";
	
	/**
	 * Maps each of the seven attachment permission item ids to the short key used in the cached
	 * permission JSON. refreshPermission uses that key as both the outer and the inner key of the
	 * cached result.
	 */
	private static final Map<String, String> permItemMapping = new HashMap<>(11);
	
	/**
	 * Shared across requests and nodes. checkFilePremission and checkTempFile read temp-file
	 * records from it, and checkUploadPermission reads and then removes
	 * "import_<entityNum>_<pageId>" markers.
	 */
	private static DistributeSessionlessCache cache = CacheFactory.getCommonCacheFactory()
			.getDistributeSessionlessCache("", new DistributeCacheHAPolicy(true,true));
	
	static {
		permItemMapping.put("2NJ5SR4NUEJ=", "upload"); // 上传
		permItemMapping.put("2NJ5VA7D2ONF", "preview"); // 预览
		permItemMapping.put("2NJ5W8AA040D", "rename"); // 重命名
		permItemMapping.put("2NJ5XVVCMBCL", "download"); // 下载
		permItemMapping.put("2NJ5YJOIS+MJ", "delete"); // 删除
		permItemMapping.put("2NJ5ZK67OB2T", "mark"); // 标记云文档
		permItemMapping.put("2NJ6+I0X0CJ8", "attView"); // 附件查询
	}

	/**
	 * Missing "path" or "permItem" values become "", and a blank path is returned at once with no
	 * check. On success the method returns the path, which the non-temp branch may have
	 * normalized. On denial it throws KDException instead of returning false.
	 */
	public static String checkFilePremission(Map<String, Object> param) throws UnsupportedEncodingException {
		String path = param.get("path") != null ? (String) param.get("path") : "";
		String permItem = param.get("permItem") != null ? (String) param.get("permItem") : "";

		if (StringUtils.isNotBlank(path)) {

			List<Map<String, Object>> refEntityList = new ArrayList<>(10);

			// 临时文件下载
			if (path.contains("tempfile/download.do?configKey")) {

				// Temp-file URLs are governed by their own switch. When that switch is off the
				// path passes unchecked, even if regular file checks are on.
				boolean checkTempFilePermission = Boolean.parseBoolean(String.valueOf((Object) DispatchServiceHelper.invokeBOSService(
						IAttachmentService.class.getSimpleName(), "checkTempFilePermission")));
				if(!checkTempFilePermission){
					return path;
				}

				// Takes the text after the first "id=". For example,
				// ".../tempfile/download.do?configKey=k&id=abc" yields "abc", which becomes the
				// cache key suffix.
				String tempFileId = path.split("id=")[1];
				// With no cached record the list stays empty, and hasEntityPermission treats an
				// empty list as allowed.
				String checkIdValue = cache.get(ATTATCHMENT_CHECKID + tempFileId);
				if (StringUtils.isNotBlank(checkIdValue)) {
					Map<String, Object> refEntitiyMap = SerializationUtils.fromJsonString(checkIdValue, Map.class);
					refEntitiyMap.put("permItem", permItem);
					refEntityList.add(refEntitiyMap);
				}
			} else {

				// Stored-file paths go through the general file-permission switch instead of the
				// temp-file one.
				boolean checkFilePermission = Boolean.parseBoolean(String.valueOf((Object) DispatchServiceHelper.invokeBOSService(
						IAttachmentService.class.getSimpleName(), "checkFilePermission")));

				if (!checkFilePermission) {
					return path;
				}
				
				// 格式化路径，防止路径中存在多个"/"
				while (path.contains("//")) {
					path = path.replaceAll("//", "/");
				}
				// TRUE requests a mapping write-back when no row exists yet.
				refEntityList = getFileRefListByPath(path, Boolean.TRUE);
			}

			// Stamps the requested operation onto every reference, because doCheckPermission reads
			// permItem per entry.
			for (Map<String, Object> refEntityMap : refEntityList) {
				refEntityMap.put("permItem", permItem);
			}

			if (!hasEntityPermission(refEntityList)) {
				throw new KDException(new ErrorCode("NO Permission!", 
						ResManager.loadKDString("无访问权限!", "AttachmentAction_11", "bos-webactions", new Object[0])));
			}
		}
		return path;
	}

	/**
	 * 
	 * 根据附件存储路径获取引用信息，包括：实体编码、主键id
	 * 
	 * @param path            附件存储路径
	 * @param syncWriteMapping 是否进行同步写入附件文件路径映射表：
	 * 1、true：表示需要，若没有获取到实体引用数据，则同步写入附件文件路径映射；
	 * 2、false：表示不需要，仅按查询获取到的实体引用数据返回；
	 * @return 引用信息list
	 */
	public static List<Map<String, Object>> getFileRefListByPath(String path, Boolean syncWriteMapping) {
		// Loads only mapping rows whose path matches exactly and whose syncStatus is Success. Each
		// row with a non-null BIZOBJ yields one map holding the business object NUMBER as
		// entityNum and the row's billpkid.
		List<Map<String, Object>> refEntityList = new ArrayList<>();
		QFilter pathEquals = new QFilter("path", "=", path);
		QFilter syncStatusEquals = new QFilter("syncStatus", "=",
				SyncStatus.Success.getValue());
		QFilter[] qFilters = { pathEquals, syncStatusEquals };
		String selectFields = "APPID,BIZOBJ,BILLPKID";
		DynamicObject[] billFileMappings = BusinessDataServiceHelper.load(ENTITY_BOS_BILL_FILE_MAPPING, selectFields,
				qFilters);
		// Rows whose BIZOBJ is null add nothing, yet they still count toward
		// billFileMappings.length, so their presence suppresses the write-back below.
		for (DynamicObject fileBillMapping : billFileMappings) {
			Map<String, Object> refEntitiyMap = new HashMap<>(2);
			DynamicObject bizobj = fileBillMapping.getDynamicObject("BIZOBJ");
			if (bizobj != null) {
				String entityNum = bizobj.getString("NUMBER");
				refEntitiyMap.put("entityNum", entityNum);
				refEntitiyMap.put("billPkId", fileBillMapping.get("billpkid"));
				refEntityList.add(refEntitiyMap);
			}
		}
		// 没有获取到文件路径映射记录时，主动进行同步写入
		if (billFileMappings.length == 0 && syncWriteMapping) {
			BillFileMappingWriter.syncWriteFileBillMapping(path);
		}
		return refEntityList;
	}
	
	/**
	 * The short-circuits run in order: switch off, then user -1, then an empty list or an empty
	 * first map, and each returns TRUE. After them, only the first entry's entityNum and permItem
	 * are validated, and a blank value in either throws. The final result comes from
	 * doCheckPermission, which grants as soon as any one entry passes.
	 */
	public static Boolean hasEntityPermission(List<Map<String, Object>> refEntityList) {

		boolean checkFilePermission = Boolean.parseBoolean(String.valueOf((Object) DispatchServiceHelper.invokeBOSService(
				IAttachmentService.class.getSimpleName(), "checkFilePermission")));

		long curUserId = RequestContext.get().getCurrUserId();
		log.info("checkFilePermission : " + checkFilePermission + " ; curUserId : " + curUserId
				+ " ; attRefEntityKeyList : " + SerializationUtils.toJsonString(refEntityList));

		if (!checkFilePermission) {
			return Boolean.TRUE;
		}

		// 若当前用户id为-1，则不需要进行权限校验
		if (-1 == curUserId) {
			return Boolean.TRUE;
		}

		Boolean hasPermission = Boolean.FALSE;

		// 若没有获取到引用实体信息，则不需要进行权限校验
		if (refEntityList.size() == 0 || refEntityList.get(0).size() == 0) {
			return Boolean.TRUE;
		}

		String entityNum = (String) refEntityList.get(0).get("entityNum");
		// A permItem that is not a String, null included, leaves permItem null, and the blank
		// check below then throws.
		Object permItemObj = refEntityList.get(0).get("permItem");
		String permItem = null;
		if (permItemObj instanceof String) {
			permItem = (String) permItemObj;
		}

		if (StringUtils.isBlank(entityNum)
				|| StringUtils.isBlank(permItem)) {

			log.info("kd.bos.web.actions.handler.ImportAttachHandle.handler" + " --- entityNum = " + entityNum
					+ " --- ,permItem = " + permItem);

			throw new KDException(new ErrorCode("NO Permission!",
					ResManager.loadKDString("无访问权限!", "AttachmentAction_11", "bos-webactions", new Object[0])));
		}

		log.info("begin check" + " --- curUserId : " + curUserId + " ; checkEntityKeyList : "
				+ SerializationUtils.toJsonString(refEntityList));

		// 执行权限校验
		hasPermission = doCheckPermission(refEntityList, curUserId, hasPermission, false);

		log.info("hasPermission : " + hasPermission + " ; curUserId : " + curUserId);

		return hasPermission;
	}
	
	/**
	 * Walks the entries and stops at the first one that passes both the functional and the data
	 * check. An exception on one entry is logged and the loop moves on, so that entry counts as
	 * not granting. If no entry grants, the incoming hasPermission value is returned unchanged.
	 */
	private static Boolean doCheckPermission(List<Map<String, Object>> refEntityList, long curUserId,
			Boolean hasPermission, boolean isTempDownload) {
		for (Map<String, Object> entity : refEntityList) {

			try {
				// For temp downloads only, an entry whose record holds a permissionItemId key with
				// a blank value grants access at once without any service call.
				if (isTempDownload && entity.containsKey("permissionItemId")
						&& (StringUtils.isBlank(entity.get("permissionItemId")))) {
					hasPermission = Boolean.TRUE;
					break;
				}

				// 校验动态表单：是否拥有附件操作权限
				Object billPkIdCheck = entity.get("billPkId");
				List<Object> billPkIdList = convertBillPkId(billPkIdCheck);
				String entityNumCheck = (String) entity.get("entityNum");
				// Temp downloads use the record's permissionItemId and default to the download
				// item ("2NJ5XVVCMBCL" in permItemMapping) when the key is absent. Other callers
				// use the entry's permItem.
				String permItemCheck = isTempDownload
						? (entity.get("permissionItemId") == null ? "2NJ5XVVCMBCL"
								: (String) entity.get("permissionItemId"))
						: String.valueOf(entity.get("permItem"));
				
				Set<String> permissionCheckSet = convertPermItem(permItemCheck);
				
				// Only the one chosen item is asked for, so permMap is keyed by permItemCheck.
				Map<String, Boolean> permMap = PermissionServiceHelper.checkMultiPermItemInfos(curUserId, entityNumCheck, permissionCheckSet);
				
				log.info("checkFunctionPermission : permMap = " + permMap);
				
				
				// 校验数据权限
				Boolean hasDataPermission = checkDataPermission(curUserId, entityNumCheck, billPkIdCheck, permItemCheck, billPkIdList);
				
				// Both the functional result for this item and the data result must be true. When
				// they are, the remaining entries are skipped.
				if (permMap.get(permItemCheck) && hasDataPermission) {
					hasPermission = Boolean.TRUE;
					break;
				}

			} catch (Exception e) {
				log.error("FilePremissionUtil.doCheckPermission() occur Exception: " + e.getMessage(), e);
			}
		}
		return hasPermission;
	}

	/**
	 * An empty id list means there is no saved bill to check, so only the functional check counts.
	 * For example, an unsaved form gives 0L from genBillPkId, and convertBillPkId turns that into
	 * an empty list.
	 */
	private static Boolean checkDataPermission(long curUserId, String entityNum, Object billPkId, String permItem, List<Object> billPkIdList) {
		
		if (billPkIdList.size() > 0) {
			return doCheckDataPerm(curUserId, entityNum, billPkId, permItem, billPkIdList);
		}
		return true;
	}

	/**
	 * First asks the "view" operation rule for the bill ids. The answer is a map keyed by bill id,
	 * read back with the same billPkId object, so the key must match in value and in type.
	 * getAppId feeds only the log line.
	 */
	private static Boolean doCheckDataPerm(long curUserId, String entityNum, Object billPkId, String permItem, List<Object> billPkIdList) {
		log.info("checkDataPermission : " + "curUserId = " + curUserId + " ; appId = "
				+ getAppId(entityNum) + " ; entityNumCheck = " + entityNum + " ; billPkIdList = " + billPkIdList);

		Map<Object, Boolean> dataPermMap = (Map<Object, Boolean>) DispatchServiceHelper.invokeBOSService(
				"PermissionService", "checkOperationRule",
				new Object[] { curUserId, entityNum, "view", billPkIdList, new StringBuilder() });
		
		log.info("checkDataPermission : operationKey = view ; dataPermMap = " + dataPermMap);
		
		Boolean hasDataPermission = dataPermMap.get(billPkId);
		
		// For the upload, delete, rename and mark items, and only after "view" has already passed,
		// the "modify" rule is asked as well, and its answer replaces the view result.
		if(("2NJ5SR4NUEJ=".equals(permItem) || "2NJ5YJOIS+MJ".equals(permItem) 
			    || "2NJ5W8AA040D".equals(permItem) || "2NJ5ZK67OB2T".equals(permItem)) 
			&& Boolean.TRUE.equals(hasDataPermission)) {
			// 上传、重命名、删除、打标签操作，需要检查用户对该数据是否拥有修改数据权限
			dataPermMap = (Map<Object, Boolean>) DispatchServiceHelper.invokeBOSService(
					"PermissionService", "checkOperationRule",
					new Object[] { curUserId, entityNum, "modify", billPkIdList, new StringBuilder() });
			log.info("checkDataPermission : operationKey = modify ; dataPermMap = " + dataPermMap);
			hasDataPermission = dataPermMap.get(billPkId);
		}
		
		return hasDataPermission;
	}

	/**
	 * Resolves the app number through the form's app inner id. If either lookup comes back blank
	 * it falls back to "bos".
	 */
	private static String getAppId(String entityNum) {
		String appInnerId = BizAppServiceHelp.getAppIdByFormNum(entityNum);
		if (StringUtils.isBlank(appInnerId)) {
			return "bos";
		}
		String appId = MetadataDao.getAppNumberByAppId(appInnerId);
		if (StringUtils.isBlank(appId)) {
			return "bos";
		}
		return appId;
	}

	/**
	 * A blank value or one whose text is "0" gives an empty list and so skips the data check. Any
	 * other value is wrapped in a one-element list.
	 */
	private static List<Object> convertBillPkId(Object billPkId) {
		List<Object> billPkIdList = new ArrayList<>();
		if (StringUtils.isBlank(billPkId)
				|| "0".equals(billPkId.toString())) {
			return billPkIdList;
		}
		billPkIdList.add(billPkId);
		return billPkIdList;
	}
	
	/**
	 * Wraps the single item, because checkMultiPermItemInfos takes a set.
	 */
	private static Set<String> convertPermItem(String permItem) {
		Set<String> permSet = new HashSet<>();
		permSet.add(permItem);
		return permSet;
	}

	/**
	 * 校验附件上传的权限
	 *
	 */

	public static Boolean checkUploadPermission(HttpServletRequest request, HttpServletResponse response)
			throws IOException {

		// Blank appId, entityNum and permItem make checkUploadPermission read the page, app and
		// form ids from the request, and run the functional check with a blank permission item.
		return checkUploadPermission(request, response, "", "", "");
	}

	public static Boolean checkUploadPermission(HttpServletRequest request, HttpServletResponse response, String appId,
			String entityNum, String permItem) throws IOException {

		return checkUploadPermission(request, response, appId, entityNum, permItem, null);

	}

	/**
	 * Resolution order: the pageId comes from the file item, else the "pageId" header, else the
	 * parameter. The bill id comes from that page's view, and appId from the argument, else the
	 * header, else the parameter. A workflow-opened page is allowed before any entity lookup. On
	 * denial a JSON error is written to the response and FALSE is returned, so the caller must
	 * stop processing the upload.
	 */
	public static Boolean checkUploadPermission(HttpServletRequest request, HttpServletResponse response, String appId,
			String entityNum, String permItem, FileItem fileItem) throws IOException {
		String pageId = "";
		Object billPkId = "";
		if (fileItem != null) {
			pageId = fileItem.getPageId();

		}

		boolean checkFilePermission = Boolean.parseBoolean(String.valueOf((Object) DispatchServiceHelper.invokeBOSService(
				IAttachmentService.class.getSimpleName(), "checkFilePermission")));
		if (!checkFilePermission) {
			return Boolean.TRUE;
		}
		if (StringUtils.isEmpty(pageId)) {
			pageId = request.getHeader("pageId");
			if (StringUtils.isBlank(pageId)) {
				pageId = request.getParameter("pageId");

			}
		}
		// Called before the workflow shortcut, so the view lookup runs even for workflow pages.
		billPkId = genBillPkId(pageId);
		if (StringUtils.isBlank(appId)) {
			appId = request.getHeader("appId");
		}
		if (StringUtils.isBlank(appId)) {
			appId = request.getParameter("appId");
		}
		if (tryGetHasRightValue(pageId, appId)) {
			return Boolean.TRUE;
		}

		List<Map<String, Object>> refEntityList = new ArrayList<>();

		if (StringUtils.isBlank(entityNum)) {
			// "fId" is the fallback request parameter for the form number. If it is also blank,
			// the upload passes with no check.
			entityNum = request.getParameter("fId");
		}

		if (StringUtils.isBlank(entityNum)) {
			log.info("kd.bos.web.actions.utils.FilePermissionUtil.checkUploadPermission --- entityNum = " + entityNum);
			return Boolean.TRUE;
		}

		// The form number may differ from its bound entity, and permissions are checked against
		// the entity.
		entityNum = getRealEntityNum(entityNum);

		Map<String, Object> param = new HashMap<>();
		param.put("entityNum", entityNum);
		param.put("billPkId", billPkId);
		param.put("permItem", permItem);

		refEntityList.add(param);

		Boolean hasEntityPermission = hasEntityPermission(refEntityList);

		// 若没有权限，则继续校验导入权限
		if (!hasEntityPermission && cache.get("import_" + entityNum + "_" + pageId) != null) {
			param.put("permItem", "4730fc9f000003ae");
			permItem = "4730fc9f000003ae";
			List<Map<String, Object>> refEntityListForImport = new ArrayList<>();
			refEntityListForImport.add(param);
			hasEntityPermission = hasEntityPermission(refEntityListForImport);
			cache.remove("import_" + entityNum + "_" + pageId);
		}

		if (!hasEntityPermission) {
			// Writes {"status":"error","description":tip}. The tip is "" when the entity metadata
			// cannot be loaded.
			writeErrorMessage(response, genNoPermissionTips(entityNum, permItem));
		}

		return hasEntityPermission;

	}

	/**
	 * With no appId, the page's SOURCE is checked locally. Otherwise the "hasWF" service of that
	 * app is asked for the page, and its result is unboxed.
	 */
	private static boolean tryGetHasRightValue(String pageId, String appId) {
		if (StringUtils.isEmpty(appId)) {
			return tryGetHasRightValue(pageId);
		}
		return (Boolean) DispatchServiceHelper.invokeBOSServiceByAppId(appId, "IAttachmentService", "hasWF",
				new Object[] { pageId });
	}

	/**
	 * Returns "" for a blank pageId. A data entity not loaded from the database becomes 0L, which
	 * later skips the data check. Any failure is logged and the value reached so far is returned,
	 * "" or the primary key.
	 */
	public static Object genBillPkId(String pageId) {
		Object billPkId = "";
		if (StringUtils.isBlank(pageId)) {
			return billPkId;
		}
		try {
			SessionManager sm = SessionManager.getCurrent();
			sm.setRequestThread(true);
			IFormView formView = sm.getViewNoPlugin(pageId);
			billPkId = formView.getModel().getDataEntity().getPkValue();
			if (!formView.getModel().getDataEntity().getDataEntityState().getFromDatabase()) {
				billPkId = 0L;
			}
		} catch (Exception e) {
			log.error(e);
		}
		return billPkId;
	}

	/**
	 * Turns a form number into the entity type id of its form config. A blank config or one that
	 * fails both parsers leaves the input unchanged.
	 */
	private static String getRealEntityNum(String entityNum) {
		String formConfigStr = (String) DispatchServiceHelper.invokeBOSServiceByFormId(entityNum,
				MetadataService.class.getSimpleName(), "loadFormConfig", new Object[] { entityNum });

		if (StringUtils.isBlank(formConfigStr)) {
			return entityNum;
		}
		FormConfig formConfig;
		try {
			// ControlTypes is tried first, and plain JSON deserialization into FormConfig only
			// when that throws.
			formConfig = (FormConfig) ControlTypes.fromJsonStringToObj(formConfigStr);
		} catch (Exception e1) {
			log.error(e1);
			try {
				formConfig = SerializationUtils.fromJsonString(formConfigStr, FormConfig.class);
			} catch (Exception e2) {
				log.error(e2);
				return entityNum;

			}
		}
		return formConfig.getEntityTypeId();
	}

	/**
	 * Builds the {status, description} payload that checkUploadPermission writes on denial.
	 */
	private static void writeErrorMessage(HttpServletResponse response, String errorMessage) throws IOException {
		Map<String, String> result = new HashMap<>();
		result.put(STATUS, ERROR);
		result.put(DESCRIPTION, errorMessage);
		String jsonResult = SerializationUtils.toJsonString(result);
		ActionUtil.writeResponseJson(response, jsonResult);
	}

	/**
	 * Returns "" for a blank entity or when its metadata cannot be loaded. The template takes the
	 * entity display name as %1$s and the permission name as %2$s, and the raw item id stands in
	 * for the name when no name is found.
	 */
	public static String genNoPermissionTips(String entityNum, String permissionItem) {
		if (StringUtils.isBlank(entityNum)) {
			return "";
		}
		MainEntityType dataEntityType;

		try {
			dataEntityType = EntityMetadataCache.getDataEntityType(entityNum);
		} catch (Exception e) {
			log.error("kd.bos.web.actions.utils.FilePermissionUtil.genNoPermissionTips --- entityNum is error : " + e);
			return "";
		}

		String noPermissionTip = ResManager.loadKDString("您没有“%1$s”的“%2$s”权限。",
				"NoPermissionTips", BOS_SVC_COMMON);
		String permissionName = PermissionServiceHelper.getPermItemNameById(permissionItem);
		if (permissionName == null) {
			permissionName = permissionItem;
		}
		return String.format(noPermissionTip, dataEntityType.getDisplayName(), permissionName);
	}

	/**
	 * Same as genNoPermissionTips but with two names in %2$s and %3$s. genUploadMsg uses it when
	 * both upload and attachment query are denied.
	 */
	@Deprecated
	public static String genNoPermissionTipsForTwoPerms(String entityNum, String firstPermissionItem,
			String secondPermissionItem) {
		if (StringUtils.isBlank(entityNum)) {
			return "";
		}
		MainEntityType dataEntityType;

		try {
			dataEntityType = EntityMetadataCache.getDataEntityType(entityNum);
		} catch (Exception e) {
			log.error("kd.bos.web.actions.utils.FilePermissionUtil.genNoPermissionTips --- entityNum is error : " + e);
			return "";
		}

		String noPermissionTip = ResManager.loadKDString("您没有“%1$s”的“%2$s”和“%3$s”权限。",
				"NoPermissionTipsForTwoPerms", BOS_SVC_COMMON);
		String firstPermissionName = PermissionServiceHelper.getPermItemNameById(firstPermissionItem);
		String secondPermissionName = PermissionServiceHelper.getPermItemNameById(secondPermissionItem);

		if (firstPermissionName == null) {
			firstPermissionName = firstPermissionItem;
		}

		if (secondPermissionName == null) {
			secondPermissionName = secondPermissionItem;
		}

		return String.format(noPermissionTip, dataEntityType.getDisplayName(), firstPermissionName,
				secondPermissionName);

	}

	/**
	 * Reads pageId and appId with the same header-then-parameter order as checkUploadPermission.
	 */
	public static Boolean tryGetHasRightValue(HttpServletRequest request) {
		String pageId = request.getHeader("pageId");
		if (StringUtils.isBlank(pageId)) {
			pageId = request.getParameter("pageId");
		}
		String appId = request.getHeader("appId");
		if (StringUtils.isBlank(appId)) {
			appId = request.getParameter("appId");
		}
		return tryGetHasRightValue(pageId, appId);
	}

	/**
	 * True only when the page's show parameter has custom param SOURCE equal to "WF". A blank
	 * pageId, a missing view or any Throwable yields FALSE, so an error falls back to the normal
	 * checks.
	 */
	public static Boolean tryGetHasRightValue(String pageId) {
		try {
			if (StringUtils.isBlank(pageId)) {
				return Boolean.FALSE;
			}
			SessionManager sm = SessionManager.getCurrent();
			sm.setRequestThread(true);

			IFormView formView = sm.getViewNoPlugin(pageId);
			String source = (String) formView.getFormShowParameter().getCustomParam("SOURCE");

			boolean hasRight = "WF".equals(source);

			log.info("tryGetHasRightValue source is " + source + ", hasRight is " + hasRight);
			return hasRight;
		} catch (Throwable e) {
			log.warn("tryGetHasRightValue fail : " + e);
			return Boolean.FALSE;
		}
	}
	
	
	
	/**
	 * 打开附件，查询权限使用
	 * 
	 * @param pageCache
	 * @param key 附件面板控件key
	 * @param currUserId 当前用户id
	 * @param entityNum 实体编码
	 * @param clientViewProxy 附件控件代理类
	 * @param view 当前view
	 */
	public static void allPermissionQuery(IPageCache pageCache, String key, Long currUserId, String entityNum,
			IClientViewProxy clientViewProxy, IFormView view) {

		// The gates run in order: switch off, user -1, a workflow page, then a page that was
		// already handled for this control key. Each one leaves the control untouched. The -1 gate
		// uses the request context user, while the queries use the currUserId argument.
		boolean checkFilePermission = Boolean.parseBoolean(String.valueOf((Object) DispatchServiceHelper.invokeBOSService(
				IAttachmentService.class.getSimpleName(), "checkFilePermission")));
		long curUserId = RequestContext.get().getCurrUserId();
		log.info("checkFilePermission参数 : " + checkFilePermission + " ; curUserId : " + curUserId);
		if (!checkFilePermission) {
			return;
		}

		// 若当前用户id为-1，则不需要进行权限校验
		if (-1 == curUserId) {
			return;
		}

		if (getHasRightValue(view)) {
			return;
		}

		// 防止在一个pageId中多次调用allPermissionQuery方法
		if (org.apache.commons.lang3.StringUtils.isNotBlank(pageCache.get("flagKey:" + key))) {
			return;
		}
		Map<String, Object> resultMap;

		// Entry upload views and pages whose cache already holds results read cached permissions,
		// falling back to the database only when nothing is cached. Other pages always query fresh
		// results and overwrite the cache.
		if (isEntryView(view) || !org.apache.commons.lang3.StringUtils.isBlank(pageCache.get("attachmentPermission"))) {
			// 分录上传视图或页面缓存已有权限时，取缓存权限（缓存里面没有，再查数据库）
			resultMap = queryPermissionFromCache(pageCache, currUserId, entityNum, view);
		} else {
			// 查询最新权限，并存入页面缓存
			resultMap = queryPermissionFromDB(pageCache, currUserId, entityNum);
		}

		// 记录已查询标记，防止重复操作
		pageCache.put("flagKey:" + key, key);
		// resultMap has one entry per short key, such as "upload", each holding {key: Boolean,
		// "msg": tip or null}.
		clientViewProxy.invokeControlMethod(key, "setAttPermission", new Object[] { resultMap });
	}

	public static void allPermissionQuery(IPageCache pageCache, String key, Long currUserId, String appId,
			String entityNum, IClientViewProxy clientViewProxy, IFormView view) {
		// appId is not passed on.
		allPermissionQuery(pageCache, key, currUserId, entityNum, clientViewProxy, view);
	}
	
	
	/**
	 * Delegates with no appId and no bill id, so the data check is skipped.
	 */
	public static boolean hasAttachmentOpPermission(String entityNum, String permItem, IFormView view,
			boolean showTips) {
		return hasAttachmentOpPermission(null, entityNum, permItem, view, showTips);
	}

	public static boolean hasAttachmentOpPermission(String appId, String entityNum, String permItem, IFormView view,
			boolean showTips) {
		return hasAttachmentOpPermission(appId, entityNum, null, permItem, view, showTips);
	}

	public static boolean hasAttachmentOpPermission(String appId, String entityNum, Object billPkId, String permItem,
			IFormView view, boolean showTips) {

		// getHasRightValue returns true for a null view, and the null check here stops that from
		// granting access, so a null view still runs the full check.
		boolean isHasRight = getHasRightValue(view);
		if (null != view && isHasRight) {
			return true;
		}

		// A single reference is built, so entityNum and permItem must be non-blank, or
		// hasEntityPermission throws.
		List<Map<String, Object>> refEntityList = genRefEntityList(appId, entityNum, billPkId, permItem);
		Boolean hasPermission = hasEntityPermission(refEntityList);

		if (!hasPermission && showTips && null != view) {
			view.showErrorNotification(genNoPermissionTips(entityNum, permItem));
		}
		return hasPermission;
	}

	public static boolean hasAttachmentOpPermission(String entityNum, String permItem, IFormView view, boolean showTips,
			String key, IClientViewProxy clientViewProxy) {
		return hasAttachmentOpPermission(null, entityNum, permItem, view, showTips, key, clientViewProxy);
	}

	public static boolean hasAttachmentOpPermission(String appId, String entityNum, String permItem, IFormView view,
			boolean showTips, String key, IClientViewProxy clientViewProxy) {
		return hasAttachmentOpPermission(appId, entityNum, null, permItem, view, showTips, key, clientViewProxy);

	}

	/**
	 * Behaves like the six-argument overload, and also resyncs the attachment control when the
	 * live answer disagrees with the cached one.
	 */
	public static boolean hasAttachmentOpPermission(String appId, String entityNum, Object billPkId, String permItem,
			IFormView view, boolean showTips, String key, IClientViewProxy clientViewProxy) {
		boolean isHasRight = getHasRightValue(view);

		if (null != view && isHasRight) {
			return true;
		}

		List<Map<String, Object>> refEntityList = genRefEntityList(appId, entityNum, billPkId, permItem);
		Boolean hasPermission = hasEntityPermission(refEntityList);

		if (null != view) {
			refreshPermission(view, permItem, hasPermission, entityNum, key, clientViewProxy);
		}

		if (!hasPermission && showTips && null != view) {
			view.showErrorNotification(genNoPermissionTips(entityNum, permItem));
		}
		return hasPermission;

	}
	
	
	/**
	 * 当前权限与缓存中的权限不一致时，重新查询权限并刷新附件控件。
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static void refreshPermission(IFormView view, String permItem, Boolean currentPermission, String entityNum,
			String key, IClientViewProxy clientViewProxy) {
		// Reads the old results from the page cache, else from the show parameter's custom params,
		// and does nothing when neither has them. For example, permItem "2NJ5XVVCMBCL" maps to
		// "download", so the cached value read is old["download"]["download"].
		long currUserId = RequestContext.get().getCurrUserId();
		Map<String, Object> resultMap;
		IPageCache pageCache = view.getPageCache();
		String oldPermissions = pageCache.get("attachmentPermission");
		if (StringUtils.isBlank(oldPermissions)) {
			Object attachmentPermissionObj = view.getFormShowParameter().getCustomParams().get("attachmentPermission");
			oldPermissions = null != attachmentPermissionObj ? String.valueOf(attachmentPermissionObj) : null;
		}
		if (StringUtils.isBlank(oldPermissions)) {
			return;
		}
		HashMap<String, HashMap<String, Boolean>> oldPermissionMap = (HashMap) SerializationUtils.fromJsonString(oldPermissions,
				Map.class);

		// currentPermission和缓存中权限不一致，则查新的数据权限
		if (!currentPermission
				.equals(oldPermissionMap.get(permItemMapping.get(permItem)).get(permItemMapping.get(permItem)))) {
			resultMap = queryPermissionFromDB(currUserId, entityNum);
			clientViewProxy.invokeControlMethod(key, "setAttPermission", new Object[] { resultMap });
		}
	}
	
	//直接查数据库。
	private static Map<String, Object> queryPermissionFromDB(Long currUserId, String entityNum) {

		Set<String> permissionCheckSet = genPermissionCheckSet();
		Map<String, Boolean> permissionMap = PermissionServiceHelper.checkMultiPermItemInfos(currUserId, entityNum,
				permissionCheckSet);

		return genResultMap(entityNum, permissionMap);
	}

	/**
	 * Stores the JSON under "attachmentPermission", the key that queryPermissionFromCache and
	 * refreshPermission read.
	 */
	private static Map<String, Object> queryPermissionFromDB(IPageCache pageCache, Long currUserId, String entityNum) {
		Set<String> permissionCheckSet = genPermissionCheckSet();
		log.info("kd.bos.web.actions.utils.FilePremissionUtil.queryPermissionFromDB --- currUserId：" + currUserId + "，entityNum："
				+ entityNum + "，permissionCheckSet：" + permissionCheckSet);
		Map<String, Boolean> permissionMap = PermissionServiceHelper.checkMultiPermItemInfos(currUserId, entityNum,
				permissionCheckSet);
		log.info("kd.bos.web.actions.utils.FilePremissionUtil.queryPermissionFromDB --- permissionResult：" + permissionMap);

		Map<String, Object> resultMap = genResultMap(entityNum, permissionMap);
		// 将权限结果存储pageCache
		pageCache.put("attachmentPermission", SerializationUtils.toJsonString(resultMap));

		return resultMap;
	}

	// 根据pageCache或者view获取缓存中权限
	@SuppressWarnings("unchecked")
	private static Map<String, Object> queryPermissionFromCache(IPageCache pageCache, Long currUserId,
			String entityNum, IFormView view) {
		// 1 先取pagecache缓存，
		String attachmentPermission = pageCache.get("attachmentPermission");
		// Sources are tried in order: page cache, show-parameter custom param, then the database.
		// The database path also fills the page cache.
		if (org.apache.commons.lang3.StringUtils.isNotBlank(attachmentPermission)) {
			return SerializationUtils.fromJsonString(attachmentPermission, Map.class);
		}

		// 2.pagecache缓存取不到，取FormShowParameter中customparam暂存的权限
		Object attachmentPermissionObj = view.getFormShowParameter().getCustomParams().get("attachmentPermission");
		attachmentPermission = null != attachmentPermissionObj ? String.valueOf(attachmentPermissionObj) : null;
		if (org.apache.commons.lang3.StringUtils.isNotBlank(attachmentPermission)) {
			return SerializationUtils.fromJsonString(attachmentPermission, Map.class);
		}

		// 3.都没有值，查询数据库
		return queryPermissionFromDB(pageCache, currUserId, entityNum);

	}
	
	/**
	 * The same seven ids that permItemMapping covers, so a single service call answers every
	 * operation.
	 */
	private static Set<String> genPermissionCheckSet() {
		Set<String> permissionCheckSet = new HashSet<>();
		permissionCheckSet.add("2NJ5SR4NUEJ="); // 上传
		permissionCheckSet.add("2NJ5VA7D2ONF"); // 预览
		permissionCheckSet.add("2NJ5W8AA040D"); // 重命名
		permissionCheckSet.add("2NJ5XVVCMBCL"); // 下载
		permissionCheckSet.add("2NJ5YJOIS+MJ"); // 删除
		permissionCheckSet.add("2NJ5ZK67OB2T"); // 标记云文档
		permissionCheckSet.add("2NJ6+I0X0CJ8"); // 附件查询

		return permissionCheckSet;
	}

	/**
	 * Outer keys match the values of permItemMapping, and each detail map repeats its outer key
	 * inside.
	 */
	private static Map<String, Object> genResultMap(String entityNum, Map<String, Boolean> permissionMap) {
		Map<String, Object> result = new HashMap<>();
		result.put("upload", genDetailResultMap(entityNum, permissionMap, "upload", "2NJ5SR4NUEJ="));
		result.put("preview", genDetailResultMap(entityNum, permissionMap, "preview", "2NJ5VA7D2ONF"));
		result.put("rename", genDetailResultMap(entityNum, permissionMap, "rename", "2NJ5W8AA040D"));
		result.put("download", genDetailResultMap(entityNum, permissionMap, "download", "2NJ5XVVCMBCL"));
		result.put("delete", genDetailResultMap(entityNum, permissionMap, "delete", "2NJ5YJOIS+MJ"));
		result.put("mark", genDetailResultMap(entityNum, permissionMap, "mark", "2NJ5ZK67OB2T"));
		result.put("attView", genDetailResultMap(entityNum, permissionMap, "attView", "2NJ6+I0X0CJ8"));

		return result;

	}

	/**
	 * A tip is built only when the result is present and false. An item missing from the service
	 * result gives a null value and a null msg.
	 */
	private static Map<String, Object> genDetailResultMap(String entityNum, Map<String, Boolean> permResultMap,
			String permissionKey, String permItem) {

		String msg = null;
		Map<String, Object> detailMap = new HashMap<>();
		Boolean permResult = permResultMap.get(permItem);

		if (StringUtils.isNotBlank(permResult) && !permResult) {
			msg = genNoPermissionTips(entityNum, permItem);
			msg = genUploadMsg(entityNum, permResultMap, permissionKey, msg);
		}
		detailMap.put(permissionKey, permResult);
		detailMap.put("msg", msg);

		return detailMap;
	}
	
	//权限提示
	private static String genUploadMsg(String entityNum, Map<String, Boolean> permissionResultMap,
			String permissionKey, String msg) {
		
		// Reached only for denied operations. A denied upload gets the two-permission tip when the
		// entity configures both upload and attachment query and both are denied. A denied
		// attachment query, when upload is granted, gets a tip explaining that attachment query is
		// a prerequisite for upload.
		if ("upload".equals(permissionKey) && isConfigurePermissions(entityNum, "2NJ6+I0X0CJ8")
				&& isConfigurePermissions(entityNum, "2NJ5SR4NUEJ=")
				&& !permissionResultMap.get("2NJ6+I0X0CJ8") && !permissionResultMap.get("2NJ5SR4NUEJ=")) {
			msg = genNoPermissionTipsForTwoPerms(entityNum, "2NJ5SR4NUEJ=", "2NJ6+I0X0CJ8");
		}

		if ("attView".equals(permissionKey) && permissionResultMap.get("2NJ5SR4NUEJ=")) {
			String displayName;
			try {
				displayName = EntityMetadataCache.getDataEntityType(entityNum).getDisplayName().getLocaleValue();
			} catch (Exception e) {
				log.error("kd.bos.web.actions.utils.FilePermissionUtil.genNoPermissionTips --- entityNum is error : " + e);
				displayName = "";
			}
			
			msg = String.format(ResManager.loadKDString("“附件查询”是“上传文件”操作的前置权限，您没有“%s”的“附件查询”操作的功能权限，因此无权进行上传文件操作。",
					"FilePremissionUtil_1", BOS_SVC_COMMON, new Object[0]), displayName);
		}

		return msg;

	}
	
	/**
	 * True when the entity's configured permission items include the given id.
	 */
	private static boolean isConfigurePermissions(String entityNum, String permissionItem) {
		Set<String> permissionItemsSet = ServiceFactory.getService(MetadataService.class)
				.loadPermissionItems(entityNum);
		return permissionItemsSet.contains(permissionItem);

	}

	/**
	 * appId and billPkId are added only when non-blank. Without billPkId, convertBillPkId sees a
	 * blank value and the data check is skipped.
	 */
	private static List<Map<String, Object>> genRefEntityList(String appId, String entityNum, Object billPkId,
			String permItem) {
		List<Map<String, Object>> refEntityList = new ArrayList<>();
		Map<String, Object> param = new HashMap<>();
		if (StringUtils.isNotBlank(appId)) {
			param.put("appId", appId);
		}
		if (StringUtils.isNotBlank(billPkId)) {
			param.put("billPkId", billPkId);
		}
		param.put("entityNum", entityNum);
		param.put("permItem", permItem);
		refEntityList.add(param);
		return refEntityList;

	}

	// view为空或者从工作流过来直接放开附件权限
	public static boolean getHasRightValue(IFormView view) {

		// A null view counts as having the right. An entry upload view checks its parent page,
		// because the view itself is the child upload form.
		boolean isHasRight = true;
		if (null != view) {
			String serviceAppId = view.getFormShowParameter().getServiceAppId();

			if (isEntryView(view)) {
				isHasRight = tryGetHasRightValue(view.getFormShowParameter().getParentPageId(), serviceAppId);
			} else {
				isHasRight = tryGetHasRightValue(view.getPageId(), serviceAppId);

			}
		}
		return isHasRight;
	}

	
	/**
	 * Compares the view's data entity type name against the entry-grid and mobile attachment
	 * upload form ids.
	 */
	private static boolean isEntryView(IFormView view) {

		boolean flag = false;
		String entityNum = view.getModel().getDataEntity().getDataEntityType().getName();
		if (ATT_ENTRYGRID_UPLOADVIEW_FORMID.equals(entityNum) || ATT_FIELD_MOB.equals(entityNum)) {
			flag = true;
		}

		return flag;
	}
	
	/**
	 * Keeps the item when the entity configures it. Otherwise the download and preview items map
	 * to one fixed id, the upload and delete items to another, and anything else stays unchanged.
	 */
	@Deprecated
	public static String getPermissionItem(String entityNum, String permissionItem) {

		if (StringUtils.isBlank(entityNum)) {
			return permissionItem;
		}

		Set<String> permissionItemsSet = ServiceFactory.getService(MetadataService.class)
				.loadPermissionItems(entityNum);

		if (permissionItemsSet.contains(permissionItem)) {
			return permissionItem;
		}

		if (permissionItem.equals("2NJ5XVVCMBCL") || permissionItem.equals("2NJ5VA7D2ONF")) {
			return "47150e89000000ac";
		}

		if (permissionItem.equals("2NJ5SR4NUEJ=") || permissionItem.equals("2NJ5YJOIS+MJ")) {
			return "4715a0df000000ac";
		}

		return permissionItem;
	}
	
	/**
	 * With isCheck false nothing happens. Otherwise the checks run in order: the switch, a
	 * workflow page, the attachment record, then the report record. When neither record gives
	 * entries, the print record is judged by hasPermission. Denial is always signalled by a thrown
	 * KDException.
	 */
	public static void checkTempFile(HttpServletRequest request,boolean isCheck) {
		if(isCheck) {
			boolean checkFilePermission = Boolean.parseBoolean(String.valueOf((Object) DispatchServiceHelper.invokeBOSService(
					IAttachmentService.class.getSimpleName(), "checkFilePermission")));
			
			if (!checkFilePermission) {
				return;
			}
			
			if (tryGetHasRightValue(request)) {
				return;
			}
			
			String id = request.getParameter(ID_MAP_KEY);
			
			String value = cache.get(ATTATCHMENT_CHECKID + id);
			
			// 这里是用来兼容报表打印附件下载的跟踪ID
			if (StringUtils.isBlank(value)) {
				value = cache.get(REPORT_CHECKID + id);
			}
			
			Map<String, Object> refEntitiyMap = null;
			if (StringUtils.isNotBlank(value)) {
				refEntitiyMap = SerializationUtils.fromJsonString(value, Map.class);
			}
			
			// When neither record yields entries, the print record is used instead, and an absent
			// print record counts as allowed.
			if(CollectionUtils.isEmpty(refEntitiyMap)){
				value = cache.get(PRINT_CHECKID + id);
				if (!hasPermission(value)) {
					throw new KDException(new ErrorCode("NO Permission!",
							ResManager.loadKDString("无访问权限!", "TempFileCheckServiceImpl_0", "bos-mservice-form", new Object[0])));
				}
				return;
			}
			
			
			List<Map<String, Object>> refEntityList = new ArrayList<>(1);
			refEntityList.add(refEntitiyMap);
			if(!hasTempPermission(refEntityList)){
				throw new KDException(new ErrorCode("NO Permission!",
						ResManager.loadKDString("无访问权限!", "TempFileCheckServiceImpl_0", "bos-mservice-form", new Object[0])));
			}
			
		}
	}

	/**
	 * The empty-list branch sets TRUE, and doCheckPermission returns that value unchanged because
	 * its loop does not run. With one entry, the result depends on that entry alone.
	 */
	private static Boolean hasTempPermission(List<Map<String, Object>> refEntityList) {
		Boolean hasPermission = Boolean.FALSE;
		long curUserId = RequestContext.get().getCurrUserId();
		// 若当前用户id为-1，则不需要进行权限校验
		if (curUserId == -1) {
			return Boolean.TRUE;
		}

		// 若没有获取到引用实体信息，则不需要进行权限校验
		if (refEntityList.size() == 0) {
			hasPermission = Boolean.TRUE;
		}

		log.info("begin check" + " --- curUserId : " + curUserId + " ; attRefEntityKeyList : "
				+ SerializationUtils.toJsonString(refEntityList));

		// 执行权限校验
		hasPermission = doCheckPermission(refEntityList, curUserId, hasPermission, true);

		log.info("hasPermission : " + hasPermission + " ; curUserId : " + curUserId);

		return hasPermission;
	}

	/**
	 * No content means allowed. Content that is not JSON is treated as a bare user id and compared
	 * case-insensitively with the current user. JSON content must carry the same userId. Then, if
	 * the temp-file switch is on and a formId is present, a functional check runs with the
	 * record's appId, or with an appId derived from the form.
	 */
	private static Boolean hasPermission(String content) {
		if (StringUtils.isBlank(content)) {
			return Boolean.TRUE;
		}
		Map config = null;
		String curUserId = RequestContext.get().getUserId();
		try {
			config = SerializationUtils.fromJsonString(content, Map.class);
		} catch (Exception e) {
			log.error("验签转换Map失败,可能是只有用户id。", e);
			if (!StringUtils.equalsIgnoreCase(curUserId, content)) {
				return Boolean.FALSE;
			}
			return Boolean.TRUE;
		}
		String userId = String.valueOf(config.get("userId"));
		if (!StringUtils.equalsIgnoreCase(curUserId, userId)) {
			return Boolean.FALSE;
		}
		boolean checkTempFilePermission = Boolean.parseBoolean(String.valueOf((Object) DispatchServiceHelper.invokeBOSService(
				IAttachmentService.class.getSimpleName(), "checkTempFilePermission")));
		if (!checkTempFilePermission)
			return Boolean.TRUE;
		Boolean hasPermission = Boolean.TRUE;
		Object formIdObj = config.get("formId");
		Object appIdObj = config.get("appId");
		if (formIdObj != null) {
			String formId = (String) formIdObj;
			String appId = null;
			if (appIdObj == null) {
				appId = BizAppServiceHelp.getAppIdByFormNum(formId);
			} else {
				appId = (String) appIdObj;
			}
			PermissionService permissionService = ServiceFactory.getService(PermissionService.class);
			hasPermission = permissionService.checkPermission(Long.parseLong(userId), appId, (String) formIdObj,
					"4730fc9e000000ac");
		}
		return hasPermission;
	}

}
