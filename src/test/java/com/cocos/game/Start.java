/*
 * Drives MAppActivity under Robolectric from a list of calls read from a system property, and
 * prints each call, its return value and every message the script side was sent. start prepares
 * the device state, the content providers and a local OSS service, then launches the activity.
 * Each call is parsed by splitOutsideQuotes and unquote, and then either plays the host or calls a
 * static method through invoke and convert. Playing the host means answering a started activity,
 * broadcasting, answering a permission request, or delivering a Firebase message or token. After
 * every call, start applies the requested orientation, and settle runs the main looper and prints
 * the JsbBridge log lines that appeared since the last print, counted by printed. Calls run
 * strictly in order, so a host call can only answer what an earlier call started.
 */
package com.cocos.game;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.DhcpInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;

import com.cocos.lib.JsbBridge;
import com.facebook.AccessToken;
import com.facebook.internal.FacebookInitProvider;
import com.facebook.internal.NativeProtocol;
import com.facebook.login.LoginClient;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FcmBroadcastProcessor;
import com.google.firebase.provider.FirebaseInitProvider;
import com.huawei.hms.ml.scan.HmsScan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ossserver.OssServer;

/**
 * The start (README): gives the phone a battery, Wi-Fi, external storage, INTERNET and the
 * Facebook SDK's init provider, launches MAppActivity under Robolectric through create, start,
 * resume and window focus, then makes the
 * script's calls given in -Dcalls, each invoked by reflection as the game's script does, and prints
 * what each returns and what the script side receives. An orientation that a call requests is
 * applied as a configuration change. "{files}" in an argument is the app's files folder, "{oss}" the
 * endpoint of the local OSS service started for the run (its buckets under files/oss: "game").
 * Calls are separated by ';', e.g. JavaUtils.genCodeChallenge("abc"); JavaToolClass.getBatteryStatus()
 * Other calls play the host: answer(resultCode, "key=value", ...) answers the activity started for
 * a result with those extras (String; "key:int=", "key:long=", "key:boolean=", "key:scan=" for
 * other types; "@data=uri" sets the answer's data); broadcast("action") sends a broadcast;
 * permissions(true|false) allows or denies the pending permission request; message(from, body,
 * "key=value", ...) and newToken(token) reach ThirdSDKMsg through Firebase, as Play services'
 * messages and refreshed tokens do.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    /**
     * Count of the log entries under JsbBridge.TAG already printed. It is kept across settle calls
     * so that each entry is printed once, which relies on that log list only growing during the
     * run.
     */
    private int printed;

    @Test
    public void start() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        // The sticky battery state starts unplugged (EXTRA_PLUGGED 0). The same Intent object is
        // changed and sent again on power broadcasts, so the plug state read from it follows those
        // broadcasts.
        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_PLUGGED, 0);
        application.sendStickyBroadcast(battery);
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.serverAddress = 0x0100007F;
        // The shadow WifiManager answers getDhcpInfo with this object, so code that reads the DHCP
        // server address gets the value set above.
        shadowOf(application.getSystemService(WifiManager.class)).setDhcpInfo(dhcp);
        // An external folder together with the mounted state makes Environment report usable
        // external storage to code that checks it.
        ShadowEnvironment.addExternalDir("sdcard");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(application).grantPermissions("android.permission.INTERNET");
        // As Android does: the manifest's providers, and the service that Firebase binds.
        Robolectric.buildContentProvider(FirebaseInitProvider.class).create();
        Robolectric.setupContentProvider(FacebookInitProvider.class);
        // Registers the binder of a created ThirdSDKMsg, so that a bindService to that component
        // receives it; this is the path FcmBroadcastProcessor's deliveries below take.
        shadowOf(application).setComponentNameAndServiceForBindService(new ComponentName(application, ThirdSDKMsg.class),
                Robolectric.buildService(ThirdSDKMsg.class).create().get().onBind(null));
        // setup runs create, start, postCreate, resume and visible in that order; window focus is
        // then given on the instance itself.
        ActivityController<MAppActivity> controller = Robolectric.buildActivity(MAppActivity.class).setup();
        MAppActivity activity = controller.get();
        activity.onWindowFocusChanged(true);
        // Path of the app's files folder: it replaces {files} in arguments and is the root of the
        // OSS buckets.
        String files = activity.getFilesDir().getPath();
        // The OSS service for the run (stubs/ossserver): buckets are folders under files/oss, "game" to begin with.
        new File(files, "oss/game").mkdirs();
        // The server lives for the whole run. Its endpoint replaces {oss} in arguments, and it is
        // closed only after the last call.
        OssServer oss = new OssServer(new File(files, "oss"));
        // Runs the work posted during launch and prints what the script was sent while the
        // activity started, before any call is made.
        settle();
        // The last Firebase delivery; after a call, settling repeats until it completes. It is
        // never reset, so once complete it costs only one isComplete check per later call.
        Task<Integer> delivered = null;
        // Splitting only outside quotes keeps a ';' that sits inside a quoted argument. An empty
        // property or a trailing ';' gives empty parts, which are skipped below.
        for (String call : splitOutsideQuotes(System.getProperty("calls", ""), ';')) {
            if (call.trim().isEmpty()) {
                continue;
            }
            // Everything before the first '(' is the call's name, e.g.
            // JavaToolClass.getBatteryStatus. A call without '(' throws here and ends the run.
            String name = call.substring(0, call.indexOf('(')).trim();
            List<String> args = new ArrayList<>();
            // The arguments are the text between the first '(' and the last ')', split on commas
            // outside quotes. Blank pieces are dropped, so f() has no arguments, and
            // genCodeChallenge("abc") gives the single argument abc.
            for (String arg : splitOutsideQuotes(call.substring(call.indexOf('(') + 1, call.lastIndexOf(')')), ',')) {
                if (!arg.trim().isEmpty()) {
                    // Unquoting comes first, so {files} and {oss} are replaced inside quoted
                    // arguments too.
                    args.add(unquote(arg.trim()).replace("{files}", files).replace("{oss}", oss.endpoint()));
                }
            }
            System.out.println("> " + call.trim());
            if (name.equals("answer")) {
                ShadowActivity shadow = shadowOf(activity);
                // Removes and returns an activity started for a result that was not taken yet.
                // With none pending it is null, and the run fails where its intent is read.
                ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
                Intent data = new Intent();
                // The extras follow the result code, and each must hold '=' or the substring
                // throws. A type suffix is cut off by its length: count:int=3 puts the int 3 under
                // count. @data sets the answer's data instead of adding an extra.
                for (String extra : args.subList(1, args.size())) {
                    String key = extra.substring(0, extra.indexOf('='));
                    String value = extra.substring(extra.indexOf('=') + 1);
                    if (key.endsWith(":int")) {
                        data.putExtra(key.substring(0, key.length() - 4), Integer.parseInt(value));
                    } else if (key.endsWith(":long")) {
                        data.putExtra(key.substring(0, key.length() - 5), Long.parseLong(value));
                    } else if (key.endsWith(":boolean")) {
                        data.putExtra(key.substring(0, key.length() - 8), Boolean.parseBoolean(value));
                    } else if (key.endsWith(":scan")) {
                        // HmsScan carries the text as showResult and is parcelled as the scanner's
                        // answer.
                        data.putExtra(key.substring(0, key.length() - 5), new HmsScan(value));
                    } else if (key.equals("@data")) {
                        data.setData(Uri.parse(value));
                    } else {
                        data.putExtra(key, value);
                    }
                }
                Intent to = started.intent; // FacebookActivity
                // A Facebook login started through LoginFragment expects its answer as a
                // LoginClient.Result. An error extra gives an error result, and a result code
                // other than -1 gives a cancel. -1 gives a token result built from the
                // access_token and user_id extras with the request's application id and
                // permissions. The code is compared as text, so only exactly -1 counts as a
                // success.
                Bundle login = to.getBundleExtra("com.facebook.LoginFragment:Request");
                if (login != null) {
                    LoginClient.Request q = login.getParcelable("request");
                    String e = data.getStringExtra("error");
                    data = new Intent().putExtra("com.facebook.LoginFragment:Result", e != null ? LoginClient.Result.createErrorResult(q, e, null)
                            : !args.get(0).equals("-1") ? LoginClient.Result.createCancelResult(q, null) : LoginClient.Result.createTokenResult(q,
                            new AccessToken(data.getStringExtra("access_token"), q.getApplicationId(), data.getStringExtra("user_id"),
                            q.getPermissions(), null, null, null, null, null, null)));
                } else if (NativeProtocol.getCallIdFromIntent(to) != null) {
                    data = NativeProtocol.createProtocolResultIntent(to, data.getExtras(), "PassThrough".equals(to.getAction())
                            ? NativeProtocol.getExceptionFromErrorData(NativeProtocol.getMethodArgumentsFromIntent(to)) : null);
                }
                // The result is matched to its request code through the started intent; the first
                // argument is the result code, e.g. -1 for RESULT_OK.
                shadow.receiveResult(started.intent, Integer.parseInt(args.get(0)), data);
            } else if (name.equals("broadcast")) {
                // Power broadcasts first send the sticky battery state again, with EXTRA_PLUGGED
                // set to AC or 0, so code that reads it after the broadcast sees the matching plug
                // state. Every action is then also sent as a plain broadcast.
                if (args.get(0).equals(Intent.ACTION_POWER_CONNECTED) || args.get(0).equals(Intent.ACTION_POWER_DISCONNECTED)) {
                    application.sendStickyBroadcast(battery.putExtra(BatteryManager.EXTRA_PLUGGED,
                            args.get(0).equals(Intent.ACTION_POWER_CONNECTED) ? BatteryManager.BATTERY_PLUGGED_AC : 0));
                }
                activity.sendBroadcast(new Intent(args.get(0)));
            } else if (name.equals("permissions")) {
                // The user's answer in the permission dialog, returned as Android returns it.
                ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
                // Only true, in any case, allows; any other text denies. With no earlier request,
                // asked is null and this fails. The application's permission state is updated as
                // well, so later permission checks agree with the answer.
                boolean allow = Boolean.parseBoolean(args.get(0));
                if (allow) {
                    shadowOf(application).grantPermissions(asked.requestedPermissions);
                } else {
                    shadowOf(application).denyPermissions(asked.requestedPermissions);
                }
                // Every requested permission gets the same result. receiveResult finds the request
                // through the intent that requestPermissions started, and the activity hands these
                // names and results to onRequestPermissionsResult.
                int[] results = new int[asked.requestedPermissions.length];
                Arrays.fill(results, allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
                shadowOf(activity).receiveResult(activity.getPackageManager().buildRequestPermissionsIntent(asked.requestedPermissions),
                        Activity.RESULT_OK, new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, asked.requestedPermissions)
                                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
            } else if (name.equals("message")) {
                // Built like the intent Play services sends. gcm.n.e set to 1, with the body under
                // gcm.n.body, makes it a notification message. Each key=value after the body
                // becomes a data entry.
                Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("from", args.get(0))
                        .putExtra("gcm.n.e", "1").putExtra("gcm.n.body", args.get(1));
                for (String pair : args.subList(2, args.size())) {
                    message.putExtra(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
                }
                // process hands the intent to the app's messaging service and returns a Task that
                // completes once the intent is handled. The wait after settle depends on it, so
                // the service's output is printed under this call.
                delivered = new FcmBroadcastProcessor(application).process(message);
            } else if (name.equals("newToken")) {
                delivered = new FcmBroadcastProcessor(application).process(new Intent("com.google.firebase.messaging.NEW_TOKEN")
                        .putExtra("token", args.get(0)));
            } else {
                // Any other name is a static method call; a void method prints = null.
                System.out.println("= " + invoke(name, args));
            }
            // A phone turns to the orientation that the game requests.
            int requested = activity.getRequestedOrientation();
            int orientation = activity.getResources().getConfiguration().orientation;
            // A fixed landscape request on a portrait configuration, or the reverse, switches the
            // qualifiers and sends a configuration change. Unspecified or sensor orientations are
            // not fixed, so they change nothing.
            if (ActivityInfo.isFixedOrientationLandscape(requested) && orientation != Configuration.ORIENTATION_LANDSCAPE
                    || ActivityInfo.isFixedOrientationPortrait(requested) && orientation != Configuration.ORIENTATION_PORTRAIT) {
                RuntimeEnvironment.setQualifiers(ActivityInfo.isFixedOrientationLandscape(requested) ? "+land" : "+port");
                controller.configurationChange();
            }
            // Settling after each call prints the script messages that call caused. While a
            // Firebase delivery is still running, settling repeats until its Task completes.
            settle();
            while (delivered != null && !delivered.isComplete()) {
                settle();
            }
        }
        oss.close();
    }

    // Runs what was posted to the game thread, gives background work a moment, then prints what
    // the script side received since the last call.
    private void settle() throws InterruptedException {
        // Three rounds of running the main looper and then sleeping 100 ms give background threads
        // time to post their results, which the next round runs; one settle takes about 300 ms.
        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(JsbBridge.TAG);
        // Prints only the entries past printed, so each script message appears once, under the
        // call that caused it or a later one.
        for (; printed < logs.size(); printed++) {
            System.out.println("  script <- " + logs.get(printed).msg);
        }
    }

    /**
     * Calls the first static overload that has as many parameters as there are arguments and whose
     * parameters all convert. getDeclaredMethods has no fixed order, so when two overloads both
     * accept the text, which one runs is not fixed. Exceptions thrown by the method arrive wrapped
     * in InvocationTargetException and end the run.
     */
    private static Object invoke(String name, List<String> args) throws Exception {
        // A name without a '.' throws here.
        String className = name.substring(0, name.lastIndexOf('.'));
        String methodName = name.substring(name.lastIndexOf('.') + 1);
        Class<?> type;
        try {
            type = Class.forName("com.cocos.game." + className);
        } catch (ClassNotFoundException e) {
            // Reached when com.cocos.game has no such class. A dotted name is taken as fully
            // qualified, and a plain one is looked up in com.cocos.lib, so JsbBridge.callByScript
            // reaches com.cocos.lib.JsbBridge.
            type = Class.forName(className.contains(".") ? className : "com.cocos.lib." + className);
        }
        for (Method method : type.getDeclaredMethods()) {
            if (method.getName().equals(methodName) && Modifier.isStatic(method.getModifiers())
                    && method.getParameterCount() == args.size()) {
                Class<?>[] types = method.getParameterTypes();
                Object[] values = new Object[args.size()];
                try {
                    for (int i = 0; i < values.length; i++) {
                        values[i] = convert(args.get(i), types[i]);
                    }
                } catch (IllegalArgumentException e) {
                    continue; // the arguments don't convert to this overload's parameters
                }
                // Lets private static methods be called too.
                method.setAccessible(true);
                return method.invoke(null, values);
            }
        }
        throw new NoSuchMethodException(name + " with " + args.size() + " arguments");
    }

    /**
     * Turns argument text into int, boolean, float or long, or passes it to any type a String can
     * be assigned to, such as String, Object or CharSequence; other types throw.
     * NumberFormatException is an IllegalArgumentException too, so f(x) skips an int overload and
     * tries the next. parseBoolean never throws, so yes becomes false.
     */
    private static Object convert(String value, Class<?> type) {
        if (type == int.class) {
            return Integer.parseInt(value);
        } else if (type == boolean.class) {
            return Boolean.parseBoolean(value);
        } else if (type == float.class) {
            return Float.parseFloat(value);
        } else if (type == long.class) {
            return Long.parseLong(value);
        } else if (!type.isAssignableFrom(String.class)) {
            throw new IllegalArgumentException(type + " from text");
        }
        return value;
    }

    /**
     * Splits on the separator except inside double quotes, keeping the quotes in the parts for
     * unquote. It always returns at least one part: empty text gives one empty part, and a;b;
     * gives a, b and an empty part.
     */
    private static List<String> splitOutsideQuotes(String text, char separator) {
        List<String> parts = new ArrayList<>();
        StringBuilder part = new StringBuilder();
        boolean quoted = false;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // Inside quotes, a backslash and the next character are copied unchanged, so an
            // escaped quote neither ends the quoted span nor counts as a separator.
            if (c == '\\' && quoted && i + 1 < text.length()) {
                part.append(c).append(text.charAt(++i));
                continue;
            }
            if (c == '"') {
                quoted = !quoted;
            }
            if (c == separator && !quoted) {
                parts.add(part.toString());
                part.setLength(0);
            } else {
                part.append(c);
            }
        }
        parts.add(part.toString());
        return parts;
    }

    /**
     * Strips one pair of surrounding quotes and undoes the escapes, so the argument "a\"b" becomes
     * a"b. Text not wrapped in quotes is returned unchanged, escapes included.
     */
    private static String unquote(String arg) {
        if (arg.length() >= 2 && arg.startsWith("\"") && arg.endsWith("\"")) {
            return arg.substring(1, arg.length() - 1).replace("\\\"", "\"").replace("\\\\", "\\");
        }
        return arg;
    }
}
