/*
 * Tracks resources that are in use, keyed by Key, through weak references, so an entry can be
 * reclaimed once nothing else holds its EngineResource. activate, deactivate and get work on the
 * map under this object's lock. A single background task blocks on the reference queue. When the
 * collector enqueues a reference, the task removes its entry and, if the entry kept a strong hold
 * on the underlying Resource, re-wraps it and passes it to resourceListener.onResourceReleased.
 * resourceListener has to be set before a cacheable reference reaches cleanup, because it is
 * called there with no null check.
 */
package unnamed;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public final class ActiveResources {
    public EngineResource.ResourceListener resourceListener;
    public volatile CleanupListener cleanupListener;
    /**
     * Holds at most one reference per key; replacing or removing an entry releases the old
     * reference, so the collector never enqueues it.
     */
    public final Map<Key, ResourceWeakReference> activeResources = new HashMap<>();
    public final boolean isCacheEnabled;
    /**
     * The collector enqueues each reference whose EngineResource became weakly reachable;
     * cleanReferences drains it.
     */
    public final ReferenceQueue<EngineResource<?>> resourceQueue = new ReferenceQueue<>();
    /**
     * Checked once per loop pass in cleanReferences, so setting it takes effect only after the
     * blocking remove() returns.
     */
    public volatile boolean shutdown;

    public ActiveResources(boolean isCacheEnabled) {
        // Default monitor thread: it runs at Android background priority and carries the single
        // cleanReferences task, which occupies it for as long as the loop runs.
        this(isCacheEnabled, Executors.newSingleThreadExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Runnable runnable = r;
                return new Thread(new Runnable() {
                    @Override
                    public void run() {
                        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

                        runnable.run();
                    }
                }, "glide-active-resources");
            }
        }));
    }

    public ActiveResources(boolean isCacheEnabled, Executor monitorExecutor) {
        this.isCacheEnabled = isCacheEnabled;
        // Submits the cleanup loop once; it holds the executor's thread until shutdown is set.
        monitorExecutor.execute(new Runnable() {
            @Override
            public void run() {
                cleanReferences();
            }
        });
    }

    public void setListener(EngineResource.ResourceListener listener) {
        // Locks are taken in the order listener, then this.
        synchronized (listener) {
            synchronized (this) {
                this.resourceListener = listener;
            }
        }
    }

    public synchronized void activate(Key key, EngineResource<?> resource) {
        // isCacheEnabled decides whether the new reference also keeps a strong hold on the
        // underlying Resource.
        ResourceWeakReference toPut =
                new ResourceWeakReference(key, resource, resourceQueue, isCacheEnabled);
        ResourceWeakReference removed = activeResources.put(key, toPut);
        if (removed != null) {
            // Releasing clears the old reference, so a later collection of the replaced
            // EngineResource cannot reach cleanupReference and remove the new entry under the same
            // key.
            removed.release();
        }
    }

    public synchronized void deactivate(Key key) {
        ResourceWeakReference removed = activeResources.remove(key);
        if (removed != null) {
            removed.release();
        }
    }

    public synchronized EngineResource<?> get(Key key) {
        ResourceWeakReference activeRef = activeResources.get(key);
        if (activeRef == null) {
            return null;
        }

        // Null means the collector already cleared the referent; the entry is cleaned up here
        // instead of waiting for the queue.
        EngineResource<?> active = activeRef.get();
        if (active == null) {
            cleanupReference(activeRef);
        }
        return active;
    }

    public void cleanupReference(ResourceWeakReference ref) {
        // Only the map removal and the cacheability check run under the lock; the listener call
        // below runs after the lock is released.
        synchronized (this) {
            activeResources.remove(ref.key);
            // Nothing is handed back when the referent was not cacheable or retention was off, so
            // no strong Resource was kept.
            if (!ref.isCacheable || ref.resource == null) {
                return;
            }
        }

        // Re-wraps the still-held Resource in a fresh EngineResource for the listener.
        EngineResource<?> newResource =
                new EngineResource<>(ref.resource, true, false, ref.key, resourceListener);
        resourceListener.onResourceReleased(ref.key, newResource);
    }

    public void cleanReferences() {
        while (!shutdown) {
            try {
                // remove() blocks until the collector enqueues a reference; the cast holds because
                // only ResourceWeakReference objects are created with this queue.
                cleanupReference((ResourceWeakReference) resourceQueue.remove());

                CleanupListener local = cleanupListener;
                if (local != null) {
                    local.onCleanup();
                }
            } catch (InterruptedException e) {
                // Restores the interrupt flag; the loop itself keeps running until shutdown is
                // true.
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * Weak reference to an EngineResource that also remembers its key and, when allowed, a strong
     * reference to the wrapped Resource, so that Resource outlives the collection of its wrapper.
     */
    public static final class ResourceWeakReference extends WeakReference<EngineResource<?>> {
        public final Key key;
        public final boolean isCacheable;
        public Resource<?> resource;

        public ResourceWeakReference(
                Key key,
                EngineResource<?> referent,
                ReferenceQueue<? super EngineResource<?>> queue,
                boolean isActiveResourceRetentionAllowed) {
            super(referent, queue);
            this.key = Preconditions.checkNotNull(key);
            // A cacheable referent with retention allowed keeps getResource(); retention off or a
            // non-cacheable referent stores null, and cleanup then skips the listener.
            this.resource =
                    referent.isCacheable() && isActiveResourceRetentionAllowed
                            ? Preconditions.checkNotNull(referent.getResource())
                            : null;
            isCacheable = referent.isCacheable();
        }

        /**
         * Drops the strong Resource and clears the referent; the collector never enqueues a
         * reference that has been cleared.
         */
        public void release() {
            resource = null;
            clear();
        }
    }

    /**
     * Called after each reference taken from the queue has been cleaned up.
     */
    public interface CleanupListener {
        void onCleanup();
    }

}
