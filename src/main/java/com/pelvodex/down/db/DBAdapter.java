/*
 * Keeps resume points for downloads in one SQLite table: one row per pair of download id and data
 * type, with ten position columns for worker threads plus a finish flag. open must run first,
 * since db stays null until then. Reads and writes lock on the static obj, so every adapter
 * instance shares that lock; most also lock the instance, and where both are taken the instance
 * lock comes first. Positions are fetched as an array, written one column at a time by index, and
 * reset by deleting and re-inserting the row.
 */
package com.pelvodex.down.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.pelvodex.down.FileDownloadThread;
import com.pelvodex.down.util.LogManager;

public class DBAdapter {
	
	/**
	 * Raising this value makes onUpgrade drop the table, so every saved position is lost on the
	 * next open.
	 */
	public static final int DB_VERSION = 34;

	public static final String DB_NAME = "pelvodex_downlaod_jar_thread";
	
	public static final String DB_TABLE = "thread_downlaod_info";
	
	public static final String KEY_ID = "_id";
	
	public static final String KEY_NEWSID = "news_id";

	public static final String KEY_DATA_TYPE = "data_type";

	public static final String KEY_POSITION_ONE = "position_one";

	public static final String KEY_POSITION_TWO = "position_two";

	public static final String KEY_POSITION_THREED = "position_threed";

	public static final String KEY_POSITION_FOUR = "position_four";

	public static final String KEY_POSITION_FIVE = "position_five";

	public static final String KEY_POSITION_SIX = "position_six";

	public static final String KEY_POSITION_SEVEN = "position_seven";

	public static final String KEY_POSITION_EIGHT = "position_eight";

	public static final String KEY_POSITION_NINE = "position_nine";

	public static final String KEY_POSITION_TEN = "position_ten";

	public static final String KEY_FINISH = "load_finish";
	
	public static final String KEY_DATE = "operation_time";
	
	public static final String DATA_TYPE_APK = "1";

	public static final String DATA_TYPE_MPK = "2";
		
	/**
	 * These are the values stored in load_finish. onCreate's column default of 0 matches DEFAULE,
	 * and isDownFinish looks only for FINISH.
	 */
	public static final  int DEFAULE = 0;
	
	public static final  int NOT_FINISH = 1;
	
	public static final  int FINISH = 2;
	
	/**
	 * Index i names the column for thread i, and resetThreadData indexes it directly, so thread
	 * ids must lie in 0 to 9.
	 */
	public final String[] KEY = new String[] { KEY_POSITION_ONE,
		KEY_POSITION_TWO,  KEY_POSITION_THREED,
		KEY_POSITION_FOUR, KEY_POSITION_FIVE, KEY_POSITION_SIX,
		KEY_POSITION_SEVEN, KEY_POSITION_EIGHT, KEY_POSITION_NINE,
		KEY_POSITION_TEN };
	
	/**外部数据库数据库锁对象*/
	public static final Object obj = new Object();
	
	/**辅助类*/
	public DbOpenHelper dbOpenHelper = null;

	/**
	 * Null before open and after close.
	 */
	public SQLiteDatabase db;

	public final Context context;

	/**
	 * 构造方法
	 * @param _context 上下文
	 */
	public DBAdapter(Context _context) {
		context = _context;
	}

	/**
	 * 日志错误信息管理方法
	 * @param e  异常错误
	 */
	private void logError(Throwable e) {
		LogManager.L(e);
	}
	
	/**
	 * 将值转为SQL字符串字面量，null保持为null
	 * @param value 值
	 * @return String 转义后的字面量
	 */
	private String quote(String value) {
		// Wraps the value in single quotes and doubles any quote inside it, so a'b becomes 'a''b'.
		// A null becomes the bare word null, and news_id=null matches no row in SQL.
		return value == null ? "null" : DatabaseUtils.sqlEscapeString(value);
	}
	
	/**
	 * 获取条件语句 SQLite里的Where子句
	 * @param name 名称
	 * @param dataType  类型
	 * @return String 结果值
	 */
	private String getWhereClause(String name, String dataType) {
		// Builds, for example, news_id='42' and data_type='1', with both values passed through
		// quote.
		return KEY_NEWSID + "=" + quote(name) + " and " + KEY_DATA_TYPE + "="
				+ quote(dataType);
	}
	
	/**
	 * 获取条件语句 SQLite里的Where子句
	 * @param name  名称
	 * @param dataType 类型
	 * @param i 完成状态值
	 * @return  String 结果值
	 */
	private String getWhereClause(String name, String dataType, int i) {
		// Adds a load_finish test with the number written directly into the clause.
		return KEY_NEWSID + "=" + quote(name) + " and " + KEY_DATA_TYPE + "="
				+ quote(dataType) + " and " + KEY_FINISH + "=" + i;
	}
	
	/**
	 * 线程安全 添加操作
	 * @param newsId 下载体id
	 * @param dataType  类型
	 * @return  long 操作
	 */
	private synchronized long insert(String newsId, String dataType) {
		// Sets only the id, type and time; every position column and load_finish take the table
		// default of 0. Returns the new row id, or -1 if SQLite rejects the row. Both callers
		// already hold this monitor, and the lock is reentrant, so they do not block here.
		ContentValues contentValues = new ContentValues();
		contentValues.put(KEY_NEWSID, newsId);
		contentValues.put(KEY_DATE, System.currentTimeMillis());
		contentValues.put(KEY_DATA_TYPE, dataType);
		long state = db.insert(DB_TABLE, null, contentValues);
		LogManager.L("数据添加 " + state);
		return state;
	}
	
	/**
	 * 关闭数据库连接
	 */
	public void close() {
		// Nulls db after closing so a second close does nothing.
		if (db != null) {
			db.close();
			db = null;
		}
	}

	/**
	 * 线程安全删除所有数据
	 * @return 删除的行数，失败返回-1
	 */
	public long deleteAllData() {
		// Clears the rows of every download id. The -1 marks a failure, since a real row count is
		// never negative.
		synchronized(obj) {
			try {
				return db.delete(DB_TABLE, null, null);
			} catch (Exception e) {
				return -1;
			}
		}
	}
	
	/**
	 * 获得唯一id下载的各线程下载位置
	 * @param newsId 下载体id
	 * @param dataType 类型
	 * @return long[11]数组
	 */
	public synchronized long[] getDownloadPositionById(String newsId, String dataType) {
		synchronized(obj) {
			// Slots 0 to 9 hold thread positions and slot 10 holds the load_finish value; all
			// start at 0.
			long position[] = new long[11];
			try {
				Cursor c = db.query(DB_TABLE, new String[] { KEY_POSITION_ONE,
						KEY_POSITION_TWO, KEY_POSITION_THREED,
						KEY_POSITION_FOUR, KEY_POSITION_FIVE, KEY_POSITION_SIX,
						KEY_POSITION_SEVEN, KEY_POSITION_EIGHT,
						KEY_POSITION_NINE, KEY_POSITION_TEN, KEY_FINISH },
						getWhereClause(newsId, dataType), null, null, null,
						null);
				// With no row yet, one is created so that later resetThreadData updates have a row
				// to change, and the zeros are returned as the starting positions.
				if (c.getCount() == 0 || !c.moveToFirst()) { 
					c.close();
					insert(newsId, dataType);
					return position;
				}
				position[0] = c.getLong(c.getColumnIndex(KEY_POSITION_ONE));
				position[1] = c.getLong(c.getColumnIndex(KEY_POSITION_TWO));
				position[2] = c.getLong(c.getColumnIndex(KEY_POSITION_THREED));
				position[3] = c.getLong(c.getColumnIndex(KEY_POSITION_FOUR));
				position[4] = c.getLong(c.getColumnIndex(KEY_POSITION_FIVE));
				position[5] = c.getLong(c.getColumnIndex(KEY_POSITION_SIX));
				position[6] = c.getLong(c.getColumnIndex(KEY_POSITION_SEVEN));
				position[7] = c.getLong(c.getColumnIndex(KEY_POSITION_EIGHT));
				position[8] = c.getLong(c.getColumnIndex(KEY_POSITION_NINE));
				position[9] = c.getLong(c.getColumnIndex(KEY_POSITION_TEN));
				position[10] = c.getLong(c.getColumnIndex(KEY_FINISH));
				c.close();
			} catch (Exception e) {
				logError(e);
			}
			return position;
		}
	}
	
	/**
	 * 判断下载id在数据库中是否已标记为下载完成
	 * @param newsId 下载体id
	 * @param dataType 类型
	 * @return boolean
	 */
	public boolean isDownFinish(String newsId, String dataType) {
		synchronized(obj) {
			// Only rows whose load_finish equals FINISH (2) are selected, so a row at 0 or 1 reads
			// as not finished. Only whether a row exists matters; the column values are never
			// read.
			Cursor c = db.query(DB_TABLE, new String[] { KEY_POSITION_ONE,
					KEY_POSITION_TWO, KEY_POSITION_THREED, KEY_POSITION_FOUR,
					KEY_POSITION_FIVE, KEY_POSITION_SIX, KEY_POSITION_SEVEN,
					KEY_POSITION_EIGHT, KEY_POSITION_NINE, KEY_POSITION_TEN,
					KEY_FINISH }, getWhereClause(newsId, dataType,
					DBAdapter.FINISH), null, null, null, null);
			if (c.getCount() == 0 || !c.moveToFirst()) { 
				c.close();
				return false;
			}
			c.close();
			return true;
		}
	}
	
	/**
	 * 判断下载id在数据库中是否存在记录
	 * @param newsId 下载体id
	 * @param dataType 类型
	 * @return boolean
	 */
	public synchronized boolean isExist(String newsId, String dataType) {
		synchronized(obj) {
			// Same query without the finish test, so any row for the pair counts.
			Cursor c = db.query(DB_TABLE, new String[] { KEY_POSITION_ONE,
					KEY_POSITION_TWO, KEY_POSITION_THREED, KEY_POSITION_FOUR,
					KEY_POSITION_FIVE, KEY_POSITION_SIX, KEY_POSITION_SEVEN,
					KEY_POSITION_EIGHT, KEY_POSITION_NINE, KEY_POSITION_TEN,
					KEY_FINISH }, getWhereClause(newsId, dataType), null, null, null,
					null);
			if (c.getCount() == 0 || !c.moveToFirst()) { 
				c.close();
				return false;
			}
			c.close();
			return true;
		}
	}
	
	/**
	 * 数据库打开操作 若可写数据库打开失败 直接读打开 如果打开失败  则递归调取本方法
	 */
	public void open() {
		// The helper is created only once; later calls do nothing while it is set.
		if (dbOpenHelper ==  null) {
			dbOpenHelper = new DbOpenHelper(context, DB_NAME, null,
				DB_VERSION);
			try {
				db = dbOpenHelper.getWritableDatabase();
			} catch (SQLiteException ex) {
				try {
					// Falls back to a read-only handle, so later writes through db may fail.
					db = dbOpenHelper.getReadableDatabase();
				} catch (Exception e) {
					LogManager.L(e);
					open();
				}
			}
		}
	}
	
	/**
	 * 数据更新
	 * @param newsId  下载体id
	 * @param dataType  数据类型
	 */
	public synchronized void resetData(String newsId, String dataType) {
		synchronized(obj){
			try {
				// Deleting and then inserting brings every position and load_finish back to 0. If
				// the delete throws, the insert is skipped.
				db.delete(DB_TABLE, getWhereClause(newsId, dataType), null);
				insert(newsId, dataType);
			} catch (Exception e) {
				LogManager.L(e);
			}
		}
	}

	/**
	 * 更新指定线程的下载位置
	 * @param position  点位值
	 * @param newsId  下载体id
	 * @param dataType 数据类型
	 * @param id 线程序号
	 * @param thread 下载线程
	 * @return boolean 结果
	 */
	public synchronized boolean resetThreadData(long position, String newsId,
			String dataType, int id, FileDownloadThread thread) {
		try {
			// A cancelled thread writes nothing and gets false, so the last position stored for it
			// stays as it was.
			if (thread.isCancle()) {
				return false;
			}
			synchronized(obj) {
				db.beginTransaction();
				// Only the column name is pasted into the SQL, taken from KEY by index; the
				// position and both keys are bound as arguments. For id 2 this sets
				// position_threed.
				String sql = "update " + DB_TABLE + " set " + KEY[id]
						+ " =  ? where " + KEY_NEWSID + "=?" + " and "
						+ KEY_DATA_TYPE + "=?";
				Object[] args = { position, newsId, dataType };
				db.execSQL(sql, args);
				db.setTransactionSuccessful();
				db.endTransaction();
			}
			return true;
		} catch (Exception e) {
			logError(e);
			db.endTransaction();
			return false;
		}
	}
	
	/**
	 * 数据状态更新
	 * @param state 状态值
	 * @param newsId 下载体id
	 * @param dataType 数据类型
	 * @return 是否更新成功
	 */
	public synchronized boolean updateThreadState(int state, String newsId,
			String dataType) {
		synchronized(obj) {
			try {
				db.beginTransaction();
				// Any int is accepted; the stored value is read back as finished only when it
				// equals FINISH.
				String sql = "update " + DB_TABLE + " set " + KEY_FINISH
						+ " =? where " + KEY_NEWSID + "=?" + " and "
						+ KEY_DATA_TYPE + "=?";
				Object[] args = { state, newsId, dataType };
				db.execSQL(sql, args);
				db.setTransactionSuccessful();
				db.endTransaction();
				return true;
			} catch (Exception e) {
				logError(e);
				db.endTransaction();
				return false;
			}
		}
	}
	
	
	/**
	 * 数据库辅助类
	 *
	 */
	public class DbOpenHelper extends SQLiteOpenHelper {
		
		public DbOpenHelper(Context context, String name,
				SQLiteDatabase.CursorFactory factory, int version) {
			super(context, name, factory, version);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Positions and load_finish default to 0, so a freshly inserted row reads as all zeros
			// and not finished.
			db.execSQL("create table "
					+ DB_TABLE
					+ " ("
					+ KEY_ID
					+ " integer primary key autoincrement, "
					+ KEY_NEWSID
					+ " text not null, "
					+ KEY_DATA_TYPE
					+ " text not null, "
					+ KEY_POSITION_ONE
					+ " integer default 0,"
					+ KEY_POSITION_TWO
					+ " integer default 0,"
					+ KEY_POSITION_THREED
					+ " integer default 0,"
					+ KEY_POSITION_FOUR
					+ " integer default 0,"
					+ KEY_POSITION_FIVE
					+ " integer default 0,"
					+ KEY_POSITION_SIX
					+ " integer default 0,"
					+ KEY_POSITION_SEVEN
					+ " integer default 0,"
					+ KEY_POSITION_EIGHT
					+ " integer default 0,"
					+ KEY_POSITION_NINE
					+ " integer default 0,"
					+ KEY_POSITION_TEN
					+ " integer default 0,"
					+ KEY_FINISH
					+ " integer default 0,"
					+ KEY_DATE + " DataTime  );");
			LogManager.L("创建数据库表 " + DB_TABLE);
			}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Old rows are dropped, not migrated: an upgrade from any older version rebuilds an
			// empty table.
			db.execSQL("DROP TABLE IF EXISTS " + DB_TABLE);
			LogManager.L("删除旧版数据库，重新创建 " + DB_TABLE);
			onCreate(db);
		}

	}

}
