package com.pelvodex.down;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.pelvodex.ApiConfig;
import com.pelvodex.down.bean.DownBean;
import com.pelvodex.down.bean.Task;
import com.pelvodex.down.listener.DownLoadListener;
import com.pelvodex.down.listener.ListenerManager;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/** The download engine: a package from a local server is fetched, resumed after a stop from the saved position, MD5-checked. */
@RunWith(RobolectricTestRunner.class)
public class DownloaderTest {
    private static final byte[] APK = new byte[300 * 1024];

    static {
        for (int i = 0; i < APK.length; i++) {
            APK[i] = (byte) (i * 31 + i / 1024);
        }
    }

    private HttpServer server;
    private volatile long slowMs = 0; // pause per 8 KB of a range answer
    private final List<String> ranges = Collections.synchronizedList(new ArrayList<String>());

    @Before
    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/pkg/game.apk", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                String range = ex.getRequestHeaders().getFirst("Range");
                ex.getResponseHeaders().add("Accept-Ranges", "bytes");
                int from = 0;
                int to = APK.length - 1;
                if (range != null) {
                    ranges.add(range);
                    String[] r = range.substring("bytes=".length()).split("-");
                    from = Integer.parseInt(r[0]);
                    to = Math.min(to, Integer.parseInt(r[1]));
                    ex.getResponseHeaders().add("Content-Range", "bytes " + from + "-" + to + "/" + APK.length);
                    ex.sendResponseHeaders(206, to - from + 1);
                } else {
                    ex.sendResponseHeaders(200, APK.length);
                }
                OutputStream out = ex.getResponseBody();
                try {
                    for (int p = from; p <= to; p += 8192) {
                        out.write(APK, p, Math.min(8192, to - p + 1));
                        out.flush();
                        if (range != null && slowMs > 0) {
                            Thread.sleep(slowMs);
                        }
                    }
                    out.close();
                } catch (Exception e) {
                    ex.close();
                }
            }
        });
        server.start();
        // the anti-hijack list's address (a setting) names this server, which has none: nothing outside is asked
        ApiConfig.IPLIST_URL = "http://127.0.0.1:" + server.getAddress().getPort() + "/iplist";
    }

    @After
    public void stop() {
        server.stop(0);
    }

    /** Records what the engine reports. */
    static class Events implements DownLoadListener {
        final CountDownLatch canceled = new CountDownLatch(1);
        final CountDownLatch md5Ok = new CountDownLatch(1);
        final CountDownLatch md5Fail = new CountDownLatch(1);
        final List<String> errors = Collections.synchronizedList(new ArrayList<String>());

        public void onDownError(Downloader d, int errorType, int errorCode) { errors.add(errorType + "/" + errorCode); }
        public void onDownProgressChange(Downloader d, long a, long b, long c) { }
        public void onDownStart(Downloader d) { }
        public void onVerifyMd5(Downloader d) { }
        public void onVerifyMd5Success(Downloader d) { md5Ok.countDown(); }
        public void onVerifyMd5Fail(Downloader d) { md5Fail.countDown(); }
        public void onRequestHijacked(Downloader d) { }
        public void onHijackedIsGood(Downloader d) { }
        public void onPelvoDexDomainNameCorrection(Downloader d, boolean domain) { }
        public void onDownQueueOffer(Task task) { }
        public void onDownCanceled(Downloader d, Task task) { canceled.countDown(); }
        public void onAppDownFirst(Downloader d) { }
    }

    private Downloader start(int no, DownBean bean, Events events) {
        ListenerManager listeners = new ListenerManager();
        listeners.setListener(events);
        Downloader downloader = new Downloader(no, RuntimeEnvironment.getApplication());
        downloader.setListener(listeners);
        downloader.executeTask(new Task(bean, Task.WORK_DOWN));
        return downloader;
    }

    private DownBean bean(String id, String md5) {
        Context context = RuntimeEnvironment.getApplication();
        DownBean bean = new DownBean();
        bean.setId(id);
        bean.setDataType("1");
        bean.setPostfix(".apk");
        bean.setLink("http://127.0.0.1:" + server.getAddress().getPort() + "/pkg/game.apk");
        bean.setSavePath(new File(context.getCacheDir(), "down").getAbsolutePath() + File.separator);
        bean.setSaveFileName("game_" + id + ".apk");
        bean.setPredictFileMd5(md5);
        bean.setIgnoreHijacked(true); // 127.0.0.1 is none of the engine's download hosts
        return bean;
    }

    private static String md5(byte[] data) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    @Test
    public void downloadResumesAfterAStopAndPassesTheMd5Check() throws Exception {
        slowMs = 150;
        Events first = new Events();
        Downloader downloader = start(1, bean("1000", md5(APK)), first);
        long end = System.currentTimeMillis() + 20000;
        long saved = 0;
        while (saved == 0 && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            if (downloader.dsm.isExist("1000", "1")) {
                saved = downloader.dsm.getDownloadPositionById("1000", "1")[0];
            }
        }
        assertTrue("a position was saved", saved > 0 && saved < APK.length);
        downloader.cancel();
        assertTrue("stopped", first.canceled.await(20, TimeUnit.SECONDS));

        slowMs = 0;
        ranges.clear();
        Events second = new Events();
        start(2, bean("1000", md5(APK)), second);
        assertTrue("md5 ok; errors " + second.errors, second.md5Ok.await(30, TimeUnit.SECONDS));

        long resumedFrom = Long.parseLong(ranges.get(0).substring("bytes=".length()).split("-")[0]);
        assertTrue("resumed from " + resumedFrom + ", saved " + saved, resumedFrom >= saved);
        File file = new File(bean("1000", null).getSavePath(), "game_1000.apk");
        assertArrayEquals(APK, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void aWrongMd5IsCaught() throws Exception {
        Events events = new Events();
        start(3, bean("1001", "0123456789abcdef0123456789abcdef"), events);
        assertTrue("md5 failure reported; errors " + events.errors, events.md5Fail.await(30, TimeUnit.SECONDS));
        assertEquals(1, events.md5Ok.getCount());
        assertEquals(APK.length, new File(bean("1001", null).getSavePath(), "game_1001.apk").length());
    }
}
