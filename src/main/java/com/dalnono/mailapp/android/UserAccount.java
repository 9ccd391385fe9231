package com.dalnono.mailapp.android;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * One mail account, stored by DataKeeper as Gson JSON. Gson builds it without running the
 * constructor, so names may be null for an account read back from storage.
 */
public class UserAccount {
    private String login;
    private String password;
    private String server;
    private boolean ssl;
    // account names found in the web mail pages, matched against a push's addressee
    private ArrayList<String> names;

    public UserAccount(String login, String password, String server, boolean ssl) {
        this.login = login;
        this.password = password;
        this.server = server;
        this.ssl = ssl;
        names = new ArrayList<>();
    }

    public String getLogin() {
        return login;
    }

    public String getPassword() {
        return password;
    }

    public String getServer() {
        return server;
    }

    public boolean isSsl() {
        return ssl;
    }

    public void addName(String name) {
        if (names == null) names = new ArrayList<>();
        if (!names.contains(name)) names.add(name);
    }

    public boolean isInclude(String name) {
        return names != null && names.contains(name);
    }

    // The same login on the same server is one account.
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof UserAccount)) return false;
        UserAccount other = (UserAccount) o;
        return TextUtils.equals(login, other.login) && TextUtils.equals(server, other.server);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(new String[]{login, server});
    }
}
