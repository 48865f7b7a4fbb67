package unnamed;

import android.content.Context;

// The roles MultiRoleWrapper plays, and what its kinds wrap.

interface OutcomeCallback {
    void onSuccess(Object value);

    void onFailure(Throwable throwable);
}

interface ValueConsumer {
    void onSuccess(Object value);
}

interface FailureSink {
    void setException(Exception e);
}

interface InstanceProvider {
    Object get();
}

interface RequestFunction {
    Object handleRequest(Request request);
}

interface ContextScope {
    ScopeContext getScopeContext();
}

/** The context of a scope. */
interface ScopeContext {
}

class Request {
}

interface RequestHandler {
    Object handle(Request request);
}

/** Takes a value; a failure goes to fail. */
interface ResultSink {
    void accept(Object value);

    void fail(Throwable throwable);
}

interface ReleasableHandle {
    void close();
}

/** A pipeline for a context on a task queue; its completer answers the pending reply. */
class PipelineHolder {
    final Context context;
    final QueueOptions options;
    final TaskQueueHandle queue;
    final int kind;
    /**
     * Each holder gets its own completer, created with it.
     */
    final CompletionBridge completer = new CompletionBridge();

    PipelineHolder(Context context, QueueOptions options, TaskQueueHandle queue, int kind) {
        this.context = context;
        this.options = options;
        this.queue = queue;
        this.kind = kind;
    }
}

/** Answers a pending channel reply. */
class CompletionBridge {
    /**
     * This must be set before fail is called. A null reply throws NullPointerException.
     */
    ChannelReply reply;

    void fail(Exception e) {
        // The code is always "error" and details always null. The message may be null.
        reply.error("error", e.getMessage(), null);
    }
}

class SettingsValues {
    final int a;
    final boolean b;
    final boolean c;
    final int d;
    final int e;

    SettingsValues(int a, boolean b, boolean c, int d, int e) {
        this.a = a;
        this.b = b;
        this.c = c;
        this.d = d;
        this.e = e;
    }
}
