/*
 * Contract for enum-like constants exposing an underlying value as an Object.
 */
package com.pritatix.sdk.constant.base;

public interface BaseEnum
{
    public Object getValue();
}
