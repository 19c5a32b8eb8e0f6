/*
 * Tests the portal card upgrade that moves menus. A subclass supplies a map from an old menu id to
 * a new app id, app number and menu id. beforeExecuteSqlWithResult then rewrites main-page card
 * configs and marked-menu rows. setUp inserts two page layouts, four cards and one marked menu,
 * all keyed by a per-run prefix. The tests check the rewrite, that an empty map changes nothing,
 * and that a failure in one table leaves both tables unchanged.
 */
package kd.bos.portal.upgradeservice;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.exception.KDException;
import kd.bos.id.ID;
import kd.bos.portal.upgradeservice.dto.AppAndMenuData;
import kd.bos.service.upgrade.UpgradeResult;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class PortalSchemeCardUpgradeAbstractTest {

    /** The caller's subclass, as the upgrade framework would supply it. */
    static class MenuUpgrade extends PortalSchemeCardUpgradeAbstract {
        /**
         * Filled by move and returned as is by buildTransformMenuMap, so the upgrade sees every
         * move chained before run.
         */
        final Map<String, AppAndMenuData> map = new HashMap<>();

        /**
         * Returns this so moves can be chained. A second move with the same old menu id replaces
         * the first, as it is a plain HashMap put.
         */
        MenuUpgrade move(String oldMenu, String app, String appNum, String menu) {
            AppAndMenuData data = new AppAndMenuData();
            data.setAppId(app);
            data.setAppNum(appNum);
            data.setMenuId(menu);
            map.put(oldMenu, data);
            return this;
        }

        @Override
        protected Map<String, AppAndMenuData> buildTransformMenuMap() {
            return map;
        }

        UpgradeResult run() {
            // Fixed arguments stand in for what the upgrade framework would pass; the assertions
            // depend only on the menu map.
            return beforeExecuteSqlWithResult("1.0", "1", "basedata", "portal.sql");
        }
    }

    /**
     * The nanoTime-based prefix is put before every menu id, so rows left by other runs never
     * match these.
     */
    private final String p = "t" + System.nanoTime();
    private long quick, stats, multi, otherQuick;

    /**
     * Generates the id and binds it as the first parameter, so every SQL passed here must have the
     * id placeholder first. For example, card(page, type, config) binds (id, page, type, config).
     */
    private static long insert(String sql, Object... values) {
        long id = ID.genLongId();
        Object[] params = new Object[values.length + 1];
        params[0] = id;
        System.arraycopy(values, 0, params, 1, values.length);
        DB.execute(DBRoute.basedata, sql, params);
        return id;
    }

    private static long card(long page, String type, String config) {
        return insert("insert into t_bas_cardconfig (fid, fmainpageid, ftype, fconfig) values (?, ?, ?, ?)", page, type, config);
    }

    /**
     * Returns null when no card row has this id.
     */
    private static String config(long card) {
        return DB.query(DBRoute.basedata, "select fconfig from t_bas_cardconfig where fid = ?", new Object[] { card },
                rs -> rs.next() ? rs.getString(1) : null);
    }

    /**
     * Returns the app id of a marked-menu row for the menu, or null when none is left. This is how
     * the test shows that a moved menu leaves no row under its old id.
     */
    private String marked(String menu) {
        return DB.query(DBRoute.basedata, "select fappid from t_bas_usermarkedmenus where fmenuid = ?", new Object[] { menu },
                rs -> rs.next() ? rs.getString(1) : null);
    }

    private static Map<?, ?> json(String config) {
        return SerializationUtils.fromJsonString(config, Map.class);
    }

    @BeforeEach
    void setUp() {
        long main = insert("insert into t_bas_mainpagelayout (fid, ftype) values (?, 'main')");
        long other = insert("insert into t_bas_mainpagelayout (fid, ftype) values (?, 'custom')");
        // Quick-launch config whose inner config map is keyed by menu id. m1 is a menu launch
        // pointing at app0. m2 is a URL launch with no app or menu fields.
        String quickConfig = "{\"config\":{\"" + p + "m1\":{\"launchType\":\"LAUNCHTYPE_MENU\",\"cache_sel_appId\":\"app0\","
                + "\"cache_sel_menuId\":\"" + p + "m1\"},\"" + p + "m2\":{\"launchType\":\"launchType_url\"}}}";
        quick = card(main, "bos_card_quicklaunch", quickConfig);
        // Single bill-stats card: menuid and appnum sit at the top level of the config.
        stats = card(main, "bos_card_billstats", "{\"menuid\":\"" + p + "m2\",\"appnum\":\"num0\"}");
        // Multi bill-stats card: its config value is a JSON string, escaped inside the outer JSON,
        // whose entries each carry menuid and appnum.
        multi = card(main, "bos_card_billstats_list",
                "{\"config\":\"{\\\"a\\\":{\\\"menuid\\\":\\\"" + p + "m1\\\",\\\"appnum\\\":\\\"num0\\\"}}\"}");
        // Same quick-launch config on a custom page, to show that only cards of the main page are
        // rewritten.
        otherQuick = card(other, "bos_card_quicklaunch", quickConfig);
        DB.execute(DBRoute.basedata, "insert into t_bas_usermarkedmenus (fappid, fmenuid) values (?, ?)", new Object[] { "app0", p + "m1" });
    }

    @Test
    void rewritesMainPageCardsAndMarkedMenus() {
        String otherBefore = config(otherQuick);

        UpgradeResult result = new MenuUpgrade().move(p + "m1", "app1", "num1", p + "n1").move(p + "m2", "app2", "num2", p + "n2").run();

        assertTrue(result.isSuccess());
        Map<?, ?> quickItems = (Map<?, ?>) json(config(quick)).get("config");
        // The entry for m1 moves to the key n1, with cache_sel_appId and cache_sel_menuId replaced
        // and launchType kept.
        assertEquals(Map.of("launchType", "LAUNCHTYPE_MENU", "cache_sel_appId", "app1", "cache_sel_menuId", p + "n1"), quickItems.get(p + "n1"));
        // m2 is a URL launch, so its entry keeps its old key even though m2 is in the map.
        assertEquals(Map.of("launchType", "launchType_url"), quickItems.get(p + "m2"));
        // The stats card takes both the new menu id and the new app number, num2, from the map
        // entry.
        assertEquals(Map.of("menuid", p + "n2", "appnum", "num2"), json(config(stats)));
        // The entry inside the nested config now carries n1 and num1.
        assertEquals(Map.of("a", Map.of("menuid", p + "n1", "appnum", "num1")), json(config(multi)).get("config"));
        // The custom page's card is left exactly as it was before the run.
        assertEquals(otherBefore, config(otherQuick));
        // The marked-menu row now sits under n1 with app1, and none is left under m1.
        assertEquals("app1", marked(p + "n1"));
        assertEquals(null, marked(p + "m1"));
    }

    @Test
    void emptyMapChangesNothing() {
        String before = config(quick);

        // With no moves, the result reports failure and neither the card nor the marked menu
        // changes.
        assertFalse(new MenuUpgrade().run().isSuccess());

        assertEquals(before, config(quick));
        assertEquals("app0", marked(p + "m1"));
    }

    @Test
    void failingBatchRollsBackBoth() {
        String before = config(quick);
        // the new menu id fits the card's JSON but not the marked-menu column
        MenuUpgrade upgrade = new MenuUpgrade().move(p + "m1", "app1", "num1", p + "n1".repeat(20));

        // The KDException reaches the caller, and afterwards the card config and the marked menu
        // both keep their old values. So the card rewrite is not kept when the marked-menu update
        // fails.
        assertThrows(KDException.class, upgrade::run);

        assertEquals(before, config(quick));
        assertEquals("app0", marked(p + "m1"));
    }
}
