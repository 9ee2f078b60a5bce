// Stand-in for the hosted realtime database client: the server-timestamp marker.
package d.b.d.n;

import java.util.Map;

public class o {
    /** Written anywhere, it is stored as the current time in millis (Long). */
    public static final Map<String, String> a = Map.of(".sv", "timestamp");
}
