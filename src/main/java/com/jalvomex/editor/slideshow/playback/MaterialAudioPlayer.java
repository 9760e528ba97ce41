/*
 * Plays a material's audio through a MediaPlayer while switching an animated play icon and an
 * optional indicator or text view on and off. The constructor creates and prepares the player on
 * the calling thread, and onPrepared then starts playback and the icon animation. Executing the
 * task only matters for onPreExecute, which marks the material as playing and shows the icon,
 * since the background step does nothing. stopPlayback releases the player and restores the views;
 * it runs on completion, error, cancellation or a failed setup. Each bound view is tagged with
 * this instance and view updates check that tag, so a view later rebound to another player is left
 * alone.
 */
package com.jalvomex.editor.slideshow.playback;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvomex.editor.slideshow.audio.FxVolumeManager;
import com.jalvomex.editor.slideshow.gsonentity.Material;

import java.io.IOException;

public class MaterialAudioPlayer extends AsyncTask<String, Void, Boolean> implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener {
	private MediaPlayer mediaPlayer;
	private Material material;
	private AnimationDrawable animation;
	private Context context;
	private View view;
    private ImageView imageView;
    private ImageView indicatorView;
    private TextView textView;

	@Override
	protected Boolean doInBackground(String... params) {
		return prepareInBackground(params);
	}
	
	@Override
	protected void onCancelled(Boolean result) {
		onCancelledAction(result);
	}
	
	@Override
	protected void onPostExecute(Boolean result) {
		onPostResult(result);
	}
	
	@Override
	protected void onProgressUpdate(Void... values) {
		onProgressResult(values);
	}
	
	public MaterialAudioPlayer(Material material, View mainPanelItem,
                               ImageView playIcon) {
		super();
		this.material = material;
		this.context = playIcon.getContext();
		this.view = mainPanelItem;
		this.imageView = playIcon;
		// These assignments must come before the try block, because stopPlayback in the catch
		// clauses dereferences view, imageView and animation.
		this.imageView.setTag(this);
		// The icon's drawable must be an AnimationDrawable, or this cast throws
		// ClassCastException.
		this.animation = (AnimationDrawable) playIcon.getDrawable();
		// Setup and prepare run synchronously on the calling thread. On any listed exception the
		// trace is printed, the player is released and construction still completes.
		try {
			mediaPlayer = new MediaPlayer();
			FxVolumeManager.onPlayerReady(mediaPlayer);
			mediaPlayer.setDataSource(material.getAudioPath());
			mediaPlayer.setLooping(false);
			mediaPlayer.setVolume(1, 1);
			mediaPlayer.setOnCompletionListener(this);
			mediaPlayer.setOnErrorListener(this);
			mediaPlayer.setOnPreparedListener(this);
			mediaPlayer.prepare();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			// After a failed setup mediaPlayer is null, so isPlaying returns false and
			// onPreExecute returns without marking the material as playing.
			stopPlayback();
		} catch (SecurityException e) {
			e.printStackTrace();
			stopPlayback();
		} catch (IllegalStateException e) {
			e.printStackTrace();
			stopPlayback();
		} catch (IOException e) {
			e.printStackTrace();
			stopPlayback();
		}
	}

    /**
     *
     * @param imageView : Image view displays a play animation icon.
     * @param playButton : Image view shown while no audio is playing.
     * @param textView : Not used.
     */
    public void bindViewsWithButton(ImageView imageView, ImageView playButton, Button textView) {
        // Moves this player onto a new icon and indicator, then matches their visibility and the
        // animation to isPlaying: while playing the icon shows and the indicator hides, otherwise
        // the reverse.
        this.indicatorView = playButton;
        if (this.indicatorView != null) {
            indicatorView.setTag(this);
        }

        this.imageView = imageView;
        this.imageView.setTag(this);
        this.animation = (AnimationDrawable) imageView.getDrawable();

        // Same drawable as animation, so starting or stopping it here affects the animation that
        // stopPlayback later stops.
        AnimationDrawable frameAnimation = (AnimationDrawable) this.imageView.getDrawable();
        if (isPlaying()) {
            this.imageView.setVisibility(View.VISIBLE);
            frameAnimation.start();

            if (this.indicatorView != null) {
                this.indicatorView.setVisibility(View.GONE);
            }
        } else {
            this.imageView.setVisibility(View.GONE);
            frameAnimation.stop();

            if (this.indicatorView != null) {
                this.indicatorView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     *
     * @param material : The material would be played.
     * @param mainPanelItem : View re-enabled when playback stops.
     * @param playIcon : Image view displays a play animation icon.
     * @param indicatorView : Image view shown while no audio is playing.
     */
    public MaterialAudioPlayer(Material material, View mainPanelItem, ImageView playIcon, ImageView indicatorView) {
        this(material, mainPanelItem, playIcon);
        // Assigned only after the delegated constructor returns, so a stopPlayback triggered by a
        // failed setup there does not touch this view.
        this.indicatorView = indicatorView;
        if (this.indicatorView != null) {
            indicatorView.setTag(this);
        }
    }

    /**
     * Same rebinding as bindViewsWithButton, without the unused button parameter.
     */
    public void bindImageViews(ImageView imageView, ImageView indicatorView) {
        this.indicatorView = indicatorView;
        if (this.indicatorView != null) {
            indicatorView.setTag(this);
        }

        this.imageView = imageView;
        this.imageView.setTag(this);
        this.animation = (AnimationDrawable) imageView.getDrawable();

        AnimationDrawable frameAnimation = (AnimationDrawable) this.imageView.getDrawable();
        if (isPlaying()) {
            this.imageView.setVisibility(View.VISIBLE);
            frameAnimation.start();

            if (this.indicatorView != null) {
                this.indicatorView.setVisibility(View.GONE);
            }
        } else {
            this.imageView.setVisibility(View.GONE);
            frameAnimation.stop();

            if (this.indicatorView != null) {
                this.indicatorView.setVisibility(View.VISIBLE);
            }
        }
    }

	/**
	 * 
	 * @param material : The material would be played.
	 * @param mainPanelItem : View re-enabled when playback stops.
	 * @param playIcon : Image view displays a play animation icon.
	 * @param indicatorView : Image view shown while no audio is playing.
	 * @param playText : Not used.
	 */
	public MaterialAudioPlayer(Material material, View mainPanelItem, ImageView playIcon, ImageView indicatorView, Button playText) {
		this(material, mainPanelItem,playIcon, indicatorView);
	}

    /**
     *
     * @param imageView : Image view displays a play animation icon.
     * @param textView : Hidden while an audio is playing.
     */
    public void bindImageAndText(ImageView imageView, TextView textView) {
        // Binds a text view instead of an indicator. Here it is hidden with GONE, while
        // onPreExecute hides it with INVISIBLE, which keeps its layout space.
        this.textView = textView;
        if (this.textView != null) {
            this.textView.setTag(this);
        }

        this.imageView = imageView;
        this.imageView.setTag(this);
        this.animation = (AnimationDrawable) imageView.getDrawable();

        AnimationDrawable frameAnimation = (AnimationDrawable) this.imageView.getDrawable();
        if (isPlaying()) {
            this.imageView.setVisibility(View.VISIBLE);
            frameAnimation.start();

            if (this.textView != null) {
                this.textView.setVisibility(View.GONE);
            }
        } else {
            this.imageView.setVisibility(View.GONE);
            frameAnimation.stop();

            if (this.textView != null) {
                this.textView.setVisibility(View.VISIBLE);
            }
        }
    }

	/**
	 * Runs as the background step and does no work; returning true only lets onPostExecute fire,
	 * and onPostResult ignores the value.
	 */
	protected Boolean prepareInBackground(String... params) {
		return true;
	}
	
	/**
	 * Both cancellation paths end in stopPlayback, so cancel(true) releases the player and
	 * restores the views.
	 */
	@Override
	protected void onCancelled() {
		stopPlayback();
	}
	
	protected void onCancelledAction(Boolean result) {
		stopPlayback();
	}
	
	protected void onPostResult(Boolean result) {
		
	}
	
	protected void onProgressResult(Void... values) {
		
	}

	@Override
	protected void onPreExecute() {
		// Null means setup failed or playback already stopped; no view is changed then.
		if (mediaPlayer == null) {
			return;
		}
		material.setPlaying(true);
		if (imageView.getTag() == this) {
            imageView.setVisibility(View.VISIBLE);
        }
		if (textView != null && textView.getTag() == this) {
			textView.setVisibility(View.INVISIBLE);
		}
		if (indicatorView != null && indicatorView.getTag() == this) {
            indicatorView.setVisibility(View.INVISIBLE);
        }
	}
	
	public void stopPlayback() {
		// Release is guarded and the field is nulled. Repeated calls, such as completion followed
		// by a cancel, therefore release the player once, while the view steps below still run
		// each time.
		try {
            if (mediaPlayer != null) {
                mediaPlayer.release();
            }
            mediaPlayer = null;
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }

		material.setPlaying(false);
		// The panel item is re-enabled without any tag check.
		view.setEnabled(true);

		if (imageView.getTag() == this) {
			animation.stop();
            imageView.setVisibility(View.GONE);
		}

		if (textView != null && textView.getTag() == this) {
			textView.setVisibility(View.VISIBLE);
		}
		if (indicatorView != null && indicatorView.getTag() == this) {
            indicatorView.setVisibility(View.VISIBLE);
        }
	}

    public boolean isPlaying() {
        // False once the player has been released, since stopPlayback sets the field to null.
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }


	@Override
	public void onPrepared(MediaPlayer mp) {
		// Starts the field's player rather than mp; the animation runs only if the icon still
		// belongs to this instance.
		mediaPlayer.start();
		if (imageView.getTag() == this) {
			animation.start();
		}
	}
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		stopPlayback();
		// The error is handled by stopPlayback, which releases and nulls the player before false
		// is returned.
		return false;
	}
	@Override
	public void onCompletion(MediaPlayer mp) {
		stopPlayback();
	}
	
}
