package com.jalvomex.editor.slideshow.view.panel;

/**
 * A panel shown over a screen in steps: it can be shown, moved to the next or the previous step,
 * and dismissed. A step past the last one dismisses it.
 */
public abstract class PopupPanel {

    private int step = -1;

    /** The number of steps. */
    protected abstract int stepCount();

    /** Shows the given step (attaching the panel if needed). */
    protected abstract void showStep(int step);

    /** Takes the panel off the screen. */
    protected abstract void removePanel();

    public void show() {
        if (stepCount() > 0) {
            step = 0;
            showStep(0);
        }
    }

    public boolean isShowing() {
        return step >= 0;
    }

    public boolean hasNext() {
        return isShowing() && step + 1 < stepCount();
    }

    public void next() {
        if (!isShowing()) {
            return;
        }
        if (step + 1 < stepCount()) {
            step++;
            showStep(step);
        } else {
            dismiss();
        }
    }

    public boolean canGoBack() {
        return step > 0;
    }

    public void goBack() {
        if (canGoBack()) {
            step--;
            showStep(step);
        } else {
            dismiss();
        }
    }

    public void dismiss() {
        if (step >= 0) {
            step = -1;
            removePanel();
        }
    }

    /** The step shown, -1 when the panel is not showing. */
    public int getStep() {
        return step;
    }
}
