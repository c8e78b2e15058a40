/*
 * Runs background work on one shared worker thread and delivers results on the main looper. A task
 * moves from PENDING to RUNNING inside execute, which runs onPreExecute on the calling thread and
 * queues doInBackground. The worker then posts back to the main thread, where the status turns
 * FINISHED just before onPostExecute. Cancelling only sets a flag that the task reads for itself.
 */
package com.bramerel.collage.musically.grid;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Background work for the screens: image loads and effect rendering.
 */
public class TaskHelper {
    /** One worker, so tasks run one after another in the order they were started, as AsyncTask's do. */
    static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    /**
     * Runs doInBackground on a worker thread, with onPreExecute before it and onPostExecute after
     * it on the main thread. onPostExecute runs for a cancelled task too; the task checks
     * isCancelled() there itself.
     */
    public abstract static class AsyncTaskBase<Params, Progress, Result> {
        public enum TaskStatus {PENDING, RUNNING, FINISHED}

        /**
         * Volatile because the caller, the worker and the main thread all touch it; FINISHED is
         * set only on the main thread.
         */
        private volatile TaskStatus status = TaskStatus.PENDING;
        private volatile boolean cancelled;

        protected abstract Result doInBackground(Params... params);

        protected void onPreExecute() {
        }

        protected void onPostExecute(Result result) {
        }

        @SafeVarargs
        public final AsyncTaskBase<Params, Progress, Result> execute(final Params... params) {
            // A second execute throws even after the first has finished, so every run needs a new
            // task object.
            if (status != TaskStatus.PENDING) {
                throw new IllegalStateException("A task can be executed only once");
            }
            status = TaskStatus.RUNNING;
            onPreExecute();
            EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    // Stays null if doInBackground throws. The finally block still posts, so
                    // onPostExecute gets null while the exception still leaves run().
                    Result result = null;
                    try {
                        result = doInBackground(params);
                    } finally {
                        final Result done = result;
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                status = TaskStatus.FINISHED;
                                onPostExecute(done);
                            }
                        });
                    }
                }
            });
            return this;
        }

        /**
         * Marks the task cancelled; a running doInBackground is left to finish.
         */
        public final boolean cancel(boolean mayInterruptIfRunning) {
            // Returns false only once the result has been delivered; a pending or running task
            // returns true. mayInterruptIfRunning is not read.
            boolean wasFinished = status == TaskStatus.FINISHED;
            cancelled = true;
            return !wasFinished;
        }

        public final boolean isCancelled() {
            return cancelled;
        }

        public final TaskStatus getStatus() {
            return status;
        }
    }
}
