/* Stand-in for Google Play Games services (com.google.android.gms.games): records each score submitted by
 * logging it (tag "LeaderboardsClient"); getAllLeaderboardsIntent answers a completed Task with an Intent naming
 * the "show all leaderboards" action. */
package com.google.android.gms.games;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.CompletedTask;
import com.google.android.gms.tasks.Task;

public class LeaderboardsClient {
    private static final String TAG = "LeaderboardsClient";
    static final String ACTION_SHOW_ALL_LEADERBOARDS = "com.google.android.gms.games.SHOW_ALL_LEADERBOARDS";

    private final Activity mActivity;
    private final String mAccountId;

    LeaderboardsClient(Activity activity, GoogleSignInAccount account) {
        mActivity = activity;
        mAccountId = account == null ? null : account.getId();
    }

    public void submitScore(String leaderboardId, long score) {
        Log.d(TAG, "submitScore account=" + mAccountId + " leaderboard=" + leaderboardId + " score=" + score);
    }

    public Task<Intent> getAllLeaderboardsIntent() {
        Log.d(TAG, "getAllLeaderboardsIntent account=" + mAccountId);
        Intent intent = new Intent(ACTION_SHOW_ALL_LEADERBOARDS);
        intent.putExtra("packageName", mActivity.getPackageName());
        intent.putExtra("accountId", mAccountId);
        return CompletedTask.success(intent);
    }
}
