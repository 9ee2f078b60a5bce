// Stand-in for the hosted realtime database client: an index (the child a query is ordered by).
package d.b.d.n.z;

import java.util.Objects;

public class j {
    /** The key index (orders by child key). */
    public static final j c = new j(null);

    /** The child whose value orders the query; null for the key index. */
    public final String child;

    public j(String child) {
        this.child = child;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof j && Objects.equals(child, ((j) o).child);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(child);
    }
}
