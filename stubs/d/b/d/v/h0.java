// Stand-in for the hosted file-storage client: the base of an upload task.
package d.b.d.v;

public abstract class h0 {
    /** The reference being uploaded to. */
    public i_2 l;
    /** Total bytes. */
    public long n;

    protected h0(i_2 reference, long total) {
        this.l = reference;
        this.n = total;
    }

    /** A snapshot of the task's state. */
    public static class b_2 {
        public final h0 this$0$;
        /** Bytes sent. */
        public final long c;

        public b_2(h0 task, long bytesSent) {
            this.this$0$ = task;
            this.c = bytesSent;
        }

        public h0 v() {
            return this$0$;
        }

        public i_2 b() {
            return this$0$.l;
        }
    }
}
