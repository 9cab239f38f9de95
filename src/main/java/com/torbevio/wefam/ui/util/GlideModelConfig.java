/*
 * Configures Glide for the app. It sets a 100 MB disk cache in
 * PathConstants.StoragePaths.imageDir, a memory cache and a bitmap pool each sized to one eighth
 * of the heap limit, and RGB_565 decoding by default. On SDK 30 or lower it first deletes the
 * external cache's "storage" directory.
 */
package com.torbevio.wefam.ui.util;

import android.content.Context;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.bitmap_recycle.LruBitmapPool;
import com.bumptech.glide.load.engine.cache.DiskLruCacheFactory;
import com.bumptech.glide.load.engine.cache.LruResourceCache;
import com.bumptech.glide.module.AppGlideModule;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;

@GlideModule
public class GlideModelConfig extends AppGlideModule {

    /**
     * The cast applies before the division: a 256 MB maxMemory gives 32 MB. The memory cache and
     * the bitmap pool each take that amount.
     */
    private final int cacheSize = (int) Runtime.getRuntime().maxMemory() / 8;

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        // 系统版本不高于30时清理外部缓存中的 storage 目录
        if (SystemUtils.sdkInt <= 30) {
            FileUtils.deleteRecursively(new File(context.getExternalCacheDir(), "storage").getAbsolutePath());
        }

        builder.setDiskCache(new DiskLruCacheFactory(() -> new File(PathConstants.StoragePaths.imageDir), 100 * 1024 * 1024)); // 磁盘缓存100M
        builder.setMemoryCache(new LruResourceCache(cacheSize));
        // 图片池
        builder.setBitmapPool(new LruBitmapPool(cacheSize));
        // 图片格式 565
        builder.setDefaultRequestOptions(new RequestOptions().format(DecodeFormat.PREFER_RGB_565));
    }
}
