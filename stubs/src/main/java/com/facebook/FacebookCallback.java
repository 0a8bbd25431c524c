/* Stand-in for the Facebook SDK (com.facebook): the callback the login manager and the share dialogs answer. */
package com.facebook;

public interface FacebookCallback<RESULT> {

    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
