/*
 * Stores attachment permission parameters in a distributed sessionless cache under randomly
 * generated ids and reads them back by id. Callers build a map through genAttacId or
 * genCustomAttacId and receive the new id. They later use that id to fetch, replace or remove the
 * entry, and every put passes a timeout of 7200. isClearImpExpFiles separately reads a tenant
 * property that decides whether import and export files are cleared.
 */
package kd.bos.svc.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import kd.bos.attachment.DisposableUrlParam;
import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeCacheHAPolicy;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.session.SystemPropertyUtils;

public class PermissionParam {

	/**
	 * A single cache instance shared by every method of the class.
	 */
	private static DistributeSessionlessCache redisCache = CacheFactory.getCommonCacheFactory()
			.getDistributeSessionlessCache("", new DistributeCacheHAPolicy(true, true));

	public static String genAttacId(String appId, String entityNum, String logEntityNum, Object logPkId,
			String fileType) {
		// With no explicit permission id, the permission item is picked from logEntityNum.
		Map<String, Object> permissionParam = createPermissionParam(appId, entityNum, logEntityNum, logPkId, fileType,
				null, false);
		return cachePermissionParam(permissionParam);
	}

	public static String genAttacId(String appId, String entityNum, String logEntityNum, Object logPkId,
			String fileType, String permId) {
		Map<String, Object> permissionParam = createPermissionParam(appId, entityNum, logEntityNum, logPkId, fileType,
				permId, true);
		return cachePermissionParam(permissionParam);
	}

	public static String genCustomAttacId(DisposableUrlParam disposableUrlParam) {
		Map<String, Object> permissionParam = PermissionParam.createPermissionParam(disposableUrlParam);
		return cachePermissionParam(permissionParam, "customAttachId");
	}

	public static Map<String, Object> createPermissionParam(DisposableUrlParam disposableUrlParam) {
		Map<String, Object> permissionParam = new HashMap<>();
		permissionParam.put("entityNum", disposableUrlParam.getEntityNum());
		permissionParam.put("permItem", disposableUrlParam.getPermItem());
		permissionParam.put("billPkId", disposableUrlParam.getPkId());
		permissionParam.put("path", disposableUrlParam.getPath());
		permissionParam.put("count", disposableUrlParam.getCount());
		permissionParam.put("disableTime", disposableUrlParam.getDisableTime());
		return permissionParam;
	}

	private static Map<String, Object> createPermissionParam(String appId, String entityNum, String logEntityNum,
			Object logPkId, String fileType, String permId, boolean hasPerm) {
		Map<String, Object> permissionParam = new HashMap<>();
		permissionParam.put("appId", appId);
		permissionParam.put("entityNum", entityNum);
		permissionParam.put("logEntityNum", logEntityNum);
		// When hasPerm is true, permId is stored exactly as given, including null.
		if (hasPerm) {
			permissionParam.put("permItem", permId);
		} else {
			// Only bos_importlog and bos_exportlog are accepted on this path; any other log entity
			// throws KDException, so the five-argument genAttacId works only for those two.
			if ("bos_importlog".equals(logEntityNum)) {
				permissionParam.put("permItem", "4730fc9f000003ae");
			} else if ("bos_exportlog".equals(logEntityNum)) {
				permissionParam.put("permItem", "4730fc9f000004ae");
			} else {
				// parameter is illegal
				throw new KDException(
						new ErrorCode("parameter is illegal", ResManager.loadKDString("参数不合法！",
								"AttachmentAction_12", "bos-webactions")));
			}
		}
		permissionParam.put("logPkId", logPkId);
		permissionParam.put("fileType", fileType);
		return permissionParam;
	}

	public static String cachePermissionParam(Map<String, Object> permissionParam) {
		return cachePermissionParam(permissionParam, "AttachId");
	}

	private static String cachePermissionParam(Map<String, Object> permissionParam, String customRedisKey) {
		// The id is the prefix followed by the 32 hex characters of a UUID with its dashes
		// removed. Ids from genCustomAttacId carry the "customAttachId" prefix, and the others
		// carry "AttachId".
		String attachId = customRedisKey + UUID.randomUUID().toString().replace("-", "");
		// A null or empty map still gets an id but nothing is stored, so a later
		// getPermissionParam on that id returns an empty map.
		if (CollectionUtils.isEmpty(permissionParam)) {
			return attachId;
		}
		redisCache.put(attachId, SerializationUtils.toJsonString(permissionParam), 7200);
		return attachId;
	}

	public static void updatePermissionParam(String attachId, Map<String, Object> permissionParam) {
		// Replaces the whole entry and restarts its timeout; the id does not have to have been
		// issued by this class.
		redisCache.put(attachId, SerializationUtils.toJsonString(permissionParam), 7200);
	}

	@SuppressWarnings("unchecked")
	public static Map<String, Object> getPermissionParam(String attachId) {
		String permissionParamJson = redisCache.get(attachId);
		// A missing or expired entry gives a new empty map rather than null.
		if (StringUtils.isNotBlank(permissionParamJson)) {
			return SerializationUtils.fromJsonString(permissionParamJson, Map.class);
		} else {
			return new HashMap<>();
		}
	}

	public static List<Map<String, Object>> getPermissionParamList(String attachId) {
		List<Map<String, Object>> refEntityList = new ArrayList<>();
		// Wraps a single lookup, so the list always holds exactly one map, which may be empty.
		refEntityList.add(getPermissionParam(attachId));
		return refEntityList;
	}

	public static Boolean removePermissionParam(String attachId) {
		redisCache.remove(attachId);
		// Always returns TRUE, whether or not the key existed.
		return Boolean.TRUE;
	}
	
	public static boolean isClearImpExpFiles() {
		// The result is inverted: files are cleared unless the tenant's impexpfiles.persistence is
		// true, and because the default is false, clearing happens by default.
		return !SystemPropertyUtils.getBooleanExt(RequestContext.get().getTenantId(), "impexpfiles.persistence",
				Boolean.FALSE);
	}
}
