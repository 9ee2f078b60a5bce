// Stand-in for the hosted realtime database client: a child listener.
package d.b.d.n;

public interface a_2 {
    void a(c_2 error);

    /** Child changed. */
    void b(b_2 snapshot, String previousChildName);

    /** Child moved (never reported by the stand-in). */
    void c(b_2 snapshot, String previousChildName);

    /** Child added. */
    void d(b_2 snapshot, String previousChildName);

    /** Child removed. */
    void e(b_2 snapshot);
}
