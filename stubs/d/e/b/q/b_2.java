// Stand-in for the LINE SDK's LineAuthenticationParams: the scopes a login asks for; c_2 is its builder.
package d.e.b.q;

import d.e.b.n;

import java.util.ArrayList;
import java.util.List;

public class b_2 {
    final List<n> scopes;

    private b_2(List<n> scopes) {
        this.scopes = scopes;
    }

    public static class c_2 {
        private List<n> scopes = new ArrayList<>();

        public c_2 d(List<n> scopes) {
            this.scopes = new ArrayList<>(scopes);
            return this;
        }

        public b_2 c() {
            return new b_2(scopes);
        }
    }
}
