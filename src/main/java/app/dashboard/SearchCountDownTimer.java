package app.dashboard;

import android.os.CountDownTimer;

/**
 * Ends a search that found nobody: when it runs out it dismisses the search dialog, whose dismiss
 * handler stops matching and resets is_chatting.
 */
public class SearchCountDownTimer extends CountDownTimer {
    public final DashboardFragment owner;

    public SearchCountDownTimer(DashboardFragment owner, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.owner = owner;
    }

    @Override
    public void onTick(long millisUntilFinished) {
    }

    @Override
    public void onFinish() {
        if (owner.searchDialog != null && owner.searchDialog.isShowing()) {
            owner.searchDialog.dismiss();
        }
    }
}
