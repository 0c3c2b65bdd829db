/*
 * Static helpers that decode local image files, resolve content and file Uris to filesystem paths,
 * and load images into Fresco SimpleDraweeView widgets through a CDN thumbnail URL with size,
 * quality and blur parameters. The view-loading path runs loadImageWithCallback or setLocalImage,
 * then a deferred measured-size load, then applyUriController, then buildImageRequest; state
 * shared between calls is kept in the view tags tag_uri, tag_width, tag_height and tag_image. A
 * lazily created instance adds permission checks, picker and camera intents, and builds output
 * Uris for camera shots and crops under GlobalConfig.photoDir.
 */
package calnelia.com.yidian.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.Animatable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.facebook.drawee.view.SimpleDraweeView;

import calnelia.com.yidian.R;
import calnelia.com.yidian.bean.Urls;
import calnelia.com.yidian.bean.en.HeaderSize;
import calnelia.com.yidian.global.GlobalConfig;
import calnelia.com.yidian.ui.AppContext;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 图片处理工具类
 */
public class ImageUtils {
    /**
     * Last Uri built by createCameraOutputUri, kept on the shared instance; it is only written
     * here.
     */
    private Uri cameraUri;
    /**
     * Created on the first getInstance call and returned by every later call, so cameraUri is
     * shared by all callers.
     */
    private static ImageUtils instance;

    public static ImageUtils getInstance() {
        if(instance == null){
            instance = new ImageUtils();
        }
        return instance;
    }

    private ImageUtils(){}

    /**
     * Runs a managed query for the MediaStore DATA column and returns the first row's value; it
     * returns "" when the cursor is null or has no rows.
     */
    public static String queryDataPath(Activity activity, Uri uri){
        String filePath = "";
        String uriString = "";
        String[] projection = new String[]{MediaStore.Images.ImageColumns.DATA};
        Cursor c = activity.managedQuery(uri, projection, null, null, null);
        if (c != null) {
            int index = c.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA);
            if (c.getCount() > 0 && c.moveToFirst()) {
                uriString = c.getString(index);
                filePath = uriString;
                return filePath;
            }
        }
        return filePath;
    }

    public static String resolveSdcardUri(Uri uri){
        String filePath = null;
        String decodedUri = Uri.decode(uri.toString());
        String prefixSDCard1 = "file:///sdcard" + File.separator;
        String prefixSDCard2 = "file:///mnt/sdcard" + File.separator;

        if (decodedUri.startsWith(prefixSDCard1)) {
            filePath = Environment.getExternalStorageDirectory().getPath() + File.separator + decodedUri.substring(prefixSDCard1.length());
        } else if (decodedUri.startsWith(prefixSDCard2)) {
            filePath = Environment.getExternalStorageDirectory().getPath() + File.separator + decodedUri.substring(prefixSDCard2.length());
        }
        return filePath;
    }

    /**
     * Full-size decode with default options; returns null on a missing file or out-of-memory, as
     * decodeBitmapSafely does.
     */
    public static Bitmap decodeBitmap(String file) {
        return decodeBitmapSafely(file, null);
    }

    /**
     * Bounds-only decode: inJustDecodeBounds makes BitmapFactory fill options.outWidth and
     * outHeight without producing pixels, so callers read the size from the options they passed
     * in; createImageFileKey relies on this. Width and height stay 0 if the file is missing or
     * cannot be decoded.
     */
    public static Bitmap decodeBitmapWithOptions(String file, BitmapFactory.Options options) {
        Bitmap mBitmap = null;
        options.inJustDecodeBounds = true;
        FileInputStream stream = null;
        try {
            File picFile = new File(file);
            stream = new FileInputStream(picFile);
            mBitmap = BitmapFactory.decodeStream(stream, null, options);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (OutOfMemoryError ee) {
            ee.printStackTrace();
        } finally {
            try {
                // Runs for every outcome; if the stream was never opened, the resulting exception
                // is swallowed by the empty catch.
                stream.close();
            } catch (Exception e) {
            }
        }
        return mBitmap;

    }

    /**
     * Decodes the whole file with the given options, which may be null; a missing file or
     * out-of-memory error is printed and yields null instead of propagating.
     */
    public static Bitmap decodeBitmapSafely(String file, BitmapFactory.Options options) {
        Bitmap mBitmap = null;
        FileInputStream stream = null;
        try {
            File picFile = new File(file);
            stream = new FileInputStream(picFile);
            mBitmap = BitmapFactory.decodeStream(stream, null, options);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (OutOfMemoryError ee) {
            ee.printStackTrace();
        } finally {
            try {
                stream.close();
            } catch (Exception e) {
            }
        }
        return mBitmap;
    }

    /**
     * Decodes a downscaled, EXIF-rotated bitmap whose shorter side is close to desiredWidth; the
     * target box is square because desiredHeight copies desiredWidth. A first bounds-only pass on
     * the options reads the source size before any pixels are loaded.
     */
    public static Bitmap decodeSampledBitmap (String file, int desiredWidth){
        int desiredHeight = desiredWidth;
        int rotaingImage = 0;
        File picFile = new File(file);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file, options);
        int width = options.outWidth;
        int height = options.outHeight;

        // Images with no more pixels than the square target are decoded at full size and are not
        // rotated; e.g. 400x300 against a target of 500 gives 120000 <= 250000.
        if (width * height <= desiredWidth * desiredHeight) {
            return decodeBitmap(file);
        }
        // Integer ratio of the shorter side to the target; e.g. 4000x3000 with desiredWidth 500
        // gives 3000 / 500 = 6. A source just over the target area can give 0 here.
        options.inSampleSize = Math.min(width, height) / desiredWidth;
        options.inJustDecodeBounds = false;
        // RGB_565 uses two bytes per pixel with no alpha, half the memory of the default config.
        options.inPreferredConfig = Bitmap.Config.RGB_565;/* Decode 565 */
        FileInputStream stream = null;
        Bitmap data = null;

        try {
            stream = new FileInputStream(picFile);

            data = BitmapFactory.decodeStream(stream, null, options);
            // If the sampled decode fails, a plain full decode is tried instead, which also skips
            // rotation.
            if (data == null) {
                return decodeBitmap(file);
            }
            try {
                // The EXIF orientation tag is read from the file path; any value other than the
                // three rotations, including a missing tag, leaves the angle at 0, and an
                // IOException only prints its trace.
                ExifInterface exif = new ExifInterface(file);
                int orientation = exif.getAttributeInt(
                        ExifInterface.TAG_ORIENTATION,
                        ExifInterface.ORIENTATION_NORMAL);
                switch (orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        rotaingImage = 90;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        rotaingImage = 180;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        rotaingImage = 270;
                        break;
                }

            } catch (IOException e) {
                e.printStackTrace();
            }

            Matrix matrix = new Matrix();
            matrix.postRotate(rotaingImage);/* Re-set bit-map's angle */
            // The rotated copy is built with filtering even for angle 0, where the matrix is
            // identity; for 90 or 270 the width and height of the result are swapped.
            Bitmap rotatedBitmap = Bitmap.createBitmap(data, 0, 0, data.getWidth(), data.getHeight(), matrix, true);
            return rotatedBitmap;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (OutOfMemoryError ee) {
            ee.printStackTrace();
        } finally {
            try {
                stream.close();
            } catch (Exception e) {
            }
        }
        return data;
    }

    /**
     * Appends image-processing parameters to a URL from one of the recognised hosts; any other
     * URL, an empty one, or one whose last two underscore-separated parts are not integers is
     * returned unchanged. Callers pass q 100, iq 70, and sigma 5 with radius 15 for background
     * images or 0 and 0 otherwise.
     */
    private static String buildCdnThumbnailUrl(int relateWidth, int relateHeight, String url, int q, int iq, int sigma, int radius) {
        if (!TextUtils.isEmpty(url) && (url.contains("imagehost.example") || url.contains(Urls.IMG_URL_QN))) {
            StringBuilder sb = new StringBuilder();
            if (url.contains("http://img.imagehost.example/") || url.contains(Urls.IMG_URL_QN)) {
                // File names end in _<width>_<height>, as createImageFileKey produces them, so the
                // last two parts give the source size: e.g. abc_800_600 gives w 800 and h 600.
                String[] splitTmp = url.split("_");
                if (splitTmp.length >= 2) {
                    String hs = splitTmp[splitTmp.length - 2];
                    String ws = splitTmp[splitTmp.length - 1];
                    // The requested view size is doubled before it is compared with the source
                    // size.
                    int width = relateWidth * 2;  //实际尺寸
                    int height = relateHeight * 2;//实际尺寸
                    int w, h;
                    try {
                        w = Integer.parseInt(hs);
                        h = Integer.parseInt(ws);
                        //默认裁切方式:居中裁切
                        if (width > w && height > h) {
                            w = width;
                            // When both doubled sides exceed the source this reduces to h =
                            // height, so the result is the doubled target size.
                            h = (int) (((float) w * height) / width);
                        } else if (width < w && height > h) {
                            // Target taller than the source but narrower: width is scaled by the
                            // source height to keep the target ratio; e.g. target 200x800 against
                            // a 400x600 source gives w = 200*600/800 = 150, h stays 600.
                            w = (int) (((float) width * h) / height);
                        } else if (width > w && height < h) {
                            // Target wider than the source but shorter: h follows the target ratio
                            // at the source width; e.g. target 600x200 against 400x300 gives h =
                            // 400*200/600 = 133, w stays 400.
                            h = (int) (((float) w * height) / width);
                        } else if (width < w && height < h) {
                            // Both doubled sides are smaller, so the doubled target is used as is;
                            // e.g. a 200x200 view on an 800x600 source gives 400x400.
                            w = width;
                            h = height;
                        } else {
                            // the parsed size is kept
                        }
                    } catch (Exception e) {
                        // Any parse failure returns the original URL with no parameters added.
                        return url;
                    }
                    sb.append(url);
                    // Crop mode 1 with the computed size; when q is nonzero the quality segment
                    // carries iq, not q. E.g. w 400, h 400, q 100, iq 70 gives
                    // ?imageView2/1/w/400/h/400/q/70.
                    sb.append("?imageView2/1/w/" + w + "/h/" + h + (q == 0 ? "" : "/q/" + iq));
                    // A second, pipe-joined operation is added only when a thumbnail percentage or
                    // a complete blur pair is present; the pipe is written percent-encoded as %7c.
                    if ((q != 0) || (sigma != 0 && radius != 0)) {
                        if (sigma != 0 && radius != 0) {
                            // Blur values are clamped to 1..50, so the background pair 5 and 15
                            // passes unchanged and yields /blur/5x15.
                            sigma = Math.min(Math.max(sigma, 1), 50);
                            radius = Math.min(Math.max(radius, 1), 50);
                        }
                        sb.append("%7cimageMogr2");
                        if (q != 0) {
                            sb.append("/thumbnail/!" + q + "p");
                        }
                        if (sigma != 0 && radius != 0) {
                            sb.append("/blur/" + sigma + "x" + radius);
                        }
                    }
                    url = sb.toString();
                }
            }
        }
        return url;
    }

    private static void setLocalImageOnce(SimpleDraweeView view, String filePath, com.facebook.drawee.controller.ControllerListener callback) {
        // tag_image is set to 1 by whichever of the layout listener or the posted runnable runs
        // first, so only one of them loads. Only a new loadImageWithCallback request resets it, so
        // otherwise later calls through this path on the same view do nothing.
        if (view.getTag(R.id.tag_image) == null || (Integer)view.getTag(R.id.tag_image) != 1) {
            view.setTag(R.id.tag_image, 1);
            Uri uri = new Uri.Builder().scheme("file").path(String.valueOf(filePath)).build();
            showUri(view, uri, view.getMeasuredWidth(), view.getMeasuredHeight(), callback);
        }
    }

    /**
     * Before any load has finished on the view, tag_uri holds no Uri, so the load waits for a
     * measured size; afterwards the stored size is reused at once. Unlike loadImageWithCallback,
     * this path does not clear tag_image.
     */
    public static void setLocalImage(final SimpleDraweeView view, final String filePath) {
        if (view.getTag(R.id.tag_uri) == null || !(view.getTag(R.id.tag_uri) instanceof Uri)) {
            ViewTreeObserver observer = view.getViewTreeObserver();
            observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                @Override
                public void onGlobalLayout() {
                    setLocalImageOnce(view, filePath, null);
                    view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            });
            // The post covers the case where no further layout pass happens after the listener is
            // added; setLocalImageOnce keeps the two triggers from loading twice.
            view.post(new Runnable() {
                @Override
                public void run() {
                    setLocalImageOnce(view, filePath, null);
                }
            });
        } else {
            // Reuses the size recorded by the previous load's final or failure callback, so a view
            // that has loaded before gets a matching resize.
            Uri uri = new Uri.Builder().scheme("file").path(String.valueOf(filePath)).build();
            showUri(view, uri, (Integer) view.getTag(R.id.tag_width), (Integer) view.getTag(R.id.tag_height), null);
        }
    }

    public static void setResourceImage(SimpleDraweeView view, int resId) {
        setResourceImageWithCallback(view, resId, null);
    }

    /**
     * A res: Uri whose path is the resource id; width and height 0 mean no resize options are set.
     */
    public static void setResourceImageWithCallback(SimpleDraweeView view, int resId, com.facebook.drawee.controller.ControllerListener callback) {
        Uri uri = new Uri.Builder().scheme("res").path(String.valueOf(resId)).build();
        showUri(view, uri, 0, 0, callback);
    }

    public static void loadImage(SimpleDraweeView view, String url) {
        loadImageWithCallback(view, url, null, false, true);
    }

    public static void loadImageWithFlag(SimpleDraweeView view, String url, boolean flag) {
        loadImageWithFlags(view, url, flag, true);
    }

    public static void loadImageWithFlags(SimpleDraweeView view, String url, boolean flag, boolean enableRetry) {
        loadImageWithCallback(view, url, null, flag, enableRetry);
    }

    /**
     * Loads a remote image sized for the view: the URL is rewritten by buildCdnThumbnailUrl and
     * handed to applyUriController, with blur turned on when isBg is true and tap-to-retry
     * following enableRetry.
     */
    public static void loadImageWithCallback(final SimpleDraweeView view, final String url, final com.facebook.drawee.controller.ControllerListener callback, final boolean isBg, final boolean enableRetry) {
        // A view with no recorded Uri either has never loaded or is still loading, so its measured
        // size decides the thumbnail.
        if (view.getTag(R.id.tag_uri) == null || !(view.getTag(R.id.tag_uri) instanceof Uri)) {
            // Clearing tag_image re-arms loadThumbnailImage for this request; without it a view
            // that loaded once through this path would ignore the new URL.
            view.setTag(R.id.tag_image, null);
            ViewTreeObserver observer = view.getViewTreeObserver();
            // The one-shot global layout listener fires once the view has been measured, so
            // getMeasuredWidth and getMeasuredHeight are meaningful when loadThumbnailImage runs.
            observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                @Override
                public void onGlobalLayout() {
                    loadThumbnailImage(view, url, callback, isBg, enableRetry);
                    view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            });
            // Also queued on the view's message queue; whichever trigger runs second finds
            // tag_image at 1 and does nothing.
            view.post(new Runnable() {
                @Override
                public void run() {
                    loadThumbnailImage(view, url, callback, isBg, enableRetry);
                }
            });
        } else {
            // This branch sizes the thumbnail by the stored width and height. isSameUri matches it
            // against the stored thumbnail Uri by path, so an unchanged image is not requested again.
            int width = (Integer) view.getTag(R.id.tag_width);
            int height = (Integer) view.getTag(R.id.tag_height);
            // An empty URL parses as an empty Uri, which is still handed to applyUriController;
            // blur sigma 5 and radius 15 apply only when isBg is true.
            Uri uri = Uri.parse(TextUtils.isEmpty(url) ? "" : buildCdnThumbnailUrl(width, height, url, 100, 70, isBg ? 5 : 0, isBg ? 15 : 0));
            applyUriController(view, uri, width, height, callback, enableRetry);
        }
    }

    /**
     * Entry point for the deferred loads; tag_image is set before any work so the other trigger
     * skips, even when the URL turns out empty.
     */
    private static void loadThumbnailImage(SimpleDraweeView view, String url, com.facebook.drawee.controller.ControllerListener callback, boolean isBg, boolean enableRetry) {
        if (view.getTag(R.id.tag_image) == null || (Integer)view.getTag(R.id.tag_image) != 1) {
            view.setTag(R.id.tag_image, 1);

            int relateWidth,relateHeight;
            relateWidth = view.getMeasuredWidth();
            relateHeight = view.getMeasuredHeight();
            // The measured size goes both into the CDN parameters, doubled there, and into the
            // decode resize options unchanged.
            String relateUrl = buildCdnThumbnailUrl(relateWidth, relateHeight, url, 100, 70, isBg ? 5 : 0, isBg ? 15 : 0);
            // buildCdnThumbnailUrl returns an empty or null URL as it is, so nothing is loaded for
            // it.
            if (!TextUtils.isEmpty(relateUrl)) {
                applyUriController(view, Uri.parse(relateUrl), relateWidth, relateHeight, callback, enableRetry);
            }
        }
    }

    /**
     * Local file and resource loads always enable tap-to-retry.
     */
    private static void showUri(SimpleDraweeView view, Uri uri, int width, int height, com.facebook.drawee.controller.ControllerListener callback) {
        applyUriController(view, uri, width, height, callback, true);
    }

    /**
     * Replaces the view's controller unless the stored Uri has the same path, then records the Uri
     * and size in the view tags when the load ends in a final image or a failure; every callback
     * is forwarded to the optional caller listener first.
     */
    private static void applyUriController(final SimpleDraweeView view, final Uri uri, final int width, final int height, final com.facebook.drawee.controller.ControllerListener callback, boolean enableRetry) {
        // Only the Uri path is compared, so two CDN URLs that differ only in their query
        // parameters, such as different sizes or blur, count as the same and the second is not
        // loaded.
        if (!isSameUri(view.getTag(R.id.tag_uri), uri)) {
            com.facebook.drawee.controller.ControllerListener mListener = new com.facebook.drawee.controller.ControllerListener() {
                @Override
                public void onSubmit(String s, Object o) {
                    if (callback != null){
                        callback.onSubmit(s, o);
                    }
                }

                @Override
                public void onFinalImageSet(String id, Object imageInfo, Animatable anim) {
                    if (callback != null){
                        callback.onFinalImageSet(id, imageInfo, anim);
                    }
                    // onFinalImageSet and onFailure both record
                    // uri, width and height in the view tags. onIntermediateImageFailed
                    // only logs, so the view stays eligible for another load.
                    view.setTag(R.id.tag_uri, uri);
                    view.setTag(R.id.tag_width, width);
                    view.setTag(R.id.tag_height, height);
                }

                @Override
                public void onIntermediateImageSet(String s, Object o) {
                    if (callback != null){
                        callback.onIntermediateImageSet(s, o);
                    }
                }

                @Override
                public void onIntermediateImageFailed(String id, Throwable throwable) {
                    if (callback != null){
                        callback.onIntermediateImageFailed(id, throwable);
                    }
                    LogUtils.logError("******加载图片失败");
                }

                @Override
                public void onFailure(String id, Throwable throwable) {
                    if (callback != null){
                        callback.onFailure(id, throwable);
                    }
                    view.setTag(R.id.tag_uri, uri);
                    view.setTag(R.id.tag_width, width);
                    view.setTag(R.id.tag_height, height);
                }

                @Override
                public void onRelease(String id) {
                    if (callback != null){
                        callback.onRelease(id);
                    }
                }
            };
            // Passing the old controller lets Fresco reuse it; animated images start automatically
            // once set.
            view.setController(com.facebook.drawee.backends.pipeline.Fresco.newDraweeControllerBuilder()
                    .setTapToRetryEnabled(enableRetry)
                    .setAutoPlayAnimations(true)
                    .setImageRequest(buildImageRequest(uri, width, height))
                    .setOldController(view.getController())
                    .setControllerListener(mListener)
                    .build());
        }
    }

    /**
     * Every request enables EXIF auto-rotation and local thumbnail previews, allows a full network
     * fetch, and disables progressive rendering.
     */
    private static com.facebook.imagepipeline.request.ImageRequest buildImageRequest(Uri uri, int width, int height){
        com.facebook.imagepipeline.request.ImageRequestBuilder builder = com.facebook.imagepipeline.request.ImageRequestBuilder
                .newBuilderWithSource(uri)
                .setAutoRotateEnabled(true)
                .setLocalThumbnailPreviewsEnabled(true)
                .setLowestPermittedRequestLevel(com.facebook.imagepipeline.request.ImageRequest.RequestLevel.FULL_FETCH)
                .setProgressiveRenderingEnabled(false);
        // Resize options are added only when both sides are nonzero; one zero side, such as an
        // unmeasured dimension, means decoding at full size.
        if (width != 0 && height != 0) {
            builder.setResizeOptions(new com.facebook.imagepipeline.common.ResizeOptions(width, height));
        }
        return builder.build();
    }
    private static com.facebook.imagepipeline.request.ImageRequest buildDefaultRequest(Uri uri){
        return buildImageRequest(uri, 0, 0);
    }


    /**
     * True only when the stored tag is a Uri, the new Uri is non-null, and both paths are equal,
     * two null paths included; a missing tag always yields false so a load goes ahead.
     */
    public static boolean isSameUri(Object storedTag, Uri uri) {
        if (!(storedTag == null || !(storedTag instanceof Uri)) && !(uri == null)) {
            return TextUtils.equals(((Uri) storedTag).getPath(), uri.getPath());
        }
        return false;
    }

    /**
     * Loads a URL at a caller-given size without blur; an empty URL loads nothing and leaves the
     * view untouched.
     */
    public static void loadSizedImage(SimpleDraweeView view, String url, int relateWidth, int relateHeight) {
        if (!TextUtils.isEmpty(url)) {
            String keepRatioNeedUrl = buildCdnThumbnailUrl(relateWidth, relateHeight, url, 100, 70, 0, 0);
            showUri(view, Uri.parse(keepRatioNeedUrl), relateWidth, relateHeight, null);
        }
    }

    public static void loadHeaderImage(SimpleDraweeView view, String url, HeaderSize size){
        loadHeaderImageWithCallback(view, url, size, null);
    }



    /**
     * Header images are square: the side from getHeaderSizePx sizes both the CDN parameters and
     * the decode resize.
     */
    public static void loadHeaderImageWithCallback(SimpleDraweeView view, String url, HeaderSize size, com.facebook.drawee.controller.ControllerListener callback){
        int bitmapSize = getHeaderSizePx(size);

        String relateUrl = url;
        // An empty or null URL skips rewriting and ends up as an empty Uri passed to showUri.
        if(!TextUtils.isEmpty(url)) {
            relateUrl = buildCdnThumbnailUrl(bitmapSize, bitmapSize, url, 100, 70, 0, 0);
        }

        showUri(view, Uri.parse(TextUtils.isEmpty(relateUrl) ? "" : relateUrl), bitmapSize, bitmapSize, callback);
    }

    /**
     * Scales the screen width by a fixed ratio over 900 per size; e.g. a 1800 px wide screen gives
     * NORMAL 1800 * 130 / 900 = 260 px. A constant not listed in the switch leaves 0, which turns
     * off resizing.
     */
    public static int getHeaderSizePx(HeaderSize size){
        int bitmapSize = 0;
        switch (size) {
            case TINYM:
                bitmapSize = (int) (DeviceUtils.getScreenWidth() * (70 / 900.0f));
                break;
            case TINY:
                bitmapSize = (int)(DeviceUtils.getScreenWidth() * (80 / 900.0f));
                break;
            case TINYP:
                bitmapSize = (int)(DeviceUtils.getScreenWidth() * (95 / 900.0f));
                break;
            case SMALL:
                bitmapSize = (int)(DeviceUtils.getScreenWidth() * (100 / 900.0f));
                break;
            case SMALLP:
                bitmapSize = (int)(DeviceUtils.getScreenWidth() * (110 / 900.0f));
                break;
            case NORMAL:
                bitmapSize = (int)(DeviceUtils.getScreenWidth() * (130 / 900.0f));
                break;
            case BIG:
                bitmapSize = (int)(DeviceUtils.getScreenWidth() * (175 / 900.0f));
                break;
        }
        return bitmapSize;
    }

    public static String getCachedFilePath(String url){
        Uri uri = Uri.parse(url);
        // The encoded cache key comes from a plain request for the URL, so the URL passed here has
        // to match the one that was fetched, including any query parameters, for the lookup to
        // hit.
        com.facebook.cache.common.CacheKey cacheKey = com.facebook.imagepipeline.cache.DefaultCacheKeyFactory.getInstance().getEncodedCacheKey(buildDefaultRequest(uri), null);
        com.facebook.binaryresource.BinaryResource resource = com.facebook.imagepipeline.core.ImagePipelineFactory.getInstance().getMainFileCache().getResource(cacheKey);
        if (resource != null) {
            File cachedImage = ((com.facebook.binaryresource.FileBinaryResource)resource).getFile();
            if(cachedImage != null && cachedImage.exists()) {
                return cachedImage.getPath();
            }
        }
        // Reached both when the cache has no entry and when the cached file no longer exists; ""
        // is returned in either case.
        LogUtils.logError("get cache file failed.");
        return "";
    }

    /**
     * Turns a Uri from a picker or content provider into a filesystem path, checking document Uris
     * on API 19 and later first, then plain content and file schemes; it returns null when context
     * or uri is null or no branch matches.
     */
    @SuppressLint("NewApi")
    public static String getFilePathFromUri(Activity context, Uri uri) {
        String path = null;
        if (!(context == null || uri == null)) {
            // Document Uris carry their target in a document id such as primary:DCIM/a.jpg,
            // image:42 or a numeric download id.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(context, uri)) {//SDCard4.4以上系统
                String[] split;
                String type;
                String selection;
                String[] selectionArgs;
                if (isExternalStorageUri(uri)) {
                    split = DocumentsContract.getDocumentId(uri).split(":");
                    // Only the primary volume is resolved; e.g. primary:DCIM/a.jpg gives <external
                    // dir>/DCIM/a.jpg, while other volume ids leave path null.
                    if ("primary".equalsIgnoreCase(split[0])) {
                        path = Environment.getExternalStorageDirectory() + "/" + split[1];
                    }
                } else if (isDownloadsUri(uri)) {
                    String id = DocumentsContract.getDocumentId(uri);
                    // A raw: download id already holds the path after its four-character prefix.
                    if (id != null && id.startsWith("raw:")) {
                        path = id.substring(4);
                    } else {
                        try {
                            // Other download ids must be numeric; they are appended to the public
                            // downloads Uri and its _data column is queried, and a non-numeric id
                            // yields null.
                            path = queryDataColumn(context, ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(id).longValue()), null, null);
                        } catch (NumberFormatException e) {
                            path = null;
                        }
                    }
                } else if (isMediaUri(uri)) {
                    // Media ids look like image:42; the type picks the images, video or audio
                    // table and the part after the colon is matched against _id.
                    split = DocumentsContract.getDocumentId(uri).split(":");
                    type = split[0];
                    Uri contentUri = null;
                    if ("image".equals(type)) {
                        contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                    } else if ("video".equals(type)) {
                        contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                    } else if ("audio".equals(type)) {
                        contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                    }
                    selection = "_id=?";
                    selectionArgs = new String[]{split[1]};
                    path = queryDataColumn(context, contentUri, selection, selectionArgs);
                }
            } else if ("content".equalsIgnoreCase(uri.getScheme())) {
                // Uris from the photos authority keep the path as their last segment; other
                // content Uris are queried for _data.
                path = isGooglePhotosUri(uri) ? uri.getLastPathSegment() : queryDataColumn(context, uri, null, null);
            } else if ("file".equalsIgnoreCase(uri.getScheme())) {
                path = uri.getPath();
            }
        }
        return path;
    }

    /**
     * Returns the _data column of the first row, or null when the provider returns no cursor or no
     * rows; the cursor is closed in every case, including early returns.
     */
    public static String queryDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        Cursor cursor = null;
        String[] projection = new String[]{"_data"};
        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }

            return cursor.getString(cursor.getColumnIndexOrThrow("_data"));
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public static boolean isExternalStorageUri(Uri uri) {
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }

    public static boolean isDownloadsUri(Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }

    public static boolean isMediaUri(Uri uri) {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }

    public static boolean isGooglePhotosUri(Uri uri) {
        return "com.google.android.apps.photos.content".equals(uri.getAuthority());
    }

    /**
     * Returns the text after the last slash; e.g. a/b/c.jpg gives c.jpg. A name with no slash
     * gives "", and a trailing slash is dropped by split, so a/b/ gives b.
     */
    public static String getFileName(String strFile) {
        String strFileName = "";
        if (TextUtils.isEmpty(strFile)) {
            return strFileName;
        }

        String[] strAry = strFile.split("/");
        if (strAry.length <= 1) {
            return strFileName;
        }

        strFileName = strAry[strAry.length - 1];

        return strFileName;
    }



    /**
     * Sizes the image view, and the outline view when given, from the _<width>_<height> suffix of
     * the image name, then loads the local file if it exists or else the remote image of that
     * name.
     */
    public static void loadAdaptiveImage(SimpleDraweeView ivAd, String adImaName, String adImaPath, View adOutLine) {
        if(TextUtils.isEmpty(adImaName) && TextUtils.isEmpty(adImaPath)){
            return;
        }

        int imageWidth = 0;
        int imageHeight= 0;

        // Names without at least two underscore-separated parts, or with non-integer parts, leave
        // the size at 0x0, which collapses both views.
        String[] splitParts = TextUtils.isEmpty(adImaName) ? new String[0] : adImaName.split("_");
        if( splitParts.length >= 2){
            String widthStr = splitParts[splitParts.length - 2];
            String heightStr  = splitParts[splitParts.length - 1];
            try {
                imageWidth = Integer.parseInt(widthStr);
                imageHeight = Integer.parseInt(heightStr);
            } catch (NumberFormatException e) {
                imageWidth = 0;
                imageHeight = 0;
            }
        }

        int realWidth = 0;
        int realHeight = 0;
        if(imageWidth != 0 && imageHeight != 0) {
            float maxWidth = AppContext.getInstance().getScreenWidth();
            float maxHeight = AppContext.getInstance().getScreenHeight();

            // Landscape or square images are capped at half the screen width; e.g. 800x600 on a
            // 1080 px wide screen gives 540 wide and 540*600/800 = 405 high.
            if (imageWidth >= imageHeight) {
                float maxSize = maxWidth * 0.5f;
                realWidth = Math.min(imageWidth, (int) maxSize);
                realHeight = realWidth * imageHeight / imageWidth;
            } else {
                // Portrait images are capped at 30% of the screen height; e.g. 600x1200 on a 1920
                // px tall screen gives 576 high and 576*600/1200 = 288 wide.
                float maxSize = maxHeight * 0.3f;
                realHeight = Math.min(imageHeight, (int) maxSize);
                realWidth = realHeight * imageWidth / imageHeight;
            }
        }

        // Assumes the view already has layout params, as it does once attached to a layout.
        ViewGroup.LayoutParams lp = ivAd.getLayoutParams();
        lp.width = realWidth;
        lp.height = realHeight;
        ivAd.setLayoutParams(lp);

        if(adOutLine != null){
            lp = adOutLine.getLayoutParams();
            lp.width = realWidth;
            lp.height = realHeight;
            adOutLine.setLayoutParams(lp);
        }

        // A local copy takes precedence; the remote fallback is used only when the name is
        // non-empty.
        File file = TextUtils.isEmpty(adImaPath) ? null : new File(adImaPath);
        if(file != null && file.exists()){
                ImageUtils.setLocalImage(ivAd, adImaPath);
        }else if(!TextUtils.isEmpty(adImaName)){
            ImageUtils.loadImage(ivAd, "http://img.imagehost.example/" + adImaName);
        }
    }


    /**
     * Builds a key for a local image that ends in _<width>_<height>, the suffix that
     * buildCdnThumbnailUrl and loadAdaptiveImage parse back. It returns null when context is
     * neither an Activity nor a support Fragment or when storage permission is missing, and ""
     * when the file is absent or unreadable as an image.
     */
    public static String createImageFileKey(Object context, String localFilePath) {
        String ret = null;
        // The key is null here and when permissions are requested below, but "" for file problems,
        // so callers can tell the two apart.
        if (context == null || (!(context instanceof Activity) && !(context instanceof android.support.v4.app.Fragment))) {
            return ret;
        } else {
            if (context instanceof Activity) {
                // Either permission missing triggers a request with request code 102 and an
                // immediate null return; the caller must run again after the user answers.
                if (android.support.v4.content.ContextCompat.checkSelfPermission((Activity)context, "android.permission.READ_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED
                        || android.support.v4.content.ContextCompat.checkSelfPermission((Activity)context, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
                    String[] permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
                    android.support.v4.app.ActivityCompat.requestPermissions((Activity)context, permissions, 102);
                    return ret;
                }
            } else {
                android.support.v4.app.Fragment fragment = (android.support.v4.app.Fragment) context;
                if (android.support.v4.content.ContextCompat.checkSelfPermission(fragment.getActivity(), "android.permission.READ_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED
                        || android.support.v4.content.ContextCompat.checkSelfPermission(fragment.getActivity(), "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
                    String[] permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
                    fragment.requestPermissions(permissions, 102);
                    return ret;
                }
            }

            String strFilePath = localFilePath;
            File cameraFile = new File(strFilePath);
            if (!cameraFile.exists()) {
                AppContext.showToast(R.string.error_file_not_found);
                return "";
            }
            // Only bounds are decoded, so the image's pixels are never loaded just to read its
            // size.
            BitmapFactory.Options opts = new BitmapFactory.Options();
            Bitmap resultBitmap = decodeBitmapWithOptions(strFilePath, opts);

            int width = opts.outWidth;
            int height = opts.outHeight;

            if(width == 0 || height == 0){
                AppContext.showToast(R.string.error_create_bitmap_size);
                return "";
            }

            // The extension is the text after the last dot; a name with no dot leaves it empty.
            String[] segments = cameraFile.getName().split("\\.");
        /* 获取扩展名 */
            String fileExtStr = "";
            if( segments != null && segments.length >= 2){
                fileExtStr = segments[segments.length - 1];
            }

            // With an extension the key becomes uuid + epoch milliseconds + -ext- + _w_h, e.g.
            // <uuid>1700000000000-jpg-_800_600; without one it is just <uuid>_800_600.
            String strUuid = DeviceUtils.generateUuid();
            if (!TextUtils.isEmpty(fileExtStr)) {
                strUuid += (new Date()).getTime();
                strUuid += "-" + fileExtStr + "-";
            }
            strUuid += "_" + width + "_" + height;

            // A bounds-only decode normally returns no bitmap, so this only runs if one was
            // produced.
            if (resultBitmap != null && !resultBitmap.isRecycled()) {
                resultBitmap.recycle();
                System.gc();
            }

            return strUuid;
        }
    }

    /**
     * Checks runtime permissions for flag 1 (camera plus storage read and write) or flag 2
     * (storage read and write) and returns true only when all are granted. When isApply is true,
     * missing permissions are requested with code 103 or 102, through the Fragment itself when one
     * is given so the result reaches it. Any other flag, or a context of another type, returns
     * false.
     */
    public boolean checkPermission(Object context, int flag, boolean isApply) {
        boolean ret = false;
        if (context == null || (!(context instanceof Activity) && !(context instanceof android.support.v4.app.Fragment))) {
            return ret;
        }
        String[] permissions = null;
        boolean hasPermissionCamera, hasPermissionRead, hasPermissionWrite;
        if (flag == 1) {//照相
            if (context instanceof android.support.v4.app.Fragment) {
                android.support.v4.app.Fragment fragment = (android.support.v4.app.Fragment) context;
                hasPermissionCamera = android.support.v4.content.ContextCompat.checkSelfPermission(fragment.getActivity(), "android.permission.CAMERA") == PackageManager.PERMISSION_GRANTED;
                hasPermissionRead = android.support.v4.content.ContextCompat.checkSelfPermission(fragment.getActivity(), "android.permission.READ_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED;
                hasPermissionWrite = android.support.v4.content.ContextCompat.checkSelfPermission(fragment.getActivity(), "android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED;
                if (hasPermissionCamera && hasPermissionRead && hasPermissionWrite) {
                    ret = true;
                } else {
                    ret = false;
                    permissions = new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

                    if (isApply) {
                        fragment.requestPermissions(permissions, 103);
                        LogUtils.logError("直接申请");
                    }
                }
            } else {
                hasPermissionCamera = android.support.v4.content.ContextCompat.checkSelfPermission((Activity) context, "android.permission.CAMERA") == PackageManager.PERMISSION_GRANTED;
                hasPermissionRead = android.support.v4.content.ContextCompat.checkSelfPermission((Activity) context, "android.permission.READ_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED;
                hasPermissionWrite = android.support.v4.content.ContextCompat.checkSelfPermission((Activity) context, "android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED;

                if (hasPermissionCamera && hasPermissionRead && hasPermissionWrite) {
                    ret = true;
                } else {
                    ret = false;
                    permissions = new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

                    if (isApply) {
                        android.support.v4.app.ActivityCompat.requestPermissions((Activity) context, permissions, 103);
                        LogUtils.logError("直接申请");
                    }
                }
            }
        } else if (flag == 2) {//选择图片
            if (context instanceof android.support.v4.app.Fragment) {
                android.support.v4.app.Fragment fragment = (android.support.v4.app.Fragment) context;

                hasPermissionRead = android.support.v4.content.ContextCompat.checkSelfPermission(fragment.getActivity(), "android.permission.READ_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED;
                hasPermissionWrite = android.support.v4.content.ContextCompat.checkSelfPermission(fragment.getActivity(), "android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED;

                if (hasPermissionRead && hasPermissionWrite) {
                    ret = true;
                } else {
                    ret = false;
                    permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

                    if (isApply) {
                        fragment.requestPermissions(permissions, 102);
                        LogUtils.logError("直接申请");
                    }
                }
            } else {
                hasPermissionRead = android.support.v4.content.ContextCompat.checkSelfPermission((Activity) context, "android.permission.READ_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED;
                hasPermissionWrite = android.support.v4.content.ContextCompat.checkSelfPermission((Activity) context, "android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED;

                if (hasPermissionRead && hasPermissionWrite) {
                    ret = true;
                } else {
                    ret = false;
                    permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

                    if (isApply) {
                        android.support.v4.app.ActivityCompat.requestPermissions((Activity) context, permissions, 102);
                        LogUtils.logError("直接申请");
                    }
                }
            }
        }

        return ret;
    }

    /**
     * Starts a chooser for image content with request code 2 only when storage permissions are
     * already granted; otherwise it just requests them and the caller must call again.
     */
    public void pickImage(Activity context, boolean isMultiple){
        if(checkPermission(context, 2, true)) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("image/*");

            if(isMultiple){
                intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
            }

            context.startActivityForResult(Intent.createChooser(intent, "选择照片"), 2);
        }
    }
    /**
     * Starts the camera with request code 1, writing the picture to pictureUri, only when camera
     * and storage permissions are granted; otherwise the permission request is issued and nothing
     * is launched.
     */
    public void takePhoto(Activity context, Uri pictureUri){
        if(checkPermission(context, 1, true)) {
            Intent mIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            mIntent.putExtra(MediaStore.EXTRA_OUTPUT, pictureUri);
            mIntent.putExtra("return-data", false);
            mIntent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
            mIntent.putExtra("noFaceDetection", true); // no face detection
            context.startActivityForResult(mIntent, 1);
        }
    }

    private Uri normalizeUri(Uri uri){
        String strUri = uri.toString();
        if(isMediaUri(uri) && strUri.contains("%3A")){
            strUri = strUri.split("%3A")[1];
            uri = Uri.parse("content://media/external/images/media/" + strUri);
        }
        return uri;
    }

    /**
     * Creates the photo directory if needed and returns a file Uri named by the current second,
     * which also replaces cameraUri; it returns null and shows a toast when external storage is
     * not mounted.
     */
    public Uri createCameraOutputUri() {
        Uri pictureUri = null;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) { //检查是否有SD卡
            java.io.File tmp = new java.io.File(GlobalConfig.photoDir);
            if (!tmp.exists()) {
                tmp.mkdirs();
            }
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
            String strDate = sdf.format(new Date());
            String strFileName = "yidian_camera_" + strDate + ".jpg";
            // The file name is appended directly to GlobalConfig.photoDir, so that value has to
            // end with a separator.
            String strFilePath = GlobalConfig.photoDir + strFileName;
            cameraUri = Uri.fromFile(new java.io.File(strFilePath));
            pictureUri = cameraUri;
        } else {
            AppContext.showToast("无法保存图片，请检查SD卡是否挂载");
        }
        return pictureUri;
    }

    /**
     * Returns a file Uri for a cropped copy in the photo directory, taking its extension from the
     * source when one can be found and falling back to jpg; it returns null with a toast when
     * storage is not mounted.
     */
    public Uri createCropOutputUri(Activity context, Uri originUri) {
        Uri pictureUri = null;

        // Media document Uris are normalised first so queryDataPath can look them up in the images
        // table.
        originUri = normalizeUri(originUri);

        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) { //检查是否有SD卡
            java.io.File tmp = new java.io.File(GlobalConfig.photoDir);
            if (!tmp.exists()) {
                tmp.mkdirs();
            }
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
            String strDate = sdf.format(new Date());

            // sdcard file Uris resolve directly; anything else is looked up through the MediaStore
            // DATA column.
            String originFilePath = resolveSdcardUri(originUri);
            if(TextUtils.isEmpty(originFilePath)){
                originFilePath = queryDataPath(context, originUri);
            }

            // An empty result, including when neither lookup found a path, leaves the jpg default
            // in place.
            String strFileExt = ClassNameUtils.getSimpleName(originFilePath);
            if(TextUtils.isEmpty(strFileExt)){
                strFileExt = "jpg";
            }

            String strFileName = "yidian_crop_" + strDate + "." + strFileExt;
            String strFilePath = GlobalConfig.photoDir + strFileName;

            pictureUri = Uri.fromFile(new java.io.File(strFilePath));
        } else {
            AppContext.showToast("无法保图片，请检查SD卡是否挂载");
        }
        return pictureUri;
    }
}
