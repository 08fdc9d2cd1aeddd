/*
 * Keeps a local SQLite store for promotions with three tables: a key-to-blob resource cache with
 * expiry times, a promotion cache, and per-ad-space visibility rows. Each public method opens its
 * own database handle, runs one statement, and closes the handle in finally. Failures are logged
 * through Tracer and never rethrown, so callers get -1, null, an empty list or true instead.
 * Resource keys are URL-encoded before they are stored and again before lookup, so both sides
 * agree on the stored form.
 */
package com.pridalio.android.analytics.promotion.model.dao;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.pridalio.android.analytics.common.utils.Tracer;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class PromotionSQLHelper extends SQLiteOpenHelper
{
	private static final String TAG = "PromotionSQLHelper";
	
	private static final int DATABASE_VERSION = 1;
	private static final String DATABASE_NAME = "PROMOTION_DATA.db";
	
	private static final String KEY_ID = "key";
	private static final String KEY_RESOURCE = "resource";
	private static final String KEY_EXPIRE = "expire";
	
	/**
	 * Turns the current time into text so it can be compared with the expire column. setTimeZone
	 * in the constructor makes this UTC.
	 */
	SimpleDateFormat mFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	
	@SuppressLint("SimpleDateFormat")
	public PromotionSQLHelper(Context context)
	{
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		
		mFormatter.setTimeZone(TimeZone.getTimeZone("UTC"));
	}
	
	private void cleanupExpiredResourceCache()
	{
		// Rows are removed by text comparison. This matches time order only if expire values were
		// written in this same zero-padded UTC pattern, with the largest unit first.
		Date date = Calendar.getInstance().getTime();
		
		SQLiteDatabase db = null;
		
		try
		{
			db = this.getWritableDatabase();
			
			// Remove cached items.
			String table = "ResourceCache";
			String whereClause = "expire < ?";	
			String[] whereArgs = new String[]{String.valueOf(mFormatter.format(date))};
			
			db.delete(table, whereClause, whereArgs);
		}
		catch (SQLException e)
		{
			Tracer.error(TAG, e.getMessage());
		}
		catch (Exception e)
		{
			Tracer.error(TAG, e.getMessage());
		}
		finally
		{
			if (db != null)
				db.close();
		}
	}
	
	public void cleanupExpiredResource()
	{
		cleanupExpiredResourceCache();
	}
	
	@Override
	public void onCreate(SQLiteDatabase db)
	{
		// 리소스 캐시
		String stmt = "CREATE TABLE IF NOT EXISTS ResourceCache" 
					+ "(seq_id INTEGER PRIMARY KEY AUTOINCREMENT, key TEXT NOT NULL, resource BLOB, expire DATE)";
		db.execSQL(stmt);

		// 프로모션 캐시
		stmt = "CREATE TABLE IF NOT EXISTS PromotionCache"
				+ "(seq_id INTEGER PRIMARY KEY AUTOINCREMENT, promotion_id INTEGER NOT NULL, json TEXT NOT NULL, expire DATE)";
		db.execSQL(stmt);
		
		// 프로모션 영역 컨트롤
		stmt = " create table if not exists promotion_visivility " 
			 + " ( adspace_name text not null primary key, "
			 + "   visible_type text not null, "
			 + "   regdate      datetime not null default CURRENT_TIMESTAMP "
			 + ")";
		db.execSQL(stmt);
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Drop older table if existed
		String stmt = "DROP TABLE IF EXISTS ResourceCache";
		db.execSQL(stmt);
		// Every cached and visibility row is lost on an upgrade, because all three tables are
		// dropped and then rebuilt.
		stmt = "DROP TABLE IF EXISTS PromotionCache";
		db.execSQL(stmt);
		stmt = "DROP TABLE IF EXISTS promotion_visivility";
		db.execSQL(stmt);

		//Creating tables again
		onCreate(db);
	}
	
	public byte[] getResource(String key)
	{
		byte[] data = null;
		
		SQLiteDatabase db = null;
		
		try
		{
			// The key is encoded the same way setResource stores it, or lookups would miss. This
			// encoding also turns a quote into an escape sequence, so it cannot end the literal.
			String searchQuery = "SELECT * FROM ResourceCache WHERE key='" + URLEncoder.encode(key, "UTF-8") + "'";
			
			db = this.getReadableDatabase();
			Cursor cursor = db.rawQuery( searchQuery, null );
			
			if ((cursor != null) && cursor.moveToFirst())
			{
				// With SELECT *, index 2 is resource, after seq_id at 0 and key at 1. Key is not
				// unique, so several rows may match. Without ORDER BY, the query does not fix
				// which row comes first.
				data = cursor.getBlob( 2 );
			}
			if (cursor != null)
				cursor.close();
		}
		catch (Exception e)
		{
			Tracer.error(TAG, "@getResource" + e.getMessage());
			
			e.printStackTrace();
		}
		finally
		{
			if (db != null)
				db.close();
		}
		
		return data;
	}
	
	/**
	 * Each call adds a new row, even for an existing key. It returns the new row id, or -1 when
	 * the insert or the encoding fails. expire should use the same pattern as mFormatter in UTC so
	 * that the cleanup compares correctly.
	 */
	public long setResource(byte[] resource, String key, String expire)
	{
		long id = -1l;
		SQLiteDatabase db = null;
		
		try
		{
			db = this.getWritableDatabase();
			
			ContentValues values = new ContentValues();
			values.put( KEY_ID, URLEncoder.encode(key, "UTF-8") );
			values.put( KEY_RESOURCE, resource );
			values.put( KEY_EXPIRE, expire );
			
			// Inserting Row
			id = db.insert( "ResourceCache", null, values );
		}
		catch(SQLException e)
		{
			Tracer.error(TAG, "@setResource" + e.getMessage());
			
		}
		catch (Exception e)
		{
			Tracer.error(TAG, "@setResource" + e.getMessage());			
		}
		finally
		{
			if (db != null && db.isOpen())
				db.close();
		}
		
		return id;
	}
	
	/**
	 * adspace_name is the primary key, so a second insert for the same name fails inside insert
	 * and returns -1. The existing row and its regdate stay as they were. To restart the timer,
	 * call deletePromotionVisivility first.
	 */
	public long addPromotionVisivility(String adspaceName, String visibleType)
	{
		long id = -1l;		
		
		SQLiteDatabase db = null;
		
		try
		{
			db = this.getWritableDatabase();
			
			ContentValues values = new ContentValues();
			values.put("adspace_name", adspaceName);
			values.put("visible_type", visibleType);
			
			// Inserting Row
			id = db.insert("promotion_visivility", null, values);
		}
		catch (Exception e)
		{
			Tracer.error(TAG, "@addPromotionVisivility" + e.getMessage());						
		}
		finally
		{
			if (db != null && db.isOpen())
				db.close();
		}
		
		return id;
	}
	
	public void deletePromotionVisivility(String adspaceName)
	{
		SQLiteDatabase db = null;
		
		try
		{
			db = this.getWritableDatabase();
			
			// Remove cached items.
			String table = "promotion_visivility";
			String whereClause = "adspace_name = ?";	
			String[] whereArgs = new String[]{ adspaceName };
			
			db.delete(table, whereClause, whereArgs);
		}
		catch (Exception e)
		{
			Tracer.error(TAG, "@deletePromotionVisivility" + e.getMessage());
		}
		finally
		{
			if (db != null)
				db.close();
		}
	}
	
	/**
	 * Each element joins name, type and regdate with "+". Because adspace_name is the primary key,
	 * the list holds at most one entry. It is empty when nothing matches or the query fails.
	 */
	public List<String> getBlockedPromotionList(String adspaceName)
	{
		SQLiteDatabase db = null;
		List<String> list = new ArrayList<String>();
		
		try 
		{
			String query = "";
			
					  query+=" select adspace_name, visible_type, regdate ";
					  query+="FROM promotion_visivility ";
					  query+=" where adspace_name = ? ";
					  
			db = this.getReadableDatabase();
			
			Cursor cursor = db.rawQuery(query, new String[]{ adspaceName } );
			
			while (cursor.moveToNext())
			{
				StringBuffer buffer = new StringBuffer();
				buffer.append( cursor.getString(0) ).append( "+" );
				buffer.append( cursor.getString(1) ).append( "+" );
				buffer.append( cursor.getString(2) );
				
				list.add( buffer.toString() );
			}
			cursor.close();
		} 
		catch (Exception e) 
		{
			Tracer.error(TAG, "@getBlockedPromotionList" + e.getMessage());
		}
		finally 
		{
			if (db != null)
				db.close();		
		}
		
		return list;
	}
	
	/**
	 * 프로모션이 보여야 하면 true,  가려져야 하면 false를 반환한다.
	 */
	public boolean isPromotionVisible(String adspaceName)
	{
		int count = 0;
		
		SQLiteDatabase db = null;
		
		try 
		{
			String query = "";
			
					  query+=" select count(1) ";
					  query+="FROM promotion_visivility ";
					  query+=" where adspace_name = ? ";
					  // A row hides the promotion if it is INVISIBLE_FOREVER, or if it is
					  // INVISIBLE_24HR and was registered less than one day ago. regdate's
					  // CURRENT_TIMESTAMP and datetime('now') are both UTC. For example, an
					  // INVISIBLE_24HR row from 25 hours ago fails the test, so it counts 0.
					  query+=" and ( visible_type = 'INVISIBLE_FOREVER' or "
					  + "       (visible_type = 'INVISIBLE_24HR' and regdate > datetime('now', '-1 day')) "
					  + "      )";
					  
			db = this.getReadableDatabase();
			
			Cursor cursor = db.rawQuery(query, new String[]{ adspaceName } );
			
			if ((cursor != null) && cursor.moveToFirst())
			{
				count = cursor.getInt( 0 );				
			}
			if (cursor != null)
				cursor.close();
		}
		catch (Exception e) 
		{
			Tracer.error(TAG, "@isPromotionVisible" + e.getMessage());
		}
		finally
		{
			if (db != null)
				db.close();
		}
		
		// A count of zero means no hiding row exists, and so does any error, since count stays 0.
		// Either way the promotion is reported visible.
		if (count > 0)
		{
			return false;
		}
		else
		{
			return true;
		}
	}
}
