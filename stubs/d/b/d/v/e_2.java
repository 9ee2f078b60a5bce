// Stand-in for the hosted file-storage client: an upload pause listener.
package d.b.d.v;

@FunctionalInterface
public interface e_2<T> {
    void a(T snapshot);
}
