// Stand-in for the LINE SDK's LineApiClient of one channel: g() answers the token that the
// channel's last login kept.
package d.e.b.p;

import android.content.Context;

import d.e.b.d_2;

public class a {
    private final Context context;
    private final String channelId;

    a(Context context, String channelId) {
        this.context = context;
        this.channelId = channelId;
    }

    /** e() of the response is the kept d.e.b.d_2, or null when no login kept one. */
    public Response g() {
        return new Response(d_2.read(context, channelId));
    }
}
