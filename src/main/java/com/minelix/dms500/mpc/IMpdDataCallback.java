package com.minelix.dms500.mpc;

/**
 * Implementations passed through MpdExecutorDelivery receive these calls on the main thread.
 */
public interface IMpdDataCallback<T extends MpdResponse> {
    /**
     * 网络请求成功时回调
     * @param response
     */
    public void onSuccess(T response);

    /**
     * 网络请求失败时回调
     * @param code
     * @param message
     */
    public void onError(int code, String message);
}
