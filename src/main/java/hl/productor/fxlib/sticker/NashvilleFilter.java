/*
 * Effect that passes each channel of the incoming frame through a per-channel curve image and
 * keeps the frame's alpha. The curve bitmap is decoded from a drawable and uploaded on the first
 * drawFrame call that succeeds. After that it is recycled and only the texture is kept, so
 * drawFrame needs a current GL context.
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

public class NashvilleFilter extends Effect{

    ShaderProgram program=null;
    Quad quad=null;
    BlendFilter gradientTexture=null;
    Bitmap gradientBitmap=null;
    boolean pending=true;

    public NashvilleFilter(){
        effectType = 0;
        quad =new Quad(2f,2f);
        // Each channel value becomes the horizontal coordinate into the curve image; rows 0.16666,
        // 0.5 and 0.83333 are the middles of three equal bands for red, green and blue.
        program = new ShaderProgram("","uniform sampler2D hltex1;\nuniform sampler2D hltex2;\nvoid main(){\nvec2 uv=vec2(hlf_texcoord.x,hlf_texcoord.y);\nvec4 textureColor = vec4(1.0, 1.0, 1.0, 1.0);\ntextureColor = texture2D(hl_images[0], uv);\nfloat rValue = texture2D(hl_images[1], vec2(textureColor.r, 0.16666)).r;\nfloat gValue = texture2D(hl_images[1], vec2(textureColor.g, 0.5)).g;\nfloat bValue = texture2D(hl_images[1], vec2(textureColor.b, 0.83333)).b;\ngl_FragColor = vec4(rValue, gValue, bValue, textureColor.a);\n}\n");
        gradientTexture =new BlendFilter();

        pending=true;
    }

    @Override
    public void onParamsChanged(String key, String value){
    }
    @Override
    protected void drawFrame(float renderTime){
        program.applyUniforms();

        // While pending, the upload is retried every frame; the bitmap is recycled and released
        // only after updateFromBitmap returns true.
        if(pending)
        {
            if(gradientBitmap==null)
            {
                gradientBitmap = BitmapFactory.decodeResource(VideoEditorApplication.getInstance().getResources(), R.drawable.nashville_map);
            }

            if(gradientTexture.updateFromBitmap(gradientBitmap,false))
            {
                pending=false;
                if(!gradientBitmap.isRecycled())
                {
                    gradientBitmap.recycle();
                    gradientBitmap = null;
                }
            }
        }


        program.setDurationUniform(duration);
        program.setTimeUniform(renderTime);

        // Unit 1 is the curve and unit 0 the incoming frame, matching hl_images[1] and
        // hl_images[0] in the shader.
        program.bindTexture(1, gradientTexture);
        program.bindTextureId(0, textureIds[0]);

        quad.draw();
        program.unbind();
    }
}
