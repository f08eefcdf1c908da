/*
 * Lets Gson turn a JSON category key into an AppCategory by reading the element as a string and
 * passing it to AppCategory.fromStoreCategory.
 */
package com.brivirel.applock.category;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;

import java.lang.reflect.Type;

public class AppCategoryDeserializer implements JsonDeserializer<AppCategory> {

    /**
     * Delegates straight to parseCategory; typeOfT and context are passed along there but not
     * read.
     */
    @Override
    public AppCategory deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        return parseCategory(json, typeOfT, context);
    }

    /**
     * The value from json.getAsString() goes through fromStoreCategory, so unrecognised keys become UNKNOWN.
     */
    public AppCategory parseCategory(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        return AppCategory.fromStoreCategory(json.getAsString());
    }
}
