/*
 * Holds fixed integer identifiers grouped into layouts, views and strings so that callers can
 * refer to them by name. The numbers are not computed here, and any lookup using them depends on
 * their exact values staying unchanged.
 */
package com.brivirel.appmessages;

public final class ResourceIds {
    /**
     * Identifiers of the three layouts: image, text and stars dialog.
     */
    public static final class LayoutIds {
        public static final int appmessages_activity_image = 2130968610;
        public static final int appmessages_activity_text = 2130968611;
        public static final int appmessages_dialog_stars = 2130968612;
    }

    /**
     * Identifiers of individual views inside those layouts.
     */
    public static final class ViewIds {
        public final static int appmessages_close = 2131689631;
        public final static int appmessages_image = 2131689630;
        public final static int appmessages_image_layout = 2131689629;
        public final static int appmessages_starts_message = 2131689632;
        public final static int appmessages_starts_rating = 2131689633;

    }

    /**
     * Identifiers of the text entries for the rate and support prompts and their buttons.
     */
    public static final class StringIds {
        public final static int close = 2131230804;
        public final static int no_thanks = 2131230835;
        public final static int rate = 2131230862;
        public final static int rate_dialog_message = 2131230863;
        public final static int rate_thanks = 2131230864;
        public final static int support = 2131230876;
        public final static int support_dialog_message = 2131230877;
        public final static int support_message = 2131230878;
        public final static int support_subject = 2131230879;

    }
}
