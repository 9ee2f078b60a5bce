package app.dashboard;

import android.view.View;
import android.widget.TextView;

import d.b.d.n.b_2;
import d.b.d.n.c_2;
import d.b.d.n.t;

/** The badge on the friends menu item: the number of friends, hidden when there are none. */
public class NotificationBadgeListener implements t {
    public final DashboardFragment owner;
    public final TextView badgeView;

    public NotificationBadgeListener(DashboardFragment owner, TextView badgeView) {
        this.owner = owner;
        this.badgeView = badgeView;
    }

    @Override
    public void b(b_2 snapshot) {
        int count = 0;
        for (b_2 friend : snapshot.a("friends").c()) {
            count++;
        }
        badgeView.setText(String.valueOf(count));
        badgeView.setVisibility(count == 0 ? View.GONE : View.VISIBLE);
    }

    @Override
    public void a(c_2 error) {
    }
}
