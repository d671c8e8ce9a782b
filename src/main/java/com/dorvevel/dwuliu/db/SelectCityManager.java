/*
 * Looks up administrative regions in the bundled database through the shared DataDBManager. The
 * search methods read sys_area_search and return City objects directly, while the init methods
 * walk the sys_area hierarchy by parent id (reid) and post a list of MyRegion to the stored
 * handler, with what set to 1 for provinces, 2 for cities and 3 for districts. Each method opens
 * the database itself and closes the returned handle directly.
 */
package com.dorvevel.dwuliu.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.dorvevel.dwuliu.bean.City;
import com.dorvevel.dwuliu.bean.MyRegion;

import java.util.ArrayList;
import java.util.List;

public class SelectCityManager {
    
    private static DataDBManager dbManager;
	private static SelectCityManager dataManager = null;
	private String mTableName = "sys_area";
	private String mTableSearch = "sys_area_search";
	private Context context;
	private Handler handler;
	public SelectCityManager(Context context, Handler handler) {
		super();
		this.context = context;
		this.handler = handler;
		dbManager= DataDBManager.getInstance(context);
	}

	/**
	 * The handler passed here replaces the one held by the singleton, so results go to the latest
	 * caller.
	 */
	public static SelectCityManager getInstance(Context mContext, Handler handler) {
		if (dataManager == null) {
			dataManager = new SelectCityManager(mContext,handler);
		}
		dataManager.context = mContext;
		dataManager.handler = handler;
		// Re-fetched each time, but DataDBManager returns its single instance, so the first
		// context still governs the database path.
		dbManager= DataDBManager.getInstance(mContext);
		return dataManager;
	}

	public City getCityById(String id) {
		City info=new City();
		// An empty id returns a City with no fields set, without touching the database.
		if(id.length()==0) {
			return info;
		}
		SQLiteDatabase db = dbManager.openDatabase();
		try{
			String sql="SELECT * FROM "+mTableSearch+" WHERE id=?";
			Cursor cursor = db.rawQuery(sql, new String[] { id });
			while(cursor.moveToNext()){
				info.setRegionId(cursor.getString(cursor.getColumnIndexOrThrow("id")));
				info.setCity(cursor.getString(cursor.getColumnIndex("area")));
				info.setPinyin(cursor.getString(cursor.getColumnIndex("area_pinyin")));
				// Only the first matching row is read; any exception is printed and the possibly
				// empty City is still returned.
				break;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		db.close();
		return info;
	}
	
	
	
	public List<City> getCityByIdArr(String[] id) {
		List<City> listinfo=new ArrayList<City>();
		if(id.length==0) {
			return listinfo;
		}
		SQLiteDatabase db = dbManager.openDatabase();
		// One query per id; ids with no row are skipped, so the result can be shorter than the
		// input, e.g. ["a","b"] with only "b" present gives one City. Order follows the input
		// array.
		for(int i=0;i<id.length;i++){
		try{
			String sql="SELECT * FROM "+mTableSearch+" WHERE id=?";
			Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(id[i]) });
			while(cursor.moveToNext()){
				
			     City info=new City();
				 info.setRegionId(cursor.getString(cursor.getColumnIndexOrThrow("id")));
				 info.setCity(cursor.getString(cursor.getColumnIndex("area")));
				 info.setPinyin(cursor.getString(cursor.getColumnIndex("area_pinyin")));
				 listinfo.add(info);
				// Stops after the first row so each id contributes at most one City.
				break;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		}
		db.close();
		return listinfo;
	}

	
	
	public List<City> getAllCityInfo(String textStr,boolean bshowprovince) {
	
		List<City> listinfo=new ArrayList<City>();
		if(textStr.length()==0){
		   return listinfo;
		}
		SQLiteDatabase db = dbManager.openDatabase();
		try{
			String sql="";
			// The text is wrapped for substring matching, e.g. "bj" becomes "%bj%", and the same
			// pattern is bound to all three placeholders.
			String pattern = "%"+textStr+"%";
			 if(bshowprovince)
	            {
			    sql = "SELECT * FROM " + mTableSearch + " WHERE area_pinyin like ?" + " or area like ?"+" or area_pinyin_full like ?";
	            }else
	            {
	              // Without provinces, the same three-column match is further limited to rows
	              // whose area contains a dot; LIKE treats the dot literally.
	              sql = "SELECT * FROM " + mTableSearch + " WHERE (area_pinyin like ?" +" or area_pinyin_full like ?"+" or area like ?) and area  like '%.%'";
	            }
			Cursor cursor = db.rawQuery(sql, new String[] { pattern, pattern, pattern });
			while(cursor.moveToNext()){
				 City info=new City();
				 info.setRegionId(cursor.getString(cursor.getColumnIndexOrThrow("id")));
				 info.setCity(cursor.getString(cursor.getColumnIndex("area")));
				 info.setPinyin(cursor.getString(cursor.getColumnIndex("area_pinyin")));
				 listinfo.add(info);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		db.close();
		return listinfo;
	}

	public void initProvince() {
		SQLiteDatabase db = dbManager.openDatabase();
		ArrayList<MyRegion> list=new ArrayList<MyRegion>();
		try{
			// Top-level rows have reid '0'. The message is sent after the catch, so even a failed
			// query posts an empty list with what 1.
			String sql="SELECT id,name FROM "+mTableName+" WHERE reid='0'";
			Cursor cursor = db.rawQuery(sql, null);
			while(cursor.moveToNext()){
				MyRegion myListItem = new MyRegion();
				myListItem.setId(cursor.getString(0));
				myListItem.setName(cursor.getString(1));
				list.add(myListItem);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		db.close();
		Message msg = new Message();
		msg.what = 1;
		msg.obj = list;
		handler.sendMessage(msg);
	}
	
	
	public void initCities(String reid) {
       SQLiteDatabase db = dbManager.openDatabase();
       ArrayList<MyRegion> list = new ArrayList<MyRegion>();
      
       try {
           String sql = "SELECT id,name FROM " + mTableName + " WHERE reid=?";
            Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(reid) });
           
           while (cursor.moveToNext()) {
                MyRegion myListItem = new MyRegion();
                myListItem.setId(cursor.getString(0));
                myListItem.setName(cursor.getString(1));
                list.add(myListItem);
            }  
            // Closing and sending happen inside the try, so on an exception no what-2 message is
            // posted.
            db.close();
           Message msg = new Message();
            msg.what = 2;
            msg.obj = list;
            handler.sendMessage(msg);
        } catch (Exception e) {
            e.printStackTrace();
       }
    }

	
	public void initDistricts(String reid) {
		SQLiteDatabase db = dbManager.openDatabase();
		Log.e("AIITEC", "reid="+reid);
		ArrayList<MyRegion> list=new ArrayList<MyRegion>();
		try{
			String sql="SELECT id,name FROM "+mTableName+" WHERE reid=?";
			Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(reid) });
			while(cursor.moveToNext()){
				System.out.println("cursor.getString(0)"+cursor.getString(0)+"cursor.getString(1)"+cursor.getString(1));
				MyRegion myListItem = new MyRegion();
				String id = cursor.getString(0);
				myListItem.setId(id);
				// the row whose id equals its parent id stands for the whole city
				if(id.equalsIgnoreCase(reid)){
					myListItem.setName("全市");	
				}
				else{
					myListItem.setName(cursor.getString(1));
				}
				list.add(myListItem);
			}
			// As in initCities, an exception means no what-3 message is posted.
			db.close();
			Message msg = new Message();
			msg.what = 3;
			msg.obj = list;
			handler.sendMessage(msg);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
}
