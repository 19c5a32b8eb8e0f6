/*
 * Checks that UpdateLocalNameUtil writes template numbers into t_bas_printtplinfo and locale rows
 * into t_bas_printtplinfo_l. For an old managed template, the number and names come from the form
 * metadata or from explicit arguments, and the locale rows are keyed by the manage record's id.
 * updateLocaleName and updateLocaleData insert rows for new locales and update existing ones.
 */
package kd.bos.svc.util.print;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Types;
import java.util.Map;
import java.util.TreeMap;

import kd.bos.HostSetup;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import org.junit.jupiter.api.Test;

class UpdateLocalNameUtilTest {

    /** locale id -> "name|data" of the rows of t_bas_printtplinfo_l for the id. */
    private static Map<String, String> rows(Object id) {
        // The TreeMap sorts rows by locale. A null fdata becomes the text "null" through string
        // concatenation, so a row reads "Template|null".
        return DB.query(DBRoute.basedata, "select flocaleid, fname, fdata from t_bas_printtplinfo_l where fid = ?",
                new Object[]{String.valueOf(id)}, rs -> {
                    Map<String, String> rows = new TreeMap<>();
                    while (rs.next()) {
                        rows.put(rs.getString(1), rs.getString(2) + "|" + rs.getString(3));
                    }
                    return rows;
                });
    }

    private static String number(String tplId) {
        // Gives null when no row has the template id.
        return DB.query(DBRoute.basedata, "select fnumber from t_bas_printtplinfo where fprinttplid = ?",
                new Object[]{tplId}, rs -> rs.next() ? rs.getString(1) : null);
    }

    @Test
    void namesAndNumbersOfOldManagedTemplateAreWritten() {
        HostSetup.login("7501");
        // Seeding the number "old" makes the later overwrite visible.
        DB.execute(DBRoute.basedata, "insert into t_bas_printtplinfo (fprinttplid, fnumber) values (?, ?)",
                new Object[]{"tpl7501", "old"});
        LocaleString name = new LocaleString();
        name.setItem("zh_CN", "模板");
        name.setItem("en_US", "Template");
        // The form metadata carries the number prt_7501 and a name in two locales, and these are
        // what the one-argument update copies.
        HostSetup.save("bos_formmeta", "id", "tpl7501", "number", "prt_7501", "name", name);
        // The locale rows are written under this manage record's primary key, not under the
        // template id.
        Object manageId = HostSetup.save("bos_manageprinttpl", "printtplid", "tpl7501").getPkValue();

        // The number becomes prt_7501, and each locale name gets a row with no data.
        UpdateLocalNameUtil.updateManageOldTplNameAndNumber("tpl7501");
        assertEquals("prt_7501", number("tpl7501"));
        assertEquals(Map.of("en_US", "Template|null", "zh_CN", "模板|null"), rows(manageId));

        // An explicit names map replaces all earlier rows: the zh_CN row is gone and only en_US
        // remains, with the new number.
        UpdateLocalNameUtil.updateManageOldTplNameAndNumber("tpl7501", Map.of("en_US", "Tpl"), "prt_7501b");
        assertEquals("prt_7501b", number("tpl7501"));
        assertEquals(Map.of("en_US", "Tpl|null"), rows(manageId));
    }

    @Test
    void localeDataRowsAreInsertedAndUpdated() {
        // Types.VARCHAR gives the SQL type of the id. Rows for zh_CN and en_US are inserted here.
        UpdateLocalNameUtil.updateLocaleName("id7502", Types.VARCHAR, Map.of("zh_CN", "a", "en_US", "b"),
                "t_bas_printtplinfo_l");

        // The existing zh_CN and en_US names are updated, and zh_TW and ja_JP are inserted. Only
        // zh_CN and zh_TW get data, so the others keep null.
        UpdateLocalNameUtil.updateLocaleData("id7502", Types.VARCHAR,
                Map.of("zh_CN", "a2", "en_US", "b2", "zh_TW", "c", "ja_JP", "d"),
                Map.of("zh_CN", "{zh}", "zh_TW", "{tw}"), "t_bas_printtplinfo_l");
        assertEquals(Map.of("zh_CN", "a2|{zh}", "en_US", "b2|null", "zh_TW", "c|{tw}", "ja_JP", "d|null"),
                rows("id7502"));
    }
}
