/*
 * Converts LaunchableItem objects to and from table rows for the Cupboard library. Cupboard calls
 * getColumns() to learn the row layout, toValues(LaunchableItem, ContentValues) when writing and
 * fromCursor(Cursor) when reading. Only the four plain columns round-trip. The JOIN columns are
 * filled in only when a query's cursor supplies them at positions 4 to 7.
 */
package com.brivirel.applock.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.brivirel.applock.category.AppCategory;
import com.brivirel.applock.model.LaunchableItem;

import nl.qbusict.cupboard.Cupboard;
import nl.qbusict.cupboard.convert.EntityConverter;
import nl.qbusict.cupboard.convert.ReflectiveEntityConverter;

import java.util.Arrays;
import java.util.List;

/**
 * Maps LaunchableItem rows to and from the table. fromCursor(Cursor) reads by position 0 to 7, in the same
 * order as the column list in getColumns(), so both must change together.
 */
public class LaunchableItemTable extends ReflectiveEntityConverter<LaunchableItem> {

    public LaunchableItemTable(Cupboard cupboard, Class<LaunchableItem> cls) {
        super(cupboard, cls);
    }

    @Override
    public String getTable() {
        // The table name is the simple class name, "LaunchableItem".
        return LaunchableItem.class.getSimpleName();
    }

    @Override
    public Long getId(LaunchableItem obj) {
        return obj.getId();
    }

    @Override
    public void setId(Long id, LaunchableItem obj) {
        obj.setId(id);
    }

    @Override
    public List<EntityConverter.Column> getColumns() {
        // INTEGER and TEXT columns belong to this table, while the four JOIN columns are values
        // that a query must supply from elsewhere.
        return Arrays.asList(
                new EntityConverter.Column("_id", EntityConverter.ColumnType.INTEGER),
                new EntityConverter.Column("mPackageName", EntityConverter.ColumnType.TEXT),
                new EntityConverter.Column("mClassName", EntityConverter.ColumnType.TEXT),
                new EntityConverter.Column("mName", EntityConverter.ColumnType.TEXT),
                new EntityConverter.Column("mAppName", EntityConverter.ColumnType.JOIN),
                new EntityConverter.Column("mLockable", EntityConverter.ColumnType.JOIN),
                new EntityConverter.Column("mHiddenOnUi", EntityConverter.ColumnType.JOIN),
                new EntityConverter.Column("mCategory", EntityConverter.ColumnType.JOIN));
    }

    /**
     * Only the first four columns are written here. The JOIN-typed columns (mAppName, mLockable,
     * mHiddenOnUi, mCategory) are read in fromCursor(Cursor) but never put.
     */
    @Override
    public void toValues(LaunchableItem item, ContentValues values) {
        values.put("_id", item.getId());
        values.put("mPackageName", item.getPackageName());
        values.put("mClassName", item.getClassName());
        values.put("mName", item.getName());
    }

    @Override
    public LaunchableItem fromCursor(Cursor cursor) {
        LaunchableItem launchableItem = new LaunchableItem();
        // Positions are fixed, so the cursor must have at least eight columns in this order, or
        // these reads fail or return the wrong fields.
        launchableItem.setId(cursor.getLong(0));
        launchableItem.setPackageName(cursor.getString(1));
        launchableItem.setClassName(cursor.getString(2));
        launchableItem.setName(cursor.getString(3));
        launchableItem.setAppName(cursor.getString(4));
        // A stored 1 means true and any other value, including 0, means false. The same holds for
        // mHiddenOnUi below.
        launchableItem.setLockable(cursor.getInt(5) == 1);
        launchableItem.setHiddenOnUi(cursor.getInt(6) == 1);

        String rawCategory = cursor.getString(7);
        // A null or empty category string leaves the item's category unset instead of failing in
        // valueOf.
        if (!TextUtils.isEmpty(rawCategory)) {
            // valueOf throws IllegalArgumentException when the stored text is not the exact name
            // of an AppCategory constant.
            launchableItem.setCategory(AppCategory.valueOf(rawCategory));
        }

        return launchableItem;
    }
}
