/*
 * Drives the OSS upload, download, copy, list and bucket calls against a local OssServer whose
 * buckets are directories under the app's files/oss. Results are checked three ways: by the files
 * that appear there, by the messages handed to the script, and by lines logged under the SDK tag.
 * The OSS work finishes on other threads, so each helper polls in 50 ms steps, up to 200 times
 * (about 10 s), before it fails. Every test calls init first, which points the client at the
 * server through MAppActivity.AliOssInit and writes the 40 by 30 picture that gets uploaded. The
 * server is closed after each test.
 */
package com.cocos.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;

import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.common.auth.OSSPlainTextAKSKCredentialProvider;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import ossserver.OssServer;

public class OssServiceTest extends GameTest {
    private static final String UP = "evalString globalThis.ossUploadSuc(\"";
    private static final String GET = "evalString globalThis.getOnePicByOss(\"";
    private static final String SDK = "OSS-Android-SDK"; // the SDK's log tag
    /**
     * Null at the start of each test. The first init creates it and later init calls reuse it, so
     * switching buckets keeps the same endpoint and files on disk.
     */
    private OssServer oss;

    @After
    public void stopOss() {
        oss.close();
    }

    // The local OSS service, its buckets under files/oss, with the bucket made
    private String init(String bucket) throws Exception {
        File root = new File(activity.getFilesDir(), "oss");
        oss = oss == null ? new OssServer(root) : oss;
        new File(root, bucket).mkdirs();
        MAppActivity.AliOssInit("ak", "sk", "token", oss.endpoint(), bucket);
        return picture(new File(activity.getCacheDir(), "up.png"), 40, 30, false).getPath();
    }

    /**
     * Shared download target for every download call; the failure tests check that it is never
     * created.
     */
    private String out() {
        return new File(activity.getCacheDir(), "down.jpg").getPath();
    }

    /**
     * Returns all lines under the tag joined by newlines once they contain the text, so callers
     * can search the whole log further.
     */
    private static String awaitLog(String tag, String text) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            String all = String.join("\n", logs(tag));
            if (all.contains(text)) {
                return all;
            }
            Thread.sleep(50);
        }
        throw new AssertionError(tag + " never logged " + text);
    }

    /**
     * Reads the private mService field by reflection, so the test can call OssService methods
     * directly on the instance the activity uses.
     */
    private OssService service() throws Exception {
        Field f = MAppActivity.class.getDeclaredField("mService");
        f.setAccessible(true);
        return (OssService) f.get(activity);
    }

    /**
     * Waits up to about 10 s for the file, then asserts with its path as the message so a timeout
     * names the missing object.
     */
    private static void awaitFile(File f) throws InterruptedException {
        for (int i = 0; i < 200 && !f.isFile(); i++) {
            Thread.sleep(50);
        }
        assertTrue(f.getPath(), f.isFile());
    }

    @Test
    public void otherCallsReachTheStorage() throws Exception {
        String pic = init("pics");
        OssService s = service();
        List<String> posted = new CopyOnWriteArrayList<>();
        // An HTTP server on a free loopback port serves as the upload callback address. It records
        // the path and body of each post and answers 200 with no body.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", x -> {
            posted.add(x.getRequestURI() + " " + new String(x.getRequestBody().readAllBytes()));
            x.sendResponseHeaders(200, -1);
            x.close();
        });
        server.start();
        try {
            s.setCallbackAddress("http://127.0.0.1:" + server.getAddress().getPort() + "/cb");
            MAppActivity.UploadOssPic("up.png", pic);
            awaitScript("success|up.png");
            // Exactly one post with filename set to the key shows the callback fired once for the
            // upload.
            assertEquals(List.of("/cb filename=up.png"), posted);
        } finally {
            server.stop(0);
        }
        // Objects are stored as files named by their key under the bucket directory, so these
        // checks read the disk directly.
        File root = new File(activity.getFilesDir(), "oss/pics");
        s.asyncMultipartUpload("multi.png", Uri.fromFile(new File(pic)));
        s.imagePersist("pics", "up.png", "pics", "kept.png", "image/resize,w_10");
        s.headObject("up.png");
        awaitFile(new File(root, "multi.png"));
        awaitFile(new File(root, "kept.png"));
        // headObject only logs, so the logged object size must equal the byte length of the local
        // picture.
        awaitLog(SDK, "object Size: " + new File(pic).length());
        // root/../other is the sibling bucket directory "other". A resumable upload stores its
        // object under the fixed key resumableObject.
        new File(root, "../other").mkdirs();
        s.setBucketName("other");
        s.asyncResumableUpload(pic);
        awaitFile(new File(root, "../other/resumableObject"));
        // A second server with its own root. After initOss swaps the client, the next resumable
        // upload must land in this server's files.
        File two = new File(activity.getFilesDir(), "oss2");
        new File(two, "other").mkdirs();
        try (OssServer oss2 = new OssServer(two)) {
            s.initOss(new OSSClient(activity, oss2.endpoint(), new OSSPlainTextAKSKCredentialProvider("a", "b")));
            s.asyncResumableUpload(pic);
            awaitFile(new File(two, "other/resumableObject"));
        }
    }

    @Test
    public void uploadedPictureDownloadsToThePath() throws Exception {
        MAppActivity.UploadOssPic("a/b.png", init("pics"));
        assertEquals(UP + "success|a/b.png\")", awaitScript("ossUploadSuc"));
        MAppActivity.DownloadOssPic("a/b.png", out());
        assertEquals(GET + "success\")", awaitScript("getOnePicByOss"));
        // Two calls give exactly two messages, with no duplicate or extra callback.
        assertEquals(2, script().size());
        Bitmap b = BitmapFactory.decodeFile(out());
        assertEquals(40, b.getWidth());
        assertEquals(30, b.getHeight());
        int c = b.getPixel(20, 15);
        // The thresholds (red above 200, green and blue below 60) accept a strongly red centre
        // rather than one exact colour value.
        assertTrue(Color.red(c) > 200 && Color.green(c) < 60 && Color.blue(c) < 60);
    }

    @Test
    public void emptyKeySendsNothingAndFailuresReachTheScript() throws Exception {
        List<Thread> threads = new CopyOnWriteArrayList<>(); // that hand the script a message
        PrintStream stream = ShadowLog.stream;
        // Swaps Robolectric's log stream for one that records the printing thread of every line
        // mentioning globalThis. The finally block restores the original stream even if a check
        // throws.
        ShadowLog.stream = new PrintStream(OutputStream.nullOutputStream()) {
            @Override
            public void println(String line) {
                if (line.contains("globalThis.")) {
                    threads.add(Thread.currentThread());
                }
            }
        };
        try {
            failures();
        } finally {
            ShadowLog.stream = stream;
        }
        // Three script messages are expected (upload success, missing key, invalid bucket), and
        // each must have been printed on the main thread.
        assertEquals(Collections.nCopies(3, Looper.getMainLooper().getThread()), threads);
    }

    private void failures() throws Exception {
        String pic = init("pics");
        MAppActivity.UploadOssPic("a.png", pic);
        awaitScript("success|a.png");
        // Empty keys start no upload or download and send no message, which the count of 3 at the
        // end confirms.
        MAppActivity.UploadOssPic("", pic);
        MAppActivity.DownloadOssPic("", out());
        MAppActivity.DownloadOssPic("none.png", out());
        // A missing key reports the service exception's error code, and no download file is left
        // behind.
        assertEquals(GET + "failed|serviceException ErrorCode:NoSuchKey\")", awaitScript("getOnePicByOss"));
        assertFalse(new File(out()).exists());

        // A bucket name with a space is rejected by the client; init reuses the same server.
        init("bad bucket");
        MAppActivity.UploadOssPic("k.png", pic);
        String m = awaitScript("failed|k.png");
        // In the failure text, the key is separated from the reason by a full-width vertical bar,
        // not by '|'.
        assertTrue(m, m.startsWith(UP + "failed|k.png\uFF5CclientExcepion ErrorCode:"));
        assertTrue(m, m.contains("The bucket name is invalid"));
        assertEquals(3, script().size());
    }

    @Test
    public void listFoldsByPrefixAndDelimiterAndNotEmptyBucketIsDeleted() throws Exception {
        String pic = init("pics");
        // The keys are chosen so that a prefix and a delimiter can separate them: one sits
        // directly under the android prefix, one sits inside a deeper folder, and one lies
        // outside.
        for (String k : new String[]{"android1.png", "android/a/b.png", "other.png"}) {
            MAppActivity.UploadOssPic(k, pic);
            awaitScript("success|" + k);
        }
        OssService s = service();
        // After this call the scratch bucket directory is gone, while objects in pics stay
        // untouched.
        s.deleteNotEmptyBucket("scratch", pic);
        awaitLog(SDK, "Success!");
        File root = new File(activity.getFilesDir(), "oss");
        assertFalse(new File(root, "scratch").exists());
        assertTrue(new File(root, "pics/other.png").isFile());

        // The listing logs one line per object. Only android1.png may appear, so other.png must
        // fall outside the prefix and android/a/b.png must be folded by the delimiter instead of
        // listed.
        s.asyncListObjectsWithBucketName();
        awaitLog(SDK, "object: android1.png ");
        for (String line : logs(SDK)) {
            assertFalse(line, line.contains("object: ") && (line.contains("other") || line.contains("android/")));
        }
    }
}
