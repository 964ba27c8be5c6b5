package com.calletro.util.asynctask;

/**
 * Follows one background task: its start, its result, or the exception that ended it.
 */
public interface AsyncTaskListener<T> {
    void onTaskStart();

    void onTaskComplete(T result);

    /**
     * Receives the exception that ended the task, in place of a result.
     */
    void handleException(Exception exception);
}
