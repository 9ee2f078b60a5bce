// Stand-in for the hosted realtime database client: a node holding a value (used as a range bound).
package d.b.d.n.z;

public class g_2 {
    /** The empty node (no value). */
    public static final g_2 g = new g_2(null);

    public final Object value;

    public g_2(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }
}
