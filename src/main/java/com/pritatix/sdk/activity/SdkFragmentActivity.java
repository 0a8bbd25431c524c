/*
 * Shows one fragment, named by class in the "fragmentName" extra, inside a layout named by the
 * "layout" extra. That layout must contain the fragment_placeholder, back_image and fragment_title
 * views. The fragment is added to the back stack, and both the back_image view and the Back key
 * finish the activity once at most one back-stack entry remains.
 */
package com.pritatix.sdk.activity;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.pritatix.sdk.util.ResUtil;

public class SdkFragmentActivity extends AppCompatActivity {

	private TextView mTitleView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getIntent().getExtras();
		View view = View.inflate(this,ResUtil.getResId(this,"layout",bundle.getString("layout")),null);
		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		int fragmentContainerId = ResUtil.getResId(this, "id", "fragment_placeholder");

		//设置宽度
		Display display = getWindowManager().getDefaultDisplay();
		int screenWidth = -1;
		Point point = new Point();
		display.getSize(point);
		//横屏
		if (point.x > point.y) {
			screenWidth = point.x;
			// In landscape, a display wider than 720 px narrows the container to 70 percent, with
			// 720 as the floor: a width of 1920 gives 1344, and 1000 gives 700, which is raised to
			// 720.
			if (screenWidth > 720) {
				screenWidth = (int) (screenWidth * 0.7);
				screenWidth = 720 < screenWidth ? screenWidth : 720;
				FrameLayout layout = (FrameLayout)view.findViewById(fragmentContainerId);
				ViewGroup.LayoutParams fl = layout.getLayoutParams();
				fl.width = screenWidth;
				layout.setLayoutParams(fl);
			}
		}
		view.findViewById(ResUtil.getResId(this, "id", "back_image")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FragmentManager manager = getFragmentManager();
				// popBackStack runs asynchronously, so the count read next still includes the
				// entry being popped; a count of 1 means the last fragment is leaving.
				manager.popBackStack();
				//没有了就关掉activity
				if(manager.getBackStackEntryCount() <= 1){
					SdkFragmentActivity.this.finish();
				}
			}
		});
		setContentView(view);

		mTitleView = (TextView) findViewById(ResUtil.getResId(this, "id", "fragment_title"));

		String fragmentName = bundle.getString("fragmentName");
		if (TextUtils.isEmpty(fragmentName)) {
			// Without a fragment name the container stays empty.
			return;
		}
		Fragment fragment = null;
		try {
			Class<?> clazz = Class.forName(fragmentName);
			// The class must extend android.app.Fragment and have a public no-argument
			// constructor; otherwise the error is logged and nothing is added.
			fragment = (Fragment) clazz.newInstance();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (fragment != null) {
			fragmentTransaction.add(fragmentContainerId, fragment);
			// add the fragment to back stack
			fragmentTransaction.addToBackStack(null);
			fragmentTransaction.commit();
		}
	}

	@Override
	public void setTitle(CharSequence title) {
		if(mTitleView != null){
			mTitleView.setText(title);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			FragmentManager fm = getFragmentManager();
			int count = fm.getBackStackEntryCount();
			//没有了就关掉activity
			if (count <= 1) {
				this.finish();
			}
		}

		return super.onKeyDown(keyCode, event);
	}
}
