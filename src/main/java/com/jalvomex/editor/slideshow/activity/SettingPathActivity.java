/*
 * Lets the user pick the storage location for exported videos from the set_path_list string array,
 * listing only the first entry when the application reports one SD card. Each row map holds
 * "text", a "check" flag whose value "true" draws the enabled radio, and an "ispress" flag. An
 * ispress of "false" greys the row, hides its radio and makes clicks on it do nothing. An accepted
 * click saves the row index with AppPrefs.setOutputPathType and then calls
 * VideoEditorApplication's onOutputPathChanged. On start, the saved index is checked when it falls
 * inside the list.
 */
package com.jalvomex.editor.slideshow.activity;

import android.content.Context;
import android.graphics.Color;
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

import com.jalvomex.editor.slideshow.R;
import com.jalvomex.editor.slideshow.VideoEditorApplication;
import com.jalvomex.editor.slideshow.tool.AppPrefs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SettingPathActivity extends BaseActivity {

    private Toolbar toolbar;
    private Context context;
    private ListView listView;
    PathAdapter adapter;
    private List<HashMap<String, String>> pathList = new ArrayList<HashMap<String, String>>();
    /**
     * The index of the last accepted click, written to preferences each time; it stays 0 until a
     * click.
     */
    private int selectedIndex;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_path_activity);
        context = this;
        initViews();
        loadPaths();
    }

    public void initViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getText(R.string.setting));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        //set the back arrow drawable
        toolbar.setNavigationIcon(R.drawable.ic_back_white);
        listView = (ListView) findViewById(R.id.st_path_listview);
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

    public void loadPaths() {
        String[] texts = context.getResources().getStringArray(R.array.set_path_list);
        int length = texts.length;
        if (!VideoEditorApplication.hasTwoSdCards) {
            // With one card only row 0 is built: a two-entry array still yields pathList.size() of
            // 1.
            length = 1;
        }
        // Clearing first lets loadPaths run again without duplicating rows.
        pathList.clear();
        for (int i = 0; i < length; i++) {
            HashMap<String, String> data = new HashMap<String, String>();
            data.put("text", String.valueOf(texts[i]));
            data.put("check", "");
            data.put("ispress", "");
            pathList.add(data);
        }

        adapter = new PathAdapter(context);
        adapter.setItems(pathList);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                for (int i = 0; i < pathList.size(); i++) {
                    HashMap<String, String> developerMap = (HashMap<String, String>) adapter.getItemMap(i);
                    if (position == i) {
                        // Only the literal "false" blocks the click and skips saving; the ""
                        // seeded in loadPaths counts as enabled.
                        if (developerMap.get("ispress").equals("false")) {
                            return;
                        }
                        developerMap.put("check", "true");
                        selectedIndex = position;
                    } else {
                        developerMap.put("check", "false");
                    }

                }
                adapter.notifyDataSetChanged();
                // The stored value is the row position, so 0 means the first set_path_list entry.
                AppPrefs.setOutputPathType(context, selectedIndex);
                VideoEditorApplication.getInstance().onOutputPathChanged();
            }
        });

        // 0 is used when nothing has been saved yet.
        int pathType = AppPrefs.getOutputPathType(context, 0);
        HashMap<String, String> developerMap;
        // the saved path may point at an entry that is not listed
        if (pathType >= 0 && pathType < pathList.size()) {
            developerMap = (HashMap<String, String>) adapter.getItemMap(pathType);
            developerMap.put("check", "true");
        }
        // Without a second card row 0 is checked whatever was saved: a saved 1 fails the range
        // test above against a one-row list, and this block supplies the check. The size > 1
        // branch greys and unchecks a second row only if one exists.
        if (!VideoEditorApplication.hasTwoSdCards) {
            if (pathList.size() > 1) {
                developerMap = (HashMap<String, String>) adapter.getItemMap(1);
                developerMap.put("ispress", "false");
                developerMap.put("check", "");
            }
            developerMap = (HashMap<String, String>) adapter.getItemMap(0);
            developerMap.put("check", "true");
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Works like LanguageAdapter, with the extra "ispress" flag that disables a row.
     */
    public class PathAdapter extends BaseAdapter {

        private List<HashMap<String, String>> items;
        private final Context context;

        @Override
        public Object getItem(int position) {
            return getItemMap(position);
        }

        public PathAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return items.size();
        }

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
            // Each call inflates a fresh row, so the VISIBLE set below is the starting state and a
            // GONE never carries over between rows.
            convertView = LayoutInflater.from(context).inflate(R.layout.setting_editor_item, null);
            TextView textView = (TextView) convertView.findViewById(R.id.tx_st_item);
            ImageView imageView = (ImageView) convertView.findViewById(R.id.img_st_item);
            Map<String, String> item = getItemMap(position);
            textView.setText(item.get("text"));
            imageView.setVisibility(View.VISIBLE);
            if (item.get("check").equals("true")) {
                imageView.setImageResource(R.drawable.radio_enable);
            } else {
                imageView.setImageResource(R.drawable.radio_disable);
            }
            // A disabled row shows grey text and no radio, whatever its "check" value.
            if (item.get("ispress").equals("false")) {
                textView.setTextColor(Color.GRAY);
                imageView.setVisibility(View.GONE);
            }
            return convertView;
        }
    }
}
