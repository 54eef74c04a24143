/*
 * Drives the Facebook, LINE and Zalo sign-in and share flows in ThirdSDK, mZaloSDK and JavaUtils
 * by answering the activities they start for a result. It then checks the callback text the script
 * receives. Each flow is found by its request code, and started skips other pending intents until
 * it finds that code. arg unescapes the newest callback argument so tests compare plain text.
 * reset logs out of Facebook and Zalo and clears the static LINE client before each test, so a
 * token from one test cannot decide another.
 */
package com.cocos.game;

import static android.app.Activity.RESULT_CANCELED;
import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;

import com.facebook.AccessToken;
import com.facebook.internal.NativeProtocol;
import com.facebook.login.LoginClient;
import com.facebook.login.LoginFragment;
import com.facebook.login.LoginManager;
import com.games.BRA801.R;
import com.zing.zalo.zalosdk.oauth.ZaloSDK;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SignInTest extends GameTest {

    @Before
    public void reset() throws Exception {
        LoginManager.getInstance().logOut();
        ZaloSDK.Instance.unauthenticate();
        Field f = ThirdSDK.class.getDeclaredField("lineApiClient");
        f.setAccessible(true);
        f.set(null, null);
    }

    /**
     * Drains pending started-for-result intents in order and discards those with other codes, so
     * each call uses them up. It throws an AssertionError if none match.
     */
    private Intent started(int code) {
        ShadowActivity.IntentForResult r;
        while ((r = shadowOf(activity).getNextStartedActivityForResult()) != null) {
            if (r.requestCode == code) {
                return r.intent;
            }
        }
        throw new AssertionError("nothing started for request code " + code);
    }

    /**
     * Answers the first pending intent with the code, as the activity's onActivityResult would
     * receive it.
     */
    private void answer(int code, int result, Intent data) {
        shadowOf(activity).receiveResult(started(code), result, data);
    }

    /**
     * Collects every message calling fn, in the order sent. Matching on the name plus "(" keeps
     * apart functions whose names share a prefix.
     */
    private static List<String> calls(String fn) {
        List<String> found = new ArrayList<>();
        for (String m : script()) {
            if (m.startsWith("evalString globalThis." + fn + "(")) {
                found.add(m);
            }
        }
        return found;
    }

    /** The text the last call of fn hands the script, after checking it is one well-formed JS string. */
    private static String arg(String fn) {
        List<String> all = calls(fn);
        assertFalse("no " + fn, all.isEmpty());
        String m = all.get(all.size() - 1), head = "evalString globalThis." + fn + "(\"";
        assertTrue(m, m.startsWith(head) && m.endsWith("\")"));
        String s = m.substring(head.length(), m.length() - 2);
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            // An unescaped double quote would end the JS string early, so every quote must follow
            // a backslash.
            assertNotEquals(m, '"', c);
            // A backslash takes the next character literally, except n, which becomes a newline; a
            // trailing lone backslash fails. Example: backslash then quote reads as a quote.
            if (c == '\\') {
                assertTrue(m, ++i < s.length());
                c = s.charAt(i) == 'n' ? '\n' : s.charAt(i);
            }
            b.append(c);
        }
        return b.toString();
    }

    private String png() throws Exception {
        // An 8 by 8 picture in the cache, rewritten on each call.
        return picture(new File(activity.getCacheDir(), "shot.png"), 8, 8, false).getPath();
    }

    private static PackageInfo pkg(String name) {
        PackageInfo p = new PackageInfo();
        p.packageName = name;
        return p;
    }

    @Test
    public void facebookLoginAnswersSuccessCancelAndEscapedError() throws Exception {
        // The check returns "0" or "1" depending on whether the Facebook package is installed.
        assertEquals("0", ThirdSDK.checkHasInstallFB());
        shadowOf(activity.getPackageManager()).installPackage(pkg("com.facebook.katana"));
        assertEquals("1", ThirdSDK.checkHasInstallFB());

        ThirdSDK.facebookLogin();
        Intent login = started(0xFACE);
        // The request the login activity received is reused to build the token and error results,
        // so they match the pending login.
        LoginClient.Request q = login.getBundleExtra(LoginFragment.REQUEST_KEY).getParcelable("request");
        shadowOf(activity).receiveResult(login, RESULT_OK, new Intent().putExtra(LoginFragment.RESULT_KEY,
                LoginClient.Result.createTokenResult(q, new AccessToken("tok1", "a", "u1", q.getPermissions(), null, null, null, null, null, null))));
        assertEquals("SUCCESS|tok1", arg("FBLoginCallBack"));

        ThirdSDK.facebookLogin();
        answer(0xFACE, RESULT_CANCELED, null);
        assertEquals("CANCEL|", arg("FBLoginCallBack"));

        ThirdSDK.facebookLogin();
        // Quotes, a backslash and a newline in the error text must reach the script unchanged
        // after escaping.
        answer(0xFACE, RESULT_OK, new Intent().putExtra(LoginFragment.RESULT_KEY,
                LoginClient.Result.createErrorResult(q, "bad \"app\" \\ id\nnext", null)));
        assertEquals("FAILED|bad \"app\" \\ id\nnext", arg("FBLoginCallBack"));
        assertEquals(3, calls("FBLoginCallBack").size());
    }

    @Test
    public void facebookShareOfAnImageFailsOrPosts() throws Exception {
        // A missing image starts no activity with the share request code.
        ThirdSDK.facebookShare(new File(activity.getCacheDir(), "missing.png").getPath());
        ShadowActivity.IntentForResult r;
        while ((r = shadowOf(activity).getNextStartedActivityForResult()) != null) {
            assertNotEquals(0xFACF, r.requestCode);
        }

        // no app/login: FacebookActivity fails it
        ThirdSDK.facebookShare(png());
        Intent share = started(0xFACF);
        shadowOf(activity).receiveResult(share, RESULT_CANCELED, NativeProtocol.createProtocolResultIntent(share, null,
                NativeProtocol.getExceptionFromErrorData(NativeProtocol.getMethodArgumentsFromIntent(share))));
        // With INTERNET granted and a current token, a result carrying a post id is reported as
        // success.
        shadowOf(activity.getApplication()).grantPermissions("android.permission.INTERNET");
        AccessToken.setCurrentAccessToken(new AccessToken("t", "a", "u", null, null, null, null, null, null, null));
        ThirdSDK.facebookShare(png());
        share = started(0xFACF);
        shadowOf(activity).receiveResult(share, RESULT_OK,
                NativeProtocol.createProtocolResultIntent(share, new Intent().putExtra("post_id", "p").getExtras(), null));
        assertEquals(Arrays.asList("evalString globalThis.FBShareCallBack(\"FAILED\")",
                "evalString globalThis.FBShareCallBack(\"SUCCESS\")"), calls("FBShareCallBack"));
    }

    @Test
    public void lineLoginAnswersAndKeepsTheToken() {
        // Before any login, the token query returns "0".
        assertEquals("0", ThirdSDK.getLineAccessToken());

        ThirdSDK.lineLogin();
        Intent login = started(1);
        // The login intent carries the channel id and only the profile scope.
        assertEquals(MAppActivity.GetLineChannelId(), login.getStringExtra("channel_id"));
        assertEquals(Arrays.asList("profile"), login.getStringArrayListExtra("scopes"));
        // An error extra reports failure and stores no token.
        shadowOf(activity).receiveResult(login, RESULT_OK, new Intent().putExtra("error", "denied"));
        assertEquals("ERROR|login FAILED", arg("lineTokenCallBack"));
        assertEquals("0", ThirdSDK.getLineAccessToken());

        ThirdSDK.lineLogin();
        // On success the script gets the user id, while the token and expiry are kept; the expiry
        // is read back as a decimal string.
        answer(1, RESULT_OK, new Intent().putExtra("user_id", "U42").putExtra("access_token", "lt1")
                .putExtra("expires_in", 3600000L));
        assertEquals("SUCCESS|U42", arg("lineTokenCallBack"));
        assertEquals("lt1", ThirdSDK.getLineAccessToken());
        assertEquals("3600000", ThirdSDK.getLineExpiresInMillis());
        assertEquals(2, calls("lineTokenCallBack").size());
    }

    @Test
    public void zaloLoginAnswersTokenOrErrorAndPagesFriends() throws Exception {
        assertEquals("0", mZaloSDK.checkHasInstallZalo());
        shadowOf(activity.getPackageManager()).installPackage(pkg("com.zing.zalo"));
        assertEquals("1", mZaloSDK.checkHasInstallZalo());

        mZaloSDK.zaloLogin("vi", "VN");
        // An error code from the login activity is passed through after FAILED|.
        answer(0x5A10, RESULT_OK, new Intent().putExtra("error_code", -1105));
        assertEquals("FAILED|-1105", arg("zaloTokenCallBack"));

        mZaloSDK.zaloLogin("vi", "VN");
        mZaloSDK.codeVerifier = JavaUtils.genCodeVerifier(); // the exchange is refused
        answer(0x5A10, RESULT_OK, new Intent().putExtra("oauth_code", "oc0"));
        // A refused code exchange reports -5.
        assertEquals("FAILED|-5", arg("zaloTokenCallBack"));

        mZaloSDK.zaloLogin("vi", "VN");
        Intent login = started(0x5A10);
        // The challenge sent must be derived from the current verifier, which lets the exchange of
        // oc1 succeed.
        assertEquals(JavaUtils.genCodeChallenge(mZaloSDK.codeVerifier), login.getStringExtra("code_challenge"));
        String friends = "[{\"id\":\"1\",\"name\":\"A \\\"B\\\" \\\\ C\",\"gender\":\"male\",\"secret\":1,"
                + "\"picture\":{\"data\":{\"url\":\"https://p/1.jpg\"}}},{\"id\":\"2\",\"name\":\"D\"}]";
        shadowOf(activity).receiveResult(login, RESULT_OK,
                new Intent().putExtra("oauth_code", "oc1").putExtra("friends", friends));
        String token = arg("zaloTokenCallBack");
        // A success token has at least 20 word or dash characters.
        assertTrue(token, token.matches("SUCCESS\\|[\\w-]{20,}"));
        assertEquals(3, calls("zaloTokenCallBack").size());

        // Offset 0 with page size 1 returns one friend, next page 1 and total 2. The secret field
        // is dropped, and every other field, escapes included, comes back unchanged.
        mZaloSDK.getZaloFriend("https://graph.zalo.me/v2.0/me/invitable_friends", 0, 1);
        String got = arg("callBackZaloFriend");
        assertTrue(got, got.startsWith("SUCCESS|"));
        JSONObject page = new JSONObject(got.substring(8));
        JSONArray data = page.getJSONArray("data");
        assertEquals(1, data.length());
        // Copying through JSON yields the same text form as the returned entry, so the two can be
        // compared as strings once secret is removed.
        JSONObject one = new JSONObject(new JSONArray(friends).getJSONObject(0).toString());
        one.remove("secret");
        assertEquals(one.toString(), data.getJSONObject(0).toString());
        assertEquals(1, page.getJSONObject("paging").getInt("next"));
        assertEquals(2, page.getJSONObject("summary").getInt("total_count"));
    }

    @Test
    public void sharesStartLineAndZaloAndZaloLogoutEndsTheSession() throws Exception {
        // ThirdSDK's LINE share returns "1" and opens a line URI with the path appended even for a
        // missing file, while the JavaUtils version returns "0" for it.
        assertEquals("1", ThirdSDK.shareImageToLine("/none.png"));
        assertEquals("line://msg/image//none.png", shadowOf(activity).getNextStartedActivity().getDataString());
        assertEquals("0", JavaUtils.shareImageToLine("/none.png"));
        Robolectric.setupContentProvider(FileJobsTest.Media.class, "media");
        assertEquals("1", JavaUtils.shareImageToLine(png()));
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND + " image/*", send.getAction() + " " + send.getType());
        assertTrue(send.getParcelableExtra(Intent.EXTRA_STREAM).toString().startsWith("content://media/"));

        mZaloSDK.sendMsgToZaloFriend("hi", "https://x");
        Intent share = started(0x5A11);
        // The message share passes the message, link and app name.
        assertEquals("hi https://x " + activity.getString(R.string.app_name), share.getStringExtra("msg") + " "
                + share.getStringExtra("link") + " " + share.getStringExtra("app_name"));
        shadowOf(activity).receiveResult(share, RESULT_OK, new Intent());
        mZaloSDK.sendMsgToZaloDiaryPage("feed", "https://y");
        Intent feed = started(0x5A11);
        assertEquals("com.zing.zalo.action.SHARE_FEED", feed.getAction());
        shadowOf(activity).receiveResult(feed, RESULT_CANCELED, null);
        List<String> results = new ArrayList<>();
        for (String m : logs("js")) {
            if (m.startsWith("onResult: ")) results.add(m);
        }
        // Results are logged as success flag then code: OK gives true0 and cancel gives false-1.
        assertEquals(Arrays.asList("onResult: true0", "onResult: false-1"), results);

        mZaloSDK.zaloLogin("vi", "VN");
        answer(0x5A10, RESULT_OK, new Intent().putExtra("oauth_code", "oc2"));
        assertTrue(arg("zaloTokenCallBack").startsWith("SUCCESS|"));
        // After logout, a friend request reports error -6.
        mZaloSDK.zaloLoginOut();
        mZaloSDK.getZaloFriend("u", 0, 5);
        assertEquals(-6, new JSONObject(arg("callBackZaloFriend").substring(8)).getInt("error"));
    }
}
