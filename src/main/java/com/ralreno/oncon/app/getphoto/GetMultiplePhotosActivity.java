/*
 * Lets a caller pick several gallery images and hands their file paths back through
 * GetMultiplePhotos. onCreate resets the static selection in ImageSelectionManager and opens
 * FriendCicleSelectImageActivity with request code 20010. onActivityResult reads the chosen images
 * from that same shared state and first copies any non-original image to a compressed file.
 * returnPhotos then reports the path list on a worker thread and closes the activity on the UI
 * thread. SelectedImageCache and the selection list are cleared after a result and again in
 * onDestroy.
 */
package com.ralreno.oncon.app.getphoto;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;

import com.ralreno.core.util.js.GetMultiplePhotos;
import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.activity.fc.selectimage.FriendCicleSelectImageActivity;
import com.ralreno.oncon.api.core.im.data.ThumbnailUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import unnamed.ImageSelectionManager;
import unnamed.SelectedImage;
import unnamed.SelectedImageCache;
import unnamed.StringUtil;
import unnamed.AppStorageConfig;

public class GetMultiplePhotosActivity extends BaseActivity {

	/**
	 * Rate from the "rate" extra, set to "1" when the extra is missing or empty, and forwarded
	 * unchanged to the picker.
	 */
	public String rate;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.ralreno.oncon.R.layout.activity_get_multiple_photos);
        // maxNum arrives as a string and falls back to "9" when empty; a non-numeric value makes
        // Integer.valueOf below throw NumberFormatException.
        String maxNum = getIntent().getStringExtra("maxNum");
        rate = getIntent().getStringExtra("rate");
        if (TextUtils.isEmpty(maxNum)){
            maxNum="9";
        }
        if (TextUtils.isEmpty(rate)){
        	rate = "1";
        }
        {
            // The picker's selection lives in static ImageSelectionManager state, so it is reset
            // before launch; otherwise images left over from an earlier pick would come back in
            // this result.
            ImageSelectionManager.init();
            ImageSelectionManager.selectedList.clear();
            ImageSelectionManager.selectionTag = "";
            Intent intent = new Intent(this, FriendCicleSelectImageActivity.class);
            // The limit is passed twice, as an int under need_select and as the original string
            // under show_limit_num, e.g. "9" gives 9 and "9".
            intent.putExtra("need_select", Integer.valueOf(maxNum));
            intent.putExtra("show_limit_num", maxNum);
            intent.putExtra("channel", "jsapi_getphoto");
            intent.putExtra("showCamera", false);
            intent.putExtra("showVideo", false);
            intent.putExtra("rate", rate);
            startActivityForResult(intent, 20010);
        }
    }



    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Shows a progress dialog and runs returnPhoto on a new thread so the call stays off the UI
     * thread, then hides the dialog and finishes back on the UI thread; the activity stays open
     * until the worker is done.
     */
    public final void returnPhotos(final List<String> paths){
        showProgressDialog(R.string.dealing_image, false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                GetMultiplePhotos.getInstance(GetMultiplePhotosActivity.this, null).returnPhoto(paths);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideProgressDialog();
                        finish();
                    }
                });
            }
        }).start();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            if (20010 == requestCode) {
                // The selection is read from shared state, not from data. Null entries, empty
                // paths and missing files are skipped, so picList can be shorter than the
                // selection or empty.
                List<SelectedImage> resultImages = ImageSelectionManager.getSelectedImages();
                List<String> picList = new ArrayList<String>();
                if (resultImages != null && resultImages.size() > 0) {
                    for (SelectedImage image : resultImages) {
                        if (image == null || StringUtil.isEmpty(image.path)) {
                            continue;
                        }
                        File file = new File(image.path);
                        if (!file.exists()) {
                            continue;
                        }
                        if(image.original) {
                            picList.add(image.path);
                        }else {//根据规则自动压缩的
                            // Non-original images are compressed into a new file named by the
                            // current time, e.g. at millisecond 12345 the target is <external
                            // storage>/<rootDir>/oncon/photos/camera_12345.jpg.
                            String filename = Environment.getExternalStorageDirectory() +
                                    "/" + AppStorageConfig.rootDir + "/oncon/photos/camera_" + System.currentTimeMillis() + ".jpg";
                            ThumbnailUtils.createCompress(GetMultiplePhotosActivity.this, file, new File(filename));
                            picList.add(filename);//返回压缩路径
                        }
                    }
                }
                // An empty list is still returned, so request 20010 with RESULT_OK gets a reply;
                // the caches can be cleared right after because picList holds only plain path
                // strings.
                returnPhotos(picList);
                SelectedImageCache.items.clear();
                ImageSelectionManager.selectedList.clear();
            }
        } else if (resultCode == -1004) {
            returnPhotos(new ArrayList<String>());
            finish();
        } else {
            finish();
        }
    }



    @Override
    public void onDestroy() {
        super.onDestroy();

        SelectedImageCache.items.clear();
        ImageSelectionManager.selectedList.clear();
    }
}
