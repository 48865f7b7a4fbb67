package unnamed;

import android.content.Context;

import com.google.android.gms.common.api.Status;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;

/** A task: complete once it holds its result or its failure. */
class ih1 {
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

/** A marker class of the encoder table; e(value) gives a task already completed with value. */
class fo2 {
    static ih1 e(Object value) {
        ih1 task = new ih1();
        task.setResult(value);
        return task;
    }
}

/** The side that completes its task. */
class TaskCompletion {
    final ih1 task = new ih1();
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

/** A module selection: local version a, remote version b, and c the pick (1 remote, -1 local, 0 none). */
class jw {
    int a;
    int b;
    int c;
}

/** A module's versions: c the remote one, h the local one, 0 when there is none. */
interface iw {
    int c(Context context, String moduleId, boolean forceStaging);

    int h(Context context, String moduleId);
}

/** A component container. */
interface rn {
}

/** A component container holding its instances by qualified type. */
class y3 implements rn {
    final Map<p01, Object> a = new HashMap<>();

    Object f(p01 type) {
        return a.get(type);
    }
}

/** A type under a qualifier. */
record p01(Class<?> qualifier, Class<?> type) {
}

/** The qualifier of the lightweight executor. */
@interface wl1 {
}

/** Runs its work on executor a. */
class vy {
    final Executor a;

    vy(Executor a) {
        this.a = a;
    }
}

/** Runs its work on executor a. */
class id0 {
    final Executor a;

    id0(Executor a) {
        this.a = a;
    }
}

/** The shared instance k over an application context. */
class gv {
    static volatile gv k;
    final Context a;

    gv(Context a) {
        this.a = a;
    }
}

class yo {
    /** The application context of context. */
    static Context a(Context context) {
        return context.getApplicationContext();
    }
}

class k41 {
    static int h;
}
