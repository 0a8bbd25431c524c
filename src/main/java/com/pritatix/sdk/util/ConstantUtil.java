/*
 * Holds a single mutable, non-final static tag string shared across the package.
 */
package com.pritatix.sdk.util;

public class ConstantUtil {

    public static String TAG = "com.pritatix.sdk";
}
