/*
 * Checks that OpExistChecker returns true for an operation saved on the entity. For an unknown key
 * it returns false and adds an error notification to the view naming the entity and the key.
 */
package kd.bos.svc.util;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import kd.bos.HostSetup;
import kd.bos.form.FormShowParameter;
import kd.bos.form.FormView;
import org.junit.jupiter.api.Test;

class OpExistCheckerTest {

    @Test
    void operationOfTheEntityIsFoundOrReported() {
        HostSetup.save("bos_entity_operation", "entity", "bd_a13", "key", "audit", "type", "audit");
        FormView view = new FormView("a13-page", new FormShowParameter(), null);

        assertTrue(OpExistChecker.check("bd_a13", "audit", view));
        // A found operation adds no notification.
        assertTrue(view.getNotifications().isEmpty());
        assertFalse(OpExistChecker.check("bd_a13", "unaudit", view));
        assertEquals(List.of(new FormView.Notification("error", "实体bd_a13上没有没有编码为unaudit的操作", List.of())),
                view.getNotifications());
    }
}
