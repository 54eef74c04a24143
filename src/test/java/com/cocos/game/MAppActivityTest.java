/*
 * Checks that starting MAppActivity puts the activity into the static app fields of its helper
 * classes and registers the configuration-change and power-connected receivers. It also checks
 * that the activity asks once, with request code 1, for the two external-storage permissions and
 * notification-policy access. It then checks that full teardown unregisters both receivers. Last,
 * it checks that a second instance that is not the task root leaves no power receiver behind
 * either.
 */
package com.cocos.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

public class MAppActivityTest extends GameTest {

    @Test
    public void startSetsUpHelpersReceiversAndAsksForStorage() {
        assertSame(activity, MAppActivity.app);
        assertSame(activity, JavaToolClass.app);
        assertSame(activity, ThirdSDK.app);
        assertSame(activity, JavaUtils.app);
        assertSame(activity, OrientationReceiver.activity);
        ShadowApplication application = shadowOf(RuntimeEnvironment.getApplication());
        assertTrue(application.hasReceiverForIntent(new Intent(Intent.ACTION_CONFIGURATION_CHANGED)));
        assertTrue(application.hasReceiverForIntent(new Intent(Intent.ACTION_POWER_CONNECTED)));
        assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertArrayEquals(new String[]{"android.permission.READ_EXTERNAL_STORAGE",
                        "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.ACCESS_NOTIFICATION_POLICY"},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);

        controller.pause().resume().pause().resume(); // back from the background twice
        // The receivers must outlast the pause and resume cycles above and go only with the full
        // teardown, so the absence checks come after destroy.
        controller.pause().stop().destroy();
        assertFalse(application.hasReceiverForIntent(new Intent(Intent.ACTION_CONFIGURATION_CHANGED)));
        assertFalse(application.hasReceiverForIntent(new Intent(Intent.ACTION_POWER_CONNECTED)));

        // A fresh instance flagged as not the task root runs its whole life cycle, and the power
        // receiver must still be absent afterwards.
        ActivityController<MAppActivity> other = Robolectric.buildActivity(MAppActivity.class);
        shadowOf(other.get()).setIsTaskRoot(false);
        other.setup().pause().stop().destroy();
        assertFalse(application.hasReceiverForIntent(new Intent(Intent.ACTION_POWER_CONNECTED)));
    }
}
