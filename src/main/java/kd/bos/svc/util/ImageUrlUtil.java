/*
 * Passes each image URL through EncreptSessionUtils.encryptSession and normalizes the kdedcba
 * parameter, returning a new list in the same order.
 */
package kd.bos.svc.util;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.session.EncreptSessionUtils;

import org.apache.commons.collections4.CollectionUtils;

public class ImageUrlUtil {

	private static final Log log = LogFactory.getLog(ImageUrlUtil.class);

	/**
	 * 返回不带 session 的 图片地址，并兼容处理老的图片地址
	 */
	public static List<String> getImageFreeUrl(List<String> urlList) {

		if (CollectionUtils.isEmpty(urlList)) {

			log.info("kd.bos.svc.util.ImageUrlUtil.getImageFreeUrl urlList is illegality");

			// A null or empty input is returned as the same object, not as a new list.
			return urlList;
		}

		log.info("kd.bos.svc.util.ImageUrlUtil.getImageFreeUrl urlList --- " + SerializationUtils.toJsonString(urlList));

		List<String> resultUrlList = new ArrayList<>(urlList.size());

		for (String url : urlList) {

			url = EncreptSessionUtils.encryptSession(url);
			// 地址中没有?时，将&kdedcba=参数改为以?开头
			if (!url.contains("?") && url.contains("&kdedcba=")) {
				url = url.replace("&kdedcba=", "?kdedcba=");
			}
			resultUrlList.add(url);
		}

		return resultUrlList;
	}
}
