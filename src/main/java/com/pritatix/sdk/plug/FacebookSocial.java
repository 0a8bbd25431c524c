/*
 * Bridges share, game request and invite actions to the Facebook share dialogs and reports each
 * outcome to the caller as a JSON string. init must run first, with an Activity context: it
 * creates one CallbackManager, builds the three dialogs, registers a result callback on each, and
 * registers this object with PlugManager so that activity results reach onActivityResult, which
 * passes them to the CallbackManager. Each public action stores its callback in a field before
 * showing a dialog, so the dialog's later result goes to the latest caller of that action. Status
 * "1" means success and "2" means cancel or error, the latter with a message.
 */
package com.pritatix.sdk.plug;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.model.ShareVideo;
import com.facebook.share.model.ShareVideoContent;
import com.facebook.share.widget.AppInviteDialog;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;
import com.pritatix.sdk.bean.BaseBean;
import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.plug.base.SocialPlug;
import com.pritatix.sdk.util.JsonUtil;
import com.pritatix.sdk.util.ResUtil;

public class FacebookSocial extends SocialPlug implements PlugManager.IActivityActionListener {

    /**
     * One CallbackManager is shared by all three dialogs and only receives results through
     * onActivityResult.
     */
    private CallbackManager mCallbackManager;
    private ShareDialog mShareDialog;
    private GameRequestDialog mRequestDialog;
    private AppInviteDialog mInviteDialog;

    /**
     * Each of these is overwritten on every call of its action, so a second call before the first
     * dialog finishes takes over the result; while null, results are dropped.
     */
    private Callable<String> mShareCallable;
    private Callable<String> mRequestCallable;
    private Callable<String> mInviteCallable;

    /**
     * Assigned only at the end of init and used as the context for toasts and string resources, so
     * share and invite depend on init having run.
     */
    private Context mActivity;

    @Override
    public void init(Context context) {
        mCallbackManager = CallbackManager.Factory.create();

        // Throws ClassCastException if init is given a Context that is not an Activity.
        Activity activity = (Activity) context;
        mShareDialog = new ShareDialog(activity);
        mShareDialog.registerCallback(mCallbackManager, new FacebookCallback<Sharer.Result>() {
            public void onSuccess(Sharer.Result result) {
                if (mShareCallable != null) {
                    BaseBean baseBean = new BaseBean();
                    baseBean.setStatus("1");

                    // On success the JSON carries status "1" and no message.
                    mShareCallable.call(JsonUtil.getInstance().toJson(baseBean));
                }
            }

            public void onCancel() {
                if (mShareCallable != null) {
                    BaseBean baseBean = new BaseBean();
                    baseBean.setStatus("2");
                    baseBean.setMessage("Cancel Share");

                    mShareCallable.call(JsonUtil.getInstance().toJson(baseBean));
                }
            }

            public void onError(FacebookException error) {
                if (mShareCallable != null) {
                    BaseBean baseBean = new BaseBean();
                    baseBean.setStatus("2");
                    // The SDK's error text is appended, so the caller sees "Share Fail: " followed
                    // by it.
                    baseBean.setMessage("Share Fail: " + error.getMessage());

                    mShareCallable.call(JsonUtil.getInstance().toJson(baseBean));
                }
            }
        });

        mRequestDialog = new GameRequestDialog(activity);
        mRequestDialog.registerCallback(mCallbackManager, new FacebookCallback<GameRequestDialog.Result>() {
            public void onSuccess(GameRequestDialog.Result result) {
                if (mRequestCallable != null) {
                    BaseBean baseBean = new BaseBean();
                    baseBean.setStatus("1");

                    mRequestCallable.call(JsonUtil.getInstance().toJson(baseBean));
                }
            }

            public void onCancel() {
                if (mRequestCallable != null) {
                    BaseBean baseBean = new BaseBean();
                    baseBean.setStatus("2");
                    baseBean.setMessage("Cancel Request");

                    mRequestCallable.call(JsonUtil.getInstance().toJson(baseBean));
                }
            }

            public void onError(FacebookException error) {
                if (mRequestCallable != null) {
                    BaseBean baseBean = new BaseBean();
                    baseBean.setStatus("2");
                    baseBean.setMessage("Request Fail: " + error.getMessage());

                    mRequestCallable.call(JsonUtil.getInstance().toJson(baseBean));
                }
            }
        });

        mInviteDialog = new AppInviteDialog(activity);
        mInviteDialog.registerCallback(mCallbackManager, new FacebookCallback<AppInviteDialog.Result>() {
            public void onSuccess(AppInviteDialog.Result result) {
                if (mInviteCallable != null) {
                    BaseBean baseBean = new BaseBean();
                    baseBean.setStatus("1");

                    mInviteCallable.call(JsonUtil.getInstance().toJson(baseBean));
                }
            }

            public void onCancel() {
                if (mInviteCallable != null) {
                    BaseBean baseBean = new BaseBean();
                    baseBean.setStatus("2");
                    baseBean.setMessage("Cancel Invite");

                    mInviteCallable.call(JsonUtil.getInstance().toJson(baseBean));
                }
            }

            public void onError(FacebookException error) {
                if (mInviteCallable != null) {
                    BaseBean baseBean = new BaseBean();
                    baseBean.setStatus("2");
                    baseBean.setMessage("Invite Fail: " + error.getMessage());

                    mInviteCallable.call(JsonUtil.getInstance().toJson(baseBean));
                }
            }
        });

        // Without this registration onActivityResult is never called, and none of the dialog
        // callbacks above would fire.
        PlugManager.getInstance().registerActivityActionListener(this);
        mActivity = context;
    }

    @Override
    public void share(String shareInfo, Callable<String> resultCallBack) {
        // Stored before parsing, so even a call whose data fails to parse replaces the previous
        // callback, though that failure is only shown as a toast and never reported to the
        // callback.
        mShareCallable = resultCallBack;
        // A null result means the share data could not be used.
        ShareBean shareBean = parseShareBean(shareInfo);
        if (shareBean == null) {
            Toast.makeText(mActivity, ResUtil.getString(mActivity, "lt_data_format_msg"), Toast.LENGTH_LONG).show();
            return;
        }

        // The type string picks the content: "link", "photo" and "video" open the dialog, "medium"
        // is ignored, and any other value shows an error toast.
        String shareType = shareBean.getType();
        if ("link".equals(shareType)) {
            if (ShareDialog.canShow(ShareLinkContent.class)) {
                ShareLinkContent content = new ShareLinkContent.Builder()
                        .setContentUrl(Uri.parse(shareBean.getLinkUrl()))
                        .build();
                mShareDialog.show(content);
            } else {
                // The resource text holds the placeholder "XXX", which is replaced with "Facebook"
                // before the toast is shown.
                Toast.makeText(mActivity, ResUtil.getString(mActivity, "lt_no_install_app_msg").replace("XXX", "Facebook"),
                        Toast.LENGTH_LONG).show();
            }
        } else if ("photo".equals(shareType)) {
            if (ShareDialog.canShow(SharePhotoContent.class)) {
                SharePhoto photo;
                // A value starting with "/" is taken as a local file path and decoded into a
                // Bitmap; anything else is parsed as a URI and passed as an image URL.
                if (shareBean.getPhotoUri().startsWith("/")) {
                    // BitmapFactory.decodeFile returns null when the file is missing or cannot be
                    // decoded, and that null is passed to the builder.
                    Bitmap bitmap = BitmapFactory.decodeFile(shareBean.getPhotoUri());
                    photo = new SharePhoto.Builder()
                            .setBitmap(bitmap)
                            .build();
                } else {
                    Uri imageUri = Uri.parse(shareBean.getPhotoUri());
                    photo = new SharePhoto.Builder()
                            .setImageUrl(imageUri)
                            .build();
                }

                SharePhotoContent content = new SharePhotoContent.Builder()
                        .addPhoto(photo)
                        .build();
                mShareDialog.show(content);
            } else {
                Toast.makeText(mActivity, ResUtil.getString(mActivity, "lt_no_install_app_msg").replace("XXX", "Facebook"),
                        Toast.LENGTH_LONG).show();
            }
        } else if ("video".equals(shareType)) {
            if (ShareDialog.canShow(SharePhotoContent.class)) {
                // The video URI is given as a local URL, so it should point at content on the
                // device.
                Uri videoUri = Uri.parse(shareBean.getVideoUri());
                ShareVideo video = new ShareVideo.Builder()
                        .setLocalUrl(videoUri)
                        .build();

                ShareVideoContent content = new ShareVideoContent.Builder()
                        .setVideo(video)
                        .build();
                mShareDialog.show(content);
            } else {
                Toast.makeText(mActivity, ResUtil.getString(mActivity, "lt_no_install_app_msg").replace("XXX", "Facebook"),
                        Toast.LENGTH_LONG).show();
            }
        } else if ("medium".equals(shareType)) {
            // medium sharing does nothing
        }  else {
            // For an unknown type "Facebook" is prefixed to the invalid-way text, and the callback
            // is not invoked.
            Toast.makeText(mActivity, "Facebook" + ResUtil.getString(mActivity, "lt_share_way_invalid_msg"), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void request(String message, Callable<String> resultCallBack) {
        mRequestCallable = resultCallBack;
        // The message string becomes the request text as-is, with no parsing and no availability
        // check before showing.
        GameRequestContent content = new GameRequestContent.Builder()
                .setMessage(message)
                .build();
        mRequestDialog.show(content);
    }

    @Deprecated
    @Override
    public void invite(String inviteInfo, Callable<String> resultCallBack) {
        // As with share, the callback is replaced first; when the data is null or
        // AppInviteDialog.canShow() is false, no dialog appears and the callback hears nothing.
        mInviteCallable = resultCallBack;
        InviteBean inviteBean = parseInviteBean(inviteInfo);
        if (inviteBean == null) {
            Toast.makeText(mActivity, ResUtil.getString(mActivity, "lt_data_format_msg"), Toast.LENGTH_LONG).show();
            return;
        }

        if (AppInviteDialog.canShow()) {
            AppInviteContent content = new AppInviteContent.Builder()
                    .setApplinkUrl(inviteBean.getAppLinkUrl())
                    .setPreviewImageUrl(inviteBean.getPreviewImageUrl()).build();
            mInviteDialog.show(content);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result is forwarded; the CallbackManager hands it to whichever registered dialog
        // matches the request code.
        mCallbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The lifecycle hooks below have no work to do for these dialogs.
     */
    @Override
    public void onStart() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public boolean onNewIntent(Intent intent) {
        // Returning false reports that this plug did not consume the intent.
        return false;
    }

}
