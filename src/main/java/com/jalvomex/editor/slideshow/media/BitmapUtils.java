/*
 * Turns bitmaps into PNG files or byte arrays and renders text into transparent PNG images for
 * slideshow titles and subtitles. The save helpers write to a given path and then recycle the
 * bitmap they were given, while fitBitmap and copyBitmap return a new ARGB_8888 bitmap that the
 * caller must recycle. renderTextTitle and renderSubtitleBitmap each build a bitmap, draw text on
 * it, write it under a directory from FileManager, store the resulting path or name on the passed
 * entity, and recycle their own bitmap in a finally block. Failures are printed rather than
 * thrown; the two render methods report them through a false return.
 */
package com.jalvomex.editor.slideshow.media;

import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;

import com.jalvomex.editor.slideshow.VideoEditorApplication;
import com.jalvomex.editor.slideshow.activity.ConfigTextActivity;
import com.jalvomex.editor.slideshow.common.text.measure.TextMeasurer;
import com.jalvomex.editor.slideshow.entity.SlideTextInfo;
import com.jalvomex.editor.slideshow.audio.FileManager;
import com.jalvomex.editor.slideshow.tool.Logger;
import com.jalvomex.editor.slideshow.util.DeviceInfo;
import com.jalvomex.editor.slideshow.util.FileUtil;
import com.jalvomex.editor.slideshow.util.Md5Util;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.xvideo.videoeditor.database.TextEntity;

public class BitmapUtils {
	/**
	 * Save bitmap as PNG with compress quality 30, then recycle it
	 *
	 * @param path          bitmap path with complete filename
	 * @param bitmapSrc     bitmap to save
	 */
	public static void saveBitmapLowQuality(String path, Bitmap bitmapSrc) {
		// A null bitmap or a null or empty path returns at once, and the bitmap is then left
		// unrecycled.
		if (bitmapSrc == null || path == null || path.equalsIgnoreCase("")) {
			return;
		}

		try {
			File imagePath = new File(path);
			FileOutputStream fos = new FileOutputStream(imagePath);
			BufferedOutputStream bos = new BufferedOutputStream(fos);
			bitmapSrc.compress(CompressFormat.PNG, 30, bos);
			bos.flush();
			bos.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}

		// Recycling happens whether or not the write succeeded, so bitmapSrc cannot be used after
		// this call.
		if (bitmapSrc != null && !bitmapSrc.isRecycled()) {
			bitmapSrc.recycle();
		}
	}

	/**
	 * Save bitmap as PNG with compress quality 100, then recycle it
	 *
	 * @param path          bitmap path with complete filename
	 * @param bitmapSrc     bitmap to save
	 */
	public static void saveBitmapFullQuality(String path, Bitmap bitmapSrc) {
		if (bitmapSrc == null || path == null || path.equalsIgnoreCase("")) {
			return;
		}

		try {
			File imagePath = new File(path);
			FileOutputStream fos = new FileOutputStream(imagePath);
			BufferedOutputStream bos = new BufferedOutputStream(fos);
			bitmapSrc.compress(CompressFormat.PNG, 100, bos);
			bos.flush();
			bos.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}

		// As in saveBitmapLowQuality, the bitmap is recycled even when writing failed.
		if (bitmapSrc != null && !bitmapSrc.isRecycled()) {
			bitmapSrc.recycle();
		}
	}

	/**
	 * Zoom bmpSrc to Target
	 *
	 * @param bmpSrc
	 *            Source Bitmap
	 * @param outputWidth
	 *            Output bitmap width
	 * @param outputHeight
	 *            Output bitmap height
	 * @return bmpOutput
	 *            Will be null if bmpSrc is null.
	 *            Must be recycled after use.
	 */
	public static Bitmap fitBitmap(Bitmap bmpSrc, int outputWidth, int outputHeight) {
		Bitmap bmpOutput = null;

		if (bmpSrc != null) {
			final int wOld = bmpSrc.getWidth();
			final int hOld = bmpSrc.getHeight();

			// The output always has the requested size; any area the drawn source does not cover
			// stays transparent.
			bmpOutput = Bitmap.createBitmap(outputWidth, outputHeight, Config.ARGB_8888);

			if (bmpOutput != null) {
				Canvas canvas = new Canvas(bmpOutput);
				Rect srcRect = new Rect();
				// dstRect covers the whole source and is passed to drawBitmap as the source
				// rectangle, while srcRect is the area painted at the top-left of the output, so
				// the full source is scaled into srcRect rather than cropped.
				Rect dstRect = new Rect(0, 0, wOld, hOld);
				// A source that fits in both directions is drawn at its own size.
				if (wOld <= outputWidth && hOld <= outputHeight) {
					srcRect.set(dstRect);
				} else if (hOld > outputHeight && wOld <= outputWidth) {// height larger than the output area
					srcRect.set(0, 0, wOld, outputHeight);
				} else if (hOld <= outputHeight && wOld > outputWidth) {// width larger than the output area
					srcRect.set(0, 0, outputWidth, hOld);
				} else if (hOld > outputHeight && wOld > outputWidth){
					srcRect.set(0, 0, outputWidth, outputHeight);
				}
				canvas.drawBitmap(bmpSrc, dstRect, srcRect, null);
			}
		}

		return bmpOutput;
	}

	/**
	 * Returns a new ARGB_8888 bitmap of the same size with bmpSrc drawn onto it one to one, or
	 * null for a null source; the caller owns and must recycle the copy.
	 */
	public static Bitmap copyBitmap(Bitmap bmpSrc) {
		Bitmap bmpOutput = null;

		if (bmpSrc != null) {
			final int w = bmpSrc.getWidth();
			final int h = bmpSrc.getHeight();

			bmpOutput = Bitmap.createBitmap(w, h, Config.ARGB_8888);

			if (bmpOutput != null) {
				Canvas canvas = new Canvas(bmpOutput);
				Rect rect = new Rect(0, 0, w, h);
				canvas.drawBitmap(bmpSrc, rect, rect, null);
			}
		}

		return bmpOutput;
	}

	/**
	 * Encodes the bitmap as PNG into memory and returns the bytes; a null bitmap yields null.
	 */
	public static byte[] bitmapToBytes(Bitmap bitmap) {
		byte[] bytes = null;

		if (bitmap != null) {
			try {
				ByteArrayOutputStream boas = new ByteArrayOutputStream();
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, boas);
				bytes = boas.toByteArray();
				boas.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return bytes;
	}

	/**
	 * 渲染字幕bitmap
	 */
	public static boolean renderTextTitle(String filesDir, SlideTextInfo info) {
		boolean result = true;
		FileOutputStream out = null;
		Bitmap bmpText = null;
		try {
			// A null or empty title clears textPath and still returns true.
			if (!TextUtils.isEmpty(info.textTitle)) {

				String textPicDir = filesDir + FileManager.textPicDirName;
				FileUtil.makeDirs(textPicDir);

				// The name is an MD5 of the effect path, device info and title, so a title already
				// rendered for the same effect and device is reused from disk instead of drawn
				// again.
				String fullName = textPicDir + Md5Util.md5(info.u3dEffectPath + DeviceInfo.getInfo(VideoEditorApplication.appContext) + info.textTitle + "B") + ".png";

				// Only a missing file is rendered; in both branches textPath ends up as fullName.
				if (!FileUtil.isFileExist(fullName)) {
					int pics = 50;
					// TextMeasurer is given size 50 and only index 1 of its result is used, as the
					// bitmap height; the width comes from textWhRatio, e.g. height 60 with ratio
					// 0.5 gives width 120.
					int[] widthHeightArray = TextMeasurer.measureText(info.textTitle, pics, null);
					int bmpTextWith = Math.round(widthHeightArray[1] / info.textWhRatio);
					int bmpTextHeight = widthHeightArray[1];
					bmpText = Bitmap.createBitmap(bmpTextWith, bmpTextHeight, Config.ARGB_8888);

					Canvas canvasText = new Canvas(bmpText);
					canvasText.drawColor(Color.TRANSPARENT);

					Paint paint = new Paint();
					paint.setStyle(Style.FILL);
					paint.setColor(info.textColor);
					paint.setTextSize(pics);
					paint.setTextAlign(Align.CENTER);
					paint.setAntiAlias(true);
					// With Align.CENTER the x value is the horizontal middle of the text; y is the
					// baseline, set 15 pixels below the vertical middle.
					canvasText.drawText(info.textTitle, bmpTextWith / 2, bmpTextHeight / 2 + 15, paint);

					out = new FileOutputStream(fullName);

					bmpText.compress(Bitmap.CompressFormat.PNG, 100, out);
					Logger.logInfo("xxw", "ok");

					info.textPath = fullName;
				} else {
					info.textPath = fullName;
				}
			} else {
				info.textPath = "";
			}

		} catch (Exception e) {
			// Any failure while measuring, drawing or writing is reported only through a false
			// return.
			result = false;
			e.printStackTrace();
		} finally {
			// The stream is closed and the bitmap recycled on every path, including after an
			// exception.
			try {
				if (out != null) {
					out.close();
				}

				if (bmpText != null && !bmpText.isRecycled()) {
					bmpText.recycle();
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return result;
	}


	/**
	 * Generate subtitle bitmap
	 */
	public static boolean renderSubtitleBitmap(TextEntity textEntity, int glViewWidth) {
		boolean isSuccess = true;
		FileOutputStream out = null;
		Bitmap bmpText = null;
		try {
			// An empty title renders nothing, returns true and leaves subtitleTextPath as it was.
			if (!TextUtils.isEmpty(textEntity.title)) {

				String subtitleTextPicDir = FileManager.getSubtitleTextPicDir();
				FileUtil.makeDirs(subtitleTextPicDir);
				try {
					// When the application context exists, the screen width replaces the
					// glViewWidth argument, which then serves only as a fallback.
					if (VideoEditorApplication.appContext != null) {
						glViewWidth = VideoEditorApplication.getScreenWidth(VideoEditorApplication.appContext, true);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				// The name mixes in the current time, so every call writes a new file instead of
				// reusing an earlier render.
				String fullName = Md5Util.md5(textEntity.subtitleU3dPath + System.currentTimeMillis() + textEntity.font_type + textEntity.title + textEntity.color + glViewWidth + ConfigTextActivity.isRtlLanguage) + ".png";
				String saveSubtitleTextPath = subtitleTextPicDir  + fullName;
				final String [] strTextArray = textEntity.title.split("\n");
				// Starting font size by width: 300 from 2048, 200 from 1440, 120 from 1080; below
				// that 60, or 30 when the title has more than two lines or over 20 characters. The
				// loop below may shrink it further.
				float textSize = 60;
				if(glViewWidth >= 2048){
					textSize = 300;
				}else if(glViewWidth >= 1440){
					textSize = 200;
				}else if(glViewWidth >= 1080){
					textSize = 120;
				}else{
					if(strTextArray.length > 2 || textEntity.title.length() > 20){
						textSize = 30;
					}
				}
				// The bitmap width works out to glViewWidth * subtitleInitScale and the height
				// keeps the text box's ratio; e.g. width 1080, init scale 0.8 and a 500x100 box
				// give scale 1.728 and an 864x173 bitmap.
				float scale = glViewWidth * textEntity.subtitleInitScale / textEntity.subtitleTextWidth;
				int bmpTextWith = Math.round(textEntity.subtitleTextWidth * scale);
				int bmpTextHeight = Math.round(textEntity.subtitleTextHeight * scale);
				bmpText = Bitmap.createBitmap(bmpTextWith, bmpTextHeight, Config.ARGB_8888);
				Canvas canvasText = new Canvas(bmpText);
				canvasText.drawColor(Color.TRANSPARENT);

				Logger.logInfo("SubtitleByStyle", "getSubtitleStyleTextBitMap() width = " + bmpTextWith + " | height = " + bmpTextHeight + " | glViewWidth: " + glViewWidth);
				TextPaint paint = new TextPaint();
				paint.setStyle(Style.FILL);
				paint.setColor(textEntity.color);
				paint.setAntiAlias(true);
				if (textEntity.font_type != null) {
					paint.setTypeface(VideoEditorApplication.getTypeface(textEntity.font_type));
				}
				paint.setFakeBoldText(textEntity.isBold);
				// minus is the wrap width handed to StaticLayout; it starts at the bitmap width
				// and is reduced for skewed text and for edge alignments.
				int minus = bmpTextWith;
				if(textEntity.isSkew){
					paint.setTextSkewX(-0.25f);

					//Prevent skew overflow, minus width
					Rect bounds = new Rect();
					paint.getTextBounds("h", 0,1, bounds);

					minus  = minus - bounds.width();
				}

				if (textEntity.isShadow){
					// The radius follows the starting size, not the shrunk one: 60 gives 3.6.
					float shadowValue = textSize / 50.f * 3;
					paint.setShadowLayer(shadowValue,0,0, Color.parseColor("#7f000000"));
				}
				// Set after setColor, so textAlpha replaces the alpha channel of textEntity.color.
				paint.setAlpha(textEntity.textAlpha);
				Layout.Alignment alignment = Layout.Alignment.ALIGN_CENTER;
				// 1 is the start edge and 3 the end edge, flipped under RTL; 2 and any other value
				// center. Aligning to the opposite edge trims half the width of "h" from minus
				// unless the skew trim already changed it.
				switch (textEntity.subtitleTextAlign){
					case 2:
						alignment = Layout.Alignment.ALIGN_CENTER;
						break;
					case 1:
						if(ConfigTextActivity.isRtlLanguage){
							alignment = Layout.Alignment.ALIGN_OPPOSITE;
							if(bmpTextWith == minus){
								Rect bounds = new Rect();
								paint.getTextBounds("h", 0,1, bounds);
								minus = minus - bounds.width() / 2;
							}
						}else{
							alignment = Layout.Alignment.ALIGN_NORMAL;
						}
						break;
					case 3:
						if(ConfigTextActivity.isRtlLanguage){
							alignment = Layout.Alignment.ALIGN_NORMAL;
						}else{
							alignment = Layout.Alignment.ALIGN_OPPOSITE;
							if(bmpTextWith == minus){
								Rect bounds = new Rect();
								paint.getTextBounds("h", 0,1, bounds);
								minus = minus - bounds.width() / 2;
							}
						}
						break;
				}

				float strSize = textSize;
				StaticLayout staticLayout;
				// Shrink the font until the laid-out text fits the bitmap height
				while (true){
					paint.setTextSize(strSize);
					staticLayout = new StaticLayout(textEntity.title, paint, minus, alignment, 1.0f, 0.0F, false);
					Logger.logInfo("SubtitleByStyle", "getSubtitleStyleTextBitMap() staticLayout.getHeight() = "+staticLayout.getHeight() + " | fontSize = "+strSize);

					// Stops at the first size whose wrapped height fits; steps are 1 until below
					// 6, then 0.1, and the 0.1 floor ends the loop even when nothing fits.
					if(staticLayout.getHeight() <= bmpTextHeight || strSize <= 0.1f){
						break;
					}
					if(strSize < 6){
						strSize = strSize - 0.1f;
					}else{
						strSize = strSize - 1f;
					}
				}
				// Math.abs makes the shift always downward; when the layout is shorter it centers
				// the text, e.g. a 100-high layout in a 173-high bitmap moves down 36.5.
				float translateY = (staticLayout.getHeight() - bmpTextHeight) / 2f;
				canvasText.translate(0f, Math.abs(translateY));
				// Clears no flags and adds anti-aliasing and bitmap filtering to everything the
				// layout draws.
				canvasText.setDrawFilter(new PaintFlagsDrawFilter(0,
						Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
				staticLayout.draw(canvasText);

				out = new FileOutputStream(saveSubtitleTextPath);

				bmpText.compress(Bitmap.CompressFormat.PNG, 100, out);
				Logger.logInfo("SubtitleByStyle", "getSubtitleStyleTextBitMap() ok");

				// Only the file name is stored; the subtitleTextPicDir part is not included.
				textEntity.subtitleTextPath = fullName;
			}

		} catch (Exception e) {
			isSuccess = false;
			e.printStackTrace();
		} finally {
			try {
				if (out != null) {
					out.close();
				}

				if (bmpText != null && !bmpText.isRecycled()) {
					bmpText.recycle();
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return isSuccess;
	}


}
