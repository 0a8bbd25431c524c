/*
 * Extends the library's download service with the three values it asks subclasses for: the
 * licensing public key, the salt and the alarm receiver's class name.
 */
package com.pritatix.sdk.plug.googleplaydownloader;

import android.text.TextUtils;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;
import com.pritatix.sdk.util.BaseUtil;
import com.pritatix.sdk.util.ResUtil;

public class GoogleplayDownloaderService extends DownloaderService {
	// 20字节的混淆盐值
	public static final byte[] SALT = new byte[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
			0, 0, 0, 0, 0 };

	@Override
	public String getPublicKey() {
		// google play 服务平台申请的key
		String key = getString(ResUtil.getResId(this, "string", "obb_download_public_key"));
		// The key comes from a string resource looked up by name at run time; an empty one falls
		// back to the fixed text, and either is logged.
		if (TextUtils.isEmpty(key))
			key = "YOUR_GOOGLE_PLAY_LICENSE_PUBLIC_KEY";
		BaseUtil.logDebugMsg("Googleplaydownloader", key);
		return key;
	}

	@Override
	public byte[] getSALT() {
		// Returns the shared static array itself, not a copy.
		return SALT;
	}

	@Override
	public String getAlarmReceiverClassName() {
		return DownloaderAlarmReceiver.class.getName();
	}
}
