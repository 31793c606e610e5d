package com.velvono.app.notificationsList;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.text.SimpleDateFormat;
import java.util.Date;

public class MyDatabaseHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "MyTdeskDb";
    private static final int SCHEMA = 1;
    static final String TABLE = "notifications";
    public static final String UID="_id";
    private static final String UC_STATUS = "status";
    private static final String UC_PRIORITY = "priority";
    private static final String UC_PIC = "pic";
    private static final String UC_TYPE = "type";
    private static final String UC_TITLE = "title";
    private static final String UC_MESSAGE = "message";
    private static final String UC_ACTION_DESTINATION = "action_destination";
    private static final String UC_CREATED_AT = "created_at";

    public MyDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, SCHEMA);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String newTableQueryString = "CREATE TABLE "+TABLE+" ("+
                UID+" INTEGER PRIMARY KEY AUTOINCREMENT,"+
                UC_STATUS+" INTEGER, "+
                UC_PRIORITY+" INTEGER, "+
                UC_PIC+" TEXT, "+
                UC_TYPE+" TEXT, "+
                UC_TITLE+" TEXT, "+
                UC_MESSAGE+" TEXT, "+
                UC_ACTION_DESTINATION+" TEXT, "+
                UC_CREATED_AT+" TEXT);";
        db.execSQL(newTableQueryString);
    }

    @SuppressLint("Recycle")
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " +TABLE);
        onCreate(db);
    }

    public void addnotif(int status,int priority,String pic, String type,String title,String message,String actionDestination)
    {
        ContentValues values=new ContentValues(5);
        values.put(UC_STATUS,status);
        values.put(UC_PRIORITY,priority);
        values.put(UC_PIC,pic);
        values.put(UC_TYPE,type);
        values.put(UC_TITLE,title);
        values.put(UC_MESSAGE,message);
        values.put(UC_ACTION_DESTINATION,actionDestination);
        String date = new SimpleDateFormat("dd-MM-yyyy").format(new Date());
        values.put(UC_CREATED_AT,date);
        SQLiteDatabase db=this.getWritableDatabase();
        db.insert(TABLE,UC_STATUS,values);
    }

    @SuppressLint("Recycle")
    public Cursor getnotif()
    {
        SQLiteDatabase db=this.getReadableDatabase();
        return db.rawQuery("select * from "+TABLE+" order by ROWID DESC",null);
    }

    @SuppressLint("Recycle")
    public Long getlastnotif_id()
    {
        SQLiteDatabase db=this.getReadableDatabase();
        try (Cursor c = db.rawQuery("SELECT ROWID from "+TABLE+" order by ROWID DESC limit 1", null)) {
            if (c != null && c.moveToFirst()) {
                return c.getLong(0);
            }
        }
        return null;
    }

    public void updatenotif(Long id, Integer status){
        ContentValues values= new ContentValues();
        values.put(UC_STATUS, status);
        SQLiteDatabase db=this.getWritableDatabase();
        db.update(TABLE, values,UID+"="+id, null);
    }

    public void deletenotif(Integer id)
    {
        SQLiteDatabase db = this.getReadableDatabase();
        String sql = UID+"=?";
        String[] args={String.valueOf(id)};
        db.delete(TABLE, sql, args);
    }

    public void delete_all_filtered(String status)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("DELETE FROM "+TABLE+" WHERE status= ?", new Object[]{status});
    }

    public void mark_all_seen()
    {
        ContentValues values= new ContentValues();
        values.put(UC_STATUS, "0");
        SQLiteDatabase db=this.getWritableDatabase();
        db.update(TABLE, values,null, null);
    }

    public int getunreadcount()
    {
        SQLiteDatabase db=this.getReadableDatabase();
        Cursor cursor= db.rawQuery("SELECT  * FROM "+TABLE+" WHERE status= '1'",  null);
        int count=cursor.getCount();
        cursor.close();
        return count;
    }
}
