// Stand-in for the analytics library's hit builders: kx.a an event (category a, action b,
// label c), kx.b an exception (description a(String), fatal a(boolean)), kx.d a screen view;
// a() builds the hit as a map for la.a(Map).
package unnamed;

import java.util.HashMap;
import java.util.Map;

public class kx {

    protected final Map<String, String> hit = new HashMap<String, String>();

    public Map<String, String> a() {
        return new HashMap<String, String>(hit);
    }

    public static class a extends kx {
        public a() {
            hit.put("type", "event");
        }

        public a a(String category) {
            hit.put("category", category);
            return this;
        }

        public a b(String action) {
            hit.put("action", action);
            return this;
        }

        public a c(String label) {
            hit.put("label", label);
            return this;
        }
    }

    public static class b extends kx {
        public b() {
            hit.put("type", "exception");
        }

        public b a(String description) {
            hit.put("description", description);
            return this;
        }

        public b a(boolean fatal) {
            hit.put("fatal", String.valueOf(fatal));
            return this;
        }
    }

    public static class d extends kx {
        public d() {
            hit.put("type", "screenview");
        }
    }
}
