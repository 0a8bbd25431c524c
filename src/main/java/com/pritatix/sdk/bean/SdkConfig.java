/*
 * Holds the decrypted SDK configuration: service URLs, two flag strings and five lists of
 * name/value entries, all with getters only. The exception is token, which is transient. A mapper
 * that honours transient skips it in both directions, so callers set it after parsing through
 * setToken.
 */
package com.pritatix.sdk.bean;

import java.util.List;

/**
 * SDK配置（解密后的JSON）
 */
public class SdkConfig {
	private String payUrl;
	private String loginUrl;
	private String accountUrl;
	private String kernelUrl;
	private String logUrl;
	private String helpUrl;
	private String bbsUrl;
	private String recordBattery;
	private String checkSim;
	/**
	 * A list stays null when its key is missing; nothing here replaces it with an empty list.
	 */
	private List<Config> urlApis;
	private List<Config> channels;
	private List<Config> plugs;
	private List<Config> payWays;
	private List<Config> resValues;
	/**
	 * 配置的校验值（版本），本地计算，不在JSON中
	 */
	private transient String token;

	public SdkConfig() {
	}

	public String getPayUrl() {
		return payUrl;
	}

	public String getLoginUrl() {
		return loginUrl;
	}

	public String getAccountUrl() {
		return accountUrl;
	}

	public String getKernelUrl() {
		return kernelUrl;
	}

	public String getLogUrl() {
		return logUrl;
	}

	public String getHelpUrl() {
		return helpUrl;
	}

	public String getBbsUrl() {
		return bbsUrl;
	}

	public String getRecordBattery() {
		return recordBattery;
	}

	public String getCheckSim() {
		return checkSim;
	}

	public List<Config> getUrlApis() {
		return urlApis;
	}

	public List<Config> getChannels() {
		return channels;
	}

	public List<Config> getPlugs() {
		return plugs;
	}

	public List<Config> getPayWays() {
		return payWays;
	}

	public List<Config> getResValues() {
		return resValues;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	/**
	 * 一项配置：名称和值（值可以是JSON字符串）
	 */
	public static class Config {
		/**
		 * Nothing here keeps names unique within a list, so two entries may share one name.
		 */
		private String name;
		private String value;

		public Config() {
		}

		public String getName() {
			return name;
		}

		/**
		 * The value is returned raw, so a value that holds nested JSON must be parsed again by the
		 * caller.
		 */
		public String getValue() {
			return value;
		}
	}
}
