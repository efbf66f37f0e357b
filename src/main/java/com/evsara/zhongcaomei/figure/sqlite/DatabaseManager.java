/*
 * Stores figures, cabinets and per-figure image rows in a local SQLite database, and runs a
 * background batch that renumbers and deletes figures. Each database method opens its own handle
 * through getConnection, runs one query or one statement, then closes that handle, so no
 * connection is kept between calls. Writes run inside their own transaction, and every method that
 * touches the database, apart from getConnection, is synchronized on the instance.
 * updateFigure(List, …) puts its arguments in fields, and a new UpdateTask copies them. The task's
 * background step calls the synchronized update and delete methods, then hands one combined flag
 * to an OnupdateListener.
 */
package com.evsara.zhongcaomei.figure.sqlite;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.util.Log;

import com.evsara.zhongcaomei.model.Cabinet;
import com.evsara.zhongcaomei.model.Figure;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A shared instance comes from getInstance, but the public constructor also allows separate
 * instances, each with its own fields, pool and lock.
 */
public class DatabaseManager {
    /**
     * Only read by getConnection, which passes it to a new MySQLiteOpenHelper on every call.
     */
    private Context context;
    /**
     * Stays null until the first getThreadPool call; nothing in this class submits work to it.
     */
    private ExecutorService mImageThreadPool = null;

    /**
     * Lazily creates a one-thread pool, so tasks given to it run one at a time in submission
     * order. The lock is the ExecutorService class object, not this instance, so every
     * DatabaseManager shares that lock, yet each one still gets its own pool.
     */
    public ExecutorService getThreadPool() {
        if (mImageThreadPool == null) {
            synchronized (ExecutorService.class) {
                if (mImageThreadPool == null) {
                    mImageThreadPool = Executors.newFixedThreadPool(1);
                }
            }
        }
        return mImageThreadPool;
    }


    /**
     * Holds the first instance made by getInstance; instances made directly with the constructor
     * are not stored here.
     */
    private static DatabaseManager databaseManager = null;

    public DatabaseManager(Context c) {
        context = c;
    }

    /**
     * Only the first call's Context is kept: getInstance(a) followed by getInstance(b) returns the
     * same manager, still holding a.
     */
    public static DatabaseManager getInstance(Context cc) {
        if (databaseManager == null) {
            databaseManager = new DatabaseManager(cc);
        }

        return databaseManager;
    }

    /**
     * The arguments go into fields, and each UpdateTask copies those fields when it is created.
     * Whenever figures is non-null, deleteList must be non-null, because
     * its size is read unconditionally.
     */
    public void updateFigure(List<Integer> deleteList, List<Figure> figures, Cabinet cabinet, OnupdateListener listener) {
        // Overwrites the hand-off fields on every call. A task built by an earlier call has
        // already copied its own values, so a second call cannot change what the first task
        // processes.
        this.deleteList = deleteList;
        this.figures = figures;
        this.cabinet = cabinet;
        this.listener = listener;
        // The task's field initializers run here, on the calling thread, so the four assignments
        // above must come first; otherwise the task would capture the previous call's arguments.
        UpdateTask updateTask = new UpdateTask();
        // AsyncTask requires the task to be created and executed on the main thread, so this
        // method must be called from there; doInBackground then runs on a worker thread.
        updateTask.execute();
    }

    /**
     * Hand-off slots read only by UpdateTask's field initializers; nothing else reads them after
     * the task is built.
     */
    private List<Integer> deleteList;
    private List<Figure> figures;
    private Cabinet cabinet;
    private OnupdateListener listener;

    /**
     * Runs the renumber, delete and cabinet-count writes off the main thread, then reports the
     * result through the listener copied at construction.
     */
    private class UpdateTask extends AsyncTask<Void, Void, Void> {
        private final List<Integer> deleteList = DatabaseManager.this.deleteList;
        private final List<Figure> figures = DatabaseManager.this.figures;
        private final Cabinet cabinet = DatabaseManager.this.cabinet;
        private final OnupdateListener listener = DatabaseManager.this.listener;
        /**
         * Starts true and is only ever ANDed, so one zero result fixes it at false. If figures is
         * null, no work runs and the listener receives true.
         */
        private boolean success = true;

        @Override
        protected Void doInBackground(Void... params) {

            // With figures null, deleteList and cabinet are never read, so both may be null in
            // that case.
            if (figures != null) {
                int len = figures.size();
                // Renumbers by list position: for [A, B, C], A gets order 0, B gets 1 and C gets
                // 2. The caller's Figure objects are changed in place.
                for (int i = 0; i < len; i++) {
                    figures.get(i).setOrder(i);
                    // &= does not short-circuit, so every figure is written even after a failure.
                    // updateFigureOrderid returns 0 only on an exception; an update that matches
                    // no row still counts as success.
                    success &= updateFigureOrderid(figures.get(i)) != 0;
                }
                // The cabinet count is rewritten only when at least one id is being deleted; with
                // an empty deleteList, cabinet may be null.
                if (deleteList.size() > 0) {
                    for (Integer i : deleteList) {
                        // Each id removes the figure row by Fid and then its imagelist rows by
                        // fid. Each delete commits in its own transaction, so a failure partway
                        // leaves the earlier deletes in place.
                        success &= deleteFigure(String.valueOf(i)) != 0;
                        success &= deleteImageList(String.valueOf(i)) != 0;
                    }

                    // The stored count is the size of the list passed in, not a count of the rows
                    // left in the table.
                    cabinet.setFigureNum(figures.size());
                    success &= updateCabinet(cabinet) != 0;
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void v) {
            // Reports false if any of the individual updates or deletes returned 0. This runs on
            // the thread that owns the AsyncTask callbacks, after doInBackground returns.
            listener.done(success);
        }
    }

    /**
     * Called once per UpdateTask, from onPostExecute, with the ANDed result of all writes the task
     * made.
     */
    public interface OnupdateListener {
        void done(boolean success);
    }

    /**
     * Creates a new helper on every call. On SQLiteOpenHelper, getReadableDatabase returns the
     * same handle as getWritableDatabase unless the database can only be opened read-only, which
     * is why the write methods can use it. If opening throws, the exception is only printed and
     * null is returned.
     */
    public SQLiteDatabase getConnection() {
        SQLiteDatabase db = null;
        try {
            MySQLiteOpenHelper sqlhelper = new MySQLiteOpenHelper(context);
            db = sqlhelper.getReadableDatabase();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return db;
    }

    /**
     * Values are positional, so their order must match the figure table's column order as created
     * by the helper; the first value is passed as null. There are 18 placeholders for 18 values.
     */
    public synchronized boolean insertFigure(Figure figure) {
        SQLiteDatabase db = getConnection();
        // Never reassigned, so the method returns true whenever execSQL does not throw.
        boolean isSuccess = true;
        db.beginTransaction();
        try {
            db.execSQL("insert into figure values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
                    new Object[]{
                            null,
                            figure.getFid(),
                            figure.getStartFrame(),
                            figure.getOrder(),
                            figure.getCid(),
                            figure.getPath(),
                            figure.getName(),
                            figure.getTitle(),
                            figure.getNum(),
                            figure.getType(),
                            figure.getWidth(),
                            figure.getHeight(),
                            figure.getPreviewPath(),
                            figure.getThumbnailPath(),
                            figure.getState(),
                            figure.getDownUrl(),
                            figure.getPreIndex(),
                            figure.getThumbnail()});
            // Without this call, endTransaction rolls back. On an exception the method returns
            // false, and the finally block still closes the connection.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            return false;
        } finally {
            db.endTransaction();
            db.close();
        }

        return isSuccess;
    }

    /**
     * Four positional values: null first, then name, figure count and orderid, in the myCabinet
     * table's column order.
     */
    public synchronized boolean insertCabinet(Cabinet cabinet) {
        SQLiteDatabase db = getConnection();
        boolean isSuccess = true;
        db.beginTransaction();
        try {
            db.execSQL("insert into myCabinet values(?,?,?,?)",
                    new Object[]{
                            null,
                            cabinet.getName(),
                            cabinet.getFigureNum(),
                            cabinet.getOrderid()});
            db.setTransactionSuccessful();
        } catch (Exception e) {
            return false;
        } finally {
            db.endTransaction();
            db.close();
        }

        return isSuccess;
    }

    /**
     * Always returns a new Figure, never null. With no matching row its fields keep Figure's
     * defaults, and with several matches each row overwrites the last, so the final row wins.
     */
    public synchronized Figure getFigurebyFid(int figureid) {
        SQLiteDatabase db = getConnection();
        Figure figure = new Figure();

        // rawQuery only takes String bind arguments, so the int is appended to an empty string to
        // convert it.
        Cursor cursor = db.rawQuery("select * from figure where Fid = ?", new String[]{figureid + ""});
        while (cursor.moveToNext()) {

            figure.setFid(cursor.getInt(cursor.getColumnIndex("Fid")));
            figure.setId(cursor.getInt(cursor.getColumnIndex("Id")));
            figure.setOrder(cursor.getInt(cursor.getColumnIndex("OrderId")));
            figure.setCid(cursor.getInt(cursor.getColumnIndex("Cid")));
            figure.setPath(cursor.getString(cursor.getColumnIndex("Path")));
            figure.setName(cursor.getString(cursor.getColumnIndex("Name")));
            figure.setTitle(cursor.getString(cursor.getColumnIndex("title")));
            figure.setNum(cursor.getInt(cursor.getColumnIndex("Num")));
            figure.setType(cursor.getString(cursor.getColumnIndex("Type")));
            figure.setWidth(cursor.getInt(cursor.getColumnIndex("Width")));
            figure.setHeight(cursor.getInt(cursor.getColumnIndex("Height")));
            figure.setPreviewPath(cursor.getString(cursor.getColumnIndex("PreviewPath")));
            figure.setThumbnailPath(cursor.getString(cursor.getColumnIndex("ThumbnailPath")));
            figure.setState(cursor.getInt(cursor.getColumnIndex("State")));
            figure.setDownUrl(cursor.getString(cursor.getColumnIndex("DownUrl")));
            // preIndex and thumbnail are read back as raw blobs, matching the byte values bound by
            // the insert and update methods.
            figure.setPreIndex(cursor.getBlob(cursor.getColumnIndex("preIndex")));
            figure.setStartFrame(cursor.getInt(cursor.getColumnIndex("startFrame")));
            figure.setThumbnail(cursor.getBlob(cursor.getColumnIndex("thumbnail")));

        }
        cursor.close();

        db.close();
        return figure;
    }

    /**
     * Same column mapping as getFigurebyFid, keyed on DownUrl instead; a Figure is returned even
     * when no row matches.
     */
    public synchronized Figure getFigureByUrl(String url) {
        SQLiteDatabase db = getConnection();
        Figure figure = new Figure();

        Cursor cursor = db.rawQuery("select * from figure where DownUrl = ?", new String[]{url});
        while (cursor.moveToNext()) {

            figure.setFid(cursor.getInt(cursor.getColumnIndex("Fid")));
            figure.setId(cursor.getInt(cursor.getColumnIndex("Id")));
            figure.setOrder(cursor.getInt(cursor.getColumnIndex("OrderId")));
            figure.setCid(cursor.getInt(cursor.getColumnIndex("Cid")));
            figure.setPath(cursor.getString(cursor.getColumnIndex("Path")));
            figure.setName(cursor.getString(cursor.getColumnIndex("Name")));
            figure.setTitle(cursor.getString(cursor.getColumnIndex("title")));
            figure.setNum(cursor.getInt(cursor.getColumnIndex("Num")));
            figure.setType(cursor.getString(cursor.getColumnIndex("Type")));
            figure.setWidth(cursor.getInt(cursor.getColumnIndex("Width")));
            figure.setHeight(cursor.getInt(cursor.getColumnIndex("Height")));
            figure.setPreviewPath(cursor.getString(cursor.getColumnIndex("PreviewPath")));
            figure.setThumbnailPath(cursor.getString(cursor.getColumnIndex("ThumbnailPath")));
            figure.setState(cursor.getInt(cursor.getColumnIndex("State")));
            figure.setDownUrl(cursor.getString(cursor.getColumnIndex("DownUrl")));
            figure.setPreIndex(cursor.getBlob(cursor.getColumnIndex("preIndex")));
            figure.setStartFrame(cursor.getInt(cursor.getColumnIndex("startFrame")));
            figure.setThumbnail(cursor.getBlob(cursor.getColumnIndex("thumbnail")));

        }
        cursor.close();

        db.close();
        return figure;
    }
    /**
     * Returns an empty Cabinet rather than null when no row has this id; if there are several
     * rows, the last one read wins.
     */
    public synchronized Cabinet getCabinet(int cid) {
        SQLiteDatabase db = getConnection();
        Cabinet cabinet = new Cabinet();
        Cursor cursor = db.rawQuery("select * from myCabinet where id = ?", new String[]{cid + ""});
        while (cursor.moveToNext()) {

            cabinet.setId(cursor.getInt(cursor.getColumnIndex("id")));
            cabinet.setName(cursor.getString(cursor.getColumnIndex("Cname")));
            cabinet.setFigureNum(cursor.getInt(cursor.getColumnIndex("figurenum")));
            cabinet.setOrderid(cursor.getInt(cursor.getColumnIndex("orderid")));

        }
        cursor.close();

        db.close();
        return cabinet;
    }

    /**
     * Returns the cabinets sorted by orderid. An empty table is never returned as an empty list,
     * because a default cabinet is inserted first.
     */
    public synchronized ArrayList<Cabinet> getAllCabinetList() {
        SQLiteDatabase db = getConnection();
        ArrayList<Cabinet> cabinets = new ArrayList<>();
        Cursor cursor = db.rawQuery("select * from myCabinet order by orderid", null);
        while (cursor.moveToNext()) {
            Cabinet cabinet = new Cabinet();

            cabinet.setId(cursor.getInt(cursor.getColumnIndex("id")));
            cabinet.setName(cursor.getString(cursor.getColumnIndex("Cname")));
            cabinet.setFigureNum(cursor.getInt(cursor.getColumnIndex("figurenum")));
            cabinet.setOrderid(cursor.getInt(cursor.getColumnIndex("orderid")));
            cabinets.add(cabinet);

        }
        cursor.close();

        db.close();
        // Java monitors are reentrant, so this synchronized method can call insertCabinet and
        // itself while holding the lock. The recursive read returns the inserted row with the id
        // the database gave it.
        if (cabinets.size() == 0) {
            Log.e("SQLite", "****暂无Cabinet数据****");
            Cabinet cabinet = new Cabinet();
            cabinet.setOrderid(0);
            cabinet.setFigureNum(0);
            // The name is a fixed prefix plus orderid + 1, so this first default cabinet gets the
            // suffix 1.
            cabinet.setName("我的手办" + (cabinet.getOrderid() + 1));
            insertCabinet(cabinet);
            cabinets=getAllCabinetList();
        }
        return cabinets;
    }

    /**
     * Lists one cabinet's figures in OrderId order, the same order UpdateTask writes as list
     * positions. No match gives an empty list, not null, with a log line.
     */
    public synchronized ArrayList<Figure> getFigureByCid(int cid) {
        SQLiteDatabase db = getConnection();
        ArrayList<Figure> figures = new ArrayList<>();
        Cursor cursor = db.rawQuery("select * from figure where Cid=? order by OrderId", new String[]{cid + ""});
        while (cursor.moveToNext()) {
            Figure figure = new Figure();

            figure.setFid(cursor.getInt(cursor.getColumnIndex("Fid")));
            figure.setId(cursor.getInt(cursor.getColumnIndex("Id")));
            figure.setOrder(cursor.getInt(cursor.getColumnIndex("OrderId")));
            figure.setCid(cursor.getInt(cursor.getColumnIndex("Cid")));
            figure.setPath(cursor.getString(cursor.getColumnIndex("Path")));
            figure.setName(cursor.getString(cursor.getColumnIndex("Name")));
            figure.setTitle(cursor.getString(cursor.getColumnIndex("title")));
            figure.setNum(cursor.getInt(cursor.getColumnIndex("Num")));
            figure.setType(cursor.getString(cursor.getColumnIndex("Type")));
            figure.setWidth(cursor.getInt(cursor.getColumnIndex("Width")));
            figure.setHeight(cursor.getInt(cursor.getColumnIndex("Height")));
            figure.setPreviewPath(cursor.getString(cursor.getColumnIndex("PreviewPath")));
            figure.setThumbnailPath(cursor.getString(cursor.getColumnIndex("ThumbnailPath")));
            figure.setState(cursor.getInt(cursor.getColumnIndex("State")));
            figure.setDownUrl(cursor.getString(cursor.getColumnIndex("DownUrl")));
            figure.setPreIndex(cursor.getBlob(cursor.getColumnIndex("preIndex")));
            figure.setStartFrame(cursor.getInt(cursor.getColumnIndex("startFrame")));
            figure.setThumbnail(cursor.getBlob(cursor.getColumnIndex("thumbnail")));

            figures.add(figure);
        }
        cursor.close();

        db.close();
        if (figures.size() == 0) {
            Log.e("SQLite", "****暂无Figure数据****");
        }
        return figures;
    }

    public synchronized ArrayList<Figure> getFigureList(String downloadUrl) {
        SQLiteDatabase db = getConnection();
        ArrayList<Figure> figures = new ArrayList<Figure>();
        Cursor cursor;
        // "".equals("") is always true, so the full list is always queried
        if (downloadUrl == null || "".equals("")) {
            cursor = db.rawQuery("select * from figure order by OrderId ", null);
        } else {
            cursor = db.rawQuery("select * from figure order by OrderId where DownUrl = ?", new String[]{downloadUrl});
        }
        // Each row becomes a new Figure using the same column-to-setter mapping as the single-row
        // lookups.
        while (cursor.moveToNext()) {
            Figure figure = new Figure();

            figure.setFid(cursor.getInt(cursor.getColumnIndex("Fid")));
            figure.setId(cursor.getInt(cursor.getColumnIndex("Id")));
            figure.setOrder(cursor.getInt(cursor.getColumnIndex("OrderId")));
            figure.setCid(cursor.getInt(cursor.getColumnIndex("Cid")));
            figure.setPath(cursor.getString(cursor.getColumnIndex("Path")));
            figure.setName(cursor.getString(cursor.getColumnIndex("Name")));
            figure.setTitle(cursor.getString(cursor.getColumnIndex("title")));
            figure.setNum(cursor.getInt(cursor.getColumnIndex("Num")));
            figure.setType(cursor.getString(cursor.getColumnIndex("Type")));
            figure.setWidth(cursor.getInt(cursor.getColumnIndex("Width")));
            figure.setHeight(cursor.getInt(cursor.getColumnIndex("Height")));
            figure.setPreviewPath(cursor.getString(cursor.getColumnIndex("PreviewPath")));
            figure.setThumbnailPath(cursor.getString(cursor.getColumnIndex("ThumbnailPath")));
            figure.setState(cursor.getInt(cursor.getColumnIndex("State")));
            figure.setDownUrl(cursor.getString(cursor.getColumnIndex("DownUrl")));
            figure.setPreIndex(cursor.getBlob(cursor.getColumnIndex("preIndex")));
            figure.setStartFrame(cursor.getInt(cursor.getColumnIndex("startFrame")));
            figure.setThumbnail(cursor.getBlob(cursor.getColumnIndex("thumbnail")));

            figures.add(figure);
        }
        cursor.close();

        db.close();
        if (figures.size() == 0) {
            Log.e("SQLite", "****暂无Figure数据****");
        }
        return figures;
    }

    /**
     * Keys the rows by Fid. Rows come in OrderId order and put replaces any earlier entry, so for
     * two rows with Fid 7 and OrderId 1 and 3, the map keeps the OrderId 3 row. The HashMap itself
     * keeps no order.
     */
    public synchronized HashMap<Integer, Figure> getIsDownFigureList() {
        SQLiteDatabase db = getConnection();
        HashMap<Integer, Figure> figures = new HashMap<Integer, Figure>();
        Cursor cursor;

        cursor = db.rawQuery("select * from figure order by OrderId ", null);


        while (cursor.moveToNext()) {
            Figure figure = new Figure();

            figure.setFid(cursor.getInt(cursor.getColumnIndex("Fid")));
            figure.setId(cursor.getInt(cursor.getColumnIndex("Id")));
            figure.setOrder(cursor.getInt(cursor.getColumnIndex("OrderId")));
            figure.setCid(cursor.getInt(cursor.getColumnIndex("Cid")));
            figure.setPath(cursor.getString(cursor.getColumnIndex("Path")));
            figure.setName(cursor.getString(cursor.getColumnIndex("Name")));
            figure.setTitle(cursor.getString(cursor.getColumnIndex("title")));
            figure.setNum(cursor.getInt(cursor.getColumnIndex("Num")));
            figure.setType(cursor.getString(cursor.getColumnIndex("Type")));
            figure.setWidth(cursor.getInt(cursor.getColumnIndex("Width")));
            figure.setHeight(cursor.getInt(cursor.getColumnIndex("Height")));
            figure.setPreviewPath(cursor.getString(cursor.getColumnIndex("PreviewPath")));
            figure.setThumbnailPath(cursor.getString(cursor.getColumnIndex("ThumbnailPath")));
            figure.setState(cursor.getInt(cursor.getColumnIndex("State")));
            figure.setDownUrl(cursor.getString(cursor.getColumnIndex("DownUrl")));
            figure.setPreIndex(cursor.getBlob(cursor.getColumnIndex("preIndex")));
            figure.setStartFrame(cursor.getInt(cursor.getColumnIndex("startFrame")));
            figure.setThumbnail(cursor.getBlob(cursor.getColumnIndex("thumbnail")));

            figures.put(figure.getFid(), figure);
        }
        cursor.close();

        db.close();
        if (figures.size() == 0) {
            Log.e("SQLite", "****暂无Figure Map数据****");
        }
        return figures;
    }


    /**
     * A result of 1 only means no exception was thrown; deleting a Fid that does not exist also
     * returns 1.
     */
    public synchronized int deleteFigure(String figureid) {
        SQLiteDatabase db = getConnection();
        db.beginTransaction();
        int result = 1;
        try {
            db.execSQL("delete from figure where Fid = ?", new Object[]{figureid});
            db.setTransactionSuccessful();
        } catch (Exception e) {
            return 0;
        } finally {
            db.endTransaction();
            db.close();
        }

        return result;
    }

    /**
     * Removes every figure row with this DownUrl; a result of 1 does not show that any row
     * matched.
     */
    public synchronized int deleteFigureByUrl(String url) {
        SQLiteDatabase db = getConnection();
        db.beginTransaction();
        int result = 1;
        try {
            db.execSQL("delete from figure where DownUrl = ?", new Object[]{url});
            db.setTransactionSuccessful();
        } catch (Exception e) {
            return 0;
        } finally {
            db.endTransaction();
            db.close();
        }

        return result;
    }

    /**
     * Removes only the cabinet row; figure rows whose Cid pointed at it are left as they are.
     */
    public synchronized int deleteCabinet(String id) {
        SQLiteDatabase db = getConnection();
        db.beginTransaction();
        int result = 1;
        try {
            db.execSQL("delete from myCabinet where id = ?", new Object[]{id});
            db.setTransactionSuccessful();
        } catch (Exception e) {
            return 0;
        } finally {
            db.endTransaction();
            db.close();
        }

        return result;
    }

    /**
     * Empties the figure table in one transaction; imagelist rows are not touched.
     */
    public synchronized int deleteallFigure() {

        SQLiteDatabase db = getConnection();
        db.beginTransaction();
        int result = 1;
        try {
            db.execSQL("DELETE FROM  figure");
            db.setTransactionSuccessful();
        } catch (Exception e) {
            return 0;
        } finally {
            db.endTransaction();
            db.close();
        }

        return result;
    }

    /**
     * Empties the imagelist table; figure rows are not touched.
     */
    public synchronized int deleteallImage() {

        SQLiteDatabase db = getConnection();
        db.beginTransaction();
        int result = 1;
        try {
            db.execSQL("DELETE FROM  imagelist");
            db.setTransactionSuccessful();
        } catch (Exception e) {
            return 0;
        } finally {
            db.endTransaction();
            db.close();
        }

        return result;
    }

    /**
     * Removes every image row whose fid matches. UpdateTask passes the same string it used for the
     * figure's Fid.
     */
    public synchronized int deleteImageList(String figureid) {

        SQLiteDatabase db = getConnection();
        db.beginTransaction();
        int result = 1;
        try {
            db.execSQL("DELETE FROM  imagelist where fid = ?", new Object[]{figureid});
            db.setTransactionSuccessful();
        } catch (Exception e) {
            return 0;
        } finally {
            db.endTransaction();
            db.close();
        }

        return result;
    }

    /**
     * Matches by Fid and rewrites every column except Id. Fid is set to its own value, so each row
     * with this Fid gets the same values.
     */
    public synchronized int updateFigure(Figure figure) {
        SQLiteDatabase db = getConnection();
        db.beginTransaction();
        int result = 1;
        try {
            db.execSQL("update figure set Fid=?,startFrame=?,OrderId=?,Cid=?,Path=?,Name=?,title=?,Num=?,Type=?,Width=?,Height=?,PreviewPath=?,ThumbnailPath=?,State=?,DownUrl=?,preIndex=?,thumbnail=? where Fid=?",
                    new Object[]{
                            figure.getFid(),
                            figure.getStartFrame(),
                            figure.getOrder(),
                            figure.getCid(),
                            figure.getPath(),
                            figure.getName(),
                            figure.getTitle(),
                            figure.getNum(),
                            figure.getType(),
                            figure.getWidth(),
                            figure.getHeight(),
                            figure.getPreviewPath(),
                            figure.getThumbnailPath(),
                            figure.getState(),
                            figure.getDownUrl(),
                            figure.getPreIndex(),
                            figure.getThumbnail(),
                            figure.getFid()
                    }
            );
            db.setTransactionSuccessful();
        } catch (Exception e) {
            return 0;
        } finally {
            db.endTransaction();
            db.close();
        }

        return result;
    }

    /**
     * Matches by the id column, which SQLite treats as the same column as Id because column names
     * are case-insensitive. The Figure must have its Id set, as the read methods do; otherwise the
     * intended row is not updated.
     */
    public synchronized int updateFigureOrderid(Figure figure) {
        SQLiteDatabase db = getConnection();
        db.beginTransaction();
        int result = 1;
        try {
            db.execSQL("update figure set OrderId=? where id=?",
                    new Object[]{
                            figure.getOrder(),
                            figure.getId()
                    }
            );
            db.setTransactionSuccessful();
        } catch (Exception e) {
            return 0;
        } finally {
            db.endTransaction();
            db.close();
        }

        return result;
    }

    /**
     * Writes name, figure count and orderid to the row whose id equals cabinet.getId(), so the
     * Cabinet must carry its database id.
     */
    public synchronized int updateCabinet(Cabinet cabinet) {
        SQLiteDatabase db = getConnection();
        db.beginTransaction();
        int result = 1;
        try {
            db.execSQL("update myCabinet set Cname=?,figurenum=?,orderid=? where id=?",
                    new Object[]{
                            cabinet.getName(),
                            cabinet.getFigureNum(),
                            cabinet.getOrderid(),
                            cabinet.getId()
                    }
            );
            db.setTransactionSuccessful();
        } catch (Exception e) {
            return 0;
        } finally {
            db.endTransaction();
            db.close();
        }

        return result;
    }

    /**
     * Returns true only when the count query succeeds and finds zero rows. If the query throws,
     * count stays -1 and the method returns false, the same as for an existing figure.
     */
    public synchronized boolean isFigureAbsent(String figureid) {
        SQLiteDatabase db = getConnection();
        int count = -1;
        Cursor c = null;
        try {
            String sql = "select count(*)  from figure where Fid=?";
            c = db.rawQuery(sql, new String[]{figureid});
            if (c.moveToFirst()) {
                count = c.getInt(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null)
                db.close();
            if (c != null)
                c.close();
        }
        return count == 0;

    }


    /**
     * Five positional values: null, the index i as text, fid as text, the image bytes, and an
     * empty string for the last column.
     */
    public synchronized boolean insertImage(byte[] b, int fid, int i) {
        SQLiteDatabase db = getConnection();
        boolean isSuccess = true;
        db.beginTransaction();
        try {
            db.execSQL("insert into imagelist values(?,?,?,?,?)",
                    new Object[]{
                            null,
                            String.valueOf(i),
                            String.valueOf(fid),
                            b,
                            ""});
            db.setTransactionSuccessful();
        } catch (Exception e) {
            return false;
        } finally {
            db.endTransaction();
            db.close();
        }

        return isSuccess;
    }

    /**
     * Like the byte[] overload, but the blob column is null and the string goes in the last
     * column.
     */
    public synchronized boolean insertImage(String b, int fid, int i) {
        SQLiteDatabase db = getConnection();
        boolean isSuccess = true;
        db.beginTransaction();
        try {
            db.execSQL("insert into imagelist values(?,?,?,?,?)",
                    new Object[]{
                            null,
                            String.valueOf(i),
                            String.valueOf(fid),
                            null,
                            b});
            db.setTransactionSuccessful();
        } catch (Exception e) {
            return false;
        } finally {
            db.endTransaction();
            db.close();
        }

        return isSuccess;
    }

    /**
     * Reads only the img column, so strings stored by the String overload are not returned. The
     * query has no ORDER BY, so the list order is not fixed by the SQL; no match gives an empty
     * list, not null.
     */
    public synchronized List<byte[]> getImagesByFid(int fid) {
        SQLiteDatabase db = getConnection();
        List<byte[]> bytes = new ArrayList<>();
        Cursor cursor = db.rawQuery("select * from imagelist where fid=?", new String[]{fid + ""});
        while (cursor.moveToNext()) {
            bytes.add(cursor.getBlob(cursor.getColumnIndex("img")));
        }
        cursor.close();
        db.close();
        if (bytes.size() == 0) {
            Log.e("SQLite", "****暂无byte数据****");
        }
        return bytes;
    }

}
