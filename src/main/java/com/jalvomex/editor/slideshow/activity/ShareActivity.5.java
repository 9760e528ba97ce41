package com.jalvomex.editor.slideshow.activity;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.IBinder;
import android.os.Messenger;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.umeng.analytics.MobclickAgent;
import com.jalvomex.editor.VsCommunity.Api.VSApiInterFace;
import com.jalvomex.editor.slideshow.R;
import com.jalvomex.editor.slideshow.VideoEditorApplication;
import com.jalvomex.editor.slideshow.entity.ThirdPartGalleryHelper;
import com.jalvomex.editor.slideshow.service.FxBgExportService;
import com.jalvomex.editor.slideshow.tool.AppPrefs;
import com.jalvomex.editor.slideshow.tool.EdToastUtil;
import com.jalvomex.editor.slideshow.tool.Logger;
import com.jalvomex.editor.slideshow.util.DeviceInfo;
import com.jalvomex.editor.slideshow.util.DialogUtils;
import com.jalvomex.editor.slideshow.util.PermissionUtil;

import hl.productor.fxlib.FxConfig;
import java.util.ArrayList;
import java.util.List;
import org.xvideo.videoeditor.database.MediaClip;
import org.xvideo.videoeditor.database.MediaDatabase;

public class ShareActivity extends BaseActivity implements VSApiInterFace {
	private static final String Tag="ShareActivity";
	public static ShareActivity instance;
	private Context context;
	private FrameLayout frameLayout;
	private int extraState;
	private MediaDatabase mediaDatabase;
	private int glViewWidth,glViewHeight;
	private String exportName="";
	private int exportOrdinal=0;
	int shareType=0;
	private int editMode =-1;
	private String editorType="";
	boolean hasPendingExport=false;
	private String draftPath ="";
	String videoPath;
	String facebookUrl=VideoEditorApplication.marketUrlPrefix+"apps/details?id=com.facebook.katana";
	
	private int exportMode=0;
	public static boolean exportFinished=false;
	private ServiceConnection serviceConnection=new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
			messenger=null;

		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			messenger=new Messenger(service);
		}
	};
	private void startExport(int shareChannel, ResolveInfo paramResolveInfo2) {
		Logger.logInfo(Tag,"checkFloatPermission is called~");
		if(!isExportMediaValid(true)) {
			finish();
			return;
		}
		// The encoder and decoder flags are saved here before the checks below change them, so the
		// background option in the dialog can put them back.
		FxConfig.useLegacyPipeline = FxConfig.forceSoftware;
		Logger.logInfo(Tag, "exportInFullScreenExportActivity isSWEncodeMode:"+mediaDatabase.isSWEncodeMode
				+" video_hw_encode_enable:"+FxConfig.forceSoftware);
		FxConfig.isPaused = FxConfig.isExporting;
		Logger.logInfo(Tag, "exportInFullScreenExportActivity isSWDecodeMode:"+mediaDatabase.isSWDecodeMode
				+" video_hw_decode_enable:"+FxConfig.isExporting);
		if (!isEnoughSpace3()) {
			Logger.logInfo(Tag,"Export Video Space Is Not Enough~");
			return;
		}
		Logger.logInfo(Tag,"Export Video Space Is Enough~");
		new Thread(new Runnable() {
			@Override
			public void run() {
				addExportVideoInfoToUmeng2();
			}
		}).start();
		// A value of 0 means an earlier attempt set it and nothing has reset it since, so this run
		// counts as a retry. The first retry switches the rate control id to 2. Once the id is
		// already 2, both software modes are saved into the draft.
		if(mediaDatabase.isDraftExportSuccessful==-1) {
			mediaDatabase.isDraftExportSuccessful=0;
			saveMediaDatabase();
		}else if(mediaDatabase.isDraftExportSuccessful==0) {
			if(FxConfig.getVideoRateControlId()!=2) {
				Logger.logInfo(Tag,"EXPORT_VIDEO_NOT_BITRATE_MODE_CBR");
				MobclickAgent.onEvent(context, "EXPORT_VIDEO_NOT_BITRATE_MODE_CBR");
				FxConfig.setVideoRateControlId(2);
			}else {
				mediaDatabase.isSWDecodeMode = true;
				mediaDatabase.isSWEncodeMode = true;
				saveMediaDatabase();
			}
		}
		// The draft's software flags override the global ones. The log and event labels treat
		// forceSoftware as the hardware-encode flag and isExporting as the hardware-decode flag.
		if(mediaDatabase.isSWDecodeMode) {
			FxConfig.isExporting = false;
		}
		if (mediaDatabase.isSWEncodeMode) {
			FxConfig.forceSoftware = false;
		} else {
			// hardware coding needs at least one clip of 176x144 or larger
			boolean minHWSupport=false;
			{
				ArrayList<MediaClip> videoFragmentList = mediaDatabase.getClipArray();
				if (videoFragmentList != null) {
					int sizeV = videoFragmentList.size();
					for (int i = 0; i < sizeV; i++) {
						MediaClip mediaItem = videoFragmentList.get(i);
						int mediaWidth;
						int mediaHeight;
						Logger.logInfo(Tag, "exportInFullScreenExportActivity cacheImagePath:" + mediaItem.cacheImagePath);
						if (mediaItem.cacheImagePath != null) {
							mediaWidth = mediaItem.getCachePictrueRealWidth();
							mediaHeight = mediaItem.getCachePictrueRealHeight();
							// Sides are ordered so the longer one is compared with 176 and the
							// shorter with 144. A 144x176 image counts as 176x144 and passes,
							// while 1920x100 fails on its short side.
							if (mediaWidth < mediaHeight) {// jpg 照片旋转后的宽高
								mediaWidth = mediaItem.getCachePictrueRealHeight();
								mediaHeight = mediaItem.getCachePictrueRealWidth();
							}
						} else {
							mediaWidth = Math.max(mediaItem.getWidthReal(), mediaItem.getHeightReal());
							mediaHeight = Math.min(mediaItem.getWidthReal(), mediaItem.getHeightReal());
						}
						int supportWidth = Math.max(176, 144);
						int supportHeight = Math.min(176, 144);
						Logger.logInfo(Tag, "exportInFullScreenExportActivity mediaWH[" + mediaWidth + "," + mediaHeight + "], "
								+ "supportWH[" + supportWidth + "," + supportHeight + "]");
						if (mediaWidth >= supportWidth && mediaHeight >= supportHeight) {
							minHWSupport = true;
							break;
						}
					}
				}
			}
			Logger.logInfo(Tag,"exportInFullScreenExportActivity minHWSupport:" + minHWSupport);
			if(!minHWSupport) {
				FxConfig.forceSoftware=false;
				FxConfig.isExporting=false;
			}
		}
		// From API 23 on, autoSave is off, so launchExport always takes the full-screen activity
		// path.
		if(DeviceInfo.getSdkVersion()>=23) {
			FxConfig.autoSave = false;
		}
		if (FxConfig.autoSave) {
			FxConfig.resumeOnLoad=true;
			int type=AppPrefs.getOutputBackgroundType(context, 0);//0-需要询问，1-前台
			Logger.logInfo(Tag,"checkFloatPermission video_export_background:"+type+" video_hw_encode_enable:"+FxConfig.forceSoftware);
			// Preference 1 or the hardware-encode flag skips the permission question and exports
			// at once.
			if(type==1/*Foreground*/ ||FxConfig.forceSoftware) {
				launchExport(shareChannel,paramResolveInfo2);
			}else {
				// With overlay permission granted, the background question is not asked.
				if(PermissionUtil.isOverlayPermitted(ShareActivity.this)) {
					launchExport(shareChannel,paramResolveInfo2);
				}else if(DeviceInfo.getSdkVersion()<23) {
					exportDialog=DialogUtils.showTipDialog(ShareActivity.this, "", getString(R.string.export_dialog_msg), false,
							new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									MobclickAgent.onEvent(ShareActivity.this, "OUTPUT_BACKGROUND");
									// Choosing background restores the saved flags. It also moves
									// the draft state from 0 back to -1, so that leaving for the
									// settings screen is not counted as a failed attempt.
									backgroundSelected=true;
									FxConfig.forceSoftware = FxConfig.useLegacyPipeline;
									FxConfig.isExporting = FxConfig.isPaused;
									if(mediaDatabase!=null && mediaDatabase.isDraftExportSuccessful==0) {
										mediaDatabase.isDraftExportSuccessful = -1;
										saveMediaDatabase();
									}
									PermissionUtil.openAppSettings(ShareActivity.this, getPackageName());
								}
							}, new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									MobclickAgent.onEvent(ShareActivity.this, "OUTPUT_FOREGROUND");
									// Choosing foreground is stored, so later exports with
									// autoSave on skip this dialog.
									AppPrefs.setOutputBackgroundType(ShareActivity.this, 1);
									AppPrefs.setExportFloatUnallowTips(ShareActivity.this,-1);
									launchExport(shareChannel,paramResolveInfo2);
								}
							});
					// The default dialog labels are replaced after creation and before the dialog
					// is shown.
					Button b1 = (Button)exportDialog.findViewById(com.jalvomex.editor.slideshow.Rlide.R.id.bt_dialog_ok);
					b1.setText(R.string.export_dialog_ok);
					Button b2 = (Button)exportDialog.findViewById(com.jalvomex.editor.slideshow.Rlide.R.id.bt_dialog_cancel);
					b2.setText(R.string.export_dialog_cancel);
					exportDialog.show();
				}else {
					launchExport(shareChannel,paramResolveInfo2);
				}
			}
		} else {
			launchExport(shareChannel,paramResolveInfo2);
		}


	}

	Dialog exportDialog = null;
	private void launchExport(final int shareChannel, ResolveInfo paramResolveInfo2) {
		Logger.logInfo(Tag,"exportInFullScreenExportActivity showExportDialog---77777");
		// These analytics events cover every combination of OS level (API 18), encoder flag and
		// decoder flag.
		if(DeviceInfo.getSdkVersion()>=18) {
			if(FxConfig.forceSoftware) {
				if(FxConfig.isExporting) {
					MobclickAgent.onEvent(context, "EXPORT_ABOVE_OS18_HWEN_HWDE");
				}else {
					MobclickAgent.onEvent(context, "EXPORT_ABOVE_OS18_HWEN_SWDE");
				}
			}else {
				if(FxConfig.isExporting) {
					MobclickAgent.onEvent(context, "EXPORT_ABOVE_OS18_SWEN_HWDE");
				}else {
					MobclickAgent.onEvent(context, "EXPORT_ABOVE_OS18_SWEN_SWDE");
				}
			}
		}else {
			if(FxConfig.forceSoftware) {
				if(FxConfig.isExporting) {
					MobclickAgent.onEvent(context, "EXPORT_BELOW_OS18_HWEN_HWDE");
				}else {
					MobclickAgent.onEvent(context, "EXPORT_BELOW_OS18_HWEN_SWDE");
				}
			}else {
				if(FxConfig.isExporting) {
					MobclickAgent.onEvent(context, "EXPORT_BELOW_OS18_SWEN_HWDE");
				}else {
					MobclickAgent.onEvent(context, "EXPORT_BELOW_OS18_SWEN_SWDE");
				}
			}
		}
		if(FxConfig.showOutro) {
			// The total duration is divided by 1000 before it is passed to the watermark, so 12500
			// becomes 12.5.
			float duration=(float)mediaDatabase.getTotalDuration()/1000;
			MobclickAgent.onEvent(context, "EXPORT_NOT_PRO_VERSION_WITH_GLOBAL_WATERMARK");
			addWatermark(duration,glViewWidth,glViewHeight);
		}
		if (FxConfig.showIntro) {
			MobclickAgent.onEvent(context, "EXPORT_NOT_PRO_VERSION_WITH_THEME_WATERMARK");
		}
		if(!FxConfig.showIntro&&!VideoEditorApplication.isProVersion())
			MobclickAgent.onEvent(context, "EXPORT_NOT_PRO_VERSION_WITH_NO_WATERMARK");
		if(!FxConfig.showIntro&&!FxConfig.showOutro&&!VideoEditorApplication.isProVersion())
			MobclickAgent.onEvent(context, "EXPORT_NOT_PRO_VERSION_WITH_NO_WATERMARK_GLOBAL_AND_THEME");
		if(VideoEditorApplication.isProVersion())
			MobclickAgent.onEvent(context, "EXPORT_PRO_VERSION_WITH_NO_WATERMARK");
		if (!FxConfig.autoSave) {
			if(FxConfig.forceSoftware)
				MobclickAgent.onEvent(context, "EXPORT_HW_ENCODE_BACKGROUND");
			else
				MobclickAgent.onEvent(context, "EXPORT_SW_ENCODE_FOREGROUND");
			Intent intent = new Intent(this, FullScreenExportActivity.class);
			intent.putExtra("serializableImgData", mediaDatabase);
			intent.putExtra("glViewWidth", glViewWidth);
			intent.putExtra("glViewHeight", glViewHeight);
			intent.putExtra("exportvideoquality", exportMode);
			intent.putExtra("name", exportName);
			intent.putExtra("ordinal", exportOrdinal);
			intent.putExtra("shareChannel", shareChannel);
			intent.putExtra("tag", shareType);
			if(paramResolveInfo2!=null)
				intent.putExtra("paramResolveInfo",paramResolveInfo2);
			startActivity(intent);
			finish();
		} else {
			int type=AppPrefs.getOutputBackgroundType(context, 0);//0-need ask，1-Foreground
			// The bound service runs the export only when the user has not chosen foreground and
			// the hardware-encode flag is off. This activity stays open and is handed to the
			// service through a static field.
			if(type==0&&!FxConfig.forceSoftware) {
				Intent intent = new Intent(ShareActivity.this, FxBgExportService.class);
				intent.putExtra("serializableImgData", mediaDatabase);
				intent.putExtra("glViewWidth", glViewWidth);
				intent.putExtra("glViewHeight", glViewHeight);
				intent.putExtra("exportvideoquality", exportMode);
				intent.putExtra("shareChannel", shareChannel);
				intent.putExtra("editorType", editorType);
				intent.putExtra("name", exportName);
				intent.putExtra("ordinal", exportOrdinal);
				intent.putExtra("tag", shareType);
				if(paramResolveInfo2!=null)
					intent.putExtra("paramResolveInfo",paramResolveInfo2);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				FxBgExportService.exportActivity=ShareActivity.this;
				bindService(intent, serviceConnection, BIND_AUTO_CREATE);
				MobclickAgent.onEvent(context, "EXPORT_SW_ENCODE_BACKGROUND");
			}else {
				// A 0 here means the hardware-encode flag is on, and the foreground choice is then
				// saved for good.
				if(type==0)
					AppPrefs.setOutputBackgroundType(ShareActivity.this, 1);
				if(FxConfig.forceSoftware)
					MobclickAgent.onEvent(context, "EXPORT_HW_ENCODE_BACKGROUND");
				else
					MobclickAgent.onEvent(context, "EXPORT_SW_ENCODE_FOREGROUND");
				Intent intent = new Intent(this, FullScreenExportActivity.class);
				intent.putExtra("serializableImgData", mediaDatabase);
				intent.putExtra("glViewWidth", glViewWidth);
				intent.putExtra("glViewHeight", glViewHeight);
				intent.putExtra("exportvideoquality", exportMode);
				intent.putExtra("shareChannel", shareChannel);
				intent.putExtra("name", exportName);
				intent.putExtra("ordinal", exportOrdinal);
				intent.putExtra("editorType", editorType);
				intent.putExtra("tag", shareType);
				if(paramResolveInfo2!=null)
					intent.putExtra("paramResolveInfo",paramResolveInfo2);
				startActivity(intent);
				// Channel 15 keeps this activity open behind the export screen.
				if(shareChannel!=15)
					finish();
			}
		}
	}

	/**
	 * Valid means a non-null database with at least one "image/video" clip. The toast appears only
	 * when isExport is true. The event records whether the database was null or empty.
	 */
	private boolean isExportMediaValid(boolean isExport) {
		Logger.logInfo(Tag,"isExportMediaDataValid is called~ showToast："+isExport+" mMediaDB:"+mediaDatabase);
		boolean result = false;
		if(mediaDatabase != null && mediaDatabase.getClipsSize("image/video") > 0) {
			result = true;
		}else {
			if(isExport)
				EdToastUtil.showToast(R.string.toast_unexpected_error);
			if(mediaDatabase==null)
				MobclickAgent.onEvent(this, "EXPORT_MEDIADB_INVALID_IS_NULL");
			else
				MobclickAgent.onEvent(this, "EXPORT_MEDIADB_INVALID_SIZE_IS_ZERO");
			result = false;
		}
		return result;
	}
	boolean backgroundSelected=false;
	Dialog dialog = null;
	int selectedIndex = 0;
	/**
	 * Matches on a substring of either the package name or the activity class name, and returns
	 * the first hit in the order given by the package manager. Returns null when no video sender
	 * matches.
	 */
	public static ResolveInfo findShareTarget(Context context, String target) {
		ResolveInfo mInfo = null;
		Intent share_intent = new Intent(android.content.Intent.ACTION_SEND);
		String type="video/*";
		share_intent.setType(type);
		List<ResolveInfo> resInfo = context.getPackageManager().queryIntentActivities(share_intent, 0);
		if (!resInfo.isEmpty()){
			for (ResolveInfo info:resInfo){
				ActivityInfo activityInfo = info.activityInfo;
				if ((activityInfo.packageName.contains(target) || activityInfo.name.contains(target))){
					mInfo = info;
					break;
				}
			}
		}
		return mInfo;
	}

	/**
	 * The path is used as a LIKE pattern, so "%" and "_" in it act as wildcards. A match yields
	 * the collection URI plus "/" plus the row id. When there is no row the result is null. Any
	 * exception, including from a null cursor, shows the share error toast, logs an event and
	 * returns null.
	 */
	public static String findVideoUri(Context context,String videoFilePath) {
		String videoUriStr=null;
		ContentResolver contentResolver = context.getContentResolver();
		try {
			Uri baseUri = MediaStore.Video.Media.getContentUri("external");
			String[] blank=new String[]{"_id"};
			Cursor cursor = contentResolver.query(baseUri,
					blank,
					MediaStore.Video.Media.DATA + " LIKE ?",
					new String[]{videoFilePath},
					null);
			cursor.moveToFirst();
			int columnIndex = cursor.getColumnIndex(blank[0]);
			Logger.logDebug("cxs","columnIndex="+columnIndex);
			if(cursor.getCount()!=0){
				long id = cursor.getLong(columnIndex);
				cursor.close();
				if(id!=-1){
					videoUriStr=baseUri.toString()+"/"+id;
				}
				Logger.logInfo("cxs","videoUriStr="+videoUriStr);
			}else {
				cursor.close();
			}
		} catch (Exception e) {
			EdToastUtil.showToast(context.getResources().getString(R.string.share_info_error), -1, 1);
			MobclickAgent.onEvent(context, "SHARE_VIA_YOUTUBE_FAIL");
		}
		return videoUriStr;
	}
	public void showOpenLinkDialog(final String url){
		DialogUtils.showTipDialog(context, getString(R.string.editor_text_dialog_title), getString(R.string.share_info6), true,
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						Intent intent=new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						if(intent.resolveActivity(getPackageManager())!=null)
							startActivity(intent);
					}
				});
	}
	public void showVersionDialog(final String url){
		DialogUtils.showTipDialog(context, getString(R.string.editor_text_dialog_title), getString(R.string.share_mei_pai_versioncode), true,
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
					}
				});
	}
	@Override
	public void onBackPressed() {
		// The branches are ordered. A third-party session returns to its caller first. A running
		// background export gets message 2 instead of leaving the screen.
		Logger.logInfo(Tag, "ShareActivity.onBackPressed() is called~ FxBgExportService.isExportingVideos:" + FxBgExportService.exportRunning);
		if(VideoEditorApplication.getInstance().thirdPartData!=null) {
			ThirdPartGalleryHelper.returnToThirdPartApp(ShareActivity.this, null, 0, "video export cancel");
			finish();
			// The session is reset only after the result has been sent back to the third-party
			// app.
			ThirdPartGalleryHelper.resetThirdPartSession(context);
		} else if(FxBgExportService.exportRunning) {
			sendMessageToService2(2);
		} else {
			if(hasPendingExport) {
				// This tells the studio screen that an export is still pending.
				MyStudioActivity.restartPending = true;
			}
			if(shareType==3||shareType==4){
				VideoEditorApplication.goHome(this);
			}else if(videoPath!=null && videoPath.endsWith(".mp3")){
				startActivity(new Intent(this, MyNewMp3Activity.class));
				finish();
			}else {
				// The old studio screen is closed and its static reference cleared before a new
				// one may be started.
				if(MyStudioActivity.instance!=null){
					MyStudioActivity.instance.finish();
					MyStudioActivity.instance=null;
				}
				// When editing an existing draft, this activity only finishes and sets
				// exportFinished, without opening the studio screen.
				if(editMode ==1 && !TextUtils.isEmpty(draftPath)){
					exportFinished=true;
					super.finish();
					instance=null;
				}else {
					Intent intent = new Intent(context, MyStudioActivity.class);
					// Edit mode 2 opens the studio with request code 0. Every other mode shows the
					// draft-saved toast and uses code 1.
					if (editMode ==2) {
						intent.putExtra("REQUEST_CODE", 0);
					}else {
						EdToastUtil.showToast(R.string.draft_saved, -1, 0);
						intent.putExtra("REQUEST_CODE",1);
					}
					startActivity(intent);

					finish();
				}
			}
			Logger.logInfo("cxs", "onBackPressed2");
		}
	}

}
