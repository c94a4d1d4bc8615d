/*
 * Checks which source folder the activity opens, what HSAssetsPathHandler serves from the stored
 * copy, and how a zip that the page asks for replaces that copy. Downloads go to an HttpServer on
 * the loopback interface, so HSAssetsManager's real worker thread runs. The test then polls the
 * main looper until the bridge's answer is evaluated.
 */
package com.welveto.hacksla_android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;

public class HSAssetsManagerTest extends AppTest {

    static String loadedSource(MainActivity activity) {
        // Index 3 is the first path segment, the source folder, because the scheme, the gap
        // between its two slashes and the host come first.
        return shadowOf(webView(activity)).getLastLoadedUrl().split("/")[3];
    }

    static byte[] served(String path) throws Exception {
        // Calls the handler directly, so a missing file gives a null response and this line throws
        // NullPointerException.
        return new HSAssetsPathHandler().handle(path).getData().readAllBytes();
    }

    @Test
    public void storedCopyIsServedAndOpenedOnlyWhenItExistsUnlessTheSourceIsNamed() throws Exception {
        MainActivity activity = start();
        // With no stored copy, an empty name opens baseSource, while a named htmlSource opens
        // regardless.
        activity.loadWebView("");
        assertEquals("baseSource", loadedSource(activity));
        activity.loadWebView("htmlSource");
        assertEquals("htmlSource", loadedSource(activity));

        File stored = HSAssetsManager.getHtmlSourcePath();
        stored.mkdirs();
        Files.write(new File(stored, "index.html").toPath(), "stored".getBytes());

        // Once the directory exists, the empty name switches to htmlSource.
        activity.loadWebView("");
        assertEquals("htmlSource", loadedSource(activity));
        assertEquals("text/html", new HSAssetsPathHandler().handle("index.html").getMimeType());
        assertArrayEquals("stored".getBytes(), served("index.html"));
        assertNull(new HSAssetsPathHandler().handle("missing.js"));
        // The bridge posts the call, so idle runs it before the URL is read.
        bridge(activity).loadWebView("baseSource");
        idle();
        assertEquals("baseSource", loadedSource(activity));
    }

    @Test
    public void pageUpdateUnpacksTheZipIntoTheStoredCopy() throws Exception {
        ByteArrayOutputStream zipBytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(zipBytes)) {
            zip.putNextEntry(new ZipEntry("index.html"));
            zip.write("update".getBytes());
            zip.putNextEntry(new ZipEntry("js/game.js"));
            zip.write("start();".getBytes());
        }
        MainActivity activity = start();

        // The zip holds no directory entries, so js is created from the file's parent path during
        // unpacking.
        assertEquals("succeed", download(activity, zipBytes.toByteArray()));
        assertArrayEquals("update".getBytes(), served("index.html"));
        assertArrayEquals("start();".getBytes(), served("js/game.js"));
        bridge(activity).loadWebView("");
        idle();
        assertEquals("htmlSource", loadedSource(activity));
    }

    @Test
    public void pageUpdateThatIsNotFoundFailsAndLeavesNoStoredCopy() throws Exception {
        MainActivity activity = start();

        assertEquals("failed", download(activity, null));
        // A failed fetch deletes only the .download folder; no stored copy existed before, so none
        // exists after.
        assertFalse(HSAssetsManager.isExistsHtmlSourcePath());
    }

    /** Asks the bridge for a zip that a loopback server answers with, or with 404 for null. */
    private static String download(MainActivity activity, byte[] zip) throws Exception {
        // Port 0 asks for any free port, which is read back below to build the URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/htmlSource.zip", exchange -> {
            // A length of -1 tells HttpServer that the 404 has no body.
            exchange.sendResponseHeaders(zip == null ? 404 : 200, zip == null ? -1 : zip.length);
            if (zip != null) exchange.getResponseBody().write(zip);
            exchange.close();
        });
        server.start();
        try {
            bridge(activity).downloadHtmlSource("http://127.0.0.1:" + server.getAddress().getPort() + "/htmlSource.zip", "onUpdated");
            // The fetch runs on its own thread: the main looper is idled until the page hears.
            for (int i = 0; i < 500 && shadowOf(webView(activity)).getLastEvaluatedJavascript() == null; i++) {
                // At most 500 rounds of 20 ms, about 10 seconds, before pageResult asserts anyway.
                Thread.sleep(20);
                idle();
            }
            return pageResult(activity, "onUpdated");
        } finally {
            // stop(0) closes at once without waiting for open exchanges.
            server.stop(0);
        }
    }
}
