package com.pritatix.sdk.util;

/**
 * 第三方帐号类型与渠道名的对应
 */
public class ChannelUtil {

	/**
	 * 根据帐号类型得到渠道名（与 ChannelService 中渠道的key一致）
	 * @param channelType 1 Googleplay，2 Facebook，4 Twitter
	 * @return 渠道名，未知类型返回""
	 */
	public static String getChannelName(int channelType) {
		switch (channelType) {
			case 1:
				return "Googleplay";
			case 2:
				return "Facebook";
			case 4:
				return "Twitter";
			default:
				return "";
		}
	}
}
