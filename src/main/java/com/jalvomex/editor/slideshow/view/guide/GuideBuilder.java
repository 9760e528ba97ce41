/*
 * Runs a step-by-step guide that dims an activity's window except for one view per step and places
 * a hint next to it. addHighlight queues steps in order, and PopupPanel's show, next and dismiss
 * walk them, calling showStep and removePanel here. showStep builds one GuideLayer on the first
 * step and lays it over the decor view. For each step it then computes the view's rectangle in the
 * layer's coordinates, measures the hint, asks the step's HintPosition where to put it and passes
 * all of it to the layer. removePanel detaches the layer and reports the end.
 */
package com.jalvomex.editor.slideshow.view.guide;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import com.jalvomex.editor.slideshow.view.guide.core.GuideLayer;
import com.jalvomex.editor.slideshow.view.guide.position.HintPosition;
import com.jalvomex.editor.slideshow.view.guide.shape.HintShape;
import com.jalvomex.editor.slideshow.view.panel.PopupPanel;

import java.util.ArrayList;
import java.util.List;

/**
 * A first-use guide over a screen: each step dims the screen but one view, with a hint next to
 * it. Built step by step with addHighlight, then shown; a tap on the highlighted view runs the
 * step's listener.
 */
public class GuideBuilder extends PopupPanel {

    private static class Highlight {
        View view;
        int hintRes;
        View.OnClickListener listener;
        HintPosition position;
        int marginDp;
        HintShape shape;
    }

    private final Activity activity;
    private final List<Highlight> highlights = new ArrayList<Highlight>();
    /**
     * autoRemove is on by default; when nextOnOutsideTap is set, it takes priority over
     * autoRemove.
     */
    private boolean autoRemove = true;
    private boolean intercept;
    private boolean nextOnOutsideTap;
    private GuideLayer layer;
    private GuideLayer.OnRemoveListener removeListener;
    private GuideLayer.OnNextListener nextListener;

    public GuideBuilder(Activity activity) {
        this.activity = activity;
    }

    /** True: a tap outside the highlight ends the guide. */
    public GuideBuilder setAutoRemove(boolean autoRemove) {
        this.autoRemove = autoRemove;
        return this;
    }

    /** True: touches outside the highlight don't reach the screen below. */
    public GuideBuilder setIntercept(boolean intercept) {
        this.intercept = intercept;
        return this;
    }

    /** A tap outside the highlight moves to the next step. */
    public GuideBuilder enableNext() {
        this.nextOnOutsideTap = true;
        return this;
    }

    public GuideBuilder addHighlight(View view, int hintRes, View.OnClickListener listener, HintPosition position,
                                     int marginDp, HintShape shape) {
        Highlight h = new Highlight();
        h.view = view;
        h.hintRes = hintRes;
        h.listener = listener;
        h.position = position;
        h.marginDp = marginDp;
        h.shape = shape;
        highlights.add(h);
        return this;
    }

    public GuideBuilder setOnRemoveListener(GuideLayer.OnRemoveListener listener) {
        this.removeListener = listener;
        return this;
    }

    public GuideBuilder setOnNextListener(GuideLayer.OnNextListener listener) {
        this.nextListener = listener;
        return this;
    }

    @Override
    protected int stepCount() {
        return highlights.size();
    }

    @Override
    public void next() {
        super.next();
        // onNext fires only when a new step was shown; past the last step super.next dismisses, so
        // isShowing is false.
        if (isShowing() && nextListener != null) {
            nextListener.onNext();
        }
    }

    @Override
    protected void showStep(int step) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        // The layer is built once per showing and reused by later steps, so intercept is read only
        // here; a setIntercept after show takes effect only when the guide is shown again after a
        // dismiss.
        if (layer == null) {
            layer = new GuideLayer(activity);
            layer.setIntercept(intercept);
            layer.setOnOutsideTapListener(new GuideLayer.OnOutsideTapListener() {
                @Override
                public void onOutsideTap() {
                    if (nextOnOutsideTap) {
                        next();
                    } else if (autoRemove) {
                        dismiss();
                    }
                }
            });
            decor.addView(layer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        Highlight h = highlights.get(step);
        int[] at = new int[2];
        // Both positions are window coordinates; subtracting the layer's position gives the view's
        // rectangle in the layer's own coordinates, where the hole is drawn.
        h.view.getLocationInWindow(at);
        int[] layerAt = new int[2];
        layer.getLocationInWindow(layerAt);
        Rect area = new Rect(at[0] - layerAt[0], at[1] - layerAt[1],
                at[0] - layerAt[0] + h.view.getWidth(), at[1] - layerAt[1] + h.view.getHeight());
        String hint = activity.getString(h.hintRes);
        layer.getHintView().setText(hint);
        // The hint is measured up to the decor width with free height, so place gets its real size
        // before layout.
        layer.getHintView().measure(View.MeasureSpec.makeMeasureSpec(decor.getWidth(), View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // dp to pixels: 8 dp at density 2 is 16 px.
        int margin = (int) (h.marginDp * activity.getResources().getDisplayMetrics().density);
        int[] hintAt = h.position.place(area, layer.getHintView().getMeasuredWidth(),
                layer.getHintView().getMeasuredHeight(), decor.getWidth(), decor.getHeight(), margin);
        layer.setStep(h.view, area, h.shape, hint, hintAt, h.listener);
    }

    @Override
    protected void removePanel() {
        if (layer != null && layer.getParent() instanceof ViewGroup) {
            ((ViewGroup) layer.getParent()).removeView(layer);
        }
        // Clearing the field makes the next show build a new layer.
        layer = null;
        if (removeListener != null) {
            removeListener.onRemove();
        }
    }
}
