/*
 * Gets a single photo for GetPhoto, either from the gallery picker or from the camera depending on
 * the "source" extra, and returns its path. In onCreate, "0" opens FriendCicleSelectImageActivity
 * without turning off its camera, "1" opens it with showCamera false, and "2" calls
 * CameraHelper.takePhoto. onActivityResult maps each request code back to a path, and showResult
 * hands that path to GetPhoto on a worker thread before finishing. Picker results travel through
 * static ImageSelectionManager and SelectedImageCache state, which is reset before launch and
 * cleared after a result and in onDestroy.
 */
package com.ralreno.oncon.app.getphoto;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.ralreno.core.util.js.GetPhoto;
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

public class GetPhotoActivity extends BaseActivity {
    /**
     * Rate from the "rate" extra, defaulting to "1". It is forwarded to the picker, and for camera
     * shots the value "1" makes the captured file go through createImageThumbnail.
     */
    public String rate;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.ralreno.oncon.R.layout.app_getphoto);
        String source = getIntent().getStringExtra("source");
        rate = getIntent().getStringExtra("rate");
        // A missing source becomes "0". A value other than "0", "1" or "2" starts nothing, which
        // leaves the activity open on its layout.
        if (TextUtils.isEmpty(source)){
            source="0";
        }
        if (TextUtils.isEmpty(rate)){
            rate = "1";
        }
        if ("0".equalsIgnoreCase(source)){
            {
                // Resets the shared selection so the picker starts empty; the one-image limit is
                // passed both as the int 1 and as the string "1".
                ImageSelectionManager.init();
                ImageSelectionManager.selectedList.clear();
                ImageSelectionManager.selectionTag = "";
                Intent intent = new Intent(this, FriendCicleSelectImageActivity.class);
                intent.putExtra("need_select", 1);
                intent.putExtra("show_limit_num", "1");
                intent.putExtra("channel", "jsapi_getphoto");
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
                intent.putExtra("channel", "jsapi_getphoto");
                intent.putExtra("showCamera", false);
                intent.putExtra("showVideo", false);
                intent.putExtra("rate", rate);
                startActivityForResult(intent, 20010);
            }
        }else if (
                "2".equalsIgnoreCase(source)
                ){
            // Request code 1 is handled together with 1001 in onActivityResult, and the photo
            // location is read back from CameraHelper.getPhotoPath rather than from the result
            // intent.
            CameraHelper.takePhoto(GetPhotoActivity.this, 1);
        }
    }



    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Reports path, which may be "", on a background thread while a progress dialog shows, then
     * hides the dialog and finishes on the UI thread.
     */
    public final void showResult(final String path){
        showProgressDialog(R.string.dealing_image, false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                GetPhoto.getInstance(GetPhotoActivity.this, null).returnPhoto(path);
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
                // With rate "1", the captured file is both source and target of
                // createImageThumbnail, so the path reported later points at the processed file.
                if (f.exists() && "1".equals(rate)) {
                    ThumbnailUtils.createImageThumbnail(path, path,MediaStore.Images.Thumbnails.MINI_KIND,false);
                }
                // A missing photo shows a camera-failure toast and returns without calling
                // showResult.
                if (!f.exists()){
                    toastToMessage(getString(R.string.camera) + getString(R.string.fail));
                    return;
                }
                showResult(path);
            }else if (requestCode == 3){
                // Request code 3 carries its path in the "imagepath" extra of the result intent.
                String clipPath = data.getStringExtra("imagepath");
                showResult(clipPath);
            } else if (20010 == requestCode) {
                List<SelectedImage> resultImages = ImageSelectionManager.getSelectedImages();

                if (resultImages != null && resultImages.size() > 0) {
                    // Only the first selected image is used. A null entry, empty path or missing
                    // file leads to no showResult call, while an empty selection reports "".
                    SelectedImage image = resultImages.get(0);
                    if (image != null && !StringUtil.isEmpty(image.path)){
                        File file = new File(image.path);
                        if (file.exists()){
                            if(image.original) {
                                showResult(image.path);
                            }else {//根据规则自动压缩的
                                // The compressed copy is named by the current millisecond, e.g.
                                // 12345 gives camera_12345.jpg under rootDir/oncon/photos on
                                // external storage.
                                String filename =  Environment.getExternalStorageDirectory() +
                                        "/"+ AppStorageConfig.rootDir+"/oncon/photos/camera_"+System.currentTimeMillis()+".jpg";
                                ThumbnailUtils.createCompress(GetPhotoActivity.this, file, new File(filename));
                                showResult(filename);//返回压缩路径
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
