/*
 * Effect that colour-grades the incoming frame through three lookup images. A vignette image,
 * sampled at each pixel's own position in hl_images[1], steers a per-channel remap through the
 * overlay map in hl_images[2]. A per-channel curve in hl_images[3] is then applied. The bitmaps
 * are decoded from drawables and uploaded lazily in drawFrame, each recycled once its upload
 * succeeds, so drawing needs a current GL context.
 */
package hl.productor.fxlib.sticker;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.jalvomex.editor.slideshow.R;
import com.jalvomex.editor.slideshow.VideoEditorApplication;

import hl.productor.fxlib.BlendFilter;
import hl.productor.fxlib.Effect;
import hl.productor.fxlib.Quad;
import hl.productor.fxlib.ShaderProgram;

public class SierraFilter extends Effect{

    ShaderProgram program=null;
    Quad quad=null;
    BlendFilter blackboardTexture=null;
    BlendFilter overlayTexture=null;
    BlendFilter gradientTexture=null;
    Bitmap blackboardBitmap=null;
    Bitmap overlayBitmap=null;
    Bitmap gradientBitmap=null;
    /**
     * Despite the field names, the "blackboard" slot here holds the vignette image; each flag
     * clears once its texture accepts the bitmap.
     */
    boolean blackboardPending=true;
    boolean overlayPending=true;
    boolean gradientPending=true;

    public SierraFilter(){
        effectType = 0;
        quad =new Quad(2f,2f);
        // The curve lookups use rows 0.16666, 0.5 and 0.83333, the middles of three equal
        // horizontal bands for red, green and blue.
        program = new ShaderProgram("","uniform sampler2D hltex1;\nuniform sampler2D hltex2;\nvoid main(){\nvec2 uv=vec2(hlf_texcoord.x,hlf_texcoord.y);\nvec4 textureColor = vec4(1, 1, 1, 1);\ntextureColor = texture2D(hl_images[0], uv);\nvec3 bbTexel = texture2D(hl_images[1], uv).rgb;\ntextureColor.r = texture2D(hl_images[2], vec2(bbTexel.r, textureColor.r)).r;\ntextureColor.g = texture2D(hl_images[2], vec2(bbTexel.g, textureColor.g)).g;\ntextureColor.b = texture2D(hl_images[2], vec2(bbTexel.b, textureColor.b)).b;\ntextureColor.r = texture2D(hl_images[3], vec2(textureColor.r, 0.16666)).r;\ntextureColor.g = texture2D(hl_images[3], vec2(textureColor.g, 0.5)).g;\ntextureColor.b = texture2D(hl_images[3], vec2(textureColor.b, 0.83333)).b;\ngl_FragColor = textureColor;\n}\n");
        blackboardTexture=new BlendFilter();
        overlayTexture =new BlendFilter();
        gradientTexture =new BlendFilter();

        blackboardPending=true;
        overlayPending=true;
        gradientPending=true;
    }

    @Override
    public void onParamsChanged(String key, String value){
    }
    @Override
    protected void drawFrame(float renderTime){
        // Order per frame: uniforms, pending uploads, time uniforms, texture binds, quad draw,
        // unbind.
        program.applyUniforms();

        if(blackboardPending||overlayPending||gradientPending)
        {
            if(blackboardBitmap==null)
            {
                blackboardBitmap = BitmapFactory.decodeResource(VideoEditorApplication.getInstance().getResources(), R.drawable.sierra_vignette);
            }

            // A bitmap is recycled only after updateFromBitmap returns true; otherwise it is kept
            // for a retry on the next frame.
            if(blackboardTexture.updateFromBitmap(blackboardBitmap,false))
            {
                blackboardPending=false;
                if(!blackboardBitmap.isRecycled())
                {
                    blackboardBitmap.recycle();
                    blackboardBitmap=null;
                }
            }

            if(overlayBitmap==null)
            {
                overlayBitmap = BitmapFactory.decodeResource(VideoEditorApplication.getInstance().getResources(), R.drawable.overlay_map);
            }

            if(overlayTexture.updateFromBitmap(overlayBitmap,false))
            {
                overlayPending=false;
                if(!overlayBitmap.isRecycled())
                {
                    overlayBitmap.recycle();
                    overlayBitmap=null;
                }
            }

            if(gradientBitmap==null)
            {
                gradientBitmap = BitmapFactory.decodeResource(VideoEditorApplication.getInstance().getResources(), R.drawable.sierra_map);
            }

            if(gradientTexture.updateFromBitmap(gradientBitmap,false))
            {
                gradientPending=false;
                if(!gradientBitmap.isRecycled())
                {
                    gradientBitmap.recycle();
                    gradientBitmap = null;
                }
            }
        }


        program.setDurationUniform(duration);
        program.setTimeUniform(renderTime);

        // Units 3, 2 and 1 hold the curve, overlay and vignette images, and unit 0 the incoming
        // frame from textureIds[0], matching the shader's hl_images indices.
        program.bindTexture(3, gradientTexture);
        program.bindTexture(2, overlayTexture);
        program.bindTexture(1, blackboardTexture);
        program.bindTextureId(0, textureIds[0]);

        quad.draw();
        program.unbind();
    }
}
