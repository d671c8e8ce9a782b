/*
 * Lets the user edit their display name and save it to the server. The field starts with the name
 * from preferences. Every keystroke is cleaned down to letters, digits, CJK ideographs and
 * underscore. saveUserName posts the new value with a reply tag. The EventBus subscriber carrying
 * that same tag stores the name locally and closes the screen. The activity registers with
 * EventBus in onCreate and unregisters in onDestroy, so replies are received only while it exists.
 */
package com.dorvevel.dwuliu.activity.my;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.dorvevel.dwuliu.R;
import com.dorvevel.dwuliu.base.BaseActivity;
import com.dorvevel.dwuliu.utils.HttpUtilNew;
import com.dorvevel.dwuliu.utils.SharedPreferencesUtil;
import com.dorvevel.dwuliu.utils.StringUtil;
import com.loopj.android.http.RequestParams;

import java.util.Map;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.dwuliu.utils.ToastUtil;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class UpdateNickActivity extends BaseActivity
{
	EditText et_nick;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_nick);
		EventBus.getDefault().register(this);
		String nick = SharedPreferencesUtil.getMyUserName(getApplicationContext());
		et_nick = (EditText) findViewById(R.id.et_nick);
		et_nick.setText(nick);
		// Puts the caret after the prefilled name.
		et_nick.setSelection(et_nick.length());
		et_nick.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				// If anything was stripped, for example "ab c!" becoming "abc", setText runs this
				// callback again. The second pass finds nothing to strip, so it does not loop.
				String editable = et_nick.getText().toString();
				String str = stringFilter(editable);
				if (!editable.equals(str))
				{
					et_nick.setText(str);
				}
				// The caret is always moved to the end, even when the user was editing in the
				// middle of the name.
				et_nick.setSelection(et_nick.length());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}

			@Override
			public void afterTextChanged(Editable s)
			{
			}

		});
	}

	public static String stringFilter(String str) throws PatternSyntaxException
	{
		String regEx = "[^a-zA-Z0-9\u4E00-\u9FA5_]";
		Pattern p = Pattern.compile(regEx);
		return p.matcher(str).replaceAll("");
	}

	// 更新用户信息
	public void saveUserName(View v)
	{
		// Because of the filter, the only input that is blank here is an empty field.
		if (StringUtil.isBlank(et_nick.getText().toString()))
		{
			ToastUtil.showMessage(getApplicationContext(), "姓名不能为空");
		} else
		{
			RequestParams params = new RequestParams();
			params.put("fieldsname", "name");
			params.put("fieldsvalue", et_nick.getText().toString());
			// The tag passed here must equal the @Subscriber tag below, or the save reply is never
			// delivered to this activity.
			HttpUtilNew.getInstance()
					.updateUserInfo(params, context, "/openapi2/updateuserinfo/UpdateNickActivity");
		}
	}

	/**
	 * Stores the text currently in the field, not anything from the response map, then closes the
	 * screen.
	 */
	@Subscriber(tag = "/openapi2/updateuserinfo/UpdateNickActivity")
	private void updateDelLongGoods(Map<String, Object> response)
	{
		SharedPreferencesUtil.saveMyUserName(getApplicationContext(), et_nick.getText().toString());
		finish();
	}

	public void back(View v)
	{
		finish();
	}

	@Override
	protected void onDestroy()
	{
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
}
