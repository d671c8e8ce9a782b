package com.dorvevel.dwuliu.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.dorvevel.dwuliu.R;
import com.dorvevel.message.domain.User;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 导入手机联系人(ImportTelContactsActivity)：每行索引字母、头像、名字、号码和勾选框。
 * 勾选的号码放在页面给的 selectedPhones 里(同一个列表)，页面往里放的号码显示为已勾选。
 * 行布局须有 header、avatar、name、phone、checkbox。
 */
public class ContactImportAdapter extends ArrayAdapter<User> implements SectionIndexer {
	private final int resource;
	private final LayoutInflater inflater;
	private final ImageLoader imageLoader;
	private final DisplayImageOptions options;
	private final List<String> selectedPhones;

	public ContactImportAdapter(Context context, int resource, List<User> users, ImageLoader imageLoader,
			DisplayImageOptions options, List<String> selectedPhones) {
		super(context, resource, users);
		this.resource = resource;
		this.inflater = LayoutInflater.from(context);
		this.imageLoader = imageLoader;
		this.options = options;
		this.selectedPhones = selectedPhones;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(resource, null);
		}
		final User user = getItem(position);
		TextView header = (TextView) convertView.findViewById(R.id.header);
		ImageView avatar = (ImageView) convertView.findViewById(R.id.avatar);
		TextView name = (TextView) convertView.findViewById(R.id.name);
		TextView phone = (TextView) convertView.findViewById(R.id.phone);
		CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);
		String letter = headerOf(user);
		if (position == 0 || !letter.equals(headerOf(getItem(position - 1)))) {
			header.setVisibility(View.VISIBLE);
			header.setText(letter);
		} else {
			header.setVisibility(View.GONE);
		}
		name.setText(user.getNick());
		phone.setText(user.getPhone());
		imageLoader.displayImage(user.getAvatar(), avatar, options);
		checkBox.setOnCheckedChangeListener(null);
		checkBox.setChecked(selectedPhones.contains(user.getPhone()));
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					if (!selectedPhones.contains(user.getPhone())) {
						selectedPhones.add(user.getPhone());
					}
				} else {
					selectedPhones.remove(user.getPhone());
				}
			}
		});
		return convertView;
	}

	private static String headerOf(User user) {
		return TextUtils.isEmpty(user.getHeader()) ? "#" : user.getHeader();
	}

	@Override
	public Object[] getSections() {
		List<String> sections = new ArrayList<String>();
		for (int i = 0; i < getCount(); i++) {
			String letter = headerOf(getItem(i));
			if (!sections.contains(letter)) {
				sections.add(letter);
			}
		}
		return sections.toArray();
	}

	@Override
	public int getPositionForSection(int section) {
		Object[] sections = getSections();
		if (section < 0 || section >= sections.length) {
			return 0;
		}
		for (int i = 0; i < getCount(); i++) {
			if (headerOf(getItem(i)).equals(sections[section])) {
				return i;
			}
		}
		return 0;
	}

	@Override
	public int getSectionForPosition(int position) {
		Object[] sections = getSections();
		String letter = headerOf(getItem(position));
		for (int i = 0; i < sections.length; i++) {
			if (sections[i].equals(letter)) {
				return i;
			}
		}
		return 0;
	}
}
