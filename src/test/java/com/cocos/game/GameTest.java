package com.cocos.game;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;

import com.cocos.lib.JsbBridge;
import com.google.firebase.provider.FirebaseInitProvider;
import com.facebook.internal.FacebookInitProvider;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/** Launches MAppActivity as Android does and reads what the script side receives. */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTest {
    static {
        // The SDKs' servers stay out of reach: a connection to any host but this machine goes to a
        // closed loopback port.
        Proxy closed = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                // Port 0 cannot be connected to, so every proxied request fails.
                return List.of("127.0.0.1".equals(uri.getHost()) ? Proxy.NO_PROXY : closed);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress sa, IOException e) {
            }
        });
    }

    protected ActivityController<MAppActivity> controller;
    protected MAppActivity activity;

    @Before
    public void launch() {
        // Android creates the manifest's providers, Robolectric doesn't.
        Robolectric.buildContentProvider(FirebaseInitProvider.class).create();
        Robolectric.setupContentProvider(FacebookInitProvider.class);
        controller = Robolectric.buildActivity(MAppActivity.class).setup();
        activity = controller.get();
    }

    /** Every message logged under tag so far. */
    protected static List<String> logs(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    /** Runs what was posted to the game thread, then gives every evalString and sendToScript so far. */
    protected static List<String> script() {
        // Messages appear only after the posted work runs, so every read idles the looper first.
        shadowOf(Looper.getMainLooper()).idle();
        return logs(JsbBridge.TAG);
    }

    /** Writes a w x h picture, red or noise, as PNG or JPEG by the file's name. */
    protected static File picture(File f, int w, int h, boolean noise) throws IOException {
        // Noise pixels get their alpha forced to FF so every pixel is opaque, and the fixed seed
        // draws the same picture on every run.
        int[] px = new int[w * h];
        Random r = new Random(1);
        for (int i = 0; i < px.length; i++) {
            px[i] = noise ? r.nextInt() | 0xFF000000 : 0xFFFF0000;
        }
        try (FileOutputStream out = new FileOutputStream(f)) {
            // Quality 100 matters only for JPEG; PNG ignores it.
            Bitmap.createBitmap(px, w, h, Bitmap.Config.ARGB_8888).compress(
                    f.getName().endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, out);
        }
        return f;
    }

    /** Waits up to ten seconds for background work to send the script a message containing text. */
    protected static String awaitScript(String text) throws InterruptedException {
        // 200 tries spaced 50 ms apart make up the ten seconds, and each try calls script so the
        // main looper is idled in between.
        for (int i = 0; i < 200; i++) {
            for (String message : script()) {
                if (message.contains(text)) {
                    return message;
                }
            }
            Thread.sleep(50);
        }
        // The failure lists every message received, to show what arrived instead.
        throw new AssertionError("the script never received " + text + ", only " + script());
    }
}
