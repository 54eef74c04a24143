// Stand-in for the LINE SDK's LineApiClientBuilder: a() builds the API client of a channel.
package d.e.b.p;

import android.content.Context;

public class b_2 {
    private final Context context;
    private final String channelId;

    public b_2(Context context, String channelId) {
        this.context = context;
        this.channelId = channelId;
    }

    public a a() {
        return new a(context.getApplicationContext(), channelId);
    }
}
