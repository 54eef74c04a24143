package com.cocos.game;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.cocos.lib.JsbBridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * The start (README): launches MAppActivity under Robolectric through create, start, resume and
 * window focus, then makes the script's calls given in -Dcalls, each invoked by reflection as the
 * game's script does, and prints what each returns and what the script side receives.
 * Calls are separated by ';', e.g. JavaUtils.genCodeChallenge("abc"); JavaToolClass.getBatteryStatus()
 * Two calls play the host: answer(resultCode, "key=value", ...) answers the activity started for a
 * result with those extras (String; "key:int=", "key:long=", "key:boolean=" for other types);
 * broadcast("action") sends a broadcast.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    private int printed;

    @Test
    public void start() throws Exception {
        MAppActivity activity = Robolectric.buildActivity(MAppActivity.class).setup().get();
        activity.onWindowFocusChanged(true);
        settle();
        for (String call : splitOutsideQuotes(System.getProperty("calls", ""), ';')) {
            if (call.trim().isEmpty()) {
                continue;
            }
            String name = call.substring(0, call.indexOf('(')).trim();
            List<String> args = new ArrayList<>();
            for (String arg : splitOutsideQuotes(call.substring(call.indexOf('(') + 1, call.lastIndexOf(')')), ',')) {
                if (!arg.trim().isEmpty()) {
                    args.add(unquote(arg.trim()));
                }
            }
            System.out.println("> " + call.trim());
            if (name.equals("answer")) {
                ShadowActivity shadow = shadowOf(activity);
                ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
                Intent data = new Intent();
                for (String extra : args.subList(1, args.size())) {
                    String key = extra.substring(0, extra.indexOf('='));
                    String value = extra.substring(extra.indexOf('=') + 1);
                    if (key.endsWith(":int")) {
                        data.putExtra(key.substring(0, key.length() - 4), Integer.parseInt(value));
                    } else if (key.endsWith(":long")) {
                        data.putExtra(key.substring(0, key.length() - 5), Long.parseLong(value));
                    } else if (key.endsWith(":boolean")) {
                        data.putExtra(key.substring(0, key.length() - 8), Boolean.parseBoolean(value));
                    } else {
                        data.putExtra(key, value);
                    }
                }
                shadow.receiveResult(started.intent, Integer.parseInt(args.get(0)), data);
            } else if (name.equals("broadcast")) {
                activity.sendBroadcast(new Intent(args.get(0)));
            } else {
                System.out.println("= " + invoke(name, args));
            }
            settle();
        }
    }

    // Runs what was posted to the game thread, gives background work a moment, then prints what
    // the script side received since the last call.
    private void settle() throws InterruptedException {
        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(JsbBridge.TAG);
        for (; printed < logs.size(); printed++) {
            System.out.println("  script <- " + logs.get(printed).msg);
        }
    }

    private static Object invoke(String name, List<String> args) throws Exception {
        String className = name.substring(0, name.lastIndexOf('.'));
        String methodName = name.substring(name.lastIndexOf('.') + 1);
        Class<?> type;
        try {
            type = Class.forName("com.cocos.game." + className);
        } catch (ClassNotFoundException e) {
            type = Class.forName(className.contains(".") ? className : "com.cocos.lib." + className);
        }
        for (Method method : type.getDeclaredMethods()) {
            if (method.getName().equals(methodName) && Modifier.isStatic(method.getModifiers())
                    && method.getParameterCount() == args.size()) {
                Class<?>[] types = method.getParameterTypes();
                Object[] values = new Object[args.size()];
                for (int i = 0; i < values.length; i++) {
                    values[i] = convert(args.get(i), types[i]);
                }
                method.setAccessible(true);
                return method.invoke(null, values);
            }
        }
        throw new NoSuchMethodException(name + " with " + args.size() + " arguments");
    }

    private static Object convert(String value, Class<?> type) {
        if (type == int.class) {
            return Integer.parseInt(value);
        } else if (type == boolean.class) {
            return Boolean.parseBoolean(value);
        } else if (type == float.class) {
            return Float.parseFloat(value);
        } else if (type == long.class) {
            return Long.parseLong(value);
        }
        return value;
    }

    private static List<String> splitOutsideQuotes(String text, char separator) {
        List<String> parts = new ArrayList<>();
        StringBuilder part = new StringBuilder();
        boolean quoted = false;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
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

    private static String unquote(String arg) {
        if (arg.length() >= 2 && arg.startsWith("\"") && arg.endsWith("\"")) {
            return arg.substring(1, arg.length() - 1).replace("\\\"", "\"").replace("\\\\", "\\");
        }
        return arg;
    }
}
