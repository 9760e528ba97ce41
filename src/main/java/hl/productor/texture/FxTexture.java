/*
 * Decodes an image file into a Bitmap, picking the sample size and pixel format from the source
 * type and the device's screen and memory, then uploads it as a GL ES 2D texture and drops the
 * Bitmap. Call order is: set filePath and wrapMode, call loadBitmap, then uploadTexture with a GL
 * context current. release() only queues the texture id in a static queue shared by all instances.
 * deleteAllTextures() later deletes every queued id in one batch and must also run with the GL
 * context current.
 */
package hl.productor.texture;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import com.jalvomex.editor.slideshow.VideoEditorApplication;
import com.jalvomex.editor.slideshow.tool.Logger;
import com.jalvomex.editor.slideshow.util.DeviceInfo;
import com.jalvomex.editor.slideshow.util.SystemMemoryInfo;
import com.jalvomex.editor.slideshow.media.BitmapRotator;
import hl.productor.fxlib.MediaPin;

import java.util.Vector;

public class FxTexture {
	/**
	 * Holds texture ids from release() until deleteAllTextures() runs, so the GL deletion can
	 * happen on the thread that owns the context.
	 */
	static Vector textureDeletePendingQueue = new Vector();
	/**
	 * Raised for each decode of source type 2 or 3 and lowered in release() for type 2; here it is
	 * only read for logging.
	 */
	static int numOfTextureUnderDecode = 0;

	static String TAG = "FxTexture";
	public int handle = -1;
	public String filePath = "";
	public int wrapMode = GLES20.GL_CLAMP_TO_EDGE;
	public Bitmap bitmap = null;

	/**
	 * -1 means no GL texture yet; uploadTexture creates one only while this is negative, so a
	 * second call does nothing.
	 */
	int textureId = -1;
	int sourceType = 0;

	/**
	 * Types 2 and 3 take a device-dependent decode; any other type, or an exception in that path,
	 * falls through to the generic path sized by MediaPin.computeScale.
	 */
	public void loadBitmap(int stype) {
		sourceType = stype;
		if (stype == 2
				|| stype == 3) {
			try {
				numOfTextureUnderDecode++;
				BitmapFactory.Options opts = new BitmapFactory.Options();
				opts.inJustDecodeBounds = false;
				// For type 2, use 2 bytes per pixel when the shorter screen side is under 720,
				// total RAM is under 1024 MB, or the heap limit is under 256 MB.
				if(stype == 2 && (Math.min(VideoEditorApplication.screenWidth, VideoEditorApplication.screenHeight) < 720 || DeviceInfo.getTotalMemoryMb(VideoEditorApplication.appContext) < 1024 || SystemMemoryInfo.getMaxHeapMb() < 256)) {
					opts.inPreferredConfig = Bitmap.Config.ARGB_4444;
				}
				
				int[] bitmapWidthHeightInSampleSize = {1};
				
				if(stype == 3) {
					opts.inPreferredConfig = Bitmap.Config.ARGB_4444;
					int maxPicSize = Math.min(VideoEditorApplication.screenWidth, VideoEditorApplication.screenHeight);
					try {
						int[] wh = BitmapRotator.getImageSize(this.filePath);
						int imageWidth = wh[0];
						int imageHeight = wh[1];
						Logger.logInfo(TAG, "imageWidth:" + imageWidth + " | " + imageHeight + " * " +this.filePath);
						// On larger screens the sample size is image width over the shorter screen
						// side, rounded, e.g. 4320/1080 = 4. The result is rescaled to
						// computeScale's width and height unless the width already matches, and
						// the method returns.
						if(maxPicSize > 720) {
							int[] recommendedSize = MediaPin.computeScale(imageWidth, imageHeight);
							bitmapWidthHeightInSampleSize = new int[] {Math.round((float)imageWidth / maxPicSize), recommendedSize[1], recommendedSize[2]};
							opts.inSampleSize = bitmapWidthHeightInSampleSize [0];
							bitmap = BitmapFactory.decodeFile(this.filePath, opts);
							Logger.logInfo(TAG, "bitmap Width=" + bitmap.getWidth() + " | " + bitmap.getHeight() + " | opt.inSampleSize= " + opts.inSampleSize + " | bitmap.getByteCount= " + bitmap.getByteCount());
							if(bitmap != null && bitmap.getWidth() != bitmapWidthHeightInSampleSize [1]) {
								Bitmap newBitmap = Bitmap.createScaledBitmap(bitmap, bitmapWidthHeightInSampleSize[1], bitmapWidthHeightInSampleSize[2], true);
								if (!bitmap.isRecycled()) {
									bitmap.recycle();
								}
								bitmap = newBitmap;
								
							}
							return ;
						}else{
							// On smaller screens the target width is twice the shorter side,
							// capped at 1024; e.g. 480 gives 960, so a 3000-pixel-wide image gets
							// sample size 3 by integer division. Narrower images give 0, which is
							// raised to 1.
							if(maxPicSize * 2 > 1024) {
								maxPicSize = 1024;
							}else {
								maxPicSize = maxPicSize * 2;
							}
							
							bitmapWidthHeightInSampleSize [0] = imageWidth / maxPicSize;
							if(bitmapWidthHeightInSampleSize [0] == 0) {
								bitmapWidthHeightInSampleSize [0] = 1;
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					
				}
				
				// Reached by type 2, which always decodes at full resolution, and by type 3 on
				// smaller screens.
				opts.inSampleSize = bitmapWidthHeightInSampleSize [0];
				bitmap = BitmapFactory.decodeFile(this.filePath, opts);
				Logger.logInfo(TAG, "decodeFile bitmap Width=" + bitmap.getWidth() + " | " + bitmap.getHeight() + " | opt.inSampleSize= " + opts.inSampleSize + " | bitmap.getByteCount= " + bitmap.getByteCount() 
						      + " | opt.inPreferredConfig: " + opts.inPreferredConfig + " | " + numOfTextureUnderDecode);
				return;
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		// Generic path, also taken when the decode above failed
		int imageWidth = 0;
		int imageHeight = 0;
		try {
			int[] wh = BitmapRotator.getImageSize(this.filePath);
			imageWidth = wh[0];
			imageHeight = wh[1];
			Logger.logInfo(TAG, "imageWidth:" + imageWidth + " | " + imageHeight + " * " +this.filePath);
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = false;

			// Element 0 is the sample size; elements 1 and 2 are the target width and height.
			int[] recommendedSize = MediaPin.computeScale(imageWidth, imageHeight);

			opts.inSampleSize = recommendedSize[0];
			bitmap = BitmapFactory.decodeFile(this.filePath, opts);
			Logger.logInfo(TAG, "bitmap Width=" + bitmap.getWidth() + " | " + bitmap.getHeight() + " | opt.inSampleSize= " + opts.inSampleSize + " | bitmap.getByteCount= " + bitmap.getByteCount());

			if (bitmap != null && bitmap.getWidth() != recommendedSize[1]) {
				Bitmap newBitmap = Bitmap.createScaledBitmap(bitmap, recommendedSize[1], recommendedSize[2], true);
				// Only the scaled copy is kept, so the decoded original is recycled.
				if (!bitmap.isRecycled()) {
					bitmap.recycle();
				}
				bitmap = newBitmap;
				
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			// Last resort: a full-size decode with default options.
			try {
				bitmap = BitmapFactory.decodeFile(this.filePath);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public int getTextureId() {
		return textureId;
	}

	/**
	 * Uses linear filtering both ways and wrapMode on S and T. The Bitmap is recycled and cleared
	 * afterwards, so the pixels then exist only in GL memory.
	 */
	public void uploadTexture() {
		if (bitmap != null && textureId < 0) {
			int[] textureIds = new int[1];
			GLES20.glGenTextures(1, textureIds, 0);
			textureId = textureIds[0];
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
			GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,
					GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
			GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,
					GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
			GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,
					GLES20.GL_TEXTURE_WRAP_S, wrapMode);
			GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,
					GLES20.GL_TEXTURE_WRAP_T, wrapMode);
			
			if(bitmap != null) {
				GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
			}else {
				Logger.logWarning(TAG, "The bitmap is null!!!");
			}
			

			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
				bitmap = null;
			}
		}
	}

	public void release() {
		// The texture is only queued here; deleteAllTextures() frees it
		if (textureId >= 0) {
			textureDeletePendingQueue.add(textureId);
		}
		// Only type 2 sources lower the decode counter.
		if (sourceType == 2) {
			numOfTextureUnderDecode--;
		}
	}

	/**
	 * Queued ids are boxed, so each is turned back into an int through its string form. All ids
	 * are deleted in a single glDeleteTextures call, then the queue is emptied; an empty queue
	 * makes no GL call.
	 */
	public static void deleteAllTextures() {
		int numOfTextureToDelete = textureDeletePendingQueue.size();
		if (numOfTextureToDelete > 0) {
			int[] textures = new int[numOfTextureToDelete];
			Object[] pendingDeleteIds = textureDeletePendingQueue.toArray();
			for (int i = 0; i < numOfTextureToDelete; i++) {
				textures[i] = Integer
						.parseInt(pendingDeleteIds[i].toString());
			}
			GLES20.glDeleteTextures(numOfTextureToDelete, textures, 0);
			textureDeletePendingQueue.clear();
		}
	}
}
