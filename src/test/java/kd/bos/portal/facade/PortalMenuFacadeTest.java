/*
 * Checks that the menu facade returns the one handler implementation it can load, a
 * PortalHideMenuExtService, as a list of IPortalAppMenuFacade, and skips those it cannot load.
 */
package kd.bos.portal.facade;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import java.util.List;

import kd.bos.portal.service.IPortalAppMenuFacade;
import kd.bos.portal.service.ext.PortalHideMenuExtService;
import org.junit.jupiter.api.Test;

class PortalMenuFacadeTest {

    @Test
    void loadsThePresentHandlerAndSkipsTheMissingOnes() {
        List<IPortalAppMenuFacade> handlers = new PortalMenuFacade().getFacadeImpl();

        assertEquals(1, handlers.size());
        assertInstanceOf(PortalHideMenuExtService.class, handlers.get(0));
        // Clearing the returned list does not change what a new facade returns.
        handlers.clear();
        assertEquals(1, new PortalMenuFacade().getFacadeImpl().size());
    }
}
