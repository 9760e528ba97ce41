/*
 * Keeps string key-value pairs in one file on external storage, behind an in-memory map that is
 * filled from the file on construction and written back in full after each put. getInstance builds
 * a single shared instance. Reads in mode 0 reload the file before each lookup. Writes go through
 * save, which resolves the file lazily if it was unavailable when the instance was built. Encoding
 * and encryption of the file are delegated to MapFileStore, and the static mode field switches
 * several branches in both classes.
 */
package com.norviren.android.data;

import android.os.Environment;

import com.norviren.android.NorvirenLogger;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class ExternalPrefStore {

    private static ExternalPrefStore sInstance;
    /**
     * Shared with MapFileStore; only the value 0 makes resolveStorageFile create and return the
     * data file, while any other value returns the bare directory.
     */
    public static int mode = 0;
    private final String seed = strings[1];

    private File storageFile;
    private Map<String, String> cache = new HashMap<>();


    private ExternalPrefStore(){
        load();
    }

    /**
     * The first call constructs the instance, which reads any existing file at once; later calls
     * return that same object.
     */
    public static ExternalPrefStore getInstance(){
        if(sInstance == null)
            sInstance = new ExternalPrefStore();

        return sInstance;
    }

    private void load(){
        try{
            // The file is resolved once and kept; if storage is not ready it stays null and the
            // cache remains the empty map.
            if(this.storageFile == null)
                this.storageFile  = resolveStorageFile();
            if(this.storageFile!= null)
                cache = MapFileStore.readMap(this.storageFile);
        }
        catch (Exception e){
            NorvirenLogger.error(e.getMessage());
        }
    }

    private void save(){

        try{
            if(this.storageFile == null) {
                this.storageFile  = resolveStorageFile();
                // load found no file, so the stored entries were never read: keep them under the new ones
                if(this.storageFile!= null) {
                    Map<String, String> stored = MapFileStore.readMap(this.storageFile);
                    // The putAll order lets in-memory values override file entries, e.g. stored
                    // {a=1,b=2} and cache {a=9} are saved as {a=9,b=2}.
                    stored.putAll(this.cache);
                    this.cache = stored;
                }
            }
            if(this.storageFile!= null)
                MapFileStore.writeMap(this.storageFile, this.cache);
        }
        catch (Exception e){
            NorvirenLogger.error(e.getMessage());
        }

    }


    /**
     * Returns null when the storage state check fails or any file step throws, after logging the
     * error message.
     */
    private File resolveStorageFile() {

        File result = null;
        int m = mode;

        if(isExternalStorageReady()){
            try{
                File root = Environment.getExternalStorageDirectory();
                File dir = new File(root, strings[3]);
                File file = dir;

                if(m == 0) {
                    if(!dir.exists())
                        dir.mkdirs();
                    file = new File(dir, strings[2]);
                }

                // createNewFile is reached only when the file is absent, so only the first
                // creation logs its path.
                if(m == 0 && !file.exists()) {
                    file.createNewFile();
                    NorvirenLogger.info(file.getAbsolutePath());
                }
                result = file;
            }
            catch (Exception e){
                NorvirenLogger.error(e.getMessage());
            }
        }
        return result;
    }

    public String get(String key){
        return getOrDefault(key, null);
    }

    /**
     * In mode 0 the default is returned when the cache is empty or the key is absent; otherwise
     * the file is reloaded first, so the lookup sees entries written to it since the last read.
     */
    public String getOrDefault(String key, String def){
        int m = mode;
        Object result;
        Map<String, String> map;
        map = this.cache;
        result = map;
        if(m == 0){
            if(result == null)
                return def;
            map = this.cache;
            result = map;
        }

        if(m == 0) {
            if(map.isEmpty())
                return def;
            // If the file cannot be parsed, readMap yields an empty map, the cache becomes empty
            // and the lookup falls back to def.
            this.load();

            result = cache.get(key);
        }

        if(m == 0){
            if(result == null)
                return def;
            result = cache.get(key);
        }
        return (String) result;
    }


    /**
     * Null values, null keys and empty keys are ignored; the value is stored as its String.valueOf
     * text, so put("n", 5) stores "5", and every accepted put rewrites the whole file.
     */
    public void put (String key, Object value){
        if(value != null && key != null)
            if(!key.isEmpty()){
                try{
                    this.cache.put(key, String.valueOf(value));
                    this.save();
                }
                catch (Exception e){
                    NorvirenLogger.error(e.getMessage());
                }
            }
    }


    public boolean isExternalStorageReady() {
        String state = Environment.getExternalStorageState();

        return strings[0].equals(state);
    }

    /**
     * Filled once by the static initializer; slot 0 is compared with the storage state, and slots
     * 3 and 2 name the directory and the file.
     */
    private static final String[] strings;
    // Decodes the obfuscated string table: length-prefixed segments, each XOR-masked by position
    static {
        String[] res = new String[4];
        int count = 0;
        String encoded = "";
        int encodedLength = encoded.length();
        int segmentLength = 7;
        int offset = 0;
        boolean secondPart = false;

        // Each pass takes one segment and XORs every char with a mask picked by its index mod 7
        // (index 8 gives case 1, mask 11). The result goes into the next slot. The char after a
        // segment gives the next segment's length, and when the first encoded string runs out the
        // second is walked from a length of 8.
        while(true) {
            char[] chars = encoded.substring(offset, offset + segmentLength).toCharArray();
            for(int j = 0; j < chars.length; j++) {
                int mask;
                switch(j % 7) {
                    case 0:
                        mask = 32;
                        break;
                    case 1:
                        mask = 11;
                        break;
                    case 2:
                        mask = 99;
                        break;
                    case 3:
                        mask = 20;
                        break;
                    case 4:
                        mask = 49;
                        break;
                    case 5:
                        mask = 51;
                        break;
                    default:
                        mask = 78;
                        break;
                }
                chars[j] = (char) (mask ^ chars[j]);
            }
            res[count++] = new String(chars).intern();

            offset += segmentLength;
            if(offset < encodedLength) {
                segmentLength = encoded.charAt(offset);
                offset++;
                continue;
            }
            if(secondPart)
                break;
            secondPart = true;
            encoded = "";
            encodedLength = encoded.length();
            segmentLength = 8;
            offset = 0;
        }
        strings = res;
    }

}
