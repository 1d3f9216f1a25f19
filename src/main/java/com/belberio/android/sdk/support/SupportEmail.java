package com.belberio.android.sdk.support;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.belberio.android.sdk.support.views.InputValidator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Helper class to easily send an email from different part of the application
 */
public final class SupportEmail {

    /**
     * Builder to facilitate email building
     *
     * @param email Email that will receive the message
     * @return an email builder
     */
    public static Builder forEmail(String email) {
        return new Builder(email);
    }

    public static void sendEmail(Context context, String email, String category, String content) {
        // Each part is URI-encoded before going into the support_uri format, so spaces, ampersands
        // or newlines in the message don't break the URI.
        String uriText = context.getString(R.string.support_uri,
                Uri.encode(email),
                Uri.encode(category),
                Uri.encode(content));

        Uri uri = Uri.parse(uriText);

        // ACTION_SENDTO with this data lets email apps handle it; when no app matches, the user is
        // told so.
        Intent intent = new Intent(Intent.ACTION_SENDTO);

        intent.setData(uri);

        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, R.string.support_error_no_email_app, Toast.LENGTH_SHORT).show();
        }
    }

    public static class Builder {

        protected final String email;
        protected final StringBuilder extraInformation;
        protected final List<String> categories;

        private Builder(String email) {
            this.categories = new ArrayList<>();
            this.extraInformation = new StringBuilder();

            InputValidator.checkNotNull(email);
            // An empty email throws IllegalArgumentException before the builder is returned.
            if (TextUtils.isEmpty(email)) {
                throw new IllegalArgumentException("Email can't be null or empty !");
            }

            this.email = email;
        }

        /**
         * This body is appended after the user's message: a blank line, then scissors lines around
         * the instruction, device information and any extra information.
         */
        private String buildBody(Context context) {
            StringBuilder builder = new StringBuilder();
            builder.append("\n\n");
            builder.append("----------8<----------\n");
            builder.append(context.getString(R.string.support_extra_information_instruction));
            builder.append("\n\n");
            builder.append(DeviceInfo.getInformation(context));
            builder.append(extraInformation);
            builder.append("----------8<----------\n");
            return builder.toString();
        }

        /**
         * Set the list of default categories to show on the spinner
         *
         * @param context a context
         * @return the Builder instance
         */
        public Builder withDefaultCategories(Context context) {
            return withCategories(context.getResources().getStringArray(R.array
                    .support_default_categories));
        }

        /**
         * Set the list of categories to show on the spinner
         *
         * @param categories the categories array
         * @return the Builder instance
         */
        public Builder withCategories(String[] categories) {
            // Categories accumulate across calls and keep duplicates, so default and custom lists
            // combine; a null array throws NullPointerException.
            Collections.addAll(this.categories, categories);
            return this;
        }

        /**
         * Send the email
         *
         * @param context a context
         */
        public void send(Context context) {
            // With no categories added, the spinner opens empty.
            SupportActivity.start(context, email, categories.toArray(new String[categories
                    .size()]), buildBody(context));
        }
    }

}
