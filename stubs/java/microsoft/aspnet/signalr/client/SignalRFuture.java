// Stand-in for the SignalR Java client (microsoft.aspnet.signalr.client), which no registry serves:
// only the members the app calls, over a small HTTP long-polling wire to the stand-in chat hub
// (stubs/server): POST signalr/connect, GET signalr/poll, POST signalr/invoke, POST signalr/disconnect.
package microsoft.aspnet.signalr.client;

import java.util.ArrayList;
import java.util.List;

/** A result to come: callbacks added after it completed run at once. */
public class SignalRFuture<V> {
    private boolean mDone, mCancelled;
    private V mResult;
    private Throwable mError;
    private final List<Action<V>> mDoneActions = new ArrayList<>();
    private final List<ErrorCallback> mErrorCallbacks = new ArrayList<>();
    private final List<Runnable> mCancelledCallbacks = new ArrayList<>();

    public void setResult(V result) {
        List<Action<V>> actions;
        synchronized (this) {
            if (mDone) return;
            mDone = true;
            mResult = result;
            actions = new ArrayList<>(mDoneActions);
            notifyAll();
        }
        for (Action<V> action : actions) runAction(action, result);
    }

    public void triggerError(Throwable error) {
        List<ErrorCallback> callbacks;
        synchronized (this) {
            if (mDone) return;
            mDone = true;
            mError = error;
            callbacks = new ArrayList<>(mErrorCallbacks);
            notifyAll();
        }
        for (ErrorCallback callback : callbacks) callback.onError(error);
    }

    public void cancel() {
        List<Runnable> callbacks;
        synchronized (this) {
            if (mDone) return;
            mDone = mCancelled = true;
            callbacks = new ArrayList<>(mCancelledCallbacks);
            notifyAll();
        }
        for (Runnable callback : callbacks) callback.run();
    }

    public SignalRFuture<V> done(Action<V> action) {
        synchronized (this) {
            if (!mDone) { mDoneActions.add(action); return this; }
        }
        if (mError == null && !mCancelled) runAction(action, mResult);
        return this;
    }

    public SignalRFuture<V> onError(ErrorCallback callback) {
        synchronized (this) {
            if (!mDone) { mErrorCallbacks.add(callback); return this; }
        }
        if (mError != null) callback.onError(mError);
        return this;
    }

    public SignalRFuture<V> onCancelled(Runnable callback) {
        synchronized (this) {
            if (!mDone) { mCancelledCallbacks.add(callback); return this; }
        }
        if (mCancelled) callback.run();
        return this;
    }

    public synchronized V get() throws Exception {
        while (!mDone) wait();
        // This stub wraps the error in a plain Exception. The real client's get throws an
        // ExecutionException with the error as its cause.
        if (mError != null) throw new Exception(mError);
        return mResult;
    }

    private void runAction(Action<V> action, V result) {
        try {
            action.run(result);
        } catch (Exception e) {
            onError(null);
        }
    }
}
