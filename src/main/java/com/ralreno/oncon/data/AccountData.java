package com.ralreno.oncon.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralreno.oncon.application.MyApplication;

/**
 * The signed-in account, read from the preference file "account" that the login part writes.
 */
public class AccountData {
    public static final String PREFS = "account";
    /** The user's own bound mobile number. */
    public static final String KEY_BIND_PHONE = "bind_phone_number";
    public static final String KEY_USERNAME = "username";

    private static final AccountData INSTANCE = new AccountData();

    public static AccountData getInstance() {
        return INSTANCE;
    }

    /** Never null: "" before anyone signs in. */
    public String getBindphonenumber() {
        return prefs().getString(KEY_BIND_PHONE, "");
    }

    public String getUsername() {
        return prefs().getString(KEY_USERNAME, "");
    }

    private SharedPreferences prefs() {
        return MyApplication.getInstance().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
