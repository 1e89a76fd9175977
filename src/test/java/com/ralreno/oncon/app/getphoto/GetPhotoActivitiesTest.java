/*
 * Drives the three photo activities through Robolectric. A fake media-store provider holds four
 * generated JPEGs, and pick plays the user in the image picker that an activity opens. page
 * registers the matching JavaScript bridge on a fresh WebView, and answer waits for the activity
 * to finish and returns the script run on that page. The cases cover the picker with and without
 * "original", the camera path with and without a written file, the maxNum cap, an unrecognised
 * picker result and deleted files.
 */
package com.ralreno.oncon.app.getphoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.GridView;

import com.ralreno.core.util.js.GetMultiplePhotos;
import com.ralreno.core.util.js.GetPhoto;
import com.ralreno.core.util.js.GetPhotoFile;
import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.fc.selectimage.FriendCicleSelectImageActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import unnamed.CameraHelper;

@RunWith(RobolectricTestRunner.class)
public class GetPhotoActivitiesTest {
    /** The device's media store: the rows inserted, each column as given. */
    public static class MediaHost extends ContentProvider {
        /**
         * Rows are kept in insertion order, and insert returns the URI with the row's 1-based
         * position appended, so the first insert yields ".../1".
         */
        final List<ContentValues> rows = new ArrayList<>();

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            rows.add(values);
            return Uri.withAppendedPath(uri, String.valueOf(rows.size()));
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Selection, arguments and sort order are ignored: every stored row comes back,
            // holding just the projected columns, with null where a row never set a column.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (ContentValues row : rows) {
                MatrixCursor.RowBuilder builder = cursor.newRow();
                for (String column : projection) {
                    builder.add(row.get(column));
                }
            }
            return cursor;
        }

        /**
         * onCreate returns true so the provider counts as started; the remaining operations change
         * nothing.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    private final android.app.Application app = RuntimeEnvironment.getApplication();
    /**
     * Directory where the assertions expect compressed copies and camera shots to land.
     */
    private final File photos = new File(Environment.getExternalStorageDirectory(), "ralreno/oncon/photos");
    /**
     * File paths in insertion order; the assertions expect picker row i to deliver media.get(i).
     */
    private final List<String> media = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Without this grant the picker's media query would be refused.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        // Registers MediaHost under the "media" authority used by MediaStore URIs, so the resolver
        // inserts below and the picker's queries reach it.
        Robolectric.setupContentProvider(MediaHost.class, "media");
        File dcim = new File(Environment.getExternalStorageDirectory(), "DCIM");
        dcim.mkdirs();
        // Writes four files, p0.jpg to p3.jpg, and stores only their path in the DATA column.
        for (int i = 0; i < 4; i++) {
            File file = new File(dcim, "p" + i + ".jpg");
            writeJpeg(new FileOutputStream(file));
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATA, file.getPath());
            app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            media.add(file.getPath());
        }
    }

    private static void writeJpeg(OutputStream out) throws Exception {
        // 1600 by 1200 is 4:3 and wider than 1280, so a compressed result of at most 1280 wide and
        // still 4:3 shows the image was scaled.
        Bitmap bitmap = Bitmap.createBitmap(1600, 1200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff3366cc);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
    }

    private Activity start(Class<? extends Activity> type, String extra, String value) {
        // setup() takes the activity through create, start and resume, so it has already launched
        // the picker or the camera when this returns.
        return Robolectric.buildActivity(type, new Intent(app, type).putExtra(extra, value)).setup().get();
    }

    /** Plays the user in the picker the caller opened: picks the rows, sets "original", confirms. */
    private void pick(Activity caller, boolean original, int... rows) {
        // Consumes the caller's launch request and checks that it targets the picker.
        Intent intent = shadowOf(caller).getNextStartedActivityForResult().intent;
        assertEquals(FriendCicleSelectImageActivity.class.getName(), intent.getComponent().getClassName());
        Activity picker = Robolectric.buildActivity(FriendCicleSelectImageActivity.class, intent).setup().get();
        GridView grid = picker.findViewById(R.id.select_image_grid);
        for (int row : rows) {
            // Items are clicked in the given order; the multiple-photo test relies on that order
            // being kept in the result.
            grid.performItemClick(grid.getAdapter().getView(row, null, grid), row, row);
        }
        ((CheckBox) picker.findViewById(R.id.select_image_original)).setChecked(original);
        picker.findViewById(R.id.select_image_confirm).performClick();
        // Hands the picker's result code and data back to the caller as its activity result.
        shadowOf(caller).receiveResult(intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /** A new page, registered with the js class of kind 0, 1 or 2. */
    private WebView page(int kind) {
        // The tests create the page after starting the caller and before delivering its result.
        WebView page = new WebView(app);
        if (kind == 0) {
            GetPhoto.getInstance(app, page);
        } else if (kind == 1) {
            GetPhotoFile.getInstance(app, page);
        } else {
            GetMultiplePhotos.getInstance(app, page);
        }
        return page;
    }

    /** The script the caller's worker ran on the page, once the caller finished. */
    private String answer(Activity caller, WebView page) throws Exception {
        // Sleeps and idles the main looper until the caller is finishing and the page has run a
        // script, or 5 s pass; idling delivers work posted from the caller's worker thread.
        for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end
                && (!caller.isFinishing() || shadowOf(page).getLastEvaluatedJavascript() == null); ) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(caller.isFinishing());
        return shadowOf(page).getLastEvaluatedJavascript();
    }

    @Test
    public void singlePhotoFromPickerOrCameraReachesThePage() throws Exception {
        // k = 0 covers GetPhotoActivity with getPhotoCallback, k = 1 GetPhotoFileActivity with
        // getPhotoFileCallback.
        for (int k = 0; k < 2; k++) {
            Class<? extends Activity> type = k == 0 ? GetPhotoActivity.class : GetPhotoFileActivity.class;
            String callback = k == 0 ? "getPhotoCallback(" : "getPhotoFileCallback(";

            // Source "0" with "original" checked expects the untouched path of row 1, quoted as a
            // JSON string.
            Activity caller = start(type, "source", "0");
            WebView page = page(k);
            pick(caller, true, 1);
            assertEquals(callback + JSONObject.quote(media.get(1)) + ")", answer(caller, page));

            // Source "1" with "original" unchecked expects a compressed copy in the photos
            // directory rather than the media path.
            caller = start(type, "source", "1");
            page = page(k);
            pick(caller, false, 2);
            String script = answer(caller, page);
            // Cuts the callback name and the closing parenthesis, then parses the rest as a
            // one-element JSON array to unquote the path.
            String path = new JSONArray("[" + script.substring(callback.length(), script.length() - 1) + "]").getString(0);
            assertEquals(photos, new File(path).getParentFile());
            Bitmap compressed = BitmapFactory.decodeFile(path);
            // For a 1280-wide result the height must be 960, since 1280 * 3 = 3840 = 960 * 4.
            assertTrue(compressed.getWidth() <= 1280 && compressed.getWidth() * 3 == compressed.getHeight() * 4);

            // Source "2" opens the camera; before the result, the expected shot path is in the
            // photos directory and does not exist yet.
            caller = start(type, "source", "2");
            Intent camera = shadowOf(caller).getNextStartedActivityForResult().intent;
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
            File shot = new File(CameraHelper.getPhotoPath());
            assertEquals(photos, shot.getParentFile());
            assertFalse(shot.exists());
            Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            // Plays the camera by writing a JPEG through the output URI the activity passed.
            writeJpeg(new FileOutputStream(app.getContentResolver().openFileDescriptor(output, "w").getFileDescriptor()));
            page = page(k);
            shadowOf(caller).receiveResult(camera, Activity.RESULT_OK, null);
            assertEquals(callback + JSONObject.quote(shot.getPath()) + ")", answer(caller, page));

            Thread.sleep(2);
            // This camera run writes nothing to its output, so even RESULT_OK leads to the "Camera
            // failed" toast and the caller stays open.
            caller = start(type, "source", "2");
            camera = shadowOf(caller).getNextStartedActivityForResult().intent;
            shadowOf(caller).receiveResult(camera, Activity.RESULT_OK, null);
            assertEquals("Camera failed", ShadowToast.getTextOfLatestToast());
            assertFalse(caller.isFinishing());
        }
    }

    @Test
    public void multiplePhotosUpToMaxNumSkipGoneFiles() throws Exception {
        // With maxNum "3", the fourth pick shows the limit toast and only rows 0 to 2 reach the
        // page.
        Activity caller = start(GetMultiplePhotosActivity.class, "maxNum", "3");
        WebView page = page(2);
        pick(caller, true, 0, 1, 2, 3);
        assertEquals("You can pick up to 3 images", ShadowToast.getTextOfLatestToast());
        assertEquals("getMultiplePhotosCallback(" + new JSONArray(media.subList(0, 3)) + ")", answer(caller, page));

        caller = start(GetMultiplePhotosActivity.class, "maxNum", "3");
        Intent picker = shadowOf(caller).getNextStartedActivityForResult().intent;
        page = page(2);
        // A result code the activity does not treat as success, with no data, gives the page an
        // empty array.
        shadowOf(caller).receiveResult(picker, -1004, null);
        assertEquals("getMultiplePhotosCallback([])", answer(caller, page));

        caller = start(GetMultiplePhotosActivity.class, "maxNum", "3");
        // Row 1's file is removed before picking rows 3, 1, 0, so the page gets rows 3 and 0 in
        // click order.
        new File(media.get(1)).delete();
        page = page(2);
        pick(caller, true, 3, 1, 0);
        assertEquals("getMultiplePhotosCallback(" + new JSONArray(List.of(media.get(3), media.get(0))) + ")",
                answer(caller, page));
    }
}
