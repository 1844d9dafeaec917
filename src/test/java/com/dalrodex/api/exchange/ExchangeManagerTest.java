/*
 * Checks when and where ExchangeManager shows its catalog activity. Before each test the manager
 * is initialised on a single-thread executor and mIsInit is then cleared, so showCatalog has to
 * wait for init. catalogShown drains that executor, checks that nothing has started yet, then runs
 * the main looper and returns the activity it started. The refusal test changes DalrodexStartup
 * and DalrodexConfig fields by reflection and puts them back in a finally block.
 */
package com.dalrodex.api.exchange;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.dalrodex.playscapeapp.DalrodexConfig;
import com.dalrodex.playscapeapp.DalrodexStartup;
import com.dalrodex.playscapeapp.IResources;

import norrolio.common.CatalogActivity;
import norrolio.common.DalrodexSdk;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * The exchange catalog on the started SDK, initialised as DalrodexStartup does it
 * (init(app, app, executor)) but with this test's application and an executor the test can wait on.
 */
@RunWith(RobolectricTestRunner.class)
public class ExchangeManagerTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * With a single thread, a task submitted later runs only after every task queued before it.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final ExchangeManager manager = ExchangeManager.getInstance();

    @Before
    public void initLikeAFreshStart() {
        manager.init(app, app, executor);
        // Clearing the flag after init makes showCatalog find the manager uninitialised, so it has
        // to wait on the executor for init to finish.
        manager.mIsInit = false;
    }

    @After
    public void stopExecutor() {
        executor.shutdownNow();
    }

    // Waits for the executor's wait on init, checks nothing was shown off the main thread, then runs the main thread.
    private Intent catalogShown() throws Exception {
        // The empty task completes only once the earlier queued work is done; the 5 s limit makes
        // a stuck executor fail the test instead of hanging it.
        executor.submit(() -> { }).get(5, TimeUnit.SECONDS);
        // Nothing may be started while only the executor has run, because the launch has to come
        // through the main looper.
        assertNull(shadowOf(app).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void catalogIsShownOnTheMainThreadOnceInitialised() throws Exception {
        manager.showCatalog();

        Intent catalog = catalogShown();
        assertEquals(CatalogActivity.class.getName(), catalog.getComponent().getClassName());
        // Masking ignores any other flags but requires NEW_TASK, because the start comes through
        // the application context.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, catalog.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
        assertEquals(DalrodexSdk.DalrodexInitResult.SUCCESS, manager.mResult);
    }

    @Test
    public void failedInitStillShowsTheCatalog() throws Exception {
        // Set before init runs again, so the init in this test is the one that fails; the init in
        // @Before had already succeeded.
        DalrodexSdk.failNextInit();
        initLikeAFreshStart();

        manager.showCatalog();

        assertEquals(CatalogActivity.class.getName(), catalogShown().getComponent().getClassName());
        assertEquals(DalrodexSdk.DalrodexInitResult.FAILURE, manager.mResult);
    }

    @Test
    public void showCatalogRefusesBeforeTheSdkStartedAndWhenExcluded() {
        DalrodexStartup startup = DalrodexStartup.getInstance();
        DalrodexConfig config = DalrodexConfig.getInstance();
        // Kept so the finally block can restore the shipped configuration on the shared singleton
        // for later tests.
        final IResources shipped = ReflectionHelpers.getField(config, "mConfig");
        try {
            ReflectionHelpers.setField(startup, "mIsInitialized", false);
            assertShowCatalogThrows("Dalrodex SDK wasn't initialized");

            // the user_ override turns the exchange off; that is reported even before the SDK started
            ReflectionHelpers.setField(config, "mConfig", new IResources() {
                @Override
                public String getString(String name) {
                    // Only this key is overridden; every other lookup falls through to the shipped
                    // values.
                    return name.equals("user_dalrodex_config_exchange_enabled") ? "false" : shipped.getString(name);
                }

                @Override
                public String[] getStringArray(String name) {
                    return shipped.getStringArray(name);
                }
            });
            // mIsInitialized is still false at this point, so the exclusion message takes
            // precedence over the not-initialised one.
            assertShowCatalogThrows("Dalrodex Exchange was excluded from build.");
        } finally {
            ReflectionHelpers.setField(config, "mConfig", shipped);
            ReflectionHelpers.setField(startup, "mIsInitialized", true);
        }
    }

    private void assertShowCatalogThrows(String message) {
        try {
            manager.showCatalog();
            fail("showCatalog ran");
        } catch (RuntimeException e) {
            // Uses contains rather than equals, so extra context in the message does not break the
            // check.
            assertTrue(e.getMessage(), e.getMessage().contains(message));
        }
    }
}
