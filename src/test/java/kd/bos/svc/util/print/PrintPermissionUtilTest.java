/*
 * Checks PrintPermissionUtil. Resource ids stored through setMetaRcPermission belong to the user
 * who was logged in, and checkPermission refuses another user's task when its first argument is
 * false. A user's own task also needs a saved grant on the task's form.
 */
package kd.bos.svc.util.print;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import kd.bos.HostSetup;
import org.junit.jupiter.api.Test;

class PrintPermissionUtilTest {

    @Test
    void metaRcPermissionIsTheCurrentUsers() {
        HostSetup.login("7301");
        // The list is stored for the current user 7301, so after logging in as 7302 the same id
        // fails.
        PrintPermissionUtil.setMetaRcPermission(Arrays.asList("rc7301a", "rc7301b"));

        assertTrue(PrintPermissionUtil.checkMetaRcPermission("rc7301b"));
        assertFalse(PrintPermissionUtil.checkMetaRcPermission("rc7301c"));
        HostSetup.login("7302");
        assertFalse(PrintPermissionUtil.checkMetaRcPermission("rc7301a"));
    }

    @Test
    void taskOfAnotherUserIsRefusedOwnFormTaskNeedsGrant() {
        HostSetup.login("7303");
        PrtTaskResult task = new PrtTaskResult();
        task.setUserId("7304");
        task.setFormId("bill73");
        // With true as the first argument, another user's task is accepted. With false it is
        // refused.
        assertTrue(PrintPermissionUtil.checkPermission(true, task));
        assertFalse(PrintPermissionUtil.checkPermission(false, task));

        task.setUserId("7303");
        // The user's own task is still refused until a grant on form bill73 is saved for that
        // user.
        assertFalse(PrintPermissionUtil.checkPermission(false, task));
        HostSetup.save("perm_usergrant", "user", "7303", "entity", "bill73", "permitem", "4730fc9e000000ac", "app", "");
        assertTrue(PrintPermissionUtil.checkPermission(false, task));
    }
}
