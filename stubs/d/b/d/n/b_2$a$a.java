// Stand-in for the hosted realtime database client: an iterator over a snapshot's children.
package d.b.d.n;

import java.util.Iterator;

public class b_2$a$a implements Iterator<b_2> {
    private final Iterator<b_2> it;

    public b_2$a$a(b_2$a children) {
        it = children.list().iterator();
    }

    @Override
    public boolean hasNext() {
        return it.hasNext();
    }

    @Override
    public b_2 next() {
        return it.next();
    }
}
