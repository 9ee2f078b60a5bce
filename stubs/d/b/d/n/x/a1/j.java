// Stand-in for the hosted realtime database client: query parameters.
package d.b.d.n.x.a1;

import java.util.Objects;

public class j {
    /** The index: null = default (by key), d.b.d.n.z.j.c = by key, else by a child. */
    public d.b.d.n.z.j g;
    public boolean hasEqual;
    public Object equalValue;
    public boolean hasEnd;
    public Object endValue;
    public String endKey;
    /** 0 = no limit. */
    public int limit;
    public boolean fromLast;

    /** Returns a copy. */
    public j a() {
        j p = new j();
        p.g = g;
        p.hasEqual = hasEqual;
        p.equalValue = equalValue;
        p.hasEnd = hasEnd;
        p.endValue = endValue;
        p.endKey = endKey;
        p.limit = limit;
        p.fromLast = fromLast;
        return p;
    }

    /** True when nothing orders, filters or limits: the query is the plain data. */
    public boolean isDefault() {
        return g == null && !hasEqual && !hasEnd && limit <= 0;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof j)) return false;
        j p = (j) o;
        return Objects.equals(g, p.g) && hasEqual == p.hasEqual && Objects.equals(equalValue, p.equalValue)
                && hasEnd == p.hasEnd && Objects.equals(endValue, p.endValue) && Objects.equals(endKey, p.endKey)
                && limit == p.limit && fromLast == p.fromLast;
    }

    @Override
    public int hashCode() {
        return Objects.hash(g, hasEqual, equalValue, hasEnd, endValue, endKey, limit, fromLast);
    }
}
