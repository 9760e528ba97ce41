/*
 * Shows music categories as square cards, each with a title, a cover image and an update marker.
 * The list starts null and is filled by setCategories, which replaces it, or appendCategories,
 * which adds to it in place. getView reuses recycled views through a holder stored as the view
 * tag, so card sizing runs only when a view is first inflated. A category whose old code is 0 has
 * its marker hidden and is handed to the DAO's saveCategory. Otherwise the marker shows only when
 * the version code is greater than the old code.
 */
package com.jalvomex.editor.slideshow.adapter;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.jalvomex.editor.slideshow.R;
import com.jalvomex.editor.slideshow.VideoEditorApplication;
import com.jalvomex.editor.slideshow.database.MusicCategoryDao;
import com.jalvomex.editor.slideshow.gsonentity.MaterialCategory;
import com.jalvomex.editor.slideshow.tool.DensityUtil;
import com.jalvomex.editor.slideshow.util.ImageLoaderHelper;

import java.util.List;

public class MusicCategoryAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<MaterialCategory> categories;
    private Context context;
    private DisplayImageOptions imageOptions;
    private Boolean showBadge = false;
    private int mode;
    /**
     * Receives a saveCategory call from getView for each bound category whose old code is 0.
     */
    private MusicCategoryDao categoryListener;

    public MusicCategoryAdapter(Context context, Boolean showBadge, int mode, MusicCategoryDao categoryListener) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.mode = mode;
        this.showBadge = showBadge;
        this.categoryListener = categoryListener;
        this.imageOptions = ImageLoaderHelper.buildDisplayOptions(R.drawable.ic_load_bg, true, true, true);
    }

    /**
     * Replaces the held list reference and refreshes; passing null empties the list.
     */
    public void setCategories(List<MaterialCategory> categories) {
        this.categories = categories;
        notifyDataSetChanged();
    }

    /**
     * A null argument is ignored. When no list is held yet, the argument itself is adopted, so
     * later appends also change the caller's list.
     */
    public void appendCategories(List<MaterialCategory> categories) {
        if (null != categories) {
            if (null == this.categories) {
                this.categories = categories;
                notifyDataSetChanged();
                return;
            }
            // addAll changes the held list in place, which may be a list a caller passed in
            // earlier.
            this.categories.addAll(categories);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return (null != categories) ? categories.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return getCategory(i);
    }

    public MaterialCategory getCategory(int position) {
        // Returns null when no list is held; an index out of range still throws.
        return (null != categories) ? categories.get(position) : null;
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        CategoryViewHolder viewHolder = null;
        // A new view gets a holder tagged onto it; a recycled view takes its holder back from the
        // tag, so lookups and sizing run once per view.
        if(convertView == null){
            viewHolder = new CategoryViewHolder();
            convertView = this.inflater.inflate(R.layout.adapter_music_category, null);
            viewHolder.categoryLayout = (LinearLayout) convertView.findViewById(R.id.ll_material_music_category_item);
            viewHolder.cardView = (CardView) convertView.findViewById(R.id.fl_material_material_item);
            viewHolder.contentLayout = (RelativeLayout) convertView.findViewById(R.id.rl_material_material_item);
            viewHolder.previewLayout = (FrameLayout) convertView.findViewById(R.id.fl_preview_material_item);
            viewHolder.titleView = (TextView) convertView.findViewById(R.id.tv_music_category_title);
            viewHolder.coverView = (ImageView) convertView.findViewById(R.id.iv_music_category_cover);
            viewHolder.markerView = (ImageView) convertView.findViewById(R.id.iv_music_category_marker);
            convertView.setTag(viewHolder);
            // The card is a square whose side is half of the screen width minus 30dp; no name
            // strip is added to the height.
            int imageWidth = (VideoEditorApplication.getScreenWidth(this.context, true) - DensityUtil.dpToPx(this.context, 30.0F)) / 2;
            AbsListView.LayoutParams
                    containerLayoutParams = new AbsListView.LayoutParams(imageWidth, imageWidth);
            viewHolder.categoryLayout.setLayoutParams(containerLayoutParams);
            int margin = DensityUtil.dpToPx(this.context, this.context.getResources().getInteger(R.integer.material_grid_margin2));
            RelativeLayout.LayoutParams containLayoutParams = new RelativeLayout.LayoutParams(imageWidth - (margin * 2), imageWidth - (margin * 2));
            viewHolder.previewLayout.setLayoutParams(containLayoutParams);

            convertView.setTag(viewHolder);
        }else{
            viewHolder = (CategoryViewHolder) convertView.getTag();
        }
        // The category is non-null here because the view only asks for positions below getCount,
        // which is 0 while the list is null.
        MaterialCategory category = getCategory(i);
        viewHolder.titleView.setText(category.getName());
        VideoEditorApplication.getInstance().displayImage(category.getIcon_url(), viewHolder.coverView, this.imageOptions);
        // Examples: old 0 hides the marker and saves the category; ver 3 with old 2 shows the
        // marker; ver 2 with old 2 hides it.
        if(category.getOld_code() == 0){
            viewHolder.markerView.setVisibility(View.GONE);
           // Runs on every bind of such a category, so scrolling back to it calls saveCategory
           // again while its old code is still 0.
           categoryListener.saveCategory(category);
        }else if(category.getVer_code() > category.getOld_code()){
            viewHolder.markerView.setVisibility(View.VISIBLE);
        }else{
            viewHolder.markerView.setVisibility(View.GONE);
        }
        return convertView;
    }

    class CategoryViewHolder {
        TextView titleView;
        ImageView coverView;
        ImageView markerView;
        public CardView cardView;
        public RelativeLayout contentLayout;
        public FrameLayout previewLayout;
        public LinearLayout categoryLayout;
    }

}
