/*
 * Downloads an image from a URL into shared pictures storage on an IO thread and reports the
 * outcome on the UI thread. save runs downloadImage in the background. downloadImage picks a
 * destination: a new MediaStore entry on Android 10 and later, or a file under DCIM/Camera or the
 * app's external Pictures folder on older versions. It then copies the network stream into that
 * destination and returns a path string, or null. On older versions, onSuccess also registers the
 * file with MediaStore and starts a media scan. Each branch of onSuccess shows or skips a toast
 * and then invokes the optional callback.
 */
package com.belnoren.middle.extensions;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.belnoren.R;
import com.luck.picture.lib.PictureMediaScannerConnection;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.thread.PictureThreadUtils;
import com.luck.picture.lib.tools.DateUtils;
import com.luck.picture.lib.tools.PictureFileUtils;
import com.luck.picture.lib.tools.SdkVersionUtils;
import com.luck.picture.lib.tools.ToastUtils;
import com.luck.picture.lib.tools.ValueOf;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Objects;

import kotlin.jvm.functions.Function0;

import okio.BufferedSource;
import okio.Okio;

public class PictureUtils {

    /**
     * Returns at once; the outcome is handled later in onSuccess, which uses the captured context
     * after the download has finished.
     */
    public static void save(final Context context, final String path, final Function0<Object> callback) {
        PictureThreadUtils.executeByIo(new PictureThreadUtils.SimpleTask<String>() {

            @Override
            public String doInBackground() { //childThread
                // Runs the blocking network and disk copy off the main thread; a null result means
                // the save failed.
                return downloadImage(context, path);
            }

            @Override
            public void onSuccess(String result) { //UIThread
                if (!TextUtils.isEmpty(result)) {
                    try {
                        // Before Android 10 the file was written straight to a path that
                        // MediaStore does not yet know about, so it is added here; on 10 and later
                        // createOutImageUri already created the entry.
                        if (!SdkVersionUtils.isQ()) {
                            File file = new File(result);
                            MediaStore.Images.Media.insertImage(context.getContentResolver(), file.getAbsolutePath(), file.getName(), null);
                            // The listener is empty, so the toast and callback do not wait for the
                            // scan to finish.
                            new PictureMediaScannerConnection(context, file.getAbsolutePath(), new PictureMediaScannerConnection.ScanListener() {
                                @Override
                                public void onScanFinish() {
                                }
                            });
                        }
                        // The toast shows the success text, a newline, and the saved path.
                        ToastUtils.s(context, context.getString(R.string.picture_save_success) + "\n" + result);
                        if (callback != null) {
                            callback.invoke();
                        }
                    } catch (Exception e) {
                        // If registering the file throws, no toast is shown, but the callback
                        // still runs, as in the other two branches.
                        e.printStackTrace();
                        if (callback != null) {
                            callback.invoke();
                        }
                    }
                } else {
                    ToastUtils.s(context, context.getString(R.string.picture_save_error));
                    if (callback != null) {
                        callback.invoke();
                    }
                }
            }
        });
    }


    /**
     * 创建图片保存的uri，Android 10及以上使用
     *
     * @return 图片的uri
     */
    private static Uri createOutImageUri(Context context) {
        // Creates a MediaStore entry under DCIM/Camera with an "IMG_" name. insert can return
        // null, which downloadImage treats as failure.
        ContentValues values = new ContentValues();
        // 设置保存参数到ContentValues中
        values.put(MediaStore.Images.Media.DISPLAY_NAME, DateUtils.getCreateFileName("IMG_"));
        // The capture time is stored as the current epoch milliseconds, converted to a string.
        values.put(MediaStore.Images.Media.DATE_TAKEN, ValueOf.toString(System.currentTimeMillis()));
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        // RELATIVE_PATH exists only from Android 10, matching the isQ check in downloadImage.
        values.put(MediaStore.Images.Media.RELATIVE_PATH, "DCIM/Camera");
        return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }


    /**
     * Blocking network and disk I/O, so it must run off the main thread. Any exception, a failed
     * copy or a missing destination ends in a null return rather than a thrown error.
     */
    public static String downloadImage(Context context, String urlPath) {
        Uri dataUri = null;
        //下载网络图片
        InputStream inputStream = null;
        OutputStream outputStream = null;
        BufferedSource bufferedSource = null;
        try {
            if (SdkVersionUtils.isQ()) {
                dataUri = createOutImageUri(context);
            } else {
                String cameraFileName = PictureMimeType.getLastImgSuffix("image/jpeg");
                String status = Environment.getExternalStorageState();
                // With mounted external storage the public DCIM directory is used; otherwise the
                // app-specific external Pictures directory is used.
                File rootDir = null;
                // 判断是否有SD卡,优先使用SD卡存储,当没有SD卡时使用手机存储
                if (status.equals(Environment.MEDIA_MOUNTED)) {
                    rootDir = (Environment
                            .getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM));
                } else {
                    rootDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
                }

                if (rootDir != null) {
                    if (!rootDir.exists()) {
                        rootDir.mkdirs();
                    }
                    // When mounted, the target is DCIM/Camera/; when not mounted, files go
                    // directly into the app's Pictures directory.
                    File folderDir = new File(
                            !status.equals(Environment.MEDIA_MOUNTED) ? rootDir.getAbsolutePath() : rootDir.getAbsolutePath() + File.separator + "Camera" + File.separator);
                    if (!folderDir.exists()) {
                        folderDir.mkdirs();
                    }

                    // The name is the "IMG_" file name from DateUtils followed by the JPEG
                    // extension computed above.
                    cameraFileName = DateUtils.getCreateFileName("IMG_") + cameraFileName;
                    // Wrapping the file in a file Uri lets the single openOutputStream call below
                    // serve both branches.
                    dataUri = Uri.fromFile(new File(folderDir, cameraFileName));
                }
            }
            // Null here means the MediaStore insert failed, or no external directory was available
            // before Android 10.
            if (dataUri == null) {
                return null;
            }
            // The output is opened before the download starts. On Android 10 and later a
            // MediaStore entry therefore already exists when the network fails, and the failed
            // copy's cleanup below deletes it.
            outputStream = Objects.requireNonNull(context.getContentResolver().openOutputStream(dataUri));
            inputStream = new URL(urlPath).openStream();
            bufferedSource = Okio.buffer(Okio.source(inputStream));
            //缓冲
            if (PictureFileUtils.writeFileFromIS(bufferedSource.inputStream(), outputStream)) {
                // The Uri is resolved to a path string, which onSuccess turns into a File and
                // shows in the toast. The finally block still closes the streams before this value
                // is returned.
                return PictureFileUtils.getPath(context, dataUri);
            }
        } catch (Exception e) {
            // A failure is handled as a failed copy, below.
        } finally {
            PictureFileUtils.close(inputStream);
            PictureFileUtils.close(outputStream);
            PictureFileUtils.close(bufferedSource);
        }
        // 保存失败时删除已创建的媒体记录
        if (dataUri != null && SdkVersionUtils.isQ()) {
            context.getContentResolver().delete(dataUri, null, null);
        }
        // Reached after an exception, a false copy result, or the media entry cleanup.
        return null;
    }
}
