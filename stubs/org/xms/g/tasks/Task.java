// Stand-in for the XMS adapter's Task (a generated module no registry serves): an already finished result or failure
// whose listeners are called on the main thread, as the library's tasks do.
package org.xms.g.tasks;

import android.os.Handler;
import android.os.Looper;

public class Task<TResult> {
    private final TResult result;
    private final Exception exception;

    Task(TResult result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    public boolean isComplete() {
        return true;
    }

    public boolean isSuccessful() {
        return exception == null;
    }

    /** The result; a failed task throws, wrapping its exception, as the library does. */
    public TResult getResult() {
        if (exception != null)
            throw new RuntimeException(exception);
        return result;
    }

    public Exception getException() {
        return exception;
    }

    public Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onComplete(this));
        return this;
    }

    public Task<TResult> addOnFailureListener(OnFailureListener listener) {
        if (exception != null)
            new Handler(Looper.getMainLooper()).post(() -> listener.onFailure(exception));
        return this;
    }
}
