/*
 * Builds FileItemExt attachment items from a name, path and stream, optionally tagged with app,
 * form and page ids. It also converts a plain FileItem into a FileItemExt by copying bean
 * properties.
 */
package kd.bos.svc.util;

import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;

import kd.bos.fileservice.FileItem;
import kd.bos.service.attachment.FileItemExt;
import kd.bos.service.attachment.FileSource;

import org.apache.commons.beanutils.BeanUtils;

public class FileServerUtil {

	public static FileItemExt createFileItem(String fileName, String path, InputStream in, FileSource fileSource) {
		FileItemExt fileItemExt = new FileItemExt(fileName, path, in);
		fileItemExt.setSource(fileSource);
		return fileItemExt;
	}

	public static FileItem createFileItem(String fileName, String path, InputStream in, FileSource fileSource,
			String appId, String fId, String pageId) {
		// Delegates to the four-argument overload so the source is set the same way before the ids
		// are added.
		FileItemExt fileItem = createFileItem(fileName, path, in, fileSource);
		fileItem.setAppId(appId);
		fileItem.setFId(fId);
		fileItem.setPageId(pageId);
		return fileItem;
	}

	public static FileItemExt fileItem2Ext(FileItem fileItem) throws InvocationTargetException, IllegalAccessException {
		// Starts from an empty item; BeanUtils.copyProperties(dest, orig) then copies each
		// readable property of fileItem that has a matching writable property on the extension.
		FileItemExt fileItemExt = new FileItemExt(null, null, null);
		// 把附件属性复制到 fileItemExt
		BeanUtils.copyProperties(fileItemExt, fileItem);
		return fileItemExt;
	}

}
