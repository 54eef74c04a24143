// Stand-in for the LINE SDK's LineLoginApi: b() makes the login intent for the LINE app (the host);
// c() reads the login result from the host's answer and keeps a successful token for the channel
// of the last b().
package d.e.b.q;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import d.e.b.n;

import java.util.ArrayList;

public class c_2 {
    public static final String ACTION = "jp.naver.line.android.LOGIN";
    public static final String HOST_PACKAGE = "jp.naver.line.android";
    // Extras of the login intent.
    public static final String EXTRA_CHANNEL_ID = "channel_id";
    public static final String EXTRA_SCOPES = "scopes";
    // Extras of the host's answer.
    public static final String EXTRA_USER_ID = "user_id";
    public static final String EXTRA_TOKEN = "access_token";
    public static final String EXTRA_EXPIRES_IN = "expires_in";
    public static final String EXTRA_CANCEL = "cancel";
    public static final String EXTRA_ERROR = "error";

    private static Context loginContext;
    private static String loginChannelId;

    public static Intent b(Context context, String channelId, b_2 params) {
        ArrayList<String> scopes = new ArrayList<>();
        for (n scope : params.scopes) {
            scopes.add(scope.toString());
        }
        loginContext = context.getApplicationContext();
        loginChannelId = channelId;
        return new Intent(ACTION).setPackage(HOST_PACKAGE).putExtra(EXTRA_CHANNEL_ID, channelId)
                .putStringArrayListExtra(EXTRA_SCOPES, scopes);
    }

    /** Never throws: an answer without login data gives an ERROR result. */
    public static d_2 c(Intent data) {
        try {
            String error = data.getStringExtra(EXTRA_ERROR);
            if (error != null) {
                return new d_2(LoginStatus.ERROR, null, new LoginError(error));
            }
            if (data.getBooleanExtra(EXTRA_CANCEL, false)) {
                return new d_2(LoginStatus.CANCEL, null, new LoginError("login canceled"));
            }
            String userId = data.getStringExtra(EXTRA_USER_ID);
            String token = data.getStringExtra(EXTRA_TOKEN);
            if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(token)) {
                return new d_2(LoginStatus.ERROR, null, new LoginError("no LINE login data in the answer"));
            }
            if (loginContext != null) {
                new d.e.b.d_2(token, data.getLongExtra(EXTRA_EXPIRES_IN, 0)).keep(loginContext, loginChannelId);
            }
            return new d_2(LoginStatus.SUCCESS, new Credential(new Profile(userId)), null);
        } catch (RuntimeException e) {
            return new d_2(LoginStatus.ERROR, null, new LoginError(e.toString()));
        }
    }
}
