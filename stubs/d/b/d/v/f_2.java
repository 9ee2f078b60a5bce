// Stand-in for the hosted file-storage client: an upload progress listener.
package d.b.d.v;

@FunctionalInterface
public interface f_2<T> {
    void a(T snapshot);
}
