/*
 * Checks the receivers and JavaToolClass helpers that turn window focus, orientation, charging,
 * connectivity and permission results into script messages, read from GameTest's script() list.
 * Broadcasts go through the Robolectric application, and the newest script entry is read right
 * after each send, so every receiver must have finished by the time send returns. Most checks pair
 * a query helper with the message the script gets for the same state, so both are held to the same
 * codes.
 */
package com.cocos.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.provider.Settings;
import android.view.Surface;
import android.view.View;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.List;

public class ReceiverTest extends GameTest {
    private final Application application = RuntimeEnvironment.getApplication();

    /**
     * Returns the newest script message, or null when none has been sent.
     */
    private String last() {
        List<String> s = script();
        return s.isEmpty() ? null : s.get(s.size() - 1);
    }

    /**
     * Broadcasts the action with no extras. Returns the newest message, which is an older one if
     * the receiver sent nothing.
     */
    private String send(String action) {
        application.sendBroadcast(new Intent(action));
        return last();
    }

    @Test
    public void focusHidesSystemUi() {
        View decor = activity.getWindow().getDecorView();
        // Flags are cleared first, so the checks show that losing focus leaves them alone and
        // gaining focus sets them.
        decor.setSystemUiVisibility(0);
        controller.windowFocusChanged(false);
        assertEquals(0, decor.getSystemUiVisibility());
        controller.windowFocusChanged(true);
        int hidden = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        // Masking compares only the three immersive flags and ignores any other flags the code
        // also sets.
        assertEquals(hidden, decor.getSystemUiVisibility() & hidden);
    }

    @Test
    public void orientationReachesScript() {
        // A configuration change through the controller yields landscape() or portrait(). The
        // plain broadcast below yields onOrientationChanged with the rotation in degrees, e.g.
        // ROTATION_270 gives "270".
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        assertEquals("evalString globalThis.landscape()", last());
        RuntimeEnvironment.setQualifiers("+port");
        controller.configurationChange();
        assertEquals("evalString globalThis.portrait()", last());

        shadowOf(activity.getWindowManager().getDefaultDisplay()).setRotation(Surface.ROTATION_270);
        assertEquals(270, JavaToolClass.getRotation());
        assertEquals("evalString globalThis.onOrientationChanged(\"270\")", send(Intent.ACTION_CONFIGURATION_CHANGED));

        // true requests sensor landscape; false requests fixed portrait.
        JavaToolClass.changeOrientation(true);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
        JavaToolClass.changeOrientation(false);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
    }

    @Test
    public void chargingState() {
        // Power connected sends "1" and disconnected sends "0".
        assertEquals("evalString globalThis.batteryStateChange(\"1\")", send(Intent.ACTION_POWER_CONNECTED));
        assertEquals("evalString globalThis.batteryStateChange(\"0\")", send(Intent.ACTION_POWER_DISCONNECTED));

        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED);
        // getBatteryStatus reads the sticky battery broadcast: a nonzero EXTRA_PLUGGED such as USB
        // gives "1" and zero gives "0". The same Intent is reused, and putExtra replaces the
        // earlier value.
        application.sendStickyBroadcast(battery.putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_USB));
        assertEquals("1", JavaToolClass.getBatteryStatus());
        application.sendStickyBroadcast(battery.putExtra(BatteryManager.EXTRA_PLUGGED, 0));
        assertEquals("0", JavaToolClass.getBatteryStatus());
    }

    @Test
    public void networkStateReachesScript() {
        ConnectivityManager cm = application.getSystemService(ConnectivityManager.class);
        // Registers the connectivity receiver that the broadcasts below reach.
        JavaToolClass.setNetWorkListener();
        String[] seen = new String[3];
        // -1 marks no active network and is sent as null network info. Each entry joins the
        // queried state with the broadcast's message, so one array comparison checks both: wifi 2,
        // mobile 1, none 3.
        int[] types = {ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE, -1};
        for (int i = 0; i < 3; i++) {
            shadowOf(cm).setActiveNetworkInfo(types[i] < 0 ? null : ShadowNetworkInfo.newInstance(
                    NetworkInfo.DetailedState.CONNECTED, types[i], 0, true, NetworkInfo.State.CONNECTED));
            seen[i] = JavaToolClass.getNetWorkState() + send(ConnectivityManager.CONNECTIVITY_ACTION);
        }
        assertArrayEquals(new String[]{"2evalString globalThis.netStateChange(\"2\")",
                "1evalString globalThis.netStateChange(\"1\")",
                "3evalString globalThis.netStateChange(\"3\")"}, seen);

        // A disconnected wifi network also counts as state 3.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED));
        assertEquals("3", JavaToolClass.getNetWorkState());
        assertEquals("evalString globalThis.netStateChange(\"3\")", send(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_ETHERNET, 0, true, NetworkInfo.State.CONNECTED));
        // Ethernet produces no message, so the count stays the same.
        int before = script().size();
        send(ConnectivityManager.CONNECTIVITY_ACTION);
        assertEquals(before, script().size());

        controller.pause().stop().destroy();
        // Destroying the activity removes the connectivity receiver.
        assertFalse(shadowOf(application).hasReceiverForIntent(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)));
    }

    @Test
    public void permissionResultsAndChecks() {
        // The message is the request code, then 1 when every result is granted (0) or 2 when any
        // is denied.
        activity.onRequestPermissionsResult(5, new String[]{"a", "b"}, new int[]{0, 0});
        assertEquals("evalString globalThis.onRequestPermissionsResult(\"5|1\")", last());
        activity.onRequestPermissionsResult(3, new String[]{"a", "b"}, new int[]{0, -1});
        assertEquals("evalString globalThis.onRequestPermissionsResult(\"3|2\")", last());

        // Unknown code 9 and ungranted code 3 both give -1, while an ungranted permission checked
        // by name gives 0.
        assertEquals(-1, JavaToolClass.checkPermissions(9));
        assertEquals(-1, JavaToolClass.checkPermissions(3));
        assertEquals(0, JavaToolClass.checkPermissionsByName(Manifest.permission.RECORD_AUDIO));
        // Code 3 requests RECORD_AUDIO under request code 3.
        JavaToolClass.openPermission("3");
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(3, asked.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.RECORD_AUDIO}, asked.requestedPermissions);

        // Once the permissions are granted, neither code 3 nor code 1 nor the external read/write
        // check starts a new request, so the last request stays the earlier one.
        shadowOf(application).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertEquals(1, JavaToolClass.checkPermissions(3));
        assertEquals(1, JavaToolClass.checkPermissionsByName(Manifest.permission.RECORD_AUDIO));
        JavaToolClass.openPermission("3");
        JavaToolClass.openPermission("1");
        assertEquals(asked, shadowOf(activity).getLastRequestedPermission());
        assertFalse(MAppActivity.isGrantExternalRW(activity));
        assertEquals(asked, shadowOf(activity).getLastRequestedPermission());

        // With an external directory present and all-files access set to ignored in app ops,
        // requestPermission opens the all-files-access settings screen for this package with
        // request code 1024.
        ShadowEnvironment.addExternalDir("sdcard");
        AppOpsManager ops = application.getSystemService(AppOpsManager.class);
        shadowOf(ops).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, application.getApplicationInfo().uid,
                application.getPackageName(), AppOpsManager.MODE_IGNORED);
        JavaUtils.requestPermission();
        ShadowActivity.IntentForResult opened = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1024, opened.requestCode);
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, opened.intent.getAction());
        assertEquals("package:com.games.BRA801", opened.intent.getDataString());
    }
}
