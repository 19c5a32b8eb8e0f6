package kd.bos.servicehelper.devportal;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.tree.TreeNode;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * Stand-in for the platform's BizAppServiceHelp: the app of a form (from its entity type) and the
 * cloud/app tree, built from the cloud records (bos_devportal_bizcloud: id) and app records
 * (bos_devportal_bizapp: id, bizcloud = the cloud's id) the host saved in the data store.
 */
public class BizAppServiceHelp {

    public static String getAppIdByFormNum(String formNum) {
        return EntityMetadataCache.getDataEntityType(formNum).getAppId();
    }

    /**
     * A root node whose children are the clouds; each cloud's children are its apps unless the
     * level is "cloud". The first three arguments are not used here.
     */
    public static Object getRuntimeSubsysTree(Object arg0, Object arg1, Object arg2, String level) {
        TreeNode root = new TreeNode("root");
        for (DynamicObject cloud : QueryServiceHelper.query("bos_devportal_bizcloud", "id", new QFilter[0])) {
            TreeNode cloudNode = new TreeNode(cloud.getString("id"));
            if (!"cloud".equals(level)) {
                List<TreeNode> apps = cloudNode.getChildren();
                QFilter ofCloud = new QFilter("bizcloud", "=", cloud.getString("id"));
                for (DynamicObject app : QueryServiceHelper.query("bos_devportal_bizapp", "id", new QFilter[]{ofCloud})) {
                    apps.add(new TreeNode(app.getString("id")));
                }
            }
            root.getChildren().add(cloudNode);
        }
        return root;
    }
}
