/*
 * Checks that launching the entry activity ends the process at the signature check instead of
 * reaching a screen. The test first clears SecretConfig's static instance. It then installs a
 * security manager that turns System.exit into a thrown ExitCalled, sets up LauncherActivity, and
 * searches the cause chain of whatever is thrown for that exception. The exit status must be 0,
 * and the stack captured at the exit must include a SecretConfig frame. The earlier security
 * manager is restored in finally, so later tests exit as usual.
 */
package calnelia.com.yidian.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.security.Permission;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

import com.b.a.SecretConfig;

/**
 * The start from the launcher: AppContext's wiring first runs the app's signature check, which ends
 * the process on a build not signed with the app's own certificate, as this host's is.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class StartTest {

    /**
     * Thrown in place of a real exit so the test can catch it; it is a SecurityException because
     * that is how checkExit refuses an exit.
     */
    static final class ExitCalled extends SecurityException {
        final int status;
        final StackTraceElement[] where;

        ExitCalled(int status) {
            this.status = status;
            // The stack is taken when checkExit runs inside System.exit, so its frames show which
            // classes were on the way to the exit.
            this.where = new Throwable().getStackTrace();
        }
    }

    @Test
    public void launchStopsAtTheSignatureCheck() throws Exception {
        // a test before this one in the same sandbox may have set its own instance
        java.lang.reflect.Field instance = SecretConfig.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        SecurityManager before = System.getSecurityManager();
        // Only checkExit refuses; checkPermission allows everything, so the rest of the launch
        // runs normally under this manager.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new ExitCalled(status);
            }

            @Override
            public void checkPermission(Permission perm) {
            }
        });
        ExitCalled exit = null;
        try {
            Robolectric.buildActivity(LauncherActivity.class).setup();
        } catch (Throwable t) {
            // The exit may come back wrapped by the activity setup, so the whole cause chain is
            // walked, stopping at the first ExitCalled.
            for (Throwable c = t; c != null && exit == null; c = c.getCause()) {
                if (c instanceof ExitCalled) {
                    exit = (ExitCalled) c;
                }
            }
            // Any failure other than the intercepted exit is rethrown unchanged, so it cannot pass
            // as the check.
            if (exit == null) throw t;
        } finally {
            System.setSecurityManager(before);
        }
        assertNotNull("the app must stop at its check", exit);
        assertEquals(0, exit.status);
        boolean fromCheck = false;
        for (StackTraceElement e : exit.where) {
            // With |=, the flag stays true once any single frame's class is SecretConfig.
            fromCheck |= e.getClassName().equals(SecretConfig.class.getName());
        }
        assertEquals(true, fromCheck);
        System.out.println("Start: LauncherActivity -> AppContext.onCreate -> signature check in "
                + SecretConfig.class.getName() + ": System.exit(" + exit.status + "); no screen reached.");
    }
}
