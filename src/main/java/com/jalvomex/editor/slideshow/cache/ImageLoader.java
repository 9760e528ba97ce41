/*
 * Loads images and video thumbnails into ImageViews off the UI thread. A display call first looks
 * in MemoryCache under the key url + startTime. On a miss it records that key for the view in
 * viewUrls, shows a placeholder and submits a BitmapLoader to a five-thread pool. The loader
 * decodes through decodeBitmap, which picks a source and size from the type string, caches the
 * result, and hands it to BitmapDisplayer on the UI thread. viewUrls is checked before decoding,
 * after decoding and before drawing, and work is dropped whenever the view now wants a different
 * key or none.
 */
package com.jalvomex.editor.slideshow.cache;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.MediaStore.Images;
import android.provider.MediaStore.Video;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import com.jalvomex.editor.slideshow.R;
import com.jalvomex.editor.slideshow.VideoEditorApplication;
import com.jalvomex.editor.slideshow.audio.FileManager;
import com.jalvomex.editor.slideshow.control.ClipQuery;
import com.jalvomex.editor.slideshow.tool.EdToastUtil;
import com.jalvomex.editor.slideshow.tool.Logger;
import com.jalvomex.editor.slideshow.util.FileUtil;
import com.jalvomex.editor.slideshow.util.ThumbnailUtil;
import com.jalvomex.editor.slideshow.view.CustomImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageLoader {
	/**
	 * Thumbnail bounds are 480x320 up to a 1080-pixel-wide screen and scale with width beyond it.
	 * For example, width 1440 gives 1440*480/1080 = 640 and 1440*320/1080 = 426. They are read
	 * once, when the class loads.
	 */
	public static int maxWidth = VideoEditorApplication.screenWidth > 1080 ? VideoEditorApplication.screenWidth * 480 / 1080 : 480;
	public static int maxHeight = VideoEditorApplication.screenWidth > 1080 ? VideoEditorApplication.screenWidth * 320 / 1080 : 320;
	/**
	 * Keys are the url followed by startTime, e.g. "/a.mp4" with 0 gives "/a.mp40".
	 */
	MemoryCache memoryCache = new MemoryCache();
	/**
	 * Holds the key each view is currently waiting for. Weak keys let views that are
	 * garbage-collected drop out, and the map is synchronized because pool threads read it while
	 * the UI thread writes it.
	 */
	private Map<ImageView, String> viewUrls = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
	private HashMap<String, ArrayList<ImageView>> viewsByUrl = new HashMap<String, ArrayList<ImageView>>();
	DiskCache diskCache;
	/**
	 * Shared by every request: displayImage overwrites it per call, and BitmapDisplayer reads
	 * whatever value it holds when it runs.
	 */
	int emptyResId = R.drawable.empty_photo;
	Context context;
	ExecutorService executor;
	private static ImageLoader instance = null;

	public ImageLoader(Context context) {
		this.context = context;
		diskCache = new DiskCache(this.context);
		executor = Executors.newFixedThreadPool(5);
	}
	
	/**
	 * The instance keeps the context passed on the first call; contexts passed later are ignored.
	 */
	public static ImageLoader getInstance(Context context) {
		if (instance == null) {
			instance = new ImageLoader(context);
		}
		
		return instance;
	}

	public void displayImage(String url, ImageView imageView, String type, boolean forceFefreshUI) {
		displayImage(url, 0, imageView, type, forceFefreshUI);
	}

	public void displayImage(String url, ImageView imageView, String type) {
		displayImage(url, 0, imageView, type, true);
	}
	
	public void displayImage(String url, int startTime, ImageView imageView, String type, boolean forceFefreshUI) {
		Logger.logInfo(null,"Optimize imgcache ImageLoader.DisplayImageAction"+" url:"+url+" type:"+type+" forceFefreshUI:"+forceFefreshUI);
		
	    // A CustomImageView receives this loader and every request parameter; other ImageView
	    // types only get the bitmap.
	    if (imageView instanceof CustomImageView) {
			((CustomImageView) imageView).setImageLoader(this);
			((CustomImageView) imageView).setImagePath(url);
			((CustomImageView) imageView).setImageUriExt(Uri.parse(url));
			((CustomImageView) imageView).setStartTime(startTime);
			((CustomImageView) imageView).setType(type);
			((CustomImageView) imageView).setForceRefreshUI(forceFefreshUI);
		}
	    
	    // "adv_http" gets the ad placeholder; every other type gets empty_photo.
	    if(type.equals("adv_http")){
	    	emptyResId = R.drawable.home_adv_default;
	    }else{
	    	emptyResId = R.drawable.empty_photo;
	    }
		
		//从内存中加载
		Bitmap bitmap = memoryCache.get(url + startTime);
		// A recycled bitmap in the cache counts as a miss and is loaded again.
		if (bitmap != null && !bitmap.isRecycled()) {
			Logger.logInfo(null, "Optimize imgcache ImageLoader.DisplayImageAction"+" show image directly");
			// Removing the view's pending key makes any loader still running for an older key see
			// no match and discard its result.
			viewUrls.remove(imageView);
			imageView.setImageBitmap(bitmap);
		} else {
			// The key is recorded before queueing so the loader's first imageViewReused check
			// finds it.
			viewUrls.put(imageView, url + startTime);
			Logger.logInfo(null, "Optimize imgcache ImageLoader.DisplayImageAction"+" show image prepare to decode");
			// Counts one more outstanding request for this key; MemoryCache.put clears the count
			// once a bitmap is stored.
			memoryCache.markUsed(url + startTime, false);
			queuePhoto(url, startTime, imageView, type);
			try {
				// The placeholder stays until BitmapDisplayer replaces it. An OutOfMemoryError
				// while setting it is reported with a toast.
				imageView.setImageResource(emptyResId);
			} catch (OutOfMemoryError e) {
				EdToastUtil.showToast(context.getResources().getString(R.string.export_outofmemory),
								-1, 1);
			}

		}

	}

	public void displayImageGrid(String url, ImageView imageView, String type, boolean forceFefreshUI) {
		displayImageGrid(url, 0, imageView, type, forceFefreshUI);
	}

	/**
	 * Same flow as displayImage, but it neither configures a CustomImageView nor changes
	 * emptyResId, and always shows empty_photo as the placeholder.
	 */
	public void displayImageGrid(String url, int startTime, ImageView imageView, String type, boolean forceFefreshUI) {
		Logger.logInfo(null,"Optimize imgcache ImageLoader.DisplayImageActionGrid"+" url:"+url+" type:"+type+" forceFefreshUI:"+forceFefreshUI);
	    
		//从内存中加载
		Bitmap bitmap = memoryCache.get(url + startTime);
		if (bitmap != null && !bitmap.isRecycled()) {
			Logger.logInfo(null, "Optimize imgcache ImageLoader.DisplayImageActionGrid"+" show image directly");
			viewUrls.remove(imageView);
			imageView.setImageBitmap(bitmap);
		} else {
			viewUrls.put(imageView, url + startTime);
			Logger.logInfo(null, "Optimize imgcache ImageLoader.DisplayImageActionGrid"+" show image prepare to decode");
			memoryCache.markUsed(url + startTime, false);
			queuePhoto(url, startTime, imageView, type);
			try {
				imageView.setImageResource(R.drawable.empty_photo);
			} catch (OutOfMemoryError e) {
				EdToastUtil.showToast(context.getResources().getString(R.string.export_outofmemory),
						-1, 1);
			}

		}

	}

	/**
	 * Each miss submits its own task, so two views asking for the same key both decode it.
	 */
	private void queuePhoto(String url, int startTime, ImageView imageView, String type) {
		PhotoToLoad p = new PhotoToLoad(url, startTime, imageView, type);
		BitmapLoader photoLoader = new BitmapLoader(p);
		executor.submit(photoLoader);
	}

	/**
	 * Returns true when the view has no pending key (already shown or served from cache) or a
	 * different one. For example, a view asked for "a0" and then "b0", so the loader for "a0"
	 * stops.
	 */
	boolean imageViewReused(PhotoToLoad photoToLoad) {
		String tag = viewUrls.get(photoToLoad.imageView);
		if (tag == null || !tag.equals(photoToLoad.url + photoToLoad.startTime))
			return true;
		return false;
	}

	class BitmapLoader implements Runnable {
		PhotoToLoad photo;

		BitmapLoader(PhotoToLoad photo) {
			this.photo = photo;
		}

		@Override
		public void run() {
			// Checked before decoding to skip work for a view that has already been given another
			// request.
			if (imageViewReused(photo)) {
				return;
			}

			Bitmap bmp = null;

			try {
				// Any exception during decoding, such as a non-numeric MediaStore id, ends the
				// task after logging and leaves the placeholder showing.
				bmp = decodeBitmap(photo.url, photo.startTime, context, photo.type);
			} catch (Exception e) {
				Logger.logInfo("dev","ImageLoader GetBitmap currsor:"+e);
				  e.printStackTrace();
				  return; 
			}

			if (bmp == null || bmp.isRecycled()) {
				return;
			} else {
				// Cached even if the view has moved on, so a later request for the same key hits
				// memory.
				memoryCache.put(photo.url + photo.startTime, bmp);
			}

			// Checked again because decoding can take long enough for the view to be rebound.
			if (imageViewReused(photo)) {
				return;
			}

			if (bmp != null && !bmp.isRecycled()) {
				BitmapDisplayer bd = new BitmapDisplayer(bmp, photo);
				// The view's context is cast to Activity to post the display onto its UI thread.
				Activity a = (Activity) photo.imageView.getContext();
				a.runOnUiThread(bd);
				Logger.logInfo("ImageLoader", "ImageLoader decode success! path:" + photo.url);
			}
		}

	}

	class BitmapDisplayer implements Runnable {
		Bitmap bitmap;
		PhotoToLoad photo;

		public BitmapDisplayer(Bitmap b, PhotoToLoad p) {
			bitmap = b;
			photo = p;
		}

		@Override
		public void run() {
			// Checked a third time on the UI thread, since the view can be rebound while the
			// display is waiting in the queue.
			if (imageViewReused(photo)) {
				return;
			}

			if (bitmap != null && !bitmap.isRecycled()) {
				photo.imageView.setImageBitmap(bitmap);
			} else {
				photo.imageView.setImageResource(emptyResId);
			}

			try {
				// Clearing the entry marks the view as done, so any other loader still running for
				// it drops its result.
				viewUrls.remove(photo.imageView);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	private class PhotoToLoad {
		public String url;
		public ImageView imageView;
		public String type;
		public int startTime;

		public PhotoToLoad(String u, int time, ImageView i, String type) {
			url = u;
			imageView = i;
			this.type = type;
			startTime = time;
		}
	}

	/**
	 * The given list is handed to MemoryCache by reference as the keys trimToSize skips. To match
	 * cache entries, its strings must already include the startTime suffix.
	 */
	public void keepCacheKeys(List<String> keepKeys) {
		List<String> newList = new ArrayList<String>();
		for (String key : keepKeys) {
			key += "0";
			newList.add(key);
		}

		memoryCache.setKeepKeys(keepKeys);
	}

	/**
	 * Bitmaps held in the memory cache are recycled by MemoryCache.clear, and the files directly
	 * in the disk cache folder are deleted.
	 */
	public void clearCache() {
		if (memoryCache != null)
			memoryCache.clear();
		if (diskCache != null)
			diskCache.clear();
		if (viewsByUrl != null)
			viewsByUrl.clear();
		System.gc();
	}

	public static Bitmap decodeBitmap(String path, int startTime, Context context, String type) {
		// The local width is the smaller of the screen width and the static maxWidth. For example,
		// a 720 screen gives 480 and a quarter width of 120, while a 1440 screen gives 640 and
		// 160.
		int maxWidth = VideoEditorApplication.screenWidth > ImageLoader.maxWidth ? ImageLoader.maxWidth
				: VideoEditorApplication.screenWidth;
		Bitmap newBitmap = null;
		// Network images are fetched with GET and a 10-second connect timeout and decoded at full
		// size only on status 200. Other statuses and I/O errors return null.
		if (type.equals("http") || type.equals("adv_http")) {
			// 网络地址
			try {
				URL url = new URL(path);
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				conn.setConnectTimeout(10000);
				conn.setRequestMethod("GET");
				if (conn.getResponseCode() == 200) {
					InputStream is = conn.getInputStream();
					Bitmap bitmap = BitmapFactory.decodeStream(is);
					newBitmap = bitmap;
					is.close();
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return newBitmap;
		} else if (type.equals("hsview") || type.equals("sortclip")){
			// Square thumbnails a quarter of the width wide. If that is 0 because the screen width
			// is still 0, the display metrics are read, stored into VideoEditorApplication's
			// static fields and used instead: a 1080 display gives min(1080, 480) / 4 = 120.
			int loadWidth = maxWidth / 4;
			if (0 == loadWidth) {
				DisplayMetrics displaysMetrics = context.getResources().getDisplayMetrics();
				VideoEditorApplication.screenWidth = displaysMetrics.widthPixels;
				VideoEditorApplication.screenHeight = displaysMetrics.heightPixels;
				loadWidth = VideoEditorApplication.screenWidth > ImageLoader.maxWidth ? ImageLoader.maxWidth
						: VideoEditorApplication.screenWidth;
				loadWidth = loadWidth / 4;
			}

			// Videos use the frame at startTime. Images pass false for "sortclip" and true for
			// "hsview" as the last argument.
			if (ClipQuery.isVideo(path))
				newBitmap = ThumbnailUtil.getVideoThumbnail(path, startTime, loadWidth, loadWidth);
			else {
				if (type.equals("sortclip"))
					newBitmap = ThumbnailUtil.getImageThumbnail(path, loadWidth, loadWidth, false);
				else
					newBitmap = ThumbnailUtil.getImageThumbnail(path, loadWidth, loadWidth, true);
			}
		} else if (type.equals("hsview_big")) {
			if (0 == maxWidth) {
				DisplayMetrics displaysMetrics = context.getResources().getDisplayMetrics();
				VideoEditorApplication.screenWidth = displaysMetrics.widthPixels;
				VideoEditorApplication.screenHeight = displaysMetrics.heightPixels;
				maxWidth = VideoEditorApplication.screenWidth > ImageLoader.maxWidth ? ImageLoader.maxWidth
						: VideoEditorApplication.screenWidth;
			}

			// Keeps the static height-to-width ratio: width 480 gives 320, and width 360 gives
			// 320*360/480 = 240. Videos get a maxWidth square instead.
			int maxHeight = ImageLoader.maxHeight * maxWidth / ImageLoader.maxWidth;
			if (ClipQuery.isVideo(path))
				newBitmap = ThumbnailUtil.getVideoThumbnail(path, startTime, maxWidth, maxWidth);
			else
				newBitmap = ThumbnailUtil.getImageThumbnail(path, maxWidth, maxHeight, true);
		} else if (type.equals("sticker_small")) {
			// Decoded within 256x256, then scaled and center-cropped to 150x150.
			// OPTIONS_RECYCLE_INPUT recycles the intermediate bitmap.
			Bitmap bmp = ThumbnailUtil.getImageThumbnail(path, 256, 256, false);
			newBitmap = ThumbnailUtils.extractThumbnail(bmp, 150, 150,
					ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
		} else if(type.equals("sticker_small_inner")){
			// Here path is turned into a resource id by VideoEditorApplication.getDrawableResId
			// and decoded from the app's resources.
			Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(),
					VideoEditorApplication.getDrawableResId(path));
			newBitmap = ThumbnailUtils.extractThumbnail(bitmap, 150, 150,
					ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
		} else if (type.equals("editor_choose_image")) {
			ContentResolver cr = context.getContentResolver();
			// Here path must parse as an integer MediaStore image id; otherwise Integer.valueOf
			// throws, and BitmapLoader catches it.
			newBitmap = MediaStore.Images.Thumbnails.getThumbnail(cr, Integer.valueOf(path), Images.Thumbnails.MICRO_KIND,
					new BitmapFactory.Options());
		} else if (type.equals("editor_choose_video")) {
			// Video micro thumbnail taken directly from the file path; startTime is not used.
			newBitmap = ThumbnailUtils.createVideoThumbnail(path, Video.Thumbnails.MICRO_KIND);
		} else if(type.equals("editor_choose_detail_image")) {
			int loadWidth = maxWidth / 4;
			if (0 == loadWidth) {
				DisplayMetrics displaysMetrics = context.getResources().getDisplayMetrics();
				VideoEditorApplication.screenWidth = displaysMetrics.widthPixels;
				VideoEditorApplication.screenHeight = displaysMetrics.heightPixels;
				loadWidth = VideoEditorApplication.screenWidth > ImageLoader.maxWidth ? ImageLoader.maxWidth
						: VideoEditorApplication.screenWidth;
				loadWidth = loadWidth / 4;
			}
			// MINI_KIND thumbnail of the MediaStore id, center-cropped to a loadWidth square.
			Bitmap bmp = MediaStore.Images.Thumbnails.getThumbnail(context.getContentResolver(),
					Integer.valueOf(path), Images.Thumbnails.MINI_KIND, new BitmapFactory.Options());
			newBitmap = ThumbnailUtils.extractThumbnail(bmp, loadWidth, loadWidth,
					ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
		} else if (type.equals("editor_choose_detail_video")) {
			int loadWidth = maxWidth / 4;
			if (0 == loadWidth) {
				DisplayMetrics displaysMetrics = context.getResources().getDisplayMetrics();
				VideoEditorApplication.screenWidth = displaysMetrics.widthPixels;
				VideoEditorApplication.screenHeight = displaysMetrics.heightPixels;
				loadWidth = VideoEditorApplication.screenWidth > ImageLoader.maxWidth ? ImageLoader.maxWidth
						: VideoEditorApplication.screenWidth;
				loadWidth = loadWidth / 4;
			}
			newBitmap = ThumbnailUtil.getVideoThumbnail(path, startTime, loadWidth, loadWidth);
		} else {
			// 本地图片或视频截图
			int loadWidth = maxWidth / 4;
			if (0 == loadWidth) {
				DisplayMetrics displaysMetrics = context.getResources().getDisplayMetrics();
				VideoEditorApplication.screenWidth = displaysMetrics.widthPixels;
				VideoEditorApplication.screenHeight = displaysMetrics.heightPixels;
				loadWidth = VideoEditorApplication.screenWidth > ImageLoader.maxWidth ? ImageLoader.maxWidth
						: VideoEditorApplication.screenWidth;
				loadWidth = loadWidth / 4;
			}

			// In the fallback branch, "image" is read as a MediaStore id, and any other
			// unrecognised type is treated as a video at startTime.
			if (type.equals("image")) {
				ContentResolver cr = context.getContentResolver();
				Bitmap bmp = MediaStore.Images.Thumbnails.getThumbnail(cr, Integer.valueOf(path),
						Images.Thumbnails.MINI_KIND, new BitmapFactory.Options());
				newBitmap = ThumbnailUtils.extractThumbnail(bmp, loadWidth, loadWidth,
						ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
			} else {
				newBitmap = ThumbnailUtil.getVideoThumbnail(path, startTime, loadWidth, loadWidth);
			}

		}
		return newBitmap;

	}
	
	/**
	 * Deletes the quarter-width thumbnail file next to FileManager's cache path. With
	 * path-without-extension P, extension E and loadWidth 120, an image maps to P_120_120.E and a
	 * video to P_120_120_0.E.jpg. Returns false when the screen width is still 0 or on an
	 * exception, and true otherwise, even when no file existed.
	 */
	public static boolean deleteCachedBitmap(String filePath) {
		try {
			Logger.logInfo(null,"Optimize imgcache delCacheBitmap"+" filePath:"+filePath);

			int maxWidth = VideoEditorApplication.screenWidth > ImageLoader.maxWidth ? ImageLoader.maxWidth
					: VideoEditorApplication.screenWidth;

			int loadWidth = maxWidth / 4;
			if (0 == loadWidth) {
				return false;
			}
			if (ClipQuery.isVideo(filePath)) {
				String selectCacheImgPath = FileManager.getImageCachePath(filePath);
				Logger.logInfo(null,"Optimize imgcache delCacheBitmap"+" selectCacheImgPath:"+selectCacheImgPath);
				String thumbnailImgPath = FileUtil.getPathWithoutExtension(selectCacheImgPath) + "_" + loadWidth
						+ "_" + loadWidth + "_0." + FileUtil.getExtension(selectCacheImgPath) + ".jpg";
				Logger.logInfo(null,"Optimize imgcache delCacheBitmap"+" thumbnailImgPath:"+thumbnailImgPath);
				if(FileUtil.isFileExist(thumbnailImgPath)){
					FileUtil.deleteFile(thumbnailImgPath);
				}

			} else {
				String selectCacheImgPath = FileManager.getImageCachePath(filePath);
				Logger.logInfo(null,"Optimize imgcache delCacheBitmap"+" selectCacheImgPath:"+selectCacheImgPath);
				String thumbnailImgPath = FileUtil.getPathWithoutExtension(selectCacheImgPath) + "_" + loadWidth
						+ "_" + loadWidth + "." + FileUtil.getExtension(selectCacheImgPath);

				Logger.logInfo(null,"Optimize imgcache delCacheBitmap"+" thumbnailImgPath:"+thumbnailImgPath);
				if (FileUtil.isFileExist(thumbnailImgPath)) {
					FileUtil.deleteFile(thumbnailImgPath);
				}
			
			}

			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}
}
