package com.brivirel.applock.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.brivirel.applock.category.AppCategory;
import com.brivirel.applock.model.CategorizedApp;

import d.a.a.b_2;
import d.a.a.b.a_2;
import d.a.a.b.e_2;

import java.util.Arrays;
import java.util.List;

public class CategorizedAppMapper extends e_2<CategorizedApp> {
    public CategorizedAppMapper(b_2 helper, Class<CategorizedApp> entityClass) {
        super(helper, entityClass);
    }

    @Override
    public String a() {
        // The table name is the simple class name, CategorizedApp, which the join in
        // LaunchableItemDaoImpl spells out.
        return CategorizedApp.class.getSimpleName();
    }

    @Override
    public List<a_2.a_3> b() {
        // Column order fixes the cursor indexes read below: 0 _id, 1 mPackageName, 2 mCategory, 3
        // mAppName, 4 mLockable.
        return Arrays.asList(
                new a_2.a_3("_id", a_2.b_2.INTEGER),
                new a_2.a_3("mPackageName", a_2.b_2.TEXT),
                new a_2.a_3("mCategory", a_2.b_2.TEXT),
                new a_2.a_3("mAppName", a_2.b_2.JOIN),
                new a_2.a_3("mLockable", a_2.b_2.JOIN)
        );
    }

    @Override
    public void a(CategorizedApp object, ContentValues values) {
        values.put("_id", object.getId());
        values.put("mPackageName", object.getPackageName());
        // The enum name is stored and read back with valueOf, so renaming a constant makes
        // existing rows fail to load.
        values.put("mCategory", object.getCategory().toString());
    }

    @Override
    public CategorizedApp b(Cursor cursor) {
        CategorizedApp item = new CategorizedApp();
        item.setId(cursor.getLong(0));
        item.setPackageName(cursor.getString(1));
        item.setCategory(AppCategory.valueOf(cursor.getString(2)));
        item.setName(cursor.getString(3));
        item.setLockable(cursor.getInt(4) == 1);
        return item;
    }

    @Override
    public Long a(CategorizedApp object) {
        return object.getId();
    }

    @Override
    public void a(Long id, CategorizedApp object) {
        object.setId(id);
    }
}
