package com.valrera.android.sdk.mediation.msdk.adnadapter;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadUtils {

    /**
     * A cached pool reuses idle threads and adds one when all are busy, so tasks never queue
     * behind a long load.
     */
    private static final ExecutorService THREAD_POOL = Executors.newCachedThreadPool();

    /**
     * Runs the task on a pool thread shared by the custom loaders.
     */
    public static void runOnThreadPool(Runnable runnable) {
        THREAD_POOL.execute(runnable);
    }
}
