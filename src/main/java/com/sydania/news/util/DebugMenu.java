/*
 * Builds three debug Preference entries, each of which shows a dialog when clicked. One shows the
 * user id fetched through UserManager, one shows the customer's affiliate id from the app config,
 * and one shows a dialog that throws a RuntimeException with the typed message. The user id fetch
 * runs in an AsyncTask: it shows a progress dialog, calls getUser off the main thread, then
 * replaces the progress dialog with an alert holding the id or the error. The Context passed in
 * must be able to host dialogs, since every entry shows one from it.
 */
package com.sydania.news.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.preference.Preference;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.widget.EditText;

import com.sydania.news.R;
import com.sydania.news.app.AppConfigManager;
import com.sydania.news.model.User;
import com.sydania.news.user.UserManager;

import java.io.IOException;

/**
 * A collection of debug preferences: user id, affiliate id and a manual crash.
 */
public class DebugMenu {

    /**
     * Each click starts a new task. The exception field carries a failure from the background
     * thread to onPostExecute.
     */
    private static class UserIdFetchTask extends AsyncTask<Void, Void, String> {

        private final String tag = getClass().getSimpleName();

        private final Context context;
        private Exception exception;
        private ProgressDialog progressDialog;

        public UserIdFetchTask(Context context) {
            this.exception = null;
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // The progress message reuses retrieved_user_id, which is also the success title
            // below.
            progressDialog = ProgressDialog.show(context, null, context.getString(R.string.retrieved_user_id));
        }

        @Override
        protected String doInBackground(Void... params) {
            String userId = null;
            UserManager userManager = UserManager.getInstance(context);
            try {
                User user = userManager.getUser();
                // If the user has a null id, the alert shows the failure title with the text
                // "null", because exception is still unset.
                userId = user.getId();
            } catch (IOException e) {
                Log.d(tag, "Failed to get user", e);
                // Kept for the alert, which shows its toString as the message.
                exception = e;
            }
            return userId;
        }

        @Override
        protected void onPostExecute(String userId) {
            super.onPostExecute(userId);
            // Dismissed first so the progress dialog does not stay up behind the result alert.
            progressDialog.dismiss();

            // A null id selects the failure title and the stored exception text; otherwise the id
            // itself becomes the message.
            String title = userId == null ? context.getString(R.string.failed_retrieving_user_id) : context.getString(R.string.retrieved_user_id);
            String message = userId == null ? String.valueOf(exception) : userId;

            new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
        }
    }

    private static void fetchUserId(Context context) {
        new UserIdFetchTask(context).execute();
    }

    public static Preference createUserIdPreference(final Context context) {
        Preference userIdPreference = new Preference(context);
        userIdPreference.setTitle(R.string.debug_user_id);
        userIdPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                DebugMenu.fetchUserId(context);
                // Returning true marks the click as handled.
                return true;
            }
        });

        return userIdPreference;
    }

    private static void showAffiliateId(Context context) {
        String affiliateId = AppConfigManager.getInstance().getConfig().customer.affiliateId;

        // String.valueOf shows a missing affiliate id as the text "null" instead of failing.
        new AlertDialog.Builder(context)
                .setTitle(R.string.affiliate_id)
                .setMessage(String.valueOf(affiliateId))
                .setPositiveButton(android.R.string.ok, null)
                .show();

    }

    public static Preference createAffiliateIdPreference(final Context context) {
        Preference affiliateIdPreference = new Preference(context);
        affiliateIdPreference.setTitle(R.string.debug_affiliate_id);
        affiliateIdPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                DebugMenu.showAffiliateId(context);
                return true;
            }
        });

        return affiliateIdPreference;
    }

    private static void showCrashDialog(Context context) {
        final EditText editText = new EditText(context);
        editText.setHint(R.string.crash_message);

        DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only the positive button throws; cancel has no listener and just closes the
                // dialog.
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    String message = editText.getText().toString();
                    // Thrown from a click callback on the main thread, so nothing catches it and
                    // the app crashes with the typed text as the exception message.
                    throw new RuntimeException(message);
                }
            }
        };

        new AlertDialog.Builder(context)
                .setTitle(R.string.manual_crash)
                .setView(editText)
                .setCancelable(true)
                .setPositiveButton(R.string.crash, onClickListener)
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    public static Preference createCrashPreference(final Context context) {
        Preference preference = new Preference(context);
        preference.setTitle(R.string.debug_crash);
        preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                DebugMenu.showCrashDialog(context);
                return true;
            }
        });

        return preference;
    }
}
