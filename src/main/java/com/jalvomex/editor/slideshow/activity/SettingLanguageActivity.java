/*
 * Lets the user choose the app language between an automatic option at position 0 and English at
 * position 1, drawn as a radio-style list. Each row is a map with "text" and a "check" flag, and
 * only the value "true" draws the enabled radio. languageList is shared by reference with
 * LanguageAdapter, so flag edits followed by notifyDataSetChanged redraw the rows. On start, the
 * option saved through LanguageHelper is checked. Tapping a different row saves its position and
 * sets the language flag, reports the device locale when English is chosen, then finishes the
 * activity and broadcasts SETTING_LANGUAGE_BROADER.
 */
package com.jalvomex.editor.slideshow.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.jalvomex.editor.slideshow.R;
import com.jalvomex.editor.slideshow.tool.LanguageHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class SettingLanguageActivity extends BaseActivity {
    private Toolbar toolbar;

    private Context context;
    private ListView listView;
    LanguageAdapter adapter;
    private List<HashMap<String, String>> languageList = new ArrayList<HashMap<String, String>>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_language_activity);
        context = this;
        initViews();
        setupList();
    }

    public void initViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getText(R.string.setting));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        //set the back arrow drawable
        toolbar.setNavigationIcon(R.drawable.ic_back_white);
        listView = (ListView) findViewById(R.id.st_editor_listview);
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    private void reportDefaultLanguage() {
        String country = Locale.getDefault().getCountry();
        String language = Locale.getDefault().getLanguage();
        // The event value is the device's default locale as language_country, for example "en_US".
        MobclickAgent.onEvent(context, "SETTING_LANGUAGE_DEFAULT", language + "_" + country);
    }

    public void setupList() {

        // Row order defines the positions saved through LanguageHelper.setLanguage: 0 is
        // automatic, 1 is English.
        String[] texts = new String[2];
        texts[0] = getResources().getString(R.string.setting_language_auto);
        texts[1] = getResources().getString(R.string.setting_language_english);

        for (int i = 0; i < texts.length; i++) {
            HashMap<String, String> data = new HashMap<String, String>();
            data.put("text", String.valueOf(texts[i]));
            // The empty string counts as unchecked, because both getView and the click test look
            // only for "true".
            data.put("check", "");
            languageList.add(data);
        }

        adapter = new LanguageAdapter(context);
        adapter.setItems(languageList);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping the row that is already checked does nothing. Any other tap leaves
                // exactly one row at "true" and every other row at "false".
                if (!((String) adapter.getItemMap(position).get("check")).equalsIgnoreCase("true")) {
                    for (int i = 0; i < languageList.size(); i++) {
                        HashMap<String, String> addPadMap = (HashMap<String, String>) adapter.getItemMap(i);
                        if (position == i) {
                            addPadMap.put("check", "true");
                        } else {
                            addPadMap.put("check", "false");
                        }
                    }
                    adapter.notifyDataSetChanged();
                    //save the language
                    LanguageHelper.setLanguage(context, position);
                    LanguageHelper.setLanguageFlag(context, true);
                    //report the default language
                    if (position != 0) {
                        // With two rows, this branch runs only for position 1, English.
                        reportDefaultLanguage();

                    }
                    ((Activity) context).finish();
                    // The broadcast is a bare action with no extras and is sent after finish is
                    // requested.
                    sendBroadcast(new Intent("SETTING_LANGUAGE_BROADER"));
                }
            }
        });

        //check the saved language option
        int languageOption = LanguageHelper.getSavedLanguage(context);
        // getSavedLanguage must return 0 or 1, since the value indexes the two-row list directly
        // and any other value throws IndexOutOfBoundsException.
        HashMap<String, String> addPadMap = (HashMap<String, String>) adapter.getItemMap(languageOption);
        addPadMap.put("check", "true");
        adapter.notifyDataSetChanged();
    }

    /**
     * Holds the list reference given to setItems, so setItems must be called before the adapter is
     * attached, or getCount has no list to read.
     */
    public class LanguageAdapter extends BaseAdapter {

        private List<HashMap<String, String>> items;
        private final Context context;

        @Override
        public Object getItem(int position) {
            return getItemMap(position);
        }

        public LanguageAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        /**
         * Returns the live map rather than a copy, so put calls on it change what getView draws
         * next.
         */
        public Map<String, String> getItemMap(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public void setItems(List<HashMap<String, String>> items) {
            this.items = items;
            notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // A new row view is inflated on every call instead of reusing convertView.
            convertView = LayoutInflater.from(context).inflate(R.layout.setting_editor_item, null);
            TextView textView = (TextView) convertView.findViewById(R.id.tx_st_item);
            ImageView imageView = (ImageView) convertView.findViewById(R.id.img_st_item);
            Map<String, String> item = getItemMap(position);
            textView.setText(item.get("text"));
            // Every row needs a non-null "check" value; setupList seeds each one with "".
            if (item.get("check").equals("true")) {
                imageView.setImageResource(R.drawable.radio_enable);
            } else {
                imageView.setImageResource(R.drawable.radio_disable);
            }
            return convertView;
        }
    }
}
