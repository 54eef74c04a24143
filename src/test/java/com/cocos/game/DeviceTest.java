/*
 * Checks device and settings queries on JavaToolClass, JavaUtils, MAppActivity, ThirdSDK and
 * mZaloSDK against Robolectric's shadow services. The areas covered are screen bars and notch
 * height per manufacturer, SIM data gated by SIM state and READ_PHONE_STATE, country and language,
 * Wi-Fi address, notification permission, and resource-backed settings. JavaToolClass keeps screen
 * results in static fields, so forgetScreen clears them around every test. Most getters answer
 * with strings, using "0" and "1" for no and yes.
 */
package com.cocos.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AppOpsManager;
import android.graphics.Insets;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.view.DisplayCutout;
import android.view.WindowInsets;

import com.games.BRA801.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.util.ReflectionHelpers;

public class DeviceTest extends GameTest {

    /**
     * Running both before and after keeps cached screen values from any earlier test out of these
     * assertions.
     */
    @Before
    @After
    public void forgetScreen() {
        ReflectionHelpers.setStaticField(JavaToolClass.class, "safeHeight", 0);
        ReflectionHelpers.setStaticField(JavaToolClass.class, "mHasCheckAllScreen", false);
    }

    /**
     * Changing only the manufacturer lets the same screen be measured by each maker's branch of
     * getNotchHeight.
     */
    private static String notch(String maker) {
        ShadowBuild.setManufacturer(maker);
        return JavaToolClass.getNotchHeight();
    }

    /**
     * At xhdpi one dp is two pixels, which is why dip2px(10) gives 20 below.
     */
    @Test
    @Config(qualifiers = "w360dp-h800dp-xhdpi")
    public void notchAndBarsPerMaker() {
        String bar = JavaToolClass.getNavigationBarHeight();
        assertEquals("48", bar);
        assertEquals(48, JavaToolClass.getStatusBarHeight(activity));
        // Without a cutout these makers report "0", while the ones in the next loop fall back to
        // the navigation bar height.
        for (String maker : new String[]{"HUAWEI", "vivo", "samsung", "Xiaomi"}) {
            assertEquals(maker, "0", notch(maker));
        }
        for (String maker : new String[]{"OPPO", "realme", "Google"}) {
            assertEquals(maker, bar, notch(maker));
        }

        // Once a cutout with left 40 and top 30 is applied to the decor view, the notch comes from
        // the cutout, and the expected value is the left inset of 40, not the top of 30.
        DisplayCutout cutout = new DisplayCutout(Insets.of(40, 30, 0, 0), null, null, null, null);
        activity.getWindow().getDecorView().dispatchApplyWindowInsets(
                new WindowInsets.Builder().setDisplayCutout(cutout).build());
        assertEquals("40", notch("Xiaomi"));
        assertEquals(20, JavaToolClass.dip2px(10));

        // The 800 dp height is 1600 px against a 720 px width and counts as all-screen; after the
        // real height shrinks to 1000 px, the cached flag must be cleared for the check to run
        // again and answer "0".
        assertEquals("1", JavaToolClass.isAllScreenDevice());
        shadowOf(activity.getWindowManager().getDefaultDisplay()).setRealHeight(1000);
        ReflectionHelpers.setStaticField(JavaToolClass.class, "mHasCheckAllScreen", false);
        assertEquals("0", JavaToolClass.isAllScreenDevice());
    }

    @Test
    @Config(qualifiers = "pt-rBR")
    public void deviceAndLocale() {
        TelephonyManager tm = activity.getSystemService(TelephonyManager.class);
        // With no SIM, the number and operator come back empty even though the shadow holds
        // values.
        shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_ABSENT);
        shadowOf(tm).setLine1Number("5511");
        shadowOf(tm).setSimOperatorName("Op");
        assertEquals("0", JavaToolClass.readSIMCard());
        assertEquals("", JavaToolClass.getMyNumber());
        assertEquals("", JavaToolClass.getSimOperatorName());
        shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_READY);
        assertEquals("1", JavaToolClass.readSIMCard());
        // With a SIM but no READ_PHONE_STATE, the number getter returns the NOT_PERMISSINO marker
        // instead of the number.
        assertEquals("NOT_PERMISSINO", JavaToolClass.getMyNumber());
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        assertEquals("5511", JavaToolClass.getMyNumber());
        assertEquals("Op", JavaToolClass.getSimOperatorName());

        // getCountryZipCode upper-cases the SIM country, while getCountry returns it unchanged
        // and, when it is empty, falls back to the language of the pt-rBR locale.
        shadowOf(tm).setSimCountryIso("br");
        assertEquals("BR", JavaToolClass.getCountryZipCode());
        assertEquals("br", JavaUtils.getCountry());
        shadowOf(tm).setSimCountryIso("");
        assertEquals("pt", JavaUtils.getCountry());
        assertEquals("pt", JavaUtils.getLocalLanguage());

        WifiManager wifi = activity.getApplicationContext().getSystemService(WifiManager.class);
        DhcpInfo dhcp = new DhcpInfo();
        // The server address is an int in DhcpInfo's byte order, which getWifiIp formats as dotted
        // decimal; with Wi-Fi disabled it returns null.
        dhcp.serverAddress = 0x0100007F;
        shadowOf(wifi).setDhcpInfo(dhcp);
        assertEquals("127.0.0.1", JavaUtils.getWifiIp());
        wifi.setWifiEnabled(false);
        assertNull(JavaUtils.getWifiIp());

        assertTrue(MAppActivity.isNotificationEnabled(activity));
        // OP_POST_NOTIFICATION is not public API, so its value is read reflectively; setting it to
        // MODE_IGNORED for this app's uid makes isNotificationEnabled false.
        int op = ReflectionHelpers.getStaticField(AppOpsManager.class, "OP_POST_NOTIFICATION");
        shadowOf(activity.getSystemService(AppOpsManager.class)).setMode(op,
                activity.getApplicationInfo().uid, activity.getPackageName(), AppOpsManager.MODE_IGNORED);
        assertFalse(MAppActivity.isNotificationEnabled(activity));

        assertEquals("35", JavaToolClass.getSystemVersion());
        // On a system that is not Harmony, the version is empty and isHarmonyOs is false.
        assertEquals("", JavaUtils.getHarmonyVersion());
        assertFalse(JavaUtils.isHarmonyOs());
    }

    /**
     * Every getter result passed in must equal the string resource res.
     */
    private void same(int res, String... got) {
        for (String g : got) {
            assertEquals(activity.getString(res), g);
        }
    }

    /**
     * Where MAppActivity and JavaToolClass both expose a setting, the two must agree with each
     * other and with the resource.
     */
    @Test
    public void settingsGiveResourceStrings() {
        same(R.string.appId, MAppActivity.GetAppID(), JavaToolClass.getAppID());
        same(R.string.channelId, MAppActivity.GetChannelId(), JavaToolClass.getChannelId());
        same(R.string.init_cdn_link, MAppActivity.GetInitCdnLink(), JavaToolClass.getInitCdnLink());
        same(R.string.official_link, MAppActivity.GetOfficialLink(), JavaToolClass.getOfficialLink());
        same(R.string.feedback_link, MAppActivity.GetFeedbackLink(), JavaToolClass.getFeedbackLink());
        same(R.string.sdkVer, MAppActivity.getNativeVer(), JavaToolClass.getNativeVer());
        same(R.string.lineChannelId, MAppActivity.GetLineChannelId(), ThirdSDK.getlineChannelId());
        same(R.string.localLanguage, MAppActivity.GetLocalLanguage());
        same(R.string.publish_type, MAppActivity.GetPublishType());
        same(R.string.openQsu, MAppActivity.GetOpenQSu());
        same(R.string.inviteUid, MAppActivity.GetInivitUid());
        same(R.string.facebook_app_id, ThirdSDK.getFBAppID());
        same(R.string.facebook_client_token, ThirdSDK.getFBToken());
        same(R.string.appID, mZaloSDK.getZaloId());
        // getIclauncher returns the resource id itself, not a string.
        assertEquals(R.mipmap.ic_launcher, MAppActivity.getIclauncher());
    }

    @Test
    public void clipboardRoundTrip() {
        // The clipboard starts empty; a non-ASCII character and quotes check that text comes back
        // unchanged.
        assertEquals("", JavaToolClass.getClipBoardContents());
        JavaToolClass.copyTextToClipboard1("código \"7\"");
        assertEquals("código \"7\"", JavaToolClass.getClipBoardContents());
    }
}
