/*
 * Builds the account center panel for the logged-in user: a header with a channel icon, display
 * name and ID, then a vertical list of action rows. The constructor registers a sub-view listener,
 * and when the base panel hands over the created view, initView fills the header and passes on to
 * initItem. initItem builds each row with PresentListAdapter and wires touch, long-press and click
 * listeners. A click first plays a horizontal squeeze animation and runs the shared action
 * listener only when that animation ends. The action listener matches the row's text to open a
 * bind or switch AccountConnectDialog, the helper, or the privacy page, and pushes any new dialog
 * onto DialogStack.
 */
package com.pritatix.sdk.channel.pritatix.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pritatix.sdk.PritatixSDK;
import com.pritatix.sdk.bean.UserBean;
import com.pritatix.sdk.channel.pritatix.PritatixUserManagerLite;
import com.pritatix.sdk.dialog.DialogStack;
import com.pritatix.sdk.overseaui.view.CommonLongPanelDialog;
import com.pritatix.sdk.overseaui.view.OverseaShowTipDialogManager;
import com.pritatix.sdk.util.PropertiesUtil;
import com.pritatix.sdk.util.ResUtil;

public class AccountCenterDialog extends CommonLongPanelDialog {

    /**
     * Session ID (sid) of the logged-in user, set by initView and later passed to the privacy
     * page's management view; it stays null if no user was logged in when the view was built.
     */
    private String mUserId;
    private Activity mContext;

    public AccountCenterDialog(Activity context) {
        super(context);
        mContext = context;
        setContentView("user_center", true);
        setCloseVisible(0);
        // The view does not exist yet in the constructor, so header and list setup waits for the
        // base panel to call back with the created sub-view.
        setOnCreateSubViewListener(new IOnCreateSubViewListener() {
            @Override
            public void setSubViewAction(View view, int screenOrientation) {
                initView(view);
            }
        });
    }

    private void initView(View dialogView) {
        boolean isGuest = false;

        // 当前登录的账户
        UserBean loginUser = PritatixUserManagerLite.getInstance().getLoginUser();
        // With no activity or no logged-in user the panel is left unfilled: no header text and no
        // rows are created.
        if (mContext == null || loginUser == null) return;

        // Codes 1, 2 and 4 are the same codes AccountConnectDialog pairs with its Google, Facebook
        // and Twitter rows; any other code falls through to the guest check.
        int channel = loginUser.getChannelType();
        ImageView channelIcon = (ImageView) dialogView.findViewById(ResUtil.getResId(mContext, "id", "channel_icon"));
        if (channel == 1) {
            channelIcon.setImageResource(ResUtil.getResId(mContext, "drawable", "user_android_square"));
        } else if (channel == 2) {
            channelIcon.setImageResource(ResUtil.getResId(mContext, "drawable", "facebook_icon"));
        } else if (channel == 4) {
            channelIcon.setImageResource(ResUtil.getResId(mContext, "drawable", "twitter_icon_square"));
        } else {
            // 判断游客
            if ("1".equals(loginUser.getIsFast())) {

                channelIcon.setImageResource(ResUtil.getResId(mContext, "drawable", "guest"));
                isGuest = true;
            } else {
                // For an account of another channel that is not a fast (guest) account, the
                // nickname is replaced by the username, so the username is what the name text
                // shows below.
                loginUser.setNickName(loginUser.getUsername());
            }
        }

        TextView nameText = (TextView) dialogView.findViewById(ResUtil.getResId(mContext, "id", "username_text"));

        if (isGuest) {
            nameText.setText(ResUtil.getString(mContext, "lt_guest_text"));
        } else {
            nameText.setText(loginUser.getNickName());
        }

        TextView userIdText = (TextView) dialogView.findViewById(ResUtil.getResId(mContext, "id", "userid_text"));
        // Kept in a field because the privacy row's click handler reads it later.
        mUserId = loginUser.getSid();
        userIdText.setText("ID: " +mUserId);

        //布局item
        initItem(mContext, dialogView, isGuest);

    }

    private void initItem(final Activity context, View dialogView, final boolean isGuest) {
        //只有配置了Aihelp插件的时候，才显示客服入口
        String plugs = PropertiesUtil.getPropertiesValue("plugs");
        boolean havePlug = false;
        if (!TextUtils.isEmpty(plugs)) {
            if (plugs.contains("Aihelp")) {
                havePlug = true;
            }
        }

        LinearLayout itemPanel = (LinearLayout) dialogView.findViewById(ResUtil.getResId(context, "id", "item_panel"));
        int itemLayout = ResUtil.getResId(context, "layout", "adapt_image_text");

        int counts = 0;
        String[] itemTexts;
        int[] itemIcons;
        // Array size must match the slots filled below: 3 rows are switch, bind, privacy; 4 rows
        // put help at index 2 and move privacy to index 3.
        if (!havePlug) {
            counts = 3;
            itemTexts = new String[counts];
            itemIcons = new int[counts];
        } else {
            counts = 4;
            itemTexts = new String[counts];
            itemIcons = new int[counts];
        }

        String createAccount = ResUtil.getString(context, "lt_create_account_text");
        String switchAccount = ResUtil.getString(context, "lt_switch_account_text");
        itemTexts[0] = switchAccount;
        itemIcons[0] = ResUtil.getResId(context, "drawable", "switch_account_round");

        String bindAccount = ResUtil.getString(context, "lt_bind_account_text");
        itemTexts[1] = bindAccount;
        itemIcons[1] = ResUtil.getResId(context, "drawable", "banding_round");


        // pos marks the slot after the two fixed rows and moves to 3 only when help takes slot 2,
        // so privacy always lands in the last slot.
        int pos = 2;
        final String help = ResUtil.getString(context, "lt_login_help_text");
        if (havePlug) {
            itemTexts[pos] = help;
            itemIcons[pos] = ResUtil.getResId(context, "drawable", "kefu_round");
            pos = 3;
        }

        final String privacyProtocol = ResUtil.getString(context, "lt_privacy_protocol_text");

        itemTexts[pos] = privacyProtocol;
        itemIcons[pos] = ResUtil.getResId(context, "drawable", "xieyi_round");


        PresentListAdapter itemAdapter = new PresentListAdapter(context, itemLayout, itemTexts, itemIcons);
        final View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Rows are identified by their displayed text from the ViewHolder tag, so the
                // action depends on the localized strings being distinct; if two were equal, the
                // first matching branch would win.
                String itemText = ((PresentListAdapter.ViewHolder) v.getTag()).textView.getText().toString();
                CommonLongPanelDialog dialog = null;
                if (itemText.equals(bindAccount)) {
                    dialog = new AccountConnectDialog(context);
                    ((AccountConnectDialog) dialog).setShowBind();
                } else if (itemText.equals(switchAccount)) {
                    dialog = new AccountConnectDialog(context);
                } else if (itemText.equals(help)) {
                    // The help entry opens no dialog, so dialog stays null and nothing is pushed
                    // below.
                    PritatixSDK.getInstance().helper("1", "", "", null);
                } else if (itemText.equals(privacyProtocol)) {
                    //隐私协议界面
                    dialog = new PrivacyProtocolDialog(context);
                    ((PrivacyProtocolDialog) dialog).showManagePage(mUserId);
                }else if(itemText.equals(createAccount)){
                    //升级为正式账号
                    OverseaShowTipDialogManager.getInstanse().showGuestCreate(context, new OverseaShowTipDialogManager.DClickListener() {
                        // left() discards the current guest account before starting fast
                        // registration.
                        @Override
                        public boolean left() {
                            //删除游客账号
                            PritatixUserManagerLite.getInstance().deleteGuestUser();

                            //直接走快速注册流程
                            PritatixSDK.getInstance().fastRegister(null);
                            return false;
                        }

                        @Override
                        public boolean right() {
                            return false;
                        }
                    });
                }
                // Only branches that built a dialog reach the stack; the help and create-account
                // branches leave it null.
                if (dialog != null) {
                    DialogStack.getInstance().push(dialog, context);
                }
            }
        };
        // One row per filled slot: counts equals the array length, so positions 0 through counts-1
        // are requested from the adapter.
        int cycle = 0;
        while (cycle < counts) {
            final View item = itemAdapter.getView(cycle++, null, itemPanel);
            // Each row gets its own animator that squeezes the width to 60% and back; the touch,
            // long-click and click listeners below all share it.
            final ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(item, "scaleX", 1f, 0.6f, 1f);
            item.setOnTouchListener(new View.OnTouchListener() {
                private float startX;
                private float startY;
                private float offsetX;
                private float offsetY;

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // 抬起时有明显滑动则播放缩放动画，不消费事件
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            startX = event.getX();//得到开始的坐标
                            startY = event.getY();

                            break;
                        case MotionEvent.ACTION_UP:
                            offsetX = event.getX() - startX;
                            offsetY = event.getY() - startY;

                            // The dominant axis decides which offset is tested, and only a move of
                            // more than 5 either way plays the animation; e.g. down at (10,10), up
                            // at (18,12) gives offsetX 8 > 5, so it plays, while up at (13,12)
                            // gives 3 and does not.
                            if (Math.abs(offsetX) > Math.abs(offsetY)) {
                                //水平方向
                                if (offsetX < -5) {
                                    objectAnimator.start();

                                } else if (offsetX > 5) {
                                    objectAnimator.start();
                                }
                            } else {
                                //垂直方向
                                if (offsetY < -5) {
                                    objectAnimator.start();
                                } else if (offsetY > 5) {
                                    objectAnimator.start();
                                }
                            }
                            break;
                        default:
                            break;
                    }

                    // Returning false leaves the event unconsumed, so the view's own click and
                    // long-click handling still runs.
                    return false;
                }
            });

            item.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    objectAnimator.start();
                    // Long press only plays the squeeze and, by returning false, does not consume
                    // the press.
                    return false;
                }
            });

            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // Clearing old listeners first keeps repeated taps from stacking several end
                    // listeners and running the action more than once per animation.
                    objectAnimator.removeAllListeners();
                    objectAnimator.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // The listener removes itself on end so a later swipe or long-press
                            // animation does not rerun this row's action; the action then gets the
                            // clicked view, whose tag holds the ViewHolder.
                            animation.removeListener(this);
                            onClickListener.onClick(v);
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    });
                    objectAnimator.start();
                }
            });

            itemPanel.addView(item);
        }


    }

}
