package unnamed;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Takes a photo with the device's camera app into a new file of the app's photos folder.
 */
public class CameraHelper {
    private static final String AUTHORITY = "com.ralreno.oncon.photos";
    private static String photoPath = "";

    private static File photoDir() {
        return new File(Environment.getExternalStorageDirectory(), AppStorageConfig.rootDir + "/oncon/photos");
    }

    /**
     * Starts the camera (ACTION_IMAGE_CAPTURE) for requestCode; it writes the photo to the file that
     * getPhotoPath() names from now on, through PhotoProvider.
     */
    public static void takePhoto(Activity activity, int requestCode) {
        File dir = photoDir();
        dir.mkdirs();
        File file = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
        photoPath = file.getAbsolutePath();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.parse("content://" + AUTHORITY + "/" + file.getName()));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * The file of the last takePhoto; it exists only once the camera has written it.
     */
    public static String getPhotoPath() {
        return photoPath;
    }

    /**
     * Lets the camera app write the photos folder's files, named by the last segment of the uri.
     */
    public static class PhotoProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            return ParcelFileDescriptor.open(new File(photoDir(), uri.getLastPathSegment()),
                    ParcelFileDescriptor.parseMode(mode));
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
