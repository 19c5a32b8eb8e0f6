/*
 * Reads two kinds of deployment settings. JVM system properties named "svc_" plus a parameter act
 * as switches that default to on. Per-entity bill parameters come from ParameterReader and are
 * wrapped in an Optional that is empty when the entity, its type or the key is absent.
 */
package kd.bos.svc.util;

import java.util.Optional;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.param.ParameterReader;

/**
 * 处理特殊部署的系统参数配置工具类
 */
public class SystemParamUtil {

    /**
     * 根据svc开头的启动命令行配置项获取部署的参数
     *
     * @param param 参数
     * @return 未配置、为空或为true 返回true, 其他返回false
     */
    public static boolean getMcParam(String param) {
        // For param "x", running with -Dsvc_x=false gives false, while -Dsvc_x=true, an empty
        // value or no option gives true. Any other text, including "TRUE", gives false because the
        // comparison is case-sensitive.
        String property = System.getProperty("svc_" + param);
        if (property == null) {
            return true;
        }
        if (StringUtils.isEmpty(property)) {
            return true;
        }
        if (StringUtils.isNotEmpty(property) && String.valueOf(true).equals(property)) {
            return true;
        }
        return false;
    }

    /**
     * 根据实体编码和key 获取实体中对应的值，没有的话 返回empty，通过断言 来继续处理
     *
     * @param entityNum 实体编码
     * @param key       键值
     * @return Object 断言参数
     */
    public static Optional<Object> getBillParam(String entityNum, String key) {
        DynamicObject obj = ParameterReader.getBillParameter(entityNum);
        if (obj == null || obj.getDataEntityType() == null) {
            return Optional.empty();
        }
        // The key is checked against the entity type's declared properties first, so obj.get is
        // only called with a key the type defines.
        boolean haveCodeRuleBillParams = obj.getDataEntityType().getProperties().containsKey(key);
        if (haveCodeRuleBillParams) {
            return Optional.of(obj.get(key));
        } else {
            return Optional.empty();
        }
    }
}
