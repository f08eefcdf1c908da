/*
 * Custom Cupboard converter that stores CategorizedApp in a table named after the class, writing
 * three columns and reading five. fromCursor reads by position, so any cursor passed to it must
 * list _id, package name, category, app name and lockable in that order.
 */
package com.brivirel.applock.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.brivirel.applock.category.AppCategory;
import com.brivirel.applock.model.CategorizedApp;

import nl.qbusict.cupboard.Cupboard;
import nl.qbusict.cupboard.convert.EntityConverter;
import nl.qbusict.cupboard.convert.ReflectiveEntityConverter;

import java.util.Arrays;
import java.util.List;

public class CategorizedAppMapper extends ReflectiveEntityConverter<CategorizedApp> {
    public CategorizedAppMapper(Cupboard cupboard, Class<CategorizedApp> entityClass) {
        super(cupboard, entityClass);
    }

    @Override
    public String getTable() {
        return CategorizedApp.class.getSimpleName();
    }

    /**
     * The two JOIN columns are declared so Cupboard knows their names, but they are not created in
     * this table; their values come from joined queries.
     */
    @Override
    public List<EntityConverter.Column> getColumns() {
        return Arrays.asList(
                new EntityConverter.Column("_id", EntityConverter.ColumnType.INTEGER),
                new EntityConverter.Column("mPackageName", EntityConverter.ColumnType.TEXT),
                new EntityConverter.Column("mCategory", EntityConverter.ColumnType.TEXT),
                new EntityConverter.Column("mAppName", EntityConverter.ColumnType.JOIN),
                new EntityConverter.Column("mLockable", EntityConverter.ColumnType.JOIN)
        );
    }

    @Override
    public void toValues(CategorizedApp object, ContentValues values) {
        values.put("_id", object.getId());
        values.put("mPackageName", object.getPackageName());
        // The category is stored as the enum constant name, e.g. GAMES, not as its numeric id.
        // fromCursor reads it back with valueOf, so renaming a constant makes stored rows with the
        // old name throw IllegalArgumentException.
        values.put("mCategory", object.getCategory().toString());
    }

    @Override
    public CategorizedApp fromCursor(Cursor cursor) {
        CategorizedApp item = new CategorizedApp();
        item.setId(cursor.getLong(0));
        item.setPackageName(cursor.getString(1));
        item.setCategory(AppCategory.valueOf(cursor.getString(2)));
        item.setName(cursor.getString(3));
        // Lockable is true only for the value 1; any other stored value reads as false.
        item.setLockable(cursor.getInt(4) == 1);
        return item;
    }

    @Override
    public Long getId(CategorizedApp object) {
        return object.getId();
    }

    @Override
    public void setId(Long id, CategorizedApp object) {
        object.setId(id);
    }
}
