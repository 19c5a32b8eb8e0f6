/*
 * Tests both forms of AttachExceptionHandler.dealException: writing to a servlet response, and
 * notifying a form view. Each case raises a KDException with one error code and checks the
 * returned flag plus exactly what was written or shown.
 */
package kd.bos.attachment.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.mockito.Mockito.*;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;

import javax.servlet.http.HttpServletResponse;

import kd.bos.HostSetup;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.form.FormShowParameter;
import kd.bos.form.FormView;
import org.junit.jupiter.api.Test;

class AttachExceptionHandlerTest {

    /**
     * The message is "msg of <code>", which the expected texts rebuild through %s.
     */
    private static KDException error(String code) {
        return new KDException(new ErrorCode(code, "msg of " + code));
    }

    @Test
    void eachErrorCodeToTheResponse() throws IOException {
        String json = "{\"description\":\"msg of %s\",\"status\":\"error\"}";
        // Each row holds a code and its expected body as a format string with %s set to the code.
        // For example, CSVERROR expects {"description":"msg of CSVERROR","status":"error"}, and an
        // empty string means nothing was written.
        String[][] cases = { { "NO Permission!", "无访问权限!" }, { "ILLEGAL_PATH", "" }, { "CSVERROR", json },
                { "NOSUPPORT_PICTURE_FORMAT", json }, { "CHECK_FILE_ERROR", json },
                { "Invalid Path!", "msg of %s" }, { "timeout!", "msg of %s" }, { "other", "" } };
        for (String[] c : cases) {
            // A fresh body and mock for each case, so that output and verify counts do not carry
            // over between cases.
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            HttpServletResponse response = HostSetup.response(body);

            Boolean handled = AttachExceptionHandler.dealException(error(c[0]), response);

            // Every code except "other" must be reported as handled.
            assertEquals(!"other".equals(c[0]), handled, c[0]);
            assertEquals(String.format(c[1], c[0]), body.toString(StandardCharsets.UTF_8), c[0]);
            if ("ILLEGAL_PATH".equals(c[0])) {
                // ILLEGAL_PATH is reported through sendError with status 400 rather than through
                // the body.
                verify(response).sendError(400, "ILLEGAL_PATH");
            }
        }
    }

    @Test
    void permissionAndPathErrorsToTheView() {
        // Saves a permission item named Download under the same id later passed to dealException,
        // and that name appears in the expected NO Permission text.
        HostSetup.login("3101");
        HostSetup.save("perm_permitem", "id", "47150e89000000ac", "number", "QXX0002", "name", "Download");
        // A null expectation means not handled and no notification. CSVERROR and timeout! are
        // handled for responses but not for views.
        String[][] cases = { { "NO Permission!", "您没有“bd_ae_bill”的“Download”权限。" },
                { "ILLEGAL_PATH", "系统检测到删除图片的路径非法，禁止删除。" }, { "CSVERROR", null }, { "timeout!", null } };
        for (String[] c : cases) {
            // A new view for each case, so its notifications start empty.
            FormView view = new FormView("ae-" + c[0], new FormShowParameter(), null);

            Boolean handled = AttachExceptionHandler.dealException(error(c[0]), view, "bd_ae_bill", "47150e89000000ac");

            assertEquals(c[1] != null, handled, c[0]);
            assertEquals(c[1] == null ? List.of() : List.of(new FormView.Notification("error", c[1], List.of())),
                    view.getNotifications(), c[0]);
        }
    }
}
