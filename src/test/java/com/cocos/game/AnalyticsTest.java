/*
 * Checks the bridge between the game script and the AppsFlyer and Adjust SDKs. It drives the
 * bridge through JsbBridge.callByScript and through the libraries' own callbacks, then reads the
 * answers from the script log that GameTest collects. Before each test, launch clears the static
 * deep-link fields of CocosAppsFlyerLib and CocosAdJustLib and restarts Adjust offline, so every
 * test starts from fresh state. After each test, Adjust is torn down again and AppsFlyer debug
 * logging is switched off. The event test reads AppsFlyer's debug log and Adjust's stored package
 * queue to see exactly what each SDK was handed.
 */
package com.cocos.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.adjust.sdk.ActivityKind;
import com.adjust.sdk.ActivityPackage;
import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.AdjustInstance;
import com.adjust.sdk.IActivityHandler;
import com.adjust.sdk.Util;
import com.appsflyer.AppsFlyerLib;
import com.cocos.lib.JsbBridge;
import com.games.BRA801.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.lang.reflect.Field;
import java.util.List;
import java.util.stream.Collectors;

public class AnalyticsTest extends GameTest {
    @Before
    @Override
    public void launch() {
        // The deep-link fields are static and outlive a test, so they are cleared before the
        // activity starts; otherwise a link pushed in one test would be returned by the getters in
        // the next.
        CocosAppsFlyerLib.deepLinkString = CocosAdJustLib.deepLinkString = null;
        CocosAppsFlyerLib.needPushDeepLinkString = CocosAdJustLib.needPushDeepLinkString = false;
        // Adjust starts afresh for this app, queueing without sending; Android grants INTERNET at install.
        Adjust.getDefaultInstance().teardown();
        Adjust.setOfflineMode(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        // Launching only after the reset means whatever MAppActivity starts finds Adjust torn down
        // and offline.
        super.launch();
    }

    @After
    public void stopSdks() {
        // Tearing Adjust down again keeps its handler out of the next test; debug logging is reset
        // because the event test switches it on for the shared AppsFlyerLib instance.
        Adjust.getDefaultInstance().teardown();
        AppsFlyerLib.getInstance().setDebugLog(false);
    }

    @Test
    public void malformedEventGives20099ForBoth() {
        // Both payloads are cut-off JSON, and each SDK is expected to answer with code 20099;
        // AppsFlyer is called first, so its answer is expected first in the list.
        JsbBridge.callByScript("AppFlyerEvent", "{\"eventName\":");
        JsbBridge.callByScript("OtherEvent", "{\"eventName\":");
        assertEquals(List.of(
                "sendToScript logEventCallBack {\"code\":20099,\"source\":\"AppsFlyer\",\"description\":\"format error\"}",
                "sendToScript logEventCallBack {\"code\":20099,\"source\":\"AdJust\",\"description\":\"format error\"}"),
                // AppsFlyer's background answers to an earlier test may still arrive here.
                script().stream().filter(m -> m.contains("logEventCallBack")).collect(Collectors.toList()));
    }

    @Test
    public void eventReachesAppsFlyerAndAdjustAsNameAndValues() throws Exception {
        // Debug logging makes AppsFlyer write the "preparing data" line parsed below; without it
        // sent stays null and the assertions fail with a NullPointerException.
        AppsFlyerLib.getInstance().setDebugLog(true);
        JsbBridge.callByScript("AppFlyerEvent", "{\"eventName\":\"buy\",\"price\":\"9\",\"n\":3}");
        // Only the code and source are checked, since the rest of the callback text comes from the
        // SDK.
        assertTrue(awaitScript("logEventCallBack").startsWith("sendToScript logEventCallBack {\"code\":40,\"source\":\"AppsFlyer\""));
        JSONObject sent = null;
        // The last "preparing data" line wins, and its JSON runs from the first brace to the end
        // of the message.
        for (String m : logs("AppsFlyer_6.9.0")) {
            if (m.contains("preparing data: ")) sent = new JSONObject(m.substring(m.indexOf('{')));
        }
        assertEquals("buy", sent.getString("eventName"));
        // eventValue arrives as a JSON string nested inside the payload, so it is parsed a second
        // time.
        assertValues(new JSONObject(sent.getString("eventValue")));

        ActivityPackage event = null;
        // Adjust writes its queue from a background thread, so the file is polled up to 100 times,
        // sleeping 100 ms after each miss, for about ten seconds; offline mode keeps the event in
        // the queue instead of sending it.
        for (int t = 0; t < 100 && event == null; t++, Thread.sleep(100)) {
            List<?> queue = Util.readObject(activity, "AdjustIoPackageQueue", "Package queue", List.class);
            for (Object p : queue == null ? List.of() : queue) {
                if (((ActivityPackage) p).getActivityKind() == ActivityKind.EVENT) event = (ActivityPackage) p;
            }
        }
        // The event name becomes Adjust's event token, and the number 3 arrives as the string "3"
        // in both SDKs, as assertValues requires.
        assertEquals("buy", event.getParameters().get("event_token"));
        assertValues(new JSONObject(event.getParameters().get("callback_params")));
    }

    /**
     * Requires exactly the two value keys of the event, both as strings, so eventName must not be
     * copied into the values.
     */
    private static void assertValues(JSONObject values) throws Exception {
        assertEquals(2, values.length());
        assertEquals("9", values.getString("price"));
        assertEquals("3", values.getString("n"));
    }

    @Test
    public void deepLinkGettersGiveEmptyArmThePushAndThenTheLink() throws Exception {
        // Asking before any link has arrived gives an empty string and sets
        // needPushDeepLinkString, so a link that comes later is pushed to the script as
        // deepLinkCallBack.
        assertEquals("", CocosAppsFlyerLib.getDeepLinkData());
        assertTrue(CocosAppsFlyerLib.needPushDeepLinkString);
        assertEquals("", CocosAdJustLib.getAdjustAttributionData());
        assertTrue(CocosAdJustLib.needPushDeepLinkString);

        // A view intent carrying deep_link_value runs AppsFlyer's own deep-link handling, whose
        // result reaches the script asynchronously.
        AppsFlyerLib.getInstance().performOnDeepLinking(
                new Intent(Intent.ACTION_VIEW, Uri.parse("bra801://open?deep_link_value=shop")), activity);
        String pushed = awaitScript("deepLinkCallBack").substring("sendToScript deepLinkCallBack ".length());
        assertEquals("shop", new JSONObject(pushed).getString("deep_link_value"));
        assertEquals(pushed, CocosAppsFlyerLib.getDeepLinkData());

        AdjustAttribution attribution = new AdjustAttribution();
        attribution.campaign = "summer";
        attribution.adgroup = "groupA";
        // Adjust keeps its activity handler in a private field; reflection reaches the configured
        // attribution listener so it can be called directly with a made-up attribution.
        Field handler = AdjustInstance.class.getDeclaredField("activityHandler");
        handler.setAccessible(true);
        ((IActivityHandler) handler.get(Adjust.getDefaultInstance())).getAdjustConfig()
                .onAttributionChangedListener.onAttributionChanged(attribution);
        // The Adjust side pushes campaign and adgroup joined by a bar rather than as JSON.
        assertTrue(script().contains("sendToScript deepLinkCallBack summer|groupA"));
    }

    @Test
    public void inviteLinksAndAppsFlyerUid() throws Exception {
        // The Adjust invite link is built synchronously: the AdjustLink resource with campaign and
        // adgroup appended as query parameters.
        assertEquals(activity.getString(R.string.AdjustLink) + "&campaign=c&adgroup=g",
                CocosAdJustLib.initAppInviteOneLink("c", "g"));
        String uid = CocosAppsFlyerLib.getAppsFlyerUID();
        assertFalse(uid.isEmpty());
        assertEquals(AppsFlyerLib.getInstance().getAppsFlyerUID(activity), uid);
        // The AppsFlyer invite link is built asynchronously and comes back as
        // appInviteOneLinkCallBack with JSON holding code and link; the first argument becomes
        // both af_channel and deep_link_sub1.
        CocosAppsFlyerLib.initAppInviteOneLink("s1", "s2");
        String m = awaitScript("appInviteOneLinkCallBack");
        JSONObject answer = new JSONObject(m.substring(m.indexOf('{')));
        assertEquals("success", answer.getString("code"));
        String link = answer.getString("link");
        assertTrue(link, link.startsWith("https://go.onelink.me/" + activity.getString(R.string.oneLinkId) + "?")
                && link.contains("af_channel=s1&deep_link_sub1=s1&deep_link_sub2=s2"));
    }

    @Test
    public void externalFilesDirNeedsStoragePermission() {
        // With storage mounted but WRITE_EXTERNAL_STORAGE not granted, getExternalFilesDir answers
        // "0"; after the grant it returns a path under the activity's external files directory.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        assertEquals("0", JavaToolClass.getExternalFilesDir());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        String dir = JavaToolClass.getExternalFilesDir();
        assertTrue(dir, dir.startsWith(activity.getExternalFilesDir(null).getPath() + "/"));
    }
}
