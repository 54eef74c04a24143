package com.cocos.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.TreeSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class FileJobsTest extends GameTest {
    private static final String E = "evalString globalThis.";
    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /** The device's media store: rows in SQLite, each file at its _data path. */
    public static class Media extends ContentProvider {
        private final SQLiteDatabase db = SQLiteDatabase.create(null);

        @Override
        public boolean onCreate() {
            db.execSQL("create table f(_id integer primary key,_data,relative_path,_display_name,"
                    + "mime_type,media_type,date_added,date_modified,date_expires,is_pending)");
            return true;
        }

        private static String where(Uri u, String s) {
            return TextUtils.isDigitsOnly(u.getLastPathSegment()) ? "_id=?" : s;
        }

        private static String[] args(Uri u, String[] a) {
            return TextUtils.isDigitsOnly(u.getLastPathSegment()) ? new String[]{u.getLastPathSegment()} : a;
        }

        @Override
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            return db.query("f", p, where(u, s), args(u, a), null, null, o);
        }

        @Override
        public Uri insert(Uri u, ContentValues v) {
            v = new ContentValues(v);
            String p = v.getAsString("relative_path");
            p = p == null ? "Pictures/" : p.endsWith("/") ? p : p + "/";
            v.put("relative_path", p);
            v.put("_data", new File(Environment.getExternalStorageDirectory(),
                    p + v.getAsString("_display_name")).getPath());
            return ContentUris.withAppendedId(u, db.insert("f", null, v));
        }

        @Override
        public int update(Uri u, ContentValues v, String s, String[] a) {
            return db.update("f", v, where(u, s), args(u, a));
        }

        @Override
        public int delete(Uri u, String s, String[] a) {
            return db.delete("f", where(u, s), args(u, a));
        }

        @Override
        public String getType(Uri u) {
            return null;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri u, String m) throws FileNotFoundException {
            try (Cursor c = query(u, new String[]{"_data"}, null, null, null)) {
                c.moveToFirst();
                File f = new File(c.getString(0));
                f.getParentFile().mkdirs();
                return ParcelFileDescriptor.open(f, ParcelFileDescriptor.parseMode(m));
            }
        }
    }

    private File file(String name) {
        return new File(activity.getFilesDir(), name);
    }

    private static int width(String path) {
        Bitmap b = BitmapFactory.decodeFile(path);
        return b == null ? -1 : b.getWidth();
    }

    private static String read(InputStream in) throws IOException {
        try (InputStream i = in) {
            return new String(i.readAllBytes());
        }
    }

    private Cursor row(String name) {
        Cursor c = activity.getContentResolver().query(MediaStore.Files.getContentUri("external"),
                new String[]{"_data", "relative_path", "mime_type", "is_pending", "date_expires"},
                "_display_name=?", new String[]{name}, null);
        assertTrue(name, c.moveToFirst());
        return c;
    }

    @Test
    public void downloadsReportProgressFinishAndErrors() throws Exception {
        byte[] body = new byte[5000];
        new Random(7).nextBytes(body);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", x -> {
            boolean found = x.getRequestURI().getPath().equals("/a.bin");
            x.sendResponseHeaders(found ? 200 : 404, found ? body.length : -1);
            if (found) {
                x.getResponseBody().write(body);
            }
            x.close();
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        String dir = activity.getFilesDir().getPath();
        try {
            JavaToolClass.HttpLocalDownload(url + "a.bin", "a.bin", dir);
            String finish = awaitScript("httpDownloadFinish(\"a.bin\")");
            List<String> s = script();
            int full = s.indexOf(E + "httpDownload(\"a.bin\",100)");
            assertTrue(s.toString(), full >= 0 && full < s.indexOf(finish));
            assertArrayEquals(body, Files.readAllBytes(file("a.bin").toPath()));
            JavaToolClass.HttpLocalDownload(url + "gone", "a.bin", dir);
            awaitScript(E + "assetBundleError(\"404\",\"a.bin\")");
            assertArrayEquals(body, Files.readAllBytes(file("a.bin").toPath()));

            JavaToolClass.HttpLocalDownload(url + "gone", "n\".bin", dir);
            awaitScript(E + "assetBundleError(\"404\",\"n\\u0022.bin\")");
            JavaToolClass.HttpDownload(url + "a.bin", "h.bin", dir);
            awaitScript(E + "assetBundleError(\"-1\",\"h.bin\")");
            JavaToolClass.HttpImgDownload(url + "a.bin", "i.png", dir);
            awaitScript(E + "httpDownloadError(\"i.png\")");
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void installNewApkHandsTheInstallerAReadableContentUri() throws Exception {
        File apk = new File(activity.getExternalFilesDir(null), "new.apk");
        Files.write(apk.toPath(), "apk".getBytes());
        JavaToolClass.installNewApk(apk.getPath());
        Intent i = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals("application/vnd.android.package-archive", i.getType());
        assertEquals("com.games.BRA801.fileProvider", i.getData().getAuthority());
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, i.getFlags());
        assertEquals("apk", read(activity.getContentResolver().openInputStream(i.getData())));

        Intent share = new Intent();
        FileProviderUtils.setIntentDataAndType(activity, share, "image/png", apk, true);
        assertEquals(i.getData(), share.getData());
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION,
                share.getFlags());
    }

    @Test
    public void unZipExtractsArchivesAndRefusesBadOnes() throws Exception {
        File game = file("src/game");
        new File(game, "sub").mkdirs();
        new File(game, "empty").mkdirs();
        Files.write(new File(game, "a.txt").toPath(), "A".getBytes());
        Files.write(new File(game, "sub/b.txt").toPath(), "B".getBytes());
        String zip = file("game.zip").getPath();
        ZipUtils.ZipFolder(game.getPath(), zip);
        assertEquals("[game/a.txt, game/sub/b.txt]", new TreeSet<>(ZipUtils.GetFileList(zip, false, true)).toString());
        assertEquals("[game/empty]", ZipUtils.GetFileList(zip, true, false).toString());
        assertEquals("B", read(ZipUtils.UpZip(zip, "game/sub/b.txt")));
        File one = file("one");
        ZipUtils.UnZipFolder(zip, one.getPath(), "game/sub/b.txt");
        assertEquals("[b.txt]", Arrays.toString(new File(one, "game/sub").list()));
        assertEquals("B", read(Files.newInputStream(new File(one, "game/sub/b.txt").toPath())));
        File many = file("src/many");
        many.mkdirs();
        for (int i = 0; i < 30; i++) {
            Files.write(new File(many, "" + i).toPath(), new byte[]{1});
        }
        int open = new File("/proc/self/fd").list().length;
        ZipUtils.ZipFolder(many.getPath(), file("many.zip").getPath());
        assertTrue("files left open", new File("/proc/self/fd").list().length - open < 10);

        File out = file("out");
        JavaToolClass.UnZip(zip, out.getPath(), "pack");
        assertTrue(script().contains(E + "unZipFinish(\"pack\")"));
        assertEquals("B", read(Files.newInputStream(new File(out, "game/sub/b.txt").toPath())));
        assertTrue(new File(out, "game/empty").isDirectory());

        String evil = file("evil.zip").getPath();
        try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(evil))) {
            z.putNextEntry(new ZipEntry("../outside.txt"));
            z.write('E');
        }
        JavaToolClass.UnZip(evil, out.getPath(), "evil");
        File cut = file("cut.zip");
        Files.write(cut.toPath(), Arrays.copyOf(Files.readAllBytes(new File(zip).toPath()), 41));
        JavaToolClass.UnZip(cut.getPath(), out.getPath(), "cut");
        List<String> s = script();
        assertTrue(s.toString(), s.contains(E + "assetBundleError(\"-2\",\"evil\")"));
        assertTrue(s.toString(), s.contains(E + "assetBundleError(\"-2\",\"cut\")"));
        assertFalse(file("outside.txt").exists());
        assertTrue(ZipUtils.DeleteFolder(out.getPath()));
        assertFalse(out.exists());
        assertFalse(ZipUtils.DeleteFolder(out.getPath()));
    }

    @Test
    public void picturesAreSavedScaledAndEncoded() throws Exception {
        String dir = activity.getFilesDir() + "/";
        File pic = picture(file("p.png"), 40, 30, false);
        assertNull(JavaToolClass.saveMD5PicToSandBox(pic.getPath(), dir)); // no permission, no hash
        assertFalse(file(".png").exists());
        shadowOf(activity.getApplication()).grantPermissions(STORAGE);
        String md5 = String.format("%032x", new BigInteger(1,
                MessageDigest.getInstance("MD5").digest(Files.readAllBytes(pic.toPath()))));
        assertEquals(md5 + ".png", JavaToolClass.saveMD5PicToSandBox(pic.getPath(), dir));
        assertEquals(40, width(dir + md5 + ".png"));
        String big = JavaToolClass.saveMD5PicToSandBox(picture(file("big.jpg"), 600, 600, true).getPath(), dir);
        assertTrue(big, big.matches("[0-9a-f]{32}\\.jpg") && width(dir + big) < 600 && width(dir + big) > 0);
        assertNull(JavaToolClass.saveMD5PicToSandBox(dir + "none.png", dir));
        Files.write(file("text.png").toPath(), "not a picture".getBytes());
        assertNull(JavaToolClass.saveMD5PicToSandBox(dir + "text.png", dir));
        assertNull(JavaToolClass.saveMD5PicToSandBox(picture(file("p.gif"), 8, 8, false).getPath(), dir));
        assertEquals(dir + "upper.png", JavaToolClass.savePicToSandBox(picture(file("P.PNG"), 8, 8, false).getPath(), dir + "upper.png"));
        assertEquals(8, width(dir + "upper.png"));

        assertEquals("1", JavaToolClass.saveNativeImgByName("native_img1", dir + "n1.jpg"));
        assertTrue(width(dir + "n1.jpg") > 0);
        assertEquals("0", JavaToolClass.saveNativeImgByName("native_img9", dir + "n9.jpg"));
        assertFalse(file("n9.jpg").exists());

        JavaToolClass.copyPicToPublicPath(pic.getPath(), dir + "copy.jpg");
        assertEquals(40, width(dir + "copy.jpg"));
        byte[] png = Base64.decode(JavaToolClass.imageToBase64(pic.getPath()), Base64.DEFAULT);
        assertEquals(40, BitmapFactory.decodeByteArray(png, 0, png.length).getWidth());
        assertEquals("", JavaToolClass.imageToBase64(dir + "none.png"));

        Bitmap b = BitmapFactory.decodeFile(pic.getPath());
        new File(dir, "Pictures").mkdirs(); // the game's own folder
        JavaToolClass.saveAppPrivateFils(b, "own.jpg");
        assertEquals(40, width(dir + "Pictures/own.jpg"));
        Bitmap z = JavaToolClass.zoomImage(b, 20, 10);
        Bitmap h = JavaToolClass.bitMapScale(b, 0.5f);
        assertEquals("20x10 20x15", z.getWidth() + "x" + z.getHeight() + " " + h.getWidth() + "x" + h.getHeight());
    }

    @Test
    public void galleryAndPublicFilesGoToTheMediaStore() throws Exception {
        Robolectric.setupContentProvider(Media.class, "media");
        ShadowApplication app = shadowOf(activity.getApplication());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File root = JavaUtils.getAppRootDirPath();
        assertEquals(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), root);
        File pic = picture(new File(root, "g.png"), 8, 8, false);

        assertEquals("0", JavaToolClass.getExternalFilesDir());
        assertEquals("0", JavaToolClass.savePictureToAlbum(pic.getPath()));
        assertArrayEquals(STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        app.grantPermissions(STORAGE);
        assertEquals(root + "/com.games.BRA801/files", JavaToolClass.getExternalFilesDir());
        assertEquals("1", JavaToolClass.savePictureToAlbum(pic.getPath()));
        List<Intent> sent = app.getBroadcastIntents();
        Intent scan = sent.get(sent.size() - 1);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(Uri.fromFile(pic), scan.getData());

        assertEquals("1", JavaUtils.savePictureToAlbum(pic.getPath(), "album.png"));
        Cursor c = row("album.png");
        assertEquals("[Pictures/coocs/, image/png, 0, null]", Arrays.toString(new String[]{c.getString(1),
                c.getString(2), c.getString(3), c.getString(4)}));
        assertEquals(8, width(c.getString(0)));

        JavaToolClass.saveGamePicToGallery(pic.getPath());
        c = row("QRCode");
        assertEquals("image/jpeg 0", c.getString(2) + " " + c.getString(3));
        assertEquals(8, width(c.getString(0)));
        sent = app.getBroadcastIntents();
        assertEquals(Uri.fromFile(new File(c.getString(0))), sent.get(sent.size() - 1).getData());

        JavaUtils.saveTxt2Public("note.txt", "hello", "");
        Cursor t = JavaUtils.searchTxtFromPublic("Documents", "note.txt");
        assertTrue(t.moveToFirst());
        ContentResolver r = activity.getContentResolver();
        assertEquals("hello", read(r.openInputStream(
                ContentUris.withAppendedId(MediaStore.Files.getContentUri("external"), t.getLong(0)))));
        assertNull(JavaUtils.searchTxtFromPublic("Documents", ""));
    }

    @Test
    public void pickedPictureReachesTheScriptAndCancelSendsNothing() {
        Robolectric.setupContentProvider(Media.class, "media");
        MAppActivity.SelectPicFromGallery();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.intent.getData());
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
        assertFalse(script().toString().contains("getOnePicFromGallery"));

        ContentValues v = new ContentValues();
        v.put("_display_name", "shot.png");
        v.put("relative_path", "DCIM");
        Uri shot = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
        MAppActivity.SelectPicFromGallery();
        pick = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(shot));
        String path = row("shot.png").getString(0);
        assertTrue(path, path.endsWith("/DCIM/shot.png"));
        assertTrue(script().contains(E + "getOnePicFromGallery(\"" + path + "\")"));

        MAppActivity.SelectPicFromGallery();
        pick = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 99)));
        List<String> s = script();
        assertEquals(E + "getOnePicFromGallery(\"\")", s.get(s.size() - 1));
    }
}
