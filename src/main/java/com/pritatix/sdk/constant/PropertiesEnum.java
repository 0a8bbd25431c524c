/*
 * Names configuration properties by their string keys, returned as Object through
 * BaseEnum.getValue so they share that interface with integer-coded enums like AdStatusEnum.
 */
package com.pritatix.sdk.constant;

import com.pritatix.sdk.constant.base.BaseEnum;

public enum PropertiesEnum implements BaseEnum {

    //模式
    GAME("game"),
    //游戏名称
    GAME_NAME("gameName"),
    //渠道号
    CHANNEL_NO("channelType"),
    //退出游戏
    EXIT_GAME("exitGame"),
    //数据开关
    MEDIA("media");

    String key;

    PropertiesEnum(String key) {
        this.key = key;
    }

    @Override
    public Object getValue() {
        return key;
    }
}
