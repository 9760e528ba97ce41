/*
 * ImageView that records where its image came from and reloads from that source when drawing
 * throws. The source can be an ImageLoader with a path, start time and type, a content Uri, or a
 * resource id. setImageResource and setImageURI record their argument before applying it;
 * setImageBitmap does not, so a bitmap set directly has nothing to fall back to. In onDraw the
 * loader wins when one is set, then a resource id if neither a uri nor a path is known, and
 * otherwise the file path.
 */
package com.jalvomex.editor.slideshow.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.jalvomex.editor.slideshow.cache.ImageLoader;
import com.jalvomex.editor.slideshow.tool.Logger;
import com.xvideostudio.videoeditor.activity.Tools;

public class CustomImageView extends ImageView {
	private final String logTag = "CustomImageView";
	private Uri imageUri = null;
	private int imageResId = 0;
	private ImageLoader imageLoader = null;
	private String imagePath = null;
	private int startTime = 0;
	private String type = null;
	private boolean forceRefresh = false;

	public CustomImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
	
		try {
			super.onDraw(canvas);
		} catch (Exception e) {			
			Logger.logInfo(logTag, logTag+"  -> onDraw() Canvas: trying to use a recycled bitmap");
			e.printStackTrace();
			if(null != imageLoader)
			{
				// The loader is asked to redisplay the recorded path into this view, using the
				// recorded start time, type and refresh flag.
				imageLoader.displayImage(imagePath, startTime, this, type, forceRefresh);
			}
			else if(null == imageUri && null == imagePath)
			{
				// Only a positive id is applied; 0 means none was recorded.
				if(imageResId > 0) {
					setImageResource(imageResId);
				}
			}
			else
			{

				String filePath = imagePath;
				if(null == filePath)
				{
					// With no path recorded, the Uri's path is used to tell images from videos.
					filePath = imageUri.getPath();
				}	
				if(null != filePath)
				{

					if(Tools.isImageFile(filePath))
					{
						// Image files are reloaded through the recorded Uri.
						setImageURI(imageUri);
					}
					else
					{
						// Any other file is treated as a video and shown through a generated
						// thumbnail; a null thumbnail leaves the image unchanged.
						Bitmap vBitmap = ThumbnailUtils.createVideoThumbnail(filePath, 1);
	
						if(null != vBitmap)
						{
							setImageBitmap(vBitmap);
						}
					}
				}
			}
		}
	}
	
	public void setImageLoader(ImageLoader imageLoader)
	{
		this.imageLoader = imageLoader;
	}
	
	public void setImageUriExt(Uri uri)
	{
		Logger.logInfo(logTag, logTag+"  -> setImageUriExt() uri:"+uri);
		imageUri = uri;
	}
	
	public void setImageResourceExt(int resId)
	{
		Logger.logInfo(logTag, logTag+"  -> setImageResourceExt() resId:"+resId);
		imageResId = resId;
	}
	
	@Override
	public void setImageBitmap(Bitmap map)
	{
		super.setImageBitmap(map);
	}
	
	@Override
	public void setImageResource(int resId)
	{
		Logger.logInfo(logTag, logTag+"  -> setImageResource() resId:"+resId);
		setImageResourceExt(resId);
		super.setImageResource(resId);
	}
	
	@Override
	public void setImageURI(Uri uri)
	{
		Logger.logInfo(logTag, logTag+"  -> setImageURI() uri:"+uri);
		setImageUriExt(uri);
		super.setImageURI(uri);
	}
	
	public void setImagePath(String imagePath)
	{
		this.imagePath = imagePath;
	}
	
	public void setStartTime(int startTime)
	{
		this.startTime = startTime;
	}
	
	public void setType(String type)
	{
		this.type = type;	
	}
	
	public void setForceRefreshUI(boolean refresh)
	{
		this.forceRefresh = refresh;
	}
}
