/*
 * Singleton over FoundationAPI's KEY_VALUE table that stores app settings and the account list,
 * converting most values to JSON with Gson on write and back on read. Getters substitute a default
 * when a value is absent, so none of them returns null. Creating the instance resets the "show"
 * flag to false, and startAct sets it to true when launching Main. The flag therefore records
 * whether Main has been opened since DataKeeper was first used in this process. It also starts
 * activities with string extras and checks connectivity.
 */
package com.obnenor.dalnono.data;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.util.Log;

import com.dalnono.mailapp.android.UserAccount;
import com.obnenor.dalnono.activities.Main;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class DataKeeper {

    private static final DataKeeper instance = new DataKeeper();
    private static final Gson gson = new Gson();

    private DataKeeper(){
        setShowed(false);
    }

    public static DataKeeper getInstance(){
        return instance;
    }

    public String getPhone(){
        String result = FoundationAPI.getInstance().getKeyValue("phone");
        // getValue gives an empty string for a missing key and null for a stored NULL; both become
        // "".
        return result==null||result.isEmpty()?"":result;
    }

    public void setPhone(String phone){
        FoundationAPI.getInstance().addKeyValue("phone",phone);
    }

    public static boolean isNotEmptyNull(String string){
        return string != null && !string.isEmpty();
    }

    //region Работа с аккаунтами
    public void editAccount(int pos, UserAccount user){
        ArrayList<UserAccount> accounts = getAccounts();
        accounts.remove(pos);
        accounts.add(pos,user);
        setAccounts(accounts);
    }

    public void addAccount(UserAccount user){
        ArrayList<UserAccount> accounts = getAccounts();
        // Duplicates are found through contains, that is UserAccount.equals; the list is written
        // back even when nothing was added.
        if(!accounts.contains(user)) accounts.add(user);
        setAccounts(accounts);
    }

    public void setAccounts(ArrayList<UserAccount> accounts){
        // The whole list is stored as one JSON array under "accounts", which getAccounts reads
        // back.
        FoundationAPI.getInstance().addKeyValue("accounts",new Gson().toJson(accounts));
    }
    //endregion

    //region Показали ли приложение
    public void setShowed(boolean flag){
        FoundationAPI.getInstance().addKeyValue("show",new Gson().toJson(flag));
    }

    public boolean isShowed(){
        boolean flag;
        try {
            // Any failure falls into the catch and reads as false, including a missing value that
            // cannot unbox to boolean.
            flag = new Gson().fromJson(FoundationAPI.getInstance().getKeyValue("show"), boolean.class);
        } catch (Exception e){
            flag = false;
        }
        return flag;
    }
    //endregion

    //region Последняя позиция для приложения
    public void setLast(int last){
        FoundationAPI.getInstance().addKeyValue("last",new Gson().toJson(last));
    }

    public int getLast(){
        int last;
        try {
            // Same fallback as isShowed: an unset or unparsable position reads as 0.
            last = new Gson().fromJson(FoundationAPI.getInstance().getKeyValue("last"), int.class);
        } catch (Exception e){
            last = 0;
        }
        return last;
    }
    //endregion

    //region Получить аккаунты
    public ArrayList<UserAccount> getAccounts(){
        // The TypeToken keeps the element type, so Gson builds UserAccount objects rather than
        // generic maps.
        Type listType = new TypeToken<ArrayList<UserAccount>>(){}.getType();
        ArrayList<UserAccount> accounts = new Gson().fromJson(FoundationAPI.getInstance().getKeyValue("accounts"),listType);
        // With nothing stored, a fresh empty list is returned, so callers can add to the result
        // directly.
        return accounts==null?new ArrayList<UserAccount>():accounts;
    }
    //endregion

    //region Хранение статуса инструкции
    public void setInstructionYes(){
        FoundationAPI.getInstance().addKeyValue("Instruction","Yes");
    }

    public String getInstruction(){
        String inst = FoundationAPI.getInstance().getKeyValue("Instruction");
        // Only the exact string "Yes" counts; anything else, including absence, reads as "No".
        return (inst==null||!inst.equals("Yes"))?"No":inst;
    }
    //endregion

    //region Методы запуска Активити
    public <T extends Activity> void startAct(Context context, Class<T> cls, String... extrasKeys){
        // Launching Main is what marks the app as shown for isShowed.
        if(cls.equals(Main.class)) setShowed(true);
        Intent intent = new Intent(context,cls);
        // NEW_TASK lets a non-activity context start the activity. CLEAR_TOP closes activities
        // above an existing instance in the task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if(extrasKeys!= null) {
            // extrasKeys is read as key, value pairs. Stopping at length-1 drops an unpaired last
            // key, and a pair with a null or empty side is skipped. Example: ("id","5","name","")
            // adds only id=5.
            for (int i = 0; i < extrasKeys.length - 1; i = i + 2) {
                if (extrasKeys[i] != null && extrasKeys[i].length()>0 &&
                        extrasKeys[i + 1] != null && extrasKeys[i + 1].length()>0)
                    intent.putExtra(extrasKeys[i], extrasKeys[i + 1]);
            }
        }
        Log.d("tag_","intent = "+intent);
        context.startActivity(intent);
    }
    //endregion

    public boolean isOnline(Context ctx) {
        ConnectivityManager cm =
                (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        // True only when an active network exists and reports connected or connecting.
        return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnectedOrConnecting();
    }

    //region Работа со списоком
    public void setWhite(Boolean flag){
        FoundationAPI.getInstance().addKeyValue("showAll",new Gson().toJson(flag));
    }

    public boolean getWhite(){
        Boolean all = new Gson().fromJson(FoundationAPI.getInstance().getKeyValue("showAll"),Boolean.class);
        // An unset flag defaults to true.
        return all!=null?all:true;
    }
    //endregion
}
