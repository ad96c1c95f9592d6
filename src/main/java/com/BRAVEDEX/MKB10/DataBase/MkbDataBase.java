package com.BRAVEDEX.MKB10.DataBase;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.BRAVEDEX.MKB10.Models.Mkb10;

import java.util.ArrayList;
import java.util.List;

/**
 * Manages a separate, framework-created database with its own table. It does not use the prebuilt
 * file handled by DataBaseHelperClass.
 */
public class MkbDataBase extends SQLiteOpenHelper
{

    public static final String TABLE_NAME = "mkb10_table";
    public static final String UID = "_id";
    public static final String ID_CLASS = "id_class";
    public static final String CBEG = "cbeg";
    public static final String CEND = "cend";
    public static final String DS = "ds";
    public static final String NAME_DS = "name_ds";
    public static final String CLASSMKB = "classmkb";
    public static final String MSG = "msg";

    /**
     * AUTOINCREMENT keeps ids of deleted rows from being reused.
     */
    private static final String SQL_CREATE_ENTRIES =
            "CREATE TABLE " + TABLE_NAME + " (" +
                    UID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                    ID_CLASS + " INTEGER," +
                    CBEG + " VARCHAR(255)," +
                    CEND + " VARCHAR(255)," +
                    DS + " VARCHAR(255)," +
                    NAME_DS + " VARCHAR(255)," +
                    CLASSMKB + " VARCHAR(255)," +
                    MSG + " VARCHAR(255)" +
                    ")";


    private static final String SQL_DELETE_ENTRIES =
            "DROP TABLE IF EXISTS " + TABLE_NAME;

    // Если вы измените схему базы данных,
    // то необходимо увеличить номер версии базы.
    public static final int DATABASE_VERSION = 1;
    // Имя базы данных
    public static final String DATABASE_NAME = "mkb_database.db";

    public MkbDataBase(Context context)
    {
        // Создаём базу данных
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    // Создаём таблицу базы.
    @Override
    public void onCreate(SQLiteDatabase db)
    {
        db.execSQL(SQL_CREATE_ENTRIES);
    }

    // Этот метод в текущей реализации не используется. Он будет использоваться, когда схема базы данных изменится.
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        // Удаляем таблицу.
        // Это самый простой путь обновления,
        // при котором все предыдущие данные будут удалены.

        Log.w("LOG_TAG","Обновление базы данных с версии " + oldVersion  + " до версии " +
                newVersion + ", которое удалит все старые данные");
        // Dropping before onCreate is required, because CREATE TABLE without IF NOT EXISTS fails
        // if the table is still there.
        db.execSQL(SQL_DELETE_ENTRIES);
        onCreate(db);
    }

    public List<Mkb10> getAllMkbs() {
        List<Mkb10> mkbs = new ArrayList<Mkb10>();
        // Выбираем все строки
        String selectQuery = "SELECT  * FROM mkb10_table" ;

        // On first use this creates the database file and runs onCreate, so calling it creates the
        // table even though the rows are never read.
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        // looping through all rows without reading them
        if (cursor.moveToFirst()) {
            do {

            } while (cursor.moveToNext());
        }

        cursor.close();
        // return mkb list (always empty)
        return mkbs;
    }
}
