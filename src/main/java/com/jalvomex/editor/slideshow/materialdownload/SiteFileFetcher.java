/*
 * Downloads one material file over HTTP with resume support, then unpacks it and records it in the
 * database. The constructor links the SiteInfoBean and this fetcher to each other, prepares the
 * target file and a sibling ".size" file, and finishes at once if the data on disk already reaches
 * the recorded length. When run() executes, it gets the length through requestFileLength and
 * stores it with saveFileLength. It then streams a ranged GET into FileAccess, passing each chunk
 * to addProgress, and ends in finishDownload for category 0 or registerLocalMaterial otherwise.
 * Failures go through a retry counter, reportFailure and notifyError, and optional statistics
 * build up in a map that reportDownloadStats sends.
 */
package com.jalvomex.editor.slideshow.materialdownload;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.umeng.analytics.MobclickAgent;
import com.jalvomex.editor.slideshow.util.UniqueIdUtil;
import com.jalvomex.editor.slideshow.R;
import com.jalvomex.editor.slideshow.VideoEditorApplication;
import com.jalvomex.editor.slideshow.control.AppStartConfigLoader;
import com.jalvomex.editor.slideshow.control.ServerApi;
import com.jalvomex.editor.slideshow.bus.MessageBus;
import com.jalvomex.editor.slideshow.gsonentity.FileAccess;
import com.jalvomex.editor.slideshow.gsonentity.SiteInfoBean;
import com.jalvomex.editor.slideshow.media.TextFileReader;
import com.jalvomex.editor.slideshow.audio.FileManager;
import com.jalvomex.editor.slideshow.audio.ThemeManager;
import com.jalvomex.editor.slideshow.tool.Logger;
import com.jalvomex.editor.slideshow.tool.EdToastUtil;
import com.jalvomex.editor.slideshow.util.DeviceInfo;
import com.jalvomex.editor.slideshow.util.FileUtil;
import com.jalvomex.editor.slideshow.util.NetworkUtil;
import com.jalvomex.editor.slideshow.util.ZipUtils;
import com.xvideostudio.videoeditor.activity.Tools;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.xvideo.videoeditor.database.ConfigServer;

/**
 * The download work is in run(). Other code stops it only through the cancelled flag, which run()
 * checks at entry and after every chunk it writes.
 */
public class SiteFileFetcher extends Thread {
	private SiteInfoBean bean = null;
	/**
	 * -1 means the length is not known yet. requestFileLength returns -1 when the request throws
	 * and -2 for an HTTP status of 400 or more, and run() treats -1, 0 and -2 alike as an
	 * immediate failure.
	 */
	private long fileLength = -1;
	/**
	 * True only when the constructor created the target file fresh. In that case run() requests
	 * the length and persists it. On the resume path the length is requested again only while
	 * fileLength is still -1 or 0, and it is never written back.
	 */
	private boolean sizeNeeded = true;
	private DataOutputStream sizeStream;
	public boolean pending = false;
	/**
	 * Set by cancel/markCancelled, by notifyError when a listener exists, by the ProtocolException
	 * handler and on forced completion.
	 */
	public boolean cancelled = false;
	/**
	 * Set only by the constructor, when the file on disk was already complete and was finished
	 * without any network work.
	 */
	public boolean completed = false;
	/**
	 * Created anew on each attempt, with the offset that the Range header of that attempt also
	 * uses.
	 */
	private FileAccess fileAccess = null;
	private final Handler uiHandler = new Handler();

	private File tmpFile;
	private File sizeFile;
	/**
	 * Running byte count that addProgress advances and mirrors into bean.downloadLength as an int.
	 * It is not rewound when the request offset moves back 10 bytes.
	 */
	private long downloadedBytes;

	/**
	 * Resolved once when the class loads, through the application singleton, so that instance must
	 * already exist before this class is first touched.
	 */
	private static final String sdFullMessage = VideoEditorApplication
			.getInstance().getResources()
			.getString(R.string.download_sd_full_fail);
	private static final String tryAgainMessage = VideoEditorApplication
			.getInstance().getResources()
			.getString(R.string.download_fail_try_again);

	/**
	 * Limit on counted failures. retryCount goes back to 0 each time a response stream opens, so
	 * the limit applies to consecutive failures.
	 */
	private final int maxRetries = 3;// 最大重连机会
	private int retryCount = 0;// 重连次数
	private int connectionCount = 1;// 连接数
	/**
	 * Computed at the start of run(). While it is false, resultMap stays null and every statistics
	 * put is skipped.
	 */
	private boolean 	statsEnabled = false;
	/**
	 * Start of the timed interval that becomes downDuration in the statistics.
	 */
	private long  startTime = 0;
	/**
	 * True when zipUrl contains ".cloudfront". It picks the CDN or NORMAL variant of the analytics
	 * event names on success and on failure.
	 */
	private boolean isCdn = false;

	public SiteFileFetcher(SiteInfoBean siteInfo) {
		bean = siteInfo;
		// Back-reference so that holders of the bean can reach this fetcher. finishDownload clears
		// it.
		bean.siteFileFecth = this;

		// 如果下载目标设置在内部存储器，预先创建文件和记录文件
		if (siteInfo.place == 1) {
			// For internal placement (place 1), openFileOutput with MODE_PRIVATE creates the data
			// file and its ".size" file in the app's private files directory. A failure is only
			// logged.
			try {
				VideoEditorApplication.getInstance().openFileOutput(siteInfo.sFileName,
						Context.MODE_PRIVATE);
				VideoEditorApplication.getInstance().openFileOutput(
						siteInfo.sFileName + ".size",
						Context.MODE_PRIVATE);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
		Logger.logInfo("SiteFileFetch", "tmpFile"
				+ siteInfo.sFilePath + File.separator
				+ siteInfo.sFileName);
		Logger.logInfo("SiteFileFetch",
				"sizeFile" + siteInfo.sFilePath
						+ File.separator + siteInfo.sFileName
						+ ".size");
		// 把下载目标文件和相应的文件长度文件设置为一个文件对象
		tmpFile = new File(siteInfo.sFilePath + File.separator + siteInfo.sFileName);
		sizeFile = new File(siteInfo.sFilePath + File.separator + siteInfo.sFileName + ".size");
		// Fresh download: a leftover size record is removed, so that a length from an earlier file
		// cannot be paired with the new empty one.
		if (!tmpFile.exists()) {
			//如果记录文件存在，删除它
			if(sizeFile.exists()){
				sizeFile.delete();
			}
			// 创建目标文件和记录文件
			try {
				// nothing else creates the material folders (theme_new, fx-sound, subtitle-style ...)
				tmpFile.getParentFile().mkdirs();
				// Creation errors are only logged. Any later problem writing to the file shows up
				// in run().
				tmpFile.createNewFile();
				sizeFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
			downloadedBytes = 0;
			bean.downloadLength = (int) downloadedBytes;
		} else {
			// Resume: bytes already on disk count as progress. run() will ask the server for the
			// length but will not write it to the size file.
			sizeNeeded = false;
			// 获取目标文件的下载进度
			downloadedBytes = tmpFile.length();
			bean.downloadLength = (int) downloadedBytes;
			String s = siteInfo.sFilePath + File.separator + siteInfo.sFileName;
			try {
				// MaterialDownloadUtils.readFileSize is given the archive path. A positive result
				// is taken as the expected total length, and anything else means no usable record.
				int fiszie = MaterialDownloadUtils.readFileSize(siteInfo.sFilePath + File.separator + siteInfo.sFileName);
				Logger.logInfo("SiteFileFetch", "fiszie为" + fiszie);
				// If the file already reaches the recorded length, it is unzipped into
				// "<archive>material" and finished without touching the network. With a recorded
				// 52000, a 52000-byte file finishes here, while a 51990-byte file falls through to
				// the next check.
				if (fiszie > 0 && tmpFile.length() >= fiszie) {
					// 解压
					String rename = bean.sFilePath + File.separator
							+ bean.sFileName;
					try {
						String material_dir = rename + "material";
						try {
							//素材删除文件夹
							if(siteInfo.materialType == 5 || siteInfo.materialType == 6 ){
								FileUtil.deleteDir(material_dir);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						// Unzip errors are only logged. finishDownload still runs afterwards and
						// deletes the archive and the size record.
						ZipUtils.unzip(
								rename,
								material_dir, true);
					} catch (Exception e) {
						e.printStackTrace();
					}
					finishDownload(bean, s);
					completed = true;
				} else if (siteInfo.getProgressText() >= 100) {
					// 文件未下载完整但进度大于等于100时，删除掉文件大小文件 和 内容文件
					if(tmpFile.exists()){
						tmpFile.delete();
					}
					if(sizeFile.exists()){
						sizeFile.delete();
					}
					try {
						tmpFile.createNewFile();
						sizeFile.createNewFile();
					} catch (IOException e) {
						e.printStackTrace();
					}
					downloadedBytes = 0;
				    bean.downloadLength = (int) downloadedBytes;
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Called with no arguments; it stops at the first terminal outcome, which can be finished,
	 * failed, cancelled or, for bean.state 1, nothing done at all.
	 */
	@Override
	public void run() {
		// bean.state 3 is set by finishDownload, so a fetcher whose file was completed in the
		// constructor leaves at once.
		if (cancelled || bean.state == 3) {
			try {
				// Any Throwable from stop() is swallowed. The return that follows is what actually
				// ends the work.
				stop();
			} catch (Throwable e) {
			}
			return;
		}
		// 素材商店时，统计下载
		statsEnabled = (bean.materialType != 12)
				&& (Tools.isDebugMode(VideoEditorApplication.appContext)
						|| VideoEditorApplication.debugMode);
		String zipUri = bean.zipUrl;
		if (zipUri.contains(".cloudfront")) {
			isCdn = true;
			
		} else {
			isCdn = false;
		}
		// Stays null while statistics are off. Each later put is guarded by statsEnabled, and
		// reportDownloadStats ignores a null map.
		Map<String, Object> resultMap = null;
		if (statsEnabled) {
			resultMap = new HashMap<String, Object>();
			resultMap.put("materialType", bean.materialType);
			resultMap.put("materialId", bean.materialID);

			if (isCdn) {
				resultMap.put("isCdn", 1);
			} else {
				resultMap.put("isCdn", 0);
			}
			// Records whether this run continues a partial file (non-zero offset) or starts from
			// scratch.
			if (bean.downloadLength > 0) {
				resultMap.put("isRange", 1);
			} else {
				resultMap.put("isRange", 0);
			}
			startTime = System.currentTimeMillis();
		}
		// Each pass is one attempt. A failed attempt bumps retryCount, and a `continue` or a
		// caught exception starts the next pass.
		while (retryCount < maxRetries) {
			InputStream is = null;
			try {
				// 获取文件长度
				if (sizeNeeded) {
					Logger.logInfo("SiteFileFetch", "siteInfoBean.fileSize"+bean.fileSize);
					fileLength = requestFileLength(resultMap);
					Logger.logInfo("SiteFileFetch", "nFileLength"+fileLength);
					// If saving fails, sizeNeeded stays true, so the next pass requests the length
					// and tries to save it again.
					sizeNeeded = !saveFileLength();

				}
				// 检查文件大小
				else {
					// On the resume path, fileLength is still -1 from its initial value, so the
					// length is fetched here.
					if (fileLength == -1 || fileLength == 0) {
						fileLength = requestFileLength(resultMap);
					}
					// 下载完成，同步进度直接退出
					if (downloadedBytes == fileLength) {
						//提供给界面显示用，立即同步进度
						addProgress(0);
						// This return leaves finishDownload uncalled. The zero-byte addProgress
						// only republishes the current count to the listener.
						return;
					}
				}
				// A failed length request ends the run without retrying. Statistics are sent with
				// downStatus 0 before listeners hear of the error.
				if (fileLength == -1 || fileLength == 0 || fileLength == -2) {
					if (statsEnabled) {
						resultMap.put("downStatus", 0);
						resultMap.put("downSize", bean.downloadLength);
						reportDownloadStats(resultMap);
					}
					reportFailure();
					notifyError(null, tryAgainMessage);
					return;
				} else {
					// Narrowed to int because bean.fileSize and bean.downloadLength are ints. A
					// length above Integer.MAX_VALUE does not keep its value here.
					bean.fileSize = (int) fileLength;
					// When bean.state is 1, nothing is fetched: control reaches the break below
					// and the loop ends.
					if (bean.state != 1) {
						bean.state = 0;
						// listener为空时使用全局listener
						if (bean.listener == null) {
							bean.listener = VideoEditorApplication.getInstance().downloadListener;
						}
						// The request restarts 10 bytes before the saved count, so the last bytes
						// already written are fetched again and overwritten. For example, 5000
						// saved bytes give a request from 4990. A count of 10 or less is not
						// rewound.
						if (bean.downloadLength > 10) {//向前回退10字节
							bean.downloadLength = bean.downloadLength - 10;
						}
						//如果为gif文件，删除
						if(bean.materialCategory != 0){
							File f = new File(bean.sFilePath, bean.sFileName + ".gif");
							if (f.exists()){
								try {
									FileUtil.deleteFile(f.getPath());
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
						// 定向下载
						fileAccess = new FileAccess(bean.sFilePath
								+ File.separator
								+ ((bean.materialCategory == 0) ? bean.sFileName : bean.sFileName + ".gif"),
								bean.downloadLength);
						// The FileAccess above gets bean.downloadLength, the same start offset
						// that the Range header below requests, so each received byte goes to its
						// own position in the file.
						URL url = null;
						  if(bean.materialCategory == 0){
							  url = new URL(bean.zipUrl);
						  }else{
							  url = new URL(bean.zipUrl);
						  }
						HttpURLConnection conn = (HttpURLConnection) url
								.openConnection();
						conn.setRequestMethod("GET");
						conn.setRequestProperty("User-Agent", "NetFox");
						// header中加入请求生成时的时间戳
						conn.setRequestProperty("Timestamp", "" + System.currentTimeMillis());
						conn.setRequestProperty("Downloadstate", "" + bean.downloadstateHeader);

						// With downloadLength 4990 and fileSize 9000, the header is
						// "bytes=4990-9000". HTTP servers clamp a range end past the last byte to
						// the end of the resource.
						String sProperty = "bytes=" + bean.downloadLength
								+ "-" + bean.fileSize;
						conn.setRequestProperty("RANGE", sProperty);
						// A connect or read timeout throws an IOException subclass, which the
						// IOException handler turns into a counted retry.
						conn.setConnectTimeout(20000); // 设置下载连接超时时间毫秒
						conn.setReadTimeout(20000);
						Logger.logInfo("SiteFileFetch", "sProperty为"+sProperty);
						is = conn.getInputStream();

						bean.setFlagProcess(1);
						int nRead = 0;
						// 定义下载的每个文件的数据包为1K
						byte[] buffer = new byte[1024];

						// Reaching this point means the stream opened, so earlier failures no
						// longer count against the retry limit.
						retryCount = 0;
						long currentTimeMillis = System.currentTimeMillis();
						// 检查已下载长度未超过文件大小
						if (bean.downloadLength <= bean.fileSize) {
							while ((nRead = is.read(buffer, 0, buffer.length)) != -1) {
								Logger.logInfo("SiteFileFetch", "nRead"+nRead);
								Logger.logInfo("SiteFileFetch", "fileSize:"+bean.fileSize+"  downloadLength:"+bean.downloadLength);
								fileAccess.write(buffer, 0, nRead);// 写入到文件中
								// The chunk just read has already been written to disk but not yet
								// counted by addProgress, so a resumed download starts from the
								// file length, which includes it.
								if (cancelled) {
									try {
										if (is != null)
											is.close();
										stop();
									} catch (Throwable e) {
									}
									return;
								}
								long currentTimeMillis2 = System.currentTimeMillis();
								// Whichever branch runs, every chunk goes to addProgress, so the
								// listener hears about every read of up to 1 KB.
								if(currentTimeMillis2-currentTimeMillis>400){
									addProgress(nRead);
									currentTimeMillis = currentTimeMillis2;
								}else{
									addProgress(nRead);// 通知目前已经下载完成的数据长度
								}
								
								// 如果已经下载完成
								if (bean.fileSize == bean.downloadLength - 10) {
									// Makes any later run() on this object return immediately.
									cancelled = true;// 强制完成
									//解压
									String rename = bean.sFilePath + File.separator + bean.sFileName;
									if (bean.materialCategory == 0) {
										try {
											String material_dir = rename + "material";
											try {
												//素材删除文件夹
												if(bean.materialType == 5 || bean.materialType == 6 ){
													FileUtil.deleteDir(material_dir);
												}
											} catch (Exception e) {
												e.printStackTrace();
											}
											
											ZipUtils.unzip(rename , material_dir,true);
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
									// Category 0 goes through finishDownload (database update,
									// state 3, archive deleted). Other categories get a new
									// database row from registerLocalMaterial.
									if (bean.materialCategory == 0) {
										finishDownload(bean, rename);
									} else {
										registerLocalMaterial();
									}
									return;
								}
							}
						}
						// End of stream was reached without the exact match that forces completion
						// above.
						if (is != null) {
							is.close();
						}
						if (conn != null) {
							conn.disconnect();
						}
						// A short stream counts as a retry. The next pass requests from the
						// advanced bean.downloadLength minus 10, so only the missing tail is
						// fetched again.
						if (bean.fileSize > bean.downloadLength) {
							retryCount++;
							if (retryCount < maxRetries) {
								continue;
							} else {
								notifyError(null, tryAgainMessage);
							}
						}
						
						// The duration runs from startTime in run() and includes every retry.
						if (statsEnabled) {
							long endTime = System.currentTimeMillis();
							resultMap.put("downDuration", endTime - startTime);// 毫秒
							resultMap.put("downSize", bean.downloadLength); // 下载大小
						}
						//解压
						String rename = bean.sFilePath + File.separator + bean.sFileName;
						if (bean.materialCategory == 0) {
							try {
								String material_dir = rename + "material";
								try {
									//素材删除文件夹
									if(bean.materialType == 5 || bean.materialType == 6 ){
										FileUtil.deleteDir(material_dir);
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
								ZipUtils.unzip(rename , material_dir,true);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						if (bean.materialCategory == 0) {
							finishDownload(bean, rename);
						} else {
							registerLocalMaterial();
						}

						if (statsEnabled) {
							resultMap.put("downStatus", 1);
							reportDownloadStats(resultMap);
						}
						
						return;
					}
					// Reached only when bean.state is 1.
					break;
				}
			} catch (ProtocolException e2) {
				// 处理协议异常
				cancelled = true;
				// A protocol error sets cancelled, then checks whether the bytes on disk already
				// reach the recorded length. Only category 0 is unpacked and finished here.
				// Otherwise one retry is counted.
				e2.printStackTrace();
				int fiszie = MaterialDownloadUtils.readFileSize(bean.sFilePath + File.separator + bean.sFileName);
				Logger.logInfo("SiteFileFetch", "fiszie为" + fiszie);
				if (fiszie > 0) {
					if (tmpFile.length() >= fiszie) {

						if (statsEnabled) {
							long endTime = System.currentTimeMillis();
							resultMap.put("downDuration", endTime - startTime);// 毫秒
							resultMap.put("downSize",
									bean.downloadLength); // 下载大小
						}
						// 解压
						String rename = bean.sFilePath + File.separator
								+ bean.sFileName;
						if (bean.materialCategory == 0) {
							try {
								String material_dir = rename + "material";
								try {
									//素材删除文件夹
									if(bean.materialType == 5 || bean.materialType == 6 ){
										FileUtil.deleteDir(material_dir);
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
								ZipUtils.unzip(
										rename,
										material_dir, true);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						if (bean.materialCategory == 0) {
							finishDownload(bean, rename);
						}
						if (statsEnabled) {
							resultMap.put("downStatus", 1);
							reportDownloadStats(resultMap);
						}
						return;
					}
				}
				retryCount++;

			} catch (IOException e) {
				// If the target file is missing, the error is reported immediately with no retry.
				// Otherwise the stream is closed, a retry is counted after a 200 ms pause, and
				// failure is reported only when the limit is reached.
				e.printStackTrace();
				boolean isDownLoad=false;
                if(tmpFile==null||!tmpFile.exists()){
                    isDownLoad=true;
                }
                if (isDownLoad) {
					notifyError(e, tryAgainMessage);
					return;
				} else {
					try {
						Thread.sleep(200);
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
					retryCount++;
					if (is != null) {
						try {
							is.close();
						} catch (IOException ex) {
							ex.printStackTrace();
						}
					}
					if (retryCount >= maxRetries) {
						if (statsEnabled) {
							resultMap.put("downStatus", 0);
							resultMap.put("downSize", bean.downloadLength);
							reportDownloadStats(resultMap);
						}
						reportFailure();
						// getFailureMessage turns the failure into a storage-full text when the
						// chosen storage reports no free bytes.
						notifyError(e, getFailureMessage());
					}
				}
			} catch (Exception e) {
				// Any other exception is retried the same way as an IOException, but always with
				// the generic try-again text at the end.
				try {
					Thread.sleep(200);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				retryCount++;
				if (is != null) {
					try {
						is.close();
					} catch (IOException ex) {
						ex.printStackTrace();
					}
				}
				if (retryCount >= maxRetries) {
					if (statsEnabled) {
						resultMap.put("downStatus", 0);
						resultMap.put("downSize", bean.downloadLength);
						reportDownloadStats(resultMap);
					}
					reportFailure();
					notifyError(e, tryAgainMessage);
				}
			}
		}
	}

	/** 保存文件的大小到磁盘上. */
	private boolean saveFileLength() {
		// Overwrites the size record with fileLength as a 4-byte big-endian int through
		// DataOutputStream. It returns true only when the write completes, and errors reach
		// listeners only once the retry limit is already used up.
		try {
			sizeStream = new DataOutputStream(new FileOutputStream(sizeFile));
			sizeStream.writeInt((int) fileLength);
			sizeStream.close();
			return true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			if (retryCount >= maxRetries) {
				notifyError(e, tryAgainMessage);
			}
		} catch (IOException e) {
			e.printStackTrace();
			if (retryCount >= maxRetries) {
				notifyError(e, getFailureMessage());
			}
		}
		return false;
	}

	/** 从HTTP服务器请求文件的大小. */
	public synchronized long requestFileLength(Map<String, Object> resultMap) {
		int nFileLength = -1;
		try {
			String urlPath="";
			if(bean.materialCategory == 0){		
				// isFirst is appended with "&", so zipUrl is expected to carry a query string
				// already.
				urlPath = bean.zipUrl + "&isFirst=" + bean.isFirstUrl;
				// The first request gets a logId if none exists yet. reportSuccess later sends it
				// with the success report.
				if(bean.isFirstUrl == 1){
					if(bean.logId == null || bean.logId.equals("")){
						bean.logId = UniqueIdUtil.generateUniqueId();
					}
				}
			}else{
				urlPath = bean.zipUrl;
			}
			URL url = new URL(urlPath);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();

			conn.setConnectTimeout(20000);
			int responseCode = conn.getResponseCode();
			if(statsEnabled){
				resultMap.put("responseCode", responseCode);
			}
			Logger.logInfo("SiteFileFetch", "responseCode为"+responseCode);
			if (responseCode >= 400) {
				printErrorCode(responseCode);
				return -2;
			} else {
				// After any status below 400, later requests carry isFirst=0. finishDownload sets
				// it back to 1.
				bean.isFirstUrl = 0;
				if(bean.materialCategory == 0){
					nFileLength = Integer.parseInt(conn
							.getHeaderField("ContentLengths"));
				}else{
					nFileLength = bean.fileSize;
				}
				if(statsEnabled){
					resultMap.put("responseLength", nFileLength);
				}
			}
			conn.disconnect();
			Logger.logInfo("SiteFileFetch", "nFileLength为"+nFileLength);
		} catch (Exception e) {
			e.printStackTrace();
			// Request errors reach listeners only when retryCount has already reached the limit.
			// Otherwise the caller only sees -1.
			if (retryCount >= maxRetries) {
				notifyError(e, tryAgainMessage);
			}
		}
		Logger.logInfo("SiteFileFetch", "getFileSize"+nFileLength);
		return nFileLength;
	}

	private void printErrorCode(int errorCode) {
		System.err.println("Error Code : " + errorCode);
	}

	/**
	 * Only raises a flag. A read that is blocked keeps waiting until data arrives or the 20 s read
	 * timeout passes.
	 */
	public void cancel() {
		markCancelled();
	}

	public void markCancelled() {
		cancelled = true;
	}

	/** 将进度传到广播监听器消息处理显示或更新进度. */
	protected synchronized void addProgress(int nRead) {
		// Synchronized, so concurrent calls cannot lose increments to downloadedBytes. The int
		// copy in the bean is what the Range header and the completion checks read.
		downloadedBytes += nRead;
		bean.downloadLength = (int) downloadedBytes;
		if (bean.listener != null) {
			// Whenever the bean's listener is not the application-wide downloadListener, it is
			// replaced by that listener before onStart2 is called.
			if (bean.listener != VideoEditorApplication.getInstance().downloadListener) {
				bean.listener = VideoEditorApplication.getInstance().downloadListener;
			}
			bean.listener.onStart2(bean);
			// Material state map key: materialID for category 0, otherwise materialGiphyId. Value
			// 1 is written here, finishDownload writes 3 and notifyError removes the entry.
			VideoEditorApplication
					.getInstance()
					.getMaterialStateMap()
					.put(bean.materialCategory == 0 ? bean.materialID
							: bean.materialGiphyId,
							1);
		}

	}

	/**
	 * The notification and the listener each receive the error. Removing the state entry and
	 * setting cancelled happen only when a listener is present.
	 */
	public void notifyError(Exception e, String message) {
		if (bean.notification != null) {
			bean.notification.onError2(e, message, bean);
		}
		if (bean.listener != null) {
			bean.listener.onError2(e, message, bean);
			VideoEditorApplication
					.getInstance()
					.getMaterialStateMap()
					.remove(bean.materialCategory == 0 ? bean.materialID
							: bean.materialGiphyId);
			cancel();
		}
	}

	/** 有任何失败，获取适当的错误提示信息. */
	public String getFailureMessage() {
		String message = tryAgainMessage;
		// Place 0 checks external free bytes and place 1 checks internal free bytes. Any other
		// place, or storage with free bytes, gets the generic text.
		if (bean.place == 0 && MaterialDownloadUtils.getExternalAvailableBytes() <= 0) {
			message = sdFullMessage;
		} else if ((bean.place == 1) && MaterialDownloadUtils.getInternalAvailableBytes() <= 0) {
			message = "下载失败，手机存储空间已满";
		}
		return message;
	}

	private void finishDownload(final SiteInfoBean bean, String s) {
		bean.state = 3;// 下载完成
		// Clearing the back-reference detaches the finished bean from this fetcher.
		bean.siteFileFecth = null;
		bean.isFirstUrl = 1;

		// A materialSort of 0 is replaced by the next custom sort position for the bean's
		// materialType before the row is saved.
		if (bean.materialSort == 0 && bean.materialCategory == 0) {
			// 新增自定义排序
			int custom_postion = VideoEditorApplication.getInstance().getDatabaseManager().siteInfoDao
					.getCustomSortPosition(bean.materialType);
			bean.materialSort = custom_postion;
		}
		VideoEditorApplication.getInstance().getDatabaseManager().siteInfoDao
				.updateSiteInfo(bean);

		// The state map and any queued task entry are both set to 3, so lists that read either
		// source see the completion.
		VideoEditorApplication
				.getInstance()
				.getMaterialStateMap()
				.put(bean.materialCategory == 0 ? bean.materialID
						: bean.materialGiphyId,
						3);
		if (VideoEditorApplication
				.getInstance()
				.getTaskList()
				.get(bean.materialCategory == 0 ? bean.materialID
						: bean.materialGiphyId) != null) {
			((SiteInfoBean) VideoEditorApplication
					.getInstance()
					.getTaskList()
					.get(bean.materialCategory == 0 ? bean.materialID
							: bean.materialGiphyId)).state = 3;
		}
		if (bean != null && bean.listener != null) {
			bean.listener.onFinish(bean);
			bean.siteFileFecth = null;
		}
		// 主题自带音乐加入音乐素材库
		boolean bl = (bean.materialType == 5 || bean.materialType == 6);
		if (bl) {
			// A non-numeric materialID throws here, and nothing in this method catches it.
			int themeId = Integer.parseInt(bean.materialID);
			// The theme's material directory comes from ThemeManager when it reports one,
			// otherwise from the theme folder plus "<id>material/".
			String bgDir = ThemeManager.getThemeInfo(themeId, 1) != 0 ? ThemeManager.getThemeInfoString(themeId, 6): FileManager.getThemeNewDir()+ themeId + "material/";
			if (bgDir == null) {
				return;
			}
			if (bean.musicID > 0) {
				try {
					// musicConfig is stored as a JSON string, for example
					// {"path":"bg.mp3","en":"Song"}. Only a value wrapped in braces is parsed.
					String sJson = TextFileReader.readTextFile(bgDir + "config.json");
					JSONObject jsonObject = new JSONObject(sJson);
					String thumbnailData = "";
					if (jsonObject.has("musicConfig")) {
						thumbnailData = jsonObject.getString("musicConfig");
					}
					if (thumbnailData.startsWith("{")
							&& thumbnailData.endsWith("}")) {
						JSONObject jsonObject_musicConfig = new JSONObject(
								thumbnailData);
						String musicPath_Theme = jsonObject_musicConfig.getString("path");
						String musicNameType = FileUtil.getExtension(musicPath_Theme);

						String musicPath = bgDir + musicPath_Theme;
						File f_apk = new File(musicPath);
						// isWithinDir rejects a configured path that resolves outside the theme
						// folder; for example "../x.mp3" fails the check.
						boolean inThemeDir = isWithinDir(bgDir, musicPath);
						if (inThemeDir && f_apk.exists()) {
							// For musicID 42 and extension mp3, the copy goes to <music
							// dir>/42material/music.mp3. An existing copy is left untouched.
							String music_package_dir = FileManager.getMusicDownloadDir()
									+ File.separator
									+ bean.musicID + "material/";
							String music_path = music_package_dir
									+ "music" + "." + musicNameType;
							File music_file = new File(music_path);
							if (!music_file.exists() && isWithinDir(music_package_dir, music_path)) {
								// 复制音乐文件
								FileUtil.copyFile(musicPath, music_path);

								// The display name is taken from the current language, then the
								// language code, then "en", and finally the file name.
								String lanenage_cur = DeviceInfo.getLanguage();
								String lanenage_def = DeviceInfo.getLanguageCode();
								String musicName = "";// 音乐名称
								if (!jsonObject_musicConfig.isNull(lanenage_cur)) {
									musicName = jsonObject_musicConfig.getString(lanenage_cur);
								} else if (!jsonObject_musicConfig.isNull(lanenage_def)) {
									musicName = jsonObject_musicConfig.getString(lanenage_def);
								} else if (!jsonObject_musicConfig.isNull("en")) {
									musicName = jsonObject_musicConfig.getString("en");
								}
								if (TextUtils.isEmpty(musicName)) {
									// 如果为空，取文件名
									musicName = FileUtil.getFileName(musicPath_Theme);
								}

								int custom_postion = VideoEditorApplication
										.getInstance().getDatabaseManager().siteInfoDao
										.getCustomSortPosition(7);// 新增自定义排序

								// A music row is inserted as already downloaded (state 3), with no
								// file name and with a remote materialPic URL built from the music
								// id.
								SiteInfoBean new_siteInfoBean = new SiteInfoBean();
								new_siteInfoBean.zipUrl = "";
								new_siteInfoBean.sFilePath = FileManager.getMusicDownloadDir();
								new_siteInfoBean.materialIcon = "";
								new_siteInfoBean.sFileName = "";
								new_siteInfoBean.materialName = musicName;
								new_siteInfoBean.materialID = "" + bean.musicID;
								new_siteInfoBean.musicID = bean.musicID;
								new_siteInfoBean.materialType = 7;
								new_siteInfoBean.materialVerCode = 0;
								new_siteInfoBean.materialPrice = 0.0;
								new_siteInfoBean.materialPaper = "";
								new_siteInfoBean.materialDetail = "";
								new_siteInfoBean.materialPubTime = "";
								new_siteInfoBean.materialIsNew = 0;
								new_siteInfoBean.materialPic = ConfigServer.getZoneFileUrl() + "music_package/"+ bean.musicID + "/music_"+ bean.musicID + "."+ musicNameType;
								new_siteInfoBean.materialSort = custom_postion;
								new_siteInfoBean.itemList = "";
								new_siteInfoBean.fileSize = 0;
								new_siteInfoBean.downloadLength = 0;
								new_siteInfoBean.state = 3;
								new_siteInfoBean.downloadstateHeader = 1;
								new_siteInfoBean.isFirstUrl = 1;
								new_siteInfoBean.logId = "";

								// 保存到数据库
								VideoEditorApplication.getInstance().getDatabaseManager().siteInfoDao
										.insertSiteInfo(new_siteInfoBean);

								VideoEditorApplication.getInstance().getMaterialStateMap().put(
										bean.materialCategory == 0 ? bean.materialID: bean.materialGiphyId,3);
								if (VideoEditorApplication.getInstance().getTaskList().get(bean.materialCategory == 0 ? bean.materialID : bean.materialGiphyId) != null) {
									((SiteInfoBean) VideoEditorApplication.getInstance().getTaskList().get(bean.materialCategory == 0 ? bean.materialID : bean.materialGiphyId)).state = 3;
								}
							}
						}else if (inThemeDir) {
							// 主题包中没有音乐文件时，从已下载的音乐复制
							SiteInfoBean temp_siteInfoBean = VideoEditorApplication.getInstance().getDatabaseManager().siteInfoDao
									.getSiteInfoById(bean.musicID);
							// When the theme archive has no music file, the already downloaded
							// music with that id is copied into the theme folder instead.
							if(temp_siteInfoBean!=null){
								String old_music_path = temp_siteInfoBean.getMusicPath();
								if(old_music_path!=null && old_music_path.length()>0){
									FileUtil.copyFile(old_music_path, musicPath);
								}
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
                }

            }
        }
		
		// Types 5 and 1 also publish bus messages 6 and 1. All the listed types send a server
		// success report on a background thread.
		if (bean.materialType == 5) {
			MessageBus.getInstance().publish(6, null);
            reportSuccess(bean.materialType,bean.logId,Integer.parseInt(bean.materialID),bean.materialName);	
		}else if (bean.materialType == 6
                || bean.materialType == 4
                || bean.materialType == 7
                || bean.materialType == 8
                || bean.materialType == 10
		){
        	reportSuccess(bean.materialType,bean.logId,Integer.parseInt(bean.materialID),bean.materialName);
		}else if (bean.materialType == 1) {
			MessageBus.getInstance().publish(1, null);

            reportSuccess(bean.materialType,bean.logId,Integer.parseInt(bean.materialID),bean.materialName);
		}

		// MobclickAgent success events per type, split into CDN and NORMAL variants for types 1,
		// 5, 6 and 7.
		switch (bean.materialType) {
		case 1:
			MobclickAgent.onEvent(VideoEditorApplication.getInstance(),
					"UBA_STICKER_DOWNLOAD_SUCCESS");
			if (isCdn) {
				MobclickAgent
						.onEvent(VideoEditorApplication.getInstance(),
								"UBA_STICKER_DOWNLOAD_SUCCESS_CDN");
			} else {
				MobclickAgent
						.onEvent(VideoEditorApplication.getInstance(),
								"UBA_STICKER_DOWNLOAD_SUCCESS_NORMAL");
			}
			break;
		case 5:
		case 6:
			MobclickAgent.onEvent(VideoEditorApplication.getInstance(),
					"UBA_THEME_DOWNLOAD_SUCCESS");
			if (isCdn) {
				MobclickAgent
						.onEvent(VideoEditorApplication.getInstance(),
								"UBA_THEME_DOWNLOAD_SUCCESS_CDN");
			} else {
				MobclickAgent
						.onEvent(VideoEditorApplication.getInstance(),
								"UBA_THEME_DOWNLOAD_SUCCESS_NORMAL");
			}
			break;
		case 7:
			MobclickAgent.onEvent(VideoEditorApplication.getInstance(),
					"UBA_MUSIC_DOWNLOAD_SUCCESS");
			if (isCdn) {
				MobclickAgent
						.onEvent(VideoEditorApplication.getInstance(),
								"UBA_MUSIC_DOWNLOAD_SUCCESS_CDN");
			} else {
				MobclickAgent
						.onEvent(VideoEditorApplication.getInstance(),
								"UBA_MUSIC_DOWNLOAD_SUCCESS_NORMAL");
			}
			// A music tag name takes precedence over the category name. With neither one set, no
			// tag event is sent.
			if (!TextUtils.isEmpty(bean.musicTagName)) {
				MobclickAgent
						.onEvent(VideoEditorApplication
								.getInstance(),
								"TAG_MUSIC_DOWNLOAD_SUCCESS",
								bean.musicTagName);
			} else if (!TextUtils.isEmpty(bean.musicCategoryName)) {
				MobclickAgent
						.onEvent(VideoEditorApplication
								.getInstance(),
								"CATEGORY_MUSIC_DOWNLOAD_SUCCESS",
								bean.musicCategoryName);
			}
			break;
		case 4:
			MobclickAgent.onEvent(VideoEditorApplication.getInstance(),
					"UBA_SOUNDEFFECTS_DOWNLOAD_SUCCESS");
			break;
		case 10:
			MobclickAgent.onEvent(VideoEditorApplication.getInstance(),
					"UBA_FX_EFFECT_DOWNLOAD_SUCCESS");
			break;
		case 8:
			MobclickAgent.onEvent(VideoEditorApplication.getInstance(),
					"UBA_TEXTEFFECTS_DOWNLOAD_SUCCESS");
			break;
		default:
			break;
		}
		MobclickAgent.onEvent(VideoEditorApplication.getInstance(),
				"MATERIAL_DOWNLOAD_SUCCESS");

		// The archive and its size record are deleted last, after unpacking and all database
		// updates.
		String tmpZip = s + ".size";
		File f = new File(s);
		if (f.exists())
			f.delete();
		File tf = new File(tmpZip);
		if (tf.exists())
			tf.delete();

	}

	/**
	 * Canonical paths resolve ".." segments and symlinks. The trailing separator keeps "/a/bc"
	 * from counting as inside "/a/b". getCanonicalPath can throw IOException.
	 */
	private static boolean isWithinDir(String dir, String path) throws IOException {
		String base = new File(dir).getCanonicalPath();
		String target = new File(path).getCanonicalPath();
		return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
	}

	/**
	 * Only types 1, 5, 6 and 7 emit failure events. A null bean or any other type sends nothing.
	 */
	private void reportFailure() {
		if (bean != null) {
			switch (bean.materialType) {
			case 1:
				if (isCdn) {
					MobclickAgent
							.onEvent(VideoEditorApplication.getInstance(),
									"UBA_STICKER_DOWNLOAD_FAILED_CDN");
				} else {
					MobclickAgent
							.onEvent(VideoEditorApplication.getInstance(),
									"UBA_STICKER_DOWNLOAD_FAILED_NORMAL");
				}
				break;
			case 5:
			case 6:
				if (isCdn) {
					MobclickAgent.onEvent(VideoEditorApplication.getInstance(),
							"UBA_THEME_DOWNLOAD_FAILED_CDN");
				} else {
					MobclickAgent.onEvent(VideoEditorApplication.getInstance(),
							"UBA_THEME_DOWNLOAD_FAILED_NORMAL");
				}
				break;
			case 7:
				if (isCdn) {
					MobclickAgent.onEvent(VideoEditorApplication.getInstance(),
							"UBA_MUSIC_DOWNLOAD_FAILED_CDN");
				} else {
					MobclickAgent
							.onEvent(VideoEditorApplication.getInstance(),
									"UBA_MUSIC_DOWNLOAD_FAILED_NORMAL");
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Builds the report JSON on a new thread. If building fails, null is passed to ServerApi
	 * instead, and the outcome is only logged and counted as an event.
	 */
	private void reportSuccess(final int materialType,final String logId , final int materialId,final String materialName){
		new Thread(){
			@Override
			public void run() {
				String jsonData;
				try {
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("appVersion",VideoEditorApplication.versionName);
					jsonObject.put("appVerCode",VideoEditorApplication.versionCode);
					jsonObject.put("lang",VideoEditorApplication.language);
					jsonObject.put("logId",logId);
					jsonObject.put("requestId",UniqueIdUtil.generateUniqueId());
					jsonObject.put("materialId",materialId);
					jsonObject.put("pkgName",VideoEditorApplication.packageName);
					jsonObject.put("osType",1);
					jsonData =jsonObject.toString();
				} catch (Exception e) {
					e.printStackTrace();
					jsonData = null;
				}

				try {
					ServerApi.reportDownloadSuccess(materialType,materialName, jsonData, new AppStartConfigLoader.ResultCallback() {

						@Override
						public void onSuccess(Object obj) {
							Logger.logInfo("SiteFileFetch", "reqReportThemeDownSuccess="+obj);
							MobclickAgent.onEvent(VideoEditorApplication.getInstance(),
									"MATERIAL_DOWNLOAD_SUC_REPORT_OK");
						}

						@Override
						public void onFailed(String err) {
							Logger.logInfo("SiteFileFetch", "reqReportThemeDownSuccess="+err);
							MobclickAgent.onEvent(VideoEditorApplication.getInstance(),
									"MATERIAL_DOWNLOAD_SUC_REPORT_ERROR");
						}
					});

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * 报告下载数据统计
	 */
	private void reportDownloadStats(final Map<String, Object> resultMap) {
			// Failure paths reach here without downDuration, so it is filled in here from
			// startTime.
			if (!statsEnabled || resultMap == null) {
				return;
			}
		if (!resultMap.containsKey("downDuration")) {
			// 统计失败时无法获取结束时间，需要重新统计下载时间
			long endTime = System.currentTimeMillis();
			resultMap.put("downDuration", endTime - startTime);// 毫秒
		}
		new Thread() {
			@Override
			public void run() {
				try {
					// 计算下载时间和网络状况
					int downDuration = Integer.valueOf(resultMap.get(
							"downDuration").toString());
					int downSize = Integer.valueOf(resultMap.get("downSize")
							.toString());
					int downStatus = Integer.valueOf(resultMap.get(
							"downStatus").toString());

					// A download that took more than 20000 ms is flagged as a timeout.
					if (downDuration > 20000) {
						resultMap.put("isTimeout", 1);// 超时
					} else {
						resultMap.put("isTimeout", 0);// 未超时
					}
					
					// Speed in KB/s: 512000 bytes over 2000 ms gives 500 KB / 2 s = 250. A
					// duration of 0 is treated as 1 ms.
					if (downStatus == 1) //若下载成功则算出下载速度
						resultMap.put("downSpeed", Math.round(downSize/1024f/ ((downDuration == 0 ? 1 : downDuration) / 1000f)));
					else
						resultMap.put("downSpeed", 0);	

					String type = NetworkUtil.getNetworkType(VideoEditorApplication.appContext);
					resultMap.put("networkType", type);

					if (type == "WIFI") {
						resultMap.put("network", 1);
					} else if (type == "4G") {
						resultMap.put("network", 2);
					} else if (type == "3G") {
						resultMap.put("network", 3);
					} else if (type == "2G") {
						resultMap.put("network", 4);
					} else {
						resultMap.put("network", 0);
					}
					resultMap.put("lang",
							DeviceInfo.getLanguage(VideoEditorApplication.appContext));

					if (Tools.isDebugMode(VideoEditorApplication.getInstance())) {
						try {
							Logger.logInfo("SiteFileFetch", "dev == "+resultMap.toString());
							EdToastUtil.showToast(
									resultMap.toString(), 6000);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					String jsonData = null;
					try {
						// The statistics map is copied into the JSON, and app version, package
						// name and osType are added to it.
						JSONObject jsonObject = new JSONObject(resultMap);
						jsonObject.put("appVersion", VideoEditorApplication.versionName);
						jsonObject.put("appVerCode", VideoEditorApplication.versionCode);
						jsonObject.put("pkgName", VideoEditorApplication.packageName);
						jsonObject.put("osType", 1);
						jsonData = jsonObject.toString();
					} catch (Exception e) {
						e.printStackTrace();
					}
					ServerApi.reportMaterialDownload(jsonData,
							new AppStartConfigLoader.ResultCallback() {
						
								@Override
								public void onSuccess(Object obj) {
									Logger.logInfo("SiteFileFetch", "reqDownMaterialDataReport="+obj);
								}

								@Override
								public void onFailed(String err) {
									Logger.logInfo("SiteFileFetch", "reqDownMaterialDataReport="+err);
								}
							});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}


	/**
	 * 将已下载完成的本地素材保存到数据库
	 */
	private void registerLocalMaterial() {
		// The new row copies the bean's file and size data. materialName takes the bean's
		// materialID, and materialID itself is left empty.
		SiteInfoBean new_siteInfoBean = new SiteInfoBean();
		new_siteInfoBean.materialCategory = bean.materialCategory;
		new_siteInfoBean.zipUrl = bean.zipUrl;
		new_siteInfoBean.sFilePath = bean.sFilePath;
		new_siteInfoBean.materialIcon = "";
		new_siteInfoBean.sFileName = bean.sFileName;
		new_siteInfoBean.materialName = bean.materialID;
		new_siteInfoBean.materialID = "";
		new_siteInfoBean.musicID = bean.musicID;
		new_siteInfoBean.materialType = bean.materialType;
		new_siteInfoBean.materialVerCode = 0;
		new_siteInfoBean.materialPrice = 0.0;
		new_siteInfoBean.materialPaper = "";
		new_siteInfoBean.materialDetail = "";
		new_siteInfoBean.materialPubTime = "";
		new_siteInfoBean.materialIsNew = 0;
		new_siteInfoBean.materialPic = bean.materialPic;
		new_siteInfoBean.materialSort = bean.materialSort;
		new_siteInfoBean.itemList = "";
		new_siteInfoBean.fileSize = bean.fileSize;
		new_siteInfoBean.downloadLength = bean.downloadLength;
		new_siteInfoBean.state = 3;
		new_siteInfoBean.downloadstateHeader = 1;
		new_siteInfoBean.isFirstUrl = 1;
		new_siteInfoBean.logId = "";
		new_siteInfoBean.materialGiphyId = bean.materialGiphyId;
		new_siteInfoBean.materialIcon = bean.materialIcon;
		VideoEditorApplication.getInstance().getDatabaseManager().siteInfoDao
				.insertSiteInfo(new_siteInfoBean);

		// Unlike finishDownload, this path does not change bean.state or delete the downloaded
		// file.
		bean.listener.onFinish(bean);
	}
}
