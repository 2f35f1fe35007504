package com.pelvodex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.pelvodex.paymentmain.business.RequestCallBack;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;

/** The SDK's POST: form fields reach the server, the answer or the failure comes back on the main thread. */
@RunWith(RobolectricTestRunner.class)
public class HttpRequesterTest {
    private HttpServer server;
    private volatile String method;
    private final Map<String, String> fields = new LinkedHashMap<String, String>();
    private volatile int status = 200;

    @Before
    public void start() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/user/index.php", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws java.io.IOException {
                method = ex.getRequestMethod();
                InputStream in = ex.getRequestBody();
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buf = new byte[1024];
                int n;
                while ((n = in.read(buf)) > 0) {
                    body.write(buf, 0, n);
                }
                synchronized (fields) {
                    for (String pair : body.toString("UTF-8").split("&")) {
                        String[] kv = pair.split("=", 2);
                        fields.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
                    }
                }
                byte[] answer = ("{\"xsta\":1,\"name\":\"" + fields.get("xname") + "\"}").getBytes("UTF-8");
                ex.sendResponseHeaders(status, answer.length);
                OutputStream out = ex.getResponseBody();
                out.write(answer);
                out.close();
            }
        });
        server.start();
    }

    @After
    public void stop() {
        server.stop(0);
    }

    private Object[] send(String url) throws Exception {
        final Object[] got = new Object[3]; // success, failure, thread was main
        new HttpRequester().send(RuntimeEnvironment.getApplication(), url,
                new String[]{"a", "xname", "xpassmd"}, new String[]{"login", "张三 & co", "a=b+c"},
                new RequestCallBack() {
                    @Override
                    public void onSuccess(Object succeed) {
                        got[0] = succeed;
                        got[2] = Looper.myLooper() == Looper.getMainLooper();
                    }

                    @Override
                    public void onFail(Object error) {
                        got[1] = error;
                        got[2] = Looper.myLooper() == Looper.getMainLooper();
                    }
                });
        long end = System.currentTimeMillis() + 10000;
        while (got[2] == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertSame("callback on the main thread", Boolean.TRUE, got[2]);
        return got;
    }

    @Test
    public void postsTheFieldsAndReturnsTheAnswerOrTheFailure() throws Exception {
        String url = "  http://127.0.0.1:" + server.getAddress().getPort() + "/user/index.php ";

        Object[] ok = send(url);
        assertEquals("POST", method);
        assertEquals("login", fields.get("a"));
        assertEquals("张三 & co", fields.get("xname"));
        assertEquals("a=b+c", fields.get("xpassmd"));
        assertEquals("{\"xsta\":1,\"name\":\"张三 & co\"}", ok[0]);
        assertNull(ok[1]);

        status = 500;
        Object[] failed = send(url);
        assertNull(failed[0]);
        assertTrue(String.valueOf(failed[1]), String.valueOf(failed[1]).contains("500"));
    }
}
