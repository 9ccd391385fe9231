/*
 * Shows a form for creating a new mail account or editing an existing one, chosen by an optional
 * position extra. With no usable position the form starts empty and saving adds an account. With a
 * position the form is filled from the stored account at that index, and saving replaces it.
 * Saving first checks that login, password and server are all filled; it shows a dialog naming the
 * first empty one, or otherwise stores the account and closes.
 */
package com.obnenor.dalnono.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.MaterialDialog;
import com.obnenor.dalnono.R;
import com.dalnono.mailapp.android.UserAccount;
import com.obnenor.dalnono.data.DataKeeper;

public class AddAccount extends AppCompatActivity {

    @Bind(R.id.addButton)
    Button addButton;
    @Bind(R.id.loginEdit)
    EditText loginEdit;
    @Bind(R.id.passwordEdit)
    EditText passwordEdit;
    @Bind(R.id.serverEdit)
    EditText serverEdit;
    @Bind(R.id.dev_switch_show_dev_only)
    SwitchCompat dev_switch_show_dev_only;
    @Bind(R.id.titleAccount)
    TextView titleAccount;
    @Bind(R.id.mainLayout)
    LinearLayout mainLayout;
    @Bind(R.id.imageUser)
    ImageView imageUser;

    Context context;
    /**
     * -1 marks add mode; any other value is the index of the account being edited.
     */
    int pos=-1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_account);

        context=this;
        ButterKnife.bind(this);

        // The user image leaves the form and opens the account list without saving.
        imageUser.setVisibility(View.VISIBLE);
        imageUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DataKeeper.getInstance().startAct(context, Main.class);
                finish();
            }
        });

        Intent extras = getIntent();
        try {
            String posString = extras.getStringExtra("position");
            try {
                // A missing extra gives a null string, which parseInt rejects, so this case also
                // ends in add mode.
                pos = Integer.parseInt(posString);
            } catch (NumberFormatException e) {
                pos=-1;
            }
        }
        catch (Exception e){
            pos=-1;
        }
        if (pos==-1){
            addButton.setText(R.string.btn_account_add);
            titleAccount.setText(R.string.title_account_add);
        }
        else {
            addButton.setText(R.string.btn_account_edit);
            titleAccount.setText(R.string.title_account_edit);
            // The index is the row position passed by Main's swipe edit action.
            setFieldValueFromAccount(DataKeeper.getInstance().getAccounts().get(pos));
        }
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The codes come from isEmptyResult: -1 for login, -2 for password, -3 for server,
                // and 0 when all are filled.
                switch (isEmptyResult()) {
                    case -3:
                        new MaterialDialog.Builder(context)
                                .content(R.string.str_input_server)
                                .positiveText("OK")
                                .show();
                        break;
                    case -2:
                        new MaterialDialog.Builder(context)
                                .content(R.string.str_input_password)
                                .positiveText("OK")
                                .show();
                        break;
                    case -1:
                        new MaterialDialog.Builder(context)
                                .content(R.string.str_input_login)
                                .positiveText("OK")
                                .show();
                        break;
                    case 0:
                        // The switch's state becomes the account's last constructor argument, the
                        // same flag read back through isSsl when editing.
                        UserAccount userAccount = new UserAccount(loginEdit.getText().toString(),
                                passwordEdit.getText().toString(),
                                serverEdit.getText().toString(),
                                dev_switch_show_dev_only.isChecked());
                        if (pos==-1) {
                            DataKeeper.getInstance().addAccount(userAccount);
                        }
                        else{
                            // Edit mode replaces the account at pos instead of appending.
                            DataKeeper.getInstance().editAccount(pos, userAccount);
                        }
                        // If Main is on the screen below, its onResume reloads the list.
                        finish();
                        break;
                }
            }
        });
        addButton.requestFocus();
    }

    private void setFieldValueFromAccount(UserAccount account) {
        serverEdit.setText(account.getServer());
        loginEdit.setText(account.getLogin());
        passwordEdit.setText(account.getPassword());
        dev_switch_show_dev_only.setChecked(account.isSsl());
    }

    /**
     * Checks the fields in the order login, password, server and reports only the first empty one;
     * for example, an empty login and an empty server give -1. Text made only of spaces counts as
     * filled, since only the length is tested.
     */
    private int isEmptyResult(){
        int result=0;

        if (loginEdit.getText().toString().length()==0) {

            result=-1;
        }

        else if (passwordEdit.getText().toString().length()==0)
            result=-2;
        else if (serverEdit.getText().toString().length()==0)
            result=-3;
        return result;
    }
}
