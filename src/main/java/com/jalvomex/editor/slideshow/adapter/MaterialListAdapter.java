/*
 * Binds a list of Material entries to grid tiles, each with an icon, a name and a remove button.
 * getView sizes every tile from the screen width, sets the name, loads the icon through the
 * application's image display and tags the remove button with its row position. When animation is
 * on, it hides the tile at holdPosition and slides the tiles on one side of it according to
 * scrollDirection. A remove tap opens a confirm dialog. Confirming deletes the record and its
 * state entry on a worker thread, publishes a bus message with the position, and removes the item
 * from the list before refreshing.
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

public class MaterialListAdapter extends BaseAdapter
{
    private Context context;
    private LayoutInflater inflater;
    /**
     * Holds the caller's list itself, not a copy, so a removal in confirmRemove also changes the
     * caller's list; null is shown as an empty grid.
     */
    private List<Material> materials;
    private List<Material> materialBuffer;
    public ImageLoader imageCache;

    /**
     * getView sets this to the last row it bound; confirmRemove reads it to choose the dialog
     * message and the bus code.
     */
    private Material selectedMaterial = null;
    /**
     * Kept so that a remove tap is ignored while an earlier confirm dialog is still showing.
     */
    private Dialog confirmDialog = null;
    private int gridType;
    private int animationDistance;
    private boolean enabled = true;
    /**
     * 1 slides the rows after holdPosition up, 0 slides the rows before it down, and any other
     * value starts no slide.
     */
    private int scrollDirection = -1;
    private int previousPosition = -1;
    /**
     * Row hidden while selectedVisible is false; -1 matches no row, because positions start at 0.
     */
    private int holdPosition = -1;
    private boolean animationEnabled = true;
    private boolean selectedVisible = false;
    private DisplayImageOptions imageOptions;


    public MaterialListAdapter(Context ctx, List<Material> materials, int pgridType)
    {

        this.inflater = LayoutInflater.from(ctx);
        this.imageCache = new ImageLoader(ctx);
        this.materialBuffer = new ArrayList<Material>();
        this.materials = materials;
        this.context = ctx;
        this.gridType = pgridType;



        // Built once in the constructor and reused for every icon load in getView.
        imageOptions = ImageLoaderHelper.buildDisplayOptions(R.drawable.ic_load_bg,true,true,true);

    }

    public void setMaterials(List<Material> materials)
    {
        // Replaces the reference rather than copying into the old list, so a null list empties the
        // grid until another one is set.
        this.materials = materials;
        this.notifyDataSetChanged();
    }


    private void clearImageCache()
    {
        Logger.logDebug("cleanCacheTest", "EditListAdapter(EditorChoose)  clean");
        if (imageCache != null)
        {
            imageCache.clearCache();
        }
    }

    public void clearCache()
    {
        clearImageCache();
    }



    public int getCount()
    {
        // Reports 0 for a null list, so the grid shows nothing instead of failing.
        int cont = 0;

        if (materials != null)
        {
            cont = materials.size();
        }

        return cont;
    }

    public Object getItem(int item)
    {
        // No guard here: callers must pass a position below getCount, or List.get throws.
        return materials.get(item);
    }

    public long getItemId(int id)
    {
        // The id is the position, so the ids of later rows shift by one after a removal.
        return id;
    }

    private View.OnClickListener removeClickListener = new View.OnClickListener()
    {

        @Override
        public void onClick(View v)
        {
            // getView stores the row position in this tag, so the tap knows which item to remove.
            int pos = (Integer) v.getTag();
            if (confirmDialog == null || !confirmDialog.isShowing())
            {
                confirmRemove(pos);
            }
        }
    };

    /**
     * Record the control
     *
     */
    private class ViewHolder
    {
        public LinearLayout themeContainer;
        public RelativeLayout materialLayout;
        public CardView materialCard;
        public FrameLayout previewFrame;
        ImageView iconView;
        TextView nameView;
        Button removeButton;
    }

    public View getView(int position, View convertView, ViewGroup parent)
    {
        // A new row is inflated and a new holder is made on every call; the incoming convertView
        // is overwritten.
        ViewHolder holder = new ViewHolder();

        convertView = inflater.inflate(R.layout.emoji_setting_item, null);

        holder.themeContainer = (LinearLayout) convertView.findViewById(R.id.ll_material_theme_fx_sticker_item);
        holder.materialCard = (CardView) convertView.findViewById(R.id.fl_material_material_item);
        holder.materialLayout = (RelativeLayout) convertView.findViewById(R.id.rl_material_material_item);
        holder.previewFrame = (FrameLayout) convertView.findViewById(R.id.fl_preview_material_item);
        holder.iconView = (ImageView) convertView.findViewById(R.id.iv_material_icon);
        holder.removeButton = (Button) convertView.findViewById(R.id.btn_remove_emoji_setting_item);
        holder.nameView = (TextView) convertView
                .findViewById(R.id.tv_material_name);

        int screenWidth = VideoEditorApplication.getScreenWidth(context, true);

        // The width is split into two columns after 30dp of spacing. For example, with a 1080px
        // screen and 30dp equal to 90px, each tile is (1080 - 90) / 2 = 495px wide.
        int realWight = (screenWidth - DensityUtil.dpToPx(context, 30)) / 2;

        int textHeight = context.getResources().getInteger(R.integer.material_grid_text_height);

        // The tile height is the square width plus a text band, whose size in dp is read from the
        // resources.
        AbsListView.LayoutParams themeParam = new AbsListView.LayoutParams(realWight,
                realWight + DensityUtil.dpToPx(context, textHeight));

        holder.themeContainer.setLayoutParams(themeParam);

        int margin = DensityUtil.dpToPx(context, context.getResources().getInteger(R.integer.material_grid_margin2));

        // The preview is a square inset by the margin on every side, so it is 2 * margin smaller
        // than the tile.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(realWight - margin * 2,realWight - margin * 2);
        holder.previewFrame.setLayoutParams(layoutParams);

        // The icon takes 35/47 of the tile width using integer division; at 495px that is 17325 /
        // 47 = 368px, centred in the preview.
        FrameLayout.LayoutParams imageParams = new FrameLayout.LayoutParams(realWight * 35 / 47,
                realWight * 35 / 47);
        imageParams.gravity = Gravity.CENTER;
        holder.iconView.setLayoutParams(imageParams);

        if (animationEnabled)
        {
            Logger.logInfo("EmojiSettingAdapter", "position == " + position);
            Logger.logInfo("EmojiSettingAdapter", "holdPosition == " + holdPosition);

            // Hides the held tile's content but keeps its space, so the grid layout does not
            // collapse.
            if (position == holdPosition && !selectedVisible)
            {
                holder.iconView.setVisibility(View.INVISIBLE);
                holder.removeButton.setVisibility(View.INVISIBLE);
                holder.nameView.setVisibility(View.INVISIBLE);
            }

            // Only rows on one side of holdPosition move: rows after it when the direction is 1,
            // rows before it when it is 0.
            if (scrollDirection != -1)
            {
                if (scrollDirection == 1)
                {
                    if (position > holdPosition)
                    {
                        convertView.startAnimation(createSlideAnimation(0, -animationDistance));
                    }
                }
                else
                {
                    if (scrollDirection == 0)
                    {
                        if (position < holdPosition)
                        {
                            convertView.startAnimation(createSlideAnimation(0, animationDistance));
                        }
                    }
                }
            }
        }


        // Guards against a list that shrank while the grid still asks for an old position.
        if (materials != null && materials.size() > position)
        {
            selectedMaterial = materials.get(position);
            holder.nameView.setText(selectedMaterial.getMaterial_name());

            holder.removeButton.setTag(position);
            holder.removeButton.setOnClickListener(removeClickListener);

            VideoEditorApplication.getInstance().displayImage(selectedMaterial.getMaterial_icon(), holder.iconView,imageOptions);
        }
        return convertView;
    }

    private void confirmRemove(final int position)
    {
        // An out-of-range position, possible after a concurrent removal, opens no dialog at all.
        if (materials != null && position < materials.size())
        {
            // Falls back to the item at this position only when no row has been bound yet.
            if (selectedMaterial == null)
            {
                selectedMaterial = materials.get(position);
            }
            String message = "";
            // The type code selects the confirm string resource; any other type keeps the empty
            // message.
            if (selectedMaterial.getMaterial_type() == 5)
            {
                message = context.getString(R.string.material_store_theme_remove_confirm);
            }
            else if (selectedMaterial.getMaterial_type() == 10)
            {
                message = context.getString(R.string.material_store_fx_remove_confirm);
            }
            else if (selectedMaterial.getMaterial_type() == 8)
            {
                message = context.getString(R.string.material_store_text_style_remove_confirm);
            }
            else if (selectedMaterial.getMaterial_type() == 8)
            {
                message = context.getString(R.string.material_store_text_style_remove_confirm);
            }
            else if (selectedMaterial.getMaterial_type() == 1)
            {
                message = context.getString(R.string.material_store_sticker_remove_confirm);
            }

            confirmDialog = DialogUtils.showTipDialog(context, message, false, new View.OnClickListener()
            {

                @Override
                public void onClick(View v)
                {
                    // The position is captured when the dialog is built and is read again only
                    // when the user confirms.
                    Material remove = materials.get(position);
                    final int id = remove.getId();

                    // The database delete and state-map removal run off the UI thread; the list
                    // change below does not wait for them.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                VideoEditorApplication.getInstance().getDatabaseManager().siteInfoDao.deleteById(id);
                                VideoEditorApplication.getInstance().getMaterialStateMap().remove(id + "");
                                VideoEditorApplication.getInstance().getMaterialStateMap().remove(id + "");
                                // The bus code depends on the type of selectedMaterial, and the
                                // removed position is sent with it.
                                if(selectedMaterial.getMaterial_type() == 5) {
                                    MessageBus.getInstance().publish(7, position);
                                }else{
                                    MessageBus.getInstance().publish(2, position);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();

                    // Checks the range again, because the list may have changed while the dialog
                    // was open.
                    if (position > -1 && position < materials.size()) {
                        materials.remove(position);}

                    MaterialListAdapter.this.notifyDataSetChanged();
                }
            });
        }

    }

    /**
     * Moves the view from its own place to an absolute offset of x, y pixels over 100 ms; getView
     * passes 0 for x, so tiles move only vertically.
     */
    public Animation createSlideAnimation(int x, int y)
    {
        TranslateAnimation anim = null;
        anim = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.ABSOLUTE, (float) x,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.ABSOLUTE, (float) y);

        anim.setInterpolator(new AccelerateDecelerateInterpolator());
        // Keeps the view at its final offset after the animation ends, instead of letting it snap
        // back.
        anim.setFillAfter(true);
        anim.setDuration(100);
        anim.setInterpolator(new AccelerateInterpolator());
        return anim;
    }

    public Marker helper = new Marker()
    {

    };

}
