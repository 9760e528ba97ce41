/*
 * Shows material categories as rows with a name, a cover icon loaded through the application's
 * image loader, and an update marker. Data comes from setCategories, which replaces the list, or
 * appendCategories, which extends it, and both refresh the view. When getView binds a row, it
 * compares the category's version codes to decide whether the marker is shown. A category with no
 * old version code is handed to the CategoryDao each time its row is bound.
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
import com.jalvomex.editor.slideshow.database.CategoryDao;
import com.jalvomex.editor.slideshow.gsonentity.MaterialCategory;
import com.jalvomex.editor.slideshow.util.ImageLoaderHelper;

import java.util.List;

/**
 * 素材分类适配器
 */
public class CategoryAdapter2 extends BaseAdapter {

    /**
     * Stays null until data is first set; getCount treats null as an empty list, and
     * appendCategories adopts the first list it gets rather than copying it.
     */
    private List<MaterialCategory> categories; // 分类
    private Boolean showMarkers = false;
    private Context context;
    private LayoutInflater inflater;
    private int columns;
    /**
     * Receives every category bound in getView whose old version code is 0, so one category can be
     * saved many times as rows scroll back into view.
     */
    private CategoryDao listener;
    /**
     * Built once and shared by all rows, with ic_load_bg as the placeholder drawable.
     */
    private DisplayImageOptions displayOptions;

    /**
     * 在指定的位置上获取分类
     */
    @Override
    public Object getItem(int position) {
        // Delegates to getCategory, so it returns null while no list has been set.
        return getCategory(position);
    }

    /**
     * 分类适配器
     */
    public CategoryAdapter2(Context context, Boolean showMarkers, int columns, CategoryDao listener) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.columns = columns;
        this.showMarkers = showMarkers;
        this.listener = listener;
        displayOptions = ImageLoaderHelper.buildDisplayOptions(
                R.drawable.ic_load_bg, true, true, true);
    }

    /**
     * Stores the caller's list reference, so later appends change that list too; passing null
     * empties the adapter.
     */
    public void setCategories(List<MaterialCategory> data) {
        this.categories = data;
        notifyDataSetChanged();
    }

    /**
     * 添加当前的分类集合
     */
    public void appendCategories(List<MaterialCategory> data) {
        // A null argument is ignored and does not refresh the view.
        if (data != null) {
            // The first append takes the given list itself as the backing list, and later addAll
            // calls write into it.
            if (categories == null) {
                this.categories = data;
                notifyDataSetChanged(); // 通知数据更新
                return;
            }
            this.categories.addAll(data);
            notifyDataSetChanged(); // 通知数据更新
        }
    }

    /**
     * 获得分类的总数
     */
    @Override
    public int getCount() {
        return categories != null ? categories.size() : 0;
    }

    /**
     * 获得指定位置的分类
     */
    public MaterialCategory getCategory(int position) {
        // With a list present, an out-of-range position throws from List.get instead of returning
        // null.
        return categories != null ? categories.get(position) : null;
    }

    /**
     * 获得指定位置的标识ID
     */
    @Override
    public long getItemId(int position) {
        return 0;
    }

    class ViewHolder { // 用来描述当前显示效果的View容器
        TextView nameView; // 分类名称
        ImageView coverView; // 分类封面图标
        ImageView markerView; // 分类更新标识
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final MaterialCategory category;
        ViewHolder vh;
        final View view;
        // Inflates and looks up child views only for a new row; the holder kept in the tag lets
        // recycled rows skip findViewById.
        if (convertView == null) {
            vh = new ViewHolder();
            view = inflater.inflate(R.layout.adapter_fx_category, null);
            vh.nameView = (TextView) view.findViewById(R.id.tv_title);

            vh.coverView = (ImageView) view.findViewById(R.id.cover);
            vh.markerView = (ImageView) view.findViewById(R.id.marker);

            view.setTag(vh);
        } else {
            view = convertView;
            vh = (ViewHolder) view.getTag();
        }
        category = getCategory(position);
        vh.nameView.setText(category.getName());
        VideoEditorApplication.getInstance().displayImage(category.getIcon_url(), vh.coverView,
                displayOptions);

        // Marker rule, for example: ver 5 and old 3 shows the marker, ver 3 and old 3 hides it,
        // and old 0 hides it and saves the category.
        if (category.getOld_code() == 0) { // 没有旧版本号时隐藏标识并保存分类
            vh.markerView.setVisibility(View.GONE);
            listener.saveCategory(category);
        } else {
            if (category.getVer_code() > category.getOld_code()) {
                vh.markerView.setVisibility(View.VISIBLE);
            } else {
                vh.markerView.setVisibility(View.GONE);
            }
        }
        return view;
    }

}
