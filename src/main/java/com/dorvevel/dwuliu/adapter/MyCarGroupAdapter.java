/*
 * Drives an expandable list of car groups, with an optional multi-select mode. Selection is kept
 * in checkedChildren as car userid strings. groupCheckedStateMap holds each group's three-way
 * state (1 all, 2 some, 3 none), keyed by the group id as a string, and getGroupView reads it to
 * pick the group checkbox image. Checkbox changes on children and clicks on group rows update both
 * structures, then call notifyDataSetChanged so rows redraw. Delete taps are not handled here;
 * they go to the owner's Handler with the group and child positions. setFatherList must run before
 * groups are drawn, because it fills the state map.
 */
package com.dorvevel.dwuliu.adapter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvevel.dwuliu.R;
import com.dorvevel.dwuliu.bean.CarInfo;
import com.dorvevel.dwuliu.bean.MyCarsGroupBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyCarGroupAdapter extends BaseExpandableListAdapter {
	private Context context;
	private LayoutInflater inflater;
	/**
	 * Owned list that setFatherList refills with the caller's items.
	 */
	private List<MyCarsGroupBean> fatherList = new ArrayList<MyCarsGroupBean>();//父数据列表
	/**
	 * Holds userids, not positions, so a selection survives reordering. Cars that share a userid
	 * share one entry.
	 */
	private List<String> checkedChildren = new ArrayList<String>();//存放被选中的数据
	/**
	 * Keyed by the group id plus an empty string. Values: 1 all checked, 2 partly checked, 3 none
	 * checked.
	 */
	private Map<String, Integer> groupCheckedStateMap = new HashMap<String, Integer>();
	/**
	 * When true, rows show checkboxes in place of delete buttons.
	 */
	private boolean isSelcetedCars;//是否处于多选状态
	/**
	 * Receives one message per delete tap in getChildView.
	 */
	private Handler handler;
	
	
	public MyCarGroupAdapter(Context context,Handler handler) {
		this.context = context;
		this.handler = handler;
		inflater = LayoutInflater.from(context);
	}
	
	/**
	 * 是否处于多选状态
	 * @param isSelcetedCars
	 */
	public void setSelcetedCars(boolean isSelcetedCars) {
		// Does not notify the list; the caller must refresh so visible rows switch between
		// checkbox and delete button.
		this.isSelcetedCars = isSelcetedCars;
	}



	/**
	 * 设置父数据列表，并检查状态
	 * @param _fatherList
	 */
	public void setFatherList(List<MyCarsGroupBean> _fatherList) {
		// A null argument is ignored, and the current groups and states stay as they are.
		if (_fatherList != null) {
			fatherList.clear();
			// Elements are copied into the adapter's own list, so later adds to or removals from
			// the caller's list do not show here.
			fatherList.addAll(_fatherList);
			int groupCount = getGroupCount();
			// Every group is reset to state 3. Ids from an earlier list stay in the map, and
			// checkedChildren is not cleared here.
			for (int groupPosition = 0; groupPosition < groupCount; groupPosition++) {
				// Any exception while seeding a group, such as a null item, is swallowed, and that
				// group gets no entry.
				try {
					MyCarsGroupBean groupItem = fatherList.get(groupPosition);
					if (groupItem != null && groupItem.getCarInfoList()!= null && !groupItem.getCarInfoList().isEmpty()) {
						//没有被选中 的
						groupCheckedStateMap.put(groupItem.getId() + "", 3);
					} else {
						groupCheckedStateMap.put(groupItem.getId() + "", 3);
					}
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * 获得子项
	 */
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return fatherList.get(groupPosition).getCarInfoList().get(childPosition);
	}

	/**
	 * 获得子项id
	 */
	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are positions, which matches hasStableIds returning false.
		return childPosition;
	}
	
	
	@Override
	public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild,
			View convertView, ViewGroup parent) {
		// Throws when the group's car list is null; getChildrenCount returns 0 in that case, so
		// the list does not ask for children.
		final CarInfo carInfo = fatherList.get(groupPosition).getCarInfoList().get(childPosition);
		
		
		ViewCache viewCache = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.car_list_item, null);
			viewCache = new ViewCache();
			viewCache.car_owner = (TextView) convertView.findViewById(R.id.tv_owner);
			viewCache.car_no = (TextView) convertView.findViewById(R.id.tv_car_no);
			viewCache.car_tel = (TextView) convertView.findViewById(R.id.tv_owner_tel);
			viewCache.car_delete = (ImageView) convertView.findViewById(R.id.iv_delete_car);
			viewCache.checkItem = (CheckBox) convertView.findViewById(R.id.checkbox_item);	
			convertView.setTag(viewCache);
		} else {
			viewCache = (ViewCache) convertView.getTag();
		}
		//判断是否处于多选状态
		if (isSelcetedCars) {
			//可多选状态，显示checkbox，隐藏删除按钮ImageView
			viewCache.checkItem.setVisibility(View.VISIBLE);
			viewCache.car_delete.setVisibility(View.GONE);
			// A new listener is attached on each bind, so a recycled checkbox acts on this row's
			// car and group, not the previous one.
			viewCache.checkItem.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (isChecked) {
						// The contains check keeps each userid in the list only once.
						if (!checkedChildren.contains(carInfo.userid)) {
							checkedChildren.add(carInfo.userid);
						}
					} else {
						checkedChildren.remove(carInfo.userid);
					}
					// Recomputes the parent's three-way state before the redraw, so the group
					// checkbox reflects this change.
					setGroupItemCheckedState(fatherList.get(groupPosition));
					notifyDataSetChanged();
				}
			});
			
		} else {
			//不可多选状态，隐藏checkbox，显示删除按钮ImageView
			viewCache.checkItem.setOnCheckedChangeListener(null);
			viewCache.checkItem.setVisibility(View.GONE);
			viewCache.car_delete.setVisibility(View.VISIBLE);
		}
		//根据子项的值，设置是否被选中
		if (checkedChildren.contains(carInfo.userid)) {
			// The checked state always comes from checkedChildren. Outside multi-select the
			// listener was removed first, so setting the state here leaves the selection
			// unchanged.
			viewCache.checkItem.setChecked(true);
		} else {
			viewCache.checkItem.setChecked(false);
		}
		
		viewCache.car_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The message carries no what code; the receiver reads "groupPosition" and
				// "childPosition" from the bundle. These positions are valid only while the list
				// is unchanged.
				Message msg = new Message();
				Bundle bundle = new Bundle();
				bundle.putInt("groupPosition", groupPosition);
				bundle.putInt("childPosition",childPosition);
				msg.setData(bundle);
				handler.sendMessage(msg);
			}
		});
		
		viewCache.car_no.setText(carInfo.platenumber);
		viewCache.car_owner.setText(carInfo.drivername);
		viewCache.car_tel.setText(carInfo.carmobile);
		return convertView;
	}

	/**
	 * 获得子项的个数
	 */
	@Override
	public int getChildrenCount(int groupPosition) {
		// Returns 0 for an empty adapter, a null car list or an empty car list.
		if (fatherList!=null && fatherList.size()>0) {
			List<CarInfo> carInfoList = fatherList.get(groupPosition).getCarInfoList();
			if (carInfoList != null && carInfoList.size()>0) {
				return carInfoList.size();
			}
		}
		return 0;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return fatherList.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		// A null or empty father list both give 0.
		return (fatherList!=null && fatherList.size()>0)?fatherList.size():0;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded, View convertView,
			ViewGroup parent) {
		String groupName =  fatherList.get(groupPosition).getGroupName();
		final MyCarsGroupBean groupItem = fatherList.get(groupPosition);
		
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.cars_group_item, null);
			viewHolder = new ViewHolder();
			viewHolder.iv_group = (ImageView) convertView.findViewById(R.id.iv_group);
			viewHolder.tv_group_name = (TextView) convertView.findViewById(R.id.tv_group_name);
			viewHolder.checkbox_group = (TextView) convertView.findViewById(R.id.checkbox_group);
			viewHolder.groupCBLayout = (LinearLayout) convertView.findViewById(R.id.check_view);
			
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.tv_group_name.setText(groupName);
		
		
		//判断是否处于多选状态
		if (isSelcetedCars) {
			viewHolder.checkbox_group.setVisibility(View.VISIBLE);
			// Tapping the group's checkbox area toggles all of its children: it selects every
			// child unless all are already selected.
			viewHolder.groupCBLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					List<CarInfo> childrenItems = groupItem.getCarInfoList();//得到子项的值
					if (childrenItems != null && !childrenItems.isEmpty()) {
						int checkedCount = 0;
						for (CarInfo childrenItem : childrenItems) {
							if (checkedChildren.contains(childrenItem.userid)) {
								checkedCount++;
							}
						}
						//判断子项的值是否都被选中
						boolean checked;
						// Example: 2 of 3 children checked → not all, so all three are added and
						// the state becomes 1; a second tap finds 3 of 3 → all are removed and the
						// state becomes 3.
						int checkColor = 0;
						//全部选中则取消全选，否则设置为全选
						if (checkedCount == childrenItems.size()) {
							checked = false;
							checkColor =3;//未选中
							groupCheckedStateMap.put(groupItem.getId() + "", checkColor);
						} else {
							checked = true;
							checkColor = 1;//全选中
							groupCheckedStateMap.put(groupItem.getId() + "", checkColor);
						}
						// Adding only when absent keeps userids unique; removal takes out the
						// first match.
						for (CarInfo childrenItem : childrenItems) {
							String holderKey = childrenItem.userid;			
							if (checked) {
								if (!checkedChildren.contains(holderKey)) {
									checkedChildren.add(holderKey);
								}
							} else {
								checkedChildren.remove(holderKey);
							}
						}
						// Redraws so child checkboxes and the group image pick up the new
						// selection.
						notifyDataSetChanged();
					} else {
						//没有子项
						groupCheckedStateMap.put(groupItem.getId() + "", 3);
					}
				}
			});			
		} else {
			// Outside multi-select the checkbox image is hidden, but any click listener set
			// earlier stays on the recycled layout.
			viewHolder.checkbox_group.setVisibility(View.GONE);	
		}
		if (isExpanded) {
			viewHolder.iv_group.setBackgroundResource(R.drawable.arrows_left);
		} else {
			viewHolder.iv_group.setBackgroundResource(R.drawable.arrows_right);
		}
		// Unboxing requires an entry for this group id, which setFatherList provides; an id with
		// no entry throws NullPointerException.
		int state = groupCheckedStateMap.get(groupItem.getId() + "");
		// Any value other than 1, 2 or 3 leaves whatever background the recycled view already had.
		switch (state) {
		//全选
		case 1:
			viewHolder.checkbox_group.setBackgroundResource(R.drawable.dx_checkbox_on);
			break;
		//部分选中
		case 2:
			//加载灰色的图片
			viewHolder.checkbox_group.setBackgroundResource(R.drawable.dx_checkbox_gray_on);
			break;
		//全不选
		case 3:
			viewHolder.checkbox_group.setBackgroundResource(R.drawable.dx_checkbox_off);
			break;
			
		default:
			break;
		}
		
		return convertView;
	}
	
	/**
	 * 设置check box的状态 1：全选中；2：部分选中；3：全部都不选中
	 * groupItem
	 */
	private void setGroupItemCheckedState(MyCarsGroupBean groupItem) {
		// Counts this group's checked children to choose the state. Example: 0 of 3 → 3, 1 of 3 →
		// 2, 3 of 3 → 1. A group with no cars is always 3.
		List<CarInfo> childrenItems = groupItem.getCarInfoList();
		if (childrenItems != null && !childrenItems.isEmpty()) {
			int checkedCount = 0;
			for (CarInfo childrenItem : childrenItems) {
				if (checkedChildren.contains(childrenItem.userid)) {
					checkedCount++;
				}
			}
			int state;
			//都没选中的情况
			if (checkedCount == 0) {
				state = 3;
			} else if (checkedCount == childrenItems.size()) {//全部选中
				state = 1;
			} else {
				//半选
				state = 2;
			}
			// Stored under the same id-string key that getGroupView reads.
			groupCheckedStateMap.put(groupItem.getId() + "", state);
		} else {
			groupCheckedStateMap.put(groupItem.getId() + "", 3);
		}
	}
	

	
	

	@Override
	public boolean hasStableIds() {
		// Ids are list positions, so they change when groups are added, removed or reordered.
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	class ViewHolder{
		private ImageView iv_group;
		private TextView tv_group_name;
		private TextView checkbox_group;
		private LinearLayout groupCBLayout;
	}
	
	class ViewCache{
		private TextView car_owner;
		private TextView car_no;
		private TextView car_tel;
		private CheckBox checkItem;	
		private ImageView car_delete; // 车辆删除按钮
	}
	
	/**
	 * 返回被选择的数据列表
	 * @return
	 */
	public ArrayList<String> getCheckedChildren(){
		// Returns the adapter's own list, not a copy, so changes the caller makes alter the
		// selection shown.
		return (ArrayList<String>) checkedChildren;
	}
	
	/**
	 * 实现全选和全不选功能
	 */

	public class GroupCBLayoutOnClickListener implements View.OnClickListener{
		/**
		 * Group whose children this listener checks or clears; it applies the same all-or-nothing
		 * toggle as the inline listener in getGroupView.
		 */
		private MyCarsGroupBean groupItem;
		

		public GroupCBLayoutOnClickListener(MyCarsGroupBean groupItem) {
			this.groupItem = groupItem;
		}

		@Override
		public void onClick(View v) {
			List<CarInfo> childrenItems = groupItem.getCarInfoList();
			if (childrenItems != null && !childrenItems.isEmpty()) {
				int checkedCount = 0;
				for (CarInfo childrenItem : childrenItems) {
					if (checkedChildren.contains(childrenItem.userid)) {
						checkedCount++;
					}
				}
				//判断子项的值是否都被选中
				boolean checked;
				int checkColor = 0;
				// All children checked → clear them all and set state 3; otherwise check them all
				// and set state 1.
				if (checkedCount == childrenItems.size()) {
					checked = false;
					checkColor =3;
					groupCheckedStateMap.put(groupItem.getId() + "", checkColor);
				} else {
					checked = true;
					checkColor = 1;
					groupCheckedStateMap.put(groupItem.getId() + "", checkColor);
				}
				for (CarInfo childrenItem : childrenItems) {
					String holderKey = childrenItem.userid;			
					if (checked) {
						if (!checkedChildren.contains(holderKey)) {
							checkedChildren.add(holderKey);
						}
					} else {
						checkedChildren.remove(holderKey);
					}
				}
				notifyDataSetChanged();
			} else {
				groupCheckedStateMap.put(groupItem.getId() + "", 3);
			}
		}
		
	}
}
