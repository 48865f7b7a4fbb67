package unnamed;

import android.content.Context;

import com.google.android.gms.common.api.Status;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;

/** A task: complete once it holds its result or its failure. */
class Task {
    /**
     * The fields are read directly. Each setter sets its own field and then complete; neither
     * setter clears the other field.
     */
    boolean complete;
    Object result;
    Exception failure;

    void setResult(Object value) {
        result = value;
        complete = true;
    }

    void setException(Exception e) {
        failure = e;
        complete = true;
    }
}

/** A marker class of the encoder table; forResult(value) gives a task already completed with value. */
class fo2 {
    /**
     * The task is already complete on return. A null value gives a complete task whose result is
     * null.
     */
    static Task forResult(Object value) {
        Task task = new Task();
        task.setResult(value);
        return task;
    }
}

/** The side that completes its task. */
class TaskCompletion {
    final Task task = new Task();
}

/** Completes a task from a Play services status. */
class TaskResults {

    /** A failure that carries the status it came from. */
    static final class StatusException extends Exception {
        final Status status;

        StatusException(Status status) {
            this.status = status;
        }
    }

    /**
     * Any non-success status becomes a StatusException holding that same Status object, so callers
     * can read its code.
     */
    static void complete(Status status, Object value, TaskCompletion completion) {
        if (status.isSuccess()) {
            completion.task.setResult(value);
        } else {
            completion.task.setException(new StatusException(status));
        }
    }
}

/** A Play services status callback. */
abstract class StatusCallbackStub {
    public abstract void onStatus(Status status);
}

/** A module selection: the local and remote versions, and the pick (1 remote, -1 local, 0 none). */
class ModuleSelection {
    int localVersion;
    int remoteVersion;
    /**
     * For example, remote 3 and local 2 give 1, remote 0 and local 2 give -1, and both 0 give 0.
     */
    int selection;
}

/** A module's versions, 0 when there is none. */
interface ModuleVersions {
    int getRemoteVersion(Context context, String moduleId, boolean forceStaging);

    int getLocalVersion(Context context, String moduleId);
}

/** A component container. */
interface ComponentContainer {
    Object get(QualifiedType type);
}

/** A component container holding its instances by qualified type. */
class InstanceContainer implements ComponentContainer {
    /**
     * Keys compare by record equality, so a lookup needs the same qualifier and type classes.
     */
    final Map<QualifiedType, Object> instances = new HashMap<>();

    @Override
    public Object get(QualifiedType type) {
        return instances.get(type);
    }
}

/** A type under a qualifier. */
record QualifiedType(Class<?> qualifier, Class<?> type) {
}

/** The qualifier of the lightweight executor. */
@interface Lightweight {
}

/** Runs its work on executor. */
class LightweightRunner {
    final Executor executor;

    LightweightRunner(Executor executor) {
        this.executor = executor;
    }
}

/** Runs its work on executor. */
class SerialRunner {
    final Executor executor;

    SerialRunner(Executor executor) {
        this.executor = executor;
    }
}

/** The shared instance over an application context. */
class AppContextHolder {
    /**
     * Because the field is volatile, a thread reading it sees the latest assigned instance.
     */
    static volatile AppContextHolder instance;
    final Context context;

    AppContextHolder(Context context) {
        this.context = context;
    }
}

class ContextUtils {
    /** The application context of context. */
    static Context getApplicationContext(Context context) {
        // The application context lives as long as the process, so holding it does not keep an
        // activity alive.
        return context.getApplicationContext();
    }
}
