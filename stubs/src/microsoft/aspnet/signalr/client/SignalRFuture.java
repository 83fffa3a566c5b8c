// Stand-in for the SignalR Java client's microsoft.aspnet.signalr.client.SignalRFuture: the result
// of work done on a background thread; get() waits for it, onError is told of a failure.
package microsoft.aspnet.signalr.client;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;

/**
 * The library's SignalRFuture implements java.util.concurrent.Future, with cancel() and a timed
 * get(); this stub offers neither.
 */
public class SignalRFuture<V> {
    private final CountDownLatch done = new CountDownLatch(1);
    private V result;
    private Throwable error;
    private ErrorCallback onError;

    public void setResult(V value) {
        result = value;
        done.countDown();
    }

    public void triggerError(Throwable t) {
        ErrorCallback callback;
        synchronized (this) {
            error = t;
            callback = onError;
        }
        done.countDown();
        if (callback != null) callback.onError(t);
    }

    /** Runs the callback on the failing thread, or at once if the work has already failed. */
    public SignalRFuture<V> onError(ErrorCallback callback) {
        Throwable failed;
        synchronized (this) {
            onError = callback;
            failed = error;
        }
        if (failed != null) callback.onError(failed);
        return this;
    }

    public V get() throws InterruptedException, ExecutionException {
        done.await();
        if (error != null) throw new ExecutionException(error);
        return result;
    }
}
