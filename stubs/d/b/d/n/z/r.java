// Stand-in for the hosted realtime database client: a node holding a string value.
package d.b.d.n.z;

public class r extends g_2 {
    /** The priority is ignored. */
    public r(String value, g_2 priority) {
        super(value);
    }
}
