package hl.productor.fxlib;

/**
 * A drawing step of a timeline item: colour filters, stickers and transitions. The item hands it the
 * input textures (textureIds, [0] the frame under it) and calls draw with the item's local time.
 * Subclasses draw in drawFrame (or override draw) and take settings in onParamsChanged (or override
 * setParameter).
 */
public abstract class Effect {
    /** 0 = filter over the frame, 1 = overlay (sticker), 2 = transition. */
    public int effectType = 0;
    /** Length of the item in seconds, for time-based shaders. */
    public float duration = 0f;
    public int[] textureIds = new int[]{-1, -1, -1};
    /** Textures the effect owns, by texture unit (a sticker keeps its picture at 1). */
    public BlendFilter[] filters = new BlendFilter[4];

    public void setParameter(String key, String value) {
        onParamsChanged(key, value);
    }

    public void onParamsChanged(String key, String value) {
    }

    protected void draw(float time) {
        drawFrame(time);
    }

    protected void drawFrame(float time) {
    }

    /** What FxItem calls: sets the input textures and draws at the item's local time. */
    public void render(float time, int... inputTextures) {
        for (int i = 0; i < inputTextures.length && i < textureIds.length; i++) {
            textureIds[i] = inputTextures[i];
        }
        draw(time);
    }
}
