/*
 * Runs the form that configures the map service and keeps it to one stored record with a fixed id.
 * The form shows only the settings panel for the chosen service and can test that service's key
 * against its geocoding endpoint. preOpenForm switches to edit mode when the fixed record exists,
 * afterCreateNewData seeds the service choice for a new record, and afterBindData lays out the
 * panels and fills a four-row description table. Each change to the mapservice field re-runs the
 * panel layout. The connect-test button calls one test method per service, and each test reports
 * through view notifications instead of throwing.
 */
package kd.bos.map;

import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxLink;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.devportal.DevVerifyServiceHelper;
import kd.bos.util.HttpClientUtils;

/**
 * Description：地图服务配置页签-插件类
 */
public class MapServiceConfigPlugin extends AbstractBillPlugIn {

    private static final Log log = LogFactory.getLog(MapServiceConfigPlugin.class);
    private static final String ID = "id";
    /**
     * Keys of the per-service settings panels; each matching branch of resetFormStyle shows one of
     * them and hides the others.
     */
    private static final String DEFAULT_CONFIG_AP = "defaultpanelap";
    private static final String AMAP_CONFIG_AP = "amapconfigap";
    private static final String BAIDU_CONFIG_AP = "baiduconfigap";
    private static final String GOOGLEMAP_CONFIG_AP = "googleconfigap";
    private static final String GOOGLELABEL = "googlelabel";
    //测试连通性
    private static final String CONNECT_TEST = "connect_test";
    /**
     * Key of the entry filled by initRestrictionFormDesc; the four *_DESC constants below are its
     * column fields, written row by row.
     */
    private static final String RESTRICTION_FORM = "restriction_form";
    //api_desc
    private static final String API_NAME_DESC = "api_name_desc";
    private static final String TYPE_DESC = "type_desc";
    private static final String USE_DESC = "use_desc";
    private static final String LIMIT_DESC = "limit_desc";

    /**
     * Resource project name passed to every ResManager.loadKDString lookup in this class.
     */
    private static final String BOS_SVC_COMMON = "bos-svc-common";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Only the connect-test button gets a click listener, so click checks that one key alone.
        addClickListeners(CONNECT_TEST);
    }

    @Override
    public void preOpenForm(PreOpenFormEventArgs e) {
        super.preOpenForm(e);
        BaseShowParameter baseShowParameter = (BaseShowParameter) e.getFormShowParameter();
        try{
            // Looks up the config record under the fixed id MapServiceUtils.FID. When it exists,
            // the form opens that record in edit mode and does not create a new one, so a save
            // updates it in place.
            DynamicObject config = BusinessDataServiceHelper.loadSingle(MapServiceUtils.FID, "bos_mapservice_config");
            if(config != null){
                baseShowParameter.setStatus(OperationStatus.EDIT);
                baseShowParameter.setBillStatus(BillOperationStatus.EDIT);
                baseShowParameter.setPkId(MapServiceUtils.FID);
            }

        } catch (Exception exception){
            // A failed lookup is only logged, and the form then opens with its default show
            // parameters.
            log.error(exception);
        }

    }

    @Override
    public void afterCreateNewData(EventObject e) {
        Object mapService = this.getModel().getValue("mapservice");
        // Seeds a value only when the field is blank, so a value that is already present is kept.
        if (StringUtils.isBlank(mapService)) {
            // OEM 环境下不设置默认地图服务
            boolean isOEM = DevVerifyServiceHelper.isOEMEnv();
            // In an OEM environment the field stays blank, which makes resetFormStyle hide every
            // panel and the test button.
            if (isOEM) {
                return;
            }
            // 默认
            this.getModel().setValue("mapservice", "default");
        }
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // 设置 当前地图服务模块显示
        resetFormStyle();
        initRestrictionFormDesc();
        // OEM 环境下隐藏默认地图服务
        boolean isOEM = DevVerifyServiceHelper.isOEMEnv();
        if (isOEM) {
            // Runs after resetFormStyle, so in an OEM environment the default choice and its panel
            // stay hidden even when mapservice is default.
            this.getView().setVisible(Boolean.FALSE, new String[]{"default", "defaultpanelap"});
        }
    }

    /**
     * Fills the restriction_form entry with four fixed rows, indices 0 to 3, each with an API
     * name, an API type and usage text, then sets the googlelabel text. The rows are created in
     * one batch first, so the row-indexed setValue calls have rows to write into.
     */
    private void initRestrictionFormDesc() {
        IDataModel model = getModel();
        //0
        model.batchCreateNewEntryRow(RESTRICTION_FORM, 4);
        model.setValue(API_NAME_DESC, ResManager.loadKDString("地理编码", "MapServiceConfigPlugin_8", BOS_SVC_COMMON), 0);
        model.setValue(TYPE_DESC, "Web API", 0);
        model.setValue(USE_DESC, ResManager.loadKDString("服务端插件调用地图组件接口，组件使用该API将传过来的详细地址转换为经纬度信息，从而在地图上展示。", "MapServiceConfigPlugin_12", BOS_SVC_COMMON), 0);
        //1
        model.setValue(API_NAME_DESC, ResManager.loadKDString("逆地理编码", "MapServiceConfigPlugin_9", BOS_SVC_COMMON), 1);
        model.setValue(TYPE_DESC, "Web API", 1);
        model.setValue(USE_DESC, ResManager.loadKDString("移动端自动定位等功能，使用该API将经纬度信息转换为详细地址(包括省份等内容)发送给服务端使用。", "MapServiceConfigPlugin_13", BOS_SVC_COMMON), 1);
        //2
        model.setValue(API_NAME_DESC, ResManager.loadKDString("坐标转换", "MapServiceConfigPlugin_10", BOS_SVC_COMMON), 2);
        model.setValue(TYPE_DESC, "Web API", 2);
        model.setValue(USE_DESC, ResManager.loadKDString("移动端自动定位等功能，使用该API将经纬度信息转为地图组件支持的坐标系信息，保证定位地址的准确性。", "MapServiceConfigPlugin_14", BOS_SVC_COMMON), 2);
        //3
        model.setValue(API_NAME_DESC, ResManager.loadKDString("JS定位", "MapServiceConfigPlugin_11", BOS_SVC_COMMON), 3);
        model.setValue(TYPE_DESC, "JS API", 3);
        model.setValue(USE_DESC, ResManager.loadKDString("地图组件初始化，如果服务端未指定地图默认展示位置，则地图会使用该API做一次自动定位。", "MapServiceConfigPlugin_15", BOS_SVC_COMMON), 3);

        Label label = this.getControl(GOOGLELABEL);
        label.setText(ResManager.loadKDString("2.谷歌地图服务面向全球，尤其推荐海外客户使用（鉴于地区政策与法规存在差异，谷歌地图在中国大陆地区的使用可能受到一定限制）。","MapServiceConfigPlugin_20",BOS_SVC_COMMON));
        // Clears the changed flag so these display-only writes do not count as user edits of the
        // record.
        model.setDataChanged(false);
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        String propName = e.getProperty().getName();
        if (StringUtils.equals(propName, "mapservice")) {
            // 设置 当前地图服务模块显示
            resetFormStyle();
        }
    }


    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control control = (Control) evt.getSource();
        if (StringUtils.equals(control.getKey(), CONNECT_TEST)) {
            IDataModel model = getModel();
            // The cast assumes mapservice holds a String; a null value matches none of the
            // branches, so the click does nothing.
            String mapService = (String)model.getValue("mapservice");
            // 高德地图
            if (StringUtils.equals(mapService, MapServiceEnum.AMAP.getMapKey())) {
                String amapApiKey = (String) model.getValue("amap_apikey");
                if (StringUtils.isBlank(amapApiKey)) {
                    this.getView().showTipNotification(ResManager.loadKDString("请输入Web服务API密钥。", "MapServiceConfigPlugin_0", BOS_SVC_COMMON));
                    return;
                }
                this.testAMapConnect(amapApiKey);
                return;
            } else if (StringUtils.equals(mapService, MapServiceEnum.BAIDUMAP.getMapKey())) {

                // 百度地图
                String baiduServiceKey = (String) model.getValue("baidu_serverkey");
                if (StringUtils.isBlank(baiduServiceKey)) {
                    this.getView().showTipNotification(ResManager.loadKDString("请输入服务端密钥。", "MapServiceConfigPlugin_1", BOS_SVC_COMMON));
                    return;
                }
                this.testBaiduMapConnect(baiduServiceKey);
            }
            //谷歌地图
            if (StringUtils.equals(mapService, MapServiceEnum.GOOGLEMAP.getMapKey())) {
                String googleSecretKey = (String)model.getValue("google_secret_key");
                if(StringUtils.isBlank(googleSecretKey)){
                    this.getView().showTipNotification(ResManager.loadKDString("请输入密钥。", "MapServiceConfigPlugin_17", BOS_SVC_COMMON));
                    return;
                }
                this.testGoogleMapConnect(googleSecretKey);
            }
        }
    }

    /**
     * Calls the amap geocoding endpoint with a fixed address, json output and the key as
     * parameters, then reads status and info from the JSON reply. Success is status 1: a reply
     * with status 1 becomes "1" through String.valueOf and matches. A missing status becomes
     * "null", which takes the error path and shows info as the error code.
     */
    private void testAMapConnect(String key) {
        try {
            Map<String,Object> body=new HashMap<>(4);
            body.put("address","china");
            body.put("output","json");
            body.put("key", key);
            String result = HttpClientUtils.get("https://restapi.amap.com/v3/geocode/geo", body);
            log.info("高德地图连接测试结果：" + result);
            // An empty reply gets the generic key error, which skips both the parse and the help
            // link.
            if (StringUtils.isBlank(result)) {
                this.getView().showErrorNotification(ResManager.loadKDString("连接异常，请检查“Web服务API密钥”配置是否正确。", "MapServiceConfigPlugin_2", BOS_SVC_COMMON));
                return;
            }
            // A parse failure ends in the catch block, which shows the same generic key error and
            // logs the exception.
            Map<String, Object> connectResult = SerializationUtils.fromJsonString(result, Map.class);
            Object status = connectResult.get("status");
            Object info = connectResult.get("info");
            if (StringUtils.equals("1", String.valueOf(status))) {
                this.getView().showSuccessNotification(ResManager.loadKDString("连接正常，请保存配置使用地图服务。", "MapServiceConfigPlugin_3", BOS_SVC_COMMON));
                return;
            }
            // The error notice carries one help link, at index 0, next to the formatted error-code
            // text.
            MessageBoxLink messageBoxLink = new MessageBoxLink()
                    .setIndex(0)
                    .setText(ResManager.loadKDString("请参考“错误码说明”部分内容", "MapServiceConfigPlugin_5", BOS_SVC_COMMON))
                    .setUrl("https://help.example/article/508218882893572352");
            this.getView().showErrorNotification(
                    String.format(ResManager.loadKDString("连接异常，请检查“Web服务API密钥”配置是否正确，错误码：%s。#{0}", "MapServiceConfigPlugin_4", BOS_SVC_COMMON), info),
                    Collections.singletonList(messageBoxLink),
                    new ConfirmCallBackListener());
        } catch (Exception e) {
            this.getView().showErrorNotification(ResManager.loadKDString("连接异常，请检查“Web服务API密钥”配置是否正确。", "MapServiceConfigPlugin_2", BOS_SVC_COMMON));
            log.error("高德地图服务连接测试出错", e);
        }

    }

    /**
     * Follows the same flow as testAMapConnect, with three differences: the key goes in the ak
     * parameter, success is status 0, and the status value itself is shown as the error code
     * because no info field is read.
     */
    private void testBaiduMapConnect(String key) {
        try {
            Map<String,Object> body=new HashMap<>(4);
            body.put("address","china");
            body.put("output","json");
            body.put("ak", key);
            String result = HttpClientUtils.get("https://api.map.baidu.com/geocoding/v3/", body);
            log.info("百度地图连接测试结果：" + result);
            if (StringUtils.isBlank(result)) {
                this.getView().showErrorNotification(ResManager.loadKDString("连接异常，请检查“服务端密钥”配置是否正确。", "MapServiceConfigPlugin_6", BOS_SVC_COMMON));
                return;
            }
            Map<String, Object> connectResult = SerializationUtils.fromJsonString(result, Map.class);
            Object status = connectResult.get("status");

            if (StringUtils.equals("0", String.valueOf(status))) {
                this.getView().showSuccessNotification(ResManager.loadKDString("连接正常，请保存配置使用地图服务。", "MapServiceConfigPlugin_3", BOS_SVC_COMMON));
                return;
            }
            MessageBoxLink messageBoxLink = new MessageBoxLink()
                    .setIndex(0)
                    .setText(ResManager.loadKDString("请参考“错误码说明”部分内容", "MapServiceConfigPlugin_5", BOS_SVC_COMMON))
                    .setUrl("https://help.example/article/508218882893572352");
            this.getView().showErrorNotification(
                    String.format(ResManager.loadKDString("连接异常，请检查“服务端密钥”配置是否正确，错误码：%s。#{0}", "MapServiceConfigPlugin_7", BOS_SVC_COMMON), status),
                    Collections.singletonList(messageBoxLink),
                    new ConfirmCallBackListener());
        } catch (Exception e) {
            log.error("百度地图服务连接测试出错", e);
            this.getView().showErrorNotification(ResManager.loadKDString("连接异常，请检查“服务端密钥”配置是否正确。", "MapServiceConfigPlugin_6", BOS_SVC_COMMON));
        }
    }

    /**
     * Puts the key into the request URL by string concatenation, as is, and passes 3000 for both
     * timeout arguments.
     */
    private void testGoogleMapConnect(String key) {
        try {
            String result = HttpClientUtils.get("https://maps.googleapis.com/maps/api/geocode/json?address=1600+Amphitheatre+Parkway,+Mountain+View,+CA&key="+ key, 3000, 3000);
            log.info("谷歌地图连接测试结果：" + result);

            if (StringUtils.isBlank(result)) {
                this.getView().showErrorNotification(ResManager.loadKDString("连接异常，请检查“密钥”配置是否正确。", "MapServiceConfigPlugin_16", BOS_SVC_COMMON));
                return;
            }
            Map<String, Object> connectResult = SerializationUtils.fromJsonString(result, Map.class);
            Object status = connectResult.get("status");
            // Success requires status OK. Any other status logs the whole reply and shows a
            // generic key error with no error code and no help link.
            if (StringUtils.equals("OK", String.valueOf(status))) {
                this.getView().showSuccessNotification(ResManager.loadKDString("连接正常，请保存配置使用地图服务。", "MapServiceConfigPlugin_3", BOS_SVC_COMMON));
                return;
            }
            log.info("kd.bos.map.MapServiceConfigPlugin.testGoogleMapConnect，connectResult：" + result);
            this.getView().showErrorNotification(String.format(ResManager.loadKDString("连接异常，请检查“密钥”配置是否正确。", "MapServiceConfigPlugin_18", BOS_SVC_COMMON)));

        } catch (Exception e) {
            log.error("谷歌地图服务连接测试出错", e);
            // A timeout is recognised only by the exception message containing "connect timed
            // out". Any other failure, including one with a null message, gets the generic key
            // error.
            if(e.getMessage() != null && e.getMessage().contains("connect timed out")){
                this.getView().showErrorNotification(ResManager.loadKDString("连接超时。", "MapServiceConfigPlugin_19", BOS_SVC_COMMON));
                return;
            }
            this.getView().showErrorNotification(ResManager.loadKDString("连接异常，请检查“密钥”配置是否正确。", "MapServiceConfigPlugin_18", BOS_SVC_COMMON));
        }
    }

    /**
     * 操作前
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        // A record not loaded from the database is given the fixed id before any operation runs.
        // Saving a new form therefore writes the single record that preOpenForm looks up on the
        // next open.
        boolean fromDatabase = this.getModel().getDataEntity().getDataEntityState().getFromDatabase();
        if (!fromDatabase) {
            getModel().setValue(ID, MapServiceUtils.FID);
        }
    }

    @Override
    public void afterDoOperation(final AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        String operateKey = afterDoOperationEventArgs.getOperateKey();
        OperationResult operationResult = afterDoOperationEventArgs.getOperationResult();
        //保存
        if (StringUtils.equals(operateKey, "save") && operationResult.isSuccess()){
            initRestrictionFormDesc();
        }
    }


    /**
     * 设置 当前地图服务模块显示
     */
    private void resetFormStyle() {
        IDataModel model = getModel();
        IFormView view = getView();
        // Reads the current choice: for example, baidumap shows the baidu panel and the test
        // button and hides the default, amap and google panels.
        Object value = model.getValue("mapservice");
        if (StringUtils.isBlank(value)) {
            // A blank value hides all four panels and the test button.
            view.setVisible(Boolean.FALSE, new String[]{DEFAULT_CONFIG_AP, AMAP_CONFIG_AP, BAIDU_CONFIG_AP,CONNECT_TEST, GOOGLEMAP_CONFIG_AP});
            return;
        }
        String mapService = (String)value;
        boolean isDefault = StringUtils.equals(mapService, MapServiceEnum.DEFAULT.getMapKey());
        // 默认
        if (isDefault) {
            view.setVisible(Boolean.TRUE, new String[]{DEFAULT_CONFIG_AP});
            view.setVisible(Boolean.FALSE, new String[]{AMAP_CONFIG_AP, BAIDU_CONFIG_AP,CONNECT_TEST, GOOGLEMAP_CONFIG_AP});
            return;
        }
        // 高德
        boolean isAMap = StringUtils.equals(mapService, MapServiceEnum.AMAP.getMapKey());
        if (isAMap) {
            // The test button is shown only for amap and baidumap; the default and googlemap
            // branches hide it.
            view.setVisible(Boolean.TRUE, new String[]{AMAP_CONFIG_AP, CONNECT_TEST});
            view.setVisible(Boolean.FALSE, new String[]{DEFAULT_CONFIG_AP, BAIDU_CONFIG_AP,GOOGLEMAP_CONFIG_AP});
            return;
        }
        //百度
        boolean isBaiduMap = StringUtils.equals(mapService, MapServiceEnum.BAIDUMAP.getMapKey());
        // Unlike the earlier branches this one does not return, but the googlemap check below
        // cannot match the same value, so nothing is overwritten.
        if (isBaiduMap) {
            view.setVisible(Boolean.TRUE, new String[]{BAIDU_CONFIG_AP, CONNECT_TEST});
            view.setVisible(Boolean.FALSE, new String[]{DEFAULT_CONFIG_AP, AMAP_CONFIG_AP,GOOGLEMAP_CONFIG_AP});
        }
        //谷歌
        boolean isGoogleMap = StringUtils.equals(mapService, MapServiceEnum.GOOGLEMAP.getMapKey());
        // A value matching none of the four keys falls through every branch and leaves visibility
        // as it was.
        if (isGoogleMap) {
            view.setVisible(Boolean.TRUE, new String[]{GOOGLEMAP_CONFIG_AP});
            view.setVisible(Boolean.FALSE, new String[]{DEFAULT_CONFIG_AP, BAIDU_CONFIG_AP,AMAP_CONFIG_AP,CONNECT_TEST});
        }
    }
}
