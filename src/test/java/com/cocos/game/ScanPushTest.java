/*
 * Covers the QR, scanner, push and emulator helpers. Generated QR images are decoded back with
 * ZXing and compared with their content. The scanner's result is traced to the script, while
 * Firebase messages and tokens are fed through FcmBroadcastProcessor to the bound ThirdSDKMsg
 * service and checked in its log. Build values decide the emulator check.
 */
package com.cocos.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.games.BRA801.R;
import com.google.firebase.messaging.FcmBroadcastProcessor;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.huawei.hms.ml.scan.HmsScan;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

public class ScanPushTest extends GameTest {

    /**
     * First requires the two bytes every JPEG file starts with. It then passes the pixels to
     * ZXing's QR reader with TRY_HARDER, which throws if no code is found.
     */
    private static String decode(File f) throws Exception {
        byte[] b = Files.readAllBytes(f.toPath());
        assertEquals((byte) 0xFF, b[0]);
        assertEquals((byte) 0xD8, b[1]);
        Bitmap bm = BitmapFactory.decodeFile(f.getPath());
        int w = bm.getWidth(), h = bm.getHeight();
        int[] px = new int[w * h];
        bm.getPixels(px, 0, w, 0, 0, w, h);
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, px))),
                Collections.singletonMap(DecodeHintType.TRY_HARDER, Boolean.TRUE)).getText();
    }

    @Test
    public void qrCodesDecodeBackToTheirContent() throws Exception {
        File logo = new File(activity.getFilesDir(), "logo.jpg");
        File plain = new File(activity.getFilesDir(), "plain.jpg");
        File empty = new File(activity.getFilesDir(), "empty.jpg");
        // Content with quotes, query characters and a non-ASCII letter must decode back unchanged,
        // and empty content must write no file.
        JavaToolClass.CreateQRCode("https://example.com/i?u=7&n=\"\u00e9\"", logo.getPath());
        JavaToolClass.CreateQRCodeDelLogo("invite 42", plain.getPath());
        JavaToolClass.CreateQRCode("", empty.getPath());
        assertEquals("https://example.com/i?u=7&n=\"\u00e9\"", decode(logo));
        assertEquals("invite 42", decode(plain));
        assertFalse(empty.exists());
        Bitmap icon = BitmapFactory.decodeResource(activity.getResources(), R.mipmap.ic_launcher);
        // The logo image's pixel at (200, 200) is compared with the launcher icon's centre. A
        // summed RGB difference under 60 tolerates small changes in colour.
        int a = icon.getPixel(icon.getWidth() / 2, icon.getHeight() / 2);
        int b = BitmapFactory.decodeFile(logo.getPath()).getPixel(200, 200);
        assertTrue(Math.abs(Color.red(a) - Color.red(b)) + Math.abs(Color.green(a) - Color.green(b))
                + Math.abs(Color.blue(a) - Color.blue(b)) < 60);
    }

    @Test
    public void scanStartsScannerAndItsAnswerReachesScript() {
        JavaToolClass.OpenScanQR();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("com.huawei.hms.hmsscankit.SCAN", started.intent.getAction());
        // The cancelled result adds nothing. Only the OK result reaches the script, with its
        // quotes backslash-escaped inside the JS string.
        int before = script().size();
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_CANCELED,
                new Intent().putExtra("SCAN_RESULT", new HmsScan("no")));
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK,
                new Intent().putExtra("SCAN_RESULT", new HmsScan("say \"hi\"")));
        List<String> s = script();
        assertEquals(List.of("evalString globalThis.getQRCode(\"say \\\"hi\\\"\")"), s.subList(before, s.size()));
    }

    @Test
    public void pushTokenFailureIsLoggedAndMessagesReachTheService() throws Exception {
        // Android binds the service that Firebase hands messages and tokens to.
        shadowOf(activity.getApplication()).setComponentNameAndServiceForBindService(new ComponentName(activity, ThirdSDKMsg.class),
                Robolectric.buildService(ThirdSDKMsg.class).create().get().onBind(null));
        // Each process call is handled as a received broadcast: a data message with a notification
        // body, a message with only a sender, and a new token.
        FcmBroadcastProcessor fcm = new FcmBroadcastProcessor(activity);
        Intent receive = new Intent("com.google.android.c2dm.intent.RECEIVE");
        fcm.process(new Intent(receive).putExtra("from", "sender").putExtra("score", "7")
                .putExtra("gcm.n.e", "1").putExtra("gcm.n.body", "hello"));
        fcm.process(new Intent(receive).putExtra("from", "quiet"));
        fcm.process(new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", "t2"));
        // Polls up to about 10 s, until the service has logged all five lines and the js log shows
        // the token failure.
        for (int i = 0; i < 200 && !(logs("MyFirebaseMsgService").size() == 5
                && logs("js").contains("Fetching FCM registration token failed")); i++) {
            script();
            Thread.sleep(50);
        }
        // No Play services here to register with.
        assertTrue(ShadowLog.getLogsForTag("js").toString().contains("MISSING_INSTANCEID_SERVICE"));
        // The data payload is logged as a map, and the bare message logs only its sender.
        assertEquals(List.of("From: sender", "Message data payload: {score=7}", "Message Notification Body: hello",
                "From: quiet", "Refreshed token: t2"), logs("MyFirebaseMsgService"));
    }

    @Test
    public void emulatorIsToldByBuildValues() {
        // Default build values are not taken for an emulator, but "ranchu" hardware is.
        assertFalse(JavaUtils.isEmulator());
        ShadowBuild.setHardware("ranchu");
        assertTrue(JavaUtils.isEmulator());
    }
}
