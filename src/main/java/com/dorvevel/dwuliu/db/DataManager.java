/*
 * Runs read-only queries on the shared local database, opening it before each query and closing it
 * right after. Results come back as string arrays: truck types for a name, and top-level area
 * titles.
 */
package com.dorvevel.dwuliu.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class DataManager {
	private static DataManager dataManager = null;
	private static DataDBManager dbHelper;
	private SQLiteDatabase db;

	public DataManager(Context context) {
	}

	public static DataManager getInstance(Context mContext) {
		if (dataManager == null) {
			dataManager = new DataManager(mContext);
		}
		// Refreshed on every call, but DataDBManager hands back its one shared instance, so the
		// first context given to it still decides the database path.
		dbHelper = DataDBManager.getInstance(mContext);
		return dataManager;
	}

	public String[] query(int name,String units) {
	
		db = dbHelper.openDatabase();
		Cursor cursor = db.rawQuery(
				"select type from  truck where name=? order by sort asc",
				new String[] { name+"" });
		String[] item = new String[cursor.getCount()];
		// On zero rows an empty array is returned.
		if (cursor.getCount() != 0) {
			cursor.moveToFirst();
			for (int i = 0; i < cursor.getCount(); i++) {
				// Each type gets the units suffix appended, e.g. a type of "4.2" with units "m"
				// yields "4.2m".
				item[i] = (cursor.getString(cursor.getColumnIndex("type"))+units);
				cursor.moveToNext();
			}
		}
		cursor.close();
		dbHelper.closeDatabase();
	
		return item;
	}
   //查询省份
    public String[] getProvince(){
    	db = dbHelper.openDatabase();
    	Cursor cur= db.rawQuery(
    			" SELECT titles FROM sys_area  where reid=0;" , null);
    	// Fixed at 34 slots; the cursor position indexes it directly, so slots past the last row
    	// stay null.
    	String[] provinces=new String[34];
        while (cur.moveToNext()) {
        	provinces[cur.getPosition()]=cur.getString(0);
         }
        cur.close();
        dbHelper.closeDatabase();
		return provinces;
    	
		
    }

}
