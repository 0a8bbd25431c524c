/*
 * Builds the path of a legal text (privacy, protocol, license or tips) for a game and fetches its
 * content. The constructor derives three path parts from the game id, channel number and type: the
 * channel folder, the document folder and the channel-package suffix. getHtmlPath, getSwitchPath
 * and getHtml all format paths from these fields. getHtml tries local copies under the app files
 * directory, then the remote host, then a bundled asset, and returns a fixed apology string if a
 * step throws.
 */
package com.pritatix.sdk.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.lang.ref.WeakReference;

public class UrlChangeHtmlContentUtil {

    /**
     * Base URL put in front of a relative protocol path when a document is fetched remotely.
     */
    public static final String STATIC_XIEYI_NET = "https://static.sdk.example";

    String channelNo;
    String channel;
    String game;
    int type;
    String isChannel;
    String xieyiType;

    /**
     * Held weakly so this util does not keep an Activity alive. It is null after the one-argument
     * constructor, and getHtml then falls into its catch.
     */
    WeakReference<Context> reference;

    /**
     * 构造函数
     * @param game gameid
     */
    public UrlChangeHtmlContentUtil(String game) {
        this.game = game;
        // Numeric ids map to the "jys" folder and any other id to "pritatix/v1". This constructor
        // sets no type, so xieyiType and isChannel stay null.
        if (PreCheck.isNum(game)) {
            channel = "jys";
        } else {
            channel = "pritatix/v1";
        }
    }

    /**
     * 构造函数
     * @param context activity
     * @param game gameid
     * @param type 1隐私，2协议，3许可，4提示
     */
    public UrlChangeHtmlContentUtil(Context context, String game, String channelNo, int type) {
        this.reference = new WeakReference<Context>(context);
        this.game = game;
        this.type = type;
        this.channelNo = channelNo;
        // A numeric id starting with "2" selects the demo folder: "2001" gives "demo", while
        // "1001" gives "jys".
        if (PreCheck.isNum(game)) {
            // demo游戏
            if(game.startsWith("2")){
                channel = "demo";
            }else {
                channel = "jys";
            }
        } else {
            channel = "pritatix/v1";
        }
        // 判断是否是渠道包
        if (!BaseUtil.isOfficial(channelNo)) {
            isChannel = "/channel";
        } else {
            isChannel = "";
        }

        if (type == 1) {
            xieyiType = "privacy";
        }else if(type == 2){
            xieyiType = "protocol";
        }else if(type == 3){
            xieyiType = "license";
        }else if(type == 4){
            xieyiType = "tips/Android";
            isChannel = "";
            this.game = "common";
        }else {
            xieyiType = "";
        }
    }

    public String getHtmlPath(String originGame){
        // A blank argument falls back to the constructor's game. Example: channel "jys", type 1, a
        // channel package and originGame "123" give "/protocols/jys/privacy/channel/123.txt".
        if (PreCheck.isAnyBlank(originGame)) {
           originGame = game;
        }
        return String.format("/protocols/%s/%s%s/%s.txt", channel, xieyiType, isChannel, originGame);
    }

    public String getSwitchPath(){
       return String.format("/protocols/%s/switch/switch.txt", channel);
    }

    public String getHtml() {
        try {
            Context context = reference.get();
            if (context == null) {
                throw new NullPointerException("Activity is shutdown !!!");
            }
            String htmlGame = game;
            // Example: game "2001", channelNo "abc", a channel package and type 2 give relatePath
            // "/protocols/demo/protocol/channel/2001abc.txt". Official packages keep the bare game
            // id.
            if(!PreCheck.isAnyBlank(isChannel)){
                htmlGame += channelNo;
            }

            String relatePath = String.format("/protocols/%s/%s%s/%s.txt", channel, xieyiType, isChannel, htmlGame);
            String commonPath = String.format("/protocols/%s/%s%s/%s.txt", channel, xieyiType, isChannel, "common");

            File gamePath = new File(context.getFilesDir().getAbsolutePath() + relatePath);
            File commonFile = new File(context.getFilesDir().getAbsolutePath() + commonPath);
            // A game-specific local file wins over the local common file, and both are checked
            // before any network call.
            if(gamePath.exists()){
                BaseUtil.logErrorMsg("matl","==========读取本地sd卡目录game文件=========");
                return FileUtil.readAssetsTxt(new FileInputStream(gamePath.getAbsolutePath()));
            }else if(commonFile.exists()){
                BaseUtil.logErrorMsg("matl","==========读取本地sd卡目录common文件=========");
                return FileUtil.readAssetsTxt(new FileInputStream(commonFile.getAbsolutePath()));
            }else {
                String url = STATIC_XIEYI_NET + relatePath;

                String html = HttpUtils.get(url, "");
                // A blank body, or one containing the request-error text, counts as a failed fetch
                // and moves on to the common file.
                if (!PreCheck.isAnyBlank(html) && !html.contains("网络请求异常，请稍后重试")) {
                    BaseUtil.logErrorMsg("matl","==========使用线上game=========");
                    CheckAndUpdateProtocolUtil.getInstance().checkLocalFiles(context,relatePath);
                    return html;
                }
                //读取服务器失败则走接口取common
                htmlGame = "common";
                String relatePathCommon = String.format("/protocols/%s/%s%s/%s.txt", channel, xieyiType, isChannel, htmlGame);
                String commonUrl = STATIC_XIEYI_NET + relatePathCommon;

                String commonHtml = HttpUtils.get(commonUrl, "");
                if (!PreCheck.isAnyBlank(commonHtml) && !commonHtml.contains("网络请求异常，请稍后重试")) {
                    BaseUtil.logErrorMsg("matl","==========使用线上common=========");
                    CheckAndUpdateProtocolUtil.getInstance().checkLocalFiles(context,relatePathCommon);
                    return commonHtml;
                }

                //读取服务器失败则读取assets中的common
                BaseUtil.logErrorMsg("matl","==========读取assets目录=========");
                // The last resort reads the common file bundled under the "html" asset folder. If
                // that file is absent, the exception lands in the catch below.
                return FileUtil.readAssetsTxt(context.getAssets().open("html" + relatePathCommon));
            }
        }catch (Exception e){
            e.printStackTrace();
            return "深感抱歉，协议内容获取失败，请您检查网络！";
        }
    }

}
