/*
 * Retrofit interface with a single asynchronous call; the Callback receives either the decoded
 * list or the failure.
 */
package com.brivirel.applock.network;

import com.brivirel.applock.model.CategorizedApp;

import java.util.List;

import retrofit.Callback;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

/**
 * Categorization server: takes the encoded package names, answers
 * [{"package": ..., "category_id": ...}] with store category keys.
 */
public interface CategorizationApi {

    /**
     * Form-encoded, so packages goes out as one form field, such as the comma-joined string from
     * PackagesData.getEncoded.
     */
    @FormUrlEncoded
    @POST("/categories")
    void getCategories(@Field("packages") String packages, Callback<List<CategorizedApp>> callback);
}
