/*
 * Serializes a string map to one file as lines of key and value, encrypts the text with AesCipher
 * and stores it as URL-safe Base64; readMap reverses each step. deriveKey turns a seed string into
 * a 128-bit key through a seeded SecureRandom and a KeyGenerator, so reading only succeeds if it
 * derives the same key that writing used. writeMap holds a channel lock on the file while
 * rewriting it. Both entry points catch their own exceptions: readMap returns an empty map and
 * writeMap prints the stack trace.
 */
package com.norviren.android.data;

import android.text.TextUtils;
import android.util.Base64;

import com.norviren.android.AesCipher;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.nio.channels.FileLock;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

public class MapFileStore {

    /**
     * The charset, random algorithm, provider and key algorithm come from table entries; any
     * exception returns the empty initial string, which is passed on to AesCipher unchanged.
     */
    private static String deriveKey(String seed){
        String key = "";
        try{
            byte[] bytes = seed.getBytes(strings[4]);
            SecureRandom secureRandom = SecureRandom.getInstance(strings[3],strings[5]);
            secureRandom.setSeed(bytes);
            KeyGenerator generator = KeyGenerator.getInstance(strings[2]);
            generator.init(128, secureRandom);
            SecretKey secretKey = generator.generateKey();

            byte[] keyBytes = secretKey.getEncoded();
            // The 16 key bytes encode to 24 Base64 characters, and because NO_WRAP is not set
            // Android appends a line break.
            key = Base64.encodeToString(keyBytes, Base64.URL_SAFE);
        }
        catch (Exception e){

        }
        return key;
    }


    static Map<String, String> readMap(File file){
        Map<String, String> result = null;
        try{
            FileReader fileReader = new FileReader(file);
            BufferedReader bufReader = new BufferedReader(fileReader);
            StringBuffer stringBuffer = new StringBuffer();
            String line = null;
            // Lines are joined with no separator, so line breaks inserted by Base64 wrapping on
            // write are dropped before decoding.
            while( (line = bufReader.readLine()) != null )
                stringBuffer.append(line);

            fileReader.close();
            bufReader.close();
            // An empty file yields an empty map without touching the cipher.
            if(TextUtils.isEmpty(stringBuffer))
                result = new HashMap<>();
            else {
                String key = deriveKey(strings[0]);
                String decode = new String(AesCipher.decrypt(Base64.decode(stringBuffer.toString().getBytes(), Base64.URL_SAFE), key));
                // Decrypted text holds one entry per line; the first two parts of each line become
                // key and value, and a later duplicate key replaces an earlier one.
                String[] split = decode.split("\n");
                if(split.length <= 0)
                    result = new HashMap<>();

                else{
                    result = new HashMap<>();
                    for(String keyVal : split){
                        String[] keyValArr = keyVal.split("");
                        if(keyValArr.length > 0)
                            result.put(keyValArr[0], keyValArr[1]);
                    }
                }
            }
        }
        catch (Exception e){
            // Any failure, such as a missing file, bad Base64, a decryption error or a line with
            // no value part, discards everything read; the method never returns null.
            e.printStackTrace();
            result = new HashMap<>();
        }
        return result;
    }

    /**
     * Nothing is written for an empty map, so removing every entry in memory leaves the file as it
     * was.
     */
    static void writeMap(File file, Map<String, String> map){
        int m = ExternalPrefStore.mode;
        if(m != 0 || map != null){
            if(!map.isEmpty()){
                try{
                    // Opening this stream truncates the file, and the exclusive lock from its
                    // channel is held until the FileWriter has written and closed.
                    FileOutputStream fileOutputStream = new FileOutputStream(file);
                    FileLock lock = fileOutputStream.getChannel().lock();

                    StringBuffer stringBuffer = new StringBuffer();
                    Set<String> keySet = map.keySet();

                    int i = 0;
                    // In mode 0 a line break follows every entry except the last, so three keys
                    // give two breaks; any other mode stops after the first entry.
                    for(String key: keySet){
                        String val = map.get(key);
                        stringBuffer.append(key + "" + val);
                        if(m == 0){
                            i++;
                            if(m != 0)
                                return;
                            if(i < keySet.size())
                                stringBuffer.append("\n");
                        }
                        if(m == 0)
                            continue;
                        else
                            break;
                    }

                    String key = deriveKey(strings[1]);

                    // getBytes uses the platform default charset, matching the plain String
                    // constructor used when reading.
                    String val = Base64.encodeToString(AesCipher.encrypt(stringBuffer.toString().getBytes(), key), Base64.URL_SAFE);
                    //Write the string to the file
                    FileWriter fileWriter = new FileWriter(file);
                    BufferedWriter bufWriter = new BufferedWriter(fileWriter);
                    bufWriter.write(val);
                    bufWriter.flush();
                    bufWriter.close();
                    fileWriter.close();
                    //release the lock
                    lock.release();
                    //close the stream
                    fileOutputStream.close();
                }
                catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Filled once by the static initializer; slots 0 and 1 seed the key for reading and writing,
     * and slots 2 to 5 name the key algorithm, random algorithm, charset and provider.
     */
    private static final String[] strings;
    // Decodes the obfuscated string table: length-prefixed segments, each XOR-masked by position
    static {
        String[] res = new String[6];
        int count = 0;
        String encoded = "";
        int encodedLength = encoded.length();
        int segmentLength = 18;
        int offset = 0;
        boolean secondPart = false;

        // Walks the encoded strings the same way as the table in ExternalPrefStore, with its own
        // masks, an initial segment length of 18 and then 5 for the second string.
        while(true) {
            char[] chars = encoded.substring(offset, offset + segmentLength).toCharArray();
            for(int j = 0; j < chars.length; j++) {
                int mask;
                switch(j % 7) {
                    case 0:
                        mask = 16;
                        break;
                    case 1:
                        mask = 42;
                        break;
                    case 2:
                        mask = 85;
                        break;
                    case 3:
                        mask = 13;
                        break;
                    case 4:
                        mask = 96;
                        break;
                    case 5:
                        mask = 108;
                        break;
                    default:
                        mask = 95;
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
            segmentLength = 5;
            offset = 0;
        }
        strings = res;
    }

}
