/*
 * Helpers for attachment operation logs. Some turn an operation type into a localized description.
 * Others read a URL to get a storage path, a location type or a file extension. One assembles an
 * AttachmentInfo record from a form view, the request context and the file path. Null strings are
 * turned into "" and unparseable numbers into 0, so callers get no nulls from these conversions.
 */
package kd.bos.attachment.util;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Date;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.fileservice.extension.FileServiceExtFactory;
import kd.bos.form.FormConfig;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.IFormView;
import kd.bos.form.IMobileView;
import kd.bos.form.control.UrlUtil;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mservice.attachment.AttachmentInfo;
import kd.bos.mservice.attachment.AttachmentOpType;
import kd.bos.mservice.attachment.AttachmentType;
import kd.bos.mservice.attachment.FieldType;

import org.apache.commons.lang3.math.NumberUtils;

/**
 * 附件操作工具类
 */
public class AttachmentOpLogUtil {

	private static String BOS_SVC_COMMON = "bos-svc-common";

	private static final Log log = LogFactory.getLog(AttachmentOpLogUtil.class);

	/**
	 * 生成不同的操作说明
	 * @param opType
	 * @return 操作说明
	 */
	@Deprecated
	public static String genOpDescription(AttachmentOpType opType) {
		// Delegates with an empty parameter, so Mark and Rename produce their label with nothing
		// after it.
		return genOpDescription(opType, "");
	}

	/**
	 * 生成不同的操作说明
	 * @param opType
	 * @param param 参数处理，用于备注及重命名信息
	 * @return
	 */
	@Deprecated
	public static String genOpDescription(AttachmentOpType opType, String param) {
		// Operation types without a case return "". Only Mark and Rename put param into their %s
		// slot.
		String description = "";
		switch (opType) {
			case Save:
				description = ResManager.loadKDString("附件保存成功。", "OpLog_Description_Save", BOS_SVC_COMMON);
				break;
			case Upload:
				description = ResManager.loadKDString("上传成功。", "OpLog_Description_Upload", BOS_SVC_COMMON);
				break;
			case PreView:
				description = ResManager.loadKDString("预览成功。", "OpLog_Description_Preview", BOS_SVC_COMMON);
				break;
			case Download:
				description = ResManager.loadKDString("下载成功。", "OpLog_Description_Download", BOS_SVC_COMMON);
				break;
			case DownloadFromUrl:
				description = ResManager.loadKDString("通过链接下载成功。", "OpLog_Description_DownloadUrl", BOS_SVC_COMMON);
				break;
			case Remove:
				description = ResManager.loadKDString("删除成功。", "OpLog_Description_Remove", BOS_SVC_COMMON);
				break;
			case Mark:
				description =  String.format(ResManager.loadKDString("备注：%s", "OpLog_Description_Mark", BOS_SVC_COMMON), param);
				break;
			case Rename:
				description = String.format(ResManager.loadKDString("重命名为：%s", "OpLog_Description_Rename", BOS_SVC_COMMON), param);
				break;
			default:
					break;
		}
		return description;
	}

	/**
	 * 获取url中的path信息
	 * @param downloadUrl
	 * @param locationType
	 * @return
	 */
	public static String getPathFromUrl(String downloadUrl,String locationType){
		// Only location type "1" is parsed. Other types, such as temp-file URLs, are returned
		// unchanged.
		if (!"1".equals(locationType)) {
			return downloadUrl;
		}
		// If the URL has no non-blank "path" query parameter, the original URL is returned.
		String path = UrlUtil.getParam(downloadUrl, "path");

		if (StringUtils.isNotBlank(path)) {
			try {
				downloadUrl = URLDecoder.decode(path, "UTF-8");
			}
			catch (UnsupportedEncodingException ignore) {
				log.warn("URLDecoder.decode path UnsupportedEncodingException : path = " + path, ignore);
			}
			// replace swaps every "//", not just the leading ones, and the loop repeats until the
			// start is clean. For example, "///x" becomes "//x" and then "/x", and "//a//b"
			// becomes "/a/b".
			while (downloadUrl.startsWith("//")) {
				downloadUrl = downloadUrl.replace("//", "/");
			}
		}
		return downloadUrl;
	}
	public static String converString(String targetString){
		return targetString == null ? "" : targetString;
	}

	public static Long convertoLong(String targetString){
		// Null or unparseable text yields 0. For example, "abc" gives 0L.
		return NumberUtils.toLong(targetString);

	}

	public static String getLocationTypeByUrl(String url) {
		// "0" marks a temp-file download link. Every other URL, including null, is treated as "1".
		return converString(url).contains("tempfile/download.do?configKey") ? "0" : "1";
	}

	public static String getLocationTypeByUrlV1(String url) {
		url = converString(url);
		// The temp-file check runs first, so a URL containing both markers gets "0". Export links
		// get "2", and everything else gets "1".
		return url.contains("tempfile/download.do?configKey") ? "0" : (
				url.contains("export.do?templateid") ? "2" : "1"
				);
	}


	public static String getExtFromFileName(String fileName) {
		// Takes the text after the last dot. For example, "a.b.txt" gives "txt" and "name." gives
		// "". A name with no dot also gives "".
		if (!StringUtils.isBlank(fileName) && fileName.contains(".")) {
			return fileName.substring(fileName.lastIndexOf('.') + 1);
		}
		return "";
	}

	/**
	 * 根据对应类型获取真实路径
	 * @param path
	 * @param fieldType
	 * @return
	 */
	public static String getRealPath(String path,FieldType fieldType){
		// The attachment-service path applies only to attachment panels and edits. Every other
		// field type, including null, is resolved through the image service instead.
		String realPath = FileServiceFactory.getAttachmentFileService().getFileServiceExt().getRealPath(path);
		if (fieldType != FieldType.AttachmentPanel && fieldType != FieldType.AttachmentEdit) {
			realPath = FileServiceFactory.getImageFileService().getFileServiceExt().getRealPath(path);
		}
		return realPath;
	}

	/**
	 * 根据表单视图和文件路径组装附件信息
	 */
	public static AttachmentInfo packageAttachmentInfo(IFormView view,String imageKey,FieldType filedType,AttachmentType attType,String path) {
		Date now = new Date();
		RequestContext rc = RequestContext.get();
		// Entity number and app id come from the form config looked up by the data entity type's
		// name.
		FormConfig formConfig = FormMetadataCache.getFormConfig(view.getModel().getDataEntityType().getName());
		String entityNum = formConfig.getEntityTypeId();
		String appId = formConfig.getAppId();
		AttachmentInfo attachmentInfo = new AttachmentInfo();
		attachmentInfo.setAttSourceType(attType);
		attachmentInfo.setFieldType(filedType);
		attachmentInfo.setFieldKey(imageKey);
		attachmentInfo.setFileName(getFileName(path));
		attachmentInfo.setExt(getFileExt(path));
		attachmentInfo.setEntityNum(entityNum);
		attachmentInfo.setAppId(appId);
		attachmentInfo.setAttKey(imageKey);
		// String.valueOf turns a null primary key into the text "null".
		attachmentInfo.setBillPkId(String.valueOf(view.getModel().getDataEntity().getPkValue()));
		attachmentInfo.setDownloadUrl(path);
		attachmentInfo.setCreateTime(now);
		attachmentInfo.setCreateUserId(rc.getUserId());
		attachmentInfo.setModifyTime(now);
		String billno = "";
		MainEntityType dataEntityType = view.getModel().getDataEntityType();
		// A bill number is read only for bill entities that declare a non-blank bill-no field.
		// Otherwise it stays "".
		if (dataEntityType instanceof BillEntityType) {
			if (StringUtils.isNotBlank(((BillEntityType)dataEntityType).getBillNo())) {
				billno = view.getModel().getDataEntity().getString(((BillEntityType) dataEntityType).getBillNo());
			}
		}
		attachmentInfo.setBillno(billno);
		// The client is "mobile" if either the request client is "mobile" or the view is a mobile
		// view.
		boolean isWeb =  !"mobile".equals(RequestContext.get().getClient()) && !(view instanceof IMobileView);
		attachmentInfo.setClient(isWeb ? "web" : "mobile");
		return attachmentInfo;
	}

	public static String getFileName(String path) {
		path = FileServiceExtFactory.getImageFileServiceExt().getRealPath(path);
		// Returns the text after the last "/" of the resolved path, or the whole path if it has no
		// slash.
		return path.substring(path.lastIndexOf("/") + 1);
	}

	public static String getFileExt(String path) {
		path = FileServiceExtFactory.getImageFileServiceExt().getRealPath(path);
		// With no dot, lastIndexOf gives -1, so the whole resolved path is returned.
		// getExtFromFileName returns "" in that case.
		return path.substring(path.lastIndexOf(".") + 1);
	}

}
