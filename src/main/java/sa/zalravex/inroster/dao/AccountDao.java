/*
 * Persists the signed-in account in the app's default SharedPreferences as Gson JSON of the whole
 * Account, plus its id and token under their own keys so they can be read without parsing the
 * object. setAccount writes all three keys in one edit and removeAccount clears all three, so they
 * appear and disappear together. isExists checks only the JSON key, and the reads return null or
 * -1 when nothing is stored.
 */
package sa.zalravex.inroster.dao;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.google.gson.Gson;

import sa.zalravex.inroster.model.Account;
import sa.zalravex.inroster.util.LogUtils;

public class AccountDao {
    private static final String TAG = LogUtils.makeTag(AccountDao.class);
    private static final String PREF_ACCOUNT = "pref_account";
    private static final String PREF_ACCOUNT_ID = "pref_account_id";
    private static final String PREF_ACCOUNT_TOKEN = "pref_account_token";

    public static boolean isExists(Context context) {
        return getSharedPreferences(context).contains(PREF_ACCOUNT);
    }

    /**
     * Mutates the passed Account before serializing, so the caller's object also loses its image.
     * All three keys go into one editor; apply writes to disk in the background, but later reads
     * through these preferences see the new values at once.
     */
    public static void setAccount(Context context, Account account) {
        // the server's default avatar is stored as "no image"
        if ("http://www.app.example/public/assets/images/avatar_user.png".equals(account.getImage())) {
            account.setImage(null);
        }
        Gson accountJson = new Gson();
        getSharedPreferences(context)
                .edit()
                .putString(PREF_ACCOUNT, accountJson.toJson(account, Account.class))
                .putInt(PREF_ACCOUNT_ID, account.getId())
                .putString(PREF_ACCOUNT_TOKEN, account.getToken())
                .apply();
    }

    /**
     * Parses a new Account on every call and returns null when the JSON key is absent or empty.
     */
    public static Account getAccount(Context context) {
        Account account = null;
        String accountJson = getSharedPreferences(context).getString(PREF_ACCOUNT, null);
        if (!TextUtils.isEmpty(accountJson)) {
            account = new Gson().fromJson(accountJson, Account.class);
        }
        return account;
    }

    private static void setAccountId(Context context, int accountId) {
        getSharedPreferences(context).edit().putInt(PREF_ACCOUNT_ID, accountId).apply();
    }

    /**
     * Returns -1 when no id is stored, and callers such as the messaging service pass that -1 on
     * as the account id.
     */
    public static int getAccountId(Context context) {
        return getSharedPreferences(context).getInt(PREF_ACCOUNT_ID, -1);
    }

    public static String getAccountToken(Context context) {
        return getSharedPreferences(context).getString(PREF_ACCOUNT_TOKEN, null);
    }

    private static void setAccountToken(Context context, String token) {
        getSharedPreferences(context).edit().putString(PREF_ACCOUNT_TOKEN, token).apply();
    }

    /**
     * Clearing all three keys in one edit makes isExists false and makes the id and token getters
     * fall back to -1 and null together.
     */
    public static void removeAccount(Context context) {
        getSharedPreferences(context)
                .edit()
                .remove(PREF_ACCOUNT)
                .remove(PREF_ACCOUNT_ID)
                .remove(PREF_ACCOUNT_TOKEN)
                .apply();
    }

    private static SharedPreferences getSharedPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }
}
