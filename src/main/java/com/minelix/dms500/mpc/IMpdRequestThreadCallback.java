/*
 * Receives a worker thread's parsed reply lines, completion and failures.
 */
package com.minelix.dms500.mpc;

public interface IMpdRequestThreadCallback {
    boolean onReceivePair(String name, String value);
    void onReceiveSuccess();
    void onFailure(int code, String msg);
    void onFinish();
}
