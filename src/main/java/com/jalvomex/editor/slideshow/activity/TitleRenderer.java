/*
 * Drives an OpenGL ES surface that looks up the text entity active at a time position of a
 * MediaDatabase clip. onSurfaceChanged sets a pixel-space projection, creates the TextureHelper,
 * records the sizes and sets a refresh flag. onDrawFrame wraps every frame in GlFrame.begin,
 * prepare and end. The first frame after a surface change draws the default texture, and later
 * frames branch on mUpdateMode and mText.
 */
package com.jalvomex.editor.slideshow.activity;

import android.opengl.GLSurfaceView;
import android.opengl.GLU;

import com.jalvomex.editor.slideshow.tool.Logger;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import org.xvideo.videoeditor.database.MediaDatabase;
import org.xvideo.videoeditor.database.TextEntity;

import render.gl.GlConstants;
import render.gl.GlFrame;
import render.gl.TextureHelper;

public class TitleRenderer
  implements GLSurfaceView.Renderer
{
  public static int[] PALETTE = { -1, -1206377, -1546393, -2014654, -1835008, -6351338, -9306112, -1347, -1055115, -1910962, -3687639, -5726956, -8752629, -9253539, -11152328, -15354862, -15431889, -13515134, -14440310, -16614047, -7087635, -10762524, -15357486, -13929274, -16102243, -15261761, -16249471, -4422931, -6073114, -8116524, -8844377, -1289595, -1299105, -3405508, -16777216, -2631721, -5658199, -8750470 };
  TextureHelper mTextureHelper;
  int mTexWidth;
  int mTexHeight;
  /**
   * Holds 1 only while onDrawFrame runs; both of its exit paths reset it to 0.
   */
  public int mDrawing;
  private int mFrameCount;
  private int mWidth;
  private int mHeight;
  private int mSurfaceReady;
  private MediaDatabase mClip;
  /**
   * The last entity found for mTime; it stays unchanged when mClip is null or the current mode
   * skips the lookup.
   */
  private TextEntity mText;
  private int mTime;
  private int mLeft;
  private int mTop;
  private int mRight;
  private int mBottom;
  private int mPosX;
  private int mPosY;
  private boolean mNeedsRefresh;
  /**
   * 0 looks up the text for mTime on each frame; 1 is reset to 0 after one frame; 3 skips one
   * frame, then reverts to 0; any other value persists and skips the lookup.
   */
  private int mUpdateMode;

  @Override
  public void onDrawFrame(GL10 paramGL10)
  {
    this.mDrawing = 1;
    GlFrame.begin(paramGL10);
    GlFrame.prepare(paramGL10);
    if (this.mNeedsRefresh)
    {
      // Cleared before drawing, so only the first frame after each surface change takes this path.
      this.mNeedsRefresh = false;
      this.mTextureHelper.draw(GlConstants.DEFAULT);
    }
    else
    {
      // update mode 3 ends the frame without drawing
      if (this.mUpdateMode == 3)
      {
        // Reverting to 0 makes the skip last one frame; end is still called so begin and end stay
        // paired on this early return.
        this.mUpdateMode = 0;
        GlFrame.end(paramGL10);
        this.mDrawing = 0;
        return;
      }
      Logger.logInfo("VIDEOEDIT", "mUpdateMode " + this.mUpdateMode);
      if (this.mUpdateMode == 0)
      {
        // A negative time such as -40 is written back to the field as 0 before the lookup.
        if (this.mTime < 0)
          this.mTime = 0;
        if (this.mClip != null)
          this.mText = this.mClip.findTextByTime(this.mTime);
      }
      if (this.mText != null)
      {
        Logger.logInfo("onDrawFrame", "title:" + this.mText.title + "Size:" + this.mText.size + "," + this.mText.start_time + "," + this.mText.end_time);
        int color = this.mText.color;
        // The 50 and 30 fallbacks are written into the entity itself, so they persist beyond this
        // frame.
        if (this.mText.text_width <= 0)
          this.mText.text_width = 50;
        if (this.mText.text_height <= 0)
          this.mText.text_height = 30;
        if (this.mUpdateMode == 1)
        {
          Logger.logInfo("VIDEOEDIT", "forceUpdate0 text title:" + this.mText.title + "time:" + this.mText.start_time + "-" + this.mText.end_time);
          if ((this.mPosX > 0) && (this.mPosY > 0) && (this.mRight - this.mLeft > 0) && (this.mBottom - this.mTop > 0))
            Logger.logInfo("VIDEOEDIT", "forceUpdate text title:" + this.mText.title + "time:" + this.mText.start_time + "-" + this.mText.end_time);
          else
            Logger.logInfo("VIDEOEDIT", "abnormal position " + this.mPosX + ":" + this.mPosY + ":" + (this.mRight - this.mLeft) + ":" + (this.mBottom - this.mTop));
          Logger.logInfo("VIDEOEDIT", "forceUpdate final size:" + this.mText.size + "title:" + this.mText.title + " pngpath:");
        }
      }
      else
      {
        this.mTextureHelper.draw(GlConstants.DEFAULT);
      }
      if (this.mUpdateMode == 1)
        this.mUpdateMode = 0;
    }
    GlFrame.end(paramGL10);
    this.mDrawing = 0;
  }

  /**
   * Takes a truncated log2 as a guess, then rounds up: 480 gives 8.9, so i is 8, 256 is too small
   * and 512 is returned. Zero or negative input gives 1 because the shift count ends up as 0.
   */
  private int nextPowerOfTwo(int paramInt)
  {
    int i = Double.valueOf(Math.log(paramInt) / Math.log(2.0D)).intValue();
    if (1 << i >= paramInt)
      return 1 << i;
    return 1 << i + 1;
  }

  @Override
  public void onSurfaceChanged(GL10 paramGL10, int paramInt1, int paramInt2)
  {
    paramGL10.glViewport(0, 0, paramInt1, paramInt2);
    // Passing the height as bottom and 0 as top puts the origin at the top-left with y growing
    // downward; the matrix mode selected next is reset to identity.
    paramGL10.glMatrixMode(5889);
    paramGL10.glLoadIdentity();
    GLU.gluOrtho2D(paramGL10, 0.0F, paramInt1, paramInt2, 0.0F);
    paramGL10.glMatrixMode(5888);
    paramGL10.glLoadIdentity();
    this.mTextureHelper = new TextureHelper(paramGL10);
    this.mFrameCount = 0;
    this.mWidth = paramInt1;
    this.mHeight = paramInt2;
    // Texture sizes round up to powers of two, so 720 by 1280 gives 1024 by 2048.
    this.mTexWidth = nextPowerOfTwo(this.mWidth);
    this.mTexHeight = nextPowerOfTwo(this.mHeight);
    this.mSurfaceReady = 1;
    this.mNeedsRefresh = true;
  }

  @Override
  public void onSurfaceCreated(GL10 paramGL10, EGLConfig paramEGLConfig)
  {
    paramGL10.glClearColor(0.0F, 0.0F, 0.0F, 1.0F);
    paramGL10.glHint(3152, 4353);
    paramGL10.glShadeModel(7425);
    paramGL10.glClearDepthf(1.0F);
    paramGL10.glEnable(2929);
    paramGL10.glDepthFunc(515);
  }
}
