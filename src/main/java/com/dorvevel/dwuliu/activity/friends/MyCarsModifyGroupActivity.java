/*
 * Lets the user list, add, rename, delete and reorder car groups against the server. getAllGroup
 * fetches the groups, and initData parses them into groupList. MyAdapter is an ArrayAdapter built
 * on that same list, so adapter.remove and insert in a drag also reorder groupList. Each
 * successful add, rename or delete calls getAllGroup, which rebuilds groupList and the adapter. A
 * drop sends the whole new order plus the moved and following group ids; if that fails, the
 * server's order is reloaded. Adding and renaming share one dialog, and a null group means add.
 */
package com.dorvevel.dwuliu.activity.friends;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dorvevel.dwuliu.R;
import com.dorvevel.dwuliu.base.BaseActivity;
import com.dorvevel.dwuliu.bean.MyCarsGroupBean;
import com.dorvevel.dwuliu.dialog.ModifyMyCarGroupNameDialog;
import com.dorvevel.dwuliu.net.ApiClient;
import com.dorvevel.dwuliu.net.ServerResponse;
import com.dorvevel.dwuliu.utils.StringUtil;
import com.dorvevel.dwuliu.widget.drag.DragSortListView;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyCarsModifyGroupActivity extends BaseActivity implements View.OnClickListener{
	private final String mPageName= "MyCarsModifyGroupActivity";
	private DragSortListView dragSortListView;
	private ImageButton addButton;
    private MyAdapter adapter;
    private List<MyCarsGroupBean> groupList;
    private ModifyMyCarGroupNameDialog modifyMyCarGroupNameDialog;
    private ImageButton mBackBtn_MyCars;

    @Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mycars_modify_group);
		initViews();
		getAllGroup();
		
	}
	
	/**
	 * Always makes a new list, so a null or empty array gives an empty list. A missing "groupname"
	 * becomes "" and a missing "group_id" becomes 0. A non-object entry makes getJSONObject throw.
	 */
	private void initData(JSONArray jsonArray) throws Exception {
		groupList = new ArrayList<MyCarsGroupBean>();
		if (jsonArray != null && jsonArray.length() != 0) {
			for (int i = 0;i < jsonArray.length(); i ++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				if (jsonObject != null) {
					MyCarsGroupBean myGroupBean = new MyCarsGroupBean();
					myGroupBean.setGroupName(jsonObject.optString("groupname"));
					myGroupBean.setId(jsonObject.optInt("group_id"));
					groupList.add(myGroupBean);
				}
			}
		}
	}
    
    private void initViews(){
        mBackBtn_MyCars = (ImageButton)findViewById(R.id.imagebutton_mycar_back);
        mBackBtn_MyCars.setOnClickListener(this);
        addButton = (ImageButton)findViewById(R.id.imagebutton_mycar_add);
        addButton.setOnClickListener(this);
        dragSortListView = (DragSortListView)findViewById(R.id.dragSortListView);
        // Drag and drop reorder rows through onDrop.
        dragSortListView.setDropListener(onDrop);
        ((TextView)findViewById(R.id.groupName)).setText("默认分组");
    }

    private DragSortListView.DropListener onDrop = new DragSortListView.DropListener() {
    
        // Example: [A,B,C,D] dragged from 0 to 2 becomes [B,C,A,D]; sort_list then holds indexes
        // B0 C1 A2 D3, the moved id is A's and the insert id is D's.
        @Override
        public void drop(int from, int to) {
        	MyCarsGroupBean item = (MyCarsGroupBean) adapter.getItem(from);
        	
        	adapter.remove(item);
            adapter.insert(item, to);
            // Build the new order of all groups for the sort request
            JSONArray jsonArray = new JSONArray();
    		// Reads groupList after the move, which works only because the adapter changed that
    		// same list.
    		for (int i = 0;i < groupList.size(); i ++) {
    			JSONObject jsonObject = new JSONObject();
    			try {
    				jsonObject.put("group_id", groupList.get(i).getId());
					jsonObject.put("index", i);
					jsonArray.put(jsonObject);
				} catch (JSONException e) {
					e.printStackTrace();
				}
    			
    		}
        	
    		newSort(from,to,jsonArray);
        	
        }
    };
    
    /**
     * A new adapter is needed on each load because initData replaces groupList with a new list
     * object that an old adapter would not see.
     */
    private void initAdapter(){
    	adapter = new MyAdapter();
    	dragSortListView.setAdapter(adapter);
    }
    
    /**
     * Runs on create and after each successful add, rename or delete, and again after a failed
     * sort.
     */
    private void getAllGroup() {
		ApiClient.post(this, "/openapi2/car_group_list/", new RequestParams(), new GroupListCallback(this) {
			@Override
			void onGroups(JSONArray groups) throws Exception {
				initData(groups);
				initAdapter();
			}
		});
	}
    
	/** 分组列表的应答（本页和 MyCarsSelectGroupActivity 共用）：失败时提示服务器的信息，成功时把分组交给 onGroups。 */
	static abstract class GroupListCallback implements ApiClient.Callback {
		/**
		 * The activity that shows the server's failure message.
		 */
		private final BaseActivity activity;

		GroupListCallback(BaseActivity activity) {
			this.activity = activity;
		}

		abstract void onGroups(JSONArray groups) throws Exception;

		@Override
		public void onResponse(ServerResponse response) {
			if (!"0".equals(response.getStatus())) {
				activity.myToast(response.getMsg());
				return;
			}
			try {
				// A missing "data" array reaches onGroups as null. Exceptions thrown from onGroups
				// are caught here, so the shown list stays as it was.
				onGroups(new JSONObject(response.getJson()).optJSONArray("data"));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

    /**
     * Pass null to add a group or an existing group to rename it. A blank name keeps the dialog
     * open with a prompt, and the dialog closes only when the server accepts the change.
     */
    private void showEditDialog(final MyCarsGroupBean myCarsGroupBean) {
    	modifyMyCarGroupNameDialog = new ModifyMyCarGroupNameDialog(this);
    	modifyMyCarGroupNameDialog.setOnClickListener(new View.OnClickListener() {
    		
    		@Override
    		public void onClick(View v) {
    			if (v.getId() == R.id.btn_sure) {
    				if (StringUtil.isBlank(modifyMyCarGroupNameDialog.getTopUpPsw())) {
						myToast("请输入新的分组名称");
						return;
					}
    				if (myCarsGroupBean == null) {
    					addGroup();
    				} else {
    					modifyGroup(myCarsGroupBean);
    				}
    			}
    		}

			
		});
    	modifyMyCarGroupNameDialog.show();
    }
    
    /**
     * Reads the new name from the dialog when sending; a failure shows the server message and
     * leaves the dialog open for another try.
     */
    private void modifyGroup(MyCarsGroupBean myCarsGroupBean) {
		RequestParams params = new RequestParams();
		params.put("group_id", String.valueOf(myCarsGroupBean.getId()));
		params.put("groupname", modifyMyCarGroupNameDialog.getTopUpPsw());
		ApiClient.post(this, "/openapi2/car_group_edit/", params, new ApiClient.Callback() {
			@Override
			public void onResponse(ServerResponse response) {
				if (!"0".equals(response.getStatus())) {
					myToast(response.getMsg());
					return;
				}
				modifyMyCarGroupNameDialog.dismiss();
				getAllGroup();
			}
		});
	}

    /**
     * A failure shows the server message and leaves the list unchanged; success reloads it.
     */
    private void delGroup(MyCarsGroupBean myCarsGroupBean) {
		RequestParams params = new RequestParams();
		params.put("group_id", String.valueOf(myCarsGroupBean.getId()));
		ApiClient.post(this, "/openapi2/car_group_delete/", params, new ApiClient.Callback() {
			@Override
			public void onResponse(ServerResponse response) {
				if (!"0".equals(response.getStatus())) {
					myToast(response.getMsg());
					return;
				}
				getAllGroup();
			}
		});
	}
    
    private void addGroup() {
		RequestParams params = new RequestParams();
		params.put("groupname", modifyMyCarGroupNameDialog.getTopUpPsw());
		ApiClient.post(this, "/openapi2/car_group_add/", params, new ApiClient.Callback() {
			@Override
			public void onResponse(ServerResponse response) {
				if (!"0".equals(response.getStatus())) {
					myToast(response.getMsg());
					return;
				}
				modifyMyCarGroupNameDialog.dismiss();
				getAllGroup();
			}
		});
	}

    private void sortGroup(int moveId,int inserId,JSONArray jsonArray) {
		RequestParams params = new RequestParams();
		params.put("move_id", String.valueOf(moveId));
		params.put("insert_id", String.valueOf(inserId));
		params.put("sort_list", jsonArray.toString());
		// On success nothing is reloaded, because the local list already holds the new order.
		ApiClient.post(this, "/openapi2/car_group_sort/", params, new ApiClient.Callback() {
			@Override
			public void onResponse(ServerResponse response) {
				if (!"0".equals(response.getStatus())) {
					// 排序没有保存：按服务器的顺序重新显示
					myToast(response.getMsg());
					getAllGroup();
				}
			}
		});
	}
    
    /**
     * This reads groupList after the move, so the moved group is groupList.get(to), not
     * groupList.get(from). insertId is the id of the group just after to, or 0 when to is the last
     * position. For example, moving to the end of a 4-item list gives to=3 and insertId=0.
     */
    private void newSort(int from, int to,JSONArray jsonArray) {
    	if (groupList != null) {
    		int moveId = groupList.get(to).getId();
    		int insertId = 0;
    		if (!(to == groupList.size()-1)) {
    			insertId = groupList.get(to+1).getId();
    		}
    		sortGroup(moveId,insertId,jsonArray);
    	}
    	
    	
    }
    
    /**
     * delGroup runs only from the positive button; cancel just dismisses.
     */
    private void delSure(final MyCarsGroupBean myCarsGroupBean) {
        
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        
        builder.setMessage("删除该分组后 ,  组内联系人将移至默认分组!");   
        builder.setTitle(R.string.warning);   
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {   
                 @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();  
                delGroup(myCarsGroupBean);
            }

        });   
         builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {   
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss(); 
            }
        });   
        builder.create().show(); 
    } 
    
    /**
     * Holds a row's views so they are looked up once, when the row is first inflated.
     */
    class ViewCache{
        public TextView groupName;
        public Button modify;
        public Button del;
    };
    
    /**
     * Raw ArrayAdapter over groupList whose default text view is R.id.groupName; getView then
     * replaces that text with getGroupName().
     */
    private class MyAdapter extends ArrayAdapter{
        public MyAdapter(){
            super(MyCarsModifyGroupActivity.this, R.layout.cars_modify_group_item, R.id.groupName, groupList);
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = super.getView(position, convertView, parent);
    
            // ArrayAdapter hands back convertView when it is given one, so a different view means
            // a newly inflated row that still needs its holder.
            if(v != convertView && v != null){
                ViewCache holder = new ViewCache();

                TextView tv = (TextView)v.findViewById(R.id.groupName);
                Button modify = (Button)v.findViewById(R.id.modify);
                Button del = (Button)v.findViewById(R.id.del);
                holder.groupName = tv;
                holder.modify = modify;
                holder.del = del;
    
                v.setTag(holder);
            }
    
            final MyCarsGroupBean info = (MyCarsGroupBean) groupList.get(position);
            ViewCache holder = (ViewCache) v.getTag();
            holder.groupName.setText(info.getGroupName());
            // Listeners are reset on every bind, so a recycled row acts on the group now at its
            // position.
            holder.modify.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View arg0) {
                    showEditDialog(info);
                }
            });
            holder.del.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View arg0) {
                    delSure(info);
                }
            });
    
            return v;
        }
    
    }

	/**
	 * The add button opens the name dialog with null, which puts it in add mode.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imagebutton_mycar_back:
			finish();
			break;
		case R.id.imagebutton_mycar_add:
			showEditDialog(null);
			break;
		default:
			break;
		}
		
	}
}
