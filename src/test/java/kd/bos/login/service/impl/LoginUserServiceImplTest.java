package kd.bos.login.service.impl;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;

import kd.bos.HostSetup;
import kd.bos.session.SessionDAOFactory;
import kd.bos.svc.util.print.PrintFileUtil;
import org.junit.jupiter.api.Test;

class LoginUserServiceImplTest {

    /** PrintFileUtil asks the login user service for the session's app type: a DingTalk session downloads PDFs as attachments. */
    @Test
    void appTypeFromSessionDecidesThePdfDownload() {
        HostSetup.login("6001").setGlobalSessionId("b6-dd");
        SessionDAOFactory.getSessionDAO("b6-dd").setAttribute("appType", "DingTalk");
        String dingTalk = PrintFileUtil.saveAsPrintTempUrl(new ByteArrayInputStream(new byte[]{1}), "b6.pdf", false);
        HostSetup.login("6001").setGlobalSessionId("b6-web");
        String web = PrintFileUtil.saveAsPrintTempUrl(new ByteArrayInputStream(new byte[]{1}), "b6.pdf", false);

        assertTrue(dingTalk.endsWith("&downloadAttach=true"));
        assertFalse(web.contains("downloadAttach"));
    }
}
