/*
 * Keeps a text overlay's bitmap, effect and type in step with a SlideTextInfo. updateText creates
 * the layer when given null and reloads the bitmap only when it is missing, recycled, or its path
 * changed. Effect and type are refreshed on every call.
 */
package hl.productor.texture;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.jalvomex.editor.slideshow.entity.SlideTextInfo;
import hl.productor.fxlib.FxItem;

public class TextLayer {
	public int type;
	public String path; //Text image path
	public Bitmap bitmap;
	public Bitmap cachedBitmap;
	
	public boolean dirty;
	public FxItem effect;
	public static TextLayer updateText(TextLayer text, SlideTextInfo textInfo, FxItem textEffect) {
		if (text == null) {
			text = new TextLayer();
		}
		// A textWhRatio of zero or less leaves the bitmap and path untouched.
		if (textInfo.textWhRatio > 0.0) {
			if (text.bitmap == null || text.bitmap.isRecycled() || (text.path == null || !text.path.equals(textInfo.textPath))) {
				if (text.bitmap != null && !text.bitmap.isRecycled()) {
					text.bitmap.recycle();
					text.bitmap = null;
				}
				
				if (!TextUtils.isEmpty(textInfo.textPath)) {
					//load text bitmap
					text.bitmap = BitmapFactory.decodeFile(textInfo.textPath);
					text.path = textInfo.textPath;
				} else {
					// With no text image, a 2 by 1 placeholder keeps the bitmap non-null.
					text.bitmap = Bitmap.createBitmap(2, 1, Bitmap.Config.ARGB_8888);
					text.path = "";
				}
			}
		}
		text.effect = textEffect;
		text.type = textInfo.type;
		return text;
	}

}
