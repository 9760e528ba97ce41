/*
 * Shows font choices as a row of RecyclerView items and reports taps through
 * OnFontSelectedListener. setFonts copies the given names into a fresh list and redraws. Each
 * entry string picks one of three looks: the sentinel "more_font" shows a download button, a
 * numeric entry shows a built-in label from fontNames, and any other entry gets its typeface and
 * label from VideoEditorApplication. setSelectedPosition marks one row, and every bind shows or
 * hides that row's highlight image to match.
 */
package com.jalvomex.editor.slideshow.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jalvomex.editor.slideshow.R;
import com.jalvomex.editor.slideshow.VideoEditorApplication;
import com.jalvomex.editor.slideshow.util.MathUtil;
import com.xinmei365.fontsdk.FontCenter;

import java.util.ArrayList;
import java.util.List;

public class FontAdapter extends RecyclerView.Adapter<FontAdapter.FontViewHolder> {
    private Context context;
    private FontCenter fontCenter;
    private List<String> fonts;
    /**
     * Labels for numeric entries, indexed by the entry's integer value. For example, an entry "3"
     * shows fontNames[3], "Pointy". A numeric entry must stay between 0 and 9 to index this array.
     */
    private String[] fontNames = new String[]{"Helvetica", "Lobster", "Impact", "Pointy", "Robot", "Finished", "Futura", "Didot", "Birth", "Default"};
    /**
     * Pixel width given to each row's child views in bindFontViewHolder. The height comes from a
     * dimension resource instead.
     */
    private int itemWidth;
    /**
     * Positions start at 0, so -1 matches no row and no highlight is shown until
     * setSelectedPosition is called.
     */
    private int selectedPosition = -1;
    private PopupWindow popupWindow;
    private LayoutInflater inflater;
    /**
     * Stays null until setOnFontSelectedListener is called; every click handler checks for null,
     * so taps before then are ignored.
     */
    OnFontSelectedListener listener = null;

    @Override
    public FontViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createFontViewHolder(parent, viewType);
    }

    public FontAdapter(Context context, int itemWidth, PopupWindow popupWindow) {
        this.context = context;
        this.itemWidth = itemWidth;
        this.popupWindow = popupWindow;
        fontCenter = FontCenter.getInstance();

        fonts = new ArrayList<String>();
        inflater = LayoutInflater.from(context);
    }

    @Override
    public void onBindViewHolder(FontViewHolder holder, int position) {
        bindFontViewHolder(holder, position);
    }

    /**
     * 设置字体列表
     */
    public void setFonts(List<String> fonts) {
        // Builds a new list and copies into it, so later changes to the caller's list do not reach
        // the adapter.
        if (this.fonts != null) {
            this.fonts = new ArrayList<String>();
        }
        // Null or empty input leaves an empty list; the change is notified either way.
        if (fonts != null && fonts.size() > 0) {
            this.fonts.addAll(fonts);
        }
        notifyDataSetChanged();
    }

    public FontViewHolder createFontViewHolder(ViewGroup parent, int viewType) {
        // Inflated without a parent, so the layout params are set explicitly in
        // bindFontViewHolder.
        final View view = View.inflate(parent.getContext(), R.layout.adapter_my_font, null);
        FontViewHolder viewHolder = new FontViewHolder(view);
        view.setTag(viewHolder);
        return viewHolder;
    }

    public void bindFontViewHolder(final FontViewHolder viewHolder, final int position) {
        // Every bind resets all three child views to itemWidth by the item-height dimension,
        // centred in their FrameLayout.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(itemWidth, context.getResources()
                .getDimensionPixelSize(R.dimen.pop_config_text_font_item_height));
        params.gravity = Gravity.CENTER;
        viewHolder.imageBack.setLayoutParams(params);
        viewHolder.addMoreButton.setLayoutParams(params);
        viewHolder.typeText.setLayoutParams(params);


        // The highlight view carries its adapter position as a tag.
        viewHolder.imageBack.setTag(position);
        final String fontName = fonts.get(position);

        // 如果是“more”，更多
        if (fontName.equals("more_font")) {
            viewHolder.addMoreButton.setVisibility(View.VISIBLE);
            viewHolder.addMoreButton.setBackgroundResource(R.drawable.subtitle_btn_download);
            viewHolder.addMoreButton.setTag("btn_add_more_font");
            viewHolder.typeText.setVisibility(View.GONE);

            viewHolder.addMoreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onFontSelected(position, fontName);
                    }
                }
            });
        } else if (MathUtil.isInteger(fontName)) {
            viewHolder.addMoreButton.setVisibility(View.GONE);
            viewHolder.typeText.setVisibility(View.VISIBLE);

            String str = fontNames[Integer.valueOf(fontName)];
            viewHolder.typeText.setTypeface(VideoEditorApplication.getTypeface(fontName));
            viewHolder.typeText.setText(str);

            viewHolder.typeText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onFontSelected(position, fontName);
                    }
                }
            });
        } else {
            viewHolder.addMoreButton.setVisibility(View.GONE);
            viewHolder.typeText.setVisibility(View.VISIBLE);
            viewHolder.typeText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onFontSelected(position, fontName);
                    }
                }
            });

            // For any other entry the typeface and label are looked up by name. When getFontName
            // returns null, the TextView's text is left unchanged.
            viewHolder.typeText.setTypeface(VideoEditorApplication.getTypeface(fontName));
            String showName = VideoEditorApplication.getFontName(fontName);
            if (showName != null) {
                viewHolder.typeText.setText(showName);
            }
        }


        // Each bind sets the highlight explicitly, so a recycled view cannot keep the highlight
        // from the row it showed before.
        if (position == selectedPosition) {// 被选中的字体
            viewHolder.imageBack.setVisibility(View.VISIBLE);
        } else {
            viewHolder.imageBack.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return fonts != null ? fonts.size() : 0;
    }

    /**
     * Redraws every row so the highlight moves; passing -1 clears it.
     */
    public void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    public void setOnFontSelectedListener(OnFontSelectedListener listener) {
        this.listener = listener;
    }

    public class FontViewHolder extends RecyclerView.ViewHolder {
        private ImageView imageBack;
        private TextView typeText;
        private ImageView userRedDot;
        private Button addMoreButton;

        public FontViewHolder(View itemView) {
            super(itemView);
            imageBack = (ImageView) itemView.findViewById(R.id.itemImageBack);
            typeText = (TextView) itemView.findViewById(R.id.itemType);
            userRedDot = (ImageView) itemView.findViewById(R.id.item_user_red);
            addMoreButton = (Button) itemView.findViewById(R.id.btn_add_more_font);
        }
    }

    /**
     * 字体选择回调
     */
    public interface OnFontSelectedListener {
        /**
         * Receives the tapped adapter position and the raw entry string, which can be "more_font",
         * a numeric index or a font name.
         */
        public void onFontSelected(int position, String fontName);
    }
}
