/*
 * onCreate reads the extras and wires the views, then loads the gallery into the static
 * SelectedImageCache.items once read access is held, either at once or after the permission
 * answer. That shared list feeds both the grid adapter and the item clicks, while picks belongs to
 * this activity. confirm copies picks into the static ImageSelectionManager.selectedList, which
 * the starter reads after RESULT_OK. The adapter is created before loading starts, because
 * loadImages notifies it.
 */
package com.ralreno.oncon.activity.fc.selectimage;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.ralreno.oncon.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import unnamed.CameraHelper;
import unnamed.ImageSelectionManager;
import unnamed.SelectedImage;
import unnamed.SelectedImageCache;

/**
 * Picks up to need_select of the device's images (the media store's, so never videos). The
 * "original" box marks the picks to be used as they are. Confirming puts the picks in
 * ImageSelectionManager and ends with RESULT_OK; back ends with RESULT_CANCELED. Unless showCamera
 * is false, a camera button takes a photo that becomes the whole selection.
 */
public class FriendCicleSelectImageActivity extends Activity {
    private static final int REQUEST_PERMISSION = 1;
    private static final int REQUEST_CAMERA = 2;
    /**
     * Chosen images in pick order. List.remove and contains match entries by SelectedImage.equals,
     * and the check marks and the button count are both read from this list.
     */
    private final List<SelectedImage> picks = new ArrayList<SelectedImage>();
    private int needSelect;
    /**
     * The maximum shown in the toast and on the button. Only needSelect enforces the cap, so
     * show_limit_num changes the text alone; with need_select 3 and no show_limit_num it reads
     * "3".
     */
    private String limit;
    private CheckBox original;
    private Button confirm;
    private BaseAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fc_select_image);
        // Without the extra, one image may be picked.
        needSelect = getIntent().getIntExtra("need_select", 1);
        limit = getIntent().getStringExtra("show_limit_num");
        if (limit == null) {
            limit = String.valueOf(needSelect);
        }
        original = findViewById(R.id.select_image_original);
        confirm = findViewById(R.id.select_image_confirm);
        confirm.setOnClickListener(v -> confirm());
        View camera = findViewById(R.id.select_image_camera);
        // The camera button is hidden only when showCamera is explicitly false.
        camera.setVisibility(getIntent().getBooleanExtra("showCamera", true) ? View.VISIBLE : View.GONE);
        camera.setOnClickListener(v -> CameraHelper.takePhoto(this, REQUEST_CAMERA));
        GridView grid = findViewById(R.id.select_image_grid);
        adapter = new ImageAdapter();
        grid.setAdapter(adapter);
        // position indexes the same static list the adapter draws from, so a click always maps to
        // the thumbnail shown there.
        grid.setOnItemClickListener((parent, view, position, id) -> toggle(SelectedImageCache.items.get(position)));
        // The button shows 0 picks before any image has loaded.
        updateConfirm();

        // From API 33 images need READ_MEDIA_IMAGES; earlier versions use READ_EXTERNAL_STORAGE.
        String permission = Build.VERSION.SDK_INT >= 33 ? Manifest.permission.READ_MEDIA_IMAGES
                : Manifest.permission.READ_EXTERNAL_STORAGE;
        // Below API 23 the permission comes with the install, so loading starts directly.
        if (Build.VERSION.SDK_INT >= 23 && checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{permission}, REQUEST_PERMISSION);
        } else {
            loadImages();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // A denial, or a cancelled request with empty grantResults, leaves the grid empty.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            loadImages();
        }
    }

    private void loadImages() {
        // The shared list is cleared first so each load replaces the earlier one instead of
        // appending to it.
        SelectedImageCache.items.clear();
        // Only the DATA column, the file path, is read; DATE_ADDED DESC puts the newest images
        // first.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    SelectedImageCache.items.add(new SelectedImage(cursor.getString(0)));
                }
            } finally {
                cursor.close();
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Picks or drops the image; a pick past need_select is refused with a toast.
     */
    private void toggle(SelectedImage image) {
        // A true result from remove means the image was already picked, so the tap unpicks it.
        // Otherwise it is added only below the cap: with need_select 2 and two picks, a third tap
        // shows the toast and changes nothing.
        if (!picks.remove(image)) {
            if (picks.size() >= needSelect) {
                Toast.makeText(this, getString(R.string.select_image_limit, limit), Toast.LENGTH_SHORT).show();
                return;
            }
            picks.add(image);
        }
        adapter.notifyDataSetChanged();
        updateConfirm();
    }

    private void updateConfirm() {
        confirm.setText(getString(R.string.select_image_confirm, picks.size(), limit));
    }

    private void confirm() {
        // The earlier selection is replaced, not extended.
        ImageSelectionManager.selectedList.clear();
        for (SelectedImage image : picks) {
            // The one "original" box applies to every pick at confirm time.
            image.original = original.isChecked();
            ImageSelectionManager.selectedList.add(image);
        }
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The path is read before the request code is checked, but it is used only for a camera
        // result. The exists check also requires that the photo file was written.
        String path = CameraHelper.getPhotoPath();
        if (requestCode == REQUEST_CAMERA && resultCode == RESULT_OK && new File(path).exists()) {
            // The camera photo becomes the only pick and is confirmed at once.
            picks.clear();
            picks.add(new SelectedImage(path));
            confirm();
        }
    }

    /**
     * Rows come from SelectedImageCache.items, and each check box reflects whether picks holds
     * that image.
     */
    private class ImageAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return SelectedImageCache.items.size();
        }

        @Override
        public Object getItem(int position) {
            return SelectedImageCache.items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused and only its image and check box are reset.
            View view = convertView != null ? convertView
                    : getLayoutInflater().inflate(R.layout.fc_select_image_item, parent, false);
            SelectedImage image = SelectedImageCache.items.get(position);
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass reads only the size; no pixels are decoded.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(image.path, options);
            // The sample size is the longer side divided by 256, and BitmapFactory rounds it down
            // to a power of two. For a 4000x3000 photo, 15 becomes 8, giving 500x375. Images under
            // 256 pixels, or unreadable ones whose size is -1, get 1.
            options.inSampleSize = Math.max(1, Math.max(options.outWidth, options.outHeight) / 256);
            options.inJustDecodeBounds = false;
            // For an unreadable file this is null, and the row's image is cleared.
            Bitmap thumbnail = BitmapFactory.decodeFile(image.path, options);
            ((ImageView) view.findViewById(R.id.select_image_thumb)).setImageBitmap(thumbnail);
            ((CheckBox) view.findViewById(R.id.select_image_check)).setChecked(picks.contains(image));
            return view;
        }
    }
}
