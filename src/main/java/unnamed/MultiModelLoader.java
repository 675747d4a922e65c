/*
 * Glide model loader that merges every child loader able to handle a model into one load that
 * tries their fetchers in order. MultiFetcher starts at the first fetcher. A null result or a
 * failure moves it to the next, and only the last fetcher's outcome, or a GlideException holding
 * every collected error, reaches the caller. The error list is taken from listPool on the first
 * loadData and returned in cleanup, so cleanup must follow each load.
 */
package unnamed;

import androidx.core.util.Pools.Pool;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.util.Preconditions;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MultiModelLoader<Model, Data> implements ModelLoader<Model, Data> {
    public final List<ModelLoader<Model, Data>> loaders;
    public final Pool<List<Throwable>> listPool;

    public MultiModelLoader(List<ModelLoader<Model, Data>> loaders, Pool<List<Throwable>> listPool) {
        this.loaders = loaders;
        this.listPool = listPool;
    }

    @Override
    public ModelLoader.LoadData<Data> buildLoadData(Model model, int width, int height, Options options) {
        int size = loaders.size();
        List<DataFetcher<Data>> fetchers = new ArrayList<>(size);
        // The key comes from the last child that produced load data, so the merged load is cached
        // under that child's key.
        Key sourceKey = null;
        for (int i = 0; i < size; i++) {
            ModelLoader<Model, Data> loader = loaders.get(i);
            if (loader.handles(model)) {
                ModelLoader.LoadData<Data> loadData = loader.buildLoadData(model, width, height, options);
                if (loadData != null) {
                    sourceKey = loadData.sourceKey;
                    fetchers.add(loadData.fetcher);
                }
            }
        }
        // null tells Glide this loader cannot load the model, for example when every handling
        // child returned null load data.
        return !fetchers.isEmpty() && sourceKey != null
                ? new ModelLoader.LoadData<>(sourceKey, new MultiFetcher<>(fetchers, listPool))
                : null;
    }

    @Override
    public String toString() {
        return "MultiModelLoader{modelLoaders=" + Arrays.toString(loaders.toArray()) + "}";
    }

    @Override
    public boolean handles(Model model) {
        for (ModelLoader<Model, Data> loader : loaders) {
            if (loader.handles(model)) {
                return true;
            }
        }
        return false;
    }

    public static class MultiFetcher<Data> implements DataFetcher<Data>, DataFetcher.DataCallback<Data> {
        public Priority priority;
        public DataFetcher.DataCallback<? super Data> callback;
        public List<Throwable> exceptions;
        public boolean cancelled;
        public final Pool<List<Throwable>> listPool;
        public final List<DataFetcher<Data>> fetchers;
        public int currentIndex;

        public MultiFetcher(List<DataFetcher<Data>> fetchers, Pool<List<Throwable>> listPool) {
            this.listPool = listPool;
            // Glide's checkNotEmpty throws on an empty list, so a fetcher always exists at
            // currentIndex 0.
            Preconditions.checkNotEmpty(fetchers);
            this.fetchers = fetchers;
            this.currentIndex = 0;
        }

        @Override
        public void loadData(Priority priority, DataFetcher.DataCallback<? super Data> callback) {
            this.priority = priority;
            this.callback = callback;
            // tryNextFetcher calls loadData again for each fallback; the null check keeps the same
            // pooled list, so errors from earlier fetchers are kept.
            if (this.exceptions == null) {
                this.exceptions = this.listPool.acquire();
            }
            this.fetchers.get(this.currentIndex).loadData(priority, this);
            // If cancel ran while the fetcher was starting, cancelling again reaches the fetcher
            // that just began.
            if (this.cancelled) {
                this.cancel();
            }
        }

        @Override
        public void cleanup() {
            List<Throwable> exceptions = this.exceptions;
            if (exceptions != null) {
                this.listPool.release(exceptions);
            }
            this.exceptions = null;
            for (DataFetcher<Data> fetcher : this.fetchers) {
                fetcher.cleanup();
            }
        }

        @Override
        public DataSource getDataSource() {
            // Source and data class are reported from the first fetcher, whichever fetcher
            // actually delivers.
            return this.fetchers.get(0).getDataSource();
        }

        @Override
        public void cancel() {
            this.cancelled = true;
            for (DataFetcher<Data> fetcher : this.fetchers) {
                fetcher.cancel();
            }
        }

        @Override
        public void onDataReady(Data data) {
            // A null result counts as a miss and falls through to the next fetcher, like a failure
            // but with no error recorded.
            if (data != null) {
                this.callback.onDataReady(data);
            } else {
                this.tryNextFetcher();
            }
        }

        @Override
        public void onLoadFailed(Exception e) {
            List<Throwable> exceptions = this.exceptions;
            Preconditions.checkNotNull((Object) exceptions);
            exceptions.add(e);
            this.tryNextFetcher();
        }

        public final void tryNextFetcher() {
            if (this.cancelled) {
                return;
            }
            // Example with three fetchers: the first fails and the second returns null, so
            // currentIndex goes to 1 and then 2. If the third also fails, the callback receives a
            // GlideException holding the recorded errors.
            if (this.currentIndex < this.fetchers.size() - 1) {
                ++this.currentIndex;
                this.loadData(this.priority, this.callback);
            } else {
                Preconditions.checkNotNull((Object) this.exceptions);
                // The errors are copied because cleanup returns the pooled list for reuse.
                this.callback.onLoadFailed(new GlideException("Fetch failed", new ArrayList<>(this.exceptions)));
            }
        }

        @Override
        public Class<Data> getDataClass() {
            return this.fetchers.get(0).getDataClass();
        }
    }
}
