/*
 * Checks that running the app with DalrodexApp as its application is enough to start the SDK: the
 * startup flag is set, AppContextHolder holds that same application object, and DalrodexConfig
 * already answers with the configured campaign id.
 */
package com.dalrodex.playscapeapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.dalrodex.utils.AppContextHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = DalrodexApp.class)
public class DalrodexAppTest {

    @Test
    public void dalrodexAppAsTheApplicationStartsTheSdk() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof DalrodexApp);
        assertTrue(DalrodexStartup.getInstance().isDalrodexInitialized());
        assertSame(RuntimeEnvironment.getApplication(), AppContextHolder.getApplicationContext());
        assertEquals("gallatia-levels", DalrodexConfig.getInstance().getRemoteLoggerCampaignId());
    }
}
