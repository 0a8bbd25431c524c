/* Stand-in for Google Play services (com.google.android.gms.common.api): the result of an API call,
 * carrying its Status. */
package com.google.android.gms.common.api;

public interface Result {
    Status getStatus();
}
