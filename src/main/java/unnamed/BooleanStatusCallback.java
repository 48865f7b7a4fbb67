/*
 * Completes a task through TaskResults when a Status arrives, pairing that status with the Boolean
 * value fixed at construction and the completion target.
 */
package unnamed;

import com.google.android.gms.common.api.Status;

public final class BooleanStatusCallback extends StatusCallbackStub {

    public final TaskCompletion callback;
    public final Object value;

    public BooleanStatusCallback(Boolean value, TaskCompletion callback) {
        this.value = value;
        this.callback = callback;
    }

    @Override
    public final void onStatus(Status status) {
        TaskResults.complete(status, this.value, callback);
    }
}
