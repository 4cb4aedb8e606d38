/*
 * Checks that CallServer's request queue hands each NoHttp request result to the matching
 * HttpListener method on the main thread, showing a dialog while the request runs and dismissing
 * it afterwards. A local JDK HttpServer on a free port serves /ok, which echoes the method and
 * form body, and /error, which answers 500. A port that was bound and then closed again gives a
 * refused connection. call() queues one POST, runs the paused main looper until a callback fills
 * an Outcome, and record() fails the test if a second callback arrives.
 */
package com.selnolin.zhonghang.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class CallServerTest {

    /** What one request handed to its listener. */
    private static class Outcome {
        /**
         * Null until a callback arrives, then true for onSucceed and false for onFailed. The
         * polling loop in call() stops once it is set.
         */
        Boolean succeeded;
        Response<String> response;
        boolean onMainThread;
    }

    @Test
    public void handsSuccessHttpErrorAndRefusedConnectionToTheRightCallback() throws Exception {
        // Port 0 lets the system pick a free port, and a backlog of 0 uses the default.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        // /ok answers with the method and the form it received
        server.createContext("/ok", exchange -> {
            String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            reply(exchange, 200, exchange.getRequestMethod() + " " + form);
        });
        server.createContext("/error", exchange -> reply(exchange, 500, "server broke"));
        server.start();
        int closedPort;
        // The socket is closed when the try block ends, so nothing of this test listens on
        // closedPort afterwards.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            closedPort = socket.getLocalPort();
        }
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        try {
            Outcome ok = call(activity, base + "/ok");
            assertTrue(ok.succeeded);
            assertEquals(200, ok.response.responseCode());
            // The echo shows a POST whose form was URL-encoded, with "a b" sent as "a%20b".
            assertEquals("POST action=ping&name=a%20b", ok.response.get());
            assertNull(ok.response.getException());

            Outcome error = call(activity, base + "/error");
            assertFalse(error.succeeded);
            assertEquals(500, error.response.responseCode());
            assertEquals("server broke", error.response.get());
            // A 500 answer still carries the body, together with an exception that describes the
            // failure.
            assertNotNull(error.response.getException().toString());

            Outcome refused = call(activity, "http://127.0.0.1:" + closedPort + "/");
            assertFalse(refused.succeeded);
            assertTrue(refused.response.getException() instanceof IOException);
        } finally {
            server.stop(0);
        }
    }

    private static Outcome call(Activity activity, String url) throws InterruptedException {
        Request<String> request = NoHttp.createStringRequest(url, RequestMethod.POST);
        request.add("action", "ping").add("name", "a b");
        Outcome outcome = new Outcome();
        CallServer.getRequestInstance().add(activity, request, new HttpListener<String>() {
            @Override
            public void onSucceed(int what, Response<String> response) {
                record(outcome, true, response);
            }

            @Override
            public void onFailed(int what, Response<String> response) {
                record(outcome, false, response);
            }
        }, true);
        // The dialog must already be showing right after add(), before the looper runs.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        // Robolectric's main looper is paused: run it until the callback has come
        for (int i = 0; i < 500 && outcome.succeeded == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull("no callback from " + url, outcome.succeeded);
        assertTrue(outcome.onMainThread);
        assertFalse(dialog.isShowing());
        return outcome;
    }

    private static void record(Outcome outcome, boolean succeeded, Response<String> response) {
        assertNull("a second callback", outcome.succeeded);
        outcome.succeeded = succeeded;
        outcome.response = response;
        // Compares loopers to record whether the callback ran on the main thread.
        outcome.onMainThread = Looper.myLooper() == Looper.getMainLooper();
    }

    private static void reply(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        // The declared length is the UTF-8 byte count, not the character count.
        exchange.sendResponseHeaders(code, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }
}
