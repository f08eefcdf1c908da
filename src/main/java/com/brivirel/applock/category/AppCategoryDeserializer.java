package com.brivirel.applock.category;

import com.google.a.j;
import com.google.a.k;
import com.google.a.l;

import java.lang.reflect.Type;

public class AppCategoryDeserializer implements k<AppCategory> {

    @Override
    public AppCategory b(l json, Type typeOfT, j context) {
        return parseCategory(json, typeOfT, context);
    }

    /**
     * The value from json.b() goes through fromStoreCategory, so unrecognised keys become UNKNOWN.
     */
    public AppCategory parseCategory(l json, Type typeOfT, j context) {
        return AppCategory.fromStoreCategory(json.b());
    }
}
