/*
 * Obtains a photo from the camera or the gallery, optionally crops it with UCrop, and reports the
 * resulting file path as a JavaBack.backSelectPhoto call passed to Junction.setCallback.
 * getPhonePhoto stores the crop settings in static fields and opens the camera or the picker.
 * Their results then go through onActivityResult, which either saves the image directly through
 * saveBitmap or starts UCrop, whose own result comes back to onActivityResult with
 * UCrop.REQUEST_CROP. The static URIs carry state between these steps: cameraImageUri is set
 * before the camera starts and read when its result arrives, and cropOutputUri is set before
 * cropping and read when the crop result arrives. When a permission is missing, the open methods
 * only request it and stop.
 */
package com.utils;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.common.box.Junction;
import com.safedk.android.utils.Logger;
import com.dranelio.ludoland.MainActivity;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class PhotoUtils {

    /**
     * Counts characters after removing all whitespace; for "a b\tc" it returns 3. A null argument
     * throws NullPointerException.
     */
    private static int CountCharacters(String str ){
        return str.replaceAll("\\s", "").length();
    }

    /**
     * Request codes for onActivityResult. UCrop reports with UCrop.REQUEST_CROP, which is handled
     * beside CROP.
     */
    public static final int GET_BY_ALBUM = 0x11;
    public static final int GET_BY_CAMERA = 0x12;
    public static final int CROP = 0x13;
    /**
     * Request code passed with the camera permission request in openCamera.
     */
    public static final int CAMERA_PERMISSIONS = 0x14;

    /**
     * Target file of the current crop, replaced with a new timestamped file URI by getCropIntent
     * and startUCrop. The crop branch of onActivityResult reads it, so it must be set before a
     * crop result arrives.
     */
    private static Uri cropOutputUri;
    /**
     * Output location handed to the camera; set by createImageUri or an OnMakePicFile and read
     * back in the GET_BY_CAMERA branch, because the photo is written to this URI rather than
     * returned in the result intent.
     */
    private static Uri cameraImageUri;
    /**
     * Set only on API levels below Q, where the camera writes to a plain file; onActivityResult
     * uses it for the media-scan broadcast on those levels.
     */
    public static File cameraImageFile;

    /**
     * Builds an intent for the system crop action on data. A zero width or height resets both to
     * 480, and a zero aspect component resets both to 1, so the ratio check below never divides by
     * zero.
     */
    public static Intent getCropIntent(Activity activity, Uri data, int maxWidth, int maxHeight, int aspectX, int aspectY) {
        //根据宽高设定比例
        if (maxWidth == 0 || maxHeight == 0) {
            maxWidth = 480;
            maxHeight = 480;
        }

        if (aspectX == 0 || aspectY == 0) {
            aspectX = aspectY = 1;
        }

        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(data, "image/*");
        intent.putExtra("crop", "true");

        //宽高比为1时，华为手机把比例稍微改一点
        if (aspectX / aspectY == 1) {
            if (Build.MANUFACTURER.equals("HUAWEI")) {
                aspectX = 9998;
                aspectY = 9999;
            }
        }

        intent.putExtra("aspectX", aspectX);
        intent.putExtra("aspectY", aspectY);
        intent.putExtra("outputX", maxWidth);
        intent.putExtra("outputY", maxHeight);
        intent.putExtra("scale", true); // 去黑边
        intent.putExtra("scaleUpIfNeeded", true);  // 去黑边

        // 7.0 加入权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Grants the receiving crop activity read access to data on API 24 (N) and later.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }

        // 创建uri
        StringBuffer fileName = new StringBuffer();
        // A fresh timestamped file per call. cropOutputUri is read later by onActivityResult for
        // CROP and UCrop.REQUEST_CROP.
        fileName.append("file:///").append(FileUtils.getCropDir(activity)).append(File.separator).append(System.currentTimeMillis()).append(".jpg");
        cropOutputUri = Uri.parse(fileName.toString());//图片流
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cropOutputUri);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());// 返回的数据

        intent.putExtra("noFaceDetection", true); // no face detection
        intent.putExtra("return-data", true);

        return intent;
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////////
    // 拍照返回相关
    ////////////////////////////////////////////////////////////////////////////////////////////////////

    public static int absMax(int a[]) {
        int v = a[0];
        for (int i = 1, len = a.length; i < len; i++) {
            if (Math.abs(a[i]) > Math.abs(v)) {
                v = a[i];
            }
        }
        return v;
    }

    /**
     * The same scan for the smallest absolute value: [3, -7, 2] returns 2, and [2, -2] returns 2
     * because the earlier element stays on ties. Since Math.abs(Integer.MIN_VALUE) is negative,
     * that value wins every comparison here.
     */
    public static int absMin(int a[]) {
        int v = a[0];
        for (int i = 1, len = a.length; i < len; i++) {
            if (Math.abs(a[i]) < Math.abs(v)) {
                v = a[i];
            }
        }
        return v;
    }

    /**
     * 读取一个图片
     *
     * @param activity 上下文对象
     * @param uri      图片资源uri
     * @return 返回一个Bitmap对象，如果宽或高无效返回null
     * @throws FileNotFoundException
     * @throws IOException
     */
    public static Bitmap loadBitmap(Activity activity, Uri uri) throws FileNotFoundException, IOException {
        // 得到图片
        InputStream input = activity.getContentResolver().openInputStream(uri);
        // 先只读取图片的尺寸
        BitmapFactory.Options onlyBoundsOptions = new BitmapFactory.Options();
        // The first decode reads only the header. With inJustDecodeBounds no pixels are allocated,
        // and the size lands in outWidth and outHeight, which stay -1 when the stream cannot be
        // decoded.
        onlyBoundsOptions.inJustDecodeBounds = true;
        onlyBoundsOptions.inDither = true;// optional
        onlyBoundsOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;// optional
        BitmapFactory.decodeStream(input, null, onlyBoundsOptions);
        input.close();
        int originalWidth = onlyBoundsOptions.outWidth;
        int originalHeight = onlyBoundsOptions.outHeight;

        //如果宽或高为-1，返回null
        if ((originalWidth == -1) || (originalHeight == -1))
            return null;

        //按原尺寸读取
        BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
        bitmapOptions.inSampleSize = 1;
        bitmapOptions.inDither = true;
        bitmapOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;

        // The first stream was consumed by the bounds pass, so it is opened again for the
        // full-size decode (inSampleSize 1, no scaling).
        input = activity.getContentResolver().openInputStream(uri);
        Bitmap bitmap = BitmapFactory.decodeStream(input, null, bitmapOptions);
        input.close();

        return bitmap;
    }

    /**
     * Lets a caller of openCamera choose where the photo is written; passing null uses
     * createImageUri instead.
     */
    public interface OnMakePicFile {
        /**
         * 如果不实现接口，默认使用 PhotoUtils.createImageUri 创建
         *
         * @param activity
         * @return
         */
        Uri createImageUri(Activity activity);
    }

    /**
     * Reads photoType, cropEnabled, width, height, aspectX and aspectY from para. A photoType of 1
     * opens the camera and 2 the gallery, on the UI thread; other values only update the settings.
     * Fields are assigned one by one, so if a later key is missing the JSONException is swallowed
     * after the earlier fields were already overwritten. For example, without aspectY the values
     * up to aspectX are updated but nothing opens.
     */
    public static void getPhonePhoto(String para){
        try{
            JSONObject json = new JSONObject(para);
            int photoType = json.getInt("photoType");
            cropEnabled = json.getBoolean("cropEnabled");
            width = json.getInt("width");
            height = json.getInt("height");
            aspectX = json.getInt("aspectX");
            aspectY = json.getInt("aspectY");
            if(photoType == 1) {
                MainActivity.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        openCamera(MainActivity.activity, null);
                    }
                });
            }else if(photoType == 2) {
                MainActivity.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        openGallery(MainActivity.activity);
                    }
                });
            }
        }catch (JSONException e){

        }
    }


    /**
     * Without the camera permission it only requests it with CAMERA_PERMISSIONS and returns, so
     * the camera opens only on a later call. Otherwise it creates the output URI and starts
     * ACTION_IMAGE_CAPTURE for GET_BY_CAMERA; a null URI means nothing is started.
     */
    public static void openCamera(Activity activity, OnMakePicFile onMakePicFile) {
        // 没有相机权限时先申请权限
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, CAMERA_PERMISSIONS);
        } else {
            if (onMakePicFile == null) {
                cameraImageUri = createImageUri(activity);
            } else {
                cameraImageUri = onMakePicFile.createImageUri(activity);
            }
            if (cameraImageUri != null) {
                Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
                safedkStartActivityForResult(activity, cameraIntent, GET_BY_CAMERA);
            }
        }
    }


    ////////////////////////////////////////////////////////////////////////////////////////////////////
    // 创建图片 Uri 相关
    ////////////////////////////////////////////////////////////////////////////////////////////////////
    public static Uri createImageUri(Activity activity) {
        // On Q and later, inserts a JPEG row named by the current millisecond time into
        // MediaStore: on external storage when it is mounted, internal otherwise. That insert can
        // return null. Earlier levels build a timestamped file in FileUtils.getCameraDir. Either
        // way the result is also stored in cameraImageUri.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ContentResolver contentResolver = activity.getContentResolver();
            String timeStamp = String.valueOf(System.currentTimeMillis());
            ContentValues cv = new ContentValues(2);
            cv.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, timeStamp);
            cv.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/jpeg");
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                cameraImageUri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cv);
            } else {
                cameraImageUri = contentResolver.insert(MediaStore.Images.Media.INTERNAL_CONTENT_URI, cv);
            }
        } else {
            String filePath = FileUtils.getCameraDir(activity) + File.separator + System.currentTimeMillis() + ".jpg";
            cameraImageFile = new File(filePath);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // From N on, a file URI cannot be handed to another app, so the file is exposed
                // through a FileProvider with authority packageName + ".fileprovider".
                // getUriForFile throws IllegalArgumentException if no provider covers that path.
                cameraImageUri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", cameraImageFile);
            } else {
                cameraImageUri = Uri.fromFile(cameraImageFile);
            }
        }
        return cameraImageUri;
    }

    /**
     * Defaults until getPhonePhoto overwrites cropEnabled, width, height, aspectX and aspectY;
     * onActivityResult reads them when a photo comes back.
     */
    public static boolean cropEnabled = true;
    public static boolean cropFromJs = false;
    public static int width = 300;
    public static int height = 450;
    public static int aspectX = 500;
    public static int aspectY = 800;

    /**
     * 在onActivityResult 中调用处理相册选择，拍照，裁剪返回事件
     */
    public static String onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Only the crop branch assigns backImgPath, so the camera and album branches return null
        // even when they succeed. Without cropping, saveBitmap sends the callback itself; with
        // cropping, the path arrives on the later crop result.
        String backImgPath = null;
        // 选择后返回的图片
        // 不选择时resultCode不为RESULT_OK，直接返回null
        if (resultCode == Activity.RESULT_OK) {
            Uri uri = null;
            switch (requestCode) {
                case GET_BY_CAMERA:
                    //用于保存调用相机拍照后所生成的文件
                    uri = cameraImageUri;
                    // With cropping off, the photo is decoded and re-saved as a JPEG by
                    // saveBitmap. Failures, including a null bitmap from an undecodable image, are
                    // only printed.
                    if (!cropEnabled) {
                        try { // 读取图片
                            Bitmap b = loadBitmap(activity,uri);
                            saveBitmap(activity, b);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } else {
                        try {
                            startUCrop(activity, uri, width, height, aspectX, aspectY);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    //把文件插入到系统图库
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                        // Below Q the photo is a plain file, so a scan broadcast makes it visible
                        // to the gallery; on Q and later it was already inserted through
                        // MediaStore.
                        activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(cameraImageFile)));
                    }
                    break;
                case CROP:
                case UCrop.REQUEST_CROP: // UCrop 裁剪返回
                    // 获取返回数据
                    File file = new File(cropOutputUri.getPath());
                    Log.e("DLog","exist: "+file.exists());
                    // 直接回调文件路径

                    backImgPath = file.getAbsolutePath();
                    break;
                case GET_BY_ALBUM:
                    try {
                        // 读取uri所在的图片
                        uri = data.getData();
                        if (!cropEnabled) {
                            try { // 读取图片
                                Bitmap b = loadBitmap(activity,uri);
                                saveBitmap(activity, b);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            if (uri != null) {
                                startUCrop(activity, uri, width, height, aspectX, aspectY);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }

        if(backImgPath!=null){
            Junction.setCallback(String.format("JavaBack.backSelectPhoto(\"%s\")",  backImgPath));
        }

        return backImgPath;
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////////
    // 相册相关
    ////////////////////////////////////////////////////////////////////////////////////////////////////
    /**
     * 打开图库
     *
     * @param activity 上下文
     */
    public static void openGallery(Activity activity) {
        // 没有读写文件权限时先申请权限
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

            // Only requests the permission with code RC_WRITE_EXTERNAL_STORAGE; the picker opens on
            // a later call once it is granted.
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, MainActivity.RC_WRITE_EXTERNAL_STORAGE);

        } else {
            Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            photoPickerIntent.setType("image/*");
            // The picked image comes back to onActivityResult under GET_BY_ALBUM.
            safedkStartActivityForResult(activity, photoPickerIntent, GET_BY_ALBUM);
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////////
    // Ucorp 相关
    ////////////////////////////////////////////////////////////////////////////////////////////////////
    private static void startUCrop(Activity activity, Uri sourceUri, int maxWidth, int maxHeight, int ax, int ay) {
        //使用ucrop切图
        UCrop ucrop = UCrop.of(sourceUri,
                // 创建uri
                cropOutputUri = Uri.parse(new StringBuffer().append("file:///").append(FileUtils.getCropDir(activity)).append(File.separator).append(System.currentTimeMillis()).append(".jpg").toString())
        );//图片流

        //ucrop配置
        ucrop.withAspectRatio(ax, ay);

        // The UCrop.of call above assigns a new timestamped cropOutputUri, which the REQUEST_CROP
        // branch later reads. The ax:ay ratio is only the starting frame, because free-style
        // cropping lets the user resize it; output is compressed at quality 50 and shown with a
        // 2x2 grid.
        UCrop.Options options = new UCrop.Options();
        options.setAllowedGestures(1, 2, 3);
        options.setFreeStyleCropEnabled(true);
        options.setCompressionQuality(50);
        options.setMaxScaleMultiplier(3f);
        options.setToolbarTitle("Crop");
        options.setCropGridRowCount(2);
        options.setCropGridColumnCount(2);

        //改成绿色
        options.setToolbarWidgetColor(Color.GREEN);
        options.setToolbarColor(Color.BLACK);
        options.setStatusBarColor(Color.BLACK);

        //设置宽高
        options.withMaxResultSize(maxWidth, maxHeight);

        // The result is capped at maxWidth by maxHeight, e.g. 300 by 450 with the defaults. start
        // then launches the crop screen, whose result comes back with UCrop.REQUEST_CROP.
        ucrop.withOptions(options);

        //切图
        ucrop.start(activity);
    }


    //回收图片
    public void recycleBitmap(Bitmap bitmap) {
        // An instance method, unlike the rest of the class; the checks make it a no-op for null or
        // already recycled bitmaps.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }


    /**
     * 文件保存
     * @param activity
     * @param b
     */
    public static void saveBitmap(Activity activity, Bitmap b){
        // Writes b as a quality-100 JPEG, named by the current millisecond time, into
        // MainActivity.Inst.gameWritePath. The path is reported as backSelectPhoto only after a
        // successful write; an I/O failure is printed and sends no callback. A null b throws
        // NullPointerException, which these catches do not handle.
        String path = MainActivity.Inst.gameWritePath;
        
        long dataTake = System.currentTimeMillis();
        String jpegName = dataTake + ".jpg";

        File file = new File(path, jpegName);
        String backImgPath = null;
        try (FileOutputStream fout = new FileOutputStream(file)) {

            b.compress(Bitmap.CompressFormat.JPEG, 100, fout);
            backImgPath = file.getPath();
            fout.flush();
            fout.close();

            Junction.setCallback(String.format("JavaBack.backSelectPhoto(\"%s\")",  backImgPath));

        }catch (FileNotFoundException e1) {
            e1.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void safedkStartActivityForResult(Activity activity, Intent intent, int requestCode) {
        // Logs a fixed line, then starts the intent for a result, which arrives in the activity's
        // onActivityResult with requestCode. A null intent returns without starting anything.
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivityForResult(Landroid/content/Intent;I)V");
        if(intent == null){
            return;
        }

        activity.startActivityForResult(intent, requestCode);
    }
}
