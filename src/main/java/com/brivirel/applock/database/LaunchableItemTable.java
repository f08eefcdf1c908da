package com.brivirel.applock.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.brivirel.applock.category.AppCategory;
import com.brivirel.applock.model.LaunchableItem;

import java.util.Arrays;
import java.util.List;

/**
 * Maps LockableItem rows to and from the table. b(Cursor) reads by position 0 to 7, in the same
 * order as the column list in b(), so both must change together.
 */
public class LaunchableItemTable extends d.a.a.b.e_2<LaunchableItem> {

    public LaunchableItemTable(d.a.a.b_2 databaseHelper, Class<LaunchableItem> cls) {
        super(databaseHelper, cls);
    }

    @Override
    public String a() {
        return LaunchableItem.class.getSimpleName();
    }

    @Override
    public Long a(LaunchableItem obj) {
        return obj.getId();
    }

    @Override
    public void a(Long id, LaunchableItem obj) {
        obj.setId(id);
    }

    @Override
    public List<d.a.a.b.a_2.a_3> b() {
        return Arrays.asList(
                new d.a.a.b.a_2.a_3("_id", d.a.a.b.a_2.b_2.INTEGER),
                new d.a.a.b.a_2.a_3("mPackageName", d.a.a.b.a_2.b_2.TEXT),
                new d.a.a.b.a_2.a_3("mClassName", d.a.a.b.a_2.b_2.TEXT),
                new d.a.a.b.a_2.a_3("mName", d.a.a.b.a_2.b_2.TEXT),
                new d.a.a.b.a_2.a_3("mAppName", d.a.a.b.a_2.b_2.JOIN),
                new d.a.a.b.a_2.a_3("mLockable", d.a.a.b.a_2.b_2.JOIN),
                new d.a.a.b.a_2.a_3("mHiddenOnUi", d.a.a.b.a_2.b_2.JOIN),
                new d.a.a.b.a_2.a_3("mCategory", d.a.a.b.a_2.b_2.JOIN));
    }

    /**
     * Only the first four columns are written here. The JOIN-typed columns (mAppName, mLockable,
     * mHiddenOnUi, mCategory) are read in b(Cursor) but never put.
     */
    @Override
    public void a(LaunchableItem item, ContentValues values) {
        values.put("_id", item.getId());
        values.put("mPackageName", item.getPackageName());
        values.put("mClassName", item.getClassName());
        values.put("mName", item.getName());
    }

    @Override
    public LaunchableItem b(Cursor cursor) {
        LaunchableItem launchableItem = new LaunchableItem();
        launchableItem.setId(cursor.getLong(0));
        launchableItem.setPackageName(cursor.getString(1));
        launchableItem.setClassName(cursor.getString(2));
        launchableItem.setName(cursor.getString(3));
        launchableItem.setAppName(cursor.getString(4));
        // Only a stored 1 reads as true; 0 or any other value reads as false.
        launchableItem.setLockable(cursor.getInt(5) == 1);
        launchableItem.setHiddenOnUi(cursor.getInt(6) == 1);

        // A null or empty category leaves the item's category unset. A non-empty string that is
        // not an AppCategory constant name makes valueOf throw IllegalArgumentException.
        String rawCategory = cursor.getString(7);
        if (!TextUtils.isEmpty(rawCategory)) {
            launchableItem.setCategory(AppCategory.valueOf(rawCategory));
        }

        return launchableItem;
    }
}
