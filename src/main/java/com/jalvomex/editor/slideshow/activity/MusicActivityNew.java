package com.jalvomex.editor.slideshow.activity;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.jalvomex.editor.slideshow.R;
import com.jalvomex.editor.slideshow.entity.MusicInfo;
import com.jalvomex.editor.slideshow.fragment.MusicListFragment;
import com.jalvomex.editor.slideshow.util.MusicSetHelper;

import org.xvideo.videoeditor.database.MediaDatabase;
import org.xvideo.videoeditor.database.SoundEntity;

/**
 * The background music picker of the editor and the camera. Its pages are MusicListFragment lists
 * (downloaded, local and history music); the fragment's MusicSetHelper reports the chosen and
 * trimmed sound, which goes back under "item" with the project, with the request's result code.
 */
public class MusicActivityNew extends BaseActivity implements MusicSetHelper.OnResultListener {
    /** A sound chosen while no result could be delivered; the editor takes it on a cancel. */
    public static SoundEntity pendingSound;
    /** Set by a list page when the system audio picker came back, with what it picked. */
    public static boolean pickerReturned;
    public static MusicInfo pickedMusic;
    private static MusicActivityNew current;

    private MediaDatabase mediaDatabase;
    private int resultCode;
    private MediaPlayer mediaPlayer;
    private MusicListFragment[] pages;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music_new);
        current = this;
        mediaDatabase = (MediaDatabase) getIntent().getSerializableExtra("serializableImgData");
        resultCode = getIntent().getIntExtra("RESULT_CODE", getIntent().getIntExtra("REQUEST_CODE", RESULT_OK));
        mediaPlayer = new MediaPlayer();
        pages = new MusicListFragment[]{new MusicListFragment(this, mediaPlayer, 0),
                new MusicListFragment(this, mediaPlayer, 1), new MusicListFragment(this, mediaPlayer, 2)};
        final int[] titles = {R.string.music_downloaded, R.string.music_local, R.string.music_history};
        ViewPager pager = (ViewPager) findViewById(R.id.vp_music);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return pages[position];
            }

            @Override
            public int getCount() {
                return pages.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(titles[position]);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A file picked in another app is handed to the local page like a tap on its list.
        if (pickerReturned) {
            pickerReturned = false;
            if (pickedMusic != null) {
                pages[1].chooseMusic(pickedMusic);
                pickedMusic = null;
            }
        }
    }

    public static boolean isOriginalVoiceRemoved() {
        return current != null && current.mediaDatabase != null && current.mediaDatabase.isVideosMute;
    }

    /** Removes the project's background music and returns. */
    public static void clearMusic() {
        if (current == null) {
            return;
        }
        if (current.mediaDatabase != null && current.mediaDatabase.getSoundList() != null) {
            current.mediaDatabase.getSoundList().clear();
        }
        current.finishWith(new Intent());
    }

    /** Mutes or restores the videos' own sound and returns. */
    public static void toggleOriginalVoice() {
        if (current == null || current.mediaDatabase == null) {
            return;
        }
        Intent data = new Intent();
        data.putExtra("isVideosMuteFlag", true);
        data.putExtra("isVideosMute", !current.mediaDatabase.isVideosMute);
        current.finishWith(data);
    }

    @Override
    public void onResult(int from, int code, Intent intent) {
        // 1: a song was tapped; the shared player plays it before its music setting reads its length.
        if (code == 1 && intent != null) {
            try {
                mediaPlayer.reset();
                mediaPlayer.setDataSource(((MusicInfo) intent.getSerializableExtra("item")).path);
                mediaPlayer.prepare();
                mediaPlayer.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // 2: a sound was saved with its range.
        if (code == 2 && intent != null) {
            finishWith(intent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1: the store's music screen chose and trimmed a sound ("item").
        if (resultCode == 1 && data != null && data.getSerializableExtra("item") != null) {
            finishWith(data);
        }
    }

    private void finishWith(Intent data) {
        data.putExtra("serializableImgData", mediaDatabase);
        setResult(resultCode, data);
        finish();
    }

    @Override
    protected void onDestroy() {
        if (current == this) {
            current = null;
        }
        mediaPlayer.release();
        super.onDestroy();
    }
}
