package kd.bos.login.service.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;

import kd.bos.HostSetup;
import kd.bos.login.service.dto.AppType;
import kd.bos.session.SessionDAOFactory;
import kd.bos.svc.util.print.PrintFileUtil;
import org.junit.jupiter.api.Test;

class LoginUserServiceImplTest {

    /** PrintFileUtil asks the login user service for the session's app type: a DingTalk session downloads PDFs as attachments. */
    @Test
    void appTypeFromSessionDecidesThePdfDownload() {
        HostSetup.login("6001").setGlobalSessionId("b6-dd");
        SessionDAOFactory.getSessionDAO("b6-dd").setAttribute("client", "WEB-DD");
        String dingTalk = PrintFileUtil.saveAsPrintTempUrl(new ByteArrayInputStream(new byte[]{1}), "b6.pdf", false);
        HostSetup.login("6001").setGlobalSessionId("b6-web");
        SessionDAOFactory.getSessionDAO("b6-web").setAttribute("client", "WEB");
        String web = PrintFileUtil.saveAsPrintTempUrl(new ByteArrayInputStream(new byte[]{1}), "b6.pdf", false);

        assertTrue(dingTalk.endsWith("&downloadAttach=true"));
        assertFalse(web.contains("downloadAttach"));
    }

    /** The third-party app code after the "-" of the client type names the app type (case aside); other sessions have none. */
    @Test
    void appTypeFollowsTheThirdAppCodeOfTheClient() {
        LoginUserServiceImpl service = new LoginUserServiceImpl();
        SessionDAOFactory.getSessionDAO("b6-yzj").setAttribute("client", "MOBILE-YZJ");
        SessionDAOFactory.getSessionDAO("b6-other").setAttribute("client", "WEB-QQ");

        assertEquals(AppType.YunZhiJia, service.getAppTypeFromSession("b6-yzj"));
        assertNull(service.getAppTypeFromSession("b6-other"));
        assertNull(service.getAppTypeFromSession("b6-none"));
        assertNull(service.getAppTypeFromSession(""));
    }
}
