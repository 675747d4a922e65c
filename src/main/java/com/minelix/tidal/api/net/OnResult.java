package com.minelix.tidal.api.net;

import com.minelix.tidal.api.net.model.HttpStatuInfo;

/**
 * Result of a call whose reply is kept as text: setOnResult(true, body) on success,
 * setOnResult(false, error text) when the request failed, onFailedResult on a failure status.
 */
public interface OnResult {
    void setOnResult(boolean isSuccess, String msg);

    void onFailedResult(HttpStatuInfo info);
}
