/*
 * Defines the app categories used to group apps, each with a numeric id and a string resource for
 * its display name. It also maps store category keys onto these categories, as
 * AppCategoryDeserializer does when reading JSON. Several store keys fold into one category, and
 * any key not listed falls to UNKNOWN.
 */
package com.brivirel.applock.category;

import com.brivirel.applock.R;

/**
 * <p>
 * Set of supported categories of apps, mapped from store category keys
 * </p>
 */
public enum AppCategory {
    BOOKS_AND_EDUCATION(1, R.string.cat_books),
    COMMUNICATION(2, R.string.cat_communication),
    ENTERTAINMENT(3, R.string.cat_entertainment),
    FINANCE(4, R.string.cat_finance),
    GAMES(5, R.string.cat_games),
    HEALTH_AND_FITNESS(6, R.string.cat_health),
    MEDIA_AND_PHOTOS(7, R.string.cat_media),
    NEWS_AND_WEATHER(8, R.string.cat_news),
    PERSONALIZATION(9, R.string.cat_personalization),
    LIFESTYLE_AND_SHOPPING(10, R.string.cat_lifestyle),
    SOCIAL(11, R.string.cat_social),
    SPORTS(12, R.string.cat_sports),
    PRODUCTIVITY(13, R.string.cat_productivity),
    TRAVEL_AND_LOCAL(14, R.string.cat_travel),

    /**
     * Placeholder that PackageCategorizer.categorizeLaunchables writes before the server answers,
     * and categorizeInstalledApps requests again for packages still holding it. It shares the
     * "other" label with UNKNOWN but keeps its own id.
     */
    INITIAL(15, R.string.other),

    /**
     * The only constant with id 0, returned for the explicit "unknown" key and for every unmatched
     * key.
     */
    UNKNOWN(0, R.string.other);

    public final int id;
    public final int nameResId;

    AppCategory(int id, int nameResId) {
        this.id = id;
        this.nameResId = nameResId;
    }

    /**
     * Matching is exact and case-sensitive, so "Game" or "games" give UNKNOWN, and a null key
     * makes the String switch throw NullPointerException. PRODUCTIVITY and PERSONALIZATION are
     * each reached from more than one group of cases.
     */
    public static AppCategory fromStoreCategory(final String cat) {
        //noinspection ConstantConditions
        switch (cat) {
            case "game":
                return GAMES;
            case "productivity":
                return PRODUCTIVITY;
            case "personalization":
                return PERSONALIZATION;
            case "social":
                return SOCIAL;
            case "comics":
            case "entertainment":
                return ENTERTAINMENT;
            case "communication":
                return COMMUNICATION;
            case "photography":
            case "media_and_video":
            case "music_and_audio":
                return MEDIA_AND_PHOTOS;
            // These keys land in PRODUCTIVITY alongside the "productivity" key handled above.
            case "tools":
            case "business":
            case "libraries_and_demo":
                return PRODUCTIVITY;
            case "finance":
                return FINANCE;
            case "lifestyle":
            case "shopping":
                return LIFESTYLE_AND_SHOPPING;
            case "news_and_magazines":
            case "weather":
                return NEWS_AND_WEATHER;
            case "medical":
            case "health_and_fitness":
                return HEALTH_AND_FITNESS;
            case "sports":
                return SPORTS;
            case "transportation":
            case "travel_and_local":
                return TRAVEL_AND_LOCAL;
            case "education":
            case "books_and_reference":
                return BOOKS_AND_EDUCATION;
            // The wallpaper and widget keys join "personalization" in PERSONALIZATION.
            case "app_wallpaper":
            case "app_widgets":
                return PERSONALIZATION;
            case "unknown":
            default:
                return UNKNOWN;
        }
    }
}
