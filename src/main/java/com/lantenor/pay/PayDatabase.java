/*
 * Stores pending payment records in a local SQLite table keyed by payment ID, with every field
 * kept as text. The constructor opens the writable database through the inner helper, which
 * creates the table on first open. insertOrder adds a row, deleteOrder removes one by payment ID,
 * and queryAllOrder reads all rows back as TxData objects. close releases the helper, so it should
 * come after the last of these calls.
 */
package com.lantenor.pay;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class PayDatabase {
	
	private SQLiteDatabase mDb;
	private DatabaseHelper mDatabaseHelper;
	
	private static final String DATABASE_NAME = "db_payonline.db";
	private static final int DATABASE_VERSION = 1;
	
	private static final String PAYMENT_ID_COL = "paymentid";
	private static final String ORDER_ID_COL = "orderID";
	private static final String RESULT_CODE_COL = "resultcode";
	private static final String GAME_CODE_COL = "gamecode";
	private static final String NOSIGN_DATA_COL = "noSignData";
	private static final String SIGN_DATA_COL = "sign";
	
	// 这些都是咱自己数据库中的字段,如果数据库要改版这里也要相应改
	private static final String[] HISTORY_COLUMNS = {
		PAYMENT_ID_COL,ORDER_ID_COL,RESULT_CODE_COL,GAME_CODE_COL,NOSIGN_DATA_COL,SIGN_DATA_COL
	};
	
	private static final String PURCHASE_HISTORY_TABLE_NAME="tb_huawei";
	
	private class DatabaseHelper extends SQLiteOpenHelper {//factory==null
		public DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			createPurchaseTable(db);//第一次需要建数据库执行建表
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// With DATABASE_VERSION at 1 this branch does not run, since onUpgrade is only called
			// when the version rises; raising the version drops the table, and every stored row
			// with it, before recreating it.
			if(newVersion!=1) {//如果VERSION有更新就删表
				db.execSQL("DROP TABLE IF EXISTS "+PURCHASE_HISTORY_TABLE_NAME);
				createPurchaseTable(db);
			}
		}
		
		private void createPurchaseTable(SQLiteDatabase db) {
			// paymentid is the primary key, so no two rows can share a payment ID.
			db.execSQL("CREATE TABLE "+PURCHASE_HISTORY_TABLE_NAME+"("+
					PAYMENT_ID_COL
					+" TEXT PRIMARY KEY ,"
					+ORDER_ID_COL
					+" TEXT, "
					+RESULT_CODE_COL
					+ " TEXT, "
					+GAME_CODE_COL
					+ " TEXT, "
					+NOSIGN_DATA_COL
					+" TEXT, "
					+SIGN_DATA_COL
					+" TEXT )");
		}
	}
	public PayDatabase(Context context)
	{
		try {
			mDatabaseHelper = new DatabaseHelper(context);
			// If opening fails, the exception is only printed and mDb stays null.
			mDb = mDatabaseHelper.getWritableDatabase();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	public void close(){
		mDatabaseHelper.close();
	}
	
	public void insertOrder(String paymentid, String orderID, String resultcode, String gamecode, String noSignData, String sign)
	{
		ContentValues values = new ContentValues();
		values.put(PAYMENT_ID_COL,paymentid);
		values.put(ORDER_ID_COL,orderID);
		values.put(RESULT_CODE_COL,resultcode);
		values.put(GAME_CODE_COL,gamecode);
		values.put(NOSIGN_DATA_COL,noSignData);
		values.put(SIGN_DATA_COL,sign);
		// A second insert with an existing paymentid breaks the primary key; SQLiteDatabase.insert
		// then logs the error and returns -1 instead of throwing, and the stored row stays as it
		// was.
		mDb.insert(PURCHASE_HISTORY_TABLE_NAME, null,values);
	}
	
	public void deleteOrder(String paymentid)
	{
		// The ID is bound as a parameter, so it is matched literally; an unknown ID deletes
		// nothing.
		mDb.delete(PURCHASE_HISTORY_TABLE_NAME, PAYMENT_ID_COL+"=?", new String[]{paymentid});
	}
	
	public synchronized List<TxData> queryAllOrder()  //同步方法
	{  
		Cursor cursor = null;  
		cursor = mDb.query(PURCHASE_HISTORY_TABLE_NAME, HISTORY_COLUMNS, null, null, null, null, null, null);  
		// Returns an empty list when the table has no rows, but null when the cursor is null or
		// reading a row throws; the finally block closes the cursor in both cases.
		if (cursor == null) return null;  
		try {
			List<TxData> infoList = new ArrayList<TxData>();
			while(cursor.moveToNext())  
			{
				TxData postingInfo = new TxData();
				// Indexes 0 to 5 follow the order of HISTORY_COLUMNS passed to the query, so
				// reordering that array changes which field each value lands in.
				postingInfo.paymentid = cursor.getString(0);
				postingInfo.orderID = cursor.getString(1);
				postingInfo.resultcode = cursor.getString(2);  
				postingInfo.gamecode = cursor.getString(3);
				postingInfo.noSignData = cursor.getString(4);
				postingInfo.sign = cursor.getString(5);
	
				infoList.add(postingInfo);
			}
			return infoList;
		} catch (Exception e) {
			e.printStackTrace();
			
		}
		
		finally
		{ 
			if (cursor != null) cursor.close(); 
		}
		
		return null; 
	} 
	
	/**
	 * Holder for one table row; the package-private constructor limits creation to this package,
	 * as in queryAllOrder.
	 */
	protected static class TxData
	{
		
		public String paymentid;
		public String orderID;
		public String resultcode;
		public String gamecode;
		public String noSignData;
		public String sign;
		
		TxData() {
		}

		@Override
		public String toString() {
			return "TxData [paymentid=" + paymentid + ", orderID=" + orderID + ", resultcode="
					+ resultcode + ", gamecode=" + gamecode + ", noSignData=" + noSignData + ", sign=" + sign
					+ "]";
		}

	}

	
}
