/*
 * Abstract button that toggles a named channel's connection: a click asks the SDK singleton to
 * connect when the stored status is disconnected and to disconnect otherwise. The SDK reports back
 * through a shared callback, which updates the stored status and swaps the background color.
 */
package com.pritatix.sdk.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.pritatix.sdk.PritatixSDK;
import com.pritatix.sdk.callback.Callable;

/**
 * 类描述：渠道按钮
 */
public abstract class ChannelButton extends Button {

    /**
     * Codes compared with values the SDK passes to the callback; both connected codes get the same
     * connect color.
     */
    public static final int DISCONNECT_STATUS = 0;
    public static final int SWITCH_CONNECT_STATUS = 1;
    public static final int BIND_CONNECT_STATUS = 2;

    private int mStatus = ChannelButton.DISCONNECT_STATUS;

    private int mConnectColor = Color.BLUE;
    private int mDisconnectColor = Color.LTGRAY;
    protected String mChannelName;

    public ChannelButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        setBackgroundColor(mDisconnectColor);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The status changes only when the SDK calls back, so clicks before then repeat
                // the same request.
                if (mStatus == DISCONNECT_STATUS) {
                    PritatixSDK.getInstance().connect(mChannelName, mCallback);
                } else {
                    PritatixSDK.getInstance().disconnect(mChannelName, mCallback);
                }
            }
        });
    }

    private Callable<Integer> mCallback = new Callable<Integer>() {
        @Override
        public void call(Integer statue) {
            // Values other than the three codes leave status and color unchanged.
            if (statue == SWITCH_CONNECT_STATUS || statue == BIND_CONNECT_STATUS) {
                connect(statue);
            } else if (statue == DISCONNECT_STATUS) {
                disconnect();
            }
        }
    };

    public void connect(int statue) {
        mStatus = statue;

        setBackgroundColor(mConnectColor);
    }

    public void disconnect() {
        mStatus = DISCONNECT_STATUS;

        setBackgroundColor(mDisconnectColor);
    }

    /**
     * This color is only applied on the next connect call.
     */
    public void setConnectBackgroundColor(int color) {
        mConnectColor = color;
    }

    public void setDisconnectBackgroundColor(int color) {
        mDisconnectColor = color;
        setBackgroundColor(mDisconnectColor);
    }
}
