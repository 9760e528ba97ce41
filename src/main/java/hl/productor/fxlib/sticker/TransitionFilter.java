package hl.productor.fxlib.sticker;

import hl.productor.fxlib.Effect;
import hl.productor.fxlib.Quad;
import hl.productor.fxlib.ShaderProgram;

/**
 * Cross-fade between the outgoing frame (texture 0) and the incoming one (texture 1) over the item's
 * duration. It is drawn in two passes (setPass): pass 0 at half size into a scratch buffer, pass 1 at
 * full size.
 */
public class TransitionFilter extends Effect {
    ShaderProgram program = new ShaderProgram("", "void main(){\nvec2 uv=hlf_texcoord;\n"
            + "float p=duration>0.0?clamp(time/duration,0.0,1.0):1.0;\n"
            + "gl_FragColor=mix(texture2D(hl_images[0],uv),texture2D(hl_images[1],uv),p);\n}\n");
    Quad quad = new Quad(2f, 2f);
    int pass = 0;

    public TransitionFilter() {
        effectType = 2;
    }

    public void setPass(int pass) {
        this.pass = pass;
    }

    @Override
    protected void drawFrame(float time) {
        program.applyUniforms();
        program.setDurationUniform(duration);
        program.setTimeUniform(time);
        program.bindTextureId(0, textureIds[0]);
        program.bindTextureId(1, textureIds[1]);
        quad.draw();
        program.unbind();
    }
}
