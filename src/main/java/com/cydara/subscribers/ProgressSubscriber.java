/*
 * Observer for API requests that passes outcomes to a SubscriberListener and reports each success
 * or failure to the request tracker of HttpMethods. onNext, onError and onComplete each dispose
 * the subscription first. onError passes numeric error messages straight to the listener. Socket,
 * timeout and connect failures go to an optional retry listener. notifyStart fires the listener's
 * onStart on the main thread through ProgressHandler.
 */
package com.cydara.subscribers;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.cydara.http.HttpMethods;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.net.ConnectException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.security.NoSuchAlgorithmException;

/**
 * 用于api接口请求的Observer，在onError中统一处理错误
 */
public class ProgressSubscriber<T> implements Observer<T> {
    public SubscriberListener listener;
    public Disposable disposable;
    public ProgressHandler progressHandler;
    public OnRetryListener retryListener;
    public ProgressSubscriber(SubscriberListener listener) {
        this.listener = listener;
        this.progressHandler = new ProgressHandler(Looper.getMainLooper(), listener);
    }

    @Override
    public void onSubscribe(Disposable disposable) {
        this.disposable = disposable;
    }
    public void disposeSubscription() {
        // Skips a subscription that is missing or already disposed, so repeated terminal events
        // dispose only once.
        if (disposable != null && !disposable.isDisposed()){
            disposable.dispose();
            Log.e("debug", "is gc");
            System.gc();
        }
    }

    public void notifyStart() {
        if (this.progressHandler != null) {
            // Code 1 is the one ProgressHandler maps to onStart, and it runs on the main looper
            // whatever thread calls this.
            this.progressHandler.obtainMessage(1).sendToTarget();
        }
    }


    public void onNext(Object t) {
        disposeSubscription();
        // Success is recorded before the listener sees the result.
        HttpMethods.getInstance().getRequestTracker().onRequestSucceeded();
        if (this.listener != null) {
            this.listener.onNext(t);
        }
    }


    public void onError(Throwable e) {
        disposeSubscription();
        try {
            // Only a message that parses as an int takes this branch; a null or non-numeric
            // message throws NumberFormatException into the catch. This branch reports to the
            // listener without touching the request tracker.
            Integer.valueOf(e.getMessage()).intValue();

            if (this.listener != null) {
                this.listener.onError(e.getMessage(), e);
            }
        } catch (Exception parseError) {
            // Socket, timeout and connect errors go to the retry listener; without one, or if the
            // retry throws, the listener gets onError with the fixed code 30401003.
            if (!(e instanceof SocketException) && !(e instanceof SocketTimeoutException) && !(e instanceof ConnectException)) {
                Log.e("ProgressSubscriber", "Throwable:" + e.toString());
                HttpMethods.getInstance().getRequestTracker().onRequestFailed();
                if (this.listener != null) {
                    this.listener.onError(String.valueOf(30401003), e);
                }
            } else {
                HttpMethods.getInstance().getRequestTracker().onRequestFailed();
                boolean retried = false;
                if (retryListener != null) {
                    try {
                        retryListener.retry();
                        retried = true;
                    } catch (Exception e1) {
                        Log.e("ProgressSubscriber", "Throwable:__onRetry" + e.toString());
                    }
                }
                if (!retried && this.listener != null) {
                    this.listener.onError(String.valueOf(30401003), e);
                }
            }
        }
    }


    public void onComplete() {
        disposeSubscription();
    }

    public void setOnRetryListener(OnRetryListener onRetryListener){
        retryListener = onRetryListener;
    }

    public interface OnRetryListener {

        void retry() throws NoSuchAlgorithmException;
    }
}
