/*
 * Starts an SDK login through the PritatixSDK singleton each time this button is tapped; the
 * button keeps no state of its own.
 */
package com.pritatix.sdk.channel.pritatix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.pritatix.sdk.PritatixSDK;

/**
 * 登录按钮
 */
public class PritatixButton extends Button {

  /**
   * Only this two-argument constructor exists, which is the one layout inflation calls, so the
   * button is meant to be declared in XML.
   */
  public PritatixButton(Context context, AttributeSet attrs) {
    super(context, attrs);
    setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        PritatixSDK.getInstance().pritatixLogin(null);
      }
    });
  }
}
