/*
 * Gives social plug-ins a base whose share, request, invite, leaderboard and achievement calls do
 * nothing unless a subclass overrides them, so callers can invoke any of them on any plug-in.
 * Share and invite payloads arrive as JSON strings, and subclasses turn them into ShareBean or
 * InviteBean with the protected parse helpers, then read the fields through getters. A parse
 * helper returns null instead of throwing, so an override must check for null before using the
 * result.
 */
package com.pritatix.sdk.plug.base;

import android.app.Activity;

import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.util.JsonUtil;

/**
 * 社交类插件
 */
public abstract class SocialPlug extends PlugBase {

    /**
     * 分享
     *
     * @param info     分享内容json
     * @param callback 分享结果
     */
    public void share(String info, Callable<String> callback) {
    }

    /**
     * 游戏请求
     */
    public void request(String info, Callable<String> callback) {
    }

    /**
     * 邀请
     */
    public void invite(String info, Callable<String> callback) {
    }

    /**
     * 提交排行榜分数
     */
    public void submitScore(String leaderboardId, long score) {
    }

    /**
     * 显示排行榜
     */
    public void showLeaderboards(Activity activity) {
    }

    /**
     * 解锁成就
     */
    public void unlockAchievement(String achievementId, int step) {
    }

    /**
     * 显示成就
     */
    public void showAchievements(Activity activity) {
    }

    /**
     * 解析分享内容，格式错误时返回null
     */
    protected ShareBean parseShareBean(String info) {
        try {
            // Exception is caught broadly, so any parser failure is printed to the stack trace log
            // and becomes null rather than reaching the plug-in.
            return JsonUtil.getInstance().fromJson(info, ShareBean.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 解析邀请内容，格式错误时返回null
     */
    protected InviteBean parseInviteBean(String info) {
        try {
            return JsonUtil.getInstance().fromJson(info, InviteBean.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 分享内容：type 为 link、photo、video、text 等
     */
    public static class ShareBean {
        /**
         * The bean has no setters, so its field values come only from the parse helpers.
         */
        private String type;
        private String linkUrl;
        private String photoUri;
        private String videoUri;
        private String description;

        public String getType() {
            return type;
        }

        public String getLinkUrl() {
            return linkUrl;
        }

        public String getPhotoUri() {
            return photoUri;
        }

        public String getVideoUri() {
            return videoUri;
        }

        public String getDescription() {
            return description;
        }
    }

    /**
     * 邀请内容
     */
    public static class InviteBean {
        private String appLinkUrl;
        private String previewImageUrl;

        public String getAppLinkUrl() {
            return appLinkUrl;
        }

        public String getPreviewImageUrl() {
            return previewImageUrl;
        }
    }
}
