/*
 * Guide progress states, each holding a numeric string code returned by getType.
 */
package com.pritatix.sdk.constant;

public enum GuideType {

    NON_EXECUTE("1"),
    GUIDE("2"),
    DONE("3");
    String type;

    GuideType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

}
