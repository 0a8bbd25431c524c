/*
 * Wraps Google Play Games sign-in, leaderboards and achievements, plus Google+ sharing, behind the
 * SocialPlug interface. init must run first with an Activity context, because it builds the
 * sign-in client and registers this object for activity callbacks. Each game call runs at once
 * when its client exists and an account is cached. Otherwise it wraps itself into mConnectCallable
 * and starts sign-in, and that chain runs once after silent or interactive sign-in succeeds.
 * Sign-in and share results come back through onActivityResult, matched by request code.
 */
package com.pritatix.sdk.plug;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.plus.PlusShare;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.pritatix.sdk.bean.BaseBean;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.plug.base.SocialPlug;
import com.pritatix.sdk.util.JsonUtil;
import com.pritatix.sdk.util.ResUtil;

/**
 * 数据内容：谷歌社交插件类
 */
public class GoogleplaySocial extends SocialPlug implements PlugManager.IActivityActionListener {

    /**
     * Request codes tell onActivityResult which started activity a result belongs to. Only the
     * sign-in and share codes get any handling there.
     */
    private static final int RC_SIGN_IN = 9001;
    private static final int RC_ACHIEVEMENT_UI = 9003;
    private static final int RC_LEADERBOARD_UI = 9004;
    private final int SHARE_REQUEST_CODE = 1651;
    private Activity mActivity;
    private Callable<String> mShareCallable;
    private GoogleSignInClient mGoogleSignInClient;
    private AchievementsClient mAchievementsClient;
    private LeaderboardsClient mLeaderboardsClient;
    /**
     * A chain of game actions waiting for sign-in. Each new action captures the previous chain and
     * calls it first, so actions run in the order they were requested. It is set to null after it
     * runs once.
     */
    private Callable<String> mConnectCallable;

    @Override
    public void init(Context context) {
        // The cast fails for a non-Activity context. An Activity is needed because every UI flow
        // here uses startActivityForResult.
        mActivity = (Activity) context;
        // DEFAULT_GAMES_SIGN_IN requests the Games scope that the Games clients created in
        // onConnected rely on.
        mGoogleSignInClient = GoogleSignIn.getClient(context, new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN).build());
        // Registering is what routes onActivityResult calls to this plug.
        PlugManager.getInstance().registerActivityActionListener(this);
    }

    // 尝试连接
    private void signInSilently() {
        // Tying the listener to mActivity limits the callback to that activity's lifecycle.
        mGoogleSignInClient.silentSignIn().addOnCompleteListener(mActivity, new OnCompleteListener<GoogleSignInAccount>() {
            @Override
            public void onComplete(Task<GoogleSignInAccount> task) {
                if (task.isSuccessful()) {
                    // The clients must be set before the pending chain runs, because every queued
                    // action dereferences them.
                    onConnected(task.getResult());
                    if (mConnectCallable != null) {
                        mConnectCallable.call(null);
                        mConnectCallable = null;
                    }
                } else {
                    // If silent sign-in fails, the code falls back to the interactive flow. The
                    // pending chain is kept until the RC_SIGN_IN result arrives.
                    onDisconnected();
                    mActivity.startActivityForResult(mGoogleSignInClient.getSignInIntent(), RC_SIGN_IN);
                }
            }
        });
    }

    // 尝试登陆
    private void startSignIn() {
        // A cached account alone does not yield usable clients here. Silent sign-in refreshes it
        // and then calls onConnected.
        if (isSignedIn()) {
            signInSilently();
        } else {
            mActivity.startActivityForResult(mGoogleSignInClient.getSignInIntent(), RC_SIGN_IN);
        }
    }

    // 登陆成功
    private void onConnected(GoogleSignInAccount account) {
        mAchievementsClient = Games.getAchievementsClient(mActivity, account);
        mLeaderboardsClient = Games.getLeaderboardsClient(mActivity, account);
    }

    // 没有登陆成功
    private void onDisconnected() {
        mAchievementsClient = null;
        mLeaderboardsClient = null;
    }

    // 判断是否登录。
    private boolean isSignedIn() {
        // This only checks that a cached account exists; it does not confirm that the account is
        // still valid.
        return (GoogleSignIn.getLastSignedInAccount(mActivity) != null);
    }

    @Override
    public void share(String parameter, Callable<String> callback) {
        // The callback is stored before parsing so onActivityResult can report the result. If
        // parsing fails, only a toast is shown and the callback is not called.
        this.mShareCallable = callback;

        ShareBean shareBean = parseShareBean(parameter);
        if (shareBean == null) {
            Toast.makeText(mActivity, ResUtil.getString(mActivity, "lt_data_format_msg"), Toast.LENGTH_LONG).show();
            return;
        }

        // The share description becomes the post text and the link becomes the content URL.
        Intent shareIntent = new PlusShare.Builder(mActivity).setType("text/plain").setText(shareBean.getDescription()).setContentUrl(Uri.parse(shareBean.getLinkUrl())).getIntent();
        try {
            mActivity.startActivityForResult(shareIntent, SHARE_REQUEST_CODE);
        } catch (Exception ignored) {
            BaseBean baseBean = new BaseBean();
            baseBean.setStatus("2");
            baseBean.setMessage("Share Fail");
            if (mShareCallable != null) {
                mShareCallable.call(JsonUtil.getInstance().toJson(baseBean));
            }
        }
    }

    // 排行榜提交数据
    @Override
    public void submitScore(final String leaderboardID, final long score) {
        if (mLeaderboardsClient != null && isSignedIn()) {
            mLeaderboardsClient.submitScore(leaderboardID, score);
        } else {
            // Example: submitScore and then showLeaderboards are called before sign-in. The chain
            // becomes show wrapping submit wrapping null, so after sign-in the score is submitted
            // first and then the board opens.
            final Callable<String> pending = mConnectCallable;
            mConnectCallable = new Callable<String>() {
                @Override
                public void call(String param) {
                    if (pending != null) {
                        pending.call(param);
                    }
                    // This runs only from the connect paths, after onConnected has assigned the
                    // client.
                    mLeaderboardsClient.submitScore(leaderboardID, score);
                }
            };
            startSignIn();
        }
    }

    // 显示排行榜
    @Override
    public void showLeaderboards(Activity activity) {
        if (mLeaderboardsClient != null && isSignedIn()) {
            mLeaderboardsClient.getAllLeaderboardsIntent().addOnSuccessListener(new OnSuccessListener<Intent>() {
                @Override
                public void onSuccess(Intent intent) {
                    mActivity.startActivityForResult(intent, RC_LEADERBOARD_UI);
                }
            });
        } else {
            final Callable<String> pending = mConnectCallable;
            mConnectCallable = new Callable<String>() {
                @Override
                public void call(String param) {
                    if (pending != null) {
                        pending.call(param);
                    }
                    mLeaderboardsClient.getAllLeaderboardsIntent().addOnSuccessListener(new OnSuccessListener<Intent>() {
                        @Override
                        public void onSuccess(Intent intent) {
                            mActivity.startActivityForResult(intent, RC_LEADERBOARD_UI);
                        }
                    });
                }
            };
            startSignIn();
        }
    }

    // 解锁成就
    @Override
    public void unlockAchievement(final String achievementID, final int step) {
        if (mAchievementsClient != null && isSignedIn()) {
            // A positive step adds that many steps to an incremental achievement. A step of zero
            // or less unlocks the achievement outright.
            if (step > 0) {
                mAchievementsClient.increment(achievementID, step);
            } else {
                mAchievementsClient.unlock(achievementID);
            }
        } else {
            final Callable<String> pending = mConnectCallable;
            mConnectCallable = new Callable<String>() {
                @Override
                public void call(String param) {
                    if (pending != null) {
                        pending.call(param);
                    }
                    // Same rule as the signed-in branch, applied after sign-in completes.
                    if (step > 0) {
                        mAchievementsClient.increment(achievementID, step);
                    } else {
                        mAchievementsClient.unlock(achievementID);
                    }
                }
            };
            startSignIn();
        }
    }

    // 显示所有成就。
    @Override
    public void showAchievements(Activity activity) {
        if (mAchievementsClient != null && isSignedIn()) {
            mAchievementsClient.getAchievementsIntent().addOnSuccessListener(new OnSuccessListener<Intent>() {
                @Override
                public void onSuccess(Intent intent) {
                    mActivity.startActivityForResult(intent, RC_ACHIEVEMENT_UI);
                }
            });
        } else {
            final Callable<String> pending = mConnectCallable;
            mConnectCallable = new Callable<String>() {
                @Override
                public void call(String param) {
                    if (pending != null) {
                        pending.call(param);
                    }
                    mAchievementsClient.getAchievementsIntent().addOnSuccessListener(new OnSuccessListener<Intent>() {
                        @Override
                        public void onSuccess(Intent intent) {
                            mActivity.startActivityForResult(intent, RC_ACHIEVEMENT_UI);
                        }
                    });
                }
            };
            startSignIn();
        }
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public boolean onNewIntent(Intent intent) {
        // Returns false so a new intent is not treated as consumed by this plug.
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Share status "1" means RESULT_OK; any other result code gives status "2" with a message.
        // The JSON is built from BaseBean by JsonUtil.
        if (requestCode == SHARE_REQUEST_CODE) {
            BaseBean baseBean = new BaseBean();
            if (resultCode == Activity.RESULT_OK) {
                baseBean.setStatus("1");
            } else {
                baseBean.setStatus("2");
                baseBean.setMessage("Share Fail");
            }
            if (mShareCallable != null) {
                mShareCallable.call(JsonUtil.getInstance().toJson(baseBean));
            }
        } else if (requestCode == RC_SIGN_IN) {
            // A cancelled or failed interactive sign-in leaves mConnectCallable untouched. The
            // next game call wraps the old chain, so earlier actions still run after a later
            // successful sign-in.
            if (resultCode == Activity.RESULT_OK) {
                Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
                try {
                    // getResult throws ApiException when the sign-in task failed. The catch clears
                    // both clients and keeps the pending chain.
                    GoogleSignInAccount account = task.getResult(ApiException.class);
                    onConnected(account);

                    if (mConnectCallable != null) {
                        // The chain is called with null and then cleared, so each queued action
                        // runs exactly once per successful connect.
                        mConnectCallable.call(null);
                        mConnectCallable = null;
                    }
                } catch (Exception e) {
                    onDisconnected();
                }
            }
        }
    }

}
