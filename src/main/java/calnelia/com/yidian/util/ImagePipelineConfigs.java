package calnelia.com.yidian.util;

import com.squareup.okhttp.OkHttpClient;

/**
 * The OkHttp client Fresco's image pipeline downloads with (AppContext.initImagePipeline).
 */
public class ImagePipelineConfigs {

    public static OkHttpClient defaultConfig() {
        return HttpUtils.getClient();
    }
}
