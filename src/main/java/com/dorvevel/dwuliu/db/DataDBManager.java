/*
 * Copies the bundled dywl.db asset into the app's database path when FileUtil judges the target
 * file invalid, then opens it, handing out one shared manager. The context given to the first
 * getInstance call is the one kept; later callers get that same instance and their context is
 * ignored. Each openDatabase call replaces the stored handle that closeDatabase closes.
 */
package com.dorvevel.dwuliu.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.dorvevel.dwuliu.utils.FileUtil;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class DataDBManager {

	/**缓存大小为 400000Byte*/
	private final int BUFFER_SIZE = 400000;
	/**数据库名称*/
	public static final String DB_NAME = "dywl.db";
	/**数据库存放路径*/
	public static  String DB_PATH;
    private static DataDBManager dBManager = null;
    private  SQLiteDatabase database;
    private Context context;

    public DataDBManager(Context context) {
        this.context = context;
        DB_PATH = FileUtil.getDbPath(context);
    }
    
    public synchronized static DataDBManager getInstance(Context mContext){
        if(dBManager == null){
            dBManager = new DataDBManager(mContext);
        }
        return dBManager;
    }
    
    public synchronized SQLiteDatabase openDatabase() {
        database = openDatabase(DB_PATH + DB_NAME);
        return database;
	}
    
    
	private SQLiteDatabase openDatabase(String dbfile) {
		SQLiteDatabase database = null;
		try {
			
			// The asset is copied only when this check fails, so an existing file that passes is
			// opened as is and not overwritten.
			if(!FileUtil.isValidAttach(dbfile, false)){
             InputStream is = context.getAssets().open("dywl.db");
             FileOutputStream fos = new FileOutputStream(dbfile);
             byte[] buffer = new byte[BUFFER_SIZE];
             int count = 0;
             while ((count = is.read(buffer)) > 0) {
                 fos.write(buffer, 0, count);
             }
             fos.close();
             is.close();
            }
			database = SQLiteDatabase.openOrCreateDatabase(dbfile, null);

		} catch (FileNotFoundException e) {
			Log.e("Database", "File not found");
			e.printStackTrace();
		} catch (IOException e) {
			Log.e("Database", "IO exception");
			e.printStackTrace();
		}
		// Null comes back when copying throws an IOException, and the public openDatabase then
		// hands that null to its caller.
		return database;
	}
	
	/**
	 * 关闭数据库
	 */
	public void closeDatabase() {
        // Closes whatever openDatabase last stored, so it must follow at least one openDatabase
        // call.
        database.close();
	}
}
