/*
 * Masks field values, and reports which fields are masked, for print output by calling the privacy
 * center service with the scene "PRINT". Every public method first checks a tenant switch. The
 * overloads without a locale take the language of the current request. Any exception is swallowed,
 * so callers get the raw value or false instead of an error.
 */
package kd.bos.svc.util.print;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.session.SystemPropertyUtils;
import kd.bos.svc.acl.AclAdapter;

/**
 * 单据数据脱敏处理（打印输出脱敏处理工具类）
 */
public class PrintDesensitive {

	//单据或单据体字段值脱敏处理
	public static Object desensitize( IDataEntityProperty prop, Object value) {
		return desensitize(prop,RequestContext.get().getLang().toString(),value);
	}

	public static Object desensitize( IDataEntityProperty prop, String localeid, Object value) {
		try{
			if(!needToDesensitize()){
				return value;
			}

			if(prop == null){
				return value;
			}

			return AclAdapter.getPrivacyCenterService().getDesensitizeValue(prop,localeid,"PRINT",null,value);
		}catch(Exception e){
			return value;
		}
	}
	
	public static Object desensitize(String entityNumber, String property,Object value) {
		return desensitize(entityNumber,property,RequestContext.get().getLang().toString(),value);
	}

	public static Object desensitize(String entityNumber, String property,String localeid,Object value) {
		try{

			if(!needToDesensitize()){
				return value;
			}

			// Unlike the property-based overload there is no null guard here; an exception from
			// the service still yields the raw value.
			return AclAdapter.getPrivacyCenterService().getDesensitizeValue(entityNumber, property,  localeid, "PRINT", null, value);

		}catch(Exception e){
			return value;
		}
	}

	//单据或单据体字段是否是脱敏字段
	public static boolean isDesensitizeField(IDataEntityProperty prop) {
		try{

			if(!needToDesensitize()){
				return false;
			}

			if(prop == null){
				return false;
			}

			return AclAdapter.getPrivacyCenterService().isDesensitizeField(prop,RequestContext.get().getLang().toString(),"PRINT",null);
		}catch(Exception e){
			return false;
		}
	}


	public static boolean isDesensitizeField(IDataEntityProperty prop,String localeid) {
		try{

			if(!needToDesensitize()){
				return false;
			}

			if(prop == null){
				return false;
			}

			return AclAdapter.getPrivacyCenterService().isDesensitizeField(prop,localeid,"PRINT",null);
		}catch(Exception e){
			return false;
		}
	}

	/**
	 * Masking stays on unless the tenant's PRT_ENABLE_PRIVACY property is "false" in any letter
	 * case; a missing or other value keeps it on. For example, "FALSE" turns it off, but "no" does
	 * not.
	 */
	private static boolean needToDesensitize(){
		boolean enablePrivacy = true;
		String prtEnablePrivacy = SystemPropertyUtils.getProptyByTenant("PRT_ENABLE_PRIVACY", RequestContext.get().getTenantId());
		if("false".equalsIgnoreCase(prtEnablePrivacy)){
			enablePrivacy = false;
		}

		return enablePrivacy;
	}
}
