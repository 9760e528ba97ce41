/*
 * Backs a grid of materials in which each cell shows a material's name and icon, sized from half
 * the screen width, plus a remove button. Tapping remove opens a confirmation dialog whose title
 * depends on the material type. The dialog's listener runs the deletion on a background thread: it
 * removes the database record and the application's task and state entries, then publishes a bus
 * message carrying the position. The same listener removes the item from the held list right away
 * and refreshes the grid. That list is the constructor argument itself, so each removal also
 * changes the caller's list. Cells can also be hidden or slid relative to a held position.
 */
package com.jalvomex.editor.slideshow.adapter;

import android.app.Dialog;
import android.content.Context;
import android.support.v7.widget.CardView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.jalvomex.editor.slideshow.R;
import com.jalvomex.editor.slideshow.VideoEditorApplication;
import com.jalvomex.editor.slideshow.cache.ImageLoader;
import com.jalvomex.editor.slideshow.bus.MessageBus;
import com.jalvomex.editor.slideshow.gsonentity.Material;
import com.jalvomex.editor.slideshow.tool.DensityUtil;
import com.jalvomex.editor.slideshow.tool.Logger;
import com.jalvomex.editor.slideshow.tool.Marker;
import com.jalvomex.editor.slideshow.util.DialogUtils;
import com.jalvomex.editor.slideshow.util.ImageLoaderHelper;

import java.util.ArrayList;
import java.util.List;

public class MaterialGridAdapter extends BaseAdapter
{
    private LayoutInflater inflater;
    private List<Material> materials;
    /**
     * Image cache created in the constructor and emptied by clearCache. It is public, so callers
     * can also reach it directly.
     */
    public  ImageLoader    cache;
    private int            gridColumns;
    private Context        context;
    private DisplayImageOptions                   displayOptions;
    private Material              currentMaterial           = null;
    /**
     * One listener is shared by every remove button, and each button's tag carries the row
     * position set in getView. A tap while the previous dialog is still showing is ignored, so
     * this path never stacks two confirmations.
     */
    private android.view.View.OnClickListener clickListener = new android.view.View.OnClickListener()
                                                            {
                                                                public void onClick(View view)
                                                                {
                                                                    int position = (Integer)view.getTag();
                                                                    if (confirmDialog == null
                                                                            || (!confirmDialog.isShowing()))
                                                                    {
                                                                        showRemoveConfirm(position);
                                                                    }
                                                                }
                                                            };
    /**
     * Most recent confirmation dialog, or null until the first remove tap; clickListener reads it
     * to decide whether a new dialog may open.
     */
    private Dialog                confirmDialog             = null;
    private List<Material>        materials2                = new ArrayList<Material>();
    private boolean               selectionEnabled          = true;
    /**
     * Slide rule used by getView: -1 turns sliding off, 1 moves cells after holdPosition up by
     * slideDistance, and 0 moves cells before it down.
     */
    private int                   animDirection             = -1;
    private int                   slideDistance;

    private int                   lastPosition              = -1;
    /**
     * Cell whose icon, name and button getView hides while holdVisible is false; -1 matches no
     * position.
     */
    private int                   holdPosition              = -1;
    private boolean               animationEnabled          = true;
    private boolean               holdVisible               = false;

    public MaterialGridAdapter(Context context, List<Material> materials, int gridColumnNumber)
    {
        this.inflater = LayoutInflater.from(context);
        this.cache = new ImageLoader(context);
        this.materials = materials;
        this.context = context;
        this.gridColumns = gridColumnNumber;
        // Placeholder is ic_load_bg; the three true flags are passed straight to
        // ImageLoaderHelper.
        this.displayOptions = ImageLoaderHelper.buildDisplayOptions(R.drawable.ic_load_bg, true,
                true, true);
    }

    /**
     * Writes a debug log line, then empties the image cache; a null cache is skipped without
     * error.
     */
    private void logAndClearCache()
    {
        Logger.logDebug("cleanCacheTest",
                "EditListAdapter(EditorChoose) " +
                        " clean");
        if (cache == null)
        {
        }
        else
        {
            cache.clearCache();
        }
    }

    /**
     * 清除缓存
     */
    public void clearCache()
    {
        logAndClearCache();
    }

    public int getCount()
    {
        // A null list counts as zero cells, so the grid draws nothing instead of throwing.
        return materials != null ? materials.size() : 0;
    }

    public Object getItem(int position)
    {
        // Has no null or range check, unlike getCount; callers must pass a position from 0 to
        // getCount() - 1.
        return materials.get(position);
    }

    public long getItemId(int position)
    {
        // Ids are positions, so every id after a removed item shifts down by one.
        return position;
    }

    /**
     * Inflates a new cell on every call and never uses convertView, so sizes, visibility and
     * animation are applied fresh for each bind.
     */
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        GridViewHolder viewHolder = new GridViewHolder();
        View resultView = inflater.inflate(R.layout.emoji_setting_item, null);
        viewHolder.container = (LinearLayout)resultView
                .findViewById(R.id.ll_material_theme_fx_sticker_item);
        viewHolder.cardView = (CardView)resultView.findViewById(R.id.fl_material_material_item);
        viewHolder.contentLayout = (RelativeLayout)resultView
                .findViewById(R.id.rl_material_material_item);
        viewHolder.previewLayout = (FrameLayout)resultView
                .findViewById(R.id.fl_preview_material_item);
        viewHolder.iconView = (ImageView)resultView.findViewById(R.id.iv_material_icon);
        viewHolder.removeButton = (Button)resultView.findViewById(R.id.btn_remove_emoji_setting_item);
        viewHolder.nameView = (TextView)resultView.findViewById(R.id.tv_material_name);
        viewHolder.iconView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // Cell width is the screen width minus 30dp, halved. For example, if dpToPx(30) returns 90
        // on a 1080px-wide screen, the width is (1080 - 90) / 2 = 495px.
        int imageWidth = (VideoEditorApplication.getScreenWidth(context, true) - DensityUtil.dpToPx(context, 30.0F)) / 2;
        int nameHight = context.getResources().getInteger(R.integer.material_grid_text_height);
        AbsListView.LayoutParams
                containerLayoutParams = new AbsListView.LayoutParams(imageWidth, imageWidth + DensityUtil.dpToPx(context, nameHight));
        viewHolder.container.setLayoutParams(containerLayoutParams);
        int margin = DensityUtil.dpToPx(context, context.getResources().getInteger(R.integer.material_grid_margin2));
        // The preview frame is a square inset by the margin on each side; with a 495px cell and a
        // 24px margin it is 495 - 48 = 447px.
        RelativeLayout.LayoutParams containLayoutParams = new RelativeLayout.LayoutParams(imageWidth - (margin * 2), imageWidth - (margin * 2));
        viewHolder.previewLayout.setLayoutParams(containLayoutParams);
        // The icon side is 35/47 of the cell width, about 74%. Multiplying first matters, because
        // 35 / 47 alone is 0 in integer arithmetic; 495 * 35 / 47 = 17325 / 47 = 368px.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(imageWidth * 35 / 47, imageWidth * 35 / 47);
        layoutParams.gravity = Gravity.CENTER;
        viewHolder.iconView.setLayoutParams(layoutParams);
        if (animationEnabled)
        {
            Logger.logInfo("EmojiSettingAdapter", "position == " + position);
            Logger.logInfo("EmojiSettingAdapter", "holdPosition == " + holdPosition);
            // INVISIBLE keeps the held cell's slot in the grid while hiding its content, so
            // neighbouring cells do not move.
            if (position == holdPosition && !holdVisible)
            {
                viewHolder.iconView.setVisibility(View.INVISIBLE);
                viewHolder.nameView.setVisibility(View.INVISIBLE);
                viewHolder.removeButton.setVisibility(View.INVISIBLE);
            }

            // The held cell itself never slides. Only cells strictly after it (direction 1) or
            // strictly before it (direction 0) move.
            if (animDirection != -1)
            {
                if (animDirection == 1)
                {
                    if (position > holdPosition)
                    {
                        resultView.startAnimation(createSlideAnimation(0, -slideDistance));
                    }
                }
                else if (animDirection == 0)
                {
                    if (position < holdPosition)
                    {
                        resultView.startAnimation(createSlideAnimation(0, slideDistance));
                    }
                }
            }
        }
        // When the list is null or shorter than position, binding is skipped and the inflated cell
        // keeps only its sizing.
        if (materials != null && materials.size() > (position))
        {
            // currentMaterial becomes the last tile bound. showRemoveConfirm sets it again from the
            // tapped position before using it.
            currentMaterial = materials.get(position);
            viewHolder.nameView.setText(currentMaterial.getMaterial_name());

            // The tag freezes the position at bind time. notifyDataSetChanged after a removal
            // rebinds the cells, which gives the remaining buttons their new positions.
            viewHolder.removeButton.setTag(position);

            viewHolder.removeButton.setOnClickListener(this.clickListener);

            VideoEditorApplication
                    .getInstance()
                    .displayImage(currentMaterial.getMaterial_icon(), viewHolder.iconView,
                            displayOptions);
        }
        return resultView;
    }

    /**
     * Re-checks the tagged position against the current list size; a position past the end does
     * nothing.
     */
    private void showRemoveConfirm(final int position)
    {
        if (materials != null && (position < materials.size()))
        {
            currentMaterial = materials.get(position);
            // The title stays empty for any material type that no branch below matches.
            String title = "";
            // Type 5 selects the theme removal text, 10 the fx text, 8 the text-style text and 1
            // the sticker text.
            if (currentMaterial.getMaterial_type() == 5) {
                title = context.getString(R.string.material_store_theme_remove_confirm);
            } else if (currentMaterial.getMaterial_type() == 10) {
                title = context.getString(R.string.material_store_fx_remove_confirm);
            }else if(currentMaterial.getMaterial_type() == 8){
                title = context.getString(R.string.material_store_text_style_remove_confirm);
            }
            else if(currentMaterial.getMaterial_type() == 8){
                title = context.getString(R.string.material_store_text_style_remove_confirm);
            } else if (currentMaterial.getMaterial_type() == 1){
                title = context.getString(R.string.material_store_sticker_remove_confirm);
            }

            // The listener passed here does the actual removal when the dialog fires it; the
            // dialog is kept so clickListener can check whether it is showing.
            confirmDialog = DialogUtils.showTipDialog(context, title, false,
                    new View.OnClickListener()
                    {
                        public void onClick(View arg0)
                        {
                            // Id and type are read before the thread starts and before the list
                            // removal below, so the background work acts on the tapped material
                            // and not on whatever later fills that position.
                            final int id = materials.get(position).getId();
                            final int materialType = materials.get(position).getMaterial_type();
                            // Cleanup runs off the calling thread. Any exception is only printed,
                            // while the row is still removed from the list below.
                            new Thread(new Runnable()
                            {
                                public void run()
                                {
                                    try {
                                        VideoEditorApplication.getInstance().getDatabaseManager().siteInfoDao.deleteById(id);
                                        VideoEditorApplication.getInstance().getTaskList().remove("" + id);
                                        VideoEditorApplication.getInstance().getMaterialStateMap().remove("" + id);

                                        // Type 5 publishes event 7 and every other type publishes
                                        // event 2; both carry the removed position as payload.
                                        if (materialType == 5) {
                                            MessageBus.getInstance().publish(7, position);
                                        } else {
                                            MessageBus.getInstance().publish(2, position);
                                        }
                                    }catch (Exception e){
                                        e.printStackTrace();
                                    }
                                }
                            }).start();
                            // The bounds check is repeated here because the list may have changed
                            // while the dialog was open.
                            if (position > -1 && position < materials.size()){
                                materials.remove(position);
                            }
                            // Rebinds the grid, so the remaining cells shift into place and get
                            // fresh position tags.
                            notifyDataSetChanged();
                        }
                    });
        }
    }

    /**
     * Builds a 100ms move from the view's own position to an absolute offset of x and y pixels.
     * fillAfter keeps the view at the end offset after the animation ends. Of the two
     * interpolators, the AccelerateInterpolator set last is the one in effect.
     */
    public Animation createSlideAnimation(int x, int y)
    {
        TranslateAnimation tran = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                                                         Animation.ABSOLUTE, x,
                                                         Animation.RELATIVE_TO_SELF, 0,
                                                         Animation.ABSOLUTE, y);
        tran.setInterpolator(new AccelerateDecelerateInterpolator());
        tran.setFillAfter(true);
        tran.setDuration(100);
        tran.setInterpolator(new AccelerateInterpolator());

        return tran;
    }

    /**
     * A new holder is made for each getView call and never stored as a tag, so it only groups the
     * view lookups for a single bind.
     */
    private class GridViewHolder
    {
        ImageView iconView;
        TextView nameView;
        Button   removeButton;
        public CardView cardView;
        public RelativeLayout contentLayout;
        public FrameLayout previewLayout;
        public LinearLayout container;
    }

    public Marker helper = new Marker()
                         {
                         };
}
