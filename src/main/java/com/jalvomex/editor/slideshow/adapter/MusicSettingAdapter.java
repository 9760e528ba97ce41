/*
 * Lists music materials as rows, each with a name and a remove button. Tapping remove opens a
 * confirmation dialog titled by material type. Its listener runs the deletion on a background
 * thread: it removes the database record and the application's task and state entries, publishes a
 * bus message with the position, then deletes the material's music file if present and drops that
 * path from the music history DAO. The listener removes the row from the held list immediately,
 * and setMaterials swaps the whole list.
 */
package com.jalvomex.editor.slideshow.adapter;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.jalvomex.editor.slideshow.R;
import com.jalvomex.editor.slideshow.VideoEditorApplication;
import com.jalvomex.editor.slideshow.cache.ImageLoader;
import com.jalvomex.editor.slideshow.database.MusicHistoryDao;
import com.jalvomex.editor.slideshow.bus.MessageBus;
import com.jalvomex.editor.slideshow.gsonentity.Material;
import com.jalvomex.editor.slideshow.tool.Logger;
import com.jalvomex.editor.slideshow.tool.Marker;
import com.jalvomex.editor.slideshow.util.DialogUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MusicSettingAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<Material> materials;
    public ImageLoader cache;
    private Context context;
    private Material currentMaterial = null;
    /**
     * One listener is shared by all remove buttons and reads the row position from the tag. A tap
     * while the dialog is showing is ignored.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        public void onClick(View view) {
            int position = (Integer) view.getTag();
            if (confirmDialog == null || (!confirmDialog.isShowing())) {
                showRemoveConfirm(position);
            }
        }
    };
    private Dialog confirmDialog = null;
    private List<Material> materials2 = new ArrayList<Material>();
    private boolean selectionEnabled = true;
    /**
     * -1 turns sliding off, 1 moves rows after holdPosition up by slideDistance, and 0 moves rows
     * before it down.
     */
    private int animDirection = -1;
    private int slideDistance;

    private int lastPosition = -1;
    /**
     * Row whose name and button are hidden while holdVisible is false; -1 matches no row.
     */
    private int holdPosition = -1;
    private boolean animationEnabled = true;
    private boolean holdVisible = false;

    /**
     * Created once in the constructor and used by every removal to delete the history entry for a
     * music path.
     */
    private MusicHistoryDao musicFileManager;

    public MusicSettingAdapter(Context context, List<Material> materials) {
        this.inflater = LayoutInflater.from(context);
        this.cache = new ImageLoader(context);
        this.materials = materials;
        this.context = context;
        musicFileManager = new MusicHistoryDao(context);
    }

    /**
     * Replaces the reference without copying, so later removals change this list.
     */
    public void setMaterials(List<Material> materials) {
        this.materials = materials;
        notifyDataSetChanged();
    }

    public int getCount() {
        return materials != null ? materials.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return getMaterial(position);
    }

    /**
     * Has no null or range check, unlike getCount.
     */
    public Material getMaterial(int position) {
        return materials.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Inflates a fresh row on each call and ignores convertView; only the name and the remove
     * button are bound.
     */
    public View getView(final int position, View convertView, ViewGroup parent) {
        MusicViewHolder viewHolder = new MusicViewHolder();
        View resultView = inflater.inflate(R.layout.adapter_music_setting_item, null);
        viewHolder.removeButton = (Button) resultView.findViewById(R.id.btn_remove_emoji_setting_item);
        viewHolder.nameView = (TextView) resultView.findViewById(R.id.tv_material_name);

        if (animationEnabled) {
            Logger.logInfo("MusicSettingAdapter", "position == " + position);
            Logger.logInfo("MusicSettingAdapter", "holdPosition == " + holdPosition);
            // INVISIBLE keeps the held row's space so the rows around it do not shift.
            if (position == holdPosition && !holdVisible) {
                viewHolder.nameView.setVisibility(View.INVISIBLE);
                viewHolder.removeButton.setVisibility(View.INVISIBLE);
            }

            if (animDirection != -1) {
                // The held row never slides; only rows strictly after it (direction 1) or strictly
                // before it (direction 0) move.
                if (animDirection == 1) {
                    if (position > holdPosition) {
                        resultView.startAnimation(createSlideAnimation(0, -slideDistance));
                    }
                } else if (animDirection == 0) {
                    if (position < holdPosition) {
                        resultView.startAnimation(createSlideAnimation(0, slideDistance));
                    }
                }
            }
        }

        // Binding is skipped when the list is null or too short for this position.
        if (materials != null && materials.size() > (position)) {
            // currentMaterial becomes the last row bound; the remove dialog sets it again from the
            // tapped position.
            currentMaterial = materials.get(position);
            viewHolder.nameView.setText(currentMaterial.getMaterial_name());

            // The tag is refreshed on each rebind, including the one after a removal, so it
            // matches the current list.
            viewHolder.removeButton.setTag(position);

            viewHolder.removeButton.setOnClickListener(clickListener);
        }

        return resultView;
    }

    /**
     * A tagged position at or past the current list size does nothing.
     */
    private void showRemoveConfirm(final int position) {
        if (materials != null && (position < materials.size())) {
            currentMaterial = materials.get(position);
            String title = "";
            // Type 7 selects the music text, 4 the sound-effects text and 1 the sticker text;
            // other types leave the title empty.
            if (currentMaterial.getMaterial_type() == 7) {
                title = context.getString(R.string.material_store_music_remove_confirm);
            } else if (currentMaterial.getMaterial_type() == 4) {
                title = context.getString(R.string.material_store_sound_effects_remove_confirm);
            } else if (currentMaterial.getMaterial_type() == 1) {
                title = context.getString(R.string.material_store_sticker_remove_confirm);
            }

            confirmDialog = DialogUtils.showTipDialog(context, title, false,
                    new View.OnClickListener() {
                        public void onClick(View arg0) {
                            // The material is captured before the row is removed below, so the
                            // thread still has its id, type and path.
                            final Material material = getMaterial(position);
                            final int id = material.getId();
                            new Thread(new Runnable() {
                                public void run() {
                                    try {
                                        VideoEditorApplication.getInstance().getDatabaseManager().siteInfoDao.deleteById(id);
                                        VideoEditorApplication.getInstance().getTaskList().remove("" + id);
                                        VideoEditorApplication.getInstance().getMaterialStateMap().remove("" + id);

                                        // Type 3 publishes event 7; any other type publishes event
                                        // 2.
                                        if (material.getMaterial_type() == 3) {
                                            MessageBus.getInstance().publish(7, position);
                                        } else {
                                            MessageBus.getInstance().publish(2, position);
                                        }

                                        // The same path both locates the file on disk and keys the
                                        // history entry.
                                        String name = material.getMusicPath();
                                        File file = new File(name);
                                        // A missing file is skipped while the history entry is
                                        // still deleted. A null path makes the File constructor
                                        // throw, which the catch absorbs, so the history step is
                                        // skipped too.
                                        if (file.exists()) {
                                            file.delete();
                                        }
                                        musicFileManager.deleteMusic(name);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }).start();
                            // Bounds are checked again because the list may have changed while the
                            // dialog was open.
                            if (position > -1 && position < materials.size()) {
                                materials.remove(position);
                            }
                            // Rebinds the rows so positions and button tags match the shortened
                            // list.
                            notifyDataSetChanged();
                        }
                    });
        }
    }

    /**
     * Builds a 100ms move to an absolute pixel offset, held at its end by fillAfter. The
     * AccelerateInterpolator set last is the one in effect.
     */
    public Animation createSlideAnimation(int x, int y) {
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
     * Created again on each bind and not stored as a tag; it only holds one row's views.
     */
    private class MusicViewHolder {
        TextView nameView;
        Button removeButton;
    }

    public Marker helper = new Marker() {
    };
}
