/* Stand-in for Google Play Games services (com.google.android.gms.games): records each achievement call by
 * logging it (tag "AchievementsClient"); getAchievementsIntent answers a completed Task with an Intent naming
 * the "show achievements" action. */
package com.google.android.gms.games;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.CompletedTask;
import com.google.android.gms.tasks.Task;

/**
 * Unlike Play Games services, nothing is sent or stored: increment and unlock only log. The
 * achievements Intent carries only package-name and account-id extras built here, so it does not
 * open the Play Games UI.
 */
public class AchievementsClient {
    private static final String TAG = "AchievementsClient";
    static final String ACTION_SHOW_ACHIEVEMENTS = "com.google.android.gms.games.SHOW_ACHIEVEMENTS";

    private final Activity mActivity;
    private final String mAccountId;

    AchievementsClient(Activity activity, GoogleSignInAccount account) {
        mActivity = activity;
        mAccountId = account == null ? null : account.getId();
    }

    public void increment(String achievementId, int numSteps) {
        Log.d(TAG, "increment account=" + mAccountId + " achievement=" + achievementId + " steps=" + numSteps);
    }

    public void unlock(String achievementId) {
        Log.d(TAG, "unlock account=" + mAccountId + " achievement=" + achievementId);
    }

    public Task<Intent> getAchievementsIntent() {
        Log.d(TAG, "getAchievementsIntent account=" + mAccountId);
        Intent intent = new Intent(ACTION_SHOW_ACHIEVEMENTS);
        intent.putExtra("packageName", mActivity.getPackageName());
        intent.putExtra("accountId", mAccountId);
        return CompletedTask.success(intent);
    }
}
