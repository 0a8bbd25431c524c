package com.pritatix.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.pritatix.example.ExampleGameActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

/**
 * J27 achievements and leaderboards on Google Play Games. The first call signs in to Play Games (the sign-in
 * activity's result comes back through the game's forwarded onActivityResult) and then runs; later calls run at
 * once: an unlock, an increment, a score, and the achievements and leaderboards screens. Started again later with
 * the Play Games session expired, the first call signs in again and then runs.
 */
public class AchievementsTest extends GameHarness {

    @Test
    public void unlockSubmitAndShow() {
        startGameAndInit();
        GoogleSignIn.setAccount("g-2002", "Gus", "google-token-2002");

        PritatixSDK.getInstance().unlockAchievement("ach-first-win", "googleplay", 0);
        // Nothing is logged yet: the first call waits for the Play Games sign-in before it runs.
        assertTrue(ShadowLog.getLogsForTag("AchievementsClient").isEmpty());
        finishSignIn("com.google.android.gms.auth.GOOGLE_SIGN_IN");
        waitFor(() -> logged("AchievementsClient", "unlock account=g-2002 achievement=ach-first-win"));

        PritatixSDK.getInstance().unlockAchievement("ach-hundred-wins", "googleplay", 5);
        // A step count of 5 logs an increment, where a count of 0 logged an unlock. Once signed
        // in, the call runs at once with no wait.
        assertTrue(logged("AchievementsClient", "increment account=g-2002 achievement=ach-hundred-wins steps=5"));
        PritatixSDK.getInstance().submitScore("lb-high-score", "googleplay", 1200);
        assertTrue(logged("LeaderboardsClient", "submitScore account=g-2002 leaderboard=lb-high-score score=1200"));

        PritatixSDK.getInstance().showAchievements("googleplay");
        waitFor(() -> shadowOf(game).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult achievements = shadowOf(game).getNextStartedActivityForResult();
        assertEquals("com.google.android.gms.games.SHOW_ACHIEVEMENTS", achievements.intent.getAction());
        assertEquals("g-2002", achievements.intent.getStringExtra("accountId"));

        PritatixSDK.getInstance().showLeaderboards("googleplay");
        waitFor(() -> shadowOf(game).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult leaderboards = shadowOf(game).getNextStartedActivityForResult();
        assertEquals("com.google.android.gms.games.SHOW_ALL_LEADERBOARDS", leaderboards.intent.getAction());

        // the game starts again in a new process, and the Play Games session has expired meanwhile: silent
        // sign-in fails, so the sign-in activity opens, and the unlock runs after it
        gameController.pause().stop().destroy();
        // Destroying the SDK and initialising it again on the application stands for a fresh
        // process start.
        PritatixSDK.destroy();
        PritatixSDK.initPlugAndConfigOnApplication(RuntimeEnvironment.getApplication());
        game = Robolectric.buildActivity(ExampleGameActivity.class).setup().get();
        waitFor(() -> PritatixSDK.getInitFlag());
        // The session is expired only after the new start, so silent sign-in fails and the sign-in
        // activity is needed again.
        GoogleSignIn.expireSignIn();
        PritatixSDK.getInstance().unlockAchievement("ach-comeback", "googleplay", 0);
        finishSignIn("com.google.android.gms.auth.GOOGLE_SIGN_IN");
        // The account signed in again is still g-2002.
        waitFor(() -> logged("AchievementsClient", "unlock account=g-2002 achievement=ach-comeback"));
    }
}
