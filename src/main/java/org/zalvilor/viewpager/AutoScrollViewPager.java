/*
 * Shows a paging ad banner that moves on by itself every three seconds, wraps around at both ends,
 * and opens a web page when an ad with a link is tapped. init builds one page per ad plus one
 * extra copy at each end, so three ads give pages 0 to 4: page 0 repeats the last ad and page 4
 * repeats the first. A Handler keeps one delayed message queued; each message moves the pager to
 * currentItem and queues the next one. onPageSelected turns a landing on an end copy into a jump
 * to its matching real page and recolors the dots. Ticking stops when the view leaves the window
 * and starts again on attach once init has built the pages.
 */
package org.zalvilor.viewpager;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dorvevel.dwuliu.R;
import com.dorvevel.dwuliu.activity.MyWebView;
import com.dorvevel.dwuliu.utils.Logger;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

import org.dwuliu.utils.ScreenUtil;

public class AutoScrollViewPager extends LinearLayout implements
		ViewPager.OnPageChangeListener {

	private ViewPager mPager;
	private ArrayList<View> views;
	private LinearLayout dot;
	private List<ImageView> dotList;
	/**
	 * Pager position of the next auto-scroll target; it starts at 1, the first real ad, because
	 * position 0 is the wrap copy.
	 */
	private int currentItem = 1;
	String LOGTAG = "AutoScrollViewPager";
	/**
	 * Sizes in pixels; the width default of -1 equals LayoutParams.MATCH_PARENT.
	 */
	private int mIVHeight = 200,mIVWidth = -1;
	private DisplayImageOptions options;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private List<AdvInfo> mList = null;
	private Context mCtx;
	TaggleHandler taggletHandler = new TaggleHandler();
	/**
	 * Each tick shows currentItem, queues the next tick three seconds later, then advances
	 * currentItem, going back to 1 once it has reached views.size().
	 */
	class TaggleHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			mPager.setCurrentItem(currentItem);

			taggletHandler.sleep(3000);

			if (currentItem >= views.size())
				currentItem = 1;
			else
				currentItem++;
		}

		public void sleep(long delayMillis) {
			// Any pending message 0 is removed before posting, so repeated calls from init and
			// onAttachedToWindow restart the countdown instead of stacking timers.
			this.removeMessages(0);
			sendMessageDelayed(obtainMessage(0), delayMillis);
		}

	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// views stays null until init has run, so nothing scrolls before there are pages.
		if (views != null) {
			taggletHandler.sleep(3000);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// Dropping the pending tick stops the handler from moving a pager that is off screen.
		taggletHandler.removeMessages(0);
		super.onDetachedFromWindow();
	}

	public AutoScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		Logger.e(LOGTAG, "AutoScrollViewPager");
		mCtx = context;
		// Images are cached in memory and on disk and stretched to fill the page; a null or empty
		// image source shows ad_default, which is how the placeholder ad from bindList is drawn.
		options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.showImageForEmptyUri(R.drawable.ad_default)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED).build();
		
		LayoutInflater layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The inflated layout must contain the viewPager and dot views that initViewPager and
		// initDot look up.
		adview = layoutInflater.inflate(R.layout.view_viewpager, null);
		addView(adview);
	}

	View adview ;
	private void setViewHeight(int height ,int width) {
		mIVHeight = height;
		 mIVWidth = width;
		// Replaces the banner's layout params with an exact height and width, so init must be
		// given the final pixel size.
		LayoutParams lp =  new LinearLayout.LayoutParams(0, 0);
		lp.height = mIVHeight;
		lp.width = mIVWidth;
		adview.setLayoutParams(lp);
	}

	/**
	 * A null or empty list is replaced by a single placeholder ad, so the pager always has at least one
	 * real page plus the two wrap pages.
	 */
	public void init(List<AdvInfo> list,int height1,int w2) {
		mList = list;
		// The size is stored first because initViewPager reads mIVHeight for every page. Pages are
		// built before the dots because initDot counts views, and the first tick comes after two
		// seconds.
		setViewHeight(height1 ,w2);
		if (mList == null || mList.isEmpty()) {
			mList = new ArrayList<AdvInfo>();
			bindList();
			
		}
		initViewPager();
		initDot();
		taggletHandler.sleep(1000 * 2);
	}
		/**
		 * 加载默认图片
		 */
		public void bindList(){
			// The item is appended to mList, so mList must already be a list; its empty image
			// source makes the loader fall back to the default drawable.
			AdvInfo defaultAdv = new AdvInfo();
			defaultAdv.setImagesrc("");
			mList.add(defaultAdv);
		}


	/**
	 * Reused by the loop in initViewPager, so it ends up holding the last inflated page.
	 */
	private View view1;

	private void initViewPager() {
		mPager = (ViewPager) findViewById(R.id.viewPager);
		views = new ArrayList<View>();
		LayoutInflater inflater = LayoutInflater.from(mCtx);
		// one extra page at each end for wrap-around scrolling
		int len = mList.size() + 2;
		for (int i = 0; i < len; i++) {
			// Every page gets full width and mIVHeight. The adapter later casts each page to
			// ImageView, so the root of view_ad_bg has to be an ImageView.
			view1 = inflater.inflate(R.layout.view_ad_bg, null);
			LayoutParams lp = new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lp.width = LayoutParams.MATCH_PARENT;
			lp.height = mIVHeight;
			view1.setLayoutParams(lp);
		
			views.add(view1);
		}
		
		mPager.setAdapter(new myPagerAdapter());
		// Starts on page 1, the first real ad, rather than on the wrap copy at 0.
		mPager.setCurrentItem(1);
		mPager.setOnPageChangeListener(this);

	}

	private void initDot() {

		dot = (LinearLayout) findViewById(R.id.dot);
		dot.removeAllViews();
		dotList = new ArrayList<ImageView>();

		// There is one dot per page, so a dot's index equals its pager position. The dots for the
		// two wrap pages are hidden, which leaves one visible dot per ad, and the first ad's dot
		// starts red.
		for (int i = 0; i < views.size(); i++) {
			LayoutParams lp;
			// A reported screen width of 1536 gets fixed 40 by 40 dots; other widths use the
			// drawable's own size.
			if(ScreenUtil.getWidth(mCtx)==1536){
				lp = new LinearLayout.LayoutParams(40,   
						40);
			}else{
				lp = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
			}
			lp.setMargins(5, 0, 5, 0);
			ImageView dotView = new ImageView(mCtx);
			
			if (i == 0) {
				dotView.setVisibility(View.GONE);
			} else {
				if (i == 1) {
					dotView.setVisibility(View.VISIBLE);
					dotView.setBackgroundResource(R.drawable.dot_red);
				} else if (i > 1 && i < views.size() - 1) {
					dotView.setVisibility(View.VISIBLE);
					dotView.setBackgroundResource(R.drawable.dot_white);
				} else {
					dotView.setVisibility(View.GONE);
				}
			}
			dotView.setLayoutParams(lp);
			dot.addView(dotView);
			setDotParams();
			dotList.add(dotView);
		}
	}

	/**
	 * Right-aligns the dot row with a 10-pixel right margin and a negative top margin.
	 */
	private void setDotParams() {
		int h = adview.getHeight();
		int w =adview.getWidth();
		LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,   
				LayoutParams.WRAP_CONTENT);
		lp.width =LayoutParams.WRAP_CONTENT;
		lp.height= LayoutParams.WRAP_CONTENT;
		lp.gravity = Gravity.RIGHT;
		lp.rightMargin = 10;
		if(ScreenUtil.getWidth(mCtx)==1536){
			lp.topMargin = -40;	
		}
		else{
			lp.topMargin = -20;	
		}
		lp.topMargin = -40;	
		dot.setLayoutParams(lp);
	}

	@Override
	public void onPageSelected(int position) {
		int newp = position;
		// Maps wrap pages to their real twins: with three ads, position 0 becomes 3 and position 4
		// becomes 1, while positions 1 to 3 stay as they are.
		if (position == 0) {
			newp = mList.size();
		} else if (position == mList.size() + 1) {
			newp = 1;
		}
		if (position != newp) {
			currentItem = newp;
		} else {
			currentItem = position;
		}
		
		// Jumping without animation hides the switch from a wrap page to its twin; for a real page
		// it targets the page already shown.
		mPager.setCurrentItem(currentItem, false);

		// Because dot indexes match pager positions, only the dot at currentItem turns red.
		for (int i = 0; i < dotList.size(); i++) {
			if (i == currentItem){				
				dotList.get(i).setBackgroundResource(R.drawable.dot_red);
							
				}
			else{
				dotList.get(i).setBackgroundResource(R.drawable.dot_white);
														
			}
		}
	}

	class myPagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// instantiateItem returns the page view itself, so identity is the match test.
			return arg0 == arg1;
		}

		/**
		 * Pages are removed by position from the shared views list and are reused, not rebuilt.
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView(views.get(position));
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(views.get(position));

			// adIndex is final so the click listener below can capture it.
			final int adIndex;
			ImageView iView = (ImageView) views.get(position);
			if (views.get(position) != null) {

				// Picks the ad for this page: page 0 shows the last ad, the last page shows the
				// first ad, and any page p between them shows ad p - 1.
				if (position == 0) {
					String str = mList.get(mList.size() - 1).getImagesrc();
					imageLoader.displayImage(str, iView, options);
					adIndex = mList.size() - 1;
				} else {
					if (position == views.size() - 1) {
						String str = mList.get(0).getImagesrc();
						imageLoader.displayImage(str, iView, options);
						adIndex = 0;
					} else {
						String str = mList.get(position - 1).getImagesrc();
						imageLoader.displayImage(str, iView, options);
						adIndex = position - 1;
					}
				}

				views.get(position).setOnClickListener(
						new OnClickListener() {

							@Override
							public void onClick(View v) {
								AdvInfo advInfo = mList.get(adIndex);
								String advinfoUrl = advInfo.getImageurl();
								if (advinfoUrl != null) {
									advinfoUrl.trim();
								}
								// Only ads with a non-empty link open MyWebView, which receives
								// the link as URL and the value of getT as TITLE.
								if (advInfo.getImageurl() != null
										&& advInfo.getImageurl().length() != 0) {
									Intent goWebView = new Intent(mCtx,
											MyWebView.class);
									goWebView.putExtra("URL",
											advInfo.getImageurl());
									goWebView.putExtra("TITLE",
											(String) advInfo.getT());
									mCtx.startActivity(goWebView);
								}
							}
						});

			}
			return views.get(position);
		}

	}

}
