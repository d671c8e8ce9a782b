/*
 * Lets the user fill in and publish a vehicle listing. The origin and destination come from
 * SearchCityActivity, and the vehicle type, length and count come from a three-wheel dialog fed by
 * lists from DataManager. The load time comes from a date wheel, alongside weight, unit, volume
 * and a remark. The wheel dialog writes the shared fields cartype, carlength, lenghtunit and
 * car_num, and submitData later sends these with the visible text fields. When the intent carries
 * a "rebook" JSON string, the form is prefilled from it and the request goes out as type 3 with
 * its vehicleno, otherwise as type 1; an EventBus event on the tag passed to HttpUtilNew closes
 * the screen.
 */
package com.dorvevel.dwuliu.activity.add;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dorvevel.dwuliu.R;
import com.dorvevel.dwuliu.base.BaseActivity;
import com.dorvevel.dwuliu.db.DataManager;
import com.dorvevel.dwuliu.receiver.ScreenLockLocation;
import com.dorvevel.dwuliu.searchcity.SearchCityActivity;
import com.dorvevel.dwuliu.utils.HttpUtilNew;
import com.dorvevel.dwuliu.utils.StringUtil;
import com.dorvevel.dwuliu.utils.UUIDGenerator;
import com.dorvevel.dwuliu.widget.spinner.DropDownSpinner;
import com.dorvevel.dwuliu.widget.spinner.RankTabsAdapter;
import com.dorvevel.dwuliu.widget.wheel.ArrayWheelAdapter;
import com.dorvevel.dwuliu.widget.wheel.ScreenInfo;
import com.dorvevel.dwuliu.widget.wheel.WheelMain;
import com.dorvevel.dwuliu.widget.wheel.WheelView;
import com.loopj.android.http.RequestParams;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Map;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * Handles its own clicks: one onClick dispatches by comparing the clicked view against the fields
 * bound in findViews.
 */
public class PublishCarsActivity extends BaseActivity implements View.OnClickListener  {

	private TextView edittextPublishcarsStarting,//出发城市
					edittextPublishcarsEnding , //到达城市
					edittextPublishcarsCartype, //车型选择
					edittextPublishcarsStarttime;//车辆开始装载时间
	private EditText edittextPublishcarsKg, //货物重量
		  edittextPublishcarsSize,remark;//货物体积,备注
	/**
	 * Recreated on each showDateDialog call; the confirm button reads the picked time back from
	 * it.
	 */
	private WheelMain wheelMain;
	private Button buttonDelivergoodsPublish;
	/**
	 * Filled once in initData and indexed by the wheel positions in showWheelDialog, so each wheel
	 * shows exactly one of these arrays.
	 */
	private String[] cartypeList;//货车类型
	private String[] carlengthList;//车长
	private String[] caramountList;//车辆数量

	/**
	 * Parts of the vehicle choice, kept apart from the displayed text because submitData sends
	 * them as separate parameters; they start empty and are set by the wheel dialog or by rebook
	 * data.
	 */
	private String carlength = "",
				lenghtunit = "",
				car_num = "",
				cartype = "";
	/**
	 * JSON text from the "rebook" intent extra; when not blank the form is prefilled and the
	 * request is sent as a re-publish.
	 */
	private String rebookStr;
	/**
	 * Checked by submitGoods before sending; while true, pressing publish only shows a toast.
	 */
	private boolean isLoading = false;
	/**
	 * Must use the same pattern that showDateDialog passes to StringUtil.isDate, so a text that
	 * passes the check is parsed with the same layout.
	 */
	private java.text.DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm");
	/**
	 * Generated once per activity instance in initData, so every submit from this screen sends the
	 * same key.
	 */
	private String rand_key = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_publish_cars);
		EventBus.getDefault().register(this);
		
		// Order matters: initData reads rebookStr before the check below, and findViews must bind
		// the views before initServerDataTolocal writes into them.
		initData();
		findViews();
		if(!StringUtil.isBlank(rebookStr)){
			initServerDataTolocal();
		}
		
	}
	private void initData(){
		
		rand_key = UUIDGenerator.generate();
		DataManager dataManager = DataManager.getInstance(context);
		cartypeList = dataManager.query(1, "");//货车类型
		carlengthList = dataManager.query(3, "");//车长
		// Entries of the count list may end in "辆"; the wheel confirm handler strips that suffix
		// before storing car_num.
		caramountList = dataManager.query(2, "辆");
		rebookStr = getIntent().getStringExtra("rebook");
	}
	
	/**
	 * Parses rebookStr into a map and copies its values into both the shared fields and the views,
	 * so an unchanged form resubmits the same vehicle data. String.valueOf and string
	 * concatenation turn a missing key into the text "null".
	 */
	private void initServerDataTolocal() {
		Map<String, Object> response = converter.convertStringToMap(rebookStr);
		//车型
		carlength = String.valueOf(response.get("carlength"));
		lenghtunit = String.valueOf(response.get("lengthunit"));
		cartype = String.valueOf(response.get("cartype"));
		car_num = String.valueOf(response.get("car_num"));
		// Uses the same layout the wheel confirm handler builds: length and unit, two spaces,
		// type, two spaces, count followed by 辆.
		edittextPublishcarsCartype.setText(carlength 
				+ lenghtunit+"  " 
				+ cartype+"  " 
				+ car_num+"辆");

		//出发地目的地地
		edittextPublishcarsStarting.setText(response.get("beginunit")
				+"."+ response.get("begincity")
				+"."+ response.get("begincounty"));
		edittextPublishcarsEnding.setText(response.get("endunit")
				+"."+ response.get("endcity")
				+"."+ response.get("endcounty"));
		//规格
		spinnerTab.setText(String.valueOf(response.get("weight_unit")));
		edittextPublishcarsKg.setText(String.valueOf(response.get("weight")));
		edittextPublishcarsSize.setText(String.valueOf(response.get("volume")));
		// pubtime is shown as given; showDateDialog parses it only if it matches the date pattern.
		edittextPublishcarsStarttime.setText(String.valueOf(response.get("pubtime")));
		
		remark.setText(String.valueOf(response.get("remark")));
	}
	private DropDownSpinner spinnerTab;//单位规格
	private RankTabsAdapter mAdapter;
	/**
	 * Binds every view and registers this activity as click listener for the four picker fields
	 * and the publish button; weight, volume and remark are plain input.
	 */
	private void findViews()
	{
		
		edittextPublishcarsStarting=(TextView) findViewById(R.id.edittext_publishcars_starting);
		edittextPublishcarsEnding=(TextView) findViewById(R.id.edittext_publishcars_ending);
		edittextPublishcarsCartype=(TextView) findViewById(R.id.edittext_publishcars_cartype);
		edittextPublishcarsKg=(EditText) findViewById(R.id.edittext_publishcars_kg);
		
		spinnerTab = (DropDownSpinner) findViewById(R.id.spinner_tab);
		spinnerTab.setDropDownBackgroundResource(R.drawable.spinner_tab_dropdown_bg);
		// Unit options come from the unit_array resource; submitData reads the chosen one back
		// with spinnerTab.getText().
		mAdapter = new RankTabsAdapter(this, 0,
				getResources().getStringArray(R.array.unit_array));
		spinnerTab.setAdapter(mAdapter);
		
		edittextPublishcarsSize=(EditText) findViewById(R.id.edittext_publishcars_size);
		edittextPublishcarsStarttime=(TextView) findViewById(R.id.edittext_publishcars_starttime);
		buttonDelivergoodsPublish=(Button) findViewById(R.id.button_delivergoods_publish);
		remark = (EditText)findViewById(R.id.remark);
		
		buttonDelivergoodsPublish.setOnClickListener(this);
		edittextPublishcarsStarting.setOnClickListener(this);
		edittextPublishcarsEnding.setOnClickListener(this);
		edittextPublishcarsCartype.setOnClickListener(this);
		edittextPublishcarsStarttime.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Both city pickers start the same activity with select_flag 2; only the request code, 4
		// for origin and 5 for destination, tells onActivityResult which field receives the
		// result.
		if(v==edittextPublishcarsStarting){
			Intent intent = new Intent(getApplicationContext(),SearchCityActivity.class);
			Bundle bundle = new Bundle();
			bundle.putInt("select_flag", 2);
			intent.putExtras(bundle);
			startActivityForResult(intent, 4); 
		}else if(v==edittextPublishcarsEnding){
			Intent intent = new Intent(getApplicationContext(),SearchCityActivity.class);
			Bundle bundle = new Bundle();
			bundle.putInt("select_flag", 2);
			intent.putExtras(bundle);
			startActivityForResult(intent, 5);
		}else if(v==edittextPublishcarsCartype){//车型选择
			showWheelDialog();
		}else if(v==buttonDelivergoodsPublish){
			submitGoods();
		}else if(v==edittextPublishcarsStarttime){//车辆开始装载时间
			showDateDialog(edittextPublishcarsStarttime);
		}
	}
	
	/**
	 * Checks in a fixed order and stops at the first failure with its toast; weight, volume and
	 * remark are not required. submitData runs only when every check passes and isLoading is
	 * false.
	 */
	private void submitGoods() {
		if (StringUtil.isBlank(edittextPublishcarsStarting.getText()
				.toString())) {
			myToast("请先选择出发地");
		} else if (StringUtil.isBlank(edittextPublishcarsEnding.getText()
				.toString())) {
			myToast("请先选择到达地");
		}else if (StringUtil.isBlank(edittextPublishcarsCartype.getText()
				.toString())) {
			myToast("请先选择车辆信息");
		}else if (StringUtil.isBlank(edittextPublishcarsStarttime.getText()
				.toString())) {
			myToast("您输入发车时间");
		} else if (isLoading) {
			myToast("您点太快了,休息一下！");
		} else {
			submitData();
		}
	}
	
	/**
	 * Most values come from the views, while vehicle type, length, unit and count come from the
	 * fields set by the wheel dialog or the rebook data.
	 */
	private void submitData() {
		RequestParams params = new RequestParams();
		params.put("rand_key", rand_key);
		params.put("begincity", edittextPublishcarsStarting.getText().toString());//出发地
		params.put("endcity", edittextPublishcarsEnding.getText().toString());//目的地
		params.put("cartype", cartype);//车型
		params.put("carlength", carlength);//车长
		params.put("lengthunit", lenghtunit);//长度单位
		params.put("car_num", car_num);//数量
		
		params.put("weight", edittextPublishcarsKg.getText().toString());//重量
		params.put("weight_unit", spinnerTab.getText().toString());//重量单位
		params.put("volume", edittextPublishcarsSize.getText().toString());//体积
		// The volume unit is sent as the fixed text 立方, whatever the user typed.
		params.put("volume_unit", "立方");
		
		params.put("remark", remark.getText().toString());
		
		// The picker text stops at minutes, so seconds are appended: a text ending in 08:30 is
		// sent ending in 08:30:00.
		params.put("runtime", edittextPublishcarsStarttime.getText().toString()+":00");//发车时间
		params.put("lng", ScreenLockLocation.getInstance().getLng());//用户经纬度
		params.put("lat", ScreenLockLocation.getInstance().getLat());
			

		// A re-publish also sends the vehicleno from the rebook data; if parsing yields null, it
		// is sent without one.
		if(!StringUtil.isBlank(rebookStr)){
			//3,重新发布
			params.put("type",3);
			Map<String, Object> response = converter.convertStringToMap(rebookStr);
			if(response!=null){
				params.put("vehicleno", response.get("vehicleno") );
			}
		}else{//1,直发
			params.put("type",1);
		}
		// The last argument is the EventBus tag that updateSubmitData subscribes to, so the two
		// strings must stay identical.
		HttpUtilNew.getInstance().addCarsList(params, context, "/openapi2/addcarslist/PublishCarsActivity");
	
	}
	
	/**
	 * Runs when an event is posted on the tag given to addCarsList; the map is not inspected, so
	 * any such event closes the screen.
	 */
	@Subscriber(tag = "/openapi2/addcarslist/PublishCarsActivity")
    private void updateSubmitData(Map<String, Object> response) {
		finish();
	}
	
	/**
	 * Seeds a date-time wheel from tv's current text when it matches the pattern, otherwise from
	 * the current time, and on confirm writes wheelMain.getTime() back into tv. A parse failure is
	 * only logged and leaves the calendar at the current time.
	 */
	protected void showDateDialog(final TextView tv) {
		LayoutInflater inflater = LayoutInflater.from(this);
		final View timepickerview = inflater.inflate(R.layout.timepicker, null);
		Button btn_cancel=(Button) timepickerview.findViewById(R.id.btn_time_cancel);
		Button btn_comfirm=(Button) timepickerview.findViewById(R.id.btn_time_confirm);
		ScreenInfo screenInfo = new ScreenInfo(this);
		wheelMain = new WheelMain(timepickerview);
		wheelMain.screenheight = screenInfo.getHeight();
		//从文本框获取原始时间
		String time = tv.getText().toString();
		Calendar calendar = Calendar.getInstance();
		if (StringUtil.isDate(time,"yyyy-MM-dd hh:mm")) {
			try {
				calendar.setTime(dateFormat.parse(time));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		
		int year = calendar.get(Calendar.YEAR);
		// Calendar months are zero-based; the value is handed to initDateTimePicker unchanged.
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DATE);
		int hh = calendar.get(Calendar.HOUR_OF_DAY);
		int mm = calendar.get(Calendar.MINUTE);
		wheelMain.initDateTimePicker(year, month, day,hh,mm);
		final AlertDialog dialog =new AlertDialog.Builder(this).setView(timepickerview).show();
		btn_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				dialog.dismiss();
			}
		});
		btn_comfirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
					tv.setText(wheelMain.getTime());
				dialog.dismiss();
			}
		});
	
	}
	/**
	 * Only successful results are applied, so a cancelled city search leaves the field as it was;
	 * the request code chooses origin or destination.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == RESULT_OK){
			if(requestCode == 4){
				String source = data.getStringExtra("result");
				edittextPublishcarsStarting.setText(source);
			}else if(requestCode == 5){
				String dest = data.getStringExtra("result");
				edittextPublishcarsEnding.setText(dest);
			}
		}
	}
	/**
	 * 弹出车型展示对话框
	 */
	 private void showWheelDialog(){
		 if(cartypeList.length != 0 && carlengthList.length != 0 && caramountList.length != 0){
		 }
		
		 // Shows the dialog at the bottom of the screen, raised by params.y (50 pixels), with
		 // three cyclic wheels for type, length and count.
		 final AlertDialog ad=new AlertDialog.Builder(context).create();
	     ad.show();
	     Window window = ad.getWindow();
	     window.setGravity(Gravity.BOTTOM);
	     WindowManager.LayoutParams params = window.getAttributes();
	     params.y = 50;
	     window.setAttributes(params);
	     window.setContentView(R.layout.dialog_imitate_wheel);
	     
	     final WheelView WV_01 = (WheelView) window.findViewById(R.id.wheelview_01);
	     final WheelView WV_02 = (WheelView) window.findViewById(R.id.wheelview_02);
	     final WheelView WV_03 = (WheelView) window.findViewById(R.id.wheelview_03);
	     WV_01.setVisibleItems(7);
	     WV_02.setVisibleItems(7);
	     WV_03.setVisibleItems(7);
	     
	     WV_01.setCyclic(true);
	     WV_02.setCyclic(true);
	     WV_03.setCyclic(true);
	     
	     // Each wheel's current index maps directly into its array, which the confirm handler
	     // relies on.
	     WV_01.setAdapter(new ArrayWheelAdapter<String>(cartypeList));
	     WV_02.setAdapter(new ArrayWheelAdapter<String>(carlengthList));
	     WV_03.setAdapter(new ArrayWheelAdapter<String>(caramountList));
	     
	     Button button_cancel = (Button) window.findViewById(R.id.button_wheelview_cancel);
	     Button button_confirm = (Button) window.findViewById(R.id.button_wheelview_confirm);
	     
		 button_confirm.setOnClickListener(new View.OnClickListener() {
			 @Override
			 public void onClick(View v) {
				// All three wheels are read only on confirm; cancel leaves the previous choice
				// intact.
				cartype = cartypeList[WV_01.getCurrentItem()];
			
				String carlengthStr = carlengthList[WV_02.getCurrentItem()];
			 	// Splits the last character off as the unit when it is 米 or 尺, so 9.6米 gives
			 	// carlength 9.6 and unit 米. Any other entry leaves carlength and lenghtunit at
			 	// their previous values.
			 	if(carlengthStr.endsWith("米")||carlengthStr.endsWith("尺")){
			 		carlength = carlengthStr.substring(0,carlengthStr.length()-1);
			 		lenghtunit = carlengthStr.substring(carlengthStr.length()-1,carlengthStr.length());
			 	}
			 	
			 	car_num = caramountList[WV_03.getCurrentItem()];
			 	// Strips the 辆 suffix so only the number is sent: 2辆 becomes 2, and the display
			 	// text below adds 辆 back.
			 	if(car_num.endsWith("辆")){
			 		car_num = car_num.substring(0, car_num.length()-1);
			 	}
			 	edittextPublishcarsCartype.setText(carlength 
			 										+ lenghtunit+"  " 
			 										+ cartype+"  " 
			 										+ car_num+"辆");
			 	ad.dismiss();
			 }
		 });
		 button_cancel.setOnClickListener(new View.OnClickListener() {
			 @Override
			 public void onClick(View v) {
				 ad.dismiss();
			 }
		 });
	 }
	 
	 /**
	  * Closes the screen without submitting.
	  */
	 public void back(View view){
		finish();
	}
	 /**
	  * Unregisters the subscription made in onCreate so the finished activity no longer receives
	  * events.
	  */
	 @Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
	
	
}
