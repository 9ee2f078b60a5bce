package app.secret.chat.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.HashMap;
import java.util.Map;

/**
 * Watches the activity's root view and tells the callback when the soft keyboard shows or hides:
 * the keyboard is taken to be up while the visible frame is more than a sixth shorter than the
 * root view.
 */
public class KeyboardVisibilityWatcher implements ViewTreeObserver.OnGlobalLayoutListener {
    public static final Map<KeyboardVisibilityCallback, KeyboardVisibilityWatcher> watchers = new HashMap<>();
    public KeyboardVisibilityCallback callback;
    public View rootView;
    public boolean visible = false;

    public interface KeyboardVisibilityCallback {
        void onVisibilityChanged(boolean visible);
    }

    public KeyboardVisibilityWatcher(Activity activity, KeyboardVisibilityCallback callback) {
        this.callback = callback;
        rootView = activity.findViewById(android.R.id.content).getRootView();
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @Override
    public void onGlobalLayout() {
        Rect frame = new Rect();
        rootView.getWindowVisibleDisplayFrame(frame);
        int height = rootView.getHeight();
        boolean nowVisible = height - frame.height() > height / 6;
        if (nowVisible != visible && callback != null) {
            visible = nowVisible;
            callback.onVisibilityChanged(visible);
        }
    }
}
