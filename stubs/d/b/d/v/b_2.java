// Stand-in for the hosted file-storage client: the storage service (files are kept in a local folder).
package d.b.d.v;

public class b_2 {
    private static final b_2 INSTANCE = new b_2();

    private final i_2 root = new i_2("");

    public static b_2 a() {
        return INSTANCE;
    }

    public i_2 c() {
        return root;
    }
}
