// Stand-in for the SignalR Java client's microsoft.aspnet.signalr.client.SignalRFuture: the result
// of work done on a background thread; get() waits for it.
package microsoft.aspnet.signalr.client;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;

public class SignalRFuture<V> {
    private final CountDownLatch done = new CountDownLatch(1);
    private V result;
    private Throwable error;

    public void setResult(V value) {
        result = value;
        done.countDown();
    }

    public void triggerError(Throwable t) {
        error = t;
        done.countDown();
    }

    public V get() throws InterruptedException, ExecutionException {
        done.await();
        if (error != null) throw new ExecutionException(error);
        return result;
    }
}
