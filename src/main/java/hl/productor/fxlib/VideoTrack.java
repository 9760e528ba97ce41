/*
 * Composes one frame of a track from three FxItem lists: videoNodes, canvasNodes, and clips, which
 * this class only removes from. drawFrame clears six frame and transition targets, and the first
 * video node active at time dt renders into one of three frame buffers. The canvas nodes are then
 * drawn into that buffer, which becomes currentTarget, the texture getOutputTarget returns.
 * setViewSize must run first to size those targets. Most list edits synchronize on this, the lock
 * drawFrame holds, so they do not interleave with a frame.
 */
package hl.productor.fxlib;

import android.content.Context;
import android.opengl.GLES20;

import com.jalvomex.editor.slideshow.audio.ThemeManager;
import com.jalvomex.editor.slideshow.tool.Logger;
import hl.productor.fxlib.sticker.TransitionFilter;

import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

public class VideoTrack implements GlProgram {
    public static String logTag="VideoTrack";

    /**
     * Filtered by removeClipsOfType and removeClip and emptied by reset; no method here draws it.
     */
    Vector<FxItem> clips = new Vector<FxItem>();
    /**
     * Overlays drawn into the chosen frame buffer in list order; sortCanvas reorders them by
     * nodeType.
     */
    Vector<FxItem> canvasNodes = new Vector<FxItem>();
    /**
     * Timeline clips; only the first one active at a given time is rendered.
     */
    Vector<FxItem> videoNodes = new Vector<FxItem>();

    /**
     * Buffer holding the latest composed frame; it keeps its previous value when drawFrame finds
     * no active clip.
     */
    RenderTarget currentTarget = null; // for getOutputTarget
    RenderTarget[] frameBuffers = new RenderTarget[3];
    RenderTarget[] transitionBuffers = new RenderTarget[3];
    RenderTarget scratchBuffer = new RenderTarget();
    RenderTarget scaleBuffer = new RenderTarget();
    RenderTarget lastBuffer = null;

    Vector<RenderTarget> spareBuffers = new Vector<RenderTarget>(); // XXX 只是空的

    BlendFilter ownTarget = new BlendFilter();
    Quad quad = new Quad(2, 2);
    int viewWidth = 0, viewHeight = 0;
    /**
     * Span of the added clips. 10000 and 0 are the empty starting values that addClip narrows
     * through min and max.
     */
    float minTime = 10000f, maxTime = 0f;
    boolean finished = false;
    ShaderProgram drawer = new ShaderProgram();
    Quad unitQuad = new Quad(2,2);

    @Override
    public boolean equals(Object obj) {
        return super.equals(obj);
    }

    //按层级顺序
    class DepthComparator implements Comparator
    {
        public int compare(Object o1,Object o2)
        {
            return compareByOrder((RenderTarget)o1, (RenderTarget)o2);
        }

        public int compareByOrder(RenderTarget ve1, RenderTarget ve2)
        {
            return ve1.cntFrame - ve2.cntFrame;
        }
    }
    DepthComparator layerOrder = new DepthComparator();

    private Comparator nodeTypeComparator = new Comparator() {
        public int compare(Object arg0, Object arg1) {
            FxItem v1 = (FxItem)arg0;
            FxItem v2 = (FxItem)arg1;

            return compareByNodeType(v1, v2);
        }
        // Collections.sort is stable, so canvas nodes with equal nodeType keep their insertion order.
        public int compareByNodeType(FxItem v1, FxItem v2) {
            return v1.nodeType < v2.nodeType ? -1 : (v1.nodeType == v2.nodeType ? 0 : 1);
        }

    };

    /**
     * Creates the three frame targets and three transition targets, which get their sizes from
     * setViewSize.
     */
    public VideoTrack(){
        frameBuffers[0] = new RenderTarget();
        frameBuffers[1] = new RenderTarget();
        frameBuffers[2] = new RenderTarget();
        transitionBuffers[0] = new RenderTarget();
        transitionBuffers[1] = new RenderTarget();
        transitionBuffers[2] = new RenderTarget();
    }
    /**
     * Empties only videoNodes. clips, canvasNodes and the minTime/maxTime span are kept, so
     * getMaxTime still reports the old end.
     */
    public void clearClips(){
        synchronized(this) {
            if (videoNodes!=null) videoNodes.clear();
        }
    }
    /**
     * Maps t through ThemeManager.toTypeId and removes every matching node. The walk goes
     * backwards, so a removal never shifts an index still to be visited.
     */
    public void removeClipsOfType(int t){
        synchronized(this) {
            if(clips != null){
                int size = clips.size();
                int type = ThemeManager.toTypeId(t);

                for(int i=size-1;i>=0;i--){
                    FxItem node = clips.get(i);
                    if(node.typeId==type){
                        clips.remove(i);
                    }
                }
            }
        }
    }
    /**
     * Removes at most one node, the match with the highest index, because the walk is backwards
     * and returns on the first hit.
     */
    public void removeClip(int t, int tag){
        synchronized(this) {
            if(clips != null){
                int size = clips.size();
                int type = ThemeManager.toTypeId(t);

                for (int i = size - 1; i >= 0; i--) {
                    FxItem node = clips.get(i);
                    if (node.typeId == type && node.tag == tag) {
                        clips.remove(i);
                        return;
                    }
                }
            }
        }
    }
    /**
     * Works like removeClipsOfType but over canvasNodes, matching on getTypeId().
     */
    public void removeCanvasOfType(int t){
        synchronized(this) {
            if(canvasNodes != null){
                int size = canvasNodes.size();
                int type = ThemeManager.toTypeId(t);

                for(int i=size-1;i>=0;i--){
                    FxItem node = canvasNodes.get(i);
                    if(node.getTypeId()==type){
                        canvasNodes.remove(i);
                    }
                }
            }
        }
    }
    public void removeCanvasNode(int t, int tag){
        synchronized(this) {
            if(canvasNodes != null){
                int size = canvasNodes.size();
                int type = ThemeManager.toTypeId(t);

                for(int i=size-1;i>=0;i--){
                    FxItem node = canvasNodes.get(i);
                    if(node.getTypeId()==type && node.tag==tag){
                        canvasNodes.remove(i);
                        return;
                    }
                }
            }
        }
    }
    /**
     * Clears all three lists and restores the empty span, unlike clearClips.
     */
    public void reset(){
        synchronized(this) {
            clips.clear();
            videoNodes.clear();
            canvasNodes.clear();
            minTime = 10000f; maxTime = 0f;
        }
    }

    public float getMaxTime(){
        return maxTime;
    }
    /**
     * Only a nodeType 8 node is checked for duplicates. If any existing canvas node, of any type,
     * has the same posX, posY and posZ, nothing is added. Both paths return the current list size.
     * Unlike addClip, this does not synchronize on this.
     */
    public int addCanvas(FxItem node){
        int size;
        for(int i=0;i<canvasNodes.size();i++){
            FxItem temp = canvasNodes.get(i);
            if(node.nodeType == 8){
                if (temp.posX == node.posX &&
                        temp.posY == node.posY &&
                        temp.posZ == node.posZ)
                {
                    Logger.logDebug(logTag, "AddCanvas FxNodeBase has existed~");
                    return canvasNodes.size();
                }
            }
        }
        canvasNodes.add(node);
        size = canvasNodes.size();
        return size;
    }

    /**
     * Widens the span: adding clips covering 0–3 s and 2.5–7.5 s leaves minTime 0 and maxTime 7.5.
     */
    public int addClip(FxItem node){
        synchronized(this) {
            videoNodes.add(node);
            int size = videoNodes.size();
            minTime = Math.min(node.getStartTime(), minTime);
            maxTime = Math.max(node.getEndTime(), maxTime);
            return size;
        }
    }

    /**
     * A ratio of -1 restores each clip's original scale, and any other value applies
     * ThemeManager.getDefaultScale(mContext, 0). The ratio itself is stored either way.
     */
    public void setClipsScale(Context mContext,int ratio){
        synchronized(this) {
            int size = videoNodes.size();
            FxItem v = null;
            for (int i = 0; i < size; i++) {
                v = videoNodes.get(i);
                if (ratio != -1){
                    v.setScale(ThemeManager.getDefaultScale(mContext, 0));
                }else{
                    v.setScale(v.getOriginalScale());
                }
                v.setRatio(ratio);
            }
        }
    }

    public int getClipCount(){
        synchronized(this) {
            return videoNodes.size();
        }
    }

    /**
     * Takes no lock; Vector.get throws ArrayIndexOutOfBoundsException for an index outside
     * 0..getClipCount()-1.
     */
    public FxItem getClip(int index){
        return videoNodes.get(index);
    }

    public void sortCanvas(){
        if(canvasNodes != null){
            if(canvasNodes.size() > 1){
                try {
                    // Orders by nodeType (see nodeTypeComparator). This fixes the order in which
                    // drawFrame paints canvas nodes.
                    Collections.sort(canvasNodes, nodeTypeComparator);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Sizes the six targets that drawFrame clears at the start of every frame.
     */
    public void setViewSize(int w, int h) {
        viewWidth = w;
        viewHeight = h;

        for (int i = 0; i < frameBuffers.length; i++) {
            frameBuffers[i].setSize(w, h);
        }

        for (int i = 0; i < transitionBuffers.length; i++) {
            transitionBuffers[i].setSize(w, h);
        }
    }

    /**
     * Appends to current and future without clearing them, and takes no lock. If the list shrinks
     * mid-walk, the exception is caught and logged, leaving both vectors partly filled.
     */
    public void partitionClips(float dt, Vector<FxItem> current,
                               Vector<FxItem> future) {
        try {
            for (int i = 0; i < videoNodes.size(); i++) {
                FxItem v = (FxItem) videoNodes.get(i);
                if (v.isActive(dt))
                    current.add(v);
                else
                    future.add(v);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.logInfo("xxw3","java.lang.ArrayIndexOutOfBoundsException: 挂掉了");
        }
    }

    public void drawFrame(float dt) {
        synchronized(this) {
            int drawIndex = -1;

            // Each of the six targets gets its viewport applied, is cleared and is unbound, so
            // nothing from the previous frame survives in them.
            frameBuffers[0].applyViewport(false);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            frameBuffers[0].unbind();

            frameBuffers[1].applyViewport(false);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            frameBuffers[1].unbind();

            frameBuffers[2].applyViewport(false);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            frameBuffers[2].unbind();

            transitionBuffers[0].applyViewport(false);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            transitionBuffers[0].unbind();

            transitionBuffers[1].applyViewport(false);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            transitionBuffers[1].unbind();

            transitionBuffers[2].applyViewport(false);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            transitionBuffers[2].unbind();

            // Stops at the first active clip. Its render call draws into the given targets and
            // returns the index of the frame buffer holding the result. A negative value skips the
            // canvas pass.
            for (int i = 0; i < videoNodes.size(); i++) {
                FxItem v = (FxItem) videoNodes.get(i);
                if (v.isActive(dt)) {
                    if (i==1) {
                        Logger.logInfo("","TRANSITION--IN VIDEOTRACK");
                    }
                    drawIndex = v.render(dt,frameBuffers[0], frameBuffers[1],
                            frameBuffers[2],
                            transitionBuffers[0], transitionBuffers[1], transitionBuffers[2]);
                    if(v.isImageTransition()){
                        Logger.logInfo("","Image--trans+++++++++++++++++++++++++++");
                    }
                    break;
                }
            }

            FxItem nextDraw = null;
            // With no active clip, drawIndex stays -1 and currentTarget keeps the previous frame's
            // buffer.
            if (drawIndex >= 0) {
                frameBuffers[drawIndex].applyViewport(false);

                for (int i = 0; i < canvasNodes.size(); i++) {
                    FxItem node = (FxItem) canvasNodes.get(i);
                    if (node.isActive(dt)) {
                        // nodeType 9 is never drawn here. With useAlphaBlend on, types 3, 4, 5, 7
                        // and 11 are skipped too, and every other active node is drawn in list
                        // order.
                        if(node.nodeType != 9){
                            if(FxConfig.useAlphaBlend){
                                if (node.nodeType == 7 ||
                                        node.nodeType == 4 ||
                                        node.nodeType == 5 ||
                                        node.nodeType == 3){
                                    // not drawn onto the frame buffer
                                }
                                else if (node.nodeType == 11) {
                                    // not drawn onto the frame buffer
                                }
                                else{
                                    node.draw(dt);
                                }
                            }
                            else{
                                node.draw(dt);
                            }
                        }
                    }
                }
                frameBuffers[drawIndex].unbind();

                currentTarget = frameBuffers[drawIndex]; // set as output

                // transition filter
                FxItem transNode = null;
                if (transNode != null && transNode.getEffect() instanceof TransitionFilter) {
                    int w = GLEnvState.viewportWidth;
                    int h = GLEnvState.viewportHeight;

                    TransitionFilter tr = (TransitionFilter) transNode.getEffect();
                    tr.setPass(0);

                    int halfW = w / 2;
                    int halfH = h / 2;

                    GLES20.glViewport(0, 0, halfW, halfH);
                    GLEnvState.readViewportSize();
                    scaleBuffer.setSize(halfW, halfH);
                    scaleBuffer.applyViewport(false);

                    drawer.applyUniforms();
                    drawer.bindTexture(0, currentTarget.getTexture());
                    quad.draw();
                    drawer.unbind();

                    transNode.draw(dt);
                    scaleBuffer.unbind();
                    currentTarget = scaleBuffer;

                    // draw trans in full resolution
                    currentTarget = frameBuffers[drawIndex];
                    GLES20.glViewport(0, 0, w, h);
                    GLEnvState.readViewportSize();
                    currentTarget.applyViewport(false);

                    drawer.applyUniforms();
                    drawer.bindTexture(0, scaleBuffer.getTexture());
                    quad.draw();
                    drawer.unbind();
                    tr.setPass(1);

                    transNode.draw(dt);
                    currentTarget.unbind();
                }

                if (nextDraw != null) {
                    int w = GLEnvState.viewportWidth;
                    int h = GLEnvState.viewportHeight;
                    // fit the longer side to 512 when the shorter side is below 512
                    if (w >= h && h < 512) {
                        h = (int) (((float)(h)) / w * 512);
                        w = 512;
                    } else if (w < h && w < 512) {
                        w = (int) (((float)(w)) / h * 512);
                        h = 512;
                    }
                    scratchBuffer.setSize(w, h);
                    scratchBuffer.applyViewport(false);

                    drawer.applyUniforms();
                    drawer.bindTexture(0, currentTarget.getTexture());
                    quad.draw();
                    drawer.unbind();
                    nextDraw.draw(dt);
                    scratchBuffer.unbind();
                    currentTarget = scratchBuffer;
                }
            }
        }
    }

    /**
     * Before the first composed frame this falls back to frameBuffers[0], so a texture is returned
     * even then.
     */
    public BlendFilter getOutputTarget() {
        if (currentTarget == null) {
            currentTarget = frameBuffers[0];
        }
        return currentTarget.getTexture();
    }

    /**
     * Only sets the flag that isStopRequested reports; nothing else in this class reads it.
     */
    @Override
    public void requestStop() {
        finished = true;
    }
    @Override
    public boolean isStopRequested() {
        return finished;
    }

}
