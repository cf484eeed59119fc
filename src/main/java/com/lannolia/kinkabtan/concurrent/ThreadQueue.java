package com.lannolia.kinkabtan.concurrent;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

/**
 * Runs its tasks one after another on one background thread; each completion is posted to the
 * main looper as soon as its task has run.
 */
public class ThreadQueue {
    private ArrayList<QThread<?, ?>> mThreads = new ArrayList<QThread<?, ?>>();

    public void add(QThread<?, ?> thread) {
        mThreads.add(thread);
    }

    public void start() {
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread() {
            @Override
            public void run() {
                for (QThread<?, ?> thread : mThreads) {
                    thread.execute(handler);
                }
            }
        }.start();
    }
}
