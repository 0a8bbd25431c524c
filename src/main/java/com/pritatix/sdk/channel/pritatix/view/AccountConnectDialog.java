/*
 * Shows a list of third-party accounts (Google when the googleplay channel is configured, then
 * Facebook and Twitter) and either binds one to the logged-in user or switches to it. The mode is
 * chosen by setShowBind, which must run before the base panel calls back with the sub-view,
 * because initViewAction and initItem read the flag to pick title, hint and icons. initItem parses
 * the user's comma-separated binding codes, builds each row through PresentListAdapter, and plays
 * a squeeze animation before running the shared click handler. That handler starts the SDK bind or
 * switch for the chosen channel and closes the panels, or shows a toast or confirmation tip
 * instead.
 */
package com.pritatix.sdk.channel.pritatix.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pritatix.sdk.PritatixSDK;
import com.pritatix.sdk.bean.UserBean;
import com.pritatix.sdk.channel.pritatix.PritatixUserManagerLite;
import com.pritatix.sdk.overseaui.view.CommonLongPanelDialog;
import com.pritatix.sdk.overseaui.view.OverseaShowTipDialogManager;
import com.pritatix.sdk.util.ChannelUtil;
import com.pritatix.sdk.util.PropertiesUtil;
import com.pritatix.sdk.util.ResUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 账号绑定与切换
 */
public class AccountConnectDialog extends CommonLongPanelDialog {

    private Activity mContext;
    /**
     * False means switch mode; setShowBind turns on bind mode, and nothing here turns it back off.
     */
    private boolean isBind = false;

    public AccountConnectDialog(Activity context) {
        super(context);
        mContext = context;
        setContentView("account_bind_switch", true);
        setBackVisible(0);
        setOnCreateSubViewListener(new IOnCreateSubViewListener() {
            @Override
            public void setSubViewAction(View view, int screenOrientation) {
                initViewAction(view, screenOrientation);
            }
        });

    }


    private void initViewAction(View dialogView, int screenOrientation) {
        // Without an activity no title, hint or rows are built.
        if (mContext == null) return;

        TextView titleText = (TextView) dialogView.findViewById(ResUtil.getResId(mContext, "id", "title_text"));
        // Title strings may contain line breaks; replaceAllBlank turns them into spaces so the
        // title text has none.
        String title = replaceAllBlank(isBind ? ResUtil.getString(mContext, "lt_bind_account_text") : ResUtil.getString(mContext, "lt_switch_account_text"));
        titleText.setText(title);

        TextView infoText = (TextView) dialogView.findViewById(ResUtil.getResId(mContext, "id", "info_text"));
        if (isBind) {
            infoText.setText(ResUtil.getString(mContext, "lt_bind_hint_text"));
        } else {
            infoText.setText(ResUtil.getString(mContext, "lt_switch_hint_text"));
        }

        initItem(mContext, dialogView);
    }

    /**
     * Replaces each newline with one space, e.g. "Bind\nAccount" becomes "Bind Account"; null
     * input yields an empty string.
     */
    public static String replaceAllBlank(String source) {
        String dest = "";
        if (source != null) {
            Pattern p = Pattern.compile("\n");
            Matcher m = p.matcher(source);
            dest = m.replaceAll(" ");
        }
        return dest;
    }

    private void initItem(final Activity context, View dialogView) {

        final UserBean user = PritatixUserManagerLite.getInstance().getLoginUser();
        // With no logged-in user the row panel stays empty.
        if (user == null) return;

        // The Google row exists only when the channels property contains googleplay; an empty or
        // missing property leaves just Facebook and Twitter.
        String channels = PropertiesUtil.getPropertiesValue("channels");
        boolean haveGoogleplay = false;
        if (!TextUtils.isEmpty(channels)) {
            if (channels.contains("googleplay")) {
                haveGoogleplay = true;
            }
        }

        // Holds the user's bound channel codes as strings; e.g. a bind value of "1,4" yields ["1",
        // "4"], marking Google and Twitter as bound. An empty or null value leaves the list empty,
        // which the switch branch treats as never bound.
        final List<String> bindStatusList = new ArrayList<String>();

        if (!TextUtils.isEmpty(user.getBind())) {
            String[] bindStatus = user.getBind().split(",");
            if (bindStatus != null) {
                for (String status : bindStatus) {
                    //记录已绑定的第三方渠道类型
                    bindStatusList.add(status);
                }
            }

        }


        LinearLayout itemPanel = (LinearLayout) dialogView.findViewById(ResUtil.getResId(context, "id", "item_panel"));
        int itemLayout = ResUtil.getResId(context, "layout", "adapt_image_text");

        final boolean finalHaveGoogleplay = haveGoogleplay;
        int counts = 0;
        // Two rows (Facebook, Twitter), or three with Google first; pos tracks the next free slot,
        // so Facebook and Twitter shift down by one when Google is present.
        if (!haveGoogleplay) {
            counts = 2;
        } else {
            counts = 3;
        }
        String[] itemTexts = new String[counts];
        int[] itemIcons = new int[counts];
        int pos = 0;
        if (haveGoogleplay) {
            itemTexts[pos] = "Google";
            // Bound icons appear only in bind mode; switch mode always uses the plain icons.
            itemIcons[pos] = ResUtil.getResId(context, "drawable", isBind && bindStatusList.contains(String.valueOf(1)) ? "uesr_android_round_bind" : "uesr_android_round");
            pos++;
        }
        itemTexts[pos] = "Facebook";
        itemIcons[pos] = ResUtil.getResId(context, "drawable", isBind && bindStatusList.contains(String.valueOf(2)) ? "uesr_fb_round_bind" : "uesr_fb_round");
        pos++;
        itemTexts[pos] = "Twitter";
        itemIcons[pos] = ResUtil.getResId(context, "drawable", isBind && bindStatusList.contains(String.valueOf(4)) ? "uesr_tw_round_bind" : "uesr_tw_round");
        PresentListAdapter itemAdapter = new PresentListAdapter(context, itemLayout, itemTexts, itemIcons);
        // Set before any getView call so every row is built with the same icon width.
        itemAdapter.setIconWidth(50);

        View.OnClickListener onClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Rows are identified by their displayed names, which here are fixed literals
                // rather than resource strings.
                String itemText = ((PresentListAdapter.ViewHolder) v.getTag()).textView.getText().toString();
                // Starts as code 2's name; each recognized row replaces it with its own code's
                // name, and any other text returns without acting.
                String channelName = ChannelUtil.getChannelName(2);
                // success here means the chosen channel is not yet bound; only the bind branch
                // reads it.
                boolean success = true;
                if (itemText.equals("Google")) {
                    if (finalHaveGoogleplay) {
                        channelName = ChannelUtil.getChannelName(1);
                        if (bindStatusList.contains(String.valueOf(1))) {
                            success = false;
                        } else {
                            success = true;
                        }
                    }
                } else if (itemText.equals("Facebook")) {
                    channelName = ChannelUtil.getChannelName(2);
                    if (bindStatusList.contains(String.valueOf(2))) {
                        success = false;
                    } else {
                        success = true;
                    }
                } else if (itemText.equals("Twitter")) {
                    channelName = ChannelUtil.getChannelName(4);
                    if (bindStatusList.contains(String.valueOf(4))) {
                        success = false;
                    } else {
                        success = true;
                    }
                } else {
                    return;
                }
                // Copied to a final local so the tip dialog's callback can use it.
                final String finalChannelName = channelName;
                if (isBind) {
                    if (success) {
                        // Binding starts for the chosen channel and every panel is closed; for an
                        // already bound channel a centered toast names it in place of XXX instead,
                        // e.g. Twitter when the codes are "1,4".
                        PritatixSDK.getInstance(channelName).bindAccount(null);
                        AccountConnectDialog.this.closeAll();
                    } else {
                        Toast toast = Toast.makeText(context, ResUtil.getString(context, "lt_bound_third_msg").replace("XXX", finalChannelName), Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                } else {
                    // Switching goes straight through when the user has any binding or is not a
                    // fast account ("1" from getIsFast marks a guest); a guest with no bindings
                    // first sees a no-bind warning.
                    if (bindStatusList.size() > 0 || !"1".equals(user.getIsFast())) {
                        //已绑定过或非游客，直接切换账号
                        PritatixSDK.getInstance(channelName).switchAccount(null);
                        AccountConnectDialog.this.closeAll();
                    } else {
                        OverseaShowTipDialogManager.getInstanse().showNoBindAccount(context, new OverseaShowTipDialogManager.DClickListener() {
                            @Override
                            public boolean left() {
                                // Confirming via left() starts the switch; the panels are not
                                // closed on this path.
                                PritatixSDK.getInstance(finalChannelName).switchAccount(null);
                                return false;
                            }

                            @Override
                            public boolean right() {
                                return false;
                            }
                        });
                    }


                }
            }
        };
        int cycle = 0;
        while (cycle < counts) {
            final View item = itemAdapter.getView(cycle++, null, itemPanel);
            // Per-row animator shared by the listeners below: the width squeezes to 60% and back
            // before a click's action runs.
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

                            // On release, a move of more than 5 along the dominant axis plays the
                            // squeeze; the event is never consumed, so click and long-click
                            // handling still follow.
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

                    return false;
                }
            });

            item.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    objectAnimator.start();
                    return false;
                }
            });

            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // Old end listeners are cleared so repeated taps run the action once per
                    // animation, and the end listener removes itself so a later swipe or
                    // long-press animation does not trigger it.
                    objectAnimator.removeAllListeners();
                    objectAnimator.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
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

    /**
     * Call before the panel is shown, so initViewAction and initItem build the bind variant.
     */
    public void setShowBind() {
        isBind = true;
    }


    /**
     * Delegates to the base panel's cleanAll once a bind or switch has been started.
     */
    private void closeAll() {
        cleanAll();
    }
}
