/*
 * A read-only pair for one permission group: an icon resource name and a description, with getters
 * named after the m-prefixed fields.
 */
package com.pritatix.sdk.bean;

/**
 * 隐私权限说明，读取自 assets/permissions.json，按权限组为key
 */
public class PrivacyPermissionBean {
	/**
	 * 图标的drawable资源名
	 */
	private String mIcon;
	/**
	 * 权限用途说明
	 */
	private String mPerDesc;

	public PrivacyPermissionBean() {
	}

	public String getmIcon() {
		return mIcon;
	}

	public String getmPerDesc() {
		return mPerDesc;
	}
}
