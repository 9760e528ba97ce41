/*
 * Binds a list of MaterialCategory entries to list rows, each showing the category name, a cover
 * image from the shared image loader, and a marker. Rows are recycled through the view holder
 * stored in each row's tag. The list is replaced with setCategories or extended with
 * appendCategories, and both refresh the view. While a row is bound, a category whose old_code is
 * zero is passed to the SoundCategoryDao given at construction.
 */
package com.jalvomex.editor.slideshow.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.jalvomex.editor.slideshow.R;
import com.jalvomex.editor.slideshow.VideoEditorApplication;
import com.jalvomex.editor.slideshow.database.SoundCategoryDao;
import com.jalvomex.editor.slideshow.gsonentity.MaterialCategory;
import com.jalvomex.editor.slideshow.util.ImageLoaderHelper;

import java.util.List;

public class CategoryAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private List<MaterialCategory> categories;
    private Boolean showLock = false;
    private int layoutType;
    private DisplayImageOptions imageOptions;
    private SoundCategoryDao categoryListener;

    public CategoryAdapter(Context c, Boolean show_lock, int type, SoundCategoryDao lisener) {
        context = c;
        inflater = LayoutInflater.from(c);
        layoutType = type;
        showLock = show_lock;
        categoryListener = lisener;
        // The display options are built once here and shared by every row, so each cover shows the
        // ic_load_bg drawable until its image arrives.
        imageOptions = ImageLoaderHelper.buildDisplayOptions(R.drawable.ic_load_bg, true, true, true);
    }

    public void setCategories(List<MaterialCategory> categories) {
        this.categories = categories;
        notifyDataSetChanged();
    }

    /**
     * A null list is ignored. When nothing is held yet, the given list object itself is kept, so a
     * later append adds into that same list rather than into a copy.
     */
    public void appendCategories(List<MaterialCategory> categories) {
        if (categories != null) {
            if (this.categories == null) {
                this.categories = categories;
                notifyDataSetChanged();
                return;
            }
            this.categories.addAll(categories);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return categories != null ? categories.size() : 0;
    }

    public MaterialCategory getCategory(int position) {
        return categories != null ? categories.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return this.getCategory(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        CategoryViewHolder holder;
        // A new row is inflated only when there is no recycled view; a recycled row already
        // carries its holder as its tag.
        if (convertView == null) {
            holder = new CategoryViewHolder();
            convertView = inflater.inflate(R.layout.adapter_fx_category, null);
            holder.title = (TextView) convertView.findViewById(R.id.tv_title);
            holder.cover = (ImageView) convertView.findViewById(R.id.cover);
            holder.marker = (ImageView) convertView.findViewById(R.id.marker);
            convertView.setTag(holder);

        } else {
            holder = (CategoryViewHolder) convertView.getTag();
        }

        MaterialCategory category = getCategory(position);

        //show text

        holder.title.setText(category.getName());

        //show cover
        VideoEditorApplication.getImageLoader().displayImage(category.getIcon_url(), holder.cover, imageOptions);
        // old_code 0: no marker, hand the category to the listener; a newer ver_code shows the marker
        if (category.getOld_code() == 0) {
            holder.marker.setVisibility(View.GONE);
            // This runs on every bind, so the same category can be handed to saveCategory again
            // each time its row scrolls back into view.
            categoryListener.saveCategory(category);
        } else if (category.getVer_code() > category.getOld_code()) {
            holder.marker.setVisibility(View.VISIBLE);
        } else {
            holder.marker.setVisibility(View.GONE);
        }
        return convertView;
    }

    class CategoryViewHolder {
        TextView title;
        ImageView cover, marker;
    }
}
