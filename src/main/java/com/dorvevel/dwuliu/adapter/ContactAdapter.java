package com.dorvevel.dwuliu.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.dorvevel.message.domain.User;
import com.dorvevel.dwuliu.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 联系人列表：头像、显示名（备注、昵称或账号），按 header（通讯录索引字母）分组，
 * 每组第一行显示该字母。列表须已按 header 排好序；分组供右侧字母索引条（Sidebar）跳转用。
 */
public class ContactAdapter extends ArrayAdapter<User> implements SectionIndexer {

	private final int resource;
	private final LayoutInflater inflater;
	private final ImageLoader imageLoader;
	private final DisplayImageOptions options;
	/** 各分组字母，及每组第一行的位置 */
	private final List<String> sections = new ArrayList<String>();
	private final List<Integer> sectionStarts = new ArrayList<Integer>();

	public ContactAdapter(Context context, int resource, List<User> objects, ImageLoader imageLoader,
			DisplayImageOptions options) {
		super(context, resource, objects);
		this.resource = resource;
		this.inflater = LayoutInflater.from(context);
		this.imageLoader = imageLoader;
		this.options = options;
	}

	/** 联系人的分组字母，没有 header 时为 "#" */
	private static String letter(User user) {
		String header = user.getHeader();
		return TextUtils.isEmpty(header) || header.trim().length() == 0 ? "#"
				: header.trim().substring(0, 1).toUpperCase();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(resource, parent, false);
		}
		User user = getItem(position);
		TextView header = (TextView) convertView.findViewById(R.id.header);
		String letter = letter(user);
		if (position == 0 || !letter.equals(letter(getItem(position - 1)))) {
			header.setText(letter);
			header.setVisibility(View.VISIBLE);
		} else {
			header.setVisibility(View.GONE);
		}
		String name = user.getBeizhu();
		if (TextUtils.isEmpty(name)) {
			name = user.getNick();
		}
		if (TextUtils.isEmpty(name)) {
			name = user.getUsername();
		}
		((TextView) convertView.findViewById(R.id.name)).setText(name);
		imageLoader.displayImage(user.getAvatar(), (ImageView) convertView.findViewById(R.id.avatar), options);
		return convertView;
	}

	private void buildSections() {
		sections.clear();
		sectionStarts.clear();
		for (int i = 0; i < getCount(); i++) {
			String letter = letter(getItem(i));
			if (sections.isEmpty() || !letter.equals(sections.get(sections.size() - 1))) {
				sections.add(letter);
				sectionStarts.add(i);
			}
		}
	}

	@Override
	public Object[] getSections() {
		buildSections();
		return sections.toArray();
	}

	@Override
	public int getPositionForSection(int section) {
		buildSections();
		if (sectionStarts.isEmpty()) {
			return 0;
		}
		return sectionStarts.get(Math.max(0, Math.min(section, sectionStarts.size() - 1)));
	}

	@Override
	public int getSectionForPosition(int position) {
		buildSections();
		int section = 0;
		for (int i = 0; i < sectionStarts.size(); i++) {
			if (sectionStarts.get(i) <= position) {
				section = i;
			}
		}
		return section;
	}
}
