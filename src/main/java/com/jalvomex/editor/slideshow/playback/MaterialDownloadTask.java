/*
 * Fetches a material's audio once, unpacks it and then plays it. downloadMaterial returns the
 * local path at once if the audio file already exists. Otherwise it downloads a zip, unpacks it
 * into a per-material directory and returns the path, or null on any failure. onDownloadFinished
 * branches on that result: on success it records the path, sets status 3 and starts a
 * MaterialAudioPlayer on the thread pool; on failure it sets status 0 and resets. reset re-enables
 * the view and stops any player, and it also runs on cancellation.
 */
package com.jalvomex.editor.slideshow.playback;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;

import com.jalvomex.editor.slideshow.VideoEditorApplication;
import com.jalvomex.editor.slideshow.audio.FileManager;
import com.jalvomex.editor.slideshow.gsonentity.Material;
import com.jalvomex.editor.slideshow.tool.Logger;
import com.jalvomex.editor.slideshow.util.FileDownloader;
import com.jalvomex.editor.slideshow.util.FileUtil;
import com.jalvomex.editor.slideshow.util.ZipUtils;

import java.io.File;

import org.xvideo.videoeditor.database.ConfigServer;

public class MaterialDownloadTask extends AsyncTask<String, Integer, String> {
	private final String logTag = "DownloadAsyncTask";
	private Context context;
	private Material material;
	private View view;
    private ImageView firstImage;
    private ImageView secondImage;
    /**
     * Player started after a successful download; the update methods rebind it to new image views
     * while it exists.
     */
    private MaterialAudioPlayer audioTask;
	
	@Override
	protected String doInBackground(String... params) {
		return downloadMaterial(params);
	}
	
	@Override
	protected void onCancelled(String result) {
		onTaskCancelled(result);
	}
	
	@Override
	protected void onPostExecute(String result) {
		onDownloadFinished(result);
	}
	
	@Override
	protected void onProgressUpdate(Integer... values) {
		updateProgress(values);
	}

    public MaterialDownloadTask(Context context, Material material, View view, ImageView firstImage, ImageView secondImage) {
        super();
        this.context = context;
        this.material = material;
        this.view = view;
        this.firstImage = firstImage;
        this.secondImage = secondImage;
    }

    public void updateImage(ImageView firstImage) {
        this.firstImage = firstImage;
        if (audioTask != null) {
            audioTask.bindImageAndText(this.firstImage, null);
        }
    }

    public void updateImages(ImageView firstImage, ImageView secondImage) {
        this.firstImage = firstImage;
        this.secondImage = secondImage;
        if (audioTask != null) {
            audioTask.bindImageViews(this.firstImage, this.secondImage);
        }
    }

    protected String downloadMaterial(String... params){
		// For material id 42 this is <audio dir>/42material/audio.mp3, inside the directory the
		// zip is unpacked into.
		String savePath = FileManager.getAudioDir()+File.separator+material.getId()+"material"+File.separator+"audio.mp3";
		File tempFile = new File(savePath);
		
		if(!tempFile.exists()){
			String path_zip = ConfigServer.getZoneUrl(false) + "/soundClient/downloadMaterial.htm?";
			String zipUrl = path_zip + "&" + "lang" + "=" + VideoEditorApplication.language + "&" +
			"osType" + "=" + "1" + "&" +"materialId" + "=" + material.getId() + 
			"&" + "verCode" + "=" + "0" + "&" + "newVerCode"
					+ "=" + material.getVer_code();

			Logger.logInfo(logTag, "path_zip:"+path_zip+"\n zipUrl:"+zipUrl+"\n");

			String savePath_zip = FileManager.getAudioDir() + File.separator + material.getId() + "material.zip";
			
			// Only a result of 1 counts as success; any other value returns null.
			int result = FileDownloader.download(zipUrl, savePath_zip);
			if(result == 1){
				try {
					String filePathTo = FileManager.getAudioDir() + File.separator + material.getId() + "material";
					// The target directory is cleared first, so files from an earlier unpack
					// cannot remain beside the new ones.
					FileUtil.deleteDir(filePathTo);
					
					Logger.logInfo(logTag, "savePath:"+savePath_zip+"\n filePathTo:"+filePathTo+"\n");
					
					ZipUtils.unzip(savePath_zip, filePathTo,true);
					FileUtil.deleteFile(savePath_zip);
				} catch (Exception e) {
					e.printStackTrace();
					return null;
				}
			}
			else{
				return null;
			}
		}

		return savePath;
	}
	
	@Override
	protected void onCancelled() {
		super.onCancelled();
		reset();
	}
	
	protected void onTaskCancelled(String result) {
		// AsyncTask's default onCancelled(Result) calls onCancelled(), which here also calls
		// reset, so reset runs twice; the second pass finds audioTask null.
		super.onCancelled(result);
		reset();
	}
	
	protected void onDownloadFinished(String result) {
		super.onPostExecute(result);
		if(result != null) {
			material.setStatus(3);
			if (audioTask != null) {
                // Cancels a player from an earlier finish before replacing it; its cancellation
                // callback then runs stopPlayback.
                audioTask.cancel(true);
            }
			material.setSave_path(result);
			audioTask = new MaterialAudioPlayer(material, view, firstImage, secondImage);
			// THREAD_POOL_EXECUTOR lets the player task run in parallel instead of queuing behind
			// other tasks on the default serial executor.
			audioTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}else {
			material.setStatus(0);
			reset();
		}
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		material.setStatus(1);
	}
	
	protected void updateProgress(Integer... values) {
		// Reads only the first value, so each progress update must carry at least one.
		int value = values[0];
		System.out.println("progress:"+value);
		material.setProgress(value);
	}
	
	public void reset() {
		view.setEnabled(true);
		material.setStatus(0);
		if (audioTask != null) {
            audioTask.cancel(true);
            // stopPlayback is called directly, so the player is released now instead of when the
            // cancellation callback arrives.
            audioTask.stopPlayback();
            audioTask = null;
        }
	}

}
