package com.pritatix.sdk.channel.base;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.MotionEvent;

import com.pritatix.sdk.callback.Callable;
import com.pritatix.sdk.callback.IPritaTixCallback;

/**
 * Contract a channel adapter implements: account, payment, reporting and social calls first, then
 * the host Activity's lifecycle hooks. Results are delivered through the passed callback or
 * callable rather than returned, except where a method declares a return value.
 */
public interface IChannelService {

    /**
     * 初始化SDK,匹配渠道
     *
     * @param activity 当前Activity
     * @param callback SDK初始化后根据渠道标识和配置文件初始化需要调研的渠道包
     */
    void initSDK(Activity activity, IPritaTixCallback callback, Callable<Boolean> initCallback);

    /**
     * SDK登录,将会从渠道服务器取得渠道参数传给登录的服务器进行Sid信息获取
     *
     * @param callback 由此次的用户渠道信息将会得到游戏基础信息
     */
    void login(IPritaTixCallback callback);


    /**
     * 授权登录
     */
    void pritatixLogin(IPritaTixCallback callback);
    /**
     * 退出登录
     */
    boolean logout(IPritaTixCallback callback);

    /**
     * SDK提供的切换账号，先登出，然后弹出登录窗口，进行
     * 登录和登录目标渠道拉取渠道参数回调给游戏。
     *
     * @param callback 登录返回，游戏可根据登录结果进行数据更新
     */
    void switchAccount(IPritaTixCallback callback);

    /**
     * SDK提供的绑定账号，此方法中不退出登录原来渠道中的账号
     *
     * @param callback 登录返回，并绑定成功，游戏可根据登录结果进行数据更新
     */
    void bindAccount(IPritaTixCallback callback);


    /**
     * SDK提供的指定账号，与目标渠道账号互强
     *
     * @param message channel目标渠道标识
     * @param callback 登录返回，游戏可根据登录结果进行数据更新
     */
    void switchAccount(String message,IPritaTixCallback callback);

    /**
     * SDK 解绑账号，
     *
     * @param callback 登录返回，游戏可根据登录结果进行数据更新
     */
    void unbindAccount(IPritaTixCallback callback);



    /**
     * 当需要对游戏退出的数据进行保存或返回是否退出游戏时，
     * 调用此方法。
     *
     * @param callback 此回调中返回游戏是否真正需要退出，当
     *                 isQuit为true时，为需要退出该游戏，调用destroy()
     */
    boolean quit(IPritaTixCallback callback);


    /**
     * SDK提供的受理单发送，属于反馈和BUG单提交的提交接口
     *
     * @param content 解释文本内容，由游戏外层定义
     */
    void helper(String type, String content, String imgUrl, IPritaTixCallback callback);

    /**
     * SDK提供的未登录状态下的问题反馈
     */
    @Deprecated
    void helperUnLogin(IPritaTixCallback callback);


    /**
     * SDK提供的密码修改功能，在渠道提供该功能的渠道下将打开
     * 目标渠道提供的更改密码界面，在激活后调用为激活界面。
     */
    @Deprecated
    void modifyPwd(IPritaTixCallback callback);


    /**
     * SDK提供的忘记密码重置功能，在渠道提供该功能的渠道下将打开
     * 目标渠道提供的忘记密码界面，在激活后调用为激活界面。
     */
    @Deprecated
    void findPwd(IPritaTixCallback callback);


    /**
     * SDK提供的快速登录功能，在渠道提供该功能的渠道下将打开
     * 目标渠道提供的快速登录界面，在激活后调用为激活界面。
     */
    @Deprecated
    void fastRegister(IPritaTixCallback callback);


    /**
     * SDK提供的标准登录功能，在渠道提供该功能的渠道下将打开
     * 目标渠道提供的标准登录界面，在激活后调用为激活界面。
     */
    @Deprecated
    void register(IPritaTixCallback callback);


    /**
     * SDK提供的切换账号功能，在渠道提供该功能的渠道下将打开
     * 目标渠道提供的切换账号界面，在激活后调用为激活界面。
     */
    void accountCenter(IPritaTixCallback callback);


    /***
     * SDK提供的绑定手机功能，由渠道如果没有提供此功能就开通，
     * 没有绑定手机是不能支付的，在渠道提供该功能的渠道下将打开
     * 目标渠道提供的绑定手机界面，在激活后调用为激活界面。
     */
    void bindPhone(IPritaTixCallback callback);

    /**
     * SDK提供的升级手机功能，由渠道如果没有提供此功能就开通，
     * 没有绑定手机是不能支付的，在渠道提供该功能的渠道下将打开
     * 目标渠道提供的绑定手机界面，在激活后调用为激活界面。
     */
    void upgradePhone(IPritaTixCallback callback);

    /**
     * SDK提供的官方论坛功能，使用WebView可加载官方论坛
     * 使用WebView加载官方论坛
     */
    @Deprecated
    void security(IPritaTixCallback callback);

    /**
     * SDK提供的账户日志，显示账户所有登录操作的记录日志
     *
     * @param callback 激活账号登录界面成功则为true，否则为false
     */
    @Deprecated
    void start(String message, Callable<Object> callback);

    /**
     * SDK提供的绑定手机功能，由渠道如果没有提供此功能就开通，
     * 没有绑定手机是不能支付的，在渠道提供该功能的渠道下将打开
     * 目标渠道提供的绑定手机界面，在激活后调用为激活界面。
     *
     * @param callback 激活账号登录界面成功则为true，否则为false
     */
    void start(String message, Callable callback, String extend);

    /**
     * SDK提供的角色等级上报，发送角色等级信息到游戏登陆的服务器
     *
     * @param roleInfo 具体信息内容，由游戏外层传入
     */
    void levelUpReport(String roleInfo, IPritaTixCallback callback);

    /**
     * SDK提供的角色创建上报，发送角色创建信息到游戏登陆的服务器
     *
     * @param roleInfo 具体信息内容，由游戏外层传入
     */
    void createRoleReport(String roleInfo, IPritaTixCallback callback);

    /**
     * 分发事件
     *
     * @param event 触摸事件
     */
    void dispatchTouchEvent(MotionEvent event);

    /**
     * 设备信息获取，将会获取一串包含设备的json信息。
     *
     * @return JSON格式字符串，只获取设备相关的信息
     */
    String getDeviceInfo();

    /**
     * 设备信息获取，将会获取一串包含设备的json信息。
     * 通过字段key区分值,包括mac，ip,areaCode等
     *
     * @return 只获取key相关的信息
     */
    String getDeviceInfo(String key);

    /**
     * 获取渠道API的数据，通过字段key区分值
     *
     * @return 只获取key相关信息
     */
    String getPropertiesValue(String key);

    /**
     * SDK提供近期充值记录，显示充值近期订单
     *
     * @param callback 激活账号登录界面成功则为true，否则为false
     */
    void rechargeList(IPritaTixCallback callback);

    /**
     * SDK提供近期消费记录，显示消费近期订单
     *
     * @param callback 激活账号登录界面成功则为true，否则为false
     */
    void spendingList(IPritaTixCallback callback);

    /**
     * SDK的支付接口只有支付的时候才会调用的接口
     * 其中background会为游戏中传入，当游戏未传cpUrl时，使用自由协议下发获取当
     * 且向游戏服务器下发订单，获取订单号。在支付结束时，渠道调用主SDK的支付返回体。
     *
     * @param background 支付对象，具体可由
     * @param callback   支付回调，无论回调是否成功都将弹出订单状态查询界面
     */
    void pay(String background, IPritaTixCallback callback);

    /**
     * 此方法属实名认证接口，是返回实名认证信息的
     */
    void realNameAuth(Callable callback);

    /**
     * 发送给游戏服登录状态
     */
    void loginNotify(String account);

    /**
     * 发送登录成功信息
     */
    void loginReport(String roleInfo, IPritaTixCallback callback);

    /**
     * 获取订单信息，参数交于渠道
     */
    void request(String type, String info, Callable<String> callback);

    /**
     * 分享
     */
    void share(String type, String info, Callable<String> callback);

    /**
     * 邀请
     */
    void invite(String type, String info, Callable<String> callback);


    /**
     * 查询支付结果
     *
     * @param orderNo  订单号
     * @param callback 回调信息
     */
    void getPayOrderStatus(String orderNo, Callable<String> callback);


    /**
     * 提供额外的信息，所有接口直接调用
     */
    void getChannelExtInfo(String type, String data, Callable<String> callback);

    /**
     * SDK提供平台官方微信号登陆功能
     */
    void wxLogin(IPritaTixCallback callback);

    /**
     * SDK提供平台官方QQ号登陆功能
     */
    void qqLogin(IPritaTixCallback callback);

    /**
     * 显示帮助界面
     */
    void showHelpPage();


    //解锁成就
    void unlockAchievement(String achievement,String platform,int num);
    // 提交数据
    void submitScore(String message,String platform,long num);

    // 显示排行榜
    void showLeaderboards(String message);

    // 显示成就
    void showAchievements(String message);

    //协议
    void protocol(IPritaTixCallback callback);


    void activate(IPritaTixCallback callback);

    /**
     * The outcome comes back through the callable as an Integer. The method itself returns
     * nothing.
     */
    void connect(String message, Callable<Integer> callable);

    /**
     * Reports through the callable as an Integer, the same way connect does.
     */
    void disconnect(String message, Callable<Integer> callable);

    /**
     * Use this form when the caller does not need the outcome. The overload below also takes a
     * callable.
     */
    void eventReport(String type, String extrasKey, String extrasValue);

    void eventReport(String type, String extrasKey, String extrasValue, Callable<Object> callable);
    /**
     * Per the quit contract above, this is called once quit reports isQuit as true. It is separate
     * from onDestroy, which only mirrors the Activity lifecycle.
     */
    void destroy();

    void showWebView(String url);
    /***************************activity生命周期接口***************************/
    void onStart();

    /**
     * Each hook from here down should be called from the host Activity's callback of the same
     * name, so that channel SDKs receive the events they rely on.
     */
    void onDestroy();

    void onStop();

    void onRestart();

    void onPause();

    void onResume();

    void onNewIntent(Intent intent);

    /**
     * Must be forwarded. The Facebook adapter passes these arguments to its CallbackManager, and
     * without that the Facebook login result never reaches its registered callback.
     */
    void onActivityResult(int requestCode, int resultCode, Intent data);

    boolean isInit();

    void onConfigurationChanged(Configuration newConfig);

    /**
     * Follows Android's contract: grantResults[i] is the outcome for permissions[i], so both
     * arrays have the same length.
     */
    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);


}
