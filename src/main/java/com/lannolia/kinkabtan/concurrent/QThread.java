package com.lannolia.kinkabtan.concurrent;

import android.os.Handler;

/**
 * One task of a ThreadQueue: run gets the constructor's parameters on the queue's thread, then
 * onCompleted gets its result on the main thread.
 */
public abstract class QThread<P, R> {
    private final P[] mParams;

    @SafeVarargs
    public QThread(P... params) {
        mParams = params;
    }

    public abstract R run(P... params);

    public abstract void onCompleted(R result);

    /**
     * Runs the task on the calling thread and posts its completion to the handler.
     */
    void execute(Handler handler) {
        final R result = run(mParams);
        handler.post(new Runnable() {
            @Override
            public void run() {
                onCompleted(result);
            }
        });
    }
}
