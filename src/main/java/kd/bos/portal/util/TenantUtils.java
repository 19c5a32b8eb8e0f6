/*
 * Answers two questions about the tenant of the current request. The first is whether the tenant
 * is marked as master in the JSON list held in the mc.tenant.ids system property. The second is
 * whether its id appears among enabled ctsy_tenant records. The master answer is worked out once
 * per tenant and kept in the portal local cache under a tenant-specific key, so later calls skip
 * parsing the property.
 */
package kd.bos.portal.util;

import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

@SuppressWarnings("rawtypes")
public class TenantUtils {
	private static final Log LOGGER = LogFactory.getLog(TenantUtils.class);
	
	public static boolean isMasterTenant() {
		String tenantId=RequestContext.get().getTenantId();
		String key="portal_masterTenant_"+tenantId;
		// A cached true or false returns without reading the property again; only a missing entry
		// runs the lookup, and its result is then stored.
		Object isMasterObj=PortalLocalCacheUtils.get(key);
		if(isMasterObj!=null) {
			return Boolean.parseBoolean(isMasterObj.toString());
		}
		boolean isMaster = isMasterTenantFromMC();
		PortalLocalCacheUtils.put(key, isMaster);
		return isMaster;
	}

	/**
	 * 根据系统属性mc.tenant.ids判断当前租户是否为主租户
	 */
	private static boolean isMasterTenantFromMC() {
		// Stays false when the property is absent or cannot be parsed, when no entry names the
		// current tenant, or when the matching entry lacks a true isMaster.
		boolean isMaster = false;
		String tenantInfo = System.getProperty("mc.tenant.ids");
		if (tenantInfo != null) {
			try {
				List<Map<String, Object>> tenantDatas = SerializationUtils.fromJsonString(tenantInfo, List.class);
				String currentTenant = RequestContext.get().getTenantId();
				for (Map<String, Object> tenantData : tenantDatas) {
					Object tenantNumber = tenantData.get("tenantnumber");
					// equals is called on the current tenant id, so a null or non-string
					// tenantnumber simply fails to match.
					if (!currentTenant.equals(tenantNumber)) {
						continue;
					}
					Object isMasterObj = tenantData.get("isMaster");
					// A matching entry with a false or missing flag does not stop the scan, so a
					// later entry for the same tenant can still set master.
					if (isMasterObj != null && Boolean.parseBoolean(isMasterObj.toString())) {
						isMaster = true;
						break;
					}
				}
			} catch (Exception e) {
				// Parse or cast failures are logged at info level and leave the result false.
				LOGGER.info("PortalUsableFuncUtil#static isMasterTenant error", e);
			}
		}
		return isMaster;
	}
	
	/**
	 * 判断当前租户是否是租户系统
	 */
	public static boolean isTenantSystem() {
		String tenantId=RequestContext.get().getTenantId();
		QFilter enable = new QFilter("enable", "=", true);
		// Loads only enabled records; the loop compares each record's tenantid field, not the map
		// keys.
		Map<Object, DynamicObject> dynamicObjectMap = BusinessDataServiceHelper.loadFromCache("ctsy_tenant", "tenantid",new QFilter[]{enable});
		if (dynamicObjectMap.isEmpty()) {
			return false;
		}
		for (DynamicObject dynamicObject : dynamicObjectMap.values()) {
			String tenantIdData=dynamicObject.getString("tenantid");
			if(tenantId.equals(tenantIdData)) {
				return true;
			}
		}
		return false;
	}
}
