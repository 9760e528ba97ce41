/*
 * Backs a single-column list of materials in which each row shows a name and a remove button.
 * Tapping remove opens a confirmation dialog whose title is chosen by material type. Its listener
 * deletes the database record and the application's task and state entries on a background thread,
 * then publishes a bus message with the position. The same listener removes the row from the held
 * list right away and refreshes. setMaterials swaps the whole list, and rows can be hidden or slid
 * relative to a held position.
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
import com.jalvomex.editor.slideshow.bus.MessageBus;
import com.jalvomex.editor.slideshow.gsonentity.Material;
import com.jalvomex.editor.slideshow.tool.Logger;
import com.jalvomex.editor.slideshow.tool.Marker;
import com.jalvomex.editor.slideshow.util.DialogUtils;

import java.util.ArrayList;
import java.util.List;

public class MaterialSettingAdapter extends BaseAdapter
{
    private LayoutInflater inflater;
    private List<Material> materials;
    public  ImageLoader    cache;
    private Context        context;
    private Material       currentMaterial         = null;
    /**
     * One listener is shared by all remove buttons and reads the row position from the button tag.
     * A tap while the dialog is still showing is ignored.
     */
    private View.OnClickListener   clickListener   = new View.OnClickListener()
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
     * Most recent confirmation dialog, or null before the first tap; clickListener checks it to
     * avoid opening a second one.
     */
    private Dialog         confirmDialog           = null;
    private List<Material> pendingMaterials        = new ArrayList<Material>();
    private boolean        selectionEnabled        = true;
    /**
     * -1 turns sliding off, 1 moves rows after holdPosition up by slideDistance, and 0 moves rows
     * before it down.
     */
    private int            animDirection           = -1;
    private int            slideDistance;

    private int            lastPosition            = -1;
    /**
     * Row whose name and button getView hides while holdVisible is false; -1 matches no row.
     */
    private int            holdPosition            = -1;
    private boolean        animationEnabled        = true;
    private boolean        holdVisible             = false;



    public MaterialSettingAdapter(Context context, List<Material> materials)
    {
        this.inflater = LayoutInflater.from(context);
        this.cache = new ImageLoader(context);
        this.materials = materials;
        this.context = context;
    }

    /**
     * Replaces the held reference rather than copying, so later removals change the list passed in
     * here.
     */
    public void setMaterials(List<Material> materials)
    {
        this.materials = materials;
        notifyDataSetChanged();
    }

    public int getCount()
    {
        // A null list reports zero rows instead of throwing.
        return materials != null ? materials.size() : 0;
    }

    public Object getItem(int position)
    {
        // Has no null or range check; callers must pass a position below getCount().
        return materials.get(position);
    }

    public long getItemId(int position)
    {
        // The id is the position, so ids after a removed row shift down by one.
        return position;
    }

    /**
     * Inflates a new row every time and ignores convertView; only the name and button are bound,
     * and no image is shown.
     */
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        SettingViewHolder viewHolder = new SettingViewHolder();
        View resultView = inflater.inflate(R.layout.adapter_music_setting_item, null);
        viewHolder.removeButton = (Button)resultView.findViewById(R.id.btn_remove_emoji_setting_item);
        viewHolder.nameView = (TextView)resultView.findViewById(R.id.tv_material_name);

        if (animationEnabled)
        {
            Logger.logInfo("EmojiSettingAdapter", "position == " + position);
            Logger.logInfo("EmojiSettingAdapter", "holdPosition == " + holdPosition);
            // INVISIBLE keeps the held row's space so the rows around it stay in place.
            if (position == holdPosition && !holdVisible)
            {
                viewHolder.nameView.setVisibility(View.INVISIBLE);
                viewHolder.removeButton.setVisibility(View.INVISIBLE);
            }

            if (animDirection != -1)
            {
                // The held row never animates; only rows strictly after it (direction 1) or
                // strictly before it (direction 0) slide.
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

        // Binding is skipped when the list is null or too short for this position.
        if (materials != null && materials.size() > (position))
        {
            // currentMaterial ends up as the last row bound, not the tapped one. showRemoveConfirm
            // sets it again from the tapped position before using it.
            currentMaterial = materials.get(position);
            viewHolder.nameView.setText(currentMaterial.getMaterial_name());

            // The position tag is refreshed on every rebind, including the one that
            // notifyDataSetChanged triggers after a removal.
            viewHolder.removeButton.setTag(position);

            viewHolder.removeButton.setOnClickListener(clickListener);
        }

        return resultView;
    }

    /**
     * A tagged position at or past the current list size does nothing.
     */
    private void showRemoveConfirm(final int position)
    {
        if (materials != null && (position < materials.size()))
        {
            currentMaterial = materials.get(position);
            // Held in a final local so the background thread can still read its type after the row
            // has left the list.
            final Material tappedMaterial = currentMaterial;
            String title = "";
            // Type 7 selects the music removal text and 4 the sound-effects text; any other type
            // leaves the title empty.
            if (tappedMaterial.getMaterial_type() == 7) {
                title = context.getString(R.string.material_store_music_remove_confirm);
            }else if(tappedMaterial.getMaterial_type() == 4) {
                title = context.getString(R.string.material_store_sound_effects_remove_confirm);
            }

            confirmDialog = DialogUtils.showTipDialog(context, title, false,
                    new View.OnClickListener()
                    {
                        public void onClick(View arg0)
                        {
                            // The id is read before the thread starts and before the removal
                            // below, so the work targets the tapped row.
                            final int id = materials.get(position).getId();
                            // Database and map cleanup run off the calling thread. Exceptions are
                            // only printed, and the row is removed from the list either way.
                            new Thread(new Runnable()
                            {
                                public void run()
                                {
                                    try {
                                        VideoEditorApplication.getInstance().getDatabaseManager().siteInfoDao.deleteById(id);
                                        VideoEditorApplication.getInstance().getTaskList().remove("" + id);
                                        VideoEditorApplication.getInstance().getMaterialStateMap().remove("" + id);

                                        // Type 5 publishes event 7 and any other type publishes
                                        // event 2, each with the removed position.
                                        if (tappedMaterial.getMaterial_type() == 5) {
                                            MessageBus.getInstance().publish(7, position);
                                        } else {
                                            MessageBus.getInstance().publish(2, position);
                                        }
                                    }catch (Exception e){
                                        e.printStackTrace();
                                    }
                                }
                            }).start();
                            // Bounds are checked again because the list may have changed while the
                            // dialog was open.
                            if (position > -1 && position < materials.size()){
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
     * Builds a 100ms move to an absolute pixel offset that holds at its end because fillAfter is
     * set. The AccelerateInterpolator set last is the one in effect.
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
     * Created again on each bind and never stored as a tag; it only holds one row's two views.
     */
    private class SettingViewHolder
    {
        TextView nameView;
        Button   removeButton;
    }

    public Marker helper = new Marker()
    {
    };
}
