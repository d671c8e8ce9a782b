/*
 * Builds a web-page share object for the Weibo SDK and sends it when the share button is tapped.
 * onCreate sets the layout, wires the button, creates the share API object with an app key and
 * calls its no-argument a(). shareWebpage wraps the object from buildWebpageObject in a message
 * and a request, then passes the request to that same API object.
 */
package com.dorvevel.dwuliu.activity;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.dorvevel.dwuliu.R;
import com.dorvevel.dwuliu.base.BaseActivity;
import com.sina.weibo.sdk.api.WebpageObject;

public class SinaShareActivity extends BaseActivity implements View.OnClickListener{
    private com.sina.weibo.sdk.api.share.d shareApi = null;
    private Button shareButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 setContentView(R.layout.share);
		  //用于获取提交按钮
	        shareButton = (Button) findViewById(R.id.share_btn);
	        shareButton.setOnClickListener(this);
	        //创建分享实例
	        shareApi = com.sina.weibo.sdk.api.share.k.a(this, "YOUR_WEIBO_APP_KEY");
	        shareApi.a();
	}

	@Override
	public void onClick(View view) {
		// Only the share button starts a share; any other view reaching this listener is ignored.
		if (view == shareButton) {
            shareWebpage();
        }
	}
	
    /** 分享网页内容 */
    private void shareWebpage() {
        
        com.sina.weibo.sdk.api.h weiboMessage = new com.sina.weibo.sdk.api.h();
        WebpageObject webpageObject = buildWebpageObject();
        weiboMessage.c = webpageObject;
        
        com.sina.weibo.sdk.api.share.e request = new com.sina.weibo.sdk.api.share.e();
        // Sets field a of the request to the current time in milliseconds as a string.
        request.a = String.valueOf(System.currentTimeMillis());
        request.b= weiboMessage;
        shareApi.a(this, request);
    }
    
    private WebpageObject buildWebpageObject() {
        WebpageObject webpage = new WebpageObject();
        webpage.c = com.sina.weibo.sdk.d.p.a();
        webpage.d = "示例货运";
        webpage.e = "关注示例货运";
        // 设置缩略图
        webpage.a(BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_launcher));
        webpage.a = "http://www.freight-app.example/";
        webpage.g = "找车、配货";
        return webpage;
    }

}
