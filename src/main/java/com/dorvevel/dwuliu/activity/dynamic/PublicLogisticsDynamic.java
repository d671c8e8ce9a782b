package com.dorvevel.dwuliu.activity.dynamic;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dorvevel.dwuliu.R;
import com.dorvevel.dwuliu.base.BaseActivity;
import com.dorvevel.dwuliu.comm.UrlConstant;
import com.dorvevel.dwuliu.dialog.DialogLoading;
import com.dorvevel.dwuliu.utils.HttpUtil;
import com.dorvevel.dwuliu.utils.StringUtil;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Map;

import org.apache.http.Header;
import org.dwuliu.utils.ToastUtil;

/**
 * 发布物流动态：文字和最多9张图片。发布时先把图片逐张传到上传接口（/push/app/uploadpicture/），
 * 再把文字和图片地址交给 /openapi2/dynamic_edit/；成功后关闭，动态列表在 onResume 里刷新。
 */
public class PublicLogisticsDynamic extends BaseActivity implements View.OnClickListener {

	/** 最多图片数 */
	private static final int MAX_PICTURES = 9;
	private static final int REQUEST_PICK = 1;

	private EditText et_content;
	private NoScrollGridView gv_pictures;
	private TextView tv_add_picture;
	private Button btn_publish;
	/** 选好的图片，复制到本应用缓存目录后的本地路径 */
	private ArrayList<String> localPaths = new ArrayList<String>();
	/** 显示用的 file:// 地址，和 localPaths 一一对应 */
	private ArrayList<String> showUrls = new ArrayList<String>();
	/** 已上传图片的服务器地址 */
	private ArrayList<String> remoteUrls = new ArrayList<String>();
	private DisplayImageOptions options;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_public_logistics_dynamic);
		et_content = (EditText) findViewById(R.id.et_dynamic_content);
		gv_pictures = (NoScrollGridView) findViewById(R.id.gv_dynamic_pictures);
		tv_add_picture = (TextView) findViewById(R.id.tv_dynamic_add_picture);
		btn_publish = (Button) findViewById(R.id.btn_dynamic_publish);
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_image)
				.showImageOnFail(R.drawable.default_image)
				.cacheInMemory(true)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.build();
		tv_add_picture.setOnClickListener(this);
		btn_publish.setOnClickListener(this);
		// 长按去掉一张图片
		gv_pictures.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				localPaths.remove(position);
				showUrls.remove(position);
				showPictures();
				return true;
			}
		});
		showPictures();
	}

	@Override
	public void onClick(View v) {
		if (v == tv_add_picture) {
			if (localPaths.size() >= MAX_PICTURES) {
				myToast("最多只能添加" + MAX_PICTURES + "张图片");
				return;
			}
			Intent intent = new Intent(Intent.ACTION_PICK, null);
			intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
			startActivityForResult(intent, REQUEST_PICK);
		} else if (v == btn_publish) {
			String content = et_content.getText().toString().trim();
			if (StringUtil.isBlank(content) && localPaths.isEmpty()) {
				myToast("请输入动态内容");
				return;
			}
			if (!bShowNetWorkOk()) {
				return;
			}
			btn_publish.setEnabled(false);
			DialogLoading.getInstance().showLoading(context);
			remoteUrls.clear();
			uploadPicture(0, content);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != REQUEST_PICK || resultCode != Activity.RESULT_OK || data == null
				|| data.getData() == null) {
			return;
		}
		String path = copyPicture(data.getData());
		if (path == null) {
			myToast(R.string.cant_find_pictures);
			return;
		}
		localPaths.add(path);
		showUrls.add(Uri.fromFile(new File(path)).toString());
		showPictures();
	}

	/** 把选中的图片复制到缓存目录，返回本地路径；读不到时返回 null */
	private String copyPicture(Uri uri) {
		File dir = new File(getCacheDir(), "dynamic");
		if (!dir.exists() && !dir.mkdirs()) {
			return null;
		}
		String name = uri.getLastPathSegment();
		String ext = name != null && name.toLowerCase().endsWith(".png") ? ".png" : ".jpg";
		File out = new File(dir, "pic_" + System.currentTimeMillis() + "_" + localPaths.size() + ext);
		InputStream in = null;
		OutputStream os = null;
		try {
			in = getContentResolver().openInputStream(uri);
			if (in == null) {
				return null;
			}
			os = new FileOutputStream(out);
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				os.write(buf, 0, n);
			}
			return out.length() > 0 ? out.getAbsolutePath() : null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (os != null) {
					os.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private void showPictures() {
		gv_pictures.setAdapter(new NoScrollGridAdapter(this, showUrls, ImageLoader.getInstance(), options));
		gv_pictures.setVisibility(showUrls.isEmpty() ? View.GONE : View.VISIBLE);
		tv_add_picture.setText("添加图片(" + localPaths.size() + "/" + MAX_PICTURES + ")");
	}

	/** 逐张上传图片，第 index 张传完再传下一张，全部传完后发布 */
	private void uploadPicture(final int index, final String content) {
		if (index >= localPaths.size()) {
			publish(content);
			return;
		}
		RequestParams params = new RequestParams();
		try {
			params.put("file", new File(localPaths.get(index)));
		} catch (FileNotFoundException e) {
			publishFailed(getString(R.string.cant_find_pictures));
			return;
		}
		params.put("typename", "dynamic");
		HttpUtil.uploadingPic(context, UrlConstant.UPLOAD_PIC, params,
				new BaseJsonHttpResponseHandler<Map<String, Object>>() {

					@Override
					public void onFailure(int statusCode, Header[] headers, Throwable throwable,
							String rawJsonData, Map<String, Object> errorResponse) {
						publishFailed(getString(R.string.connect_failure));
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse,
							Map<String, Object> response) {
						if (response == null) {
							publishFailed(getString(R.string.connect_failure));
						} else if (String.valueOf(response.get("resid")).equals("0")
								&& response.get("data") instanceof Map) {
							Map<?, ?> data = (Map<?, ?>) response.get("data");
							remoteUrls.add(String.valueOf(data.get("url_path")));
							uploadPicture(index + 1, content);
						} else {
							publishFailed(String.valueOf(response.get("resmsg")));
						}
					}

					@Override
					protected Map<String, Object> parseResponse(String rawJsonData, boolean isFailure)
							throws Throwable {
						return converter.convertStringToMap(rawJsonData);
					}
				});
	}

	/** 发布动态：文字和已上传图片的地址（逗号分隔） */
	private void publish(String content) {
		RequestParams params = new RequestParams();
		params.put("content", content);
		StringBuilder imgs = new StringBuilder();
		for (String url : remoteUrls) {
			if (imgs.length() > 0) {
				imgs.append(",");
			}
			imgs.append(url);
		}
		params.put("img_list", imgs.toString());
		HttpUtil.post(context, UrlConstant.DYNAMIC_EDIT, params,
				new BaseJsonHttpResponseHandler<Map<String, Object>>() {

					@Override
					public void onFailure(int statusCode, Header[] headers, Throwable throwable,
							String rawJsonData, Map<String, Object> errorResponse) {
						publishFailed(getString(R.string.connect_failure));
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse,
							Map<String, Object> response) {
						if (response == null) {
							publishFailed(getString(R.string.connect_failure));
						} else if (String.valueOf(response.get("resid")).equals("0")) {
							DialogLoading.getInstance().dimissLoading();
							ToastUtil.showMessage(context, "发布成功");
							finish();
						} else {
							publishFailed(String.valueOf(response.get("resmsg")));
						}
					}

					@Override
					protected Map<String, Object> parseResponse(String rawJsonData, boolean isFailure)
							throws Throwable {
						return converter.convertStringToMap(rawJsonData);
					}
				});
	}

	private void publishFailed(String msg) {
		DialogLoading.getInstance().dimissLoading();
		btn_publish.setEnabled(true);
		ToastUtil.showMessage(context, msg);
	}

	public void back(View view) {
		finish();
	}
}
