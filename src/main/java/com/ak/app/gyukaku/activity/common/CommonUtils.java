/*
 * Static helpers shared by screens: a color lookup that works across Android releases, a
 * length-based phone check, selection of the user's favourite business location, clearing of that
 * selection, and launching the tutorial. selectFavouriteLocation and clearLocationSelection both
 * work on the location list of the business card held by AppSession, setting and then clearing
 * each location's selected flag.
 */
package com.ak.app.gyukaku.activity.common;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.ak.app.gyukaku.activity.CustomTutorialActivity;
import com.galberia.core.AppSession;
import com.galberia.models.BusinessLocation;
import com.galberia.models.Card;
import com.galberia.models.User;

import java.util.regex.Pattern;

public class CommonUtils {

    /**
     * Accepts an optional +1 prefix, a three-digit area code with or without parentheses, then
     * three and four digits, each group optionally split by a dash, dot or whitespace, and an
     * optional x extension of one to five digits.
     */
    public static String phonePattern = "^(\\+[1])?([-.\\s])?(\\(\\d{3}\\)|\\d{3})([-.\\s])?(\\d{3})([-.\\s])?(\\d{4})([-.\\s])?([x]\\d{1,5})?$";
    public static String userMigratedKey = "is_user_migrated";
    public static String cardNumberKey = "card_number";
    /** MyApplication.setMigrated's flag. */
    public static final String MIGRATION_KEY = "ISMIGRAGTED";
    /** The details a member gave in the migration step. */
    public static final String MIGRATION_DETAILS_KEY = "migration_details";

    /**
     * Provides the same color-loading functionality as {@link Resources#getColor(int)}, while
     * accounting for platform differences.
     *
     * @param context used to get the color.
     * @param id      of color resource.
     * @return the color.
     */
    @SuppressWarnings("deprecation")
    public static final int getColorCompat(Context context, int id) {
        final int version = Build.VERSION.SDK_INT;
        // Android M (API 23) and later go through ContextCompat; earlier releases call
        // Resources.getColor, which the deprecation suppression covers.
        if (version >= Build.VERSION_CODES.M) {
            return androidx.core.content.ContextCompat.getColor(context, id);
        } else {
            return context.getResources().getColor(id);
        }
    }

    // Empty input and any input of seven or more characters are accepted before the pattern check.
    public static boolean isValidPhone(String phone) {
        // The result rests on length alone: a null phone throws, "555-1234" (8 characters) passes
        // and "12345" (5 characters) fails.
        if (phone.length() == 0) {
            return true;
        } else if (phone.length() >= 7)
            return true;
        else if (phone.length() < 7)
            return false;
        else {
            if (Pattern.matches(phonePattern, phone)) {
                return !phone.contains("+") || phone.substring(0, 2).contains("+1");
            } else
                return false;

        }
    }

    /**
     * Returns the business location matching one of the current user's favourites, or null when
     * there are no favourites, no match, or any exception, such as a favourite id that is not a
     * number.
     */
    public static BusinessLocation selectFavouriteLocation() {
        BusinessLocation locationObj = null;
        try {
            if (AppSession.getInstance().getUser().getRawFavouriteLocations() != null
                    && AppSession.getInstance().getUser().getRawFavouriteLocations().length() > 0) {
                Card card = AppSession.getInstance().getBusiness();
                User user = AppSession.getInstance().getUser();
                if (card != null && user != null) {
                    for (int j = 0; j < user.getFavouriteLocations().size(); j++) {
                        for (int i = 0; i < card.getBusinessLocation().size(); i++) {
                            if (card.getBusinessLocation().get(i).getLocationId() == Integer.parseInt(user.getFavouriteLocations().get(j))) {
                                card.getBusinessLocation().get(i).setSelected(true);
                                locationObj = card.getBusinessLocation().get(i);
                                // The break ends only the inner loop, so every favourite is
                                // checked: with favourites "3" and "7" both present, both
                                // locations are marked selected and the one for "7" is returned.
                                break;
                            }
                        }
                    }
                    // Writes the card, with its updated selected flags, back to the session.
                    AppSession.getInstance().setBusiness(card);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return locationObj;
    }

    public static void openTutorial(Context context) {
        Intent intent = new Intent(context, CustomTutorialActivity.class);
        context.startActivity(intent);
    }

    /**
     * Clears the selected flag that selectFavouriteLocation sets; the session must hold a business
     * card, or this throws.
     */
    public static void clearLocationSelection() {
        for (BusinessLocation businessLocation : AppSession.getInstance().getBusiness().getBusinessLocation()) {
            if (businessLocation.isSelected()) {
                businessLocation.setSelected(false);
            }
        }
    }
}
