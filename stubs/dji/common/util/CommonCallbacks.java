// Stand-in for the aircraft SDK: the callbacks that end every asynchronous call.
package dji.common.util;

import dji.common.error.DJIError;

public class CommonCallbacks {
    /** Gets null on success, else the error. */
    public interface CompletionCallback {
        void onResult(DJIError error);
    }

    public interface CompletionCallbackWith<T> {
        void onSuccess(T value);

        void onFailure(DJIError error);
    }

    public interface CompletionCallbackWithTwoParam<X, Y> {
        void onSuccess(X first, Y second);

        void onFailure(DJIError error);
    }
}
