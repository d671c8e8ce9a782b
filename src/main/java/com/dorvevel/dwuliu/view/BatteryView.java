/*
 * A custom view that draws a bordered progress bar with status text in the centre. Each setter
 * stores its value and calls postInvalidate, so callers may update it from off the UI thread, and
 * onDraw reads the current fields. When the failure flag is set, onDraw draws only the border and
 * a fixed failure message, with no fill. The text size is chosen once at construction from the
 * screen width.
 */
package com.dorvevel.dwuliu.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import org.dwuliu.utils.ScreenUtil;

public class BatteryView extends View
{
	//外边框颜色
	private final int color_frame=0xff0ec3cc;
	//文字标准色
	private final int color_text=0xff0ec3cc;
	//内部填充错误色
	private final int color_faild=0xffeaeaea;
	//错误文字颜色
	private final int color_text_faild=0xff000000;
	/**
	 * Filled width in pixels, worked out again on each draw from percent.
	 */
	private int dX;
	private int parent_width;
	private int parent_height;
	/**
	 * Progress from 0 to 100. At 0 no fill is drawn, and at 100 the fill spans the whole inner
	 * width.
	 */
	private int percent;
	private int textSize=20;
	private int total;
	private String statusText="等待上传";
	private int states=0;
	private boolean isFaild = false;
	
	public BatteryView(Context context)
	{
		super(context);
		init(context);
	}

	public BatteryView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init(context);
	}
	public BatteryView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context);
	}
	
	/**
	 * Example: a screen 720 pixels wide or wider gets size 24, and a narrower one, such as 480,
	 * gets 20. Paint treats this value as pixels.
	 */
	private void init(Context context)
	{
		int width =ScreenUtil.getWidth(context);
		if(width>=720)
		{
			textSize = 24;
		}
		else
		{
			textSize = 20;
		}
	}
	
	public void setData(int percent)
	{
		this.percent = percent;
		// postInvalidate only schedules a redraw, so several setter calls in a row produce one
		// later onDraw.
		this.postInvalidate();
	}

	public void setStates(int states)
	{
		this.states = states;
		this.postInvalidate();
	}
	
	public void setText(String str)
	{
		this.statusText =str;
		this.postInvalidate();
	}
	public void setFaild(boolean isFaild)
	{
		this.isFaild =isFaild;
		this.postInvalidate();
	}
	
	
	
	@SuppressLint("DrawAllocation") @Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		// The size is read on every draw so the border and fill follow any change in layout.
		parent_width = this.getWidth();
		parent_height = this.getHeight();
		// In the failure state, statusText and percent are ignored and no fill is drawn.
		if(isFaild)
		{
			//框
			Paint paint = new Paint();
			paint.setColor(this.color_frame);
			paint.setStyle(Paint.Style.FILL);
			paint.setAntiAlias(true);
			paint.setStrokeWidth(2);
			//框
			canvas.drawLine(0, 0, this.parent_width, 0, paint);
			canvas.drawLine(this.parent_width, 0, this.parent_width,
					this.parent_height, paint);
			canvas.drawLine(this.parent_width, this.parent_height, 0,
					this.parent_height, paint);
			canvas.drawLine(0, this.parent_height, 0, 0, paint);
			//中间文字
			Paint pFont = new Paint();
			pFont.setColor(this.color_text_faild);
			pFont.setStyle(Paint.Style.FILL);
			pFont.setAntiAlias(true);
			pFont.setStrokeWidth(2);
			pFont.setTextSize(this.textSize);
			pFont.setTextAlign(Paint.Align.CENTER);
			// Align.CENTER centres the text on x. The baseline is half the height plus 5 pixels,
			// which moves the text down toward the visual middle.
			canvas.drawText("上传失败!", (int) this.parent_width/2,
					(int) this.parent_height / 2+5, pFont);
			
			
			
		}
		else
		{
			//框
			Paint paint = new Paint();
			paint.setColor(this.color_frame);
			paint.setStyle(Paint.Style.FILL);
			paint.setAntiAlias(true);
			paint.setStrokeWidth(2);
			//框
			canvas.drawLine(0, 0, this.parent_width, 0, paint);
			canvas.drawLine(this.parent_width, 0, this.parent_width,this.parent_height, paint);
			canvas.drawLine(this.parent_width, this.parent_height, 0,this.parent_height, paint);
			canvas.drawLine(0, this.parent_height, 0, 0, paint);
			//填充背景
			if(percent!=0)
			{
				// Multiplying before dividing keeps small percentages from rounding to zero.
				// Example: width 202 and percent 50 gives 50*200/100 = 100, so the rect runs from
				// x 1 to 101, inside the one-pixel border.
				dX = (int) (percent *(this.parent_width-2)/ 100);
				// The fill uses the frame paint, so the bar has the same colour as the border.
				canvas.drawRect(1, 1, dX+1,this.parent_height - 1, paint);
			}
		
			//中间文字
			Paint pFont = new Paint();
			pFont.setColor(this.color_text);
			pFont.setStyle(Paint.Style.FILL);
			pFont.setAntiAlias(true);
			pFont.setStrokeWidth(2);
			pFont.setTextSize(this.textSize);
			pFont.setTextAlign(Paint.Align.CENTER);
			canvas.drawText(statusText, (int) this.parent_width/2,
					(int) this.parent_height / 2+5, pFont);
		}
		
	}
}
