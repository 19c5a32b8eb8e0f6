/*
 * Tests that OpSecondAuthServiceHelper.invokeOperation runs an operation on the bill open in a
 * registered page and then calls a callback named by class and method. openBill defines an audit
 * operation for t4_bill, saves a bill in status A and registers its view in the current session;
 * params() aims a request at that page and operation. The outcome is read from the result, from
 * the bill status reloaded from storage and from the page's notifications.
 */
package kd.bos.login.auth.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

import kd.bos.HostSetup;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.DataModel;
import kd.bos.form.FormView;
import kd.bos.login.auth.pojo.SecondAuthParams;
import kd.bos.login.auth.pojo.SecondAuthResult;
import kd.bos.mvc.SessionManager;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import org.junit.jupiter.api.Test;

class OpSecondAuthServiceHelperTest {

    /** The caller's callback after a successful operation. */
    public static class CallBack {
        /**
         * Static, so the test can read the map after the helper has called done; each call
         * overwrites it.
         */
        static Map<String, Object> received;

        public void done(Map<String, Object> params) {
            received = params;
        }
    }

    /** A saved bill of entity t4_bill (with an audit operation) open on the page. */
    private static DynamicObject openBill(String pageId) {
        HostSetup.login("5001");
        HostSetup.save("bos_entity_operation", "entity", "t4_bill", "key", "audit", "type", "audit");
        // The page id doubles as the bill number, keeping the two tests' bills apart.
        DynamicObject bill = HostSetup.save("t4_bill", "billno", pageId, "billstatus", "A");
        SessionManager.getCurrent().registerView(new FormView(pageId, null, new DataModel(bill)));
        return bill;
    }

    private static SecondAuthParams params(String pageId, String operationKey) {
        SecondAuthParams params = new SecondAuthParams();
        params.setPageId(pageId);
        params.setFormId("t4_bill");
        params.setOperationKey(operationKey);
        params.setCheckOperationKey(true);
        return params;
    }

    private static Object billStatus(DynamicObject bill) {
        return BusinessDataServiceHelper.loadSingle(bill.getPkValue(), "t4_bill").get("billstatus");
    }

    @Test
    void invokeOperationAuditsTheOpenBillAndCallsBack() {
        DynamicObject bill = openBill("b5-page1");
        SecondAuthParams params = params("b5-page1", "audit");
        params.setCallBackClass(CallBack.class.getName());
        params.setCallBackMethod("done");
        // This string comes back in the callback map as authCallBackParams, next to the page id as
        // billPageId.
        params.setCallBackParams("order-7");

        SecondAuthResult result = OpSecondAuthServiceHelper.invokeOperation(params);

        assertTrue(result.isSuccess(), result.getErrorMsg());
        // Audit moves the bill status from A to C.
        assertEquals("C", billStatus(bill));
        assertEquals("order-7", CallBack.received.get("authCallBackParams"));
        assertEquals("b5-page1", CallBack.received.get("billPageId"));
    }

    @Test
    void refusesWithoutOpenViewOrForAnUndefinedOperation() {
        DynamicObject bill = openBill("b5-page2");

        SecondAuthResult noView = OpSecondAuthServiceHelper.invokeOperation(params("b5-nopage", "audit"));
        // An operation key the entity does not define fails with a message naming that key.
        SecondAuthResult undefined = OpSecondAuthServiceHelper.invokeOperation(params("b5-page2", "b5unaudit"));

        assertFalse(noView.isSuccess());
        assertEquals("IFormView by billPageId is empty", noView.getErrorMsg());
        assertFalse(undefined.isSuccess());
        assertTrue(undefined.getErrorMsg().contains("b5unaudit"));
        // The same message also appears as the page's first notification.
        FormView view = (FormView) SessionManager.getCurrent().getView("b5-page2");
        assertEquals(undefined.getErrorMsg(), view.getNotifications().get(0).message());
        // Neither refusal changes the bill.
        assertEquals("A", billStatus(bill));
    }
}
