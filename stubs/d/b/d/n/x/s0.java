// Stand-in for the hosted realtime database client: a value-listener registration.
package d.b.d.n.x;

import d.b.d.n.b_2;
import d.b.d.n.i_2;
import d.b.d.n.n;
import d.b.d.n.t;
import java.util.Objects;

public class s0 extends EventRegistration {
    private boolean delivered;
    private Object last;

    public s0(i_2 db, t listener, n spec) {
        super(db, listener, spec);
    }

    @Override
    public void deliver(Object result) {
        if (delivered && Objects.equals(last, result)) return;
        delivered = true;
        last = result;
        ((t) listener).b(new b_2(key(), result));
    }
}
