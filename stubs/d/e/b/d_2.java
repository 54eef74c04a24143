// Stand-in for the LINE SDK's LineAccessToken: the token text and its expiry in milliseconds,
// kept per channel in the SharedPreferences "line_token_<channelId>".
package d.e.b;

import android.content.Context;
import android.content.SharedPreferences;

public class d_2 {
    private final String token;
    private final long expiresInMillis;

    public d_2(String token, long expiresInMillis) {
        this.token = token;
        this.expiresInMillis = expiresInMillis;
    }

    public String b() {
        return token;
    }

    public long a() {
        return expiresInMillis;
    }

    private static SharedPreferences store(Context context, String channelId) {
        return context.getSharedPreferences("line_token_" + channelId, Context.MODE_PRIVATE);
    }

    public void keep(Context context, String channelId) {
        store(context, channelId).edit().putString("access_token", token)
                .putLong("expires_in", expiresInMillis).commit();
    }

    /** The token the channel's last login kept, or null. */
    public static d_2 read(Context context, String channelId) {
        SharedPreferences prefs = store(context, channelId);
        String token = prefs.getString("access_token", null);
        return token == null ? null : new d_2(token, prefs.getLong("expires_in", 0));
    }
}
