package com.cocos.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import d.a.a.a.a.OssClientImpl;
import d.a.a.a.a.i.f.PlainCredentialProvider;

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

public class OssServiceTest extends GameTest {
    private static final String UP = "evalString globalThis.ossUploadSuc(\"";
    private static final String GET = "evalString globalThis.getOnePicByOss(\"";

    private String init(String bucket) throws Exception {
        MAppActivity.AliOssInit("ak", "sk", "token", "https://oss.test", bucket);
        return picture(new File(activity.getCacheDir(), "up.png"), 40, 30, false).getPath();
    }

    private String out() {
        return new File(activity.getCacheDir(), "down.jpg").getPath();
    }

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

    private OssService service() throws Exception {
        Field f = MAppActivity.class.getDeclaredField("mService");
        f.setAccessible(true);
        return (OssService) f.get(activity);
    }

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
            assertEquals(List.of("/cb filename=up.png"), posted);
        } finally {
            server.stop(0);
        }
        File root = new File(activity.getFilesDir(), "oss/oss.test/pics");
        s.asyncMultipartUpload("multi.png", Uri.fromFile(new File(pic)));
        s.imagePersist("pics", "up.png", "pics", "kept.png", "image/resize,w_10");
        s.headObject("up.png");
        awaitFile(new File(root, "multi.png"));
        awaitFile(new File(root, "kept.png"));
        awaitLog("headObject", "object Size: " + new File(pic).length());
        s.setBucketName("other");
        s.asyncResumableUpload(pic);
        awaitFile(new File(root, "../other/resumableObject"));
        s.initOss(new OssClientImpl(activity, "https://oss2.test", new PlainCredentialProvider("a", "b")));
        s.asyncResumableUpload(pic);
        awaitFile(new File(activity.getFilesDir(), "oss/oss2.test/other/resumableObject"));
    }

    @Test
    public void uploadedPictureDownloadsToThePath() throws Exception {
        MAppActivity.UploadOssPic("a/b.png", init("pics"));
        assertEquals(UP + "success|a/b.png\")", awaitScript("ossUploadSuc"));
        MAppActivity.DownloadOssPic("a/b.png", out());
        assertEquals(GET + "success\")", awaitScript("getOnePicByOss"));
        assertEquals(2, script().size());
        Bitmap b = BitmapFactory.decodeFile(out());
        assertEquals(40, b.getWidth());
        assertEquals(30, b.getHeight());
        int c = b.getPixel(20, 15);
        assertTrue(Color.red(c) > 200 && Color.green(c) < 60 && Color.blue(c) < 60);
    }

    @Test
    public void emptyKeySendsNothingAndFailuresReachTheScript() throws Exception {
        List<Thread> threads = new CopyOnWriteArrayList<>(); // that hand the script a message
        PrintStream stream = ShadowLog.stream;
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
        assertEquals(Collections.nCopies(3, Looper.getMainLooper().getThread()), threads);
    }

    private void failures() throws Exception {
        String pic = init("pics");
        MAppActivity.UploadOssPic("a.png", pic);
        awaitScript("success|a.png");
        MAppActivity.UploadOssPic("", pic);
        MAppActivity.DownloadOssPic("", out());
        MAppActivity.DownloadOssPic("none.png", out());
        assertEquals(GET + "failed|serviceException ErrorCode:NoSuchKey\")", awaitScript("getOnePicByOss"));
        assertFalse(new File(out()).exists());

        init("bad bucket");
        MAppActivity.UploadOssPic("k.png", pic);
        String m = awaitScript("failed|k.png");
        assertTrue(m, m.startsWith(UP + "failed|k.png\uFF5CclientExcepion ErrorCode:"));
        assertTrue(m, m.contains("Invalid bucket name"));
        assertEquals(3, script().size());
    }

    @Test
    public void listFoldsByPrefixAndDelimiterAndNotEmptyBucketIsDeleted() throws Exception {
        String pic = init("pics");
        for (String k : new String[]{"android1.png", "android/a/b.png", "other.png"}) {
            MAppActivity.UploadOssPic(k, pic);
            awaitScript("success|" + k);
        }
        OssService s = service();
        s.asyncListObjectsWithBucketName();

        s.deleteNotEmptyBucket("scratch", pic);
        awaitLog("DeleteBucket", "Success!");
        File root = new File(activity.getFilesDir(), "oss/oss.test");
        assertFalse(new File(root, "scratch").exists());
        assertTrue(new File(root, "pics/other.png").isFile());

        String list = awaitLog("AyncListObjects", "object: android1.png ");
        assertFalse(list, list.contains("other") || list.contains("android/"));
    }
}
