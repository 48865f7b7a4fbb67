/*
 * Adapts one wrapped object to many callback and service interfaces. The integer kind picks the
 * role an instance plays, and so the type that delegate must have. Most methods just cast delegate
 * and forward the call. Constructors either build the delegate (a composite message-info lookup, a
 * map, a state flow seeded with an uninitialized marker, an emoji edit helper) or store one they
 * are given, while the channel-registering constructors bind this instance as a method-call
 * handler and leave delegate unset. The two longest paths are the camera-list update, which diffs
 * old and new camera ids, notifies modules in order and rolls them back on failure, and the
 * cache-state merge, which retries a compare-and-set until it succeeds.
 */
package unnamed;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.method.KeyListener;
import android.text.method.NumberKeyListener;
import android.util.Log;
import android.util.Size;
import android.view.Surface;

import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyList;
import kotlin.collections.SetsKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.flow.MutableStateFlow;
import kotlinx.coroutines.flow.StateFlowKt;
import kotlinx.coroutines.flow.internal.NullSurrogateKt;
import kotlinx.coroutines.internal.Symbol;

/**
 * Generic single-delegate wrapper. The role of {@code delegate} and the
 * behaviour of every method depend on {@link #kind}.
 */
public class MultiRoleWrapper
        implements OutcomeCallback, DataObserver, InstanceProvider, FailureSink, MessageTransport,
                   RequestFunction, ValueConsumer, ErrorListener, ImageSource, ValueSource,
                   CallHandler, ContextScope {

    /** Shared default settings. */
    public static final SettingsValues defaultSettings = new SettingsValues(0, false, false, 0, 0);

    /** Lazily created by {@link #getInstance()}. */
    public static MultiRoleWrapper instance;

    /**
     * Fallback factory used when reflection-based lookup of
     * {@code DescriptorMessageInfoFactory} fails.
     */
    public static final MessageInfoSource sharedPlaceholder = new MessageInfoSource(1);

    /** Selects which role this instance plays. */
    public final int kind;

    /** Wrapped object; its type depends on {@link #kind}. */
    public Object delegate;

    /**
     * Only kinds 1, 24 and 10 build a delegate here; any other kind leaves delegate null until
     * something assigns it.
     */
    public MultiRoleWrapper(int kind) {
        this.kind = kind;
        switch (kind) {
            case 1: {
                MessageInfoLookup factory;
                // Any exception during lookup, loading or invocation drops to the shared
                // placeholder, so construction never fails because the optional class is missing.
                try {
                    Class<?> factoryClass = Class.forName(
                            "androidx.datastore.preferences.protobuf.DescriptorMessageInfoFactory");
                    Method getInstance = factoryClass.getDeclaredMethod("getInstance");
                    factory = (MessageInfoLookup) getInstance.invoke(null);
                } catch (Exception e) {
                    factory = sharedPlaceholder;
                }
                // DEFAULT is placed ahead of the looked-up factory, so a composite that tries
                // delegates in array order consults DEFAULT first.
                MessageInfoLookup[] providers = new MessageInfoLookup[]{MessageInfoSource.DEFAULT, factory};
                CompositeInfoLookup composite = new CompositeInfoLookup();
                composite.delegates = providers;
                this.delegate = composite;
                break;
            }
            case 24: {
                this.delegate = new HashMap();
                break;
            }
            case 10: {
                // The flow starts at the Uninitialized marker, which mergeUpdate treats as
                // replaceable by any update.
                this.delegate = StateFlowKt.MutableStateFlow(Uninitialized.INSTANCE);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Registers a method channel handler: kind 25 binds the platform-views
     * channel, every other kind binds the mouse-cursor channel.
     */
    public MultiRoleWrapper(MessengerHost messenger, int kind) {
        // Neither branch assigns delegate; the tagged handler keeps a reference to this wrapper,
        // and the bridge is not stored anywhere in this object.
        this.kind = kind;
        switch (kind) {
            case 25: {
                TaggedHandler platformViewsHandler = new TaggedHandler(26, this);
                ChannelCodec codec = ChannelCodec.INSTANCE;
                MethodBridge bridge = new MethodBridge(messenger, "flutter/platform_views_2", codec);
                bridge.setHandler(platformViewsHandler);
                break;
            }
            default: {
                TaggedHandler mouseCursorHandler = new TaggedHandler(23, this);
                ChannelCodec codec = ChannelCodec.INSTANCE;
                MethodBridge bridge = new MethodBridge(messenger, "flutter/mousecursor", codec);
                bridge.setHandler(mouseCursorHandler);
                break;
            }
        }
    }

    /** Wraps the view in an emoji edit helper. */
    public MultiRoleWrapper(EditableView view) {
        this.kind = 3;
        this.delegate = new EmojiEditHelper(view);
    }

    public MultiRoleWrapper(ScopeContext scopeContext) {
        this.kind = 6;
        this.delegate = scopeContext;
    }

    /** Registers the keyboard channel handler. */
    public MultiRoleWrapper(MessageTransport keyboardSink) {
        // The handler is built around this wrapper, and the bridge sends through the given
        // transport on the keyboard channel.
        this.kind = 17;
        ChannelHandler keyboardHandler = new ChannelHandler(this);
        ChannelCodec codec = ChannelCodec.INSTANCE;
        MethodBridge bridge = new MethodBridge(keyboardSink, "flutter/keyboard", codec);
        bridge.setHandler(keyboardHandler);
    }

    public MultiRoleWrapper(int kind, Object extraDelegate) {
        this.kind = kind;
        this.delegate = extraDelegate;
    }

    @Override
    public void addListener(ImageAvailableListener listener, Executor executor) {
        ImageReaderWrapper outer = (ImageReaderWrapper) this.delegate;
        // The reader receives a forwarder that holds this wrapper and the caller's listener, not
        // the listener itself.
        ListenerForwarder action = new ListenerForwarder(5, this, listener);
        outer.addListener(action, executor);
    }

    /** Fails the completer held by the wrapped pipeline. */
    @Override
    public void setException(Exception e) {
        PipelineHolder pipeline = (PipelineHolder) this.delegate;
        CompletionBridge completer = pipeline.completer;
        completer.fail(e);
    }

    @Override
    public void sendBuffer(String type, ByteBuffer payload) {
        MessengerClient client = (MessengerClient) this.delegate;
        // This is the same as sendBufferWithReply with a null callback, so no reply is delivered
        // to the caller.
        client.sendBufferWithReply(type, payload, null);
    }

    @Override
    public void sendBufferWithReply(String type, ByteBuffer payload, ReplyCallback callback) {
        MessengerClient client = (MessengerClient) this.delegate;
        client.sendBufferWithReply(type, payload, callback);
    }

    @Override
    public Object emit(ValueCollector downstream, Continuation continuation) {
        ValueSource invoker = (ValueSource) this.delegate;
        CollectorAdapter completion = new CollectorAdapter(downstream, 1);
        // The downstream collector is wrapped in an adapter before the delegate is called.
        Object result = invoker.emit(completion, continuation);
        Object sentinel = IntrinsicsKt.getCOROUTINE_SUSPENDED();
        // If the delegate suspends, the suspension marker has to be passed up unchanged. Any other
        // result is replaced by Unit, so the delegate's own return value never reaches the caller.
        if (result == sentinel) {
            return result;
        }
        return Unit.INSTANCE;
    }

    @Override
    public int getMaxImages() {
        ImageReaderWrapper imageReader = (ImageReaderWrapper) this.delegate;
        return imageReader.getMaxImages();
    }

    @Override
    public ImageFrame acquireNextImage() {
        ImageReaderWrapper imageReader = (ImageReaderWrapper) this.delegate;
        ImageFrame imageProxy = imageReader.acquireNextImage();
        // A null frame from the reader stays null after wrapping.
        return wrapImage(imageProxy);
    }

    /** Wraps an image together with its size and a copy of its metadata. */
    public static SizedImage wrapImage(ImageFrame proxy) {
        // Returning null here lets the acquire methods pass an empty reader straight through.
        if (proxy == null) {
            return null;
        }
        ImageDefaults imageInfo = ImageDefaults.EMPTY;
        // The size is read once from the proxy's width and height. The metadata copies only the
        // info tags, and ImageDefaults.EMPTY supplies its remaining fields.
        return new SizedImage(proxy, new Size(proxy.getWidth(), proxy.getHeight()),
                new ImageInfoWrapper(new ImageMetadata(proxy.getInfo().getTags(), null, imageInfo)));
    }

    /** Returns the shared instance, creating it on first use. */
    public static synchronized MultiRoleWrapper getInstance() {
        // Because the method is synchronized, concurrent first calls still create exactly one
        // instance. That instance has kind 0, so its delegate stays null.
        MultiRoleWrapper ref = instance;
        if (ref == null) {
            ref = new MultiRoleWrapper(0);
            instance = ref;
        }
        return ref;
    }

    /** True for the digits 0-9, '#' and '*'. */
    public static boolean isDialChar(int c) {
        // Uses character codes: 48 to 57 are '0' to '9', 35 is '#' and 42 is '*'. For example, 'A'
        // (65) returns false.
        return (c >= 48 && c <= 57) || c == 35 || c == 42;
    }

    /**
     * Applies a new camera list to the repository and dependent listeners,
     * rolling every updated module back if one of them fails.
     */
    @Override
    public void updateCameraList(Object rawList) {
        Iterable cameraInfoList = (List) rawList;
        CameraPresenceTracker engine = (CameraPresenceTracker) this.delegate;
        // The update is ignored unless the tracker is started and its factory, repository and
        // validator are all set; each check returns without logging.
        boolean isActive = engine.started.get();
        if (!isActive) return;

        CameraSource factory = engine.cameraFactory;
        if (factory == null) return;

        CameraStore repository = engine.cameraRepository;
        if (repository == null) return;

        RemovalValidator validator = engine.validator;
        if (validator == null) return;

        List cameraList;

        // Converts the incoming camera keys to plain id strings; a null list is treated as an
        // empty one.
        if (cameraInfoList != null) {
            ArrayList ids = new ArrayList<>(SizeHints.sizeOrDefault(cameraInfoList));
            cameraList = ids;
            for (CameraKey key : (Iterable<CameraKey>) cameraInfoList) {
                ids.add(key.getId());
            }
        } else {
            cameraList = EmptyList.INSTANCE;
        }

        // This pre-check asks which of the new ids the factory reports as available, keys them,
        // and finds current cameras that would disappear. If the validator blocks that removal,
        // the whole update is abandoned before the factory is touched.
        try {
            List engineCameras = engine.currentCameras;

            Iterable factoryCameras;
            if (factory.closed.get()) {
                factoryCameras = EmptyList.INSTANCE;
            } else {
                factoryCameras = CollectionsKt.toList(factory.filterAvailable(cameraList));
            }

            ArrayList clone = new ArrayList<>(SizeHints.sizeOrDefault(factoryCameras));
            for (String cameraName : (Iterable<String>) factoryCameras) {
                clone.add(CameraKeys.of(cameraName, null, null));
            }

            Set removedCameras = SetsKt.minus(CollectionsKt.toSet(engineCameras), CollectionsKt.toSet(clone));

            if (!removedCameras.isEmpty() && validator.blocksRemoval(repository.getCameras(), removedCameras)) {
                CameraLog.warn("CameraPresencePrvdr", "Camera removal update invalid. Aborting.");
                return;
            }
        } catch (Exception e) {
            // A failure while checking only logs a warning; the code falls through and still
            // performs the full update below.
            CameraLog.warnWithError("CameraPresencePrvdr", "Failed to interrogate camera factory. Falling back to full update.", e);
        }

        try {
            // If the factory cannot update, nothing else has been changed yet, so returning here
            // leaves every module on its previous list.
            factory.update(cameraList);
        } catch (Exception e) {
            CameraLog.warnWithError("CameraPresencePrvdr", "CameraFactory failed to update. The camera list may be stale until the next update.", e);
            return;
        }

        List output2;

        {
            // The new list is rebuilt from the factory's ids after the update, not from the
            // requested list, so ids the factory rejected never reach any listener.
            Iterable newCameras = factory.getIds();
            output2 = new ArrayList<>(SizeHints.sizeOrDefault(newCameras));
            for (String newCameraName : (Iterable<String>) newCameras) {
                output2.add(CameraKeys.of(newCameraName, null, null));
            }
        }

        // If the list has not changed, no pending retry is cancelled and no listener is notified.
        if (output2.equals(engine.currentCameras)) return;

        Iterable previousList = CollectionsKt.toList(engine.currentCameras);
        if (output2.equals(previousList)) return;

        // The retry future is read and cleared under the tracker's lock; cancel(false) lets a
        // retry that is already running finish.
        synchronized (engine.lock) {
            ScheduledFuture saved = engine.retryFuture;
            if (saved != null) {
                CameraLog.debug("CameraPresencePrvdr", "Camera list updated. Cancelling any pending retries.");
                saved.cancel(false);
                engine.retryFuture = null;
            }
        }

        Set previousSet = CollectionsKt.toSet(previousList);
        Set currentSet = CollectionsKt.toSet(output2);
        // Example: previous {A, B} and current {B, C} give added {C} and removed {A}.
        Set added = SetsKt.minus(currentSet, previousSet);
        Set removed = SetsKt.minus(previousSet, currentSet);
        ArrayList initializedListeners = new ArrayList<>();
        ArrayList initializedBackends = new ArrayList<>(SizeHints.sizeOrDefault(output2));

        // Every module receives the full new id list, not the diff.
        for (CameraKey key : (Iterable<CameraKey>) output2) {
            initializedBackends.add(key.getId());
        }

        try {
            Iterator it = removed.iterator();
            while (it.hasNext()) {
                // Removal callbacks run before the repository and listeners see the new list.
                engine.onCameraRemoved(((CameraKey) it.next()).getId());
            }

            CameraStore backendRepo = engine.cameraRepository;
            if (backendRepo != null) {
                CameraLog.debug("CameraPresencePrvdr", "Updating CameraRepository...");
                backendRepo.onCamerasChanged(initializedBackends);
                // Each module is recorded right after it accepts the list, so a rollback reverts
                // only the modules that were actually updated.
                initializedListeners.add(backendRepo);
                CameraLog.debug("CameraPresencePrvdr", "CameraRepository updated successfully.");
            }

            if (!engine.dependentListeners.isEmpty()) {
                CameraLog.debug("CameraPresencePrvdr", "Updating " + engine.dependentListeners.size() + " dependent listeners...");
                for (CameraListListener listener : engine.dependentListeners) {
                    listener.onCamerasChanged(initializedBackends);
                    initializedListeners.add(listener);
                }
            }

            // The new list is stored only after every module accepted it. Only then do the
            // addition callbacks and the change notification run.
            engine.currentCameras = output2;

            Iterator addedIt = added.iterator();
            while (addedIt.hasNext()) {
                engine.onCameraAdded(((CameraKey) addedIt.next()).getId());
            }
            engine.notifyChanges(added, removed);

        } catch (Exception e) {
            // Any exception from a removal callback, the repository, a listener, an addition
            // callback or the notification triggers this rollback to the previous id list.
            CameraLog.error("CameraPresencePrvdr", "A core module failed to update. Rolling back changes.", e);
            ArrayList rollbackList = new ArrayList<>(SizeHints.sizeOrDefault(previousList));
            for (CameraKey key : (Iterable<CameraKey>) previousList) {
                rollbackList.add(key.getId());
            }

            // Restore the updated modules in reverse order.
            Iterator reversed = new ReversedView(initializedListeners).iterator();
            // Walks the recorded modules from last to first, so the last module updated is the
            // first one restored.
            while (true) {
                ReversedIterator position = (ReversedIterator) reversed;
                if (!position.listIterator.hasPrevious()) {
                    break;
                }
                CameraListListener rollbackListener = (CameraListListener) position.listIterator.previous();
                try {
                    rollbackListener.onCamerasChanged(rollbackList);
                } catch (Exception rollbackError) {
                    CameraLog.error("CameraPresencePrvdr", "Failed to rollback listener: " + rollbackListener, rollbackError);
                }
            }

            // The removal and addition callbacks are inverted. With the example above, A is
            // reported added again and C is reported removed.
            Iterator removedIt = removed.iterator();
            while (removedIt.hasNext()) {
                engine.onCameraAdded(((CameraKey) removedIt.next()).getId());
            }

            Iterator addedIt = added.iterator();
            while (addedIt.hasNext()) {
                engine.onCameraRemoved(((CameraKey) addedIt.next()).getId());
            }
            return;
        }
    }

    public void disposeView(int viewId) {
        ViewHostController plugin = (ViewHostController) this.delegate;
        // The id is removed from pendingRemovals before the known-view check, so it is dropped
        // even when the view is unknown.
        plugin.pendingRemovals.remove(viewId);

        if (plugin.views.get(viewId) == null) {
            Log.e("PlatformViewsController2", "Disposing unknown platform view with id: " + viewId);
            return;
        }

        // The actual teardown happens only for ids present in the views table.
        ViewCleanup.run(plugin, viewId);
    }

    public CacheState getCurrentState() {
        // Valid only for a kind-10 wrapper; before any merge this returns the Uninitialized
        // marker.
        MutableStateFlow flow = (MutableStateFlow) this.delegate;
        return (CacheState) flow.getValue();
    }

    public KeyListener wrapKeyListener(KeyListener listener) {

        // Number key listeners and listeners that are already wrapped are returned as they are;
        // null stays null. Any other listener is wrapped once.
        if (listener instanceof NumberKeyListener) {
            return listener;
        } else {
            if (listener instanceof EmojiKeyListenerWrapper) {
                return listener;
            } else if (listener == null) {
                return null;
            } else {
                if (listener instanceof NumberKeyListener) {
                    return listener;
                } else {
                    return new EmojiKeyListenerWrapper(listener);
                }
            }
        }
    }

    public String getStringResource(String bundleName, String localeTag) {

        LocalizedStrings manager = (LocalizedStrings) this.delegate;
        Context context = manager.context;

        Context localizedContext;

        if (localeTag != null) {
            Locale locale = LocalizedStrings.parseLocale(localeTag);
            // The configuration is copied and then given the parsed locale, so the base context
            // keeps its own configuration. A null tag uses the base context unchanged.
            Configuration config = new Configuration(context.getResources().getConfiguration());
            config.setLocale(locale);
            localizedContext = context.createConfigurationContext(config);
        } else {
            localizedContext = context;
        }

        // The package name comes from the base context, and the lookup is by name in the "string"
        // resource type. For example, bundleName "title" resolves the string resource named title.
        String pkgName = context.getPackageName();
        Resources res = localizedContext.getResources();
        int resId = res.getIdentifier(bundleName, "string", pkgName);
        // An identifier of 0 means no such resource exists, and the method returns null.
        if (resId != 0) {
            return localizedContext.getResources().getString(resId);
        }
        return null;
    }

    public void setEnabledState(boolean enabled) {
        EmojiEditHelper editHelper = (EmojiEditHelper) this.delegate;
        EmojiInputHelper inputHelper = editHelper.helper;
        EmojiInputWatcher watcher = inputHelper.watcher;
        boolean current = watcher.enabled;
        // Setting the same state again returns early, so the callback is not unregistered and the
        // target is not processed again.
        if (current == enabled) {
            return;
        }
        InitCallback callback = watcher.initCallback;
        // Any registered init callback is removed from the shared registry under its write lock.
        // This happens both when enabling and when disabling.
        if (watcher.initCallback != null) {
            EmojiRegistry registry = EmojiRegistry.get();
            Checks.checkNotNull("initCallback cannot be null", callback);
            ReentrantReadWriteLock rw = registry.lock;
            java.util.concurrent.locks.Lock w = rw.writeLock();
            w.lock();
            try {
                registry.initCallbacks.remove(callback);
            } finally {
                w.unlock();
            }
        }
        watcher.enabled = enabled;
        if (enabled) {
            // When enabling, the target is processed once against the registry's current load
            // state.
            EmojiInputWatcher.processOnEnable(watcher.target, EmojiRegistry.get().getLoadState());
        }
    }

    public void mergeUpdate(CacheState update) {
        Object obj = this.delegate;

        // Compare-and-set loop: it recomputes the replacement from the latest value and retries
        // until no concurrent writer has changed the flow in between.
        while (true) {
            MutableStateFlow flow = (MutableStateFlow) obj;
            Object rawOld = flow.getValue();
            CacheState old = (CacheState) rawOld;

            Object replacement;

            // A failed read or the uninitialized marker is always replaced by the incoming update.
            if (old instanceof ReadFailure || Intrinsics.areEqual(old, Uninitialized.INSTANCE)) {
                replacement = update;
            } else {
                if (old instanceof LoadedData) {
                    LoadedData s2 = (LoadedData) old;
                    // Example: with a stored version of 3, an update at version 5 replaces it,
                    // while an update at 3 or lower keeps the stored data.
                    if (update.version > s2.version) {
                        replacement = update;
                    } else {
                        replacement = old;
                    }
                } else if (old instanceof FinalState) {
                    // A final state is never replaced.
                    replacement = old;
                } else {
                    // An unexpected state, or any other state type, raises an error and leaves the
                    // flow unchanged.
                    if (old instanceof UnexpectedState) {
                        String msg = "This is a bug in DataStore. Please file a bug at: "
                                + "https://issuetracker.google.com/issues/new?component=907884&template=1466542";
                        Failures.illegalState(msg);
                        return;
                    }
                    Failures.noBranch();
                    return;
                }
            }

            // Null values on either side are swapped for the flow's null surrogate before the
            // compare-and-set.
            Symbol p = NullSurrogateKt.NULL;
            if (rawOld == null) {
                rawOld = p;
            }
            if (replacement == null) {
                replacement = p;
            }

            boolean swapped = flow.compareAndSet(rawOld, replacement);
            if (swapped) {
                return;
            }
        }
    }

    /**
     * Kind 12 completes the pending reply, kind 14 forwards the value to the
     * result sink; other kinds ignore it.
     */
    @Override
    public void onSuccess(Object arg) {
        switch (this.kind) {
            default: {
                break;
            }
            case 12: {
                PipelineHolder pipeline = (PipelineHolder) this.delegate;
                CompletionBridge completer = pipeline.completer;
                // Kind 12 ignores the argument and replies with null.
                completer.reply.success(null);
                break;
            }
            case 14: {
                ResultSink sink = (ResultSink) this.delegate;

                try {
                    // If the sink throws while accepting the value, the error is reported to that
                    // same sink's fail method instead of propagating.
                    sink.accept(arg);
                } catch (Throwable e) {

                    sink.fail(e);
                }
                break;
            }
        }
    }

    @Override
    public ImageFrame acquireLatestImage() {
        ImageReaderWrapper imageReader = (ImageReaderWrapper) this.delegate;
        ImageFrame image = imageReader.acquireLatestImage();
        return wrapImage(image);
    }

    @Override
    public void close() {
        ImageReaderWrapper imageReader = (ImageReaderWrapper) this.delegate;
        imageReader.close();
    }

    @Override
    public Object get() {
        TaggedHandler handler = (TaggedHandler) this.delegate;
        // The handler's target must be a Context. Each call builds a new pipeline with fresh queue
        // options and a fresh task queue handle, and nothing is cached.
        Context context = (Context) handler.target;
        QueueOptions options = new QueueOptions();
        TaskQueueHandle queue = new TaskQueueHandle();
        return new PipelineHolder(context, options, queue, 6);
    }

    @Override
    public int getHeight() {
        ImageReaderWrapper reader = (ImageReaderWrapper) this.delegate;
        return reader.getHeight();
    }

    @Override
    public Surface getSurface() {
        ImageReaderWrapper reader = (ImageReaderWrapper) this.delegate;
        return reader.getSurface();
    }

    @Override
    public int getWidth() {
        ImageReaderWrapper reader = (ImageReaderWrapper) this.delegate;
        return reader.getWidth();
    }

    @Override
    public TaskQueueHandle createTaskQueue(QueueOptions arg) {
        MessengerClient channel = (MessengerClient) this.delegate;
        return channel.createTaskQueue(arg);
    }

    @Override
    public Object handleRequest(Request request) {
        RequestHandler handler = (RequestHandler) this.delegate;
        return handler.handle(request);
    }

    @Override
    public void onError(Throwable error) {
        CameraPresenceTracker engine = (CameraPresenceTracker) this.delegate;

        // Errors arriving while the tracker is stopped are ignored. When it is started, a refresh
        // runs only if a refresher is set.
        if (engine.started.get()) {
            CameraLog.error("CameraPresencePrvdr", "Error from source camera presence observable. Triggering refresh.", error);
            RefreshTrigger retriever = engine.refresher;
            if (retriever != null) {
                retriever.refresh();
            }
        }
    }

    @Override
    public void onMethodCall(ChannelCall call, ReplyTarget result) {
        switch (this.kind) {
        // Kind 27 serves the text-processing methods; if no processor is set, the call returns
        // without sending any reply.
        case 27: {
            ChannelHandler handler = (ChannelHandler) this.delegate;
            TextProcessor processor = (TextProcessor) handler.processor;
            if (processor != null) {
                String method = call.method;
                Object arguments = call.arguments;

                if (method.equals("ProcessText.processTextAction")) {
                    try {
                        // Arguments must be a list in the order id, text, read-only flag; the
                        // reply object is handed to the processor, which is then responsible for
                        // answering.
                        ArrayList args = (ArrayList) arguments;
                        String id = (String) args.get(0);
                        String text = (String) args.get(1);
                        boolean readOnly = (Boolean) args.get(2);
                        ChannelReply reply = (ChannelReply) result;

                        processor.process(id, text, readOnly, reply);

                    } catch (IllegalStateException ise) {
                        // An IllegalStateException from the processor becomes an error reply with
                        // code "error" and the exception message.
                        String errMsg = ise.getMessage();
                        ChannelReply res = (ChannelReply) result;
                        res.error("error", errMsg, null);

                    }
                } else if (!method.equals("ProcessText.queryTextActions")) {

                    ((ChannelReply) result).notImplemented();
                } else {
                    try {
                        HashMap map = processor.queryActions();
                        ChannelReply res = (ChannelReply) result;
                        res.success(map);
                    } catch (IllegalStateException ise) {
                        String errMsg = ise.getMessage();
                        ChannelReply res = (ChannelReply) result;
                        res.error("error", errMsg, null);

                    }
                }

            }
            break;
        }
        default: {
            // Every kind other than 27 treats the delegate as the restoration-data channel.
            RestoreDataChannel bridge = (RestoreDataChannel) this.delegate;
            String method = call.method;
            Object arguments = call.arguments;

            if (method.equals("get")) {
                // Every "get" sets the requested flag, even when the reply is deferred.
                bridge.dataRequested = true;

                // If the engine has no data yet and is set to wait for it, the reply is parked in
                // pendingReply instead of being answered now.
                if (!bridge.engineHasData && bridge.waitsForData) {
                    ChannelReply pending = (ChannelReply) result;
                    bridge.pendingReply = pending;
                } else {
                    byte[] data = bridge.data;
                    HashMap flattened = RestoreDataChannel.pack(data);
                    ChannelReply res = (ChannelReply) result;
                    res.success(flattened);

                }
            } else if (method.equals("put")) {
                byte[] incoming = (byte[]) arguments;
                // A "put" replaces the stored bytes and replies with null.
                bridge.data = incoming;
                ChannelReply res = (ChannelReply) result;
                res.success(null);

            } else {

                ((ChannelReply) result).notImplemented();
            }
            break;
        }
        }
    }

    @Override
    public void registerHandler(String channel, IncomingHandler handler) {
        MessengerClient client = (MessengerClient) this.delegate;
        // Same as registerHandlerOnQueue with a null task queue.
        client.registerHandlerOnQueue(channel, handler, null);
    }

    @Override
    public int getImageFormat() {
        ImageReaderWrapper reader = (ImageReaderWrapper) this.delegate;
        return reader.getImageFormat();
    }

    @Override
    public ScopeContext getScopeContext() {
        return (ScopeContext) this.delegate;
    }

    @Override
    public void onFailure(Throwable throwable) {
        switch (this.kind) {
            case 14: {
                ResultSink sink = (ResultSink) this.delegate;
                sink.fail(throwable);
                break;
            }
            default: {
                // Every kind other than 14 treats a failure as a signal to close the held handle;
                // the throwable itself is not used.
                ReleasableHandle handle = (ReleasableHandle) this.delegate;
                handle.close();
                break;
            }
        }
    }

    @Override
    public void clearListener() {
        ImageReaderWrapper reader = (ImageReaderWrapper) this.delegate;
        reader.clearListener();
    }

    @Override
    public void registerHandlerOnQueue(String channel, IncomingHandler handler, TaskQueueHandle taskQueue) {
        MessengerClient client = (MessengerClient) this.delegate;
        client.registerHandlerOnQueue(channel, handler, taskQueue);
    }

    @Override
    public String toString() {
        switch (this.kind) {

            default:
                break;
            case 18: {
                Object value = this.delegate;
                // Example: a kind-18 wrapper holding 5 prints "[Result: <Value: 5>]". Every other
                // kind uses the default Object form.
                String s = "Value: " + value;
                String bracketed = "<" + s + ">";
                return "[Result: " + bracketed + "]";
            }
        }

        return super.toString();
    }
}
