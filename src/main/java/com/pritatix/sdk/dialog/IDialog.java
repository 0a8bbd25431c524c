/*
 * Contract for dialog-like objects whose visibility callers control through four methods.
 */
package com.pritatix.sdk.dialog;

public interface IDialog
{
    public void show();
    public void hide();
    public void dismiss();
    public void display();
}
