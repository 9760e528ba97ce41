package com.jalvomex.editor.slideshow.adapter;

import android.os.Build;
import android.util.SparseArray;
import android.view.View;

/**
 * Keyed scrap store for row views. Views are stored under their item id or position, and one pile
 * exists per view type. setViewTypeCount must be called before any other method, because the piles
 * are created there.
 */
public class RecycleBin {
    private SparseArray<View>[] typedScrap;
    private SparseArray<View> untypedScrap;
    private View[] activeViews = new View[0];
    private int[] activeViewTypes = new int[0];
    private int viewTypeCount;


    public void setViewTypeCount(int viewTypeCount) {
        // Any value of 1 or more is accepted. Calling this again replaces every pile, which
        // discards all scrapped views.
        if(viewTypeCount < 1) {
            throw new IllegalArgumentException("Can\'t have a viewTypeCount < 1");
        }

        SparseArray[] scrap = new SparseArray[viewTypeCount];

        for(int i = 0; i < viewTypeCount; ++i) {
            scrap[i] = new SparseArray();
        }

        this.viewTypeCount = viewTypeCount;
        // The untyped pile is the same object as the type-0 pile. With one type, both names refer
        // to one store.
        this.untypedScrap = scrap[0];
        this.typedScrap = scrap;
    }

    /**
     * Put a view to be recycled.
     * <p/>
     * The viewType needs to be a consistent identification for the type of
     * data this view displays. This will permit the recycler to associate a
     * view with a corresponding binder when the view is rebound to different
     * data.
     *
     * @param scrap     the view that is being scrapped
     * @param itemId    the position of the recycled view
     * @param viewType  the type that should be associated with this view
     */
    void addScrapView(View scrap, int itemId, int viewType) {

        if (viewTypeCount == 1) {
            untypedScrap.put(itemId, scrap);
        } else {
            // With several types, viewType must lie in [0, viewTypeCount), otherwise the array
            // index throws. A view scrapped under an existing itemId replaces the earlier one.
            typedScrap[viewType].put(itemId, scrap);
        }
        if(Build.VERSION.SDK_INT >= 14) {
            // Clear any system-managed metadata on a scrap view.
            // We don't clear the transient state since it is expected to be managed
            // by the owning adapter instance. Likewise, the parent is managed by layout.
            scrap.setAccessibilityDelegate(null);
        }
    }

    /**
     * @param itemId the position whose scrapped view is requested
     * @param viewType the type of the requested view
     * @return a view that was previously scrapped for the specified type.
     * Returns {@code null} if no such view was found.
     */
    View getScrapView(int itemId, int viewType) {
        // An out-of-range viewType returns null here instead of throwing.
        return viewTypeCount == 1 ? retrieveFromScrap(untypedScrap, itemId) : (viewType >= 0 && viewType < typedScrap.length ? retrieveFromScrap(typedScrap[viewType], itemId) : null);
    }

    /*
     * Move all views remaining in activeViews to scrapViews.
     */
    void moveActiveToScrap() {
        View[] activeViews = this.activeViews;
        int[] activeViewTypes = this.activeViewTypes;
        boolean multipleScraps = (viewTypeCount > 1);
        SparseArray<View> scrap = untypedScrap;

        // Each slot is emptied as it is read, so the active arrays hold no views afterwards. A
        // scrapped view is keyed by its slot index.
        for (int i = activeViews.length - 1; i >= 0; i--) {
            final View victim = activeViews[i];

            if (victim != null) {
                final int whichScrap = activeViewTypes[i];
                activeViews[i] = null;
                activeViewTypes[i] = -1;

                // Slots with a negative type, such as the -1 written above, are dropped rather
                // than scrapped.
                if (!shouldRecycleViewType(whichScrap)) {
                    continue;
                }

                if (multipleScraps) {
                    scrap = typedScrap[whichScrap];
                }
                scrap.put(i, victim);
                if(Build.VERSION.SDK_INT >= 14) {
                    // Clear any system-managed metadata on a scrap view.
                    // We don't clear the transient state since it is expected to be managed
                    // by the owning adapter instance. Likewise, the parent is managed by layout.
                    victim.setAccessibilityDelegate(null);
                }
            }
        }

        pruneScrapViews();
    }

    /**
     * Trims every scrap pile to at most as many views as there are active views,
     * removing the entries with the highest keys first.
     */
    private void pruneScrapViews() {
        // The limit is the length of the active array. For example, a pile of 5 with 3 active
        // slots loses its 2 highest keys.
        final int maxViews = activeViews.length;
        final int viewTypeCount = this.viewTypeCount;
        final SparseArray<View>[] scrapViews = typedScrap;

        for (int i = 0; i<viewTypeCount; i++) {
            final SparseArray<View> scrapPile = scrapViews[i];
            int size = scrapPile.size();
            final int extras = size - maxViews;
            size--;
            for (int j = 0; j < extras; j++) {
                int key = scrapPile.keyAt(size--);
                scrapPile.remove(key);
            }
        }
    }

    /**
     * @param scrapSparse sparse array containing scrapped views
     * @param position the position whose associated view is being requested
     * @return the view scrapped for the position, otherwise the last view in the array,
     * or {@code null} if the array is empty. The returned view is removed from the scrap set.
     */
    static View retrieveFromScrap (SparseArray<View> scrapSparse, int position) {
        final int size = scrapSparse.size();
        if(size > 0) {
            for (int i = 0; i < size; i++) {
                int scrapCodeId = scrapSparse.keyAt(i);
                View next = scrapSparse.get(scrapCodeId);
                // An exact key match wins. Otherwise the view with the highest key is taken,
                // because SparseArray keeps its keys in ascending order. For example, keys {2, 5,
                // 9} asked for 4 return the view at key 9.
                if (scrapCodeId == position){
                    scrapSparse.remove(scrapCodeId);
                    return next;
                }
            }
            int index = size-1;
            View result = scrapSparse.valueAt(index);
            scrapSparse.remove(scrapSparse.keyAt(index));
            return result;
        }
        return null;
    }

    /**
     * Checks that the provided typeId is allowed to be recycled.
     *
     * @param typeId view typeId to test
     * @return {@code true} if the typeId can be recycled
     */
    protected boolean shouldRecycleViewType(int typeId) {
        // Negative type ids are never recycled.
        return typeId >= 0;
    }
}
