/* Stand-in for the Facebook SDK (com.facebook.share.model): common supertype of the contents ShareDialog shows. */
package com.facebook.share.model;

public abstract class ShareContent {

    ShareContent() {
    }
}
