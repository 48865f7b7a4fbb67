package unnamed;

import android.text.Editable;
import android.text.method.KeyListener;
import android.view.KeyEvent;
import android.view.View;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/** An edit view that shows emoji. */
interface EditableView {
    /** Processes the view's text again with the loaded emoji. */
    void processEmoji();
}

/** Emoji support of an edit view. */
class EmojiEditHelper {
    final EmojiInputHelper helper;

    EmojiEditHelper(EditableView view) {
        // This builds the chain from helper to watcher, with both over the same view.
        helper = new EmojiInputHelper(view);
    }
}

class EmojiInputHelper {
    final EmojiInputWatcher watcher;

    EmojiInputHelper(EditableView view) {
        watcher = new EmojiInputWatcher(view);
    }
}

/** Watches an edit view's text while emoji processing is enabled, which it is from the start. */
class EmojiInputWatcher {
    final EditableView target;
    boolean enabled = true;
    /** The callback registered with the registry while it loads, if any. */
    InitCallback initCallback;

    EmojiInputWatcher(EditableView target) {
        this.target = target;
    }

    /** Processes the view's text when the registry has loaded. */
    static void processOnEnable(EditableView target, int loadState) {
        // Any state other than LOADED, or a null view, does nothing, so processing waits until the
        // load finishes.
        if (loadState == EmojiRegistry.LOADED && target != null) {
            target.processEmoji();
        }
    }
}

/** Told when the emoji registry has loaded. */
interface InitCallback {
}

/** The emoji registry: its load state and the init callbacks waiting for it, guarded by lock. */
class EmojiRegistry {
    static final int LOADING = 0;
    static final int LOADED = 1;
    /**
     * The instance is built eagerly when the class loads, so get never returns null and needs no
     * locking.
     */
    private static final EmojiRegistry INSTANCE = new EmojiRegistry();

    /**
     * A read-write lock lets many readers hold it at once, while a writer holds it alone.
     */
    final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
    /**
     * Because this is a HashSet, registering the same callback twice keeps a single entry.
     */
    final Set<InitCallback> initCallbacks = new HashSet<>();
    /**
     * The field is volatile, so getLoadState sees the latest write without taking the lock.
     */
    volatile int loadState = LOADING;

    static EmojiRegistry get() {
        return INSTANCE;
    }

    int getLoadState() {
        return loadState;
    }
}

class Checks {
    static void checkNotNull(String message, Object value) {
        // A null value throws with the given message, and any other value passes.
        if (value == null) {
            throw new NullPointerException(message);
        }
    }
}

/** A key listener wrapped for emoji input; it hands every key to the wrapped listener. */
class EmojiKeyListenerWrapper implements KeyListener {
    private final KeyListener listener;

    EmojiKeyListenerWrapper(KeyListener listener) {
        this.listener = listener;
    }

    @Override
    public int getInputType() {
        // Every call goes straight to the wrapped listener, so a null listener throws
        // NullPointerException on the first call.
        return listener.getInputType();
    }

    @Override
    public boolean onKeyDown(View view, Editable text, int keyCode, KeyEvent event) {
        return listener.onKeyDown(view, text, keyCode, event);
    }

    @Override
    public boolean onKeyUp(View view, Editable text, int keyCode, KeyEvent event) {
        return listener.onKeyUp(view, text, keyCode, event);
    }

    @Override
    public boolean onKeyOther(View view, Editable text, KeyEvent event) {
        return listener.onKeyOther(view, text, event);
    }

    @Override
    public void clearMetaKeyState(View view, Editable content, int states) {
        listener.clearMetaKeyState(view, content, states);
    }
}
