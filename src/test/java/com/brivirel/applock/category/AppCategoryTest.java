/*
 * Checks AppCategory.fromStoreCategory with one store key per app category, then with keys that
 * must fall back to UNKNOWN. Each key is an exact string as the categorization server sends it, so
 * the test pins both the table and how strictly it matches.
 */
package com.brivirel.applock.category;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Store category keys, as the categorization server sends them, to the app's categories.
 */
public class AppCategoryTest {

    @Test
    public void storeKeysMapToTheirCategoriesAndAnyOtherKeyToUnknown() {
        // Several store keys can map to one category, as "comics" to ENTERTAINMENT shows.
        assertEquals(AppCategory.GAMES, AppCategory.fromStoreCategory("game"));
        assertEquals(AppCategory.ENTERTAINMENT, AppCategory.fromStoreCategory("comics"));
        assertEquals(AppCategory.MEDIA_AND_PHOTOS, AppCategory.fromStoreCategory("music_and_audio"));
        assertEquals(AppCategory.PRODUCTIVITY, AppCategory.fromStoreCategory("business"));
        assertEquals(AppCategory.LIFESTYLE_AND_SHOPPING, AppCategory.fromStoreCategory("shopping"));
        assertEquals(AppCategory.NEWS_AND_WEATHER, AppCategory.fromStoreCategory("weather"));
        assertEquals(AppCategory.HEALTH_AND_FITNESS, AppCategory.fromStoreCategory("medical"));
        assertEquals(AppCategory.TRAVEL_AND_LOCAL, AppCategory.fromStoreCategory("transportation"));
        assertEquals(AppCategory.BOOKS_AND_EDUCATION, AppCategory.fromStoreCategory("education"));
        assertEquals(AppCategory.PERSONALIZATION, AppCategory.fromStoreCategory("app_widgets"));
        assertEquals(AppCategory.UNKNOWN, AppCategory.fromStoreCategory("unknown"));
        // Matching is case-sensitive: "game" maps to GAMES but "Game" does not.
        assertEquals(AppCategory.UNKNOWN, AppCategory.fromStoreCategory("Game"));
        // A key missing from the table gives UNKNOWN, not null or an exception.
        assertEquals(AppCategory.UNKNOWN, AppCategory.fromStoreCategory("arcade"));
    }
}
