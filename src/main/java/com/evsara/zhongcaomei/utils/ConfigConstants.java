/*
 * Holds the Fresco setup the app shares: an ImagePipelineConfig with sized memory and disk caches,
 * plus factories for drawee hierarchies and rounding. init loads the placeholder, failure and
 * background drawables into static fields. The hierarchy factories read those fields, so init
 * should run before any hierarchy is built. The pipeline config is created on the first
 * getImagePipelineConfig call and reused after that.
 */
package com.evsara.zhongcaomei.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Environment;

import com.facebook.cache.disk.DiskCacheConfig;
import com.facebook.common.internal.Supplier;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.imagepipeline.cache.MemoryCacheParams;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.evsara.zhongcaomei.R;

public class ConfigConstants {

  /**
   * maxMemory returns a long in bytes, which is narrowed to int here.
   */
  private static final int MAX_HEAP_SIZE = (int) Runtime.getRuntime().maxMemory();

  /**
   * A quarter of the heap, so a 256 MB heap gives 67,108,864 bytes (64 MB).
   */
  public static final int MAX_MEMORY_CACHE_SIZE = MAX_HEAP_SIZE / 4;
  /**
   * Main disk cache limits in bytes: 50 MB normally, dropping to 30 MB and then 10 MB when the
   * device reports low and very low free space.
   */
  public static final int MAX_DISK_CACHE_SIZE = 50 * 1024 * 1024;
  public static final int MAX_DISK_CACHE_LOW_SIZE = 30 * 1024 * 1024;
  public static final int MAX_DISK_CACHE_VERYLOW_SIZE = 10 * 1024 * 1024;

  /**
   * Small-image disk cache limits: 20 MB normally, then 10 MB and 5 MB under low and very low
   * space.
   */
  public static final int MAX_SMALL_DISK_CACHE_SIZE = 20 * 1024 * 1024;
  public static final int MAX_SMALL_DISK_LOW_CACHE_SIZE = 10 * 1024 * 1024;
  public static final int MAX_SMALL_DISK_VERYLOW_CACHE_SIZE = 5 * 1024 * 1024;

  private static final String IMAGE_PIPELINE_CACHE_DIR = "imagepipeline_cache";
  /**
   * This has the same directory name as the main cache, but the two caches sit under different
   * base paths (the app cache dir and the external storage root), so they keep separate files.
   */
  private static final String IMAGE_PIPELINE_SMALL_CACHE_DIR = "imagepipeline_cache";

  /**
   * Built once and then kept, so the Context passed on any later call is not used.
   */
  private static ImagePipelineConfig sImagePipelineConfig;

  private ConfigConstants() {
  }

  public static ImagePipelineConfig getImagePipelineConfig(Context context) {

    if (sImagePipelineConfig == null) {
      sImagePipelineConfig = configureCaches(context);
    }
    return sImagePipelineConfig;
  }

  private static ImagePipelineConfig configureCaches(Context context) {
    final MemoryCacheParams bitmapCacheParams =
        new MemoryCacheParams(
            MAX_MEMORY_CACHE_SIZE, // 内存缓存中总图片的最大大小,以字节为单位。
            Integer.MAX_VALUE, // 内存缓存中图片的最大数量。
            MAX_MEMORY_CACHE_SIZE, // 内存缓存中准备清除但尚未被删除的总图片的最大大小,以字节为单位。
            Integer.MAX_VALUE, // 内存缓存中准备清除的总图片的最大数量。
            Integer.MAX_VALUE); // 内存缓存中单个图片的最大大小。

    // Returns the same params object on every get, so the limits stay fixed while the process
    // runs.
    Supplier<MemoryCacheParams> mSupplierMemoryCacheParams = new Supplier<MemoryCacheParams>() {
      @Override
      public MemoryCacheParams get() {
        return bitmapCacheParams;
      }
    };
    DiskCacheConfig diskSmallCacheConfig = DiskCacheConfig.newBuilder()
        .setBaseDirectoryPath(context.getCacheDir())    //小图路径
        .setBaseDirectoryName(IMAGE_PIPELINE_SMALL_CACHE_DIR)
        .setMaxCacheSize(MAX_SMALL_DISK_CACHE_SIZE)
        .setMaxCacheSizeOnLowDiskSpace(MAX_SMALL_DISK_LOW_CACHE_SIZE)
        .setMaxCacheSizeOnVeryLowDiskSpace(MAX_SMALL_DISK_VERYLOW_CACHE_SIZE)
        .build();

    DiskCacheConfig diskCacheConfig = DiskCacheConfig.newBuilder()
        .setBaseDirectoryPath(Environment.getExternalStorageDirectory().getAbsoluteFile())//大图路径
        .setBaseDirectoryName(IMAGE_PIPELINE_CACHE_DIR)
        .setMaxCacheSize(MAX_DISK_CACHE_SIZE)
        .setMaxCacheSizeOnLowDiskSpace(MAX_DISK_CACHE_LOW_SIZE)
        .setMaxCacheSizeOnVeryLowDiskSpace(MAX_DISK_CACHE_VERYLOW_SIZE)
        .build();

    ImagePipelineConfig.Builder configBuilder = ImagePipelineConfig.newBuilder(context)
        .setBitmapMemoryCacheParamsSupplier(mSupplierMemoryCacheParams)
        .setMainDiskCacheConfig(diskCacheConfig)
        .setSmallImageDiskCacheConfig(diskSmallCacheConfig);

    return configBuilder.build();
  }

  /**
   * 获取默认的圆角配置
   *
   * @param pad 圆角半径
   *
   * @return defaultRoundingParams
   */
  public static RoundingParams getRoundingParams(int pad) {

    // Starts with zero-radius corners and then applies pad, so a pad of 8 rounds every corner by 8
    // px.
    RoundingParams roundingParams = RoundingParams.fromCornersRadius(0);
    roundingParams.setCornersRadius(pad);
    return roundingParams;
  }
  public static RoundingParams getRoundingParamsCircle(int pad) {

    RoundingParams roundingParams = RoundingParams.fromCornersRadius(0);
    // Drawn as a circle. Here pad is the width of the white border, not a radius.
    roundingParams.asCircle();
    roundingParams.setBorder(Color.WHITE,pad);
    roundingParams.setRoundAsCircle(true);
    return roundingParams;
  }
  /**
   * These three drawables are filled by init and stay null until it runs.
   */
  public static Drawable sBackColor;
  public static Drawable sErrorDrawable;
  public static Drawable sPlaceholderDrawable;
  public static GenericDraweeHierarchy getGenericDraweeHierarchyCircle(int pad,Context mContext) {
    // Builds a new hierarchy on each call because a Fresco hierarchy belongs to a single drawee
    // view. CENTER_INSIDE shrinks a large placeholder to fit but never enlarges it.
    return new GenericDraweeHierarchyBuilder(mContext.getResources())
        .setBackground(sBackColor)
        .setPlaceholderImage(sPlaceholderDrawable, ScalingUtils.ScaleType.CENTER_INSIDE)
        .setRoundingParams(getRoundingParamsCircle(pad))
        .build();
  }
  public static GenericDraweeHierarchy getGenericDraweeHierarchy(int pad,Context mContext) {
    return new GenericDraweeHierarchyBuilder(mContext.getResources())
        .setBackground(sBackColor)
        .setPlaceholderImage(sPlaceholderDrawable, ScalingUtils.ScaleType.CENTER_INSIDE)
        .build();
  }
  /**
   * Adds a failure image next to the placeholder, and both are shown with CENTER_INSIDE.
   */
  public static GenericDraweeHierarchy getGenericDraweeHierarchy(Context mContext) {
    return new GenericDraweeHierarchyBuilder(mContext.getResources())
        .setBackground(sBackColor)
        .setFailureImage(sErrorDrawable, ScalingUtils.ScaleType.CENTER_INSIDE)
        .setPlaceholderImage(sPlaceholderDrawable, ScalingUtils.ScaleType.CENTER_INSIDE)
        .build();
  }

  public static GenericDraweeHierarchy getGenericDraweeHierarchyDetail(Context mContext) {
    // The background drawable also fills the failure and placeholder slots, so an image that is
    // loading or has failed shows only the background.
    return new GenericDraweeHierarchyBuilder(mContext.getResources())
        .setBackground(sBackColor)
        .setFailureImage(sBackColor)
        .setPlaceholderImage(sBackColor)
        .build();
  }

  /**
   * Each drawable is loaded only while it is still null, so repeated calls keep the first
   * instances. The placeholder and the failure image come from the same mipmap.
   */
  public static void init(Resources resources){
    if (sPlaceholderDrawable == null) {
      sPlaceholderDrawable = resources.getDrawable(R.mipmap.morenpic);
    }
    if (sErrorDrawable == null) {
      sErrorDrawable = resources.getDrawable(R.mipmap.morenpic);
    }
    if (sBackColor == null) {
      // This is a color resource, so getDrawable returns a drawable filled with that color.
      sBackColor = resources.getDrawable(R.color.index_mainback);
    }

  }
}
