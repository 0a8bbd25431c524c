/*
 * Single-method callback interface that receives one value of type T.
 */
package com.pritatix.sdk.callback;

public interface Callable<T> {
    void call(T t);
}
