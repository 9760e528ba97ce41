/*
 * Reads whole files or streams into UTF-8 strings and extracts file extensions; readTextFile
 * returns null when the path is null, the file is missing or reading fails.
 */
package com.jalvomex.editor.slideshow.media;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

public class TextFileReader {
	public static String readTextFile(String path) {
		String data = null;

		File file = null;
		if ((path != null) && ((file = new File(path)).exists() == true)) {
			FileInputStream in;
			try {
				in = new FileInputStream(path);
				data = readStream(in);
				in.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return data;
	}
	
	/**
	 * Copies in 1024-byte chunks until end of stream and closes the given stream itself.
	 */
	public static String readStream(InputStream in) throws Exception {
		int length = -1;
        byte[] buffer = new byte[1024];
        ByteArrayOutputStream data = new ByteArrayOutputStream();

		while ((length = in.read(buffer)) != -1) {
            data.write(buffer, 0, length);
        }
		
		data.close();
		in.close();
        
        return new String(data.toByteArray(), "UTF-8");
	}
	
	public static String getFileExtension(String path) {
		// Returns the text after the last dot; with no dot, -1 + 1 gives index 0 and the whole
		// path.
		return (StringChecker.isEmpty(path) ? "" : path.substring(path.lastIndexOf('.') + 1));
	}
}
