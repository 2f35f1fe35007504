package com.pelvodex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

/** List icons: ImageLoader gives a bitmap for a served image (then from its cache) and reports a missing one. */
@RunWith(RobolectricTestRunner.class)
public class ImageLoaderTest {
    private HttpServer server;
    private final AtomicInteger served = new AtomicInteger();

    @Before
    public void start() throws IOException {
        BufferedImage image = new BufferedImage(6, 4, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        final byte[] bytes = png.toByteArray();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/icon.png", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                served.incrementAndGet();
                ex.sendResponseHeaders(200, bytes.length);
                OutputStream out = ex.getResponseBody();
                out.write(bytes);
                out.close();
            }
        });
        server.start();
    }

    @After
    public void stop() {
        server.stop(0);
    }

    private Object[] load(ImageLoader loader, String url, String key) throws Exception {
        final Object[] got = new Object[2]; // tag, drawable (or "failed")
        loader.loadImage(7, url, new ImageLoader.ImageLoaderCallback() {
            @Override
            public void onImageLoadFailed(Integer tag) {
                got[1] = "failed";
                got[0] = tag;
            }

            @Override
            public void onImageLoaded(Integer tag, Drawable drawable) {
                got[1] = drawable;
                got[0] = tag;
            }
        }, key);
        long end = System.currentTimeMillis() + 10000;
        while (got[0] == null) {
            if (System.currentTimeMillis() > end) {
                fail("no callback for " + url);
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(7, got[0]);
        return got;
    }

    @Test
    public void servedImageBecomesABitmapAndAMissingOneFails() throws Exception {
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        ImageLoader loader = new ImageLoader();

        Object drawable = load(loader, base + "/icon.png", "game_7")[1];
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        assertEquals(6, bitmap.getWidth());
        assertEquals(4, bitmap.getHeight());

        assertSame(drawable, load(loader, base + "/icon.png", "game_7")[1]);
        assertEquals(1, served.get());

        assertEquals("failed", load(loader, base + "/missing.png", null)[1]);
        assertEquals("failed", load(loader, "", null)[1]);
        assertNull(loader.cache.get(base + "/missing.png"));
    }
}
