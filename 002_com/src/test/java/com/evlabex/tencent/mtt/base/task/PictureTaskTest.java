/*
 * Tests that a picture task, queued on the shared TaskManager, fetches from an HttpServer bound to
 * a free loopback port. A new server is started before each test and stopped after it. The server
 * answers by path: a 302 with a relative Location, a 302 with no Location, a 200 carrying the ICON
 * bytes, or 404 for anything else. Each test goes through run, which blocks until the observer
 * reports completion or failure. It then checks the task's status code, body, progress or status.
 */
package com.evlabex.tencent.mtt.base.task;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.tencent.mtt.miniqb.basemodule.task.TaskManager;
import com.tencent.mtt.miniqb.basemodule.task.TaskObserverBase;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A picture fetched as the download list fetches APK icons: TaskManager, the request queue, a loopback server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PictureTaskTest {
    /**
     * Body the server sends for /img/icon.png; the redirect test compares the downloaded data with
     * it byte for byte.
     */
    private static final byte[] ICON = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3, 4, 5};
    private HttpServer mServer;
    private String mBase;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port and backlog 0 takes the default; mBase is built
        // from the port actually bound.
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws java.io.IOException {
                String path = ex.getRequestURI().getPath();
                if (path.equals("/old/icon.png")) {
                    // A relative target: resolved against /old/icon.png it becomes /img/icon.png,
                    // so the 200 body is reached only if the task resolves Location against the
                    // request URL.
                    ex.getResponseHeaders().add("Location", "../img/icon.png");
                    ex.sendResponseHeaders(302, -1);
                } else if (path.equals("/moved.png")) {
                    // A redirect status with no Location header; the test below expects it to end
                    // as a failure rather than be followed.
                    ex.sendResponseHeaders(302, -1);
                } else if (path.equals("/img/icon.png")) {
                    // The declared length is the exact array length, so the client reads a
                    // fixed-length body.
                    ex.sendResponseHeaders(200, ICON.length);
                    OutputStream out = ex.getResponseBody();
                    out.write(ICON);
                    out.close();
                } else {
                    ex.sendResponseHeaders(404, -1);
                }
                // Closing the exchange also ends the bodiless responses sent with length -1.
                ex.close();
            }
        });
        mServer.start();
        mBase = "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    @After
    public void stopServer() {
        mServer.stop(0);
    }

    /**
     * Queues the task and waits for either callback; completed is a one-element array so the
     * anonymous observer can set a flag the caller reads, and only onTaskCompleted sets it.
     */
    private PictureTask run(String url, final boolean[] completed) throws Exception {
        final CountDownLatch done = new CountDownLatch(1);
        PictureTask task = new PictureTask(url, new TaskObserverBase() {
            @Override
            public void onTaskCompleted(Task task) {
                completed[0] = true;
                done.countDown();
            }

            @Override
            public void onTaskFailed(Task task) {
                done.countDown();
            }
        });
        TaskManager.getInstance().addTask(task);
        // Fails the test if neither callback fires within 20 seconds, instead of inspecting a task
        // that is still running.
        assertTrue(done.await(20, TimeUnit.SECONDS));
        return task;
    }

    @Test
    public void followsRelativeRedirectAndKeepsTheBody() throws Exception {
        boolean[] completed = {false};
        PictureTask task = run(mBase + "/old/icon.png", completed);
        assertTrue(completed[0]);
        // The code kept is that of the final 200 response, not the 302 that led to it.
        assertEquals(Integer.valueOf(200), task.mStatusCode);
        assertArrayEquals(ICON, task.getResponseData());
        assertEquals(100, task.getProgress());
    }

    @Test
    public void notFoundEndsAsFailure() throws Exception {
        boolean[] completed = {false};
        PictureTask task = run(mBase + "/missing.png", completed);
        assertEquals(false, completed[0]);
        assertEquals(Integer.valueOf(404), task.mStatusCode);
        // Pins the status value a failed fetch leaves, next to the 404 the server sent.
        assertEquals(5, task.getStatus());
    }

    @Test
    public void redirectWithoutLocationEndsAsFailure() throws Exception {
        boolean[] completed = {false};
        PictureTask task = run(mBase + "/moved.png", completed);
        assertEquals(false, completed[0]);
        // Same failure status as the 404 case; no status code is asserted because the server sent
        // only a bare 302.
        assertEquals(5, task.getStatus());
    }
}
