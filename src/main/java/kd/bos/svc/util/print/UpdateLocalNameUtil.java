/*
 * Rewrites the number and per-locale names of print templates in the basedata database with direct
 * SQL. The one-argument entry loads the form metadata by id and passes its name and number to the
 * three-argument form. That form updates fnumber in t_bas_printtplinfo, finds the
 * bos_manageprinttpl row whose printtplid matches, replaces that row's locale rows through
 * updateLocaleName, and evicts it from the t_bas_printtplinfo entity cache. updateLocaleName
 * deletes every row for an id and then batch-inserts one row per map entry. updateLocaleData
 * instead merges: it reads the locales already stored for the id and sorts each entry into an
 * insert or an update, with or without fdata.
 */
package kd.bos.svc.util.print;

import java.sql.Types;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.SqlParameter;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.datamanager.DataEntityCacheManager;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class UpdateLocalNameUtil {

    private static final Log logger = LogFactory.getLog(UpdateLocalNameUtil.class);

    /**
     * 更新管理后台旧打印模板名称及编号
     *
     * @param printMetaId 打印模板元数据id
     */
    public static void updateManageOldTplNameAndNumber(String printMetaId) {
        // Any Throwable, including a failed metadata load, is logged and swallowed, so the caller
        // gets no signal that nothing changed.
        try {
            QFilter qFilter = new QFilter("id", "=", printMetaId);
            DynamicObject formMeta = BusinessDataServiceHelper.loadSingleFromCache("bos_formmeta", "id,number,name,bizappid,basedatafield,modifierid", new QFilter[]{qFilter});
            // When no metadata matches the id, neither the number nor the names are touched.
            if (formMeta == null) {
                return;
            }
            ILocaleString name = formMeta.getLocaleString("name");
            String number = formMeta.getString("number");
            // The ILocaleString is passed where a Map is expected; each of its entries later
            // becomes one locale row (key as flocaleid, value as fname).
            updateManageOldTplNameAndNumber(printMetaId, name, number);
        } catch (Throwable e) {
            logger.error(e);
        }
    }

    /**
     * 更新管理后台旧打印模板名称及编号
     *
     * @param printMetaId 打印模板元数据
     * @param name        打印模板名称
     * @param number      打印模板编号
     */
    public static void updateManageOldTplNameAndNumber(String printMetaId, Map name, String number) {
        // Runs in a new transaction separate from any the caller holds; exceptions inside are
        // logged and not rethrown.
        try (TXHandle txHandle = TX.requiresNew()) {
            try {
                String updateSql = "update %s set  fnumber = ? where fprinttplid = ?";
                SqlParameter[] params = new SqlParameter[]{
                        new SqlParameter("fnumber", Types.VARCHAR, number),
                        new SqlParameter("fprinttplid", Types.VARCHAR, printMetaId)
                };
                // Only the table name is formatted into the SQL text, while the values stay bound
                // parameters.
                updateSql = String.format(updateSql, "t_bas_printtplinfo");
                // 更新模板编号
                DB.execute(DBRoute.basedata, updateSql, params);
                // 更新管理模板的多语名称
                DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingle("bos_manageprinttpl", "id", new QFilter[]{new QFilter("printtplid", "=", printMetaId)});
                // If no managed template references printMetaId, only the number is updated.
                if (dynamicObject != null) {
                    // Locale rows are keyed by the managed template's primary key, not by
                    // printMetaId.
                    updateLocaleName(dynamicObject.getPkValue(), Types.VARCHAR, name, "t_bas_printtplinfo_l");
                    DataEntityCacheManager cacheManager = new DataEntityCacheManager("t_bas_printtplinfo");
                    // Evicting the cached entity makes later loads read the freshly written names
                    // instead of the old cached ones.
                    cacheManager.removeByPrimaryKey(dynamicObject.getPkValue());
                }
            } catch (Exception e) {
                logger.error(e);
            }
        }
    }

    /**
     * 更新管理后台旧打印模板名称(多语)
     *
     * @param id          数据id
     * @param idType      id的SQL类型
     * @param localeName  打印模板名称
     * @param metaTableL  管理后台模板多语表
     */
    public static void updateLocaleName(Object id, int idType, Map localeName, String metaTableL) {
        //更新多语名称
        try (TXHandle tx = TX.requiresNew()) {
            // Delete-then-insert replaces the whole locale set; with a null map the delete still
            // runs and the insert returns early, leaving no names for the id.
            try {
                // 删除元数据描述数据
                deleteDataById(id, idType, metaTableL);
                // 添加模板描述数据
                insertManageTplLocalName(id, idType, localeName, metaTableL);
            } catch (Exception e) {
                logger.error(e);
                // Rolling back on failure undoes the delete too, so a failed insert does not leave
                // the id without names.
                tx.markRollback();
            }
        }
    }

    /**
     * Removes every locale row whose fid equals id; metaTableL is inserted into the SQL as text
     * rather than bound.
     */
    private static void deleteDataById(Object id, int idType, String metaTableL) {
        String sql = "delete from %s where fid=?";
        sql = String.format(sql, metaTableL);
        SqlParameter[] params = new SqlParameter[]{
                new SqlParameter("fid", idType, id)
        };
        DB.execute(DBRoute.basedata, sql, params);
    }

    /**
     * Each map entry gets its own fresh fpkid from DB.genStringId.
     */
    private static void insertManageTplLocalName(Object id, int idType, Map name, String metaTableL) {
        if (name == null) {
            return;
        }
        String insertNameSql = "insert into %s (fpkid,fid,flocaleid,fname) values (?,?,?,?)";
        insertNameSql = String.format(insertNameSql, metaTableL);
        List<Object[]> paramsList = new ArrayList<>(2);
        name.forEach((key, value) -> {
            String pkId = DB.genStringId(metaTableL);
            SqlParameter[] sqlParameters = new SqlParameter[]{
                    new SqlParameter("fpkid", Types.VARCHAR, pkId),
                    new SqlParameter("fid", idType, id),
                    new SqlParameter("flocaleid", Types.VARCHAR, key),
                    new SqlParameter("fname", Types.VARCHAR, value)
            };
            paramsList.add(sqlParameters);
        });
        // An empty map produces no batch call at all.
        if (!CollectionUtils.isEmpty(paramsList)) {
            DB.executeBatch(DBRoute.basedata, insertNameSql, paramsList);
        }
    }

    /**
     * 更新管理后台旧打印模板名称(多语)
     *
     * @param id           数据id
     * @param localeName   多语名称
     * @param localeDataMap 多语Data
     * @param metaTableL   管理后台模板多语表
     */
    public static void updateLocaleData(Object id, int idType, Map localeName, Map<String, String> localeDataMap, String metaTableL) {
        // Returns without writing when either map is null; an empty localeDataMap still proceeds
        // and treats every locale as having no data.
        if (localeName == null || localeDataMap == null) {
            return;
        }
        // Stored locale ids decide update versus insert; stored locales missing from localeName
        // are left as they are, unlike updateLocaleName, which deletes them.
        Set<String> localIds = queryLocalIds(id, idType, metaTableL);
        List<Object[]> insertParams = new ArrayList<>(5);
        List<Object[]> insertNoDataParams = new ArrayList<>(5);
        List<Object[]> updateParams = new ArrayList<>(5);
        List<Object[]> updateNoDataParams = new ArrayList<>(5);
        String insertSql = String.format("insert into %s (fpkid,fid,flocaleid,fname,fdata) values (?,?,?,?,?)", metaTableL);
        String insertNoDataSql = String.format("insert into %s (fpkid,fid,flocaleid,fname) values (?,?,?,?)", metaTableL);
        String updateSql = String.format("update %s set fname = ?, fdata = ? where fid = ? and flocaleid = ?", metaTableL);
        String updateNoDataSql = String.format("update %s set fname = ? where fid = ? and flocaleid = ?", metaTableL);
        // Example: stored {zh_CN}, localeName {zh_CN:"A", en_US:"B"}, localeDataMap {en_US:"x"}.
        // zh_CN goes to updateNoDataParams (the name changes and the existing fdata is kept), and
        // en_US goes to insertParams with fdata "x".
        localeName.forEach((k, v) -> {
            String data;
            // A null value in localeDataMap counts the same as a missing key.
            if ((data = localeDataMap.get(k)) == null) {
                if (localIds.contains(k)) {
                    SqlParameter[] sqlParameters = new SqlParameter[]{
                            new SqlParameter("fname", Types.VARCHAR, v),
                            new SqlParameter("fid", Types.VARCHAR, id),
                            new SqlParameter("flocaleid", Types.VARCHAR, k)
                    };
                    updateNoDataParams.add(sqlParameters);
                } else {
                    String pkId = DB.genStringId(metaTableL);
                    SqlParameter[] sqlParameters = new SqlParameter[]{
                            new SqlParameter("fpkid", Types.VARCHAR, pkId),
                            new SqlParameter("fid", idType, id),
                            new SqlParameter("flocaleid", Types.VARCHAR, k),
                            new SqlParameter("fname", Types.VARCHAR, v)
                    };
                    insertNoDataParams.add(sqlParameters);
                }
            } else {
                if (localIds.contains(k)) {
                    SqlParameter[] sqlParameters = new SqlParameter[]{
                            new SqlParameter("fname", Types.VARCHAR, v),
                            new SqlParameter("fdata", Types.LONGNVARCHAR, data),
                            new SqlParameter("fid", Types.VARCHAR, id),
                            new SqlParameter("flocaleid", Types.VARCHAR, k)
                    };
                    updateParams.add(sqlParameters);
                } else {
                    String pkId = DB.genStringId(metaTableL);
                    SqlParameter[] sqlParameters = new SqlParameter[]{
                            new SqlParameter("fpkid", Types.VARCHAR, pkId),
                            new SqlParameter("fid", idType, id),
                            new SqlParameter("flocaleid", Types.VARCHAR, k),
                            new SqlParameter("fname", Types.VARCHAR, v),
                            new SqlParameter("fdata", Types.LONGNVARCHAR, data)
                    };
                    insertParams.add(sqlParameters);
                }
            }
        });
        // All four batches share one TX.required handle, unlike the requiresNew transactions used
        // above.
        try (TXHandle tx = TX.required()) {
            if (!CollectionUtils.isEmpty(insertParams)) {
                DB.executeBatch(DBRoute.basedata, insertSql, insertParams);
            }
            if (!CollectionUtils.isEmpty(insertNoDataParams)) {
                DB.executeBatch(DBRoute.basedata, insertNoDataSql, insertNoDataParams);
            }
            if (!CollectionUtils.isEmpty(updateParams)) {
                DB.executeBatch(DBRoute.basedata, updateSql, updateParams);
            }
            if (!CollectionUtils.isEmpty(updateNoDataParams)) {
                DB.executeBatch(DBRoute.basedata, updateNoDataSql, updateNoDataParams);
            }
        }
    }

    /**
     * 查询该数据已存在的多语言标识
     * @return Set<language>
     */
    private static Set<String> queryLocalIds(Object id, int idType, String metaTableL) {
        String select = String.format("select fid,flocaleid from %s where fid = ?", metaTableL);
        // Only column 2 (flocaleid) is collected, and the set collapses duplicate locale rows into
        // one entry.
        return DB.query(DBRoute.basedata, select, new SqlParameter[]{new SqlParameter("fid", idType, id)}, res -> {
            Set<String> localSet = new HashSet<>(8);
            while (res.next()) {
                localSet.add(res.getString(2));
            }
            return localSet;
        });
    }

}
