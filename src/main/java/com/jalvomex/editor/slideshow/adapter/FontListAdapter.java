/*
 * Lists fonts from the font SDK, drawing each name in its own preview typeface, with a remove
 * button on every row. A remove click is ignored while the confirm dialog is showing. Otherwise
 * deleteFont opens a dialog, and on confirm it drops the font from the list and from
 * VideoEditorApplication.localFontMap, deletes the font, and refreshes the view. addFonts and
 * clearFonts change the list without notifying, so callers must refresh the view after them.
 */
package com.jalvomex.editor.slideshow.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.jalvomex.editor.slideshow.R;
import com.jalvomex.editor.slideshow.VideoEditorApplication;
import com.jalvomex.editor.slideshow.util.DialogUtils;
import com.jalvomex.editor.slideshow.util.Md5Util;
import com.xinmei365.fontsdk.FontCenter;
import com.xinmei365.fontsdk.bean.FailureInfo;
import com.xinmei365.fontsdk.bean.Font;
import com.xinmei365.fontsdk.callback.FontTypefaceCallBack;

import java.util.ArrayList;
import java.util.List;

/** 字体列表适配器
 */
public class FontListAdapter extends BaseAdapter {

    private Activity activity;
    private FontCenter fontCenter;
    /**
     * Created empty and changed only in place, by addFonts, clearFonts and removals on confirm.
     */
    private ArrayList<Font> fonts = new ArrayList<>(); // 字体集合
    /**
     * Holds the most recent confirm dialog, so a new remove request is ignored while it is still
     * showing.
     */
    private Dialog confirmDialog = null;

    /**
     * 获得字体中心的实例
     */
    public FontListAdapter(Activity activity) {
        this.activity = activity;
        fontCenter = FontCenter.getInstance();
    }

    /**
     * 获得字体数量
     */
    @Override
    public int getCount() {
        return fonts != null?fonts.size():0;
    }

    /**
     * 获取指定位置的字体
     */
    @Override
    public Object getItem(int position) {
        // Throws for a position outside the list.
        return fonts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * 设置字体的展示View
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Final so that the click listener and the typeface callback work on this row's font.
        final Font f = fonts.get(position);
        ViewHolder viewHolder;
        if (null == convertView) {
            viewHolder = new ViewHolder();
            convertView = View.inflate(activity, R.layout.adapter_font_setting_list_item, null);
            viewHolder.nameView = (TextView)convertView.findViewById(R.id.tv_title); // 字体名称
            viewHolder.removeButton = (Button) convertView.findViewById(R.id.btn_remove_emoji_setting_item); // 删除按钮
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder)convertView.getTag();
        }
        // The typeface may arrive later through a callback, so the name text set below can show
        // before its font is applied.
        applyPreviewTypeface(f, viewHolder.nameView); // 字体渲染
        // Re-set on every bind so that a recycled row removes the font it now shows, not one it
        // showed before.
        viewHolder.removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(confirmDialog == null || !confirmDialog.isShowing()) {
                    deleteFont(position, f);
                }
            }
        });
        // Concatenating an empty string turns a null font name into the text "null" instead of
        // throwing.
        viewHolder.nameView.setText(f.getFontName()+""); // 设置字体名称
        return convertView;
    }

    class ViewHolder {
        TextView nameView; // 字体名称控件
        Button removeButton; // 删除按钮
    }

    /**
     * 删除操作
     */
    private void deleteFont(final int position, final Font f) {
        // No dialog opens unless the position is inside the list and the font is non-null.
        if(fonts != null && position < fonts.size() && f != null) {
            String message = activity.getString(R.string.material_store_font_remove_confirm); // 删除确认提示
            confirmDialog = DialogUtils.showTipDialog(activity, message, false,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Checked again on confirm because the list may have changed while the
                            // dialog was open.
                            if(position > -1 && position < fonts.size()){
                                fonts.remove(position);
                                // The map entry is keyed by the MD5 of the font's local path.
                                VideoEditorApplication.localFontMap.remove(Md5Util.md5(f.getFontLocalPath())); // 从已下载字体记录中移除
                            }
                            // Runs even when the position check above failed.
                            f.delete(); // 删除传递过来的字体
                            notifyDataSetChanged(); // 通知数据更新了
                        }
                    });
        }
    }

    /**
     * 设置字体渲染器
     */
    protected void applyPreviewTypeface(final Font f, final TextView fontView) {
        // Applies the typeface only when it is non-null and the id reported back matches the
        // requested font. A failure leaves the text in its current typeface.
        f.getPreviewTypeface(new FontTypefaceCallBack() {
            @Override
            public void onSuccess(String fontIdNo, Typeface typeface) {
                if (typeface != null && f.getFontIdNo().equals(fontIdNo)) {
                    fontView.setTypeface(typeface);
                }
            }

            @Override
            public void onFailure(FailureInfo failureInfo) {
                // do nothing.
            }
        });
    }

    /**
     * 添加字体集合
     */
    public void addFonts(List<Font> data) {
        // Null or empty input is ignored.
        if(data != null && data.size() > 0) { // 集合不等于空并且集合的长度大于0的时候,添加到表中
            fonts.addAll(data);
        }
    }

    /**
     * 清空字体列表的内容
     */
    public void clearFonts() {
        // Does not call notifyDataSetChanged, so the caller must refresh.
        fonts.clear(); // 直接清除当前的集合的内容
    }
}
