// Stand-in for the hosted realtime database client: a database error (never produced by the stand-in).
package d.b.d.n;

public class c_2 {
    private final String message;

    public c_2(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
