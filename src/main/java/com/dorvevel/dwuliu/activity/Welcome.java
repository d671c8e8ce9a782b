/*
 * Splash screen that shows the cached welcome image and asks the server for the current image URL,
 * which is only saved and so takes effect on a later launch. At the same time, a background thread
 * makes sure the dywl.db file on disk matches the copy bundled in assets. After three seconds the
 * screen opens MainActivity or LoginActivity, depending on the login state, without waiting for
 * the database thread. onResume and onPause forward the lifecycle to the push and analytics
 * libraries.
 */
package com.dorvevel.dwuliu.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;

import cn.jpush.android.api.JPushInterface;

import com.dorvevel.dwuliu.MainActivity;
import com.dorvevel.dwuliu.R;
import com.dorvevel.dwuliu.utils.BaseLoginUtil;
import com.dorvevel.dwuliu.utils.FileUtil;
import com.dorvevel.dwuliu.utils.HttpUtilNew;
import com.dorvevel.dwuliu.utils.SharedPreferencesUtil;
import com.dorvevel.dwuliu.utils.StringUtil;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.umeng.analytics.MobclickAgent;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Map;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class Welcome extends Activity 
{
	/**
	 * The same name goes to onPageStart and onPageEnd, so the page's start and end events are
	 * paired.
	 */
	private final String mPageName = "WelcomeActivity";
	private ImageView imageView;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;
	@Override   
    public void onCreate(Bundle savedInstanceState) 
	{        
        super.onCreate(savedInstanceState);
        // Registered before getImageInfo sends the request, so the reply's subscriber is already
        // active when the reply arrives.
        EventBus.getDefault().register(this);
        options = new DisplayImageOptions.Builder() 
        	.cacheInMemory(true) 
        	.cacheOnDisk(true) 
        	.considerExifParams(true) 
        	.showImageForEmptyUri(R.drawable.default_avatar)
	        .imageScaleType(ImageScaleType.EXACTLY)
	        .build(); 
        setContentView(R.layout.activity_welcome);
        initUmeng();
        new MyThread().start();
        slip();
        imageView=(ImageView)findViewById(R.id.loadingImg);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        // While no URL is stored, for example on first launch, the layout's own image stays in
        // place.
        if(!StringUtil.isBlank(SharedPreferencesUtil.getWelComeUrl(this)))
        {
        	imageLoader.displayImage(SharedPreferencesUtil.getWelComeUrl(this), imageView, options);
        }
        getImageInfo();
    }
	
	//获取欢迎页图片
	private void getImageInfo()
	{
		RequestParams params = new RequestParams();
		HttpUtilNew.getInstance().app_welcome_pic(params, this,"/openapi2/app_welcome_pic/Welcome");
	}
	
	@Subscriber(tag = "/openapi2/app_welcome_pic/Welcome")
	private void upadateImageInfo(Map<String, Object> rsp)
	{
		if(rsp==null)
		{
			return;
		}
		// Only the first element of the "data" list is used; a null reply, a missing list or an
		// empty list leaves the stored URL unchanged.
		ArrayList<Map<String, Object>> list=(ArrayList<Map<String, Object>>) rsp.get("data");
		if(list==null || list.size()==0)
		{
			return;
		}
		Map<String, Object> data = list.get(0);
		if(data!=null && data.get("url")!=null)
		{
			SharedPreferencesUtil.saveWelcomeUrl(this, data.get("url").toString());
		}
	
	}
	
	
    /**
     * 初始化友盟
     */
    public void initUmeng() 
    {
        MobclickAgent.setDebugMode(true);
        // Automatic activity tracking is turned off; this page is counted instead through
        // onPageStart and onPageEnd.
        MobclickAgent.openActivityDurationTrack(false);
        MobclickAgent.updateOnlineConfig(this);
    }
    
    
    public class MyThread extends Thread{
    	
    	public void run()
    	{
    		try 
    		{
    			String dbfile=FileUtil.getDbPath(Welcome.this)+"dywl.db";
        		
    			// If the file fails FileUtil.isValidAttach, it is copied in; otherwise the MD5 of
    			// the disk file and of the asset are compared and the file is copied again when
    			// they differ, so a changed asset replaces the old database.
    			if(!FileUtil.isValidAttach(dbfile, false))
    			{
    				copyDb(dbfile);
    			}
    			else{
    				String MD51=FileUtil.getFileMD5(new FileInputStream(dbfile));
    				String MD52=FileUtil.getFileMD5(getAssets().open("dywl.db"));
    				if(!MD51.equals(MD52))
    				{
    					copyDb(dbfile);
    				}
    			}			
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
    	}
    }
    
    
    //闪屏，3秒后根据登录状态跳转
    private void slip(){
        // The Handler is created on the main thread, so the runnable runs on the UI thread after
        // 3000 ms.
        new Handler().postDelayed(new Runnable(){
            public void run() {
            	
            	if (BaseLoginUtil.checkLogin(Welcome.this)) {
            		Intent mainIntent = new Intent( Welcome.this, MainActivity.class);
                	Welcome.this.startActivity(mainIntent);
                    // Both branches call finish so that pressing back from the next screen does
                    // not return to the splash.
                    Welcome.this.finish();
				}
            	else 
            	{
            		 Intent mainIntent = new Intent( Welcome.this, LoginActivity.class);  
                     Bundle mBundle = new Bundle();  
                     mainIntent.putExtras(mBundle);   
                     Welcome.this.startActivity(mainIntent);
                     Welcome.this.finish();
				}
            }
        }, 3000);
    }
    
    
    /**
     * 将assets中的数据库复制到dbfile
     * @param dbfile
     * @throws FileNotFoundException
     * @throws IOException
     */
    private void copyDb(String dbfile) throws FileNotFoundException,
 IOException
    {
    		InputStream is = getAssets().open("dywl.db");
    		// FileOutputStream truncates any existing file, so a second copy fully overwrites the
    		// old database.
    		FileOutputStream fos = new FileOutputStream(dbfile);
    		byte[] buffer = new byte[400000];
    		int count = 0;
    		// Copies in chunks of up to 400000 bytes until read returns -1 at the end of the
    		// asset.
    		while ((count = is.read(buffer)) > 0)
    		{
    		    fos.write(buffer, 0, count);
    		}
    		
    		fos.close();
    		is.close();
    }
    

    
    @Override
    protected void onResume() {
        super.onResume();
        JPushInterface.onResume(this);
        MobclickAgent.onPageStart(mPageName); //统计页面
        MobclickAgent.onResume(this); //统计时长
    }

    @Override
    protected void onPause() {
        super.onPause();
        JPushInterface.onPause(this);
        MobclickAgent.onPageEnd(mPageName);
        MobclickAgent.onPause(this);
    }
    
	@Override
	protected void onDestroy() 
	{
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
}
