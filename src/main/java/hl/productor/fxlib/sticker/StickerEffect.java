/*
 * Draws one still-image or animated GIF sticker over video as a textured quad through OpenGL ES
 * shaders. Callers pass settings through setParameter, and its "end" key decodes a still image
 * into currentBitmap when anything changed. On each draw call the code picks the GIF frame for the
 * current time, uploads currentBitmap to the BlendFilter texture while needsRefresh is set, then
 * sets uniforms for position, size, rotation and drift and draws the quad. Bitmaps and GIF frames
 * are cached by resource id or path. The path-keyed GIF cache is static and shared by all
 * instances and by loadGifTrack, and releaseResources recycles and empties all four caches.
 */
package hl.productor.fxlib.sticker;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.Rect;
import android.opengl.GLES20;
import android.text.TextUtils;

import com.jalvomex.editor.slideshow.VideoEditorApplication;
import com.jalvomex.editor.slideshow.audio.FileManager;
import com.jalvomex.editor.slideshow.gif.GifInfo;
import com.jalvomex.editor.slideshow.gifdecoder.GifFrame;
import com.jalvomex.editor.slideshow.tool.Logger;
import com.jalvomex.editor.slideshow.util.GifStickerLoader;
import hl.productor.fxlib.BlendFilter;
import hl.productor.fxlib.Effect;
import hl.productor.fxlib.FxConfig;
import hl.productor.fxlib.Quad;
import hl.productor.fxlib.ShaderProgram;
import hl.productor.player.VideoPlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class StickerEffect extends Effect {
	private static String TAG = "StickerFx";
	Path clipPath = null;
	
	/**
	 * Static, so every instance and loadGifTrack share it; releaseResources on any one instance
	 * recycles and empties it for all of them.
	 */
	static public HashMap<String,GifInfo> gifTrackCacheByPath = new HashMap<String,GifInfo>();
	
	int resId;
	String path;
	
	String type;
	float anchorX = 0.5f;
	float rotation =0f ;
	float posX = 0f ,posY = 0f;
	/**
	 * Parsed from moveStr; each row holds start time, end time, x and y. Null means the sticker
	 * stays at posX and posY.
	 */
	float[][] moveKeyframes= null;
	
	String moveStr;
	
	float width = 0f,height = 0f;
	float startTime = 0f, endTime = 0f;
	int fadeShow = 0;
	int doodle = 0;
	float speedX=0f,speedY=0f;
	
	String name;
	
	/**
	 * Recycles every cached bitmap and GIF frame and empties the caches, including the shared
	 * static GIF cache, so a currentBitmap taken from them must not be drawn again until it is
	 * reloaded.
	 */
	public void releaseResources(){
		recycleBitmapsById();
		recycleBitmapsByPath();
		recycleGifsById();
		recycleGifsByPath();
		
		System.gc();
	}
	
	@SuppressWarnings("unchecked")
	private void recycleGifsById(){
		if(gifTrackCacheById != null && gifTrackCacheById.size() > 0){
			Iterator iter = gifTrackCacheById.entrySet().iterator(); 
			while (iter.hasNext()) { 
				Map.Entry entry = (Map.Entry) iter.next(); 
				Object val = entry.getValue();
				if(val != null){
					GifInfo info = (GifInfo) val;
					if(info != null){
						ArrayList<GifFrame> frames = info.frames;
						if(frames != null){
							int len = frames.size();
							for(int i = 0; i < len && i < info.loopCount; i++){
								Bitmap tmp = frames.get(i).bitmap;
								if(tmp != null && !tmp.isRecycled())
									tmp.recycle();
							}
						}
					}
				}
				// Removing through the iterator lets the map be emptied while it is walked, and
				// entries with null values are removed too.
				iter.remove();
			}
		}
	}
	
	@SuppressWarnings("unchecked")
	private void recycleGifsByPath(){
		if(gifTrackCacheByPath != null && gifTrackCacheByPath.size() > 0){
			Iterator iter = gifTrackCacheByPath.entrySet().iterator(); 
			while (iter.hasNext()) { 
				Map.Entry entry = (Map.Entry) iter.next(); 
				Object val = entry.getValue();
				if(val != null){
					GifInfo info = (GifInfo) val;
					if(info != null){
						ArrayList<GifFrame> frames = info.frames;
						if(frames != null){
							int len = frames.size();
							for(int i = 0; i < len && i < info.loopCount; i++){
								Bitmap tmp = frames.get(i).bitmap;
								if(tmp != null && !tmp.isRecycled())
									tmp.recycle();
							}
						}
					}
				}
				iter.remove();
			}
		}
	}
	
	@SuppressWarnings("unchecked")
	private void recycleBitmapsById(){
		if(bitmapCacheById != null && bitmapCacheById.size() > 0){
			Iterator iter = bitmapCacheById.entrySet().iterator(); 
			while (iter.hasNext()) { 
				Map.Entry entry = (Map.Entry) iter.next(); 
				Object val = entry.getValue();
				if(val != null){
					Bitmap tmp = (Bitmap) val;
					if(tmp != null && !tmp.isRecycled())
						tmp.recycle();
				}
				iter.remove();
			}
		}
	}
	
	@SuppressWarnings("unchecked")
	private void recycleBitmapsByPath(){
		if(bitmapCacheByPath != null && bitmapCacheByPath.size() > 0){
			Iterator iter = bitmapCacheByPath.entrySet().iterator(); 
			while (iter.hasNext()) { 
				Map.Entry entry = (Map.Entry) iter.next(); 
				Object val = entry.getValue();
				if(val != null){
					Bitmap tmp = (Bitmap) val;
					if(tmp != null && !tmp.isRecycled())
						tmp.recycle();
				}
				iter.remove();
			}
		}
	}
	
	/**
	 * Static: each constructor overwrites them, so the size given to the most recently constructed
	 * instance applies to every instance's draw.
	 */
	static int screenWidth,screenHeight;
	public static void setScreenSize(int width,int height){
		screenWidth = width;
		screenHeight = height;
	}
	
	Bitmap currentBitmap = null;
	Canvas canvas = null;
	Rect rect = null;
	float progress = 0f;
	
	String label = "";
	
	/**
	 * Per-instance still-image caches; loadStickerBitmap fills them and releaseResources recycles
	 * them.
	 */
	HashMap<Integer, Bitmap> bitmapCacheById = new HashMap<Integer, Bitmap>();
	HashMap<String, Bitmap> bitmapCacheByPath = new HashMap<String, Bitmap>();
	
	HashMap<String, Bitmap> tempBitmapCache = new HashMap<String, Bitmap>();
	
	BlendFilter blendFilter = null;
	Quad quad = null;
	ShaderProgram shader = null;
	ShaderProgram secondaryShader = null;
	HashMap<Integer, GifInfo> gifTrackCacheById = new HashMap<Integer, GifInfo>();
	
	public StickerEffect(int width,int height){
		setScreenSize(width, height);
		quad = new Quad(2f, 2f);
		
		// Fragment stage: samples the sticker texture and, when doodleOrNot is 1, replaces its
		// alpha with the mean alpha of the 24 neighbours in a 5x5 block spaced 0.001 apart in
		// texture units. That mean is stretched around 0.9 and clamped, so a mean of 0.8 gives
		// (0.8-0.9)*2+0.9 = 0.7. The result is then scaled by fadeAlpha from the vertex stage.
		String fShaderStr =
				"// WaterMarkEffect;\n" + 
				"varying float fadeAlpha;\n" +
				"uniform int doodleOrNot;\n" +
				" \t\tfloat gauss_fuzzy(int Rank, sampler2D s1, vec2 tex, float dis_offset_x, float dis_offset_y){\n" +
				"\t\t  float resultAlpha = 0.0;\n\n" + 
				
				"\t\t  for(int i = -2; i <= 2; i++){\n" +
				"\t\t  \tfor(int j = -2; j <= 2; j++){\n" +
				"\t\t  \t\tif(i==0&&j==0)continue;\n" +
				"\t\t  \t\n" +
				"\t\t  \t\tvec2 texOffset;\n" +
				"\t\t  \t\ttexOffset.x = tex.x + float(i)*dis_offset_x;\n" +
				"\t\t  \t\ttexOffset.y = tex.y + float(j)*dis_offset_y;\n" +
				"\t\t  \t\t\n" +
				"\t\t  \t\tresultAlpha += texture2D(s1, texOffset).w;\n" +
				"\t\t  \t}\n" +
				"\t\t  }\n" +
				"\t\t  \n" +
				"\t\t  float R2= float((2*2+1)*(2*2+1));\n" +
				"\t\t  resultAlpha/=(R2 - 1.0);\n" +
				"\t\t  float s=0.9;\n" +
				"\t\t  resultAlpha=(resultAlpha-s)*2.0+s;\n" +
				"\t\t  if(resultAlpha>1.0)resultAlpha=1.0;\n" +
				"\t\t  if(resultAlpha<0.0)resultAlpha=0.0;\n\n" + 
				
				"\t\t  return resultAlpha;\n" + 
				
				"\t\t}\n" +
				"\t\tvoid main(){\n" +
				"\t\t\tvec4 c2 = texture2D(hl_images[0], hlf_texcoord);\n" + 
				"\t\t\t\n" +
				"\t\t\tif(doodleOrNot == 1){\n" +
				"\t\t\t\tfloat alp = gauss_fuzzy(1, hl_images[0], hlf_texcoord, 0.001, 0.001);\n" +
				"\t\t\t\tc2.w = alp;\n" + 
				"\t\t\t}\n" +
				"\t\t\t\n" +
				"\t\t\tc2.w *= fadeAlpha;\n" + 
				"\t\t\tgl_FragColor = c2;\n" + 
				"\t\t}\n";
		
		// Vertex stage: scales each quad vertex by half the sticker size in pixels, rotates it,
		// offsets it by move with y flipped against view_size.y, and maps pixels to clip space.
		// For view_size 1000x800 and move (500,200), the centre vertex lands at (500,600) and then
		// at clip (0, 0.5). A drift of speedx and speedy clip units per time unit is added after
		// mapping. With fading on and fade_time 0.5, fadeAlpha at time 0.25 is 0.5.
		String vShaderStr =
		"uniform float speedx;\n"
		+ "uniform float speedy;\n"
		+ "uniform vec2 move;\n"
		+ "uniform vec2 size;\n"
		+ "uniform vec2 view_size;\n"
		+ "uniform float rotation;"
		
		+ "vec2 rotate(vec2 pos,float r){\n"
		+ "vec2 tuv=vec2(0,0);\n"
		+ "float cs=cos(r);\n"
		+ "float si=sin(r);\n"
		+ "\ttuv.x=pos.x*cs-pos.y*si;\n"
		+ "\ttuv.y=pos.x*si+pos.y*cs;\n"
		+ "return tuv;\n"
		+ "}\n"
		
		+ "uniform int isFadeEnable;\n"
		+ "varying float fadeAlpha;\n"
		+ "uniform float fade_time;\n"
		+ "void main(){\n"
		+ "fadeAlpha = 1.0;\n"
		+ "if(isFadeEnable != 0){\n"
		+ "   if(time < fade_time){\n"
		+ "       fadeAlpha = time / fade_time;\n"
		+ "   }else if(time > duration - fade_time){\n"
		+ "       fadeAlpha = (duration - time) / fade_time;\n"
		+ "   }\n"
		+ "}\n"
		
		+ "vec4 pos=vec4(hlv_position.xyz,1);\n"
		+ "pos.z*=0.001;\n"
		
		+ "pos.x*=size.x*0.5;\n"
		+ "pos.y*=size.y*0.5;\n"
		+ "pos.xy=rotate(pos.xy,rotation);\n"
		+ "pos.xy+=vec2(move.x,(view_size.y-move.y));\n"
		+ "pos.x=((pos.x/view_size.x)-0.5)*2.0;\n"
		+ "pos.y=((pos.y/view_size.y)-0.5)*2.0;\n"
				
		+ "float uvx=hlv_texcoord.x;\n"
		+ "float uvy=hlv_texcoord.y;\n"
		
		+ "gl_Position=pos + vec4(speedx * time, speedy * time, 0.0, 0.0);\n"
		+ "hlf_texcoord=vec2(uvx,1.0-uvy);\n"
		+ "}\n";
		
		shader = new ShaderProgram(vShaderStr, fShaderStr);
		
		secondaryShader = new ShaderProgram();
		
		blendFilter = new BlendFilter();
		// Slot 1 of the inherited filters array; applyFilter uploads into this filter and draw
		// binds it for sampling.
		filters[1] = blendFilter;
	}
	
	// Upload the current bitmap; keep the refresh flag set while the upload fails.
	void applyFilter() {
		// needsRefresh is set by setParameter on any change and by selectGifFrame on every call
		// for GIF stickers, so GIF frames are re-uploaded on each draw.
		if(needsRefresh){
			needsRefresh = blendFilter.updateFromBitmap(currentBitmap, false) ? false:true;
		}
	}
	
	/**
	 * For GIF stickers, sets currentBitmap to the frame for currentTime, and a resource id above
	 * zero takes precedence over path. On a cache miss it starts GifStickerLoader and caches the
	 * still-filling GifInfo at once, so later calls reuse it. It then blocks the calling thread in
	 * 20 ms sleeps until the first frame appears or about two seconds pass.
	 */
	void selectGifFrame(){
		if(resId > 0){
			if(type != null && type.equals("gif")){
				if(gifTrackCacheById != null){
					if(gifTrackCacheById.containsKey(resId)){
						GifInfo info = gifTrackCacheById.get(resId);
						if(info != null && info.frames.size() > 0){
							ArrayList<GifFrame> frames = info.frames;
							
							// Time in milliseconds, wrapped modulo frameCount when that is
							// nonzero. At currentTime 1.25 with frameCount 1000 this gives 250,
							// and with three frames of delay 100 the loop below stops at index 2,
							// where the running sum 300 first exceeds 250.
							int mTimeStamp = (int) (currentTime * 1000);
							int duration = mTimeStamp;
							if (info.frameCount != 0) {
								duration = mTimeStamp % info.frameCount;
							}
							
							// First frame whose accumulated delay passes the elapsed time, else the last frame.
							int curRenderIndex = 0;
							int renderTime = 0;
							for (int i = 0, size = frames.size(); i < size; i++) {
								GifFrame frame = frames.get(i);
								renderTime += frame.delay;
								curRenderIndex = i;
								if (renderTime > duration) {
									break;
								}
							}
							
							Logger.logInfo(null, "stickerFX size:" + frames.size() + " duration:" + info.frameCount + " curRenderIndex:" + curRenderIndex
									+ " delay:" + frames.get(curRenderIndex).delay);
							
							Bitmap tmp = frames.get(curRenderIndex).bitmap;
							// A null frame bitmap keeps the previous currentBitmap on screen.
							if(tmp != null){
								Logger.logInfo(null, "stickerFX tmp is not null~");
								currentBitmap = tmp;
							}else{
								Logger.logInfo(null, "stickerFX tmp is null~");
							}
						}
					}else{
						GifInfo info = new GifInfo();
						info.frames = new ArrayList<GifFrame>();
						GifStickerLoader loader = new GifStickerLoader(VideoEditorApplication.appContext, info);
						loader.loadGifFromResource(resId);
						gifTrackCacheById.put(resId, info);
						
						// Wait until the loader delivers the first frame, at most about two seconds.
						long start = System.currentTimeMillis();
						while (info.frames.size() == 0 && System.currentTimeMillis() - start <= 2000) {
							try {
								Thread.sleep(20);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						if (info.frames.size() > 0) {
							currentBitmap = info.frames.get(0).bitmap;
						}
					}
				}
				// Set on every call for a GIF sticker, even when the chosen frame is unchanged.
				needsRefresh = true;
			}
		}else if(path != null){
			if(type != null && type.equals("gif")){
				if(gifTrackCacheByPath != null){
					if(gifTrackCacheByPath.containsKey(path)){
						GifInfo info = gifTrackCacheByPath.get(path);
						if(info != null && info.frames.size() > 0){
							ArrayList<GifFrame> frames = info.frames;
							
							int mTimeStamp = (int) (currentTime * 1000);
							int duration = mTimeStamp;
							if (info.frameCount != 0) {
								duration = mTimeStamp % info.frameCount;
							}
							
							// First frame whose accumulated delay passes the elapsed time, else the last frame.
							int curRenderIndex = 0;
							int renderTime = 0;
							for (int i = 0, size = frames.size(); i < size; i++) {
								GifFrame frame = frames.get(i);
								renderTime += frame.delay;
								curRenderIndex = i;
								if (renderTime > duration) {
									break;
								}
							}
							
							Logger.logInfo(null, "stickerFX size:" + frames.size() + " duration:" + info.frameCount + " curRenderIndex:" + curRenderIndex
									+ " delay:" + frames.get(curRenderIndex).delay);
							
							Bitmap tmp = frames.get(curRenderIndex).bitmap;
							if(tmp != null){
								Logger.logInfo(null, "stickerFX tmp is not null~");
								currentBitmap = tmp;
							}else{
								Logger.logInfo(null, "stickerFX tmp is null~");
							}
						}
					}else{
						GifInfo info = new GifInfo();
						info.frames = new ArrayList<GifFrame>();
						GifStickerLoader loader = new GifStickerLoader(VideoEditorApplication.appContext, info);
						loader.loadGifFromPath(path);
						gifTrackCacheByPath.put(path, info);
						
						// Wait until the loader delivers the first frame, at most about two seconds.
						long start = System.currentTimeMillis();
						while (info.frames.size() == 0 && System.currentTimeMillis() - start <= 2000) {
							try {
								Thread.sleep(20);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						if (info.frames.size() > 0) {
							currentBitmap = info.frames.get(0).bitmap;
						}
					}
				}
				needsRefresh = true;
			}
		}
	}
	
	/**
	 * Returns the cached GifInfo for path, or starts loading it, caches it, and waits in 20 ms
	 * sleeps until its ended flag is set or about two seconds pass. After the timeout the returned
	 * info may still be filling, and a cached entry is returned whether or not its loading
	 * finished.
	 */
	public static GifInfo loadGifTrack(String path){
		GifInfo info = null;
		if(gifTrackCacheByPath != null && gifTrackCacheByPath.containsKey(path)){
			info = gifTrackCacheByPath.get(path);
			return info;
		}
		info = new GifInfo();
		try {
			info.frames = new ArrayList<GifFrame>();
			
			GifStickerLoader loader = new GifStickerLoader(VideoEditorApplication.appContext, info);
			loader.loadGifFromPath(path);

			if(gifTrackCacheByPath != null){
				gifTrackCacheByPath.put(path, info);
			}
			// Wait for decoding to finish, at most about two seconds.
			long start = System.currentTimeMillis();
			while (!info.ended) {
				try {
					Thread.sleep(20);
					if (System.currentTimeMillis() - start > 2000) {
						return info;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return info;
	}
	
	/**
	 * Decodes the still image for non-GIF stickers into currentBitmap, reusing the per-instance
	 * caches, and a resource id above zero wins over path. setParameter calls it on the "end" key
	 * when a parameter changed.
	 */
	void loadStickerBitmap(){		
		boolean isInCache = false;
		if(resId > 0){
			if(type == null || !type.equals("gif")){
				if(bitmapCacheById != null){
					if(bitmapCacheById.containsKey(resId)){
						currentBitmap = bitmapCacheById.get(resId);
					}else{
						currentBitmap = FileManager.loadBitmapResource(resId);
						bitmapCacheById.put(resId, currentBitmap);
					}
				}
			}
		}else if(path != null){
			if(type == null || !type.equals("gif")){
				if(bitmapCacheByPath != null){
					Bitmap bitmap;
					if(bitmapCacheByPath.containsKey(path)){
						bitmap = bitmapCacheByPath.get(path);
						isInCache = true;
					}else{
						BitmapFactory.Options opts = new BitmapFactory.Options();
						// Mutable so the border pass below can call setPixel, which throws
						// IllegalStateException on an immutable bitmap.
						opts.inMutable = true;

						Bitmap decoded = FileManager.decodeBitmap(path, opts);
						// A failed decode returns early and leaves currentBitmap unchanged.
						if(decoded == null)
							return;
						int w = decoded.getWidth();
						// Force an even width.
						if(w % 2 != 0){
							int h = decoded.getHeight();
							// For example, a 101-pixel-wide image becomes 100 wide at the same
							// height, and the odd-width original is recycled.
							bitmap = Bitmap.createScaledBitmap(decoded, w - 1, h, false);
							if(!decoded.isRecycled()){
								decoded.recycle();
							}
							if(bitmap != null){
								Logger.logInfo(null, "StickerFx.DrawContent w:"+ w + " h:" + h + " w2:" + bitmap.getWidth() + " h2:" + bitmap.getHeight());
							}
						}else{
							bitmap = decoded;
						}
						bitmapCacheByPath.put(path, bitmap);
						isInCache = false;
					}
					currentBitmap = bitmap;
					Logger.logInfo("", "STICKER-----BITMAP" + currentBitmap.getWidth() * currentBitmap.getHeight() * 4);
					// Only a freshly decoded bitmap goes through this pass, because the pass edits
					// the cached bitmap in place.
					if(!isInCache){
						// Soften the border: clear the outermost pixels and fade the next two rows and columns.
						int w = currentBitmap.getWidth();
						int h = currentBitmap.getHeight();
						try {
							for (int i = 0; i < w; i++) {
								if (currentBitmap.getPixel(i, 1) != Color.TRANSPARENT) {
									currentBitmap.setPixel(i, 0, Color.TRANSPARENT);
								}
								if (currentBitmap.getPixel(i, h - 1) != Color.TRANSPARENT) {
									currentBitmap.setPixel(i, h - 1, Color.TRANSPARENT);
								}
								int pixel = currentBitmap.getPixel(i, 1);
								if (pixel != Color.TRANSPARENT) {
									pixel = 0x00ffffff & pixel;
									// Keeps the RGB bits and sets alpha to 0x54 (84 of 255, about
									// one third); the next ring inward gets 0xa8 (168, about two
									// thirds).
									pixel = 0x54000000 | pixel;
									currentBitmap.setPixel(i, 1, pixel);
								}
								pixel = currentBitmap.getPixel(i, h - 2);
								if (pixel != Color.TRANSPARENT) {
									pixel = 0x00ffffff & pixel;
									pixel = 0x54000000 | pixel;
									currentBitmap.setPixel(i, h - 2, pixel);
								}
								pixel = currentBitmap.getPixel(i, 2);
								if (pixel != Color.TRANSPARENT) {
									pixel = 0x00ffffff & pixel;
									pixel = 0xa8000000 | pixel;
									currentBitmap.setPixel(i, 2, pixel);
								}
								pixel = currentBitmap.getPixel(i, h - 3);
								if (pixel != Color.TRANSPARENT) {
									pixel = 0x00ffffff & pixel;
									pixel = 0xa8000000 | pixel;
									currentBitmap.setPixel(i, h - 3, pixel);
								}
							}
							// The column loops use narrower row ranges, so corner pixels already
							// set by the row loop above are not changed again.
							for (int i = 1; i < h - 1; i++) {
								if (currentBitmap.getPixel(0, i) != Color.TRANSPARENT) {
									currentBitmap.setPixel(0, i, Color.TRANSPARENT);
								}
								if (currentBitmap.getPixel(w - 1, i) != Color.TRANSPARENT) {
									currentBitmap.setPixel(w - 1, i, Color.TRANSPARENT);
								}
							}
							for (int i = 2; i < h - 2; i++) {
								int pixel = currentBitmap.getPixel(1, i);
								if (pixel != Color.TRANSPARENT) {
									pixel = 0x00ffffff & pixel;
									pixel = 0x54000000 | pixel;
									currentBitmap.setPixel(1, i, pixel);
								}
								pixel = currentBitmap.getPixel(w - 2, i);
								if (pixel != Color.TRANSPARENT) {
									pixel = 0x00ffffff & pixel;
									pixel = 0x54000000 | pixel;
									currentBitmap.setPixel(w - 2, i, pixel);
								}
							}
							for (int i = 3; i < h - 3; i++) {
								int pixel = currentBitmap.getPixel(2, i);
								if (pixel != Color.TRANSPARENT) {
									pixel = 0x00ffffff & pixel;
									pixel = 0xa8000000 | pixel;
									currentBitmap.setPixel(2, i, pixel);
								}
								pixel = currentBitmap.getPixel(w - 3, i);
								if (pixel != Color.TRANSPARENT) {
									pixel = 0x00ffffff & pixel;
									pixel = 0xa8000000 | pixel;
									currentBitmap.setPixel(w - 3, i, pixel);
								}
							}
						}catch (IllegalStateException e) {
							e.printStackTrace();
						}catch (IllegalArgumentException e) {
							e.printStackTrace();
						}catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
	}
	
	float currentTime = 0f;
	
	// Keyframes are {start, end, x, y}; clamps to the first and last keyframe.
	private float[] findKeyframe(float time){
		// Between the first start and the last end, the loop returns the first keyframe whose end
		// exceeds time. With rows ending at 1, 3 and 5, time 2 returns the second row. Null is
		// returned only when there are no keyframes.
		if(moveKeyframes != null && moveKeyframes.length > 0){
			float[] last = moveKeyframes[0];
			if(time <= last[0]){
				return last;
			}else{
				float firstStart = last[0];
				last = moveKeyframes[moveKeyframes.length - 1];
				if(time >= last[1]){
					return last;
				}else{
					for(float[] f : moveKeyframes){
						if(time >= firstStart && time < f[1])
							return f;
					}
				}
			}
		}
		return null;
	}
	
	/**
	 * Enlargement factor applied to a sticker named WaterMark when player scaling is on and
	 * isProVersion returns false.
	 */
	static final float scaler = 1.5f;
	
	/**
	 * Per frame: picks the GIF frame, uploads it, then sets uniforms and draws the quad with
	 * blending enabled. selectGifFrame must run before applyFilter so that a new frame reaches the
	 * texture in the same draw.
	 */
	@Override
	protected void draw(float time) {
		currentTime = time;
		
		selectGifFrame();
		
		applyFilter();
		GLES20.glEnable(GLES20.GL_BLEND);
		shader.applyUniforms();
		
		float drawX = posX;
		float drawY = posY;
		
		// Keyframe times are on the sticker's own timeline, so the local time is offset by
		// startTime.
		float[] keyframe = findKeyframe(startTime + time);
		if(keyframe != null){
			drawX = keyframe[2];
			drawY = keyframe[3];
		}
		
		float w = width;
		float h = height;
		int sw = screenWidth;
		int sh = screenHeight;
		
		if (VideoPlayer.scaleEnabled) {
			float rate = 1;
			if(name != null && name.equalsIgnoreCase("WaterMark") && !VideoEditorApplication.isProVersion()){
				rate = scaler;
			}
			w *= VideoPlayer.scaleX * rate;
			h = rate * VideoPlayer.scaleY * h;

			// With width 100, scaleX 2 and rate 1.5, w becomes 300 and drawX becomes 2*drawX - 50,
			// which is half of the extra 100 pixels.
			drawX = drawX * VideoPlayer.scaleX;
			drawY = drawY * VideoPlayer.scaleY;
			
			// Keep the enlarged sticker centred on its original position.
			drawX = drawX - (w - width * VideoPlayer.scaleX) / 2;
			drawY = drawY - (h - height * VideoPlayer.scaleY) / 2;
		
			sw = (int) (sw * VideoPlayer.scaleX);
			sh = (int) (sh * VideoPlayer.scaleY);
		}else{
			// With 2 tracks, a 1280x720 view becomes 640x360 and every sticker size and position
			// halves. Their ratios, which set the clip-space position in the vertex shader, stay
			// the same apart from integer rounding of the view size.
			int trackCount = FxConfig.getDefaultTrackCount();
			if(trackCount != 1){
				h /= trackCount;
				sw /= trackCount;
				sh /= trackCount;
				w /= trackCount;
				drawY /= trackCount;
				drawX /= trackCount;
			}
		}
		shader.setUniform2f("move", drawX, drawY);
		shader.setUniform2f("view_size", sw, sh);
		shader.setUniform2f("size", w, h);
		// Scales degrees by about pi/180 so the shader's sin and cos get radians.
		shader.setUniform1f("rotation", 0.017477F * this.rotation);
		shader.setUniform1i("isFadeEnable", 0);
		shader.setTimeUniform(time);		
		shader.setUniform1f("speedx", speedX);
		shader.setUniform1f("speedy", speedY);		
		shader.setUniform1i("doodleOrNot", doodle);
		
		// Binds the BlendFilter texture that applyFilter uploads to, at slot 0.
		shader.bindTexture(0, blendFilter);
		quad.draw();
		shader.unbind();
		GLES20.glDisable(GLES20.GL_BLEND);
	}
	
	/**
	 * Set when a parameter or GIF frame changes and cleared by applyFilter only after a successful
	 * upload. It also decides whether the "end" key loads the bitmap.
	 */
	boolean needsRefresh = false;
	
	/**
	 * Keys are compared with ==, so they match only when the caller passes the same String
	 * instances as these literals, such as other compile-time constants. Each key parses its
	 * value, stores it if different and sets needsRefresh. A numeric value that fails to parse
	 * throws NumberFormatException. Sending "end" after the other keys loads the still image when
	 * anything changed.
	 */
	@Override
	public void setParameter(String key, String value) {
		
		if(key == "stickerName"){
			if(name == null || !name.equals(value)){
				name = value;
				needsRefresh = true;
			}
		}else if(key == "stickerPath"){
			if(path == null || !path.equals(value)){
				path = value;
				needsRefresh = true;
			}
		}else if(key == "stickerResId"){
			if(resId != Integer.parseInt(value)){
				resId = Integer.parseInt(value);
				needsRefresh = true;
			}
		}else if(key == "stickerRotation"){
			if(rotation != Float.parseFloat(value)){
				rotation = Float.parseFloat(value);
				needsRefresh = true;
			}
		}else if(key == "stickerPosX"){
			if(posX != Float.parseFloat(value)){
				posX = Float.parseFloat(value);
				needsRefresh = true;
			}
		}else if(key == "stickerPosY"){
			if(posY != Float.parseFloat(value)){
				posY = Float.parseFloat(value);
				needsRefresh = true;
			}
		}else if(key == "stickerMoveStr"){
			if(moveStr == null || !moveStr.equals(value)){
				moveStr = value;
				if(TextUtils.isEmpty(moveStr)){
					moveKeyframes = null;
				}else{
					// Format: "start_end_x_y,start_end_x_y,..."
					String[] keyframes = moveStr.split(",");
					moveKeyframes = new float[keyframes.length][4];
					String[] keyframe = null;
					float[] f = null;
					for(int i = 0;i < keyframes.length;++i){
						String k = keyframes[i];
						keyframe = k.split("_");
						f = new float[4];
						for(int j = 0;j < keyframe.length;++j){
							f[j] = Float.parseFloat(keyframe[j]);
						}
						moveKeyframes[i] = f;
					}
				}
				needsRefresh = true;
			}
		}else if(key == "stickerWidth"){
			if(width != Float.parseFloat(value)){
				width = Float.parseFloat(value);
				needsRefresh = true;
			}
		}else if(key == "stickerHeight"){
			if(height != Float.parseFloat(value)){
				height = Float.parseFloat(value);
				needsRefresh = true;
			}
		}else if(key == "stickerStartTime"){
			if(startTime != Float.parseFloat(value)){
				startTime = Float.parseFloat(value);
				needsRefresh = true;
			}
		}else if(key == "stickerEndTime"){
			if(endTime != Float.parseFloat(value)){
				endTime = Float.parseFloat(value);
				needsRefresh = true;
			}	
		}else if(key == "stickerType"){
			if(type == null || !type.equals(value)){
				type = value;
				needsRefresh = true;
			}
		}else if(key == "isFadeShow"){
			if(fadeShow != Integer.parseInt(value)){
				fadeShow = Integer.parseInt(value);
				needsRefresh = true;
			}
		}else if(key == "doodleOrNot"){
			if(doodle != Integer.parseInt(value)){
				doodle = Integer.parseInt(value);
				needsRefresh = true;
			}
		}else if(key == "end"){
			// needsRefresh stays set after loading, so the next draw uploads the new bitmap.
			if(needsRefresh){
				loadStickerBitmap();
			}
		}
	}
}
