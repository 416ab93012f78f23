package com.tutk.IOTC.thread;

import com.tutk.IOTC.AVChannel;
import com.tutk.VALI.VALIAPIs;
import com.tutk.VALI.VALIAPIsCallback;
import com.tutk.log.Log;

/**
 * Waits until the channel reaches VALI_CON_AV_CONNECTED, then calls StartListener once a second
 * until it succeeds or the thread is stopped.
 */
public class ThreadStartListen extends Thread {
    private AVChannel channel;
    private VALIAPIs api;
    private VALIAPIsCallback callback;
    private boolean running;

    public ThreadStartListen(VALIAPIs valiAPIs, VALIAPIsCallback valiAPIsCallback, AVChannel channel) {
        this.channel = channel;
        this.api = valiAPIs;
        this.callback = valiAPIsCallback;
    }

    @Override
    public void run() {
        // running is set only in startThread. A thread started with plain start() exits at once.
        while (running) {
            if(channel.connect_state != VALIAPIs.VALI_CON_AV_CONNECTED){
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                continue;
            }

            // On success the thread ends and the listener is not retried.
            if(api.StartListener(channel.getSessionChannel(), callback)){
                return;
            }
            else{
                Log.i("TUTK_ThreadStartListen", "[StartListener fail]");
            }

            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The flag is raised before start so the loop is entered.
     */
    public void startThread() {
        running = true;
        super.start();
    }

    /**
     * The interrupt cuts a pending one-second sleep short before the join.
     */
    public void stopThread() {
        this.running = false;
        try {
            this.interrupt();
            this.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
