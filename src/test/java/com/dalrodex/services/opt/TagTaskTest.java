/*
 * Builds a TagTask, runs it on a worker thread against a local BackendServer, then drains the main
 * looper so the delegate's answer is written into heardTask and heard. The first test checks the
 * request the server recorded: method, path, headers and JSON body. The second gives no user id,
 * so the path is refused, and checks that the server's error message reaches the delegate.
 */
package com.dalrodex.services.opt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.google.gson.JsonParser;

import backend.BackendServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * User tags PUT to the backend stand-in (stubs/backend) through HttpUtils, answered to the delegate
 * on the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public class TagTaskTest {

    /**
     * Started once for the whole class, so its recorded requests pile up across tests until
     * clear() is called.
     */
    private static BackendServer backend;

    private final Context context = RuntimeEnvironment.getApplication();
    private TagTask heardTask;
    private TagResponse heard;
    private final TagTask.TagTaskDelegate delegate = (task, response) -> {
        heardTask = task;
        heard = response;
    };

    @BeforeClass
    public static void startBackend() {
        backend = BackendServer.start();
    }

    /**
     * The join gives up after 10 seconds, and the delegate answers on the main looper, so idling
     * the main looper is what actually runs the callback; assertSame then shows that the answer
     * came from this task and not from an earlier one.
     */
    private void runOffTheMainThread(TagTask task) throws InterruptedException {
        Thread thread = new Thread(task);
        thread.start();
        thread.join(10000);
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(task, heardTask);
    }

    @Test
    public void tagIsPutWithTheApiKeyAndTheDelegateHearsSuccess() throws Exception {
        backend.clear();

        runOffTheMainThread(new TagTask.Builder(context).setUserId("42").setName("level").setValue(12)
                .setType(TagTask.Type.NUMBER).setTaskDelegate(delegate).build());

        assertTrue(String.valueOf(heard), heard.getStatus());
        // Reading index 0 is only reliable because clear() ran at the start of this test.
        BackendServer.Received put = backend.received().get(0);
        assertEquals("PUT", put.method);
        assertEquals("/tags/user/42/tag", put.path);
        assertEquals("test-api-key", put.headers.get("x-api-key"));
        assertEquals("application/json", put.headers.get("content-type"));
        assertEquals(JsonParser.parseString("{\"name\":\"level\",\"value\":12,\"type\":\"number\"}"), JsonParser.parseString(put.body));
    }

    @Test
    public void errorAnswerReachesTheDelegate() throws Exception {
        // no user id: the path is /user//tag, which the server refuses
        runOffTheMainThread(new TagTask.Builder(context).setName("music").setValue(true)
                .setType(TagTask.Type.BOOL).setTaskDelegate(delegate).build());

        assertFalse(heard.getStatus());
        assertEquals("missing user id", heard.getErrorMessage());
    }
}
