/*
 * Gets a single photo for GetPhotoFile, from the gallery picker or the camera, and returns its
 * file path. The "source" extra decides the route in onCreate: "0" opens
 * FriendCicleSelectImageActivity on channel "jsapi_getphotofile" without turning off its camera,
 * "1" opens it with showCamera false, and "2" calls CameraHelper.takePhoto. onActivityResult turns
 * the result for each request code into a path, and showResult reports it to GetPhotoFile on a
 * worker thread, then finishes. Picker results are read from static ImageSelectionManager state,
 * which is reset before launch and cleared together with SelectedImageCache after a result and in
 * onDestroy.
 */
package com.ralreno.oncon.app.getphoto;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.ralreno.core.util.js.GetPhotoFile;
import com.ralreno.oncon.R;
import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.activity.fc.selectimage.FriendCicleSelectImageActivity;
import com.ralreno.oncon.api.core.im.data.ThumbnailUtils;

import java.io.File;
import java.util.List;

import unnamed.CameraHelper;
import unnamed.ImageSelectionManager;
import unnamed.SelectedImage;
import unnamed.SelectedImageCache;
import unnamed.StringUtil;
import unnamed.AppStorageConfig;

public class GetPhotoFileActivity extends BaseActivity {
    /**
     * Rate from the "rate" extra, "1" when missing or empty. It is passed to the picker, and for
     * camera shots "1" runs the captured file through createImageThumbnail.
     */
    public String rate;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.ralreno.oncon.R.layout.app_getphoto);
        String source = getIntent().getStringExtra("source");
        rate = getIntent().getStringExtra("rate");
        // An empty source is treated as "0". Values other than "0", "1" and "2" launch nothing and
        // leave the activity showing its layout.
        if (TextUtils.isEmpty(source)){
            source="0";
        }
        if (TextUtils.isEmpty(rate)){
            rate = "1";
        }
        if ("0".equalsIgnoreCase(source)){
            {
                // The picker shares static selection state with this activity, so it is emptied
                // and its tag reset before launch; the limit of one image goes out as the int 1
                // and the string "1".
                ImageSelectionManager.init();
                ImageSelectionManager.selectedList.clear();
                ImageSelectionManager.selectionTag = "";
                Intent intent = new Intent(this, FriendCicleSelectImageActivity.class);
                intent.putExtra("need_select", 1);
                intent.putExtra("show_limit_num", "1");
                intent.putExtra("channel", "jsapi_getphotofile");
                intent.putExtra("showVideo", false);
                intent.putExtra("rate", rate);
                startActivityForResult(intent, 20010);
            }
        }else if (
                "1".equalsIgnoreCase(source)
                ){
            {
                ImageSelectionManager.init();
                ImageSelectionManager.selectedList.clear();
                ImageSelectionManager.selectionTag = "";
                Intent intent = new Intent(this, FriendCicleSelectImageActivity.class);
                intent.putExtra("need_select", 1);
                intent.putExtra("show_limit_num", "1");
                intent.putExtra("channel", "jsapi_getphotofile");
                intent.putExtra("showCamera", false);
                intent.putExtra("showVideo", false);
                intent.putExtra("rate", rate);
                startActivityForResult(intent, 20010);
            }
        }else if (
                "2".equalsIgnoreCase(source)
                ){
            // Request code 1 is matched in onActivityResult along with 1001; the photo location
            // comes from CameraHelper.getPhotoPath, not from the returned intent.
            CameraHelper.takePhoto(GetPhotoFileActivity.this, 1);
        }
    }



    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Shows a progress dialog and calls returnPhoto with path, which may be "", on a new thread,
     * then hides the dialog and finishes on the UI thread once that call returns.
     */
    public final void showResult(final String path){
        showProgressDialog(R.string.dealing_image, false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                GetPhotoFile.getInstance(GetPhotoFileActivity.this, null).returnPhoto(path);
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
            if (1 == requestCode
                    || 1001 == requestCode) {
                String path = CameraHelper.getPhotoPath();
                File f = new File(path);
                // For rate "1", the same path is passed as both arguments to createImageThumbnail,
                // so the file reported afterwards is the processed one.
                if (f.exists() && "1".equals(rate)) {
                    ThumbnailUtils.createImageThumbnail(path, path,MediaStore.Images.Thumbnails.MINI_KIND,false);
                }
                // If no photo file exists, a camera-failure toast is shown and the method returns
                // before showResult.
                if (!f.exists()){
                    toastToMessage(getString(R.string.camera) + getString(R.string.fail));
                    return;
                }
                showResult(path);
            }else if (requestCode == 3){
                // Request code 3 reads its path from the "imagepath" extra of data.
                String clipPath = data.getStringExtra("imagepath");
                showResult(clipPath);
            } else if (20010 == requestCode) {
                List<SelectedImage> resultImages = ImageSelectionManager.getSelectedImages();

                if (resultImages != null && resultImages.size() > 0) {
                    // Only the first selection counts. A null entry, empty path or missing file
                    // reports nothing, and an empty selection reports "".
                    SelectedImage image = resultImages.get(0);
                    if (image != null && !StringUtil.isEmpty(image.path)){
                        File file = new File(image.path);
                        if (file.exists()){
                            if(image.original) {
                                showResult(image.path);
                            }else {//根据规则自动压缩的
                                // The target name uses the current millisecond, e.g. 12345 gives
                                // camera_12345.jpg under rootDir/oncon/photos on external storage.
                                String filename =  Environment.getExternalStorageDirectory() +
                                        "/"+ AppStorageConfig.rootDir+"/oncon/photos/camera_"+System.currentTimeMillis()+".jpg";
                                // createImageThumbnail receives the new timestamped filename as
                                // its first argument and the picked image.path as its second; the
                                // timestamped filename is what gets reported.
                                ThumbnailUtils.createImageThumbnail(filename, image.path, MediaStore.Images.Thumbnails.MINI_KIND,false);
                                showResult(filename);
                            }
                        }
                    }
                }else{
                    showResult("");
                }
                SelectedImageCache.items.clear();
                ImageSelectionManager.selectedList.clear();
            }
        } else if (resultCode == -1004) {
            showResult("");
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
