/*
 * Tests filtering the cloud and app tree, and app queries, by disabled clouds and apps and by an
 * admin's app range. BeforeAll saves cloud c761 and the disabled cloud c762, plus apps a761 to
 * a765. Of these, a762 is disabled, a763 is under c762, and a764 and a765 have masterid a761 and
 * a762. Every test reads this shared data. Helpers keep only ids with the c76 or a76 prefix, so
 * other records do not change results.
 */
package kd.bos.svc.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.HostSetup;
import kd.bos.entity.tree.TreeNode;
import kd.bos.exception.KDException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.devportal.BizAppServiceHelp;
import kd.bos.svc.util.TreeNodeFilter.FilterTypeEnum;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class TreeNodeFilterTest {

    @BeforeAll
    static void clouds() {
        HostSetup.save("bos_devportal_bizcloud", "id", "c761");
        HostSetup.save("bos_devportal_bizcloud", "id", "c762");
        HostSetup.save("smc_disabledcloud", "cloudid", "c762");
        app("a761", "c761", "");
        app("a762", "c761", "");
        app("a763", "c762", "");
        app("a764", "c761", "a761");
        app("a765", "c761", "a762");
        HostSetup.save("smc_disabledapp", "appid", "a762");
    }

    private static void app(String id, String cloud, String master) {
        HostSetup.save("bos_devportal_bizapp", "id", id, "number", id, "bizcloud", cloud, "masterid", master);
    }

    /** Ids of the clouds given (and of their apps, after a colon) that are ours. */
    private static String ids(List<TreeNode> nodes) {
        // Renders each node as its id, or as id:children recursively; for example, c761 with three
        // apps gives "c761:a761,a764,a765".
        return nodes.stream().filter(n -> n.getId().startsWith("c76") || n.getId().startsWith("a76"))
                .map(n -> n.getId() + (n.getChildren().isEmpty() ? "" : ":" + ids(n.getChildren())))
                .collect(Collectors.joining(","));
    }

    /** Ids of our apps that the app filter lets through (null filter: all). */
    private static String apps(QFilter filter) {
        // Sorted, so the result does not depend on query order.
        return QueryServiceHelper.query("bos_devportal_bizapp", "id", new QFilter[]{filter}).stream()
                .map(o -> o.getString("id")).filter(id -> id.startsWith("a76")).sorted().collect(Collectors.joining(","));
    }

    private static List<TreeNode> tree() {
        // Builds the runtime subsystem tree for apps, with null for the other arguments, and
        // returns the root's children, which are the clouds.
        return ((TreeNode) BizAppServiceHelp.getRuntimeSubsysTree(null, null, null, "app")).getChildren();
    }

    private static List<TreeNode> nodes(String... ids) {
        // Collects bare nodes, one per id, into a new ArrayList.
        return Arrays.stream(ids).map(TreeNode::new).collect(Collectors.toCollection(ArrayList::new));
    }

    @Test
    void disabledCloudsAndAppsAreHidden() {
        HostSetup.login("7601");
        TreeNodeFilter filter = new TreeNodeFilter();

        // Only c761 remains, since c762 is disabled.
        assertEquals("c761", ids(filter.getCloudNodes()));
        // The tree drops a762 and all of c762 but keeps a765.
        assertEquals("c761:a761,a764,a765", ids(filter.filterCloudTreeNode(tree(), true)));
        // The app query filter instead keeps a763 and drops a762 and a765.
        assertEquals("a761,a763,a764", apps(filter.getAppFilter("id")));
        assertTrue(filter.isDisableCloud("c762") && filter.isDisableApp("a762"));
        // An empty app id is not reported as disabled.
        assertFalse(filter.isDisableCloud("c761") || filter.isDisableApp("a761") || filter.isDisableApp(""));
    }

    @Test
    void adminRangeKeepsOnlyItsEnabledAppsAndExtensions() {
        // User 7602's range is a761 and a762; user 7603's range is only a762.
        HostSetup.save("perm_adminapp", "user", "7602", "app", "a761");
        HostSetup.save("perm_adminapp", "user", "7602", "app", "a762");
        HostSetup.save("perm_adminapp", "user", "7603", "app", "a762");
        HostSetup.login("7602");
        TreeNodeFilter filter = new TreeNodeFilter(FilterTypeEnum.ONLY_APP);

        // a762 is disabled and left out, while a764, whose masterid is a761, is kept with it.
        assertEquals("a761,a764", apps(filter.getAppFilter("id")));
        // a762 is disabled and a763 is outside the range, so only a761 stays.
        assertEquals("a761", ids(filter.filterAppTreeNode(nodes("a761", "a762", "a763"))));
        // An app outside the range counts as disabled under ONLY_APP, while clouds are not
        // checked, so c762 reports false.
        assertTrue(filter.isDisableApp("a763"));
        assertFalse(filter.isDisableCloud("c762"));
        HostSetup.login("7603");
        // 7603's only app is disabled, so no app passes.
        assertEquals("", apps(new TreeNodeFilter().getAppFilter("id")));
        // every app of the range is disabled: only records without an app are left
        HostSetup.save("bos_a76_menu", "number", "m1");
        HostSetup.save("bos_a76_menu", "number", "m2", "bizappid", "a761");
        List<String> menus = QueryServiceHelper.query("bos_a76_menu", "number",
                new QFilter[]{new TreeNodeFilter().getAppFilter("bizappid")}).stream()
                .map(o -> o.getString("number")).collect(Collectors.toList());
        // m1 has no bizappid and is kept; m2 points at a761, outside 7603's range.
        assertEquals(List.of("m1"), menus);
    }

    @Test
    void onlyCloudFilterChecksNoApps() {
        HostSetup.login("7604");
        // ONLY_CLOUD checks disabled clouds but not apps, and gives a null app filter.
        TreeNodeFilter filter = new TreeNodeFilter(FilterTypeEnum.ONLY_CLOUD);

        assertTrue(filter.isDisableCloud("c762"));
        assertFalse(filter.isDisableApp("a762"));
        assertNull(filter.getAppFilter("id"));
        // A null filter type throws here, while the property is not set to false.
        assertThrows(KDException.class, () -> new TreeNodeFilter(null));
    }

    @Test
    void newAppInfoOffFiltersNothing() {
        HostSetup.login("7605");
        // Set before the filter is built. With it false, a null filter type is accepted and
        // nothing is filtered.
        System.setProperty("SVC_IS_USE_NEW_APP_INFO", "false");
        try {
            TreeNodeFilter filter = new TreeNodeFilter(null);
            // The full tree comes back, including the disabled c762 and a762.
            assertEquals("c761:a761,a762,a764,a765,c762:a763", ids(filter.filterCloudTreeNode(tree(), true)));
            assertNull(filter.getAppFilter("id"));
            assertFalse(filter.isDisableCloud("c762") || filter.isDisableApp("a762"));
        } finally {
            System.clearProperty("SVC_IS_USE_NEW_APP_INFO");
        }
    }
}
