package com.jalvomex.editor.slideshow.gsonentity;

import com.jalvomex.editor.slideshow.audio.FileManager;
import com.xinmei365.fontsdk.bean.Font;

import java.io.File;
import java.io.Serializable;
import java.util.List;

/**
 * A material of the store (theme 5/6, music 7, sound 4, fx 10, sticker, text style, font, GIF...)
 * as the server's JSON gives it, plus what the app keeps about it once downloaded: the folder it
 * was unpacked to (save_path) and the play and download state of its list row.
 */
public class Material implements Serializable {
    private static final long serialVersionUID = 1L;

    private int id;
    private int material_type;
    private String material_name;
    private String material_icon;
    private String material_pic;
    private String material_paper;
    private String material_detail;
    private int material_sort;
    public int music_id;
    private int ver_code;
    private double price;
    private String pub_time;
    private int is_new;
    private int is_pro;
    private int is_ver_update;
    private int file_size;
    private List<ItemGList> itemlist;
    private String itemlist_str;
    private String tag_name_merge;
    private String save_path;
    private transient Font font;
    private int adType;
    private int status;
    private int progress;
    private boolean playing;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getMaterial_type() {
        return material_type;
    }

    public void setMaterial_type(int material_type) {
        this.material_type = material_type;
    }

    public String getMaterial_name() {
        return material_name;
    }

    public void setMaterial_name(String material_name) {
        this.material_name = material_name;
    }

    public String getMaterial_icon() {
        return material_icon;
    }

    public void setMaterial_icon(String material_icon) {
        this.material_icon = material_icon;
    }

    public String getMaterial_pic() {
        return material_pic;
    }

    public void setMaterial_pic(String material_pic) {
        this.material_pic = material_pic;
    }

    public String getMaterial_paper() {
        return material_paper;
    }

    public void setMaterial_paper(String material_paper) {
        this.material_paper = material_paper;
    }

    public String getMaterial_detail() {
        return material_detail;
    }

    public void setMaterial_detail(String material_detail) {
        this.material_detail = material_detail;
    }

    public int getMaterial_sort() {
        return material_sort;
    }

    public void setMaterial_sort(int material_sort) {
        this.material_sort = material_sort;
    }

    public int getMusic_id() {
        return music_id;
    }

    public void setMusic_id(int music_id) {
        this.music_id = music_id;
    }

    public int getVer_code() {
        return ver_code;
    }

    public void setVer_code(int ver_code) {
        this.ver_code = ver_code;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public String getPub_time() {
        return pub_time;
    }

    public void setPub_time(String pub_time) {
        this.pub_time = pub_time;
    }

    public int getIs_new() {
        return is_new;
    }

    public void setIs_new(int is_new) {
        this.is_new = is_new;
    }

    public int getIs_pro() {
        return is_pro;
    }

    public int getIs_ver_update() {
        return is_ver_update;
    }

    public int getFile_size() {
        return file_size;
    }

    public void setFile_size(int file_size) {
        this.file_size = file_size;
    }

    public List<ItemGList> getItemlist() {
        return itemlist;
    }

    /** The item list as stored with a downloaded material (JSON text). */
    public String getItemlist_str() {
        return itemlist_str;
    }

    public void setItemlist_str(String itemlist_str) {
        this.itemlist_str = itemlist_str;
    }

    public String getTag_name_merge() {
        return tag_name_merge;
    }

    public String getSave_path() {
        return save_path;
    }

    public void setSave_path(String save_path) {
        this.save_path = save_path;
    }

    /**
     * The sound of a downloaded sound material: save_path is the sound file itself, or the folder
     * the material was unpacked to, which holds audio.mp3.
     */
    public String getAudioPath() {
        if (save_path == null || !new File(save_path).isDirectory()) {
            return save_path;
        }
        return new File(save_path, "audio.mp3").getPath();
    }

    /**
     * The track of a downloaded music material: the first audio file in the folder it was
     * unpacked to (save_path; for a row of the store's list, which has none, the folder the list
     * downloads it to), or save_path itself when that is a file.
     */
    public String getMusicPath() {
        File dir = new File(save_path != null ? save_path : FileManager.getMusicDownloadDir() + File.separator + id + "material");
        if (!dir.isDirectory()) {
            return save_path == null ? "" : save_path;
        }
        File[] files = dir.listFiles();
        if (files != null) {
            java.util.Arrays.sort(files);
            for (File f : files) {
                String name = f.getName().toLowerCase(java.util.Locale.US);
                if (f.isFile() && (name.endsWith(".mp3") || name.endsWith(".aac") || name.endsWith(".m4a")
                        || name.endsWith(".ogg") || name.endsWith(".wav") || name.endsWith(".amr"))) {
                    return f.getPath();
                }
            }
        }
        return "";
    }

    public Font getFont() {
        return font;
    }

    public void setFont(Font font) {
        this.font = font;
    }

    public int getAdType() {
        return adType;
    }

    public void setAdType(int adType) {
        this.adType = adType;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }
}
