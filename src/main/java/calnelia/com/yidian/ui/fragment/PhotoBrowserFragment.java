/*
 * Shows one image, given by the url argument, in a zoomable Fresco view with load progress and
 * retry, and lets the user save a remote image under GlobalConfig.photoDir. loadImage builds the
 * controller. Fresco reports load progress as levels on ProgressDrawable, which forwards them to
 * progressBar. The controller listener hides the bar on success, or shows emptyLayout on failure,
 * and a click on that layout reloads. A long press on an http URL asks for confirmation and then
 * saves from the first source that has the image: the decoded memory cache, the disk cache, or a
 * download in an AsyncTask. The save paths report through notifySaveResult, which scans the file
 * into the media store and shows a toast.
 */
package calnelia.com.yidian.ui.fragment;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import calnelia.com.yidian.R;
import calnelia.com.yidian.global.GlobalConfig;
import calnelia.com.yidian.ui.AppContext;
import calnelia.com.yidian.ui.widget.EmptyLayout;
import calnelia.com.yidian.ui.widget.RoundProgressBar;
import calnelia.com.yidian.util.DialogHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import me.relex.photodraweeview.PhotoDraweeView;

/**
 * 支持保存图片等操作
 *
 */
public class PhotoBrowserFragment extends android.support.v4.app.Fragment {
    /**
     * The url argument. Text containing http is treated as a remote address; anything else is
     * treated as a local file path.
     */
    private String url;
    private boolean loading = false;
    private PhotoDraweeView photoView;
    private RoundProgressBar progressBar;
    private EmptyLayout emptyLayout;
    private ProgressDrawable progressDrawable;
    /**
     * Parsed from url in onCreate, and replaced with a file URI in loadImage for local paths. The
     * cache lookups key on it, so they depend on the value loadImage left.
     */
    private Uri imageUri = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read from the arguments, so the fragment has to be created with a url entry.
        url = getArguments() != null ? getArguments().getString("url") : null;
        imageUri = Uri.parse(url);
        progressDrawable = new ProgressDrawable();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_new_img_browser, container, false);
        photoView = (PhotoDraweeView) view.findViewById(R.id.myPhotoDrawerView);
        progressBar = (RoundProgressBar) view.findViewById(R.id.img_browser_loading);
        emptyLayout = (EmptyLayout) view.findViewById(R.id.img_browser_empty_layout);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Runs after onCreateView, so the views used by loadImage and the listeners exist.
        super.onActivityCreated(savedInstanceState);
        progressBar.setVisibility(View.VISIBLE);
        progressBar.setProgress(2);
        loadImage();
        // Tapping the error layout hides it and starts the load again.
        emptyLayout.setOnLayoutClickListener(new View.OnClickListener() {
                                                 @Override
                                                 public void onClick(View v) {
                                                     emptyLayout.setVisibility(View.GONE);
                                                     loadImage();
                                                 }
                                             }
        );

        photoView.setOnPhotoTapListener(new me.relex.photodraweeview.OnPhotoTapListener() {
            @Override
            public void onPhotoTap(View view, float x, float y) {
                // Guards against a detached fragment or an activity already closing. The
                // transition override follows finish so the custom close animation applies.
                if (getActivity() != null && !getActivity().isFinishing()) {
                    getActivity().finish();
                    getActivity().overridePendingTransition(R.anim.finish_in, R.anim.finish_out);
                }
            }
        });

        photoView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Only URLs containing http offer saving.
                if (url.contains("http")) {
                    DialogHelper.createHtmlConfirmBuilder(getActivity(), getString(R.string.save_img_tip), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The name is the current time in milliseconds plus .jpg. photoDir is
                            // joined without a separator, so it has to end with one.
                            String filePath = GlobalConfig.photoDir + System.currentTimeMillis() + ".jpg";
                            // Sources are tried cheapest first: the decoded bitmap in memory, then
                            // the encoded file on disk, and only then the network.
                            Bitmap bitmap = getCachedBitmap();
                            if (bitmap != null) {
                                saveBitmap(bitmap, filePath);
                            } else {
                                File cachedFile = getCachedFile();
                                if (cachedFile != null) {
                                    copyFileTo(cachedFile, filePath);
                                } else {
                                    downloadImage(filePath);
                                }
                            }
                        }
                    }).show();
                }
                // Returning false leaves the long press unconsumed.
                return false;
            }
        });
    }

    /**
     * Set as the hierarchy's progress bar image only to receive load levels. It draws nothing and
     * forwards each level to progressBar.
     */
    private class ProgressDrawable extends Drawable {
        private android.graphics.Paint paint = new android.graphics.Paint();

        // 加载进度的 level 范围为 0-10000，换算为百分比
        public int levelToProgress(int level) {
            // Integer division by 100 maps 0 to 10000 onto 0 to 100; for example, level 4567 gives
            // 45.
            return (level / 100);
        }

        @Override
        public void draw(Canvas canvas) {
        }

        @Override
        public void setAlpha(int alpha) {
            paint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            paint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }

        @Override
        protected boolean onLevelChange(int level) {
            int progress = levelToProgress(level);
            progressBar.setProgress(progress);
            return true;
        }
    }

    public void loadImage() {
        try {
            com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder controller = com.facebook.drawee.backends.pipeline.Fresco.newDraweeControllerBuilder();
            if (url.contains("http")) {
                controller.setUri(url);
            } else {
                // Local paths become a file-scheme URI, and imageUri is overwritten so later cache
                // lookups match what was loaded.
                imageUri = new Uri.Builder().scheme("file").path(String.valueOf(url)).build();
                controller.setUri(imageUri);
            }

            // Passing the current controller lets Fresco reuse it on a reload.
            controller.setOldController(photoView.getController());
            // Animated images start playing as soon as they are set.
            controller.setAutoPlayAnimations(true);

            controller.setControllerListener(new com.facebook.drawee.controller.BaseControllerListener<com.facebook.imagepipeline.image.ImageInfo>() {
                @Override
                public void onFinalImageSet(String id, com.facebook.imagepipeline.image.ImageInfo imageInfo, Animatable animatable) {
                    super.onFinalImageSet(id, imageInfo, animatable);
                    // Completion can arrive with no image info, or after the view is gone, so both
                    // cases are checked before using them.
                    if (imageInfo == null || photoView == null) {
                        return;
                    }
                    // Passing the real size lets PhotoDraweeView compute its zoom bounds.
                    photoView.update(imageInfo.getWidth(), imageInfo.getHeight());
                    progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onSubmit(String id, Object callerContext) {
                    // Each new request shows the bar again, including a retry after a failure.
                    progressBar.setVisibility(View.VISIBLE);
                }

                @Override
                public void onIntermediateImageFailed(String id, Throwable throwable) {

                }

                @Override
                public void onFailure(String id, Throwable throwable) {
                    progressBar.setVisibility(View.GONE);
                    // On failure the bar is hidden and the error layout is shown; clicking that
                    // layout reloads.
                    emptyLayout.setErrorType(1);
                    emptyLayout.setVisibility(View.VISIBLE);
                }

                @Override
                public void onRelease(String id) {


                }
            });
            photoView.setController(controller.build());
            // Once progressDrawable is set as the progress image, Fresco drives its level with the
            // load progress.
            photoView.getHierarchy().setProgressBarImage(progressDrawable);
        } catch (Exception e) {
            // Errors while building the request are only printed.
            e.printStackTrace();
        }
    }

    /**
     * Writes the bitmap as JPEG at quality 100, creating photoDir first when it is missing. It
     * runs on the caller's thread, which here is the dialog click.
     */
    public void saveBitmap(Bitmap bitmap, String filePath) {
        File dir = new File(GlobalConfig.photoDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        try {
            File myCaptureFile = new File(filePath);
            myCaptureFile.createNewFile();
            FileOutputStream fileOutputStream = new FileOutputStream(myCaptureFile);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);

            fileOutputStream.flush();
            fileOutputStream.close();
            notifySaveResult(true, filePath);
        } catch (IOException e) {
            notifySaveResult(false, null);
            e.printStackTrace();
        }
    }

    // 从内存缓存中获取已解码的图片
    public Bitmap getCachedBitmap() {
        // getResult is read straight after the fetch starts, so it is non-null only when the
        // decoded image was already available, as from the memory cache. Otherwise the bitmap
        // stays null and the caller tries the next source.
        com.facebook.datasource.DataSource<com.facebook.common.references.CloseableReference<com.facebook.imagepipeline.image.CloseableImage>> dataSource =
                com.facebook.drawee.backends.pipeline.Fresco.getImagePipeline()
                        .fetchDecodedImage(com.facebook.imagepipeline.request.ImageRequest.fromUri(imageUri),
                                null);

        com.facebook.common.references.CloseableReference<com.facebook.imagepipeline.image.CloseableImage> imageReference = dataSource.getResult();
        Bitmap bitmap = null;
        try {
            if (imageReference != null) {
                com.facebook.imagepipeline.image.CloseableImage image = imageReference.get();
                // Only images of type CloseableStaticBitmap yield a bitmap; any other image returns null.
                if (image != null && image instanceof com.facebook.imagepipeline.image.CloseableStaticBitmap) {
                    bitmap = ((com.facebook.imagepipeline.image.CloseableStaticBitmap) image).getUnderlyingBitmap();
                }
            }
        } finally {
            // The data source and the reference are both closed whatever happens in the try block.
            dataSource.close();
            if (imageReference != null) {
                com.facebook.common.references.CloseableReference.closeSafely(imageReference);
            }
        }
        return bitmap;
    }

    // 从磁盘缓存中获取图片文件
    public File getCachedFile() {
        File localFile = null;
        if (imageUri != null) {
            // The disk caches are indexed by the encoded cache key. The main cache is checked
            // before the small-image cache, and null is returned when neither holds the key.
            com.facebook.cache.common.CacheKey cacheKey = com.facebook.imagepipeline.cache.DefaultCacheKeyFactory.getInstance().getEncodedCacheKey(com.facebook.imagepipeline.request.ImageRequest.fromUri(imageUri), null);
            if (com.facebook.imagepipeline.core.ImagePipelineFactory.getInstance().getMainFileCache().hasKey(cacheKey)) {
                // The resource is cast to FileBinaryResource to reach the file behind it.
                localFile = ((com.facebook.binaryresource.FileBinaryResource) com.facebook.imagepipeline.core.ImagePipelineFactory.getInstance().getMainFileCache().getResource(cacheKey)).getFile();
            } else if (com.facebook.imagepipeline.core.ImagePipelineFactory.getInstance().getSmallImageFileCache().hasKey(cacheKey)) {
                localFile = ((com.facebook.binaryresource.FileBinaryResource) com.facebook.imagepipeline.core.ImagePipelineFactory.getInstance().getSmallImageFileCache().getResource(cacheKey)).getFile();
            }
        }
        return localFile;
    }

    public void copyFileTo(File f, String newfile) {
        // Returns without a toast when f is null or has an empty path. A file that does not exist
        // reports failure.
        String fileName = "";
        if (f != null) {
            fileName = f.getPath();
        }
        if (fileName == null || fileName.isEmpty()) {
            return;
        }
        if (!f.exists()) {
            notifySaveResult(false, null);
        } else {
            File dir = new File(GlobalConfig.photoDir);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            try {
                File myCaptureFile = new File(newfile);
                myCaptureFile.createNewFile();
                InputStream inputStream = new FileInputStream(f.getPath());
                OutputStream fileOutputStream = new FileOutputStream(myCaptureFile);

                int byteread = 0;
                // Copies in 1 KB chunks until read returns no bytes.
                byte[] buffer = new byte[1024];
                while ((byteread = inputStream.read(buffer)) > 0) {
                    fileOutputStream.write(buffer, 0, byteread);
                }
                inputStream.close();
                fileOutputStream.close();
                notifySaveResult(true, newfile);
            } catch (Exception e) {
                notifySaveResult(false, null);
            }
        }
    }

    public void downloadImage(String file) {
        final String path = file;
        // The download runs in an AsyncTask so the network call stays off the UI thread; it is
        // started with an empty parameter array.
        new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] params) {
                return download((Void[]) params);
            }

            @Override
            protected void onPostExecute(Object o) {
                onDownloaded((String) o);
            }

            protected String download(Void... params) {
                HttpURLConnection conn = null;
                try {
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    // Connect timeout of six seconds, given in milliseconds.
                    conn.setConnectTimeout(6 * 1000);
                    // Only HTTP 200 writes the file. Any other status is turned into an exception
                    // so the catch block reports failure.
                    if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        InputStream inputSteam = conn.getInputStream();
                        File dir = new File(GlobalConfig.photoDir);
                        if (!dir.exists()) {
                            dir.mkdirs();
                        }
                        File file = new File(path);
                        writeStream(inputSteam, file);
                        notifySaveResult(true, path);
                    } else {
                        throw new RuntimeException("请求url失败");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    notifySaveResult(false, null);
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
                return null;
            }

            protected void onDownloaded(String path) {

            }
        }.execute(new Void[0]);
    }

    /**
     * 将输入流写入文件
     */
    public static void writeStream(InputStream inputStream, File file)
            throws Exception {
        // The nested finally blocks close the output and then the input, and the input is closed
        // even if opening the output file throws.
        try {
            OutputStream outputSteam = new FileOutputStream(file);
            try {
                byte[] buf = new byte[1024];
                int len = 0;
                // read returns -1 at the end of the stream.
                while ((len = inputStream.read(buf)) != -1) {
                    outputSteam.write(buf, 0, len);
                }
            } finally {
                outputSteam.close();
            }
        } finally {
            inputStream.close();
        }
    }

    public void notifySaveResult(boolean success, String path) {
        if (success) {
            // Scanning adds the saved file to the media store so gallery apps list it. The success
            // toast appends the path to its text.
            MediaScannerConnection.scanFile(getActivity(), new String[]{path}, null, null);

            AppContext.showToast(getActivity().getString(R.string.save_img_tip_success) + path);
        } else {
            AppContext.showToast(R.string.save_img_tip_failed);
        }
    }
}
