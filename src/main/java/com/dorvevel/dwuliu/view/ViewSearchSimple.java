/*
 * A search bar that inflates its own layout into itself and sends search-button, clear-icon and
 * background clicks, text changes and the keyboard search action to one OnSearchViewActed
 * listener. Until setOnSearchActed is called, clicks and text changes are dropped, and the clear
 * icon is not shown or hidden. afterTextChanged reports only changes in the trimmed text.
 */
package com.dorvevel.dwuliu.view;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvevel.dwuliu.R;

public class ViewSearchSimple extends
RelativeLayout implements View.OnClickListener, TextWatcher,TextView.OnEditorActionListener
{
	Button btn_search;
	EditText et_search;
	ImageView iv_clear;
	
	private RelativeLayout rl;
	private String TAG = "ViewSearchSimple";
	public ViewSearchSimple(Context context, AttributeSet attrs) 
	{
		super(context, attrs);

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
		// The layout is inflated with no parent, so match-parent width and wrap-content height are
		// set on it below.
		View title = inflater.inflate(R.layout.view_searchedit, null);
		this.addView(title);  
		
		LayoutParams params=new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		title.setLayoutParams(params);
		InitView(title);
		isInEditMode();
	}
	
	private void InitView(View view)
	{
		btn_search = (Button) view.findViewById(R.id.btn_search);
		iv_clear = (ImageView) view.findViewById(R.id.search_clear);
		et_search = (EditText) view.findViewById(R.id.et_search);
		et_search.setOnEditorActionListener(this);
		// Asks the keyboard for plain text input.
		et_search.setRawInputType(InputType.TYPE_CLASS_TEXT);

		rl = (RelativeLayout) view.findViewById(R.id.search_layout);
		
		btn_search.setOnClickListener(this);
		iv_clear.setOnClickListener(this);
		rl.setOnClickListener(this);
		et_search.addTextChangedListener(this);
	}
	
	/**
	 * 获取清除按钮对象
	 */
	public ImageView getClearView() 
	{
		return iv_clear;
	}

	/**
	 * 获取输入的关键字对象
	 */
	public EditText getEditView() 
	{
		return et_search;
	}

	/**
	 * 获取提交按钮对象，点击该按钮可搜索
	 */
	public Button getButtonView() {
		return btn_search;
	}
	
	public void setHintText(String str)
	{
		et_search.setHint(str);
	}

	OnSearchViewActed onsearchacted;

	public void setOnSearchActed(OnSearchViewActed onSearchActed)
	{
		this.onsearchacted = onSearchActed;
	}

	@Override
	public void onClick(View v)
	{
		// With no listener, the click is ignored before the id is checked.
		if (onsearchacted == null)
			return;
		// Only the three views registered in InitView have this view as their click listener.
		switch (v.getId()) 
		{
			case R.id.btn_search:
				this.onsearchacted.onClickSearchButton();
				break;
			case R.id.search_clear:
				this.onsearchacted.onClickClearButton();
				break;
			case R.id.search_layout:
				this.onsearchacted.onSearchEditBgClick();
				break;
			default:
				break;
		}
	}
	
	/**
	 * Last trimmed text that was reported. For example, typing "ab" and then "ab " trims to the
	 * same value, so the second change is skipped.
	 */
	private String oldString="";
	@Override
	public void afterTextChanged(Editable s) 
	{
		if (s == null || this.onsearchacted == null)
		{
			return;
		}
		if (oldString.equals(s.toString().trim())) 
		{
			return;
		}

		// Text that trims to empty hides the clear icon, and any other text shows it.
		if (s.toString().trim().length() == 0) 
		{
			iv_clear.setVisibility(View.GONE);
			oldString = s.toString().trim();
		}
		else
		{
			iv_clear.setVisibility(View.VISIBLE);
		}
		oldString = s.toString().trim();
		// The listener receives the raw Editable, not the trimmed text.
		onsearchacted.onTextAfterChanged(s);
	}

	/**
	 * Callbacks for the search bar; one implementation receives every event.
	 */
	public static abstract interface OnSearchViewActed 
	{
		public abstract void onClickSearchButton();
		public abstract void onClickClearButton();
		public abstract void onSearchEditBgClick();
		public abstract void onTextAfterChanged(Editable s);
		public abstract void onSimpleEditorAction(TextView v, int actionId,KeyEvent event);
	}
	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) 
	{
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count)
	{

	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
	{
		// Only the keyboard's search action is passed on. Returning false leaves the action
		// unconsumed, so the editor's default handling still runs.
		if (actionId == EditorInfo.IME_ACTION_SEARCH && onsearchacted != null)
		{
			onsearchacted.onSimpleEditorAction(v, actionId, event);
		}
		return false;
	}
}
