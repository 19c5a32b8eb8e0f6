/*
 * Hides disabled clouds, disabled apps, and apps outside the current user's admin range from cloud
 * and app trees and from app queries. A constructor reads the disabled cloud ids, the disabled app
 * ids and the user's admin-app result once, and every method works from those stored values. The
 * FilterTypeEnum constructor loads only the cloud side or only the app side; the fields for the
 * other side stay null, so its checks let everything through. When the custom parameter
 * SVC_IS_USE_NEW_APP_INFO is not true, nothing is loaded and each method returns its input
 * unchanged, null or false.
 */
package kd.bos.svc.util;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.param.CustomParam;
import kd.bos.entity.tree.TreeNode;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.AdminAppResult;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.devportal.BizAppServiceHelp;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.servicehelper.smc.ManageServiceHelper;

import org.apache.commons.collections4.CollectionUtils;

/**
 * 描述: 过滤被禁用的云和应用节点的过滤器
 *
 */
public class TreeNodeFilter {

    /**
     * Null when not loaded; every use checks for emptiness first, so null means no app is treated
     * as disabled.
     */
    private Set<String> disabledAppIds;

    private Set<String> disabledCloudIds;

    /**
     * When needAdminAppRange() is true, only the app ids it lists count as visible; when it is
     * null, no admin range applies.
     */
    private AdminAppResult adminAppResult;

    /**
     * 是否需要过滤，默认需要过滤
     */
    private boolean isNeedFilter = isUseNewAppInfo();

    public TreeNodeFilter() {
        // Field initializers run before the constructor body, so isNeedFilter is already read from
        // the cached custom parameter here.
        if (isNeedFilter) {
            disabledAppIds = ManageServiceHelper.getDisabledAppIds();
            disabledCloudIds = ManageServiceHelper.getDisabledCloudIds();
            // The admin range is the one for the user of the current request context.
            adminAppResult = PermissionServiceHelper.getAdminApps(RequestContext.get().getCurrUserId());
        }
    }

    public TreeNodeFilter(FilterTypeEnum filterType) {
        if (isNeedFilter) {
            if (FilterTypeEnum.ONLY_CLOUD == filterType) {
                this.disabledCloudIds = ManageServiceHelper.getDisabledCloudIds();
            } else if (FilterTypeEnum.ONLY_APP == filterType) {
                this.disabledAppIds = ManageServiceHelper.getDisabledAppIds();
                this.adminAppResult = PermissionServiceHelper.getAdminApps(RequestContext.get().getCurrUserId());
            } else {
                // Any value other than the two enum constants, including null, is rejected, but
                // only while filtering is enabled.
                throw new KDException(new ErrorCode("TreeNodeFilterTypeError", "filterType is error"), new Object[0]);
            }
        }
    }

    public QFilter getAppFilter(String appFieldKey) {
        if (!isNeedFilter) {
            return null;
        }
        // 如果有管控业务应用数据就走白名单过滤
        if (adminAppResult != null && adminAppResult.needAdminAppRange()) {
            // The set is copied, so later removals and additions never change the set held by
            // adminAppResult.
            Set<String> appIds = new HashSet<>(adminAppResult.getAppIds());
            // 有效的应用id
            if (CollectionUtils.isNotEmpty(disabledAppIds)) {
                // With admin apps {A, B} and B disabled, {A} remains and A's extension apps are
                // added, giving an "in" filter.
                appIds.removeAll(disabledAppIds);
            }
            // 如果查出来的应用为空，就直接返回 应用id为空的数据
            if (CollectionUtils.isEmpty(appIds)) {
                return new QFilter(appFieldKey, "is null", null);
            }
            if (CollectionUtils.isNotEmpty(appIds)) {
                Set<String> extendAppIds = getExtendAppIds(appIds);
                appIds.addAll(extendAppIds);
                return new QFilter(appFieldKey, "in", appIds);
            }
        } else {
            // This is the blacklist branch, used when no admin range applies. Disabled apps are
            // collected into a new set, so adding extension ids never changes disabledAppIds. When
            // nothing is disabled, no filter is returned.
            Set<String> notInAppIds = new HashSet<>(16);
            if (CollectionUtils.isNotEmpty(disabledAppIds)) {
                notInAppIds.addAll(disabledAppIds);
            }
            if (CollectionUtils.isNotEmpty(notInAppIds)) {
                Set<String> extendAppIds = getExtendAppIds(notInAppIds);
                notInAppIds.addAll(extendAppIds);
                return new QFilter(appFieldKey, "not in", notInAppIds);
            }

        }
        return null;
    }

    /**
     * Queries bos_devportal_bizapp for records whose masterid is one of the given ids and returns
     * their non-blank ids; the callers add these to the app set they filter on.
     */
    private Set<String> getExtendAppIds(Set<String> bizAppId) {
        String selectFields = "id";
        QFilter[] filters = {
                new QFilter("masterid", "in", bizAppId)
        };
        DynamicObjectCollection dynamicObjects = QueryServiceHelper.query("bos_devportal_bizapp", selectFields, filters);
        Set<String> extendAppIds = new HashSet<>();
        if (CollectionUtils.isNotEmpty(dynamicObjects)) {
            for (DynamicObject dynamicObject : dynamicObjects) {
                String id = dynamicObject.getString("id");
                if (StringUtils.isNotBlank(id)) {
                    extendAppIds.add(id);
                }
            }
        }
        return extendAppIds;
    }

    public List<TreeNode> filterCloudTreeNode(List<TreeNode> clouds) {
        return filterCloudTreeNode(clouds, false);
    }

    /**
     * Drops disabled clouds. With includeAppNode, each cloud's children also pass through
     * filterAppTreeNode, and a cloud left with no visible apps is dropped. Kept clouds are the
     * same node objects, with their children lists replaced.
     */
    public List<TreeNode> filterCloudTreeNode(List<TreeNode> clouds, boolean includeAppNode) {
        List<TreeNode> filterClouds = new ArrayList<>(16);
        if (CollectionUtils.isEmpty(clouds)) {
            return filterClouds;
        }
        if (!isNeedFilter) {
            filterClouds.addAll(clouds);
            return filterClouds;
        }
        for (TreeNode cloud : clouds) {
            String id = cloud.getId();
            if (CollectionUtils.isNotEmpty(disabledCloudIds) && disabledCloudIds.contains(id)) {
                continue;
            }
            if (includeAppNode) {
                List<TreeNode> appTreeNode = filterAppTreeNode(cloud.getChildren());
                if (CollectionUtils.isEmpty(appTreeNode)) {
                    continue;
                }
                cloud.setChildren(appTreeNode);
            }
            filterClouds.add(cloud);
        }
        return filterClouds;
    }

    public List<TreeNode> getCloudNodes() {
        // 获取所有层级树
        TreeNode root = (TreeNode) BizAppServiceHelp.getRuntimeSubsysTree(null, null, null, "cloud");
        List<TreeNode> clouds = null;
        if (root != null) {
            clouds = root.getChildren();
        }
        if (clouds == null) {
            return new ArrayList<>();
        }
        for (TreeNode cloud : clouds) {
            // Children are cleared on the nodes the service returned, so the clouds carry no app
            // nodes; they are then filtered without app filtering.
            cloud.setChildren(new ArrayList<>());
        }
        // 过滤被禁用的云
        return filterCloudTreeNode(clouds);
    }


    public List<TreeNode> filterAppTreeNode(List<TreeNode> apps) {
        List<TreeNode> filterApps = new ArrayList<>(16);
        if (CollectionUtils.isEmpty(apps)) {
            return filterApps;
        }
        if (!isNeedFilter) {
            filterApps.addAll(apps);
            return filterApps;
        }
        for (TreeNode app : apps) {
            String id = app.getId();
            // An app is hidden if it is disabled, or if an admin range applies and does not list
            // it; this is the same rule as isDisableApp.
            if ((CollectionUtils.isNotEmpty(disabledAppIds) && disabledAppIds.contains(id))
                    || ((adminAppResult != null && adminAppResult.needAdminAppRange()) && !adminAppResult.getAppIds().contains(id))) {
                continue;
            }
            filterApps.add(app);
        }
        return filterApps;
    }

    /**
     * 所选择的云是否受到管控
     *
     * @param cloudId 云Id
     * @return boolean
     */
    public boolean isDisableCloud(String cloudId) {
        if (!isNeedFilter || StringUtils.isBlank(cloudId)) {
            return false;
        }
        // Only disabled cloud ids count, so a blank id, or a filter built for ONLY_APP whose cloud
        // set is null, gives false.
        return CollectionUtils.isNotEmpty(disabledCloudIds) && disabledCloudIds.contains(cloudId);
    }

    /**
     * 所选择的应用是否受到管控
     *
     * @param appId 应用Id
     * @return boolean true 受到管控\权限
     */
    public boolean isDisableApp(String appId) {
        if (!isNeedFilter || StringUtils.isBlank(appId)) {
            return false;
        }
        // True means the app should be hidden. A filter built for ONLY_CLOUD has both app fields
        // null, so this is always false for it.
        return (CollectionUtils.isNotEmpty(disabledAppIds) && disabledAppIds.contains(appId))
                || ((adminAppResult != null && adminAppResult.needAdminAppRange()) && !adminAppResult.getAppIds().contains(appId));
    }

    private static boolean isUseNewAppInfo() {
        Map<String, String> customParameter = SystemParamServiceHelper.loadCustomParameterFromCache(new CustomParam());
        // A missing parameter defaults to "true"; any value other than "true" in any letter case
        // turns filtering off.
        return Boolean.parseBoolean(customParameter.getOrDefault("SVC_IS_USE_NEW_APP_INFO", "true"));
    }

    public enum FilterTypeEnum {
        /**
         * 只处理应用节点
         */
        ONLY_APP,
        /**
         * 只处理云的节点
         */
        ONLY_CLOUD
    }

}
