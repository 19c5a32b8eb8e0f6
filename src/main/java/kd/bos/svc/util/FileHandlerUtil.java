/*
 * Moves files through local disk. createSaveDir makes a uniquely named folder under the user home,
 * and flushToLocal copies a stream into a file there. createZipForLocal then packs the whole
 * folder tree into a zip in the system temp directory by recursing through zip. The usual order is
 * create the folder, flush one or more streams into it, then zip it. tryDelFile separately deletes
 * a path through the attachment file service. Failures surface as KDException or KDBizException
 * with localized messages.
 */
package kd.bos.svc.util;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import kd.bos.attachment.util.FileSecurityUtil;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.exception.KDException;
import kd.bos.fileservice.FileService;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.util.FileUtils;

/**
 * 文件处理工具类
 */

public class FileHandlerUtil {
	private static Log log = LogFactory.getLog(FileHandlerUtil.class);
	private static final String BOS_SVC_COMMON = "bos-svc-common";

	/**
	 * 创建保存文件夹
	 * 
	 * @param dirName
	 *            该值用于拼接在用户路径的下面，生成$user.home\$dirName\$id的文件夹
	 * @return 保存路径
	 */
	public static File createSaveDir(String dirName) {
		// FILEPATH ends with a separator, so appending a random UUID gives
		// user.home/dirName/<uuid>, and each call yields a new folder.
		String FILEPATH = FileUtils.cleanString(System.getProperty("user.home") + File.separator + dirName + File.separator);

		File saveDir = new File(FILEPATH + UUID.randomUUID());
		// Starts true so an already existing folder is accepted; only a failed mkdirs raises the
		// error, whose message names the parent path.
		boolean mkdirsSuccess = true;
		if (!saveDir.exists()) {
			mkdirsSuccess = saveDir.mkdirs();
		}
		if (!mkdirsSuccess) {
			throw new KDBizException(new ErrorCode("",
					String.format(ResManager.loadKDString("创建服务器缓存文件夹失败，请检查服务器路径权限%s", "FileHandlerUtil_1",
							BOS_SVC_COMMON), FILEPATH)), FILEPATH);
		}
		return saveDir;
	}

	/**
	 * 本地文件保存
	 * 
	 * @param fileName
	 *            文件名前缀
	 * @param suffix
	 *            文件后缀
	 * @param in
	 *            文件输入流
	 * @param saveDir
	 *            保存目录
	 * @param isCreateTempFile
	 *            是否生成临时文件
	 * @return 下载文件的绝对路径
	 */
	public static String flushToLocal(String fileName, String suffix, InputStream in, File saveDir, boolean isCreateTempFile) {
		File file = null;
		OutputStream fos = null;
		try {
			if (isCreateTempFile) {
				// File.createTempFile adds a generated part between the fileName prefix and the
				// suffix, and it needs a prefix of at least three characters. On the other branch
				// fileName is used as is, suffix is ignored, and any file of that name is
				// overwritten.
				file = File.createTempFile(fileName, suffix, saveDir);
			} else {
				file = new File(saveDir, fileName);
			}
			fos = new FileOutputStream(file);
			BufferedInputStream fis = new BufferedInputStream(in);
			byte[] buffer = new byte[8192];
			int len = 0;
			while ((len = fis.read(buffer)) != -1) {
				fos.write(buffer, 0, len);
			}
		} catch (IOException e) {
			throw new KDException(e, new ErrorCode("",
					String.format(ResManager.loadKDString("将文件下载到缓存目录异常。", "FileHandlerUtil_2", BOS_SVC_COMMON),
							e.getMessage())));
		} finally {
			// Only the output stream is closed here; the input stream stays owned by the caller.
			FileSecurityUtil.safeClose(fos);
		}

		return file.getAbsolutePath();
	}

	/**
	 * 构建zip压缩包
	 * 
	 * @param fileName
	 *            文件名前缀
	 * @param suffix
	 *            文件后缀
	 * @param saveDir
	 *            压缩包的路径
	 * @param isCreateTempFile
	 *            是否生成临时文件
	 * @return zip的绝对路径
	 */
	public static String createZipForLocal(String fileName, String suffix, File saveDir, boolean isCreateTempFile) {
		ZipOutputStream zipOutputStream = null;
		// Rejects a path that is not a directory or has no entries, so an empty folder never
		// produces an empty zip.
		if (!saveDir.isDirectory() || saveDir.listFiles() == null || saveDir.listFiles().length == 0) {
			throw new KDException(
					ResManager.loadKDString("本地缓存目录里没有文件", "FileHandlerUtil_3", BOS_SVC_COMMON));
		}
		File tempZipFile;
		try {
			//zip均生成在系统临时目录：临时文件由系统生成文件名，否则直接使用传入的文件名
			if (isCreateTempFile) {
				tempZipFile = File.createTempFile(fileName, suffix);
			} else {
				// Without a temp file, fileName is the complete zip name in java.io.tmpdir and
				// suffix is not used.
				tempZipFile = new File(System.getProperty("java.io.tmpdir"), fileName);
			}
			zipOutputStream = new ZipOutputStream(new FileOutputStream(tempZipFile));
			zip(saveDir.listFiles(), "", zipOutputStream);
		} catch (Exception e) {
			throw new KDException(e, new ErrorCode("",
					String.format(ResManager.loadKDString("生成压缩包失败：%s", "FileHandlerUtil_4", BOS_SVC_COMMON),
							e.getMessage())));
		} finally {
			// Closing the ZipOutputStream writes the zip's central directory, so the archive is
			// complete only after this finally block runs.
			FileSecurityUtil.safeClose(zipOutputStream);
		}
		return tempZipFile.getAbsolutePath();
	}

	/**
	 * 本地文件生成zip
	 * 
	 * @param files
	 *            要压缩的文件列表
	 * @param base
	 *            父级目录
	 * @param zos
	 *            zip输出流
	 * @throws Exception
	 */
	private static void zip(File[] files, String base, ZipOutputStream zos) throws Exception {
		FileInputStream fis = null;
		for (File file : files) {
			if (file.isDirectory()) {
				// Entry names grow from base. For example, folder a holding b.txt gives "a" +
				// File.separator + "b.txt". Empty subfolders add no entries.
				zip(file.listFiles(), base + file.getName() + File.separator, zos);
			} else {
				ZipEntry entry = new ZipEntry(base + file.getName());
				zos.putNextEntry(entry);
				try {
					// The same variable is reused for each file, and the finally block closes each
					// stream before the next file opens.
					fis = new FileInputStream(file);
					byte[] buffer = new byte[8192];
					int count;
					while ((count = fis.read(buffer, 0, buffer.length)) != -1) {
						zos.write(buffer, 0, count);
					}
					zos.closeEntry();
				} finally {
					if (fis != null) {
						FileSecurityUtil.safeClose(fis);
					}
				}
			}
		}
	}

	public static void tryDelFile(String filePath) {
		FileService service = FileServiceFactory.getAttachmentFileService();
		try {
			if (StringUtils.isNotBlank(filePath)) {
				service.delete(filePath);
			}
		} catch (Exception e) {
			// Deletion errors are logged and swallowed, so callers cannot tell whether the file
			// was removed.
			log.error(e);
		}
	}
}
