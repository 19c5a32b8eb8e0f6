/*
 * Static shortcuts to platform services: the common cache factory, and a PrivacyCenterService
 * looked up from ServiceFactory on each call.
 */
package kd.bos.svc.acl;

import kd.bos.cache.CacheFactory;
import kd.bos.privacy.PrivacyCenterService;
import kd.bos.service.ServiceFactory;

/**
 * 平台服务适配：缓存服务、隐私中心服务
 */
public class AclAdapter {

	public static CacheFactory getCacheService() {
		return CacheFactory.getCommonCacheFactory();
	}

	public static PrivacyCenterService getPrivacyCenterService() {
		return ServiceFactory.getService(PrivacyCenterService.class);
	}
}
