// Stand-in for the Facebook SDK's AccessTokenTracker: from construction on, c(old, current) hears
// every change of the current access token.
package com.facebook;

import java.util.ArrayList;
import java.util.List;

public abstract class y {
    private static final List<y> trackers = new ArrayList<>();

    public y() {
        trackers.add(this);
    }

    protected abstract void c(u oldToken, u currentToken);

    static void changed(u oldToken, u currentToken) {
        for (y tracker : new ArrayList<>(trackers)) {
            tracker.c(oldToken, currentToken);
        }
    }
}
