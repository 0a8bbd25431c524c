/*
 * Maps each ad lifecycle event to an integer status code, exposed through BaseEnum.getValue;
 * getByStatus scans all constants to turn a code back into its event.
 */
package com.pritatix.sdk.constant;

import com.pritatix.sdk.constant.base.BaseEnum;

public enum AdStatusEnum implements BaseEnum {

    START(9),

    LOAD(8),

    LOADSUCCESS(1),

    SHOW(3),

    COMPLETE(2),

    CLICK(4),

    CLOSE(5),

    ERROR(6),

    PLAY_THIRD(7),

    GAMEREWARD(10),

    SDKREWARD(11);

    AdStatusEnum(int status) {
        this.status = status;
    }

    int status;

    @Override
    public Integer getValue() {
        return status;
    }

    public static AdStatusEnum getByStatus(Integer status) {
        for (AdStatusEnum e : AdStatusEnum.values()) {
            if (e.getValue() == status) {
                return e;
            }
        }
        // Codes that match no constant, including null, resolve to ERROR instead of null.
        return ERROR;
    }
}
