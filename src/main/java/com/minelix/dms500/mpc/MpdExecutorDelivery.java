/*
 * Hands request outcomes from worker threads to a Handler, so IMpdDataCallback methods run on that
 * handler's thread. Each post wraps the result in a ResponseDeliveryRunnable whose postCode picks
 * onSuccess (0) or onError (1). A null callback turns the delivery into a no-op.
 */
package com.minelix.dms500.mpc;

import android.os.Handler;

import java.util.concurrent.Executor;

public class MpdExecutorDelivery {
    public final Executor mResponsePoster;

    public MpdExecutorDelivery(final Handler handler) {
        // Every runnable goes through handler.post, so deliveries run in the handler queue's
        // order.
        mResponsePoster = new Executor() {
            @Override
            public void execute(Runnable command) {
                handler.post(command);
            }
        };
    }

    public <T extends MpdResponse> void postError(int code, String message, IMpdDataCallback<T> delegate) {
        mResponsePoster.execute(new ResponseDeliveryRunnable<>(1, code, message, delegate));
    }

    public <T extends MpdResponse> void postSuccess(IMpdDataCallback<T> delegate, T response) {
        mResponsePoster.execute(new ResponseDeliveryRunnable<>(0, response, delegate));
    }

    /**
     * Inner class tied to its delivery object; one of the two constructors fills the fields and
     * run reads them.
     */
    public class ResponseDeliveryRunnable<T extends MpdResponse> implements Runnable {
        public int postCode;
        public int code;
        public String message;
        public IMpdDataCallback<T> callback;
        public T response;

        public ResponseDeliveryRunnable(int postCode, int code, String message, IMpdDataCallback<T> callback) {
            this.postCode = postCode;
            this.code = code;
            this.message = message;
            this.callback = callback;
        }

        public ResponseDeliveryRunnable(int postCode, T response, IMpdDataCallback<T> callback) {
            this.postCode = postCode;
            this.callback = callback;
            this.response = response;
        }

        @Override
        public void run() {
            // Any postCode other than 0 or 1 does nothing.
            if (postCode == 0) {
                //请求成功
                if (callback != null) {
                    callback.onSuccess(response);
                }
            } else if (postCode == 1) {
                //请求失败
                if (callback != null) {
                    callback.onError(code, message);
                }
            }
        }
    }
}
