// Stand-in for the ads SDK (ads are not rebuilt): an interstitial's listener.
package d.b.b.b.a;

public abstract class c_2 {
    /** Closed. */
    public void a() {
    }

    /** Failed to load. */
    public void b(int errorCode) {
    }

    /** Loaded. */
    public void f() {
    }

    public void g() {
    }

    public void e() {
    }
}
