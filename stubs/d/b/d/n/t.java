// Stand-in for the hosted realtime database client: a value listener.
package d.b.d.n;

public interface t {
    void b(b_2 snapshot);

    void a(c_2 error);
}
