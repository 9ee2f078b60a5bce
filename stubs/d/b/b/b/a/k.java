// Stand-in for the ads SDK (ads are not rebuilt): an interstitial that never loads.
package d.b.b.b.a;

public class k {
    private c_2 listener;

    /** Sets the listener. */
    public void c(c_2 listener) {
        this.listener = listener;
    }

    /** The listener set, or null. */
    public c_2 getAdListener() {
        return listener;
    }

    /** Loaded or not: never loaded. */
    public boolean a() {
        return false;
    }

    /** Shows the ad: nothing, since it never loads. */
    public void f() {
    }
}
