/*
 * Glide model loader that turns any StreamModel into an InputStream load, keyed by the model
 * object itself and fetched through StreamModelFetcher; the nested Factory hands Glide a new
 * loader each time it builds one.
 */
package unnamed;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.signature.ObjectKey;

import java.io.InputStream;

public class ModelStreamLoader implements ModelLoader<StreamModel, InputStream> {

    @Nullable
    @Override
    public LoadData<InputStream> buildLoadData(@NonNull StreamModel model, int width,
                                               int height, @NonNull Options options) {
        // ObjectKey relies on the model's equals and hashCode for cache keys, so equal models
        // share cached results regardless of width, height or options.
        return new LoadData<InputStream>(new ObjectKey(model), new StreamModelFetcher(model));
    }

    @Override
    public boolean handles(@NonNull StreamModel model) {
        return true;
    }

    public static class Factory implements ModelLoaderFactory<StreamModel, InputStream> {

        @Override
        public ModelLoader<StreamModel, InputStream> build(MultiModelLoaderFactory multiFactory) {
            return new ModelStreamLoader();
        }

        @Override
        public void teardown() {
            // Do nothing.
        }
    }
}
