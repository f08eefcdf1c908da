/*
 * Builds one Retrofit RestAdapter whose Gson converter decodes AppCategory through
 * AppCategoryDeserializer, and exposes the CategorizationApi it creates. init runs at application
 * start and replaces any earlier instance; getInstance returns null until init has run.
 */
package com.brivirel.applock.network;

import android.content.Context;

import com.brivirel.applock.R;
import com.brivirel.applock.category.AppCategory;
import com.brivirel.applock.category.AppCategoryDeserializer;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import retrofit.RestAdapter;
import retrofit.converter.GsonConverter;

/**
 * Client of the categorization server, whose base URL is the string resource
 * categorization_api_url; init must run before getInstance.
 */
public class ApiClient {

    private static ApiClient instance;

    private final CategorizationApi categorizationApi;

    private ApiClient(Context context) {
        Gson gson = new GsonBuilder()
                .registerTypeAdapter(AppCategory.class, new AppCategoryDeserializer())
                .create();
        RestAdapter restAdapter = new RestAdapter.Builder()
                .setEndpoint(context.getString(R.string.categorization_api_url))
                .setConverter(new GsonConverter(gson))
                .build();
        // Retrofit generates the interface implementation here, and every call uses the endpoint
        // and converter set above.
        categorizationApi = restAdapter.create(CategorizationApi.class);
    }

    public static void init(Context context) {
        // Only the application context is passed, and it is used only to read the endpoint
        // resource.
        instance = new ApiClient(context.getApplicationContext());
    }

    public static ApiClient getInstance() {
        return instance;
    }

    public CategorizationApi getCategorizationApi() {
        return categorizationApi;
    }
}
