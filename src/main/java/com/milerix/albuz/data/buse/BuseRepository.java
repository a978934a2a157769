/*
 * Reads rows of the nozzles table into BuseBean objects and builds that table's create statement,
 * with both tasks driven by the bean's attribute list. Each query method calls open(), queries
 * every column, optionally keeping only rows where one flag column equals 1, passes the cursor to
 * convertCursorToListObject, then calls close(). Conversion reads each attribute from the column
 * named by its label, choosing the cursor getter from the runtime type of the attribute's default
 * value. The converters close the cursor on each of their return paths.
 */
package com.milerix.albuz.data.buse;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.milerix.albuz.data.DatabaseHandler;
import com.milerix.albuz.data.base.TableAttribut;
import com.milerix.albuz.util.DateUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class BuseRepository extends DatabaseHandler {

    public BuseRepository(Context context) {
        super(context);
    }

    /**
     * Applies no filter. An empty table yields an empty list, not null.
     */
    public List<BuseBean> getAll() {
        open();
        Cursor cursor = db.query(getTableName(), getAllAttr(), null, null, null, null, null);
        List<BuseBean> list = convertCursorToListObject(cursor);
        close();
        return list;
    }
    /**
     * Binds "1" as the selection argument. The four filter methods differ only in the column
     * tested: GrandesCultures here, then ArboViticulture, Desherbant and EngraisLiquide.
     */
    public List<BuseBean> getLowCrops(){
        open();
        Cursor cursor = db.query(getTableName(), getAllAttr(), "GrandesCultures = ?", new String[]{"1"}, null, null, null);
        List<BuseBean> list = convertCursorToListObject(cursor);
        close();
        return list;
    }
    public List<BuseBean> getOrchard(){
        open();
        Cursor cursor = db.query(getTableName(), getAllAttr(), "ArboViticulture = ?", new String[]{"1"}, null, null, null);
        List<BuseBean> list = convertCursorToListObject(cursor);
        close();
        return list;
    }
    public List<BuseBean> getWeeding(){
        open();
        Cursor cursor = db.query(getTableName(), getAllAttr(), "Desherbant = ?", new String[]{"1"}, null, null, null);
        List<BuseBean> list = convertCursorToListObject(cursor);
        close();
        return list;
    }

    public List<BuseBean> getFertilizer(){
        open();
        Cursor cursor = db.query(getTableName(), getAllAttr(), "EngraisLiquide = ?", new String[]{"1"}, null, null, null);
        List<BuseBean> list = convertCursorToListObject(cursor);
        close();
        return list;
    }

    /**
     * "*" returns every column. Values are later found by column name, so column order in the
     * table does not matter.
     */
    public String[] getAllAttr() {
        return new String[]{"*"};
    }

    /**
     * If any row throws during conversion, the rows already converted are dropped and an empty
     * list is returned, so callers cannot tell a failure from an empty table. Errors reading
     * individual columns are caught inside convertCursorToObject and do not reach here.
     */
    public List<BuseBean> convertCursorToListObject(Cursor cursor) {
        List<BuseBean> itemList = new ArrayList<BuseBean>();
        //if there are no data
        if (cursor.getCount() == 0) {
            cursor.close();
            return itemList;
        }
        // moveToFirst is needed because the do-while converts a row before its first call to
        // moveToNext.
        cursor.moveToFirst();
        do {
            BuseBean item = null;
            try {
                item = convertCursorToObject(cursor);
            } catch (Exception e) {
                e.printStackTrace();
                cursor.close();
                return new ArrayList<BuseBean>();
            }
            itemList.add(item);
        } while (cursor.moveToNext());
        cursor.close();
        return itemList;
    }

    /**
     * Uses only the first row. An empty cursor or a failed conversion yields a new default bean,
     * never null.
     */
    public BuseBean convertCursorToOneObject(Cursor cursor) {
        if (cursor.getCount() <= 0) {
            cursor.close();
            return new BuseBean();
        }
        cursor.moveToFirst();
        BuseBean item = null;
        try {
            item = convertCursorToObject(cursor);
        } catch (Exception e) {
            e.printStackTrace();
            cursor.close();
            return new BuseBean();
        }
        cursor.close();
        return item;
    }

    public BuseBean convertCursorToObject(Cursor cursor) throws Exception {

        BuseBean buseBean = new BuseBean();
        // The list holds buseBean's own wrappers, so each setValue below writes straight into the
        // bean being built.
        List<TableAttribut<?>> attributsList = buseBean.getAllAttributs(new ArrayList<TableAttribut<?>>());
        for (int i = 0; i < attributsList.size(); i++) {
            Object objectType = attributsList.get(i).getValue();
            String nameCur = attributsList.get(i).getLabel();
            try {
                // With BuseBean's defaults only the String, Float and Integer branches fire. For
                // example, AngleMax (default 0) is read with getInt from the column "AngleMax". If
                // a read throws, the error is logged and that attribute keeps its default.
                if (objectType instanceof Calendar) {
                    ((TableAttribut) attributsList.get(i)).setValue(DateUtil.getDateFromISOBDD(cursor.getString(cursor.getColumnIndex(nameCur))));
                } else if (objectType instanceof String) {
                    ((TableAttribut) attributsList.get(i)).setValue(cursor.getString(cursor.getColumnIndex(nameCur)));
                } else if (objectType instanceof Long) {
                    ((TableAttribut) attributsList.get(i)).setValue(cursor.getLong(cursor.getColumnIndex(nameCur)));
                } else if (objectType instanceof Float) {
                    ((TableAttribut) attributsList.get(i)).setValue(cursor.getFloat(cursor.getColumnIndex(nameCur)));
                } else if (objectType instanceof Integer) {
                    ((TableAttribut) attributsList.get(i)).setValue(cursor.getInt(cursor.getColumnIndex(nameCur)));
                }
            } catch (Exception e) {
                Log.e("ERROR", "Error with " + nameCur);
            }
        }
        // Both lists come from getAllAttributs on the same bean, so their positions line up.
        buseBean.setAttributs(attributsList);
        return buseBean;
    }

    public String getCreateRequest() {

        // Produces, for example, "create table nozzles(Gamme text, ArticleNumber text, Color text,
        // AnlgeMin integer, ...", with one definition per attribute in getAllAttributs order.
        String sql = "create table " + getTableName() + "(";
        List<TableAttribut<?>> attributsList = new BuseBean().getAllAttributs(new ArrayList<TableAttribut<?>>());
        for (TableAttribut<?> tableAttribut : attributsList) {
            Object object = tableAttribut.getValue();
            String name = tableAttribut.getLabel();
            if (object instanceof Calendar) {
                sql += name + " text";
            } else if (object instanceof String) {
                sql += name + " text";
            } else if (object instanceof Long) {
                sql += name + " integer";
                if (name == "id") {
                    sql += " primary key autoincrement";
                }
            } else if (object instanceof Float) {
                sql += name + " integer";
            } else if (object instanceof Integer) {
                sql += name + " integer";
                if (name == "id") {
                    sql += " primary key autoincrement";
                }
            }
            sql += ", ";
        }
        // Cuts the ", " left after the last column and closes the definition. The bean always
        // yields 54 attributes, so there is always a separator to remove.
        sql = sql.substring(0, sql.length() - 2) + ");";
        return sql;
    }

    /**
     * The same table name is used by every query and by the create statement.
     */
    public String getTableName() {
        return "nozzles";
    }
}
