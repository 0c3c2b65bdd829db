package calnelia.com.yidian.util;

import com.squareup.okhttp.OkHttpClient;

import java.util.concurrent.TimeUnit;

/**
 * The OkHttp client Fresco's image pipeline downloads with (AppContext.initImagePipeline).
 */
public class ImagePipelineConfigs {

    public static OkHttpClient defaultConfig() {
        OkHttpClient client = new OkHttpClient();
        client.setConnectTimeout(15, TimeUnit.SECONDS);
        client.setReadTimeout(30, TimeUnit.SECONDS);
        return client;
    }
}
