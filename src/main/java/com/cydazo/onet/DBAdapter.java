package com.cydazo.onet;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Score table on SQLite. open must be called before any query or change, since db is only set
 * there, and close afterwards.
 */
public class DBAdapter {
	// satuan field (Kolom) Database Score
	public static final String KEY_ID = "id";
	public static final String KEY_NAME = "name";
	public static final String KEY_LEVEL = "level";
	public static final String KEY_SCORE = "score";

	// nama database, tabel dan versi database
	private static final String DATABASE_NAME = "dbonet";
	private static final String TABLE_NAME = "tbscore";
	/**
	 * Raising this runs onUpgrade on devices that already hold the database.
	 */
	private static final int DATABASE_VERSION = 2;

	// membuat variabel basis data
	private DatabaseHelper dbHelper;
	private SQLiteDatabase db;

	// membuat Konstruktor dari Adapter Basis Data
	public DBAdapter(Context ctx){
		this.context = ctx;
	}

	//membuat sebuah class DatabaseHelper
	private static class DatabaseHelper extends SQLiteOpenHelper{

		// membuat sebuah Konstruktor Database
		public DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		// pembuatan method onCreate() untuk Membuat tabel nilai (score) dan data-datanya
		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(
					"CREATE TABLE " +
							TABLE_NAME +" (" + KEY_ID +
							" integer primary key autoincrement, " + KEY_NAME +
							" varchar(100) not null, " + KEY_LEVEL +
							" int NOT NULL, " + KEY_SCORE +
							" int NOT NULL" +
							")"
					);
		}

		//pembuatan method onUpgrade() untuk Mengupgrade tabel nilai (score) yang lama ke nilai (score) yang baru
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// A database older than version 2 is dropped and rebuilt empty, so its scores are
			// lost.
			if (oldVersion < 2) {
				db.execSQL("DROP TABLE IF EXISTS tbscore");
				onCreate(db);
			}
		}
	}

	//konteks yang diberikan lewat konstruktor
	private final Context context; 

	//Buka dan Tutup
	//Membuka DB sama dengan variabel dbHelper menggunakan method getWritableDatabase()
	public DBAdapter open() throws SQLException{
		// Each open makes a new helper; close only closes the latest one.
		dbHelper = new DatabaseHelper(context);
		db = dbHelper.getWritableDatabase();
		return this;
	}

	//Menutup DB sama dengan variabel dbHelper menggunakan method close()
	public void close(){
		dbHelper.close();
	}

	//CRUD
	//tambah data dengan memanggil method insert()
	public long insertData(String name, int level, int score){
		ContentValues value = createContentValues(name, level, score);
		return db.insert(TABLE_NAME, null, value);
	}

	//Update data dengan memanggil method update()
	public boolean updateData(long rowId, String name, int level, int score){
		ContentValues value = createContentValues(name, level, score);
		// rowId is a long, so the where clause holds only a number. Returns true when at least one
		// row changed.
		return db.update(TABLE_NAME, value, KEY_ID + "=" + rowId, null)>0;
	}

	//Hapus data dengan memanggil method delete()
	public boolean deleteData(long rowId){
		return db.delete(TABLE_NAME, KEY_ID + "=" + rowId, null)>0;
	}

	//Data Query
	//menampilkan semua data score dengan memanggil method query()
	public Cursor getAllData(){
		// Returns name, level and score without id, highest score first. The caller closes the
		// cursor.
		return db.query(TABLE_NAME, new String[]{KEY_NAME,KEY_LEVEL, KEY_SCORE}, null, null, null, null, KEY_SCORE+" DESC");
	}
	//melihat score tertinggi dengan memanggil method rawQuery()
	public Cursor getCountData(){
		// Always one row; on an empty table max_score is null.
		return db.rawQuery("Select MAX(score) as max_score From tbscore", null);
	}
	
	//menampilkan satu data score terendah dengan memanggil method query()
		public Cursor getMinData(){
			// "Limit 1" rides in the orderBy argument, so the cursor holds only the lowest score
			// row, or none when empty. Among tied rows the one returned is not fixed.
			return db.query(TABLE_NAME, new String[]{KEY_ID,KEY_NAME,KEY_LEVEL, KEY_SCORE}, null, null, null, null, KEY_SCORE +" ASC Limit 1");
		}
		  
	//Content values menggunakan method yang disebut createContentValues()
	private ContentValues createContentValues(String name, int level, int score){
		ContentValues values = new ContentValues();
		values.put(KEY_NAME, name);
		values.put(KEY_LEVEL, level);
		values.put(KEY_SCORE, score);

		return values;
	}
}
