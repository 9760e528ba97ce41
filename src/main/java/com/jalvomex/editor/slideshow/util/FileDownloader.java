/*
 * Downloads whatever a URL points to into a local file, streaming it through a 1 KB buffer, and
 * reports the outcome as 1 or 0 instead of throwing. The finally block closes the input stream and
 * the file stream whatever happened. Each close is guarded against null, because either stream may
 * never have been opened.
 */
package com.jalvomex.editor.slideshow.util;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

/***
 * 文件下载类
 * 
 * 
 */
public class FileDownloader {

	/**
	 * 下载url文件
	 *
	 * @param url 链接地址
	 * @param localPath 文件本地存储路径
	 * @return int 返回1表示成功，0表示失败。
	 */
	public static int download(String url, String localPath) {
		FileOutputStream fos = null;
		InputStream is = null;
		try {
			URL getUrl = new URL(url);
			URLConnection connection = getUrl.openConnection();// 创建连接
			is = connection.getInputStream();// 由连接获得输入流
			fos = new FileOutputStream(localPath);// 创建输出流
			int byteread = 0;// 读取的字节数
			int bytesum = 0;
			byte[] buffer = new byte[1024];// 设置缓冲区
			// read returns -1 only at end of stream, and a chunk may be shorter than the buffer,
			// so only byteread bytes are written each time.
			while ((byteread = is.read(buffer)) != -1) {
				bytesum += byteread;
				System.out.println("bytesum length:"+bytesum);
				fos.write(buffer, 0, byteread);// 写入输出流
			}
			return 1;
		} catch (MalformedURLException e) {
			e.printStackTrace();
			return 0;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return 0;
		} catch (IOException e) {
			e.printStackTrace();
			return 0;
		} finally {
			if(is!=null){
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if(fos!=null){
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
