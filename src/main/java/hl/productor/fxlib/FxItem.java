package hl.productor.fxlib;

/**
 * One item on a VideoTrack: a clip (video node) or an overlay (canvas node: sticker, text, filter),
 * active from startTime to endTime on the timeline and drawn through its Effect.
 */
public class FxItem {
    /** Kind of canvas node (drawing order; 9 is never drawn over the frame). */
    public int nodeType = 0;
    /** Theme material type (ThemeManager.toTypeId). */
    public int typeId = 0;
    public int tag = 0;
    public float posX = 0f, posY = 0f, posZ = 0f;

    float startTime = 0f;
    float endTime = 0f;
    float scale = 1f;
    float originalScale = 1f;
    int ratio = -1;
    boolean imageTransition = false;
    Effect effect = null;

    public FxItem(Effect effect, float startTime, float endTime) {
        this.effect = effect;
        setTime(startTime, endTime);
    }

    public void setTime(float startTime, float endTime) {
        this.startTime = startTime;
        this.endTime = endTime;
        if (effect != null) {
            effect.duration = endTime - startTime;
        }
    }

    public float getStartTime() {
        return startTime;
    }

    public float getEndTime() {
        return endTime;
    }

    public int getTypeId() {
        return typeId;
    }

    public Effect getEffect() {
        return effect;
    }

    /** Active on [startTime, endTime). */
    public boolean isActive(float time) {
        return time >= startTime && time < endTime;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public float getOriginalScale() {
        return originalScale;
    }

    public void setRatio(int ratio) {
        this.ratio = ratio;
    }

    public boolean isImageTransition() {
        return imageTransition;
    }

    /** Draws the effect over what is bound now, at the item's local time. */
    public void draw(float time) {
        if (effect != null) {
            effect.draw(time - startTime);
        }
    }

    /**
     * Draws the clip at timeline time into frame buffer 0, the transition buffers giving the frames
     * a transition mixes; returns the index of the frame buffer that holds the result.
     */
    public int render(float time, RenderTarget fb0, RenderTarget fb1, RenderTarget fb2,
                      RenderTarget tb0, RenderTarget tb1, RenderTarget tb2) {
        fb0.applyViewport(false);
        if (effect != null) {
            effect.render(time - startTime, fb1.getTextureId(), tb0.getTextureId(), tb1.getTextureId());
        }
        fb0.unbind();
        return 0;
    }
}
