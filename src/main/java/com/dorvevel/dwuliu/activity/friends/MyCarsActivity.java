/*
 * Shows the user's cars, grouped by car group, in an expandable list that is reloaded from the
 * server on every resume and filtered as the search box changes. adapterList is the list the
 * adapter shows: totalCarsList (the last server result) or searchList (the filtered copy) is
 * copied into it, and then initAdapter refreshes the view. The "isSelcetedCars" extra picks the
 * mode. In selection mode the confirm button returns the adapter's checked children. Otherwise a
 * child tap opens group selection. Deleting starts when the adapter sends a Message to handler
 * with group and child positions; a dialog confirms it before the delete request and the reload.
 */
package com.dorvevel.dwuliu.activity.friends;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvevel.dwuliu.R;
import com.dorvevel.dwuliu.adapter.MyCarGroupAdapter;
import com.dorvevel.dwuliu.base.BaseActivity;
import com.dorvevel.dwuliu.bean.CarInfo;
import com.dorvevel.dwuliu.bean.MyCarsGroupBean;
import com.dorvevel.dwuliu.db.MyCarsGroupModel;
import com.dorvevel.dwuliu.net.ApiClient;
import com.dorvevel.dwuliu.net.ServerResponse;
import com.dorvevel.dwuliu.utils.StringUtil;
import com.loopj.android.http.RequestParams;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.dwuliu.utils.ToastUtil;
import org.json.JSONObject;

public class MyCarsActivity extends BaseActivity implements View.OnClickListener, ExpandableListView.OnChildClickListener{
	private final String mPageName= "MyCarsActivity";
	private MyCarGroupAdapter mExpandableAdapter;
    private ExpandableListView mExpandableListView;
    private EditText mCarSearch;
    private LinearLayout addCarLayout;
    private ImageButton mBackBtn_MyCars;
    private TextView mTitle;
    private Button addCar;
    private Button manageGroup;
    private Button sureSelectedCars;
    private LinearLayout bottomView;
    private LinearLayout sureView;
    
    
    private ImageButton addButton;
    
    private ArrayList<MyCarsGroupBean> adapterList = new ArrayList<MyCarsGroupBean>();
    /**
     * Replaced in onCreate by the intent extra, which defaults to false when the extra is absent;
     * true means selection mode.
     */
    private boolean isSelcetedCars = true;
    /**
     * Read from the "billno" extra and may be null; when it is blank a child tap opens group
     * selection, otherwise it goes to currentSelected with the car's id.
     */
    private String billNo;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mycars);
        billNo = getIntent().getStringExtra("billno");
	    isSelcetedCars = getIntent().getBooleanExtra("isSelcetedCars", false);
		initViews();
		initAdapter();
		addListener();
		
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}

    private void initViews() {
    	mCarSearch = (EditText) findViewById(R.id.et_cars_search);
        mTitle = ((TextView) findViewById(R.id.textview_mycar));
        mTitle.setText(getResources().getString(R.string.my_cars));
        mBackBtn_MyCars = (ImageButton)findViewById(R.id.imagebutton_mycar_back);
        addButton = (ImageButton)findViewById(R.id.imagebutton_mycar_add);

        addCarLayout = (LinearLayout)findViewById(R.id.ll_add_car);
        addCar = (Button)findViewById(R.id.btn_addCar);
        addCar.setOnClickListener(this);
        manageGroup = (Button)findViewById(R.id.btn_manageGroup);
        manageGroup.setOnClickListener(this);
        
        sureSelectedCars = (Button)findViewById(R.id.button_delivergoods_publish);
        sureSelectedCars.setOnClickListener(this);
        mExpandableListView = ((ExpandableListView) this.findViewById(R.id.elistview_my));
        mExpandableListView.setGroupIndicator(null);
        
        bottomView = (LinearLayout)findViewById(R.id.bottomView);
        sureView = (LinearLayout)findViewById(R.id.sureView);
    }
    
    /**
     * getCarList runs on every resume and answers asynchronously, so the list is reloaded whenever
     * the user comes back from another screen.
     */
    @Override
    protected void onResume() {
    	getCarList();
		super.onResume();
	}

	/**
	 * Called after each replacement of adapterList's contents. The first call builds the adapter
	 * on adapterList and attaches it. Later calls only reapply the mode and list and notify the
	 * adapter, so the view shows the new contents.
	 */
	private void initAdapter(){
    	if (null == mExpandableAdapter) {
    	    mExpandableAdapter = new MyCarGroupAdapter(this, handler);
    	    mExpandableAdapter.setSelcetedCars(isSelcetedCars);
            mExpandableAdapter.setFatherList(adapterList);
            mExpandableListView.setAdapter(mExpandableAdapter);
        } else {
            mExpandableAdapter.setSelcetedCars(isSelcetedCars);
            mExpandableAdapter.setFatherList(adapterList);
            mExpandableAdapter.notifyDataSetChanged();
        }
    	// In selection mode the confirm bar replaces the bottom bar, and no child-click listener
    	// is set, so taps do not open group selection.
    	if (isSelcetedCars) {
            bottomView.setVisibility(View.INVISIBLE);
            sureView.setVisibility(View.VISIBLE);
        } else {
            mExpandableListView.setOnChildClickListener(this);
        }
    }
    
    /**
     * The search text goes along only when it is non-blank and StringUtil.num accepts it;
     * otherwise an empty phoneNum is sent.
     */
    private void goToQueryCarByTel() {
    	String phoneNum = "";
    	if (!StringUtil.isBlank(mCarSearch.getText().toString())) {
    		if (StringUtil.num(mCarSearch.getText().toString())){
    			phoneNum = mCarSearch.getText().toString();
    		}
    	}
    	Intent mIntent = new Intent(getApplicationContext(),QueryActivity.class);
    	mIntent.putExtra("phoneNum", phoneNum);
    	startActivity(mIntent);
	}
    
    private void gotoAddGroupView() {
    	Intent mIntent = new Intent(getApplicationContext(),MyCarsModifyGroupActivity.class);
    	startActivity(mIntent);
	}

    private void addListener(){
    	addCarLayout.setOnClickListener(this);
    	mBackBtn_MyCars.setOnClickListener(this);
        addButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View arg0) {
                gotoAddGroupView();
            }
        });

    	mCarSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
				
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {
				
			}

			// Does nothing until a server list has loaded. Empty text restores every group. Other
			// text keeps, in each group, only the cars whose toString() contains it.
			@Override
			public void afterTextChanged(Editable arg0) {
				if (totalCarsList == null || totalCarsList.size() == 0) {
					
				} else {
				searchList.clear();
				if (arg0.toString() == null || arg0.toString().length() == 0) {
					searchList.addAll(totalCarsList);
				} else {
					// Filter a copy so the full list keeps its cars
					List<MyCarsGroupBean> temList = null;
					try {
						temList = deepCopy(totalCarsList);
					} catch (Exception e) {
						e.printStackTrace();
					} 
					// If the copy failed, temList is null, searchList stays empty and the screen
					// shows no groups.
					if (temList != null) {
						for (MyCarsGroupBean item : temList) {
							List<CarInfo> carInfoList = item.getCarInfoList();
							List<CarInfo> newCarInfoList = new ArrayList<CarInfo>();
							for (CarInfo carInfo : carInfoList) {
								// Plain substring match: typing "13" keeps a car whose toString()
								// holds "138..." and drops one without "13".
								if (carInfo.toString().contains(arg0.toString())) {
									newCarInfoList.add(carInfo);
								}
							}
							item.setCarInfoList(newCarInfoList);
							// A group is kept even when none of its cars match, so it still shows,
							// with no children.
							searchList.add(item);
						}
					}
				}
				adapterList.clear();
				adapterList.addAll(searchList);
				initAdapter();
				}
			}
		});
    }
    
    // Deep copy through Java serialization
    public static <T> List<T> deepCopy(List<T> src)
			throws Exception {
		// Every element and everything it references must be Serializable, or writeObject throws
		// and the exception goes to the caller.
		ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(byteOut);
		out.writeObject(src);

		ByteArrayInputStream byteIn = new ByteArrayInputStream(byteOut
				.toByteArray());
		ObjectInputStream in = new ObjectInputStream(byteIn);

		// Unchecked cast; readObject rebuilds a separate object graph, so changing the copy's
		// groups leaves the source groups as they were.
		List<T> dest = (List<T>) in.readObject();

		return dest;
	}
    
    /**
     * searchList is cleared and refilled on each text change; totalCarsList stays null until the
     * first successful load.
     */
    private ArrayList<MyCarsGroupBean> searchList = new ArrayList<MyCarsGroupBean>();
    private ArrayList<MyCarsGroupBean> totalCarsList;
    /**
     * Posts with no parameters. A non-"0" status shows the server message, and a parse failure
     * only prints the stack trace; both keep the current list.
     */
    private void getCarList() {
		ApiClient.post(this, "/openapi2/car_group_cars/", new RequestParams(), new ApiClient.Callback() {
			@Override
			public void onResponse(ServerResponse response) {
				if (!"0".equals(response.getStatus())) {
					ToastUtil.showMessage(MyCarsActivity.this, response.getMsg());
					return;
				}
				try {
					totalCarsList = MyCarsGroupModel.getInstance().initMyCarBeanList(new JSONObject(response.getJson()));
				} catch (Exception e) {
					e.printStackTrace();
					return;
				}
				// The full list replaces whatever is shown, so text already in the search box is
				// not reapplied until it changes again.
				adapterList.clear();
				adapterList.addAll(totalCarsList);
				initAdapter();
			}
		});
	}

	@Override
	public void onClick(View v) {
		// btn_addCar and ll_add_car lead to the same query screen.
		switch (v.getId()) {
		case R.id.button_delivergoods_publish:
			selectedCarsOperation();
		    break;
		case R.id.imagebutton_mycar_back:
			finish();
			break;
		case R.id.btn_addCar:
			goToQueryCarByTel();
			break;
		case R.id.btn_manageGroup:
			gotoAddGroupView();
			break;
		case R.id.ll_add_car:
			goToQueryCarByTel();
			break;
		default:
			break;
		}
	}
	
	/**
	 * At least one checked child is needed; the checked values go back as the "result" string list
	 * with RESULT_OK, and this screen closes.
	 */
	private void selectedCarsOperation() {
	    Intent in = new Intent();
	    if (mExpandableAdapter != null) {
	        if (mExpandableAdapter.getCheckedChildren() == null || mExpandableAdapter.getCheckedChildren().size() == 0) {
	            ToastUtil.showMessage(this,"请先选择常用车");
	        } else {
	            in.putStringArrayListExtra("result", mExpandableAdapter.getCheckedChildren());
	            setResult(RESULT_OK, in);
	            finish();
	        }
	    } else {
            ToastUtil.showMessage(this,"请先添加常用车");
        }
	    
	}

	/**
	 * The adapter posts here with "groupPosition" and "childPosition" in the message data;
	 * Bundle.getInt gives 0 for a missing key.
	 */
	Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
        	Bundle bundle = msg.getData();
        	int groupPosition = bundle.getInt("groupPosition");
        	int childPosition = bundle.getInt("childPosition");
        	// Positions index adapterList, the list now shown, which may be the filtered copy; an
        	// out-of-range position throws IndexOutOfBoundsException.
        	MyCarsGroupBean myCarsGroupBean = adapterList.get(groupPosition);
        	if (myCarsGroupBean != null) {
        		CarInfo carInfo = myCarsGroupBean.getCarInfoList().get(childPosition);
        		if (carInfo != null) {
        			delSure(carInfo.userid, myCarsGroupBean.getId()+"");
        		}
        	}
        }
  }; 

	/**
	 * Returns false, so the list does not treat the click as consumed. The group-selection path
	 * passes carInfo.userid, and the bill path passes carInfo.id.
	 */
	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
			int childPosition, long id) {
    	MyCarsGroupBean myCarsGroupBean = adapterList.get(groupPosition);
    	if (myCarsGroupBean != null) {
    		CarInfo carInfo = myCarsGroupBean.getCarInfoList().get(childPosition);
    		if (carInfo != null) {
    			if (StringUtil.isBlank(billNo)) {
    				goToSelectGroup(myCarsGroupBean.getId(),carInfo.userid);
    			} else {
    				currentSelected(billNo,carInfo.id);
    			}
    		}
    	}
		return false;
	}
	
	/**
	 * The server message is shown whatever the outcome; only a "0" status reloads the list.
	 */
	private void delCars(String carid, String groupId) {
		RequestParams params = new RequestParams();
		params.put("car_userid", carid);
		params.put("group_id", groupId);
		ApiClient.post(this, "/openapi2/car_group_car_delete/", params, new ApiClient.Callback() {
			@Override
			public void onResponse(ServerResponse response) {
				ToastUtil.showMessage(MyCarsActivity.this, response.getMsg());
				if ("0".equals(response.getStatus())) {
					getCarList();
				}
			}
		});
	}
	
	/**
	 * The delete request is sent only from the positive button; the negative button just
	 * dismisses.
	 */
	private void delSure(final String carId, final String groupId) {
        
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        
        builder.setMessage("您确定要删除吗？");   
        builder.setTitle(R.string.warning);   
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {   
                 @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();  
                delCars(carId,groupId);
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
	 * parseInt holds the group id; it goes as the int extra "groupId" beside the string "carId".
	 */
	private void goToSelectGroup(int parseInt, String carId) {
		
    	Intent mIntent = new Intent(getApplicationContext(),MyCarsSelectGroupActivity.class);
    	mIntent.putExtra("carId", carId);
    	mIntent.putExtra("groupId", parseInt);
    	startActivity(mIntent);
	}
	
	private void currentSelected(String bill,String carid) {
	}
	
    
}
