/*
 * Singleton that keeps app settings (phone, saved accounts, display flags, a last index, an
 * instruction marker) as strings in FoundationAPI's KEY_VALUE table, most of them encoded as JSON
 * with Gson. Each getter reads one key and falls back to a default when the row is missing or does
 * not parse, since FoundationAPI returns "" for a missing key and Gson turns "" into null. Account
 * changes read the whole list, change it in memory and write the whole list back. It also launches
 * activities with string extras and checks network state. Building the singleton resets the "show"
 * flag to false, and startAct sets it to true only when it opens Main.
 */
package com.dalnono.mailapp.android.data;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.util.Log;

import com.dalnono.mailapp.android.UserAccount;
import com.dalnono.mailapp.android.activities.Main;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class DataKeeper {

    private static final Gson gson = new Gson();

    /**
     * Created when the class loads, so the first use of DataKeeper also opens the database through
     * FoundationAPI.getInstance().
     */
    private final static DataKeeper instance = new DataKeeper();

    public static DataKeeper getInstance() {
        return instance;
    }

    private DataKeeper() {
        setShowed(false);
    }

    public String getPhone() {
        String phone = FoundationAPI.getInstance().getKeyValue("phone");
        // Turns both a missing row and a stored null into "", so callers never get null.
        if (!isNotEmptyNull(phone)) phone = "";
        return phone;
    }

    public void setPhone(String phone) {
        FoundationAPI.getInstance().addKeyValue("phone", phone);
    }

    public static boolean isNotEmptyNull(String string) {
        return string != null && !string.isEmpty();
    }

    /**
     * Replaces the account at pos while keeping its place in the list; a pos outside the stored
     * list makes remove throw, and nothing is written.
     */
    public void editAccount(int pos, UserAccount userAccount) {

        ArrayList<UserAccount> result = getAccounts();
        result.remove(pos);
        result.add(pos, userAccount);

        setAccounts(result);
    }

    public void addAccount(UserAccount account) {
        ArrayList<UserAccount> result = getAccounts();
        // Uses UserAccount.equals to skip duplicates, but the list is written back even when
        // nothing was added.
        if (!result.contains(account)) result.add(account);
        setAccounts(result);
    }

    public void setAccounts(ArrayList<UserAccount> accounts) {
        String acc = new Gson().toJson(accounts);
        FoundationAPI.getInstance().addKeyValue("accounts", acc);
    }

    public void setShowed(boolean show) {
        String showJson = new Gson().toJson(show);
        FoundationAPI.getInstance().addKeyValue("show", showJson);
    }

    public boolean isShowed() {
        boolean result = false;
        try {
            String isShow = FoundationAPI.getInstance().getKeyValue("show");
            // A missing key gives "", which Gson parses to null; unboxing that null into boolean
            // throws, and the catch leaves the result false.
            result = new Gson().fromJson(
                    isShow,
                    boolean.class
            );
        } catch (Exception e) {
        }
        return result;
    }

    public void setLast(int last) {
        String lastJson = new Gson().toJson(last);
        FoundationAPI.getInstance().addKeyValue("last", lastJson);
    }

    public int getLast() {
        int last = 0;
        try {
            String lastJson = FoundationAPI.getInstance().getKeyValue("last");
            // The same null-unboxing path as isShowed, so a missing or malformed value yields 0.
            last = new Gson().fromJson(
                    lastJson,
                    int.class
            );
        } catch (Exception e) {
        }
        return last;
    }

    public ArrayList<UserAccount> getAccounts() {
        String accountsStr = FoundationAPI.getInstance().getKeyValue("accounts");
        Type typeOfT = new TypeToken<ArrayList<UserAccount>>() {
        }.getType();
        ArrayList<UserAccount> list = new Gson().fromJson(
                accountsStr,
                typeOfT
        );
        // Gson returns null for the "" that a missing key produces, so a new store starts with an
        // empty, editable list.
        if(list == null) list = new ArrayList<>();
        return list;
    }

    public void setInstructionYes(){
        FoundationAPI.getInstance().addKeyValue("Instruction", "Yes");
    }

    public String getInstruction(){
        String s = FoundationAPI.getInstance().getKeyValue("Instruction");
        // Only the exact string "Yes" counts; anything else, including a missing row, reads as
        // "No".
        if(s==null || !s.equals("Yes")) s = "No";
        return s;
    }

    /**
     * params are read as name/value pairs, so ("id", "5", "x") adds only id=5 and drops the odd
     * trailing item.
     */
    public <T extends Activity> void startAct(Context context, Class<T> typeT, String... params) {
        if (typeT.equals(Main.class)) setShowed(true);
        Intent intent = new Intent(context, typeT);
        // NEW_TASK lets a non-Activity context such as the application start the activity;
        // CLEAR_TOP brings an existing instance forward and closes the activities above it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (params != null) {
            for (int i = 0; i < params.length - 1; i += 2) {
                // A pair is added only when both its name and its value are non-null and
                // non-empty.
                if (params[i] != null && params[i].length() > 0 &&
                        params[i + 1] != null && params[i + 1].length() > 0) {
                    intent.putExtra(params[i], params[i + 1]);
                }
            }
        }
        Log.d("tag_", "intent = " + intent);
        context.startActivity(intent);
    }

    public boolean isOnline(Context ctx) {
        ConnectivityManager cm =
                (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo is null when no network is active, and the short-circuit stops the
        // second call in that case.
        return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().
                isConnectedOrConnecting();
    }

    public void setWhite(Boolean yes) {
        String yesJson = new Gson().toJson(yes);
        FoundationAPI.getInstance().addKeyValue("showAll", yesJson);
    }

    /**
     * Stored under "showAll"; a missing or null value reads as true, so showing everything is the
     * default.
     */
    public boolean getWhite() {
        String yes = FoundationAPI.getInstance().getKeyValue("showAll");
        Boolean all = new Gson().fromJson(yes, Boolean.class);
        return all != null ? all : true;
    }

}
