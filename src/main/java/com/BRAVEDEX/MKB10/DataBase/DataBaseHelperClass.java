/*
 * Gives screens access to a prepacked SQLite database of classification rows kept in the app's
 * external cache directory. On first use, createDataBase unpacks the zipped raw resource into that
 * directory. openDataBase then opens the file read-write into the shared myDataBase field, and the
 * query methods turn rows into Mkb10 objects until close is called. Every query and update uses
 * myDataBase, so openDataBase must run first, and setMkbFavorites closes that connection itself,
 * so further queries need another openDataBase. onCreate and onUpgrade do nothing, so the schema
 * comes only from the unpacked file.
 */
package com.BRAVEDEX.MKB10.DataBase;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.BRAVEDEX.MKB10.Models.Mkb10;
import com.BRAVEDEX.MKB10free.R;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class DataBaseHelperClass extends SQLiteOpenHelper{

    // Default path; replaced by the external cache directory in the constructor.
    private static String DB_PATH = "/data/data/com.BRAVEDEX.MKB10/databases/";

    /**
     * createDataBase, copyFromZipFile and openDataBase all resolve this name inside the external
     * cache directory.
     */
    private static String DB_NAME = "mkb_databasead.db";
    /**
     * Connection shared by every query and update; null until openDataBase succeeds.
     */
    private SQLiteDatabase myDataBase;
    private final Context mContext;

    public static final String TABLE_NAME = "mkb";
    public static final String UID = "_id";
    public static final String PARENTID = "parentid";
    public static final String GROUPID = "groupid";
    public static final String CODE = "code";
    public static final String NAME = "name";
    public static final String NAMESEARCH = "namesearch";
    public static final String INFO = "info";
    public static final String FAVORITES = "favorites";

    /**
     * Constructor
     * Takes and keeps a reference of the passed context in order to access to the application assets and resources.
     * @param context
     */
    public DataBaseHelperClass(Context context) {

        super(context, DB_NAME, null, 1);
        this.mContext = context;
        // Overwrites the static default on every construction, so copyFromZipFile writes into the
        // same directory that createDataBase and openDataBase use. If getExternalCacheDir returns
        // null, as it can when shared storage is unavailable, construction fails with a
        // NullPointerException.
        DB_PATH = mContext.getExternalCacheDir().getPath();
    }

    public void createDataBase() throws IOException {

        File cacheDir = mContext.getExternalCacheDir();
        cacheDir.mkdirs();
        File db = new File(cacheDir,DB_NAME);
        // Unpacking happens only when the file is absent, so an existing file is never replaced.
        if (!db.exists()) {
            // An empty file is made first; copyFromZipFile then opens the same path and writes
            // over it.
            db.createNewFile();
            try {
                copyFromZipFile();
            }
            catch (IOException e) {
                // The partial file is removed so that the next run unpacks again. Wrapping the
                // IOException in an Error means callers catching IOException or Exception do not
                // see a failed copy.
                db.delete();
                throw new Error("Error copying database", e);
            }
        }
    }

    /**
     * Starts copying the database from zip file to the current application context.
     * */
    private void copyFromZipFile() throws IOException {

        InputStream is     = mContext.getResources()
                .openRawResource(R.raw.mkb_database);

        // Resolves to the file createDataBase just made, because the constructor set DB_PATH to
        // the external cache path.
        File db = new File(DB_PATH,DB_NAME);
        // Path to the just created empty db
        String outFileName    = db.getAbsolutePath();
        // Opened db as the output stream
        OutputStream myOutput = new FileOutputStream(outFileName);

        // Transfer bytes from zip file to the output file
        byte[] buffer = new byte[1024];
        int count;
        ZipInputStream zis = new ZipInputStream(new BufferedInputStream(is));
        ZipEntry ze;
        ByteArrayOutputStream baos;
        try{
            // Each zip entry is read fully into memory and then appended to the single output
            // file, so several entries would be concatenated. For example, a 3000-byte entry is
            // read as 1024, 1024 and 952 bytes before being written out.
            while ((ze = zis.getNextEntry()) != null){
                baos = new ByteArrayOutputStream();
                // read returns -1 at the end of the current entry, not of the whole archive, so
                // the outer loop moves on to the next entry.
                while ((count = zis.read(buffer)) != -1){
                    baos.write(buffer, 0, count);
                }
                baos.writeTo(myOutput);
            }
        } finally {
            // Streams are closed whether or not copying fails, which lets createDataBase delete
            // the partial file afterwards.
            zis.close();

            // Close the streams
            myOutput.flush();
            myOutput.close();
            is.close();
        }

    }

    public SQLiteDatabase openDataBase() throws SQLException {

        // Opens the file by path rather than through getWritableDatabase, so the helper's version
        // handling and callbacks never take part. Without a create flag the open throws if the
        // file is missing, so createDataBase must have run first.
        File cacheDir= mContext.getExternalCacheDir();
        File dbFile = new File(cacheDir,DB_NAME);
        //open the db
        myDataBase = SQLiteDatabase.openDatabase(dbFile.getAbsolutePath(), null, SQLiteDatabase.OPEN_READWRITE);
        return myDataBase;
    }

    @Override
    public synchronized void close() {
        // Guards against close being called before any openDataBase, for example when the open
        // itself threw.
        if(myDataBase != null) {
            myDataBase.close();
        }
        super.close();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * Returns the row whose _id equals userselectparent together with its direct children, leaving
     * out _id 0, one page at a time. For example, limit 20 and offset 40 give the third page of
     * 20. With no ORDER BY, pages follow whatever order SQLite returns.
     */
    public List<Mkb10> getAllMkbsRazdelLevel3(int userselectparent,int limit, int offset) {
        List<Mkb10> mkbs = new ArrayList<Mkb10>();
        // Select All Query
        String selectQuery = "SELECT _id, parentid, groupid, code, name, favorites FROM " + TABLE_NAME + " WHERE (_id = " + userselectparent + " OR parentid = " + userselectparent + ") AND _id !=0" + " LIMIT " + limit + " OFFSET " +offset;

        Cursor cursor = myDataBase.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                Mkb10 mkb10 = new Mkb10();
                // Values are read as strings and parsed, so a null or non-numeric _id, parentid or
                // groupid throws NumberFormatException.
                mkb10.setId(Integer.parseInt(cursor.getString(0)));
                mkb10.setParentId(Integer.parseInt(cursor.getString(1)));
                mkb10.setGroupId(Integer.parseInt(cursor.getString(2)));
                mkb10.setCode(cursor.getString(3));
                mkb10.setName(cursor.getString(4));
                mkb10.setFavorites(cursor.getString(5));
                // Adding mkb to list
                mkbs.add(mkb10);
            } while (cursor.moveToNext());
        }

        cursor.close();
        // return mkb list
        return mkbs;
    }

    /**
     * Returns the direct children of userselectparent, paged by limit and offset, using the same
     * query as getAllMkbsRazdelLevel1.
     */
    public List<Mkb10> getAllMkbsRazdelLevel2(int userselectparent,int limit, int offset) {
        List<Mkb10> mkbs = new ArrayList<Mkb10>();
        // Select All Query
        String selectQuery = "SELECT _id, parentid, groupid, code, name, favorites FROM " + TABLE_NAME + " WHERE parentid=" + userselectparent + " AND _id !=0" + " LIMIT " + limit + " OFFSET " +offset;

        Cursor cursor = myDataBase.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                Mkb10 mkb10 = new Mkb10();
                mkb10.setId(Integer.parseInt(cursor.getString(0)));
                mkb10.setParentId(Integer.parseInt(cursor.getString(1)));
                mkb10.setGroupId(Integer.parseInt(cursor.getString(2)));
                mkb10.setCode(cursor.getString(3));
                mkb10.setName(cursor.getString(4));
                mkb10.setFavorites(cursor.getString(5));
                // Adding mkb to list
                mkbs.add(mkb10);
            } while (cursor.moveToNext());
        }

        cursor.close();
        // return mkb list
        return mkbs;
    }

    /**
     * Same query as getAllMkbsRazdelLevel2: the direct children of the given parent, without the
     * parent row itself.
     */
    public List<Mkb10> getAllMkbsRazdelLevel1(int userselectparent,int limit, int offset) {
        List<Mkb10> mkbs = new ArrayList<Mkb10>();
        // Select All Query
        String selectQuery = "SELECT _id, parentid, groupid, code, name, favorites FROM " + TABLE_NAME + " WHERE parentid=" + userselectparent + " AND _id !=0" + " LIMIT " + limit + " OFFSET " +offset;

        Cursor cursor = myDataBase.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                Mkb10 mkb10 = new Mkb10();
                mkb10.setId(Integer.parseInt(cursor.getString(0)));
                mkb10.setParentId(Integer.parseInt(cursor.getString(1)));
                mkb10.setGroupId(Integer.parseInt(cursor.getString(2)));
                mkb10.setCode(cursor.getString(3));
                mkb10.setName(cursor.getString(4));
                mkb10.setFavorites(cursor.getString(5));
                // Adding mkb to list
                mkbs.add(mkb10);
            } while (cursor.moveToNext());
        }

        cursor.close();
        // return mkb list
        return mkbs;
    }

    /**
     * Top level: rows whose parentid is 0, with the row whose _id is 0 left out.
     */
    public List<Mkb10> getAllMkbsRazdel(int limit, int offset) {
        List<Mkb10> mkbs = new ArrayList<Mkb10>();
        // Select All Query
        String selectQuery = "SELECT _id, parentid, groupid, code, name, favorites FROM " + TABLE_NAME + " WHERE parentid=0 AND _id !=0" + " LIMIT " + limit + " OFFSET " +offset;

        Cursor cursor = myDataBase.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                Mkb10 mkb10 = new Mkb10();
                mkb10.setId(Integer.parseInt(cursor.getString(0)));
                mkb10.setParentId(Integer.parseInt(cursor.getString(1)));
                mkb10.setGroupId(Integer.parseInt(cursor.getString(2)));
                mkb10.setCode(cursor.getString(3));
                mkb10.setName(cursor.getString(4));
                mkb10.setFavorites(cursor.getString(5));
                // Adding mkb to list
                mkbs.add(mkb10);
            } while (cursor.moveToNext());
        }

        cursor.close();
        // return mkb list
        return mkbs;
    }

    /**
     * Matches filter anywhere in namesearch using the lowercased filter, or anywhere in code using
     * the filter as typed. For example, filter "A0" binds "%a0%" for namesearch and "%A0%" for
     * code.
     */
    public List<Mkb10> getAllMkbs(int limit, int offset, String filter) {
        List<Mkb10> mkbs = new ArrayList<Mkb10>();
        // Select All Query
        String selectQuery = "SELECT _id, parentid, groupid, code, name, favorites FROM " + TABLE_NAME + " WHERE _id!='0' AND (" + NAMESEARCH + " LIKE ? OR " + CODE + " LIKE ?) LIMIT " + limit + " OFFSET " + offset;

        // The filter is bound as parameters, while limit and offset are concatenated into the SQL.
        // A null filter throws NullPointerException at toLowerCase.
        Cursor cursor = myDataBase.rawQuery(selectQuery, new String[]{"%" + filter.toLowerCase() + "%", "%" + filter + "%"});

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                Mkb10 mkb10 = new Mkb10();
                mkb10.setId(Integer.parseInt(cursor.getString(0)));
                mkb10.setParentId(Integer.parseInt(cursor.getString(1)));
                mkb10.setGroupId(Integer.parseInt(cursor.getString(2)));
                // Only this query passes the filter on, to the two-argument overloads of setCode
                // and setName.
                mkb10.setCode(cursor.getString(3),filter);
                mkb10.setName(cursor.getString(4),filter);
                mkb10.setFavorites(cursor.getString(5));
                // Adding mkb to list
                mkbs.add(mkb10);
            } while (cursor.moveToNext());
        }

        cursor.close();
        // return mkb list
        return mkbs;
    }


    /**
     * Always returns a new Mkb10, left with default field values when no row matches. If several
     * rows matched, the last one's values would remain.
     */
    public Mkb10 getMkb(int id) {
        // Select the row with the given id
        String selectQuery = "SELECT * FROM " + TABLE_NAME + " WHERE " + UID + " = " + id;
        Mkb10 mkb10 = new Mkb10();
        Cursor cursor = myDataBase.rawQuery(selectQuery, null);

        // looping through all rows
        if (cursor.moveToFirst()) {
            do {

                mkb10.setId(Integer.parseInt(cursor.getString(0)));
                mkb10.setParentId(Integer.parseInt(cursor.getString(1)));
                mkb10.setGroupId(Integer.parseInt(cursor.getString(2)));
                mkb10.setCode(cursor.getString(3));
                mkb10.setName(cursor.getString(4));
                // The query uses SELECT *, so indexes follow the table's own column order, and
                // favorites is read at index 7 rather than the 5 used by the explicit column
                // lists.
                mkb10.setFavorites(cursor.getString(7));

            } while (cursor.moveToNext());
        }

        cursor.close();
        // return mkb object
        return mkb10;
    }

    /**
     * Rows whose favorites column equals 1, leaving out _id 0, with no paging. Favorites calls
     * this between openDataBase and close.
     */
    public List<Mkb10> getMkbFavorites() {
        // Select All Query
        String selectQuery = "SELECT * FROM " + TABLE_NAME + " WHERE " + FAVORITES + " = 1 AND " + UID + " !=0";

        List<Mkb10> mkbs = new ArrayList<Mkb10>();

        Cursor cursor = myDataBase.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                Mkb10 mkb10 = new Mkb10();
                mkb10.setId(Integer.parseInt(cursor.getString(0)));
                mkb10.setParentId(Integer.parseInt(cursor.getString(1)));
                mkb10.setGroupId(Integer.parseInt(cursor.getString(2)));
                mkb10.setCode(cursor.getString(3));
                mkb10.setName(cursor.getString(4));
                mkb10.setFavorites(cursor.getString(7));
                // Adding mkb to list
                mkbs.add(mkb10);
            } while (cursor.moveToNext());
        }

        cursor.close();
        // return mkb list
        return mkbs;
    }

    /**
     * Stores 1 or 0 in favorites for the row with the given id, which is bound as a parameter. A
     * null isFavorites throws NullPointerException on unboxing, outside the try.
     */
    public void setMkbFavorites(String id, Boolean isFavorites) {
        int isFavoritesInt = (isFavorites)?1:0;

        try {

            myDataBase.execSQL("UPDATE " + TABLE_NAME + " SET " + FAVORITES + " = " + isFavoritesInt + " WHERE " + UID + " = ?", new Object[]{id});
            // The shared connection is closed whether the update succeeds or fails, so callers
            // must call openDataBase again before any further query on this helper.
            myDataBase.close();

        }catch(Exception e){
            myDataBase.close();
        }
    }
}
