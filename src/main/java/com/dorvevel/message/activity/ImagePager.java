package com.dorvevel.message.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvevel.dwuliu.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 大图浏览：extras 里 "piclist"（每项的 "filePath" 为图片地址）和 "position"（先显示第几张），
 * 左右滑动切换，上面显示“第几张/共几张”，点图片关闭。
 */
public class ImagePager extends Activity {

	private ViewPager viewPager;
	private TextView tv_index;
	private ArrayList<String> paths = new ArrayList<String>();
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_pager);
		viewPager = (ViewPager) findViewById(R.id.vp_image_pager);
		tv_index = (TextView) findViewById(R.id.tv_image_pager_index);
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_image)
				.showImageOnFail(R.drawable.default_image)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.build();

		int position = 0;
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			position = bundle.getInt("position");
			ArrayList<HashMap<String, Object>> list = (ArrayList<HashMap<String, Object>>) bundle
					.getSerializable("piclist");
			if (list != null) {
				for (HashMap<String, Object> map : list) {
					paths.add(String.valueOf(map.get("filePath")));
				}
			}
		}
		if (position < 0 || position >= paths.size()) {
			position = 0;
		}
		viewPager.setAdapter(new ImageAdapter());
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int arg0) {
				showIndex(arg0);
			}
		});
		viewPager.setCurrentItem(position);
		showIndex(position);
	}

	private void showIndex(int position) {
		if (paths.isEmpty()) {
			tv_index.setText("没有图片");
		} else {
			tv_index.setText((position + 1) + "/" + paths.size());
		}
	}

	public void back(View view) {
		finish();
	}

	private class ImageAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return paths.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView iv = new ImageView(ImagePager.this);
			iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
			iv.setContentDescription("图片" + (position + 1));
			iv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			container.addView(iv, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			imageLoader.displayImage(paths.get(position), iv, options);
			return iv;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
