/*
 * Runs as an upgrade step that remaps menu references in portal card settings and in users' marked
 * menus. A subclass supplies a map from each old menu id to its new app and menu data. From that
 * map the step builds rewritten JSON configs for quick-launch and bill-statistics cards on main
 * pages, plus one marked-menu row per mapping. Both batches are then written in one transaction,
 * so either both updates persist or neither does.
 */
package kd.bos.portal.upgradeservice;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.portal.upgradeservice.dto.AppAndMenuData;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;
import kd.bos.util.StringUtils;

import org.jetbrains.annotations.NotNull;

public abstract class PortalSchemeCardUpgradeAbstract implements IUpgradeService {

    private static final Log logger = LogFactory.getLog(PortalSchemeCardUpgradeAbstract.class);
    private static final String CACHE_SEL_APPID = "cache_sel_appId";
    private static final String CACHE_SEL_MENUID = "cache_sel_menuId";
    private static final String LAUNCHTYPE = "launchType";
    private static final String LAUNCHTYPE_MENU = "launchType_menu";
    private static final String CONFIG = "config";

    /**
     * Keys are old menu ids. A null or empty map makes the whole upgrade do nothing.
     */
    protected abstract Map<String, AppAndMenuData> buildTransformMenuMap();

    @Override
    public UpgradeResult beforeExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName) {
        logger.info("PortalSchemeCardUpgradeAbstract.start");
        UpgradeResult result = new UpgradeResult();
        Map<String,AppAndMenuData> transformMenuMap = buildTransformMenuMap();
        // Returns the new result without touching the database and without setting success.
        if(transformMenuMap == null || transformMenuMap.size() == 0){
            logger.info("transformMenuMap is empty");
            return result;
        }

        // Both parameter lists are built before the transaction opens, so the transaction covers
        // only the writes.
        List<Object[]> updateCardParamsList = getCardConfigParams(transformMenuMap);
        List<Object[]> updateMarkMenuSqlParamsList = getMarkMenuParamsList(transformMenuMap);

        // Any failure in either batch marks the transaction for rollback and rethrows it as a
        // KDException, so neither batch stays applied.
        try(TXHandle txHandle = TX.required()) {
            try {
                // An empty batch is skipped and is not sent to the database.
                if(updateCardParamsList.size() > 0) {
                    //update card config
                    String updateCardConfigSql = "update t_bas_cardconfig set fconfig = ? where fid = ?";
                    DB.executeBatch(DBRoute.basedata, updateCardConfigSql, updateCardParamsList);
                }
                if(updateMarkMenuSqlParamsList.size() > 0) {
                    //update t_bas_usermarkedmenus  set t_bas_usermarkedmenus.fappid,t_bas_usermarkedmenus.fmenuid
                    String updateUserMarkSql = "update t_bas_usermarkedmenus set fappid = ?, fmenuid = ? where fmenuid = ?";
                    DB.executeBatch(DBRoute.basedata, updateUserMarkSql, updateMarkMenuSqlParamsList);
                }
            } catch (Exception ex) {
                txHandle.markRollback();
                logger.error("PortalSchemeCardUpgradeAbstract execute error",ex);
                throw new KDException(new ErrorCode("fail", "update fail,"+ex.getMessage()));
            }
        }

        result.setSuccess(true);
        result.setLog(String.format("PortalSchemeCardUpgradeAbstract data update success, updateCardSqlList:%s,updateMarkMenuSqlList:%s",updateCardParamsList.size(), updateMarkMenuSqlParamsList.size()));
        logger.info("PortalSchemeCardUpgradeAbstract.end");
        return result;
    }

    @NotNull
    private List<Object[]> getCardConfigParams(Map<String,AppAndMenuData> transformMenuMap) {
        //select configs
        String sql = "select fid,ftype,fconfig from t_bas_cardconfig where ftype in('bos_card_billstats', 'bos_card_billstats_list', 'bos_card_quicklaunch') and fmainpageid in (select fid from t_bas_mainpagelayout where ftype='main')";

        // The class name is part of the key, so each subclass runs its own query.
        String algoKey = this.getClass().getName() + ".query_t_bas_cardconfig";
        List<Object[]> updateCardParamsList;
        try (DataSet dataSet = DB.queryDataSet(algoKey, DBRoute.basedata, sql)) {
            updateCardParamsList = new ArrayList<>();
            while (dataSet.hasNext()) {
                // Each row is handled in its own try block, so a row with unparseable JSON is
                // logged and skipped while the other rows are still processed.
                try{
                    Row row = dataSet.next();
                    Long fid = row.getLong(0);
                    String ftype = row.getString(1);
                    String fconfig = row.getString(2);

                    String replaceConfigData = "";
                    if ("bos_card_quicklaunch".equals(ftype)) {
                        //update quick launch card
                        replaceConfigData = replaceQuickCardConfig(fconfig, transformMenuMap);
                    } else if ("bos_card_billstats".equals(ftype)) {
                        //update single bill quantity statistic card
                        replaceConfigData = replaceBillCountCardConfig(fconfig, transformMenuMap);
                    } else if ("bos_card_billstats_list".equals(ftype)) {
                        //update multiple bill statistic card
                        replaceConfigData = replaceMultiBillCountCardConfig(fconfig, transformMenuMap);
                    }
                    // Null or empty means there was nothing to change: an unmatched menu, an empty
                    // config or an unknown type. Such rows produce no update.
                    if(StringUtils.isNotEmpty(replaceConfigData)) {
                        updateCardParamsList.add(new Object[]{replaceConfigData, fid});
                    }
                }catch(Exception ex){
                    logger.error("replaceCardConfig error",ex);
                }
            }
        }
        return updateCardParamsList;
    }

    /**
     * Entries in the config are keyed by menu id. An entry changes only when its launchType equals
     * "launchType_menu", ignoring case, and its key is in the map. For example, with key "A"
     * mapped to menu "B" in app "X", the entry is re-keyed to "B", its cache_sel_appId becomes "X"
     * and its cache_sel_menuId becomes "B". Returns null when no entry matched.
     */
    private String replaceQuickCardConfig(String fconfig, Map<String,AppAndMenuData> transformMenuMap){
        if(StringUtils.isEmpty(fconfig)){
            return fconfig;
        }
        Map configMap = SerializationUtils.fromJsonString(fconfig, Map.class);
        //parse config
        Map<String, Object> configInfo = getDetailConfigMap(configMap);
        if(configInfo == null) return null;
        // A LinkedHashMap keeps the entries in their original order. If two keys end up with the
        // same menu id, the later entry overwrites the earlier one.
        Map<String, Object> newDataMap = new LinkedHashMap<>(8);
        boolean isNeedUpdate = false;
        for (Map.Entry<String, Object> entry : configInfo.entrySet()) {
            Map<String, String> itemMap = (Map)entry.getValue();
            String menuId = entry.getKey();
            String launchType = itemMap.get(LAUNCHTYPE);
            if(LAUNCHTYPE_MENU.equalsIgnoreCase(launchType) && transformMenuMap.containsKey(menuId)){
                AppAndMenuData appAndMenuData = transformMenuMap.get(menuId);
                //update menuId
                menuId = appAndMenuData.getMenuId();
                //update cache_sel_appId cache_sel_menuId
                itemMap.put(CACHE_SEL_APPID, appAndMenuData.getAppId());
                itemMap.put(CACHE_SEL_MENUID, menuId);
                isNeedUpdate = true;
            }
            newDataMap.put(menuId, itemMap);
        }
        if(isNeedUpdate){
            // Stores the rebuilt map as an object under "config", even if it was originally an
            // embedded string, so it is written back as nested JSON.
            configMap.put(CONFIG, newDataMap);
            return SerializationUtils.toJsonString(configMap);
        }
        return null;
    }

    /**
     * Handles a card that holds a single top-level "menuid". When the map contains that id, the
     * menu id and "appnum" are overwritten. Otherwise the method returns null.
     */
    private String replaceBillCountCardConfig(String fconfig, Map<String,AppAndMenuData> transformMenuMap){
        if(StringUtils.isEmpty(fconfig)){
            return fconfig;
        }
        Map<String,String> configMap = SerializationUtils.fromJsonString(fconfig, Map.class);
        String menuId = configMap.get("menuid");
        if(transformMenuMap.containsKey(menuId)){
            AppAndMenuData appAndMenuData = transformMenuMap.get(menuId);
            //update menuId,appnum
            configMap.put("menuid", appAndMenuData.getMenuId());
            configMap.put("appnum",appAndMenuData.getAppNum());
            return SerializationUtils.toJsonString(configMap);
        }
        return null;
    }

    /**
     * Each value in the config is an item with its own "menuid". Matching items are changed in
     * place while the outer keys are kept. The whole config is put back only if at least one item
     * changed.
     */
    private String replaceMultiBillCountCardConfig(String fconfig, Map<String,AppAndMenuData> transformMenuMap) {
        if(StringUtils.isEmpty(fconfig)){
            return fconfig;
        }
        Map configMap = SerializationUtils.fromJsonString(fconfig, Map.class);
        //parse config
        Map<String, Object> configInfo = getDetailConfigMap(configMap);
        if(configInfo == null) return null;
        boolean isNeedUpdate = false;
        for (Object valueObj : configInfo.values()) {
            Map<String,String> itemMap = (Map)valueObj;
            String menuId = itemMap.get("menuid");
            if (transformMenuMap.containsKey(menuId)) {
                AppAndMenuData appAndMenuData = transformMenuMap.get(menuId);
                //update menuId,appnum
                itemMap.put("menuid", appAndMenuData.getMenuId());
                itemMap.put("appnum", appAndMenuData.getAppNum());
                isNeedUpdate = true;
            }
        }
        if(isNeedUpdate){
            configMap.put(CONFIG, configInfo);
            return SerializationUtils.toJsonString(configMap);
        }
        return null;
    }

    /**
     * Produces one row for each mapping entry, whether or not any user marked that menu. A row
     * that matches no record updates nothing.
     */
    private List<Object[]> getMarkMenuParamsList(Map<String,AppAndMenuData> transformMenuMap) {
        List<Object[]> updateSqlParamsList = new ArrayList<>();
        transformMenuMap.forEach((k,v) -> {
            String newAppId = v.getAppId();
            String newMenuId = v.getMenuId();
           updateSqlParamsList.add(new Object[]{newAppId,newMenuId,k});
        });
        return updateSqlParamsList;
    }

    /**
     * The "config" value may be a JSON string, possibly escaped, or an already parsed map. An
     * empty string or a missing value yields null, which makes the callers skip the card.
     */
    private Map<String,Object> getDetailConfigMap(Map<String,String> cardInfo) {
        Object configObj = cardInfo.get(CONFIG);
        Map<String,Object> configMap = null;
        if(configObj instanceof String){
            String config = (String)configObj;
            if(StringUtils.isEmpty(config)){
                return null;
            }
            config = convertToPureJson(config);
            configMap = SerializationUtils.fromJsonString(config, Map.class);
        }
        else{
            configMap = (Map)configObj;
        }
        return configMap;
    }

    /**
     *  格式化
     */
    private String convertToPureJson(String configStr) {
        // First strips every level of escaping from the quotes, then removes the quotes that wrap
        // embedded objects. For example, "{\"x\":1}" becomes {"x":1}.
        configStr = replaceBackSlach(configStr);
        configStr = configStr.replaceAll("\"\\{", "\\{").replaceAll("\\}\"", "\\}");
        return configStr;
    }

    private String replaceBackSlach(String layout){
        String splitStr = "\\\"";
        // Each pass removes one backslash from every backslash-quote pair, so the loop repeats
        // until no escaped quote is left. For example, \\" becomes \" after one pass and " after
        // the next. The string shrinks on every pass, so the loop ends.
        while(layout.contains(splitStr)) {
            layout = layout.replaceAll("\\\\\"", "\"");
        }
        return layout;
    }
}
