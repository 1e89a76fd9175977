/*
 * Checks that StreamModelGlideModule registers exactly one Glide loader for StreamModel, and that
 * this loader reads the bytes at the model's URL. load builds the load data for a URL and checks
 * its source key. It then fetches and stores the outcome in decoded or failure, which the test
 * reads right after load returns. A temporary PNG checks the success path, and a file URL that
 * does not exist checks the failure path.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import org.robolectric.RuntimeEnvironment;

import com.bumptech.glide.Priority;
import com.bumptech.glide.Registry;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.ModelLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StreamModelLoaderTest {

    /**
     * These are set by the fetch callback and read right after load returns, so the fetcher has to
     * call back before loadData returns. Neither field is reset between loads.
     */
    private Bitmap decoded;
    private Exception failure;

    private void load(Registry registry, String url) {
        StreamModel model = new StreamModel(url);
        List<ModelLoader<StreamModel, ?>> loaders = registry.getModelLoaders(model);
        assertEquals(1, loaders.size());
        @SuppressWarnings("unchecked")
        ModelLoader.LoadData<InputStream> data =
                ((ModelLoader<StreamModel, InputStream>) loaders.get(0)).buildLoadData(model, 10, 10, new Options());
        // ObjectKey compares with equals, so two StreamModels built from the same URL must be
        // equal.
        assertEquals(new com.bumptech.glide.signature.ObjectKey(new StreamModel(url)), data.sourceKey);
        data.fetcher.loadData(Priority.NORMAL, new DataFetcher.DataCallback<InputStream>() {
            @Override
            public void onDataReady(InputStream stream) {
                // The stream is decoded inside the callback, before the cleanup that follows.
                decoded = BitmapFactory.decodeStream(stream);
            }

            @Override
            public void onLoadFailed(Exception e) {
                failure = e;
            }
        });
        data.fetcher.cleanup();
    }

    @Test
    public void moduleRegistersTheLoaderThatFetchesTheUrl() throws Exception {
        Registry registry = new Registry();
        // The Glide argument is null, so registerComponents must work without it.
        new StreamModelGlideModule().registerComponents(RuntimeEnvironment.getApplication(), null, registry);

        File png = File.createTempFile("model", ".png");
        Bitmap bitmap = Bitmap.createBitmap(7, 5, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        load(registry, png.toURI().toString());
        assertNotNull(decoded);
        assertEquals(7, decoded.getWidth());
        assertEquals(5, decoded.getHeight());

        load(registry, new File(png.getParentFile(), "missing-" + png.getName()).toURI().toString());
        // A missing file must reach onLoadFailed with an IOException, not onDataReady.
        assertTrue(failure instanceof java.io.IOException);
    }
}
