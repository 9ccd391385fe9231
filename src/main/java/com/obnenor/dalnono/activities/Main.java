/*
 * Lists the saved mail accounts and opens the chosen one in WebViewAct, building a login URL from
 * its server, login and password. Rows can be swiped left to edit an account in AddAccount or to
 * delete it after confirmation. Accounts come from DataKeeper, which also keeps the index of the
 * last opened account. onCreate may open that account at once, or start AddAccount when no account
 * exists. onResume reloads the list so that edits made elsewhere show up.
 */
package com.obnenor.dalnono.activities;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.obnenor.dalnono.BoxAdapter;
import com.obnenor.dalnono.R;
import com.dalnono.mailapp.android.UserAccount;
import com.obnenor.dalnono.data.DataKeeper;
import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;

import java.util.ArrayList;

public class Main extends AppCompatActivity {

    @Bind(R.id.listView)
    SwipeMenuListView listView;
    @Bind(R.id.addAccount)
    ImageView addAccount;

    BoxAdapter adapter;
    ArrayList<UserAccount> accountArrayList;
    /**
     * Row chosen for deletion; it is set when the delete item is tapped and read when the dialog
     * is confirmed.
     */
    private int delPos;
    /**
     * True when the screen is started from a push notification, which carries the startFrom extra.
     */
    private boolean flag_push;
    private Context context;
    MaterialDialog dialogOK;
    MaterialDialog dialogOKDelete;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        context = this;

        ButterKnife.bind(this);
        flag_push = false;
        try {
            String extras = getIntent().getStringExtra("startFrom");
            // String.valueOf turns a missing extra into the text "null", so only the exact marker
            // sets the flag.
            if (String.valueOf(extras).equals("startFrom")) {
                flag_push = true;
            }
        } catch (Exception e) {

        }

        addAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DataKeeper.getInstance().startAct(context, AddAccount.class);
            }
        });

        dialogOKDelete = new MaterialDialog.Builder(this)
                .content(R.string.str_delete_account)
                .positiveText("OK")
                .negativeText(R.string.str_cancel)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        // Both lists must drop the row, because the adapter holds its own copy and
                        // this list is the one that gets stored.
                        accountArrayList.remove(delPos);
                        adapter.remove(delPos);
                        DataKeeper.getInstance().setAccounts(accountArrayList);
                        // "last" keeps naming a stored account
                        int last = DataKeeper.getInstance().getLast();
                        // Keeps last in range and, when an earlier row goes, on the same account:
                        // with last 3, deleting row 1 gives 2. With last 0 nothing changes, and
                        // deleting a row after last leaves it as it is.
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
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        getApplicationContext());

                deleteItem.setTitle(getString(R.string.title_delete_short));

                deleteItem.setWidth(200);

                deleteItem.setTitleSize(18);
                deleteItem.setTitleColor(Color.WHITE);
                deleteItem.setBackground(R.color.color_red);

                SwipeMenuItem changeItem = new SwipeMenuItem(
                        getApplicationContext());

                changeItem.setTitle(getString(R.string.title_edit_short));
                changeItem.setWidth(200);
                changeItem.setTitleSize(18);
                changeItem.setTitleColor(Color.WHITE);
                changeItem.setBackground(R.color.colorAccent);
                // The adding order sets the index passed to onMenuItemClick: edit is 0 and delete
                // is 1.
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
                        // AddAccount parses this string back into the index for edit mode.
                        DataKeeper.getInstance().startAct(context, AddAccount.class, "position", String.valueOf(position));

                        break;
                    case 1:
                        delPos = position;
                        dialogOKDelete.show();
                        break;
                }
                // Returning false lets the swipe menu close after the click.
                return false;
            }
        });


        listView.setSwipeDirection(SwipeMenuListView.DIRECTION_LEFT);


        accountArrayList = DataKeeper.getInstance().getAccounts();
        // The adapter copies this list, so later removals must go to both.
        adapter = new BoxAdapter(context, R.layout.item_list_accounts, accountArrayList);
        listView.setAdapter(adapter);
        dialogOK = new MaterialDialog.Builder(this)
                .content(R.string.str_check_connection)
                .positiveText("OK")
                .build();


        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onClickMethod(position);
                // Remembered after opening so that a later start can reopen this account.
                DataKeeper.getInstance().setLast(position);
            }
        });

        accountArrayList = DataKeeper.getInstance().getAccounts();
        // With accounts present, the last one opens if DataKeeper reports it not shown yet, or
        // when the screen was started from a notification. With no accounts, the add form opens
        // instead.
        if (accountArrayList.size() > 0) {
            if (!DataKeeper.getInstance().isShowed()) {
                onClickMethod_accountArrayList(DataKeeper.getInstance().getLast());
            } else {
                if (flag_push) {
                    onClickMethod_accountArrayList(DataKeeper.getInstance().getLast());
                }
            }
        } else {
            DataKeeper.getInstance().startAct(context, AddAccount.class);
        }

    }


    /**
     * Opens the account at a list index. Unlike onClickMethod, it reads accountArrayList, stores
     * the index as last first, and adds a push pair to the extras.
     */
    private void onClickMethod_accountArrayList(int position) {
        DataKeeper.getInstance().setLast(position);
        if (DataKeeper.getInstance().isOnline(context)) {
            String ssl = "";
            if (accountArrayList.get(position).isSsl()) ssl = "s";
            // The scheme is https when isSsl is set and http otherwise; Uri.encode percent-encodes
            // login and password so characters such as & or = cannot break the query.
            String serverString = "http" + ssl + "://" + accountArrayList.get(position).getServer() + "/?"
                    + "username=" + Uri.encode(accountArrayList.get(position).getLogin()) + "&"
                    + "password=" + Uri.encode(accountArrayList.get(position).getPassword()) + "&"
                    + "SessionSkin=mCrystal";

            // endPoint is the same scheme and server with no path or query.
            String endPoint = "http" + ssl + "://" + accountArrayList.get(position).getServer();
            DataKeeper.getInstance().startAct(context, WebViewAct.class, "server", serverString, "endPoint", endPoint,
                    "push", "push");

        } else {
            // When offline, only the check-connection dialog appears and nothing opens.
            dialogOK.show();
        }

    }

    /**
     * Reads from the adapter's copy, so the position matches the row that was tapped.
     */
    private void onClickMethod(int position) {
        if (DataKeeper.getInstance().isOnline(context)) {
            String ssl = "";
            if (adapter.getItem(position).isSsl()) ssl = "s";
            String serverString = "http" + ssl + "://" + adapter.getItem(position).getServer() + "/?"
                    + "username=" + Uri.encode(adapter.getItem(position).getLogin()) + "&"
                    + "password=" + Uri.encode(adapter.getItem(position).getPassword()) + "&"
                    + "SessionSkin=mCrystal";

            String endPoint = "http" + ssl + "://" + adapter.getItem(position).getServer();
            DataKeeper.getInstance().startAct(context, WebViewAct.class, "server", serverString, "endPoint", endPoint);
        } else {
            dialogOK.show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads after AddAccount may have added or changed an account, and hands the new list to
        // the adapter, which copies it.
        accountArrayList = DataKeeper.getInstance().getAccounts();
        adapter.refresh(accountArrayList);
        listView.invalidate();
        // Dialogs left open are closed when the screen returns.
        if (dialogOK != null)
            dialogOK.dismiss();
        if (dialogOKDelete != null)
            dialogOKDelete.dismiss();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
