/*
 * Tracks per-range volume settings for three audio categories (music, voice, fx sound) and turns
 * them into playback volumes, muxing parameters and live fades. Callers add VolumeEntity ranges
 * through addVolumeEntity; music and voice lists are re-sorted on each add, and getVideoVolume
 * looks up the first entry covering a time. For export, applyMuxVolume fills an AudioVideoMuxInfo
 * with per-range volume and trim arrays and, when the user's fade preference is on, fade windows
 * from applyFadeTimes. During preview, applyGradualVolume ramps a MediaPlayer's volume on a
 * background thread by polling the editor's render time. Several methods read the VideoPlayer set
 * by setEditor, so it must be set before they run.
 */
package com.jalvomex.editor.slideshow.audio;

import android.media.MediaPlayer;

import com.umeng.analytics.MobclickAgent;
import com.jalvomex.editor.slideshow.UserInfoPrefs;
import com.jalvomex.editor.slideshow.VideoEditorApplication;
import com.jalvomex.editor.slideshow.entity.ClipInfo;
import com.jalvomex.editor.slideshow.entity.VolumeEntity;
import com.jalvomex.editor.slideshow.tool.ExecutorFactory;
import com.jalvomex.editor.slideshow.tool.Logger;
import com.jalvomex.editor.slideshow.util.RangeTimeComparator;

import hl.productor.player.VideoPlayer;
import hl.productor.fxlib.FxConfig;
import hl.productor.fxlib.MediaType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import org.stagex.danmaku.player.AudioVideoMuxInfo;
import org.xvideo.videoeditor.database.SoundEntity;

public class FxVolumeManager {
    private final String tag = "FxVolumeManager";
    /**
     * Shared instance, created lazily on the first getInstance call; the constructor is public
     * too, so separately built instances hold their own lists.
     */
    private static FxVolumeManager instance = null;

    /**
     * Each list stays null until its first add, so every reader checks for null before use.
     */
    private ArrayList<VolumeEntity> musicList = null;
    private ArrayList<VolumeEntity> clipList = null;
    private ArrayList<VolumeEntity> voiceList = null;
    private ArrayList<VolumeEntity> effectList = null;
    private ArrayList<VolumeEntity> fxSoundList = null;

    private boolean gradualFlag2 = false;
    private boolean gradualFlag1 = false;

    /**
     * Supplies total duration, timeline and render time; hasMixedVolumes, isLastMusicFading and
     * applyMuxVolume dereference it without a null check.
     */
    private VideoPlayer editor = null;

    private final boolean enabled = true;

    public static FxVolumeManager getInstance(){
        if(instance == null){
            instance = new FxVolumeManager();
        }

        return instance;

    }

    public FxVolumeManager(){}

    /**
     * Must be called before any export or fade call; the fade thread in applyGradualVolume stops
     * once this is null.
     */
    public void setEditor(VideoPlayer editor){
        this.editor = editor;
    }

    // volume types: 1 all, 2 music, 3 voice, 4 fx sound
    public void addVolumeEntity(VolumeEntity entity, int volumeType){
        // Null entities are ignored; type 1 puts the same entity object into all three lists,
        // while 2, 3 and 4 pick one list each.
        if(entity != null) {
            if (2 == volumeType || 1 == volumeType) {
                if (musicList == null) {
                    musicList = new ArrayList<VolumeEntity>();
                }

                musicList.add(entity);
                // Sorting after every add keeps lookup order and the exported array order defined
                // by RangeTimeComparator mode 1.
                sortByStartTime(musicList);
            }

            if (3 == volumeType || 1 == volumeType) {
                if (voiceList == null) {
                    voiceList = new ArrayList<VolumeEntity>();
                }

                voiceList.add(entity);
                sortByStartTime(voiceList);
            }

            if (4 == volumeType || 1 == volumeType) {
                if (fxSoundList == null) {
                    fxSoundList = new ArrayList<VolumeEntity>();
                }

                // The fx sound list is not re-sorted, so it keeps insertion order.
                fxSoundList.add(entity);
            }
        }
    }

    /**
     * Type 1 clears music, voice and the effect list but leaves fx sounds; only type 4 clears the
     * fx sound list. Lists are emptied, not set back to null.
     */
    public void clearByType(int volumeType){
        if(2 == volumeType || 1 == volumeType){
            if(musicList != null){
                musicList.clear();
            }
        }

        if(3 == volumeType || 1 == volumeType){
            if(voiceList != null){
                voiceList.clear();
            }
        }



        if(1 == volumeType){
            if(effectList != null){
                effectList.clear();
            }
        }

        if(4 == volumeType){
            if(fxSoundList != null){
                fxSoundList.clear();
            }
        }
    }

    /**
     * Same as clearByType(1), so fx sound entries remain.
     */
    public void clearAll(){
        clearByType(1);
    }

    /**
     * Returns the complement (100 - entity volume) of the first entry whose inclusive [startTime,
     * endTime] range contains time, or originVolume when nothing covers it.
     */
    public int getVideoVolume(int time, int volumeType, int originVolume){
        Logger.logInfo(tag, "getVideoVolume time:"+time+" volumeType:"+volumeType);
        int volume = originVolume;
        int volumeTemp1 = -1;
        int volumeTemp2 = -1;
        int volumeTemp3 = -1;

        if((2 == volumeType || 1 == volumeType) && musicList != null && musicList.size() > 0){
            for(VolumeEntity fxVolumeEntity : musicList){
                if(fxVolumeEntity.startTime <= time && fxVolumeEntity.endTime >= time){
                    // The stored value is the added track's share; the clip's own sound gets the
                    // rest, e.g. a music volume of 30 yields 70.
                    volumeTemp1 = 100 - fxVolumeEntity.volume;
                    Logger.logInfo(tag, "muteErrDebug getVideoVolume music fxVolume:"+fxVolumeEntity.toString());
                    break;
                }
            }
        }

        if((3 == volumeType || 1 == volumeType) && voiceList != null && voiceList.size() > 0){
            for(VolumeEntity fxVolumeEntity : voiceList){
                if(fxVolumeEntity.startTime <= time && fxVolumeEntity.endTime >= time){
                    Logger.logInfo(tag, "muteErrDebug getVideoVolume voice fxVolume:"+fxVolumeEntity.toString());
                    volumeTemp2 = 100 - fxVolumeEntity.volume;
                    break;
                }
            }
        }

        if((4 == volumeType || 1 == volumeType) && fxSoundList != null && fxSoundList.size() > 0){
            for(VolumeEntity fxVolumeEntity : fxSoundList){
                if(fxVolumeEntity.startTime <= time && fxVolumeEntity.endTime >= time){
                    Logger.logInfo(tag, "muteErrDebug getVideoVolume voice fxVolume:"+fxVolumeEntity.toString());
                    volumeTemp3 = 100 - fxVolumeEntity.volume;
                    break;
                }
            }
        }

        // Music and voice take precedence over fx sound, which counts only when neither covers the
        // time. Example: at 5000 ms, music [0,10000] volume 30 gives 70 and voice [4000,6000]
        // volume 80 gives 20, so the result is min(70,20) = 20.
        if(volumeTemp1 != -1 && volumeTemp2 != -1){
            volume = Math.min(volumeTemp1, volumeTemp2);
        }else if(volumeTemp1 != -1){
            volume = volumeTemp1;
        }else if(volumeTemp2 != -1){
            volume = volumeTemp2;
        }else if(volumeTemp3 != -1){
            volume = volumeTemp3;
        }

        return volume;
    }

    /**
     * Counts music, voice and fx sound entries; the effect list is not included.
     */
    public int getAllClipCount(){
        int result = 0;

        if(musicList != null){
            result += musicList.size();
        }

        if (voiceList != null)
        {
            result += voiceList.size();
        }

        if (fxSoundList != null)
        {
            result += fxSoundList.size();
        }

        return result;
    }

    public int getMusicClipCount(){
        int result = 0;

        if(musicList != null){
            result = musicList.size();
        }

        return result;
    }

    public int getVoiceClipCount(){
        int result = 0;

        if(voiceList != null){
            result = voiceList.size();
        }

        return result;
    }

    public int getFxSoundClipCount(){
        int result = 0;

        if(fxSoundList != null){
            result = fxSoundList.size();
        }

        return result;
    }

    /**
     * Decides whether the export needs per-range volume arrays, and logs an analytics event naming
     * the case it found.
     */
    @SuppressWarnings("unused")
	public boolean hasMixedVolumes(){
        boolean result = false;
        // getTotalDuration is in seconds; times here are compared in milliseconds.
        int totalVideosTime = (int)(editor.getTotalDuration()*1000);
        int musicCount = 0;
        int voiceCount = 0;
        int fxSoundCount = 0;

        int musicClipTotalTime = 0;
        int voiceClipTotalTime = 0;
        int fxSoundClipTotalTime = 0;

        ArrayList<String> volumes = new ArrayList<String>();

        //判断是否有视频
        ArrayList<ClipInfo> files = editor.getTimeline().getClipList();
        if(files != null){
            int fileSize = files.size();
            boolean mute = true;
            // Any non-image clip means the timeline carries its own sound; with only images, or no
            // clips at all, mute stays true.
            for(int i=0;i<fileSize;++i)
            {
                ClipInfo c = files.get(i);
                if(c.type==MediaType.Image)
                    continue;

                mute = false;
                break;
            }

            // With no original sound to balance, the method reports true at once and skips the
            // counting below.
            if (mute || editor.getTimeline().isVideosMuteExceptSoundArea()) {
                return true;
            }
        }

        // music clip
        if(musicList != null && musicList.size() > 0){
            for(VolumeEntity fxVolumeEntity : musicList){
                musicCount++;
                // Volumes are collected as distinct strings across all three categories, so
                // volumes.size() is the number of different levels in use.
                if(!volumes.contains(""+fxVolumeEntity.volume)) {
                    volumes.add(""+fxVolumeEntity.volume);
                }
                musicClipTotalTime += fxVolumeEntity.endTime - fxVolumeEntity.startTime;
            }
        }

        // voice clip
        if(voiceList != null && voiceList.size() > 0){
            for(VolumeEntity fxVolumeEntity : voiceList){
                voiceCount++;
                if(!volumes.contains(""+fxVolumeEntity.volume)) {
                    volumes.add("" + fxVolumeEntity.volume);
                }
                voiceClipTotalTime += fxVolumeEntity.endTime - fxVolumeEntity.startTime;
            }
        }

        // fx sound clip
        if(fxSoundList != null && fxSoundList.size() > 0){
            for(VolumeEntity fxVolumeEntity : fxSoundList){
                fxSoundCount++;
                if(!volumes.contains(""+fxVolumeEntity.volume)) {
                    volumes.add("" + fxVolumeEntity.volume);
                }
                fxSoundClipTotalTime += fxVolumeEntity.endTime - fxVolumeEntity.startTime;
            }
        }

        // No entries gives false; one shared level of 50 gives false; one level in only one
        // category gives true only when the ranges leave part of the video uncovered; anything
        // else, such as one level spread over two categories, gives true.
        if(musicCount+voiceCount+fxSoundCount == 0){
            MobclickAgent.onEvent(VideoEditorApplication.appContext, "DIFF_VOLUME_NO_MUSIC_OR_SOUND_CLIP");
        }else if(volumes.size() == 1 && volumes.contains("50")){
            MobclickAgent.onEvent(VideoEditorApplication.appContext, "DIFF_VOLUME_MUSIC_OR_SOUND_50");
        }else if(volumes.size() == 1 && (musicCount != 0 && voiceCount ==0 && fxSoundCount ==0
                || musicCount == 0 && voiceCount !=0 && fxSoundCount ==0
                || musicCount == 0 && voiceCount ==0 && fxSoundCount !=0)){
            // Example: video 30000 ms and one music range [0,20000]: 20000 + 10 < 30000, so true;
            // ranges totalling 29995 ms would give false.
            if(musicClipTotalTime + voiceClipTotalTime + fxSoundClipTotalTime + 10 < totalVideosTime){
                result = true;
            }
            MobclickAgent.onEvent(VideoEditorApplication.appContext, "DIFF_VOLUME_MUSIC_OR_SOUND_NOT_50");
        }else{
            MobclickAgent.onEvent(VideoEditorApplication.appContext, "DIFF_VOLUME_CONTAINS_MUSIC_OR_SOUND");
            result = true;
        }

        return result;
    }

    /**
     * Sorts the given list in place; callers pass the live music and voice lists or a filtered
     * copy.
     */
    public void sortByStartTime(ArrayList<VolumeEntity> fxVolumeEntities){
        Collections.sort(fxVolumeEntities, new RangeTimeComparator(1));
    }

    /**
     * Fx sounds are not checked here; only music and voice fades count, and only when
     * FxConfig.smoothTransitions is on.
     */
    boolean hasGradualMusic() {
        if (!FxConfig.smoothTransitions) {
            return false;
        }

        if (musicList != null) {
            int count = musicList.size();
            for (int i = 0; i < count; i++) {
                if (musicList.get(i).hasFade()) {
                    return true;
                }
            }
        }
        if (voiceList != null) {
            int count = voiceList.size();
            for (int i = 0; i < count; i++) {
                if (voiceList.get(i).hasFade()) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean isLastMusicFading(){
        if (!FxConfig.smoothTransitions) {
            return false;
        }
        if(musicList!=null && musicList.size() > 0) {
            // The list is sorted, so the last element is the music range the comparator places
            // latest.
            VolumeEntity fxVolumeEntity = musicList.get(musicList.size() - 1);

            int totalTime = (int) (editor.getTotalDuration()*1000);

            // True when the fading range ends no more than 500 ms before the video does. Example:
            // total 30000 ms, endTime 29600 gives 100 >= 0, true; endTime 29400 gives -100, false.
            if (fxVolumeEntity.hasFade() && fxVolumeEntity.endTime - totalTime + 500 >= 0) {
                return true;
            }
        }

        return false;
    }

    public void applyMuxVolume(AudioVideoMuxInfo data){
        // Evaluated first because it also logs the analytics event; it needs the editor set.
        boolean hasMultiVolume = hasMixedVolumes();

        boolean musicFading = isLastMusicFading();
        boolean gradualFlag = hasGradualMusic();
        if (!musicFading && !gradualFlag) {
            data.EnableGradualVolume = 0;
        }else{
            data.EnableGradualVolume = 1;
        }
        // The gradual duration is fixed at 2000 ms whether or not gradual volume is enabled.
        data.GraduleVolumeDuration =2000;

        if(!hasMultiVolume){
            data.HaveMultiVolumeAdjust = 0;
        }else{
            data.HaveMultiVolumeAdjust = 1;

            //for BMVolumeMultiAdjust
            data.BMVolumeMultiAdjustNum = getMusicClipCount();
            data.BVVolumeMultiAdjustNum = getVoiceClipCount();
            data.FXSoundVolumeMultiAdjustNum = getFxSoundClipCount();
            Logger.logInfo("JNIMsg", "data.FXSoundVolumeMultiAdjustNum = " + data.FXSoundVolumeMultiAdjustNum);

            if(musicList != null && musicList.size()>0){
                int musicClipNum = musicList.size();

                if(musicClipNum > 50){
                    Logger.logWarning(tag, "audio multiple clip nums must not exceed 50");
                }

                for(int i=0;i<musicClipNum && i< 50;i++){
                    VolumeEntity entity = musicList.get(i);
                    data.BGMusicMultiVolume.add(""+entity.volume);
                    // Each range is sent as a pair: the track volume and its complement for the
                    // original audio, e.g. 30 and 70.
                    data.OrignAudioMultiVolumeToBM.add(""+(100 - entity.volume));
                    data.BMTrimMultiStartTime.add(""+entity.startTime);
                    data.BMTrimMultiEndTime.add(""+entity.endTime);
                }
            }

            //for BVVolumeMultiAdjust
            if(voiceList != null && voiceList.size()>0){
                int voiceClipNum = voiceList.size();

                if(voiceClipNum > 50){
                    Logger.logWarning(tag, "audio multiple clip nums must not exceed 50");
                }

                for(int i=0;i<voiceClipNum && i< 50;i++){
                    VolumeEntity entity = voiceList.get(i);
                    data.BGVoiceMultiVolume.add(""+entity.volume);
                    data.OrignAudioMultiVolumeToBV.add(""+(100 - entity.volume));
                    data.BVTrimMultiStartTime.add(""+entity.startTime);
                    data.BVTrimMultiEndTime.add(""+entity.endTime);
                }
            }

            //for FXSoundVolumeMultiAdjust
            if(fxSoundList != null && fxSoundList.size()>0){
                int fxSoundClipNum = fxSoundList.size();

                if(fxSoundClipNum > 50){
                    Logger.logWarning(tag, "audio multiple clip nums must not exceed 50");
                }

                for(int i=0;i<fxSoundClipNum && i< 50;i++){
                    VolumeEntity entity = fxSoundList.get(i);
                    data.FXSoundMultiVolume.add(""+entity.volume);
                    data.OrignAudioMultiVolumeToFX.add(""+(100 - entity.volume));
                    data.FXSoundTrimMultiStartTime.add(""+entity.startTime);
                    data.FXSoundTrimMultiEndTime.add(""+entity.endTime);
                }
            }
        }

        // Fade windows are written only when the user's music-fade preference is set.
        if (UserInfoPrefs.isMusicFadeFlag(VideoEditorApplication.getInstance())) {
            applyFadeTimes(data);
        }
    }

    /**
     * Returns true only after starting the fade thread; it returns false for null arguments, the
     * fade preference off, an unknown volumeType, no matching entry or an entry without fade. Here
     * 1 selects music and 2 selects voice, unlike the codes in addVolumeEntity.
     */
    public boolean applyGradualVolume(final MediaPlayer player, final SoundEntity soundEntity, int volumeType, final int fadeMode){
        if(player == null || soundEntity == null){
            Logger.logInfo(null, "AudioTest FxVolumeManager gradualVolume player:"+player+" soundEntity:"+soundEntity);
            return false;
        }
        // 是否淡出音乐
        if (!UserInfoPrefs.isMusicFadeFlag(VideoEditorApplication.getInstance())) {
            Logger.logInfo(null, "AudioTest FxVolumeManager gradualVolume return fadeStatus:false");
            return false;
        }

        ArrayList<VolumeEntity> fxVolumeEntities = null;

        if(volumeType == 1){
            fxVolumeEntities = musicList;
        }else if(volumeType == 2){
            fxVolumeEntities = voiceList;
        }

        if(fxVolumeEntities == null){
            Logger.logInfo(null, "AudioTest FxVolumeManager gradualVolume return fxVolumeEntities:"+fxVolumeEntities);
            return false;
        }

        VolumeEntity fxVolumeEntity = null;
        int size = fxVolumeEntities.size();
        for(int i=0;i<size;i++){
            fxVolumeEntity = fxVolumeEntities.get(i);
            // An entry matches on identical start and end times, a case-insensitive path and a
            // volume equal to 100 - musicset_video.
            if(soundEntity.gVideoStartTime == fxVolumeEntity.startTime && fxVolumeEntity.endTime == soundEntity.gVideoEndTime
                    && fxVolumeEntity.path.equalsIgnoreCase(soundEntity.path) && fxVolumeEntity.volume == (100 - soundEntity.musicset_video)){
                break;
            }
            fxVolumeEntity = null;
        }

        if(fxVolumeEntity == null || !fxVolumeEntity.hasFade()){
            Logger.logInfo(null, "AudioTest FxVolumeManager gradualVolume return fxVolumeEntity:"+fxVolumeEntity);
            return false;
        }

        // Fade-in starts silent, fade-out starts at full level; any other mode leaves the player's
        // current volume.
        switch (fadeMode) {
        case 1: // 淡入
            Logger.logInfo(null, "AudioTest FxVolumeManager gradualVolume volume1:0");
            player.setVolume(0, 0);
            break;
        case 2: // 淡出
            Logger.logInfo(null, "AudioTest FxVolumeManager gradualVolume volume2:" + (100 - soundEntity.musicset_video) / 100f);
            player.setVolume((100 - soundEntity.musicset_video) / 100f, (100 - soundEntity.musicset_video) / 100f);
            break;
        }

        final VolumeEntity fadeEntity = fxVolumeEntity;
        ExecutorFactory.createExecutor(1).execute(new Runnable() {
            @Override
            public void run() {
                // isUp starts true for every mode except 2, so fade-in runs first and then hands
                // over to the fade-out phase.
                int curTime = 0;
                // 淡入
                boolean isUp = (fadeMode != 2);

                // Polls every 100 ms until the render time leaves the range in the fade-out phase,
                // the editor is cleared, or the player throws.
                while (true) {
                    if(editor == null){
                        return;
                    }

                    // 视频播放的当前时间
                    int rendTime = (int) (editor.getRenderTime() * 1000);

                    Logger.logInfo(null, "AudioTest FxVolumeManager gradualVolume rendTime:" + rendTime + " gStart:" + soundEntity.gVideoStartTime +" gEnd:"+soundEntity.gVideoEndTime);
                    // 音频播放的当前时间不在范围内或当前视频时间超过结束时间
                    if(editor != null && (soundEntity.gVideoStartTime > rendTime || rendTime > soundEntity.gVideoEndTime)){
                        Logger.logInfo(null, "AudioTest FxVolumeManager gradualVolume return rendTime:" + rendTime);
                        if(!isUp){
                            return;
                        }
                    }

                    try {
                        Logger.logInfo(null, "AudioTest FxVolumeManager gradualVolume curTime:" + curTime);
                        // 当前音量的百分比
                        float rate = 1;
                        // 音量
                        float volume = 0;

                        // 监测的当前视频时间
                        int tempVideoTime = 0;

                        if (isUp) {

                            // 视频播放的当前时间 - 音频开始时间
                            tempVideoTime = rendTime - soundEntity.gVideoStartTime;

                            // Once elapsed time passes the fade-in length, this pass sets full
                            // volume and later passes run the fade-out branch. Example: fade-in
                            // 2000 ms, 500 ms elapsed gives rate 0.25.
                            if (tempVideoTime > fadeEntity.startGradualChangeTime) {
                                isUp = false;
                                rate = 1;
                            } else {
                                rate = tempVideoTime * 1f / fadeEntity.startGradualChangeTime;
                            }
                        } else {
                            tempVideoTime = soundEntity.gVideoEndTime - rendTime;
                            // Outside the last endGradualChangeTime ms the thread only sleeps;
                            // inside, rate falls linearly. Example: fade-out 3000 ms with 1500 ms
                            // left gives rate 0.5.
                            if (tempVideoTime < fadeEntity.endGradualChangeTime) {
                                rate = tempVideoTime * 1f / fadeEntity.endGradualChangeTime;
                            } else {
                                Thread.sleep(100);
                                continue;
                            }
                        }

                        // Scales the entry's 0–100 volume into the player's 0–1 range: volume 80
                        // at rate 0.25 gives 0.2.
                        volume = fadeEntity.volume * rate / 100;

                        Logger.logInfo(null, "AudioTest FxVolumeManager gradualVolume volume3:" + volume+" rate:"+rate+" isUp:"+isUp);
                        // 设置音量
                        player.setVolume(volume, volume);
                        Thread.sleep(100);
                    } catch (IllegalStateException e) {
                        Logger.logInfo(null, "AudioTest FxVolumeManager gradualVolume IllegalStateException ");
                        e.printStackTrace();
                        break;
                    }catch (Exception e) {
                        Logger.logInfo(null, "AudioTest FxVolumeManager gradualVolume Exception ");
                        e.printStackTrace();
                        break;
                    }
                }
            }
        });

        return true;
    }

    /**
     * Stores a flag per type (1 or 2); other types are ignored.
     */
    public void setGradualFlag(int volumeType, boolean value){
        if(volumeType == 1) {
            gradualFlag1 = value;
        }else if(volumeType == 2){
            gradualFlag2 = value;
        }

    }

    public static void onPlayerReady(MediaPlayer player){

    }

    /**
     * Writes fade-in and fade-out windows in seconds for up to 20 music ranges; with an empty or
     * null music list only AudioFadeNum is reset to 0.
     */
    public void applyFadeTimes(AudioVideoMuxInfo data){
        if(musicList != null && musicList.size()!=0) {
            ArrayList<VolumeEntity> tempVolumEntities = new ArrayList<VolumeEntity>();
            for(VolumeEntity tempEntity : musicList){
                // Entries with a null path or the blank-audio placeholder path are left out, so
                // only real music gets fade windows.
                if(tempEntity.path!=null && !tempEntity.path.equalsIgnoreCase(FileManager.getBlankAudioPath())){
                    tempVolumEntities.add(tempEntity);
                }
            }
            sortByStartTime(tempVolumEntities);
            VolumeEntity fxVolumeEntity;
            int len = tempVolumEntities.size();

            boolean hasFade = false;

            // The four lists are reset so repeated exports do not append to earlier windows;
            // AudioFadeNum then counts exactly the entries written.
            data.AudioFadeNum = 0;

            if(data.AudioFadeInStartTime == null){
                data.AudioFadeInStartTime = new ArrayList<String>();
            }else{
                data.AudioFadeInStartTime.clear();
            }

            if(data.AudioFadeInEndTime == null){
                data.AudioFadeInEndTime = new ArrayList<String>();
            }else{
                data.AudioFadeInEndTime.clear();
            }

            if(data.AudioFadeOutStartTime == null){
                data.AudioFadeOutStartTime = new ArrayList<String>();
            }else{
                data.AudioFadeOutStartTime.clear();
            }

            if(data.AudioFadeOutEndTime == null){
                data.AudioFadeOutEndTime = new ArrayList<String>();
            }else{
                data.AudioFadeOutEndTime.clear();
            }

            for(int i=0;i<len && i<20;i++) {
                fxVolumeEntity = tempVolumEntities.get(i);
                data.AudioFadeNum++;

                if(fxVolumeEntity.path!=null && fxVolumeEntity.hasFade()) {
                    hasFade = true;

                    // Example: start 2000, fade-in 1500, end 12000, fade-out 3000 gives fade-in
                    // [2.0, 3.5] and fade-out [9.0, 12.0].
                    data.AudioFadeInStartTime.add(""+((float)fxVolumeEntity.startTime)/1000);
                    data.AudioFadeInEndTime.add("" + ((float)(fxVolumeEntity.startTime +fxVolumeEntity.startGradualChangeTime))/1000);
                    data.AudioFadeOutEndTime.add("" + ((float)fxVolumeEntity.endTime)/1000);
                    data.AudioFadeOutStartTime.add("" + ((float)(fxVolumeEntity.endTime - fxVolumeEntity.endGradualChangeTime))/1000);
                }else{
                    data.AudioFadeInStartTime.add("" + ((float)fxVolumeEntity.startTime)/1000);
                    data.AudioFadeInEndTime.add("" + ((float)fxVolumeEntity.startTime)/1000);
                    data.AudioFadeOutEndTime.add("" + ((float)fxVolumeEntity.endTime)/1000);
                    data.AudioFadeOutStartTime.add("" + ((float)fxVolumeEntity.endTime)/1000);
                }

                Logger.logInfo(tag, "JNIMsg i:" + i + " AudioFadeNum:"+data.AudioFadeNum
                        +" FadeIn:["+data.AudioFadeInStartTime.get(i)+","+data.AudioFadeInEndTime.get(i)+"]"
                        +" FadeOut:["+data.AudioFadeOutStartTime.get(i)+","+data.AudioFadeOutEndTime.get(i)+"]");
            }

            // Even when every entry was filtered out, the lists are cleared and the no-fade event
            // is sent.
            if (hasFade) {
                MobclickAgent.onEvent(VideoEditorApplication.getInstance(), "OUTPUT_MUSIC_WITH_MUSIC_FADE");
            } else {
                MobclickAgent.onEvent(VideoEditorApplication.getInstance(), "OUTPUT_MUSIC_WITHOUT_MUSIC_FADE");
            }
        }else{
            data.AudioFadeNum = 0;
        }
    }
}
