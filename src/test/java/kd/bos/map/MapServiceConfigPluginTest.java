/*
 * Drives the map service configuration form through MapServiceConfigPlugin: defaults on a new
 * form, loading the saved record, panel visibility per provider, connection tests against a local
 * provider server, and saving. Each test logs in first, and cleanUp clears two system properties
 * and deletes the record with id MapServiceUtils.FID, so every test starts with no saved
 * configuration. panels() and rows() read back which provider panels show and how many restriction
 * rows the form holds.
 */
package kd.bos.map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import kd.bos.HostSetup;
import kd.bos.base.BaseShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.form.FormOpener;
import kd.bos.form.FormView;
import kd.bos.form.control.Label;
import kd.bos.mapprovider.MapProviderServer;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class MapServiceConfigPluginTest {

    /**
     * Their order fixes the positions in the string from panels(): default, then the amap, baidu
     * and google panels.
     */
    private static final String[] PANELS = { "defaultpanelap", "amapconfigap", "baiduconfigap", "googleconfigap" };

    @BeforeEach
    void setUp() {
        HostSetup.login("1001");
    }

    @AfterEach
    void cleanUp() {
        System.clearProperty("kd.oem.env");
        System.clearProperty("kd.http.redirect");
        // Deleting the record by its fixed id lets the next test open the form as new.
        DeleteServiceHelper.delete(EntityMetadataCache.getDataEntityType(MapServiceUtils.BOS_MAP_SERVICE_CONFIG),
                new Object[] { MapServiceUtils.FID });
    }

    private static FormOpener open() {
        return FormOpener.open(MapServiceUtils.BOS_MAP_SERVICE_CONFIG, new MapServiceConfigPlugin());
    }

    /** The panels shown, in PANELS order, as "1" (shown) / "0" (hidden). */
    private static String panels(FormView view) {
        StringBuilder shown = new StringBuilder();
        for (String panel : PANELS) {
            // Boolean.TRUE.equals counts anything but an explicit true, null included, as hidden.
            shown.append(Boolean.TRUE.equals(view.isVisible(panel)) ? '1' : '0');
        }
        return shown.toString();
    }

    private static int rows(FormView view) {
        return view.getModel().getDataEntity().getDynamicObjectCollection("restriction_form").size();
    }

    @Test
    void newFormDefaultsProviderUnlessOem() {
        FormView view = open().getView();
        // Without the OEM flag a new form selects default and shows only its panel.
        assertEquals("default", view.getModel().getValue("mapservice"));
        assertEquals("1000", panels(view));
        // The restriction table gets four rows, the last describing the JS API.
        assertEquals(4, rows(view));
        DynamicObject row = view.getModel().getDataEntity().getDynamicObjectCollection("restriction_form").get(3);
        assertEquals("JS API", row.get("type_desc"));
        assertTrue(((Label) view.getControl("googlelabel")).getText().startsWith("2."));

        // With kd.oem.env set, no provider is selected, every panel and the default option are
        // hidden, and the four rows are still filled.
        System.setProperty("kd.oem.env", "true");
        view = open().getView();
        assertEquals("", view.getModel().getValue("mapservice"));
        assertEquals("0000", panels(view));
        assertEquals(Boolean.FALSE, view.isVisible("default"));
        assertEquals(4, rows(view));
    }

    @Test
    void savedRecordOpensInEditAndProviderSwitchesPanels() {
        // A saved record with the fixed id makes the form open in edit status on that pk with its
        // amap key loaded.
        HostSetup.save(MapServiceUtils.BOS_MAP_SERVICE_CONFIG, "id", MapServiceUtils.FID, "mapservice", "amap",
                "amap_apikey", "k1");
        FormView view = open().getView();
        BaseShowParameter parameter = (BaseShowParameter) view.getFormShowParameter();
        assertEquals(OperationStatus.EDIT, parameter.getStatus());
        assertEquals(MapServiceUtils.FID, parameter.getPkId());
        assertEquals("k1", view.getModel().getValue("amap_apikey"));
        assertEquals("0100", panels(view));
        // connect_test shows for amap and hides again once default is chosen.
        assertEquals(Boolean.TRUE, view.isVisible("connect_test"));
        assertEquals(4, rows(view));

        // Changing mapservice switches the visible panel at once.
        view.getModel().setValue("mapservice", "baidumap");
        assertEquals("0010", panels(view));
        view.getModel().setValue("mapservice", "googlemap");
        assertEquals("0001", panels(view));
        view.getModel().setValue("mapservice", "default");
        assertEquals("1000", panels(view));
        assertEquals(Boolean.FALSE, view.isVisible("connect_test"));
    }

    @Test
    void connectTestPerProviderThenSaveFixesIdAndRefillsRows() {
        // The provider server is closed when the try ends; kd.http.redirect sends the connection
        // tests to it, and good is the key that passes.
        try (MapProviderServer providers = MapProviderServer.start("good")) {
            System.setProperty("kd.http.redirect", providers.getBaseUrl());
            FormOpener page = open();
            FormView view = page.getView();
            List<FormView.Notification> shown = view.getNotifications();
            // provider, key field, the error's code (Google's error has none)
            String[][] cases = { { "amap", "amap_apikey", "INVALID_USER_KEY" }, { "baidumap", "baidu_serverkey", "200" },
                    { "googlemap", "google_secret_key", "" } };
            for (String[] c : cases) {
                // Each provider runs through an empty, a bad and a good key in turn, with the
                // provider name as the assertion message.
                view.getModel().setValue("mapservice", c[0]);
                view.getModel().setValue(c[1], "");
                page.click("connect_test");
                // An empty key gives a tip rather than an error.
                assertEquals("tip", shown.get(shown.size() - 1).type(), c[0]);
                view.getModel().setValue(c[1], "bad");
                page.click("connect_test");
                FormView.Notification error = shown.get(shown.size() - 1);
                assertEquals("error", error.type(), c[0]);
                // The error names the provider's code and, when there is one, carries a single
                // link; the googlemap error has neither.
                assertTrue(error.message().contains(c[2]), error.message());
                assertEquals(c[2].isEmpty() ? 0 : 1, error.links().size(), c[0]);
                view.getModel().setValue(c[1], "good");
                page.click("connect_test");
                assertEquals("success", shown.get(shown.size() - 1).type(), c[0]);
            }

            // Save stores googlemap, the provider last selected, along with keys set for the
            // others, such as the good baidu server key.
            assertTrue(page.save().isSuccess());
            // The record is saved under the fixed FID.
            assertEquals(MapServiceUtils.FID, view.getModel().getDataEntity().getPkValue());
            assertEquals(4, rows(view));
            // After save the rows are refilled, the first describing the Web API.
            assertEquals("Web API", view.getModel().getDataEntity().getDynamicObjectCollection("restriction_form")
                    .get(0).get("type_desc"));
            assertEquals("googlemap", MapServiceUtils.getMapServiceConfiguration().get("mapService"));
            assertEquals("good", MapServiceUtils.getMapServiceConfiguration().get("baiduServerKey"));
        }
    }
}
