// Replacement for the maker's help-and-more library, which no registry serves: a help page and a more page.
package com.brivirel.helpmorelib;

/**
 * Entry point of the help-and-more pages.
 */
public class HelpMoreLib {

    /**
     * The more page always has its entries (rate and share this app), so it is always shown.
     */
    public static boolean isMoreAvailable() {
        return true;
    }
}
