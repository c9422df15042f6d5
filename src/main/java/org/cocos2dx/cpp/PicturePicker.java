/*
 * Picks an image from the camera or the gallery, crops it to a square with uCrop, and reports it
 * to a PicturePickerResultListener as a base64 JPEG data URL. The host Activity must forward its
 * onActivityResult. A result for the saved camera or album request code starts the crop, a
 * UCrop.REQUEST_CROP result is encoded and reported, and any cancellation reports failure. The
 * camera output in app external storage and the crop output in the cache directory are deleted
 * before reuse and after every final result. The context must be an Activity.
 */
package org.cocos2dx.cpp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatDelegate;

import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;
import com.yalantis.ucrop.util.FileUtils;

import java.io.File;

public class PicturePicker {

    enum PickerType {
        BY_CAMERA,
        BY_PHOTO_ALBUM,
    }

    /**
     * Set by onActivityResult from the capture or album result and reused when the crop result is
     * reported.
     */
    private PickerType pickerType;
    private int cameraPickerRequestCode;
    private int albumPickerRequestCode;

    private Uri destCameraOutputUri;

    private final PicturePickerResultListener pickerResultListener;

    final Context context;

    public PicturePicker(Context context, PicturePickerResultListener l) {
        this.context = context;
        this.pickerResultListener = l;
        // A static AppCompat switch, so it affects the whole process, not just this picker.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The three checks are separate ifs, so each result is matched against every code in turn.
        if(requestCode == albumPickerRequestCode) {
            this.pickerType = PickerType.BY_PHOTO_ALBUM;
            if(resultCode == Activity.RESULT_OK) {
                Uri cropImgUri = data.getData();
                startUCropForResult(cropImgUri);
            } else {
                if(null != this.pickerResultListener) {
                    this.pickerResultListener.onPickerResult(this.pickerType, "", false);
                }
                clearTmpFiles();
            }
        }

        if(requestCode == cameraPickerRequestCode) {
            this.pickerType = PickerType.BY_CAMERA;
            if(resultCode == Activity.RESULT_OK) {
                // The camera wrote to the URI passed as EXTRA_OUTPUT, so the returned intent isn't
                // read.
                startUCropForResult(this.destCameraOutputUri);
            } else {
                if(null != this.pickerResultListener) {
                    this.pickerResultListener.onPickerResult(this.pickerType, "", false);
                }
                clearTmpFiles();
            }
        }

        if(requestCode == UCrop.REQUEST_CROP) {
            String imgString = null;
            if(resultCode == Activity.RESULT_OK) {
                Uri output = UCrop.getOutput(data);
                if(null != output) {
                    // Success needs a non-empty base64 string; a missing output, a cancelled crop
                    // or an empty encoding all report failure with an empty string.
                    String fullPath = FileUtils.getPath(context, output);
                    imgString = PlatformTool.fileBase64String(fullPath);
                }
            } else {
                imgString = null;
            }
            if(null != this.pickerResultListener) {
                if(null != imgString && !imgString.isEmpty()) {
                    // The reported value is a data URL: "data:image/jpeg;base64," followed by the
                    // encoding.
                    this.pickerResultListener.onPickerResult(this.pickerType, BASE64_IMAGE_PREFIX_JPEG + imgString, true);
                } else {
                    this.pickerResultListener.onPickerResult(this.pickerType, "", false);
                }
            }
            clearTmpFiles();
        }
    }

    private boolean cameraSupported() {
        PackageManager packageManager = this.context.getPackageManager();
        // True if the device declares the back or front camera feature or reports at least one
        // camera.
        return packageManager.hasSystemFeature("android.hardware.camera") || 
                packageManager.hasSystemFeature("android.hardware.camera.front") || 
                Camera.getNumberOfCameras() > 0;
    }

    public void startCameraPickerForResult(int requestCode) {
        // The code is stored first so onActivityResult can route the capture result; an
        // unsupported device only shows a toast and starts nothing.
        this.cameraPickerRequestCode = requestCode;

        if(!cameraSupported()) {
            showToast("当前设备不支持摄像头！");
            return;
        }

        try {
            // Removes any previous capture so the camera writes a fresh file at the fixed name.
            clearCameraTmpFile();
            File destCameraOutputFile = new File(AppUtils.getAppExternalStorageDirectory(this.context), CAMERA_OUTPUT_PIC_NAME);
            Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
            this.destCameraOutputUri = AppUtils.getUriForExternalStorageFile(this.context, destCameraOutputFile);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, this.destCameraOutputUri);
            ((Activity)this.context).startActivityForResult(intent, requestCode);
        } catch(Exception e) {
            showToast("摄像头激活失败！");
        }
    }

    public void startPhotoAlbumPickerForResult(int requestCode) {
        this.albumPickerRequestCode = requestCode;
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_PICK);
            intent.setType("image/*");
            ((Activity)this.context).startActivityForResult(intent, requestCode);
        } catch(Exception e) {
            showToast("相册图片选择失败!");
        }
    }

    private static final int DEFAULT_CROP_OUTPUT_IMG_MAX_WIDTH_PX = 500;
    private static final int DEFAULT_CROP_OUTPUT_IMG_MAX_HEIGHT_PX = 500;
    private static final String CAMERA_OUTPUT_PIC_NAME = "camera_output.jpg";
    private static final String CROP_OUTPUT_PIC_NAME = "crop_image_output.jpg";
    private static final String BASE64_IMAGE_PREFIX_JPEG = "data:image/jpeg;base64,";

    /**
     * Clears the previous crop output, then launches uCrop on the source with a fixed square frame
     * capped at 500×500 px that writes to the cache file; the host receives the result as
     * UCrop.REQUEST_CROP.
     */
    public void startUCropForResult(Uri srcImgUri) {
        clearCropTmpFile();
        Uri destinationUri = Uri.fromFile(new File(context.getCacheDir(), CROP_OUTPUT_PIC_NAME));
        UCrop.Options options = new UCrop.Options();
        options.setAllowedGestures(UCropActivity.SCALE, UCropActivity.ROTATE, UCropActivity.ALL);
        options.setHideBottomControls(true);
        options.setFreeStyleCropEnabled(false);
        UCrop.of(srcImgUri, destinationUri)
                .withAspectRatio(1f, 1f)
                .withMaxResultSize(DEFAULT_CROP_OUTPUT_IMG_MAX_WIDTH_PX, DEFAULT_CROP_OUTPUT_IMG_MAX_HEIGHT_PX)
                .withOptions(options)
                .start((Activity) this.context);
    }

    private void showToast(String msg) {
        PickerToastRunnable showToastRunnable = new PickerToastRunnable(this, msg);
        Activity activity = (Activity)this.context;
        activity.runOnUiThread(showToastRunnable);
    }

    /**
     * Called after every final outcome, so neither temporary image outlives a pick.
     */
    private void clearTmpFiles() {
        clearCameraTmpFile();
        clearCropTmpFile();
    }

    private void clearCameraTmpFile() {
        File file = new File(AppUtils.getAppExternalStorageDirectory(context), CAMERA_OUTPUT_PIC_NAME);
        // Delete results are ignored and exceptions only printed, so cleanup doesn't abort the
        // caller.
        try {
            if(file.exists()) {
                file.delete();
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    private void clearCropTmpFile() {
        File file = new File(this.context.getCacheDir(), CROP_OUTPUT_PIC_NAME);
        try {
            if(file.exists()) {
                file.delete();
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * base64ImgString is empty exactly when success is false.
     */
    public interface PicturePickerResultListener {
        void onPickerResult(PickerType pickerType, String base64ImgString, boolean success);
    }
}
