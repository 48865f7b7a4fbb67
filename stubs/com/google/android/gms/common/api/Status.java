// Stand-in for Play services' com.google.android.gms.common.api.Status (play-services-basement is served
// only as an aar): a status code, successful when it is 0 or less.
package com.google.android.gms.common.api;

public final class Status {

    private final int statusCode;

    public Status(int statusCode) {
        this.statusCode = statusCode;
    }

    public boolean isSuccess() {
        return statusCode <= 0;
    }
}
