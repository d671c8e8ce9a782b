package com.dorvevel.dwuliu.http;

import android.content.Context;
import android.util.Log;

import com.dorvevel.dwuliu.MyApplication;
import com.dorvevel.dwuliu.notify.NotifyCenter;
import com.dorvevel.dwuliu.utils.HttpUtil;
import com.dorvevel.dwuliu.utils.Logger;
import com.dorvevel.dwuliu.utils.PackageInfoUtil;
import com.dorvevel.dwuliu.utils.SharedPreferencesUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;

import org.dwuliu.utils.DeviceUtil;
import org.dwuliu.utils.FileUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton that starts file downloads and picture uploads and reports each state change through
 * NotifyCenter under the caller's notify name.
 */
public class XUtilsFileEx {
    private static XUtilsFileEx instance = null;
    String  TAG = "XUtilsFileEx";
    /**
     * Mutable state for one transfer; the same instance is passed to every notification of that
     * transfer, so listeners see it change between calls.
     */
    public class FileResult {
        public static final int FILESTA_NULL    = -1;
        public static final int FILESTA_START   = 0;
        public static final int FILESTA_LOADING = 1;
        public static final int FILESTA_FAIL    = 2;
        public static final int FILESTA_SUCC    = 3;

        public static final String NAME_FC      = "fc";
        public static final String NAME_AVATA   = "avatar";
        public static final String NAME_IDFRONT = "icf";
        public static final String NAME_IDBACK  = "icb";
        public static final String NAME_BANKFRONT  = "bcf";
        public static final String NAME_BANKBACK   = "bcb";
        public static final String NAME_OTHER   = "other";

        public static final String FILETYPE_JPG = "jpg";
        public static final String FILETYPE_PNG = "png";

        /**
         * Stays FILESTA_NULL until the first callback runs.
         */
        public int    mFileStat = FILESTA_NULL;
        public boolean mBUpload = false;
        public long    mTotalSize;
        public long    mCurrentSize;
        public String  mLocalPath;
        public String  mName;
        public String  mObjId;
        public int     mErrCode;
        public String  mErrMsg;
        public ResponseInfo<String> mReponse;
        public ResponseInfo<File> mReponseFile;
        public String     mRemoteUrl;
    }
    /**
     * Lazy creation without synchronization; two threads calling at once can each get their own
     * instance.
     */
    public static XUtilsFileEx getInsance() {
        if (instance == null) {
            instance = new XUtilsFileEx();
            return instance;
        }
        return instance;
    }

    /**
     * Downloads uri to localpath; the notify name picks which listeners receive the progress and
     * result.
     */
    public void DownLoadFile(final   String    notifyname,
                             final   String    uri,
                             final   String    localpath
    ) {

        final FileResult fileResult = new FileResult();
        fileResult.mLocalPath = localpath;
        // For downloads the object id is the source URI, so listeners can tell concurrent
        // downloads apart.
        fileResult.mObjId  = uri;
        fileResult.mBUpload = false;

        HttpUtils xHUtils = new HttpUtils();
        // The two true flags ask xUtils to resume a partial file and to rename it from the
        // response; the file in the result may differ from localpath.
        xHUtils.download(uri,localpath,true,true,new RequestCallBack<File>(){
            @Override
            public void onStart() {
                Log.e(TAG, "onStart()");
                fileResult.mFileStat = FileResult.FILESTA_START;
                NotifyCenter.notify(notifyname,fileResult,true);
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                Log.e(TAG, "onLoading():"+total+"  cur:"+current+"  isUploading:"+isUploading);
                fileResult.mFileStat = FileResult.FILESTA_LOADING;
                fileResult.mTotalSize   = total;
                fileResult.mCurrentSize = current;
                // Copied as reported, so mBUpload can be true here even though this is a download.
                fileResult.mBUpload = isUploading;
                NotifyCenter.notify(notifyname,fileResult,true);
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                Log.e(TAG, "onFailure() code:" + error.getExceptionCode() + " errMsg:" + msg);
                fileResult.mFileStat   = FileResult.FILESTA_FAIL;
                // mErrCode holds the xUtils exception code here, while after an upload success it
                // holds the server's resid.
                fileResult.mErrCode = error.getExceptionCode();
                fileResult.mErrMsg  = msg;
                NotifyCenter.notify(notifyname,fileResult,true);
            }
            @Override
            public void onSuccess(ResponseInfo<File> responseInfo) {
                Log.e(TAG, "onSuccess():" + responseInfo.result);
                fileResult.mFileStat = FileResult.FILESTA_SUCC;
                fileResult.mReponseFile   = responseInfo;
                NotifyCenter.notify(notifyname,fileResult,true);
            }
        });
    }

    /**
     * Uploads localpath as a multipart POST with the session and device fields the server expects;
     * name goes out as typename and is echoed back in mName.
     */
    public void UpLoadFile(  final String notifyname,
                             final String localpath,
                             final String name
    ) {

        Logger.e(TAG,"notifyname:"+notifyname+"   UpLoadFile:"+localpath+"  name:"+name);

        // Computed only for the log below; the request does not send it.
        String type = FileUtils.getFileExtension(localpath);
        RequestParams params = new RequestParams();
        // The File is only wrapped here; a missing path fails when the request is sent and arrives
        // as onFailure.
        params.addBodyParameter("file",new File(localpath));

        MyApplication appContext = MyApplication.getInstance();
        Context context = appContext.getApplicationContext();

        params.addBodyParameter("sessionid",  SharedPreferencesUtil.readSessionid(context));
        params.addBodyParameter("userid",     SharedPreferencesUtil.readUserid(context));
        params.addBodyParameter("imeino",     DeviceUtil.getIMEI(context));
        params.addBodyParameter("apptype",    "1");
        String ver = PackageInfoUtil.getAppVersion(context);
        params.addBodyParameter("versionid", ver);
        params.addBodyParameter("mobileno",   SharedPreferencesUtil.readPhoneNum(context));
        params.addBodyParameter("typename",   name);
        params.addBodyParameter("picname",    "123");
        params.addBodyParameter("connecttable","sys_user");

        Logger.e(TAG, "UpLoadFile type:" + type);

        final FileResult fileResult = new FileResult();
        fileResult.mName       = name;
        fileResult.mLocalPath  = localpath;
        fileResult.mBUpload    = false;

        HttpUtils xHUtils = new HttpUtils();
        xHUtils.send(HttpRequest.HttpMethod.POST,HttpUtil.getURL(context, "/push/app/uploadpicture/"),params,new RequestCallBack<String>(){
            @Override
            public void onStart() {
                Log.e(TAG, "onStart()");
                fileResult.mFileStat = FileResult.FILESTA_START;
                NotifyCenter.notify(notifyname,fileResult,true);
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                Log.e(TAG, "onLoading():"+total+"  cur:"+current+"  isUploading:"+isUploading);
                // Only upload progress is reported; response-download progress would otherwise
                // move the bar back.
                if(isUploading) {
                    fileResult.mFileStat      = FileResult.FILESTA_LOADING;
                    fileResult.mTotalSize     = total;
                    fileResult.mCurrentSize   = current;
                    fileResult.mBUpload       = isUploading;
                    NotifyCenter.notify(notifyname, fileResult, true);
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                Log.e(TAG, "onFailure() code:" + error.getExceptionCode() + " errMsg:" + msg);
                fileResult.mFileStat   = FileResult.FILESTA_FAIL;
                fileResult.mErrCode = error.getExceptionCode();
                fileResult.mErrMsg  = msg;
                NotifyCenter.notify(notifyname,fileResult,true);
            }
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.e(TAG, "onSuccess():" + responseInfo.result);
                // The state is set before parsing, but the notify happens only after parsing
                // succeeds; on a JSONException no success notification is sent.
                fileResult.mFileStat = FileResult.FILESTA_SUCC;
                fileResult.mReponse  = responseInfo;
                try {
                    JSONObject jsonObject = new   JSONObject(responseInfo.result);
                    // Each field is optional: mErrCode, mErrMsg and mRemoteUrl keep their defaults
                    // when the server leaves them out.
                    if(jsonObject.has("resid")) {
                        fileResult.mErrCode = jsonObject.getInt("resid");
                    }
                    if(jsonObject.has("resmsg")) {
                        fileResult.mErrMsg = jsonObject.getString("resmsg");
                    }
                    if(jsonObject.has("data")) {
                        // jsonObject is reused for the nested data object; the top-level fields
                        // must be read before this line.
                        jsonObject = jsonObject.getJSONObject("data");
                        if(jsonObject.has("url_path")) {
                            fileResult.mRemoteUrl = jsonObject.getString("url_path");
                        }
                    }
                    NotifyCenter.notify(notifyname,fileResult,true);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
