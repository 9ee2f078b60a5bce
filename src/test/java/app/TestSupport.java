package app;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.secret.chat.Activity.MainActivity;

import d.b.d.n.b_2;
import d.b.d.n.c_2;
import d.b.d.n.i_2;
import d.b.d.n.t;
import d.b.d.n.x.EventRegistration;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

/** Shared steps of the tests: a fresh database, running the main looper, reading the data. */
public final class TestSupport {
    private TestSupport() {
    }

    /** Each test starts on an empty database, as a new process would. */
    public static void freshDatabase() throws Exception {
        Field instance = i_2.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** Starts the app as its users do, on a fresh database. */
    public static MainActivity startApp() throws Exception {
        freshDatabase();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (work done on other threads included). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        if (!condition.getAsBoolean()) throw new AssertionError("condition not met in time");
    }

    public static void write(String path, Object value) {
        i_2.b().c().q(path).u(value);
        idle();
    }

    public static Object read(String path) {
        Object[] value = new Object[1];
        i_2.b().c().q(path).b(new t() {
            @Override
            public void b(b_2 snapshot) {
                value[0] = snapshot.e();
            }

            @Override
            public void a(c_2 error) {
            }
        });
        idle();
        return value[0];
    }

    /** How many listeners the database holds on a path. */
    @SuppressWarnings("unchecked")
    public static long listeners(String path) throws Exception {
        Field registrations = i_2.class.getDeclaredField("registrations");
        registrations.setAccessible(true);
        return ((List<EventRegistration>) registrations.get(i_2.b())).stream().filter(r -> r.spec.b_4.equals(path)).count();
    }

    /** The texts of the shown TextViews below a view, in layout order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) return out;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out;
    }
}
