/*
 * Start screen that lists the stored mail accounts and opens a chosen one in WebViewAct. onCreate
 * binds the views and reads optional launch extras. It builds the swipe menu, where edit opens
 * AddAccount with the row position and delete asks for confirmation. It then attaches a BoxAdapter
 * over DataKeeper's account list and may open an account straight away. Opening builds an http or
 * https URL from the account's server, login and password, or shows a connection dialog when
 * DataKeeper reports offline. DataKeeper's last index is updated on each open and shifted on
 * delete.
 */
package com.dalnono.mailapp.android.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.dalnono.mailapp.android.BoxAdapter;
import com.dalnono.mailapp.android.R;
import com.dalnono.mailapp.android.UserAccount;
import com.dalnono.mailapp.android.data.DataKeeper;

import java.util.ArrayList;

public class Main extends AppCompatActivity {
    @Bind(R.id.addAccount)
    ImageView addAccount;

    @Bind(R.id.listView)
    SwipeMenuListView listView;         // список

    BoxAdapter adapter;                 // адаптер для listView
    MaterialDialog dialogOK;
    MaterialDialog dialogOKDelete;
    private Context context;
    /**
     * Account list shared by the delete handler, getIndexOnNameFromPush and
     * onClickMethod_accountArrayList; it is reassigned from DataKeeper in onCreate and onResume.
     */
    ArrayList<UserAccount> accountArrayList;// массив аккаунтов

    /**
     * Set when the launch intent's "startFrom" extra equals "startFrom"; it selects the push
     * branch at the end of onCreate.
     */
    private boolean flag_push;
    /**
     * Name taken from the "pushName" extra and cut before the first "@" when one is present; it
     * holds "" until the extra is read.
     */
    private String pushName;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        context = this;
        ButterKnife.bind(this);
        pushName = "";
        flag_push = false;
        try{
            Intent data = getIntent();
            String str_startFrom = data.getStringExtra("startFrom");
            // String.valueOf turns a null extra into "null", so a missing extra leaves flag_push
            // false instead of throwing.
            if(String.valueOf(str_startFrom).equals("startFrom")){
                flag_push = true;
            }
            // If the extra is missing, pushName is already null when indexOf throws. Without an
            // "@", substring(0, -1) throws and pushName keeps the whole extra. In both cases the
            // empty catch swallows the error. For example, "user@host" becomes "user".
            pushName = data.getStringExtra("pushName");
            int ind = pushName.indexOf("@");
            pushName = pushName.substring(0,ind);
        }catch (Exception e){
        }

        // button add to add account
        addAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DataKeeper.getInstance().startAct(context, AddAccount.class);
            }
        });

        // удалить аккаунт
        dialogOKDelete = new MaterialDialog.Builder(this)
                .content(R.string.str_delete_account)
                .positiveText("OK")
                .negativeText(R.string.str_cancel)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        // delPos is the row set by the swipe handler just before this dialog was
                        // shown. The account is removed from both the list field and the adapter,
                        // and that list is then saved through setAccounts.
                        accountArrayList.remove(delPos);
                        adapter.remove(delPos);
                        DataKeeper.getInstance().setAccounts(accountArrayList);
                        // "last" keeps naming a stored account
                        int last = DataKeeper.getInstance().getLast();
                        // Deleting a row at or before the stored last index shifts last down by
                        // one, but never below 0. For example, last 3 with delPos 1 becomes 2, and
                        // last 0 stays 0.
                        if (last >= delPos && last > 0) {
                            DataKeeper.getInstance().setLast(last - 1);
                        }
                        listView.invalidate();
                    }
                })
                .build();

        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        getApplicationContext());
                // set item title
                deleteItem.setTitle(getString(R.string.title_delete_short));
                // set item width and title fontsize
                deleteItem.setWidth(200);
                deleteItem.setTitleSize(18);
                deleteItem.setTitleColor(Color.WHITE);
                deleteItem.setBackground(R.color.color_red);

                // create "edit" item
                SwipeMenuItem changeItem = new SwipeMenuItem(
                        getApplicationContext());
                // set item title, width and fontsize
                changeItem.setTitle(getString(R.string.title_edit_short));
                changeItem.setWidth(200);
                changeItem.setTitleSize(18);
                changeItem.setTitleColor(Color.WHITE);
                changeItem.setBackground(R.color.colorAccent);
                // add to menu
                menu.addMenuItem(changeItem);
                menu.addMenuItem(deleteItem);
            }
        };

        listView.setMenuCreator(creator);
        listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                switch (index) {
                    case 0:
                        // Passes the row index as a string; AddAccount parses it back and edits
                        // that entry.
                        DataKeeper.getInstance().startAct(context, AddAccount.class,"position",String.valueOf(position));
                        break;
                    case 1:
                        delPos = position;
                        dialogOKDelete.show();
                        break;
                }
                // false : close the menu; true : not close the menu
                return false;
            }
        });

        listView.setSwipeDirection(SwipeMenuListView.DIRECTION_LEFT);



        // загрузка адаптера для listView
        accountArrayList = DataKeeper.getInstance().getAccounts();
        adapter = new BoxAdapter(this, R.layout.item_list_accounts, accountArrayList);

        listView.setAdapter(adapter);
        dialogOK = new MaterialDialog.Builder(this)
                .content(R.string.str_check_connection)
                .positiveText("OK")
                .build();

        // установить нажатие по listView
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                onClickMethod(position);
                // setLast runs after onClickMethod, so the tapped row becomes last even when the
                // offline dialog is shown instead.
                DataKeeper.getInstance().setLast(position);
            }
        });

        // анализ на количество введених креденшиалов
        accountArrayList = DataKeeper.getInstance().getAccounts();


        // пуши
        if(flag_push) {
            // A push that names a known account opens that account; otherwise the push branch
            // behaves the same as a normal start.
            int ind = getIndexOnNameFromPush(pushName);
            Log.d("test", "ind = " + ind);
            if(ind != -1){
                // открывать окно
                onClickMethod_accountArrayList(ind);
            }else {
                // When accounts exist, the last-opened account is reopened unless
                // DataKeeper.isShowed() is true, so getLast has to be a valid index here; with no
                // accounts, AddAccount opens.
                if(accountArrayList.size() > 0){
                    if(!DataKeeper.getInstance().isShowed()) {
                        onClickMethod_accountArrayList(DataKeeper.getInstance().getLast());
                    }
                }else{
                    DataKeeper.getInstance().startAct(context, AddAccount.class);
                }
            }
        }else {
            if(accountArrayList.size() > 0){
                if(!DataKeeper.getInstance().isShowed()){
                    onClickMethod_accountArrayList(DataKeeper.getInstance().getLast());
                }
            }else{
                DataKeeper.getInstance().startAct(context, AddAccount.class);
            }
        }




    }


    /**
     * Returns the index of the first account whose isInclude accepts the name, or -1 when none
     * does or the list is empty.
     */
    private int getIndexOnNameFromPush(String pushName){
        Log.d("test", "name = " + pushName);
        for (int i = 0; i < accountArrayList.size(); i++) {
             if(accountArrayList.get(i).isInclude(pushName)){
                 return i;
             }
        }
        return -1;
    }

    /**
     * Reads the account from accountArrayList rather than the adapter, and adds a "push" extra
     * that onClickMethod omits. It also records the position as last before the online check.
     */
    private void onClickMethod_accountArrayList(int position) {
        // поместим номер последней страницы
        DataKeeper.getInstance().setLast(position);
        if(DataKeeper.getInstance().isOnline(context)) {
            String confSSL = "";
            if(accountArrayList.get(position).isSsl()){
                confSSL = "s";
            }
            String serverString = "http" + confSSL +"://" + accountArrayList.get(position).getServer() + "/?username=" + Uri.encode(accountArrayList.get(position).getLogin()) + "&password=" + Uri.encode(accountArrayList.get(position).getPassword()) + "&SessionSkin=mCrystal";
            // Base address without the query string, passed to WebViewAct as "endPoint".
            String endPoint = "http" + confSSL +"://" + accountArrayList.get(position).getServer();
            DataKeeper.getInstance().startAct(context, WebViewAct.class, "server", serverString, "endPoint", endPoint,"push", "push");
        }else{
            dialogOK.show();
        }
    }


    /**
     * Builds the same URL as onClickMethod_accountArrayList, but reads the row from the adapter
     * and leaves setting last to its caller.
     */
    private void onClickMethod(int position) {
        if(DataKeeper.getInstance().isOnline(context)) {
            String confSSL = "";
            if(adapter.getItem(position).isSsl()){
                confSSL = "s";
            }
            String serverString = "http" + confSSL +"://" + adapter.getItem(position).getServer() + "/?username=" + Uri.encode(adapter.getItem(position).getLogin()) + "&password=" + Uri.encode(adapter.getItem(position).getPassword()) + "&SessionSkin=mCrystal";
            String endPoint = "http" + confSSL +"://" + adapter.getItem(position).getServer();
            DataKeeper.getInstance().startAct(context, WebViewAct.class, "server", serverString, "endPoint", endPoint);
        }else{
            dialogOK.show();
        }
    }

    /**
     * Set by the swipe menu's delete item and read when the delete dialog is confirmed.
     */
    private int delPos; // позиция удаляемого элемента

    @Override
    protected void onResume() {
        super.onResume();

        // Reloads the list so accounts added or edited in AddAccount appear on return, then
        // dismisses both dialogs so neither stays open from before.
        accountArrayList = DataKeeper.getInstance().getAccounts();
        adapter.refresh(accountArrayList);
        listView.invalidate();

        if(dialogOK != null){
            dialogOK.dismiss();
        }
        if(dialogOKDelete != null){
            dialogOKDelete.dismiss();
        }
    }




    @Override
    protected void onDestroy() {
        super.onDestroy();
    }



}
