/*
 * Stand-in for SimpleCropView's LoadCallback (com.isseiaoki.simplecropview), which no registry
 * here serves. Written from this app's callers; see README.md.
 */
package com.isseiaoki.simplecropview.callback;

public interface LoadCallback {
    void onSuccess();

    void onError(Throwable e);
}
