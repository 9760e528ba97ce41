package com.jalvomex.editor.slideshow.view.guide.core;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jalvomex.editor.slideshow.view.guide.shape.HintShape;

/**
 * The dimmed layer of a guide step: it leaves a hole over the highlighted view, shows the hint
 * text, and sends a tap in the hole to the step's listener.
 */
public class GuideLayer extends FrameLayout {

    public interface OnRemoveListener {
        void onRemove();
    }

    public interface OnNextListener {
        void onNext();
    }

    public interface OnOutsideTapListener {
        void onOutsideTap();
    }

    private final Paint clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final TextView hintView;
    private final RectF hole = new RectF();
    private HintShape shape;
    private View target;
    private View.OnClickListener targetListener;
    private boolean intercept;
    private OnOutsideTapListener outsideListener;

    public GuideLayer(Context context) {
        super(context);
        setWillNotDraw(false);
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        hintView = new TextView(context);
        hintView.setTextColor(Color.WHITE);
        hintView.setTextSize(16);
        addView(hintView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setIntercept(boolean intercept) {
        this.intercept = intercept;
    }

    public void setOnOutsideTapListener(OnOutsideTapListener listener) {
        this.outsideListener = listener;
    }

    public TextView getHintView() {
        return hintView;
    }

    /** Shows a step: the hole over target (in this layer's coordinates) and the hint. */
    public void setStep(View target, Rect area, HintShape shape, String hint, int[] hintAt,
                        View.OnClickListener listener) {
        this.target = target;
        this.targetListener = listener;
        this.shape = shape;
        hole.set(area);
        hintView.setText(hint);
        hintView.setX(hintAt[0]);
        hintView.setY(hintAt[1]);
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        canvas.drawColor(0xB3000000);
        if (shape != null) {
            shape.draw(canvas, hole, clearPaint);
        }
        super.dispatchDraw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean inHole = hole.contains(event.getX(), event.getY());
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // outside the hole the touch goes on to the screen below unless the guide intercepts;
            // its release then never comes here, so its down is the tap outside
            if (!inHole && !intercept && outsideListener != null) {
                outsideListener.onOutsideTap();
            }
            return inHole || intercept;
        }
        if (event.getActionMasked() != MotionEvent.ACTION_UP) {
            return true;
        }
        if (inHole) {
            if (targetListener != null) {
                targetListener.onClick(target);
            }
        } else if (outsideListener != null) {
            outsideListener.onOutsideTap();
        }
        return true;
    }
}
