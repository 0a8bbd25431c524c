/* Stand-in for the chat SDK's ElvaServiceController: holds what ELvaChatServiceSdk was given — the app's
 * keys (ManufacturerInfo), the user (UserInfo) and the device id (DeviceInfo). */
package com.miraro.chatbot.controller;

public class ElvaServiceController {

    public static class ManufacturerInfo {
        private String appId = "";
        private String appKey = "";
        private String domain = "";
        private String name = "";

        public String getAppId() {
            return appId;
        }

        public void setAppId(String appId) {
            this.appId = appId;
        }

        public void setAppKey(String appKey) {
            this.appKey = appKey;
        }

        public void setDomain(String domain) {
            this.domain = domain;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

    public static class UserInfo {
        private String userId = "";
        private String userName = "";
        private String serverId = "";

        public String getUserId() {
            return userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public String getUserName() {
            return userName;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }

        public String getServerId() {
            return serverId;
        }

        public void setServerId(String serverId) {
            this.serverId = serverId;
        }
    }

    public static class DeviceInfo {
        private String deviceId = "";

        public String getDeviceId() {
            return deviceId;
        }

        public void setDeviceId(String deviceId) {
            this.deviceId = deviceId;
        }
    }

    private static final ElvaServiceController INSTANCE = new ElvaServiceController();

    /** When true the chat connection is keyed by the device id instead of the user id. */
    public boolean useDeviceId;

    private final ManufacturerInfo manufacturerInfo = new ManufacturerInfo();
    private final UserInfo userInfo = new UserInfo();
    private final DeviceInfo deviceInfo = new DeviceInfo();

    private ElvaServiceController() {
    }

    public static ElvaServiceController getInstance() {
        return INSTANCE;
    }

    public ManufacturerInfo getManufacturerInfo() {
        return manufacturerInfo;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }
}
