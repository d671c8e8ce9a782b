/*
 * Lets a subclass activity take a photo with the camera or pick one from the gallery, optionally
 * crop it, and upload it, reporting progress and outcome through three abstract callbacks. A
 * showWnd overload opens the bottom menu and records the request name and the target id.
 * onBtnCamera or onBtnLocal then launches the external activity. onActivityResult routes the
 * returned image, directly or through the crop activity, into getPic, which starts UploadFile on a
 * worker thread. Results return through uploadObserver, registered in onCreate and removed in
 * onDestroy on the same channel, and the volatile mUploading flag decides which notifications are
 * acted on.
 */
package com.dorvevel.dwuliu.base;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.dorvevel.dwuliu.R;
import com.dorvevel.dwuliu.config.CommKey;
import com.dorvevel.dwuliu.config.Constant;
import com.dorvevel.dwuliu.config.SysConfig;
import com.dorvevel.dwuliu.http.XUtilsFileEx;
import com.dorvevel.dwuliu.http.XUtilsFileEx.FileResult;
import com.dorvevel.dwuliu.notify.NotifyCenter;
import com.dorvevel.dwuliu.utils.Logger;
import com.dorvevel.dwuliu.view.PopupPhotoMenuView;
import com.dorvevel.message.utils.PreferencesUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Observable;
import java.util.Observer;

import org.dwuliu.utils.DeviceUtil;
import org.dwuliu.utils.FileUtils;
import org.dwuliu.utils.NetWorkTool;
import org.dwuliu.utils.PictureUtils;
import org.dwuliu.utils.ScreenUtil;
import org.dwuliu.utils.ToastUtil;
import org.json.JSONException;
import org.json.JSONObject;

import z.ext.wrapper.ZWorkThread;

public abstract class  BasePhotoTempActivity extends Activity {
	
	public static String PAHT_ROOT = Environment.getExternalStorageDirectory() + File.separator;
	
	static String TAG = "BasePhotoTempActivity";

	String filefolder = Environment.getExternalStorageDirectory() + "/";
	String filename = "tmp1.jpg";
	private String imagefilepath = "file://" + filefolder + filename;
	/**
	 * Local path of the last uploaded file, written only by uploadObserver on success.
	 */
	private String savePath;

	/**
	 * Non-null exactly while the menu is showing; every showWnd overload does nothing while it is
	 * set, and hideWnd resets it.
	 */
	protected PopupPhotoMenuView popupWindow; 
	private Uri imageUri;
	
	protected ImageView mImg; 
	/**
	 * Value handed to every callback: a view id from one overload or a list position from another.
	 */
	protected int mImgID;

	/**
	 * Request name sent with the upload; showWnd also saves it to preferences so onActivityResult
	 * can restore it when this field is empty.
	 */
	private String mName;

	/**
	 * Set true just before an upload is posted and false on success or failure.
	 */
	private volatile boolean mUploading = false;

	/**
	 * Runs for every upload posted to this channel, but results are only handled while this
	 * instance has its own upload in progress. mImgID is read when the result arrives, not when
	 * the upload started.
	 */
	Observer uploadObserver = new Observer() {

		@Override
		public void update(Observable observable, Object data) {
			if (data instanceof FileResult && mUploading) {
					FileResult res = (FileResult) data;
					switch (res.mFileStat) {
					case FileResult.FILESTA_START:
						Log.e(TAG, "onStatrt()");
						break;
					case FileResult.FILESTA_LOADING:
						if (res.mBUpload) {
							Log.e(TAG,
									"onLoading():" + res.mTotalSize
											+ "  cur:" + res.mCurrentSize
											+ "  isUploading:" + res.mBUpload);
							onLoading(res,mImgID);
						}
						break;
					case FileResult.FILESTA_SUCC:
						mUploading = false;
						Log.e(TAG, "onSuccess():" +res.mReponse.result);

						// resid stays -1 when the response is not JSON or lacks the key, which
						// sends the result to onFailure; only 0 counts as success.
						int resid = -1;
						try {
							resid = new JSONObject(
									res.mReponse.result).getInt("resid");
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
						
						if (resid == 0) {
							
							savePath = res.mLocalPath;
							// The uploaded local file is decoded and re-saved in the image folder
							// under the name FileUtils.getFileName gives for the remote URL, so
							// the subclass receives that copy's path.
							String path = SysConfig.getImageFolder() + FileUtils.getFileName(res.mRemoteUrl);
							
							Uri imageUri = Uri.parse(savePath);
							Bitmap bitmap = PictureUtils.decodeUriAsBitmap(imageUri);
							
							if (null != bitmap) {
								PictureUtils.savePictrueToSDCard(path, bitmap );
								
								res.mLocalPath = path; //赋值给本地的地址
								Logger.e(TAG, "FILESTA_SUCC savepath:"+path);
								onSuccess(res,mImgID);
								
								
							} else {
								// A file that cannot be decoded is reported as a failure even
								// though the server accepted it.
								Logger.e(TAG, "FILESTA_FAILED fail resid  bitmap==null:"+resid);
								onFailure(res,mImgID);
							}
							
						} else {
							onFailure(res,mImgID);
						}
						break;
					case FileResult.FILESTA_FAIL:
						mUploading = false;
						Log.e(TAG, "onFailure() code:" + res.mErrCode
								+ " errMsg:" + res.mErrMsg);
						onFailure(res,mImgID);
						break;
					}
					
				
			}
		}
	};

	private boolean isCrop = false;

	/**
	 * Shows the network-error toast and returns false when no network is available, true
	 * otherwise.
	 */
	public boolean bShowNetWorkOk() {
		boolean bok = true;
		if (!NetWorkTool.isNetworkAvailable(this)) {
			ToastUtil.showMessage(this,getString(R.string.net_err));
			bok = false;
		}
		return bok;
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The channel string must match the one UploadFile posts to, or results never reach the
		// observer.
		NotifyCenter.register("/push/app/uploadpicture/", uploadObserver);
		FileUtils.deleteFile(imagefilepath);

		// imageUri is the camera's EXTRA_OUTPUT target, so it must point at the scratch file
		// before getCamera runs.
		imageUri = Uri.parse(imagefilepath);
		Logger.e(TAG, "onCreate()");
	}
	
	/**
	 * Returns the last dot-separated segment of the package name, e.g. a.b.app gives app; a name
	 * with no dot comes back whole because lastIndexOf returns -1.
	 */
	public  String getFileName(){
		  String pkName = getPackageName();
		    pkName= pkName.substring(pkName.lastIndexOf(".")+1, pkName.length());
		  return  pkName;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		NotifyCenter.unregister("/push/app/uploadpicture/", uploadObserver);
		Logger.e(TAG, "onDestroy()");
	}
	
	/**
	 * Opens the photo menu for an ImageView target and keeps its id for the callbacks.
	 */
	public void showWnd(View view,ImageView imgv,String reqName)
	{
		if (popupWindow == null)
		{
			this.mImg = imgv;
			this.mImgID = imgv.getId();
			mName = reqName;
			popupWindow = new PopupPhotoMenuView(this, R.layout.popwnd_photo);
			popupWindow.setAnimationStyle(R.style.animation);
			popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);

			popupWindow.setOutsideTouchable(true);
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			// Stretches the popup to the full screen size.
			popupWindow.update(0, 0, ScreenUtil.getWidth(this),
					ScreenUtil.getHeight(this));
			
			Logger.e(TAG, "showWnd mName0:"+mName);
			PreferencesUtils.putString(this, CommKey.key_data, mName);

		}
	}
	
	/**
	 * Same as the three-argument form but also sets isCrop, which decides whether images go
	 * through the crop activity; the other overloads leave isCrop as it was.
	 */
	public void showWnd(View view,ImageView imgv,String reqName,boolean isCrop)
	{
		if (popupWindow == null)
		{
			this.mImg = imgv;
			this.mImgID = imgv.getId();
			
			mName = reqName;
			popupWindow = new PopupPhotoMenuView(this, R.layout.popwnd_photo);
			popupWindow.setAnimationStyle(R.style.animation);
			popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);

			popupWindow.setOutsideTouchable(true);
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			popupWindow.update(0, 0, ScreenUtil.getWidth(this),
					ScreenUtil.getHeight(this));
			this.isCrop = isCrop;
			Logger.e(TAG, "showWnd mName1:"+mName);
			PreferencesUtils.putString(this, CommKey.key_data, mName);
		}
	}
	
	/**
	 * Uses a list position as the callback id and leaves mImg unchanged.
	 */
	public void showWnd(View view,int position,String reqName)
	{
		if (popupWindow == null)
		{
			this.mImgID = position;
			mName = reqName;
			popupWindow = new PopupPhotoMenuView(this, R.layout.popwnd_photo);
			popupWindow.setAnimationStyle(R.style.animation);
			popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);

			popupWindow.setOutsideTouchable(true);
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			popupWindow.update(0, 0, ScreenUtil.getWidth(this),
					ScreenUtil.getHeight(this));
			Logger.e(TAG, "showWnd mName2:"+mName);
			PreferencesUtils.putString(this, CommKey.key_data, mName);
		}
	}
	
	/**
	 * Leaves mImg and mImgID from any earlier call, so callbacks get the previous id, or 0 if none
	 * was ever set.
	 */
	public void showWnd(View view,String reqName)
	{
		if (popupWindow == null)
		{
			mName = reqName;
			popupWindow = new PopupPhotoMenuView(this, R.layout.popwnd_photo);
			popupWindow.setAnimationStyle(R.style.animation);
			popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);

			popupWindow.setOutsideTouchable(true);
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			popupWindow.update(0, 0, ScreenUtil.getWidth(this),
					ScreenUtil.getHeight(this));
			Logger.e(TAG, "showWnd mName2:"+mName);
			PreferencesUtils.putString(this, CommKey.key_data, mName);
		}
	}

	// 实现弹出选择的点击
	public void onBtnCancel(View v) {
		Logger.e(TAG, "onBtnCancel");
		hideWnd();
	}

	public void onBtnLocal(View v) {
		Logger.e(TAG, "OnBtnLocal");
		
		FileUtils.deleteFile(imagefilepath);
		hideWnd();
		getAlbum();
	}

	public void onBtnCamera(View v) {
		
		FileUtils.deleteFile(imagefilepath);
		hideWnd();
		
		// The camera opens only when an SD card is present and reports nonzero free space;
		// otherwise the tap just closes the menu.
		if (DeviceUtil.checkSDCard() && DeviceUtil.getAvailaleSize() != 0) {
			getCamera();
		}
	}

	public void hideWnd() {
		if (popupWindow != null) {
			popupWindow.dismiss();
			popupWindow = null;
		}
	}

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the menu when it is open and otherwise finishes the activity; in both cases
        // the key is consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	if  (popupWindow != null)
        	{
        		hideWnd();
        	} else{
        		finish();
        	}
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

	private void getCamera() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

		// The camera writes the full image to the scratch file instead of returning it inline, so
		// the result is read from imageUri's path.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		startActivityForResult(intent, Constant.CAMERA_REQUEST_CODE);
		Logger.e(TAG, "getCamera mName:"+mName);	
	}

	private void getAlbum()
	{

		Intent intent = new Intent(Intent.ACTION_PICK, null);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				"image/*"); // "image/*"指定为图片类型
		startActivityForResult(intent, Constant.ALBUM_REQUEST_CODE);
	};

	private void startCrop(Uri uripath, boolean bCamera) {

		Logger.e(TAG, "startCrop uripath:"+uripath.getPath());
		try {

			// Requests a 1:1 crop scaled to 120 by 120 and returned inline as the "data" extra,
			// which the CROP_ALBUM_REQUEST_CODE branch reads.
			Intent intent = new Intent("com.android.camera.action.CROP");
			intent.setDataAndType(uripath, "image/*");
			intent.putExtra("crop", "true");
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
			intent.putExtra("outputX", 120);
			intent.putExtra("outputY", 120);
			intent.putExtra("return-data", true);


			startActivityForResult(intent, Constant.CROP_ALBUM_REQUEST_CODE);

		} catch (Exception e) {

			// If starting the crop activity throws, the image is uploaded uncropped: a camera file
			// by its path, a gallery URI by decoding it first.
			Logger.e(TAG, "startCrop exception:"+e.getMessage());
			if (bCamera) {
				getPic(uripath.getPath());
			} else {
				uploadFileByBitMap(getBitmapFromUri(uripath));
			}
		}

	}

	private void sendPicByUri(Uri selectedImage) {
		Cursor cursor = getContentResolver().query(selectedImage, null, null,
				null, null);

		getResources().getString(R.string.cant_find_pictures);
		if (cursor != null) {
			cursor.moveToFirst();
			int columnIndex = cursor
					.getColumnIndex(MediaStore.Images.Media.DATA);
			String picturePath = cursor.getString(columnIndex);
			cursor.close();
			if (picturePath != null && picturePath.equals("null")) {
			}
		} else {
			File file = new File(selectedImage.getPath());
			if (!file.exists()) {

			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		Logger.e(TAG, "onActivityResult requestCode = " + requestCode);
		Logger.e(TAG, "onActivityResult resultCode = " + resultCode);
		Logger.e(TAG, "onActivityResult data = " + data);
		
		// imageUri and mName are restored before the result code is checked, so even cancelled
		// results leave them set; mName falls back to the value showWnd saved in preferences.
		if (imageUri == null)
		{
			imageUri = Uri.parse(imagefilepath);
		}
		
		Logger.e(TAG, "onActivityResult imageUri = " + imageUri +"  mName:"+mName);
		
		if (mName  == null || mName.equals(""))
		{
			mName = PreferencesUtils.getString(this, CommKey.key_data);
		}

		if (resultCode != Activity.RESULT_OK) {
			return;
		}

		switch (requestCode) {

		case Constant.CAMERA_REQUEST_CODE:

			Logger.e(TAG, "onActivityResult CAMERA_REQUEST_CODE isCrop:"+isCrop);
			// Crops the file the camera just wrote; bCamera true lets startCrop fall back to
			// uploading that path.
			if (isCrop) {
				 File file = FileUtils.getFilePath(filefolder, filename);  
				 startCrop(Uri.fromFile(file), true);
			} else {

				getPic(imageUri.getPath());
			}
			break;

		case Constant.ALBUM_REQUEST_CODE:

			
			Logger.e(TAG, "onActivityResult ALBUM_REQUEST_CODE:"+data+"      isCrop:"+isCrop);
			if (data != null) {

				if (isCrop) {
					startCrop(data.getData(), false);
				} else {

					Bitmap photo = null;
					Uri uri = null;

					Bundle extras = data.getExtras();

					// Without crop, an inline bitmap in the extras is preferred; only when it is
					// missing is the returned URI decoded.
					if (extras != null) // 这里是有些拍照后的图片是直接存放到Bundle中的所以我们可以从这里面获取Bitmap图片
					{
						Logger.e(TAG, " ALBUM_REQUEST_CODE extras != null");
						photo = extras.getParcelable("data");
						if (photo != null) {
							
							// The break leaves the whole switch, skipping the URI path below.
							uploadFileByBitMap(photo);
							break;
						}else{
							Logger.e(TAG, " ALBUM_REQUEST_CODE extras != null  null == photo");
						}
					}

					uri = data.getData(); // 这里大多是取得Uri然后通过Uri获得绝对路径的方式获得到Bitmap图片
					if (uri != null)
					{	Logger.e(TAG, " ALBUM_REQUEST_CODE uri:"+uri.getPath());
						photo = getBitmapFromUri(uri);
						uploadFileByBitMap(photo);
					}else{
						Logger.e(TAG, "Constant.ALBUM_REQUEST_CODE  uri == null");
					}
				}
			}

			break;

		case Constant.CROP_ALBUM_REQUEST_CODE:

			Logger.e(TAG, "Constant.CROP_ALBUM_REQUEST_CODE:");
			if (data == null) {
				Logger.e(TAG, "Constant.CROP_ALBUM_REQUEST_CODE data==null");
				break;
			} else {

				Logger.e(TAG, "Constant.CROP_ALBUM_REQUEST_CODE data");
				
				Bundle extras = data.getExtras();

				// The crop result carries the bitmap only inline; with no extras nothing is
				// uploaded.
				if (extras != null) {
					Bitmap photo = extras.getParcelable("data");
					uploadFileByBitMap(photo);

				} else {

					Logger.e(TAG, "Constant.CROP_ALBUM_REQUEST_CODE crop extra == null");
				}
			}

			break;

		default:
			break;
		}

	}

	/**
	 * Re-encodes the bitmap as JPEG into the scratch file, replacing any earlier content, then
	 * uploads it, so gallery and cropped images always go up as tmp1.jpg.
	 */
	private void uploadFileByBitMap(Bitmap photo) {

		Logger.e(TAG, "uploadFileByBitMap bitmap size"
				+ (photo == null ? 0 : photo.getWidth()));
		if (photo == null) {
			Logger.e(TAG, "uploadFileByBitMap: Bitmap is null");
		} else {

			if (FileUtils.isFileExist(filefolder + filename)) {

				boolean bdelret = FileUtils.deleteFile(filefolder + filename);
				Logger.e(TAG, "uploadFileByBitMap bdelret:" + bdelret);
			}


			saveBitmaptoLocalFile(filefolder + filename, photo,true);
			getPic(filefolder + filename);

			if (photo != null) {
				// The bitmap is recycled after saving and must not be reused by the caller.
				photo.recycle();
			}
		}
	}

	/**
	 * Returns null when decoding throws; uploadFileByBitMap then only logs it.
	 */
	private Bitmap getBitmapFromUri(Uri uri) {
		Bitmap bm = null;
		try {
			bm = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
		}

		catch (Exception e) {
			Log.e("[Android]", e.getMessage());
			Log.e("[Android]", "目录为：" + uri);
			e.printStackTrace();
		}
		return bm;
	}

	/** 
     * 保存方法 
     */  
	
	public static String  saveBitmaptoLocalFile(String path, Bitmap bitmap,boolean  bCover) {
		
		String  strsavePath;

		if (null == bitmap){
			Log.e(TAG, "savePictrueToSDCard path:" + path+"bitmap == null");
			strsavePath = "";
			
		}else{
			File file = new File(path);
			if (!file.exists()) {

				try {
					file.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else {
				if (!bCover) {// 存在并且不覆盖   保存路径

					return path;
				}
			}

			try {
				BufferedOutputStream bos = new BufferedOutputStream(
						new FileOutputStream(path));

				if (bos == null) {

					strsavePath =  null;
				} else {
					bitmap.compress(Bitmap.CompressFormat.JPEG, 70, bos);
					bos.flush();
					bos.close();

					strsavePath =  path;
				}

			} catch (FileNotFoundException e) {
				e.printStackTrace();
				strsavePath =  null;
				Log.e(TAG, "savePictrueToSDCard FileNotFoundException:"
						+ e.getMessage());
			} catch (IOException e) {
				e.printStackTrace();
				strsavePath =  null;

				Log.e(TAG, "savePictrueToSDCard IOException:" + e.getMessage());
			}
		}
		return strsavePath;
	}

	private void getPic(String localpath) {

		Logger.e(TAG, "getPic:" + localpath);

		Log.i("TAG", "filesize:" + FileUtils.getFileSize(localpath));

		// Starts an upload only for a non-empty path whose file size is nonzero; anything else,
		// such as an empty scratch file, is logged and dropped.
		if (localpath == null || localpath.equals("")
				|| FileUtils.getFileSize(localpath) == 0) {

			Logger.e(TAG, "getPic file data is fault:");
			return;

		} else {

			Uri.parse(localpath);
			
			Logger.e(TAG, "getPic:" + localpath+"phototype mName:"+mName);

			UploadFile(localpath);
			return;
		}



	}

	private void UploadFile(final String filePath) {

		// The flag is set on the calling thread before posting, so the observer accepts results as
		// soon as they can arrive; mName is read when the runnable runs, not when it is posted.
		mUploading = true;
		ZWorkThread.postRunnable(new Runnable() {

			@Override
			public void run() {

				XUtilsFileEx.getInsance().UpLoadFile("/push/app/uploadpicture/", filePath,
						mName);
			}
		});
	}
	
	/**
	 * Subclass hooks called from uploadObserver with mImgID as it is at that moment; on success
	 * res.mLocalPath already points to the copy in the image folder.
	 */
	public abstract	void onFailure(FileResult res, int imgID);
	
	public abstract void onLoading(FileResult res, int imgID);

	public abstract void onSuccess(FileResult res, int imgID);
	
}
