/*
 * Drives the AddAccount form by setting the activity's field views and clicking its add button.
 * The tests check that Main's add image opens the form in add mode and that the same login on the
 * same server is stored only once. They also check that empty fields raise a dialog naming the
 * first missing field, while nothing is stored.
 */
package com.dalnono.mailapp.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.afollestad.materialdialogs.MaterialDialog;
import com.dalnono.mailapp.android.R;
import com.dalnono.mailapp.android.UserAccount;
import com.dalnono.mailapp.android.data.DataKeeper;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AddAccountTest {

    /**
     * Builds a fresh activity on every call, so each submit starts from a new form that has only
     * the extras of the given intent.
     */
    private static AddAccount fill(Intent intent, String login, String password, String server) {
        AddAccount add = Robolectric.buildActivity(AddAccount.class, intent).setup().get();
        add.loginEdit.setText(login);
        add.passwordEdit.setText(password);
        add.serverEdit.setText(server);
        add.addButton.performClick();
        return add;
    }

    private static String dialogText() {
        // Reads the message of the most recent dialog. The cast fails if the latest dialog is not
        // a MaterialDialog.
        return ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString();
    }

    @Test
    public void addImageOpensFormThatStoresAnAccountOnce() {
        DataKeeper.getInstance().setAccounts(new ArrayList<UserAccount>());
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        // With no accounts, Main opens AddAccount by itself on start. This call drains that
        // intent, so the next one read comes from the click.
        shadowOf(main).getNextStartedActivity();
        main.addAccount.performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(AddAccount.class.getName(), intent.getComponent().getClassName());

        AddAccount add = Robolectric.buildActivity(AddAccount.class, intent).setup().get();
        assertEquals(add.getString(R.string.btn_account_add), add.addButton.getText().toString());
        assertEquals(add.getString(R.string.title_account_add), add.titleAccount.getText().toString());
        add.loginEdit.setText("bob");
        add.passwordEdit.setText("pw");
        add.serverEdit.setText("mail.example.com");
        // The switch is turned on, and the stored account's ssl flag is then expected to be true.
        add.dev_switch_show_dev_only.setChecked(true);
        add.addButton.performClick();
        // A successful add closes the form.
        assertTrue(add.isFinishing());
        // Same login and server with a new password. The first password is expected to survive and
        // the count to stay at one, so the second submit does not store a copy.
        fill(intent, "bob", "pw2", "mail.example.com");

        ArrayList<UserAccount> accounts = DataKeeper.getInstance().getAccounts();
        assertEquals(1, accounts.size());
        assertEquals("pw", accounts.get(0).getPassword());
        assertTrue(accounts.get(0).isSsl());
    }

    @Test
    public void emptyFieldsAreReportedLoginFirstAndNothingIsStored() {
        DataKeeper.getInstance().setAccounts(new ArrayList<UserAccount>());
        AddAccount add = fill(new Intent(), "", "", "");
        // Fields are checked in order: login, then password, then server. Each call leaves the
        // next field in that order empty, so each dialog names that field.
        assertEquals(add.getString(R.string.str_input_login), dialogText());
        fill(new Intent(), "bob", "", "");
        assertEquals(add.getString(R.string.str_input_password), dialogText());
        add = fill(new Intent(), "bob", "pw", "");
        assertEquals(add.getString(R.string.str_input_server), dialogText());
        // After a failed check the form stays open.
        assertFalse(add.isFinishing());
        assertTrue(DataKeeper.getInstance().getAccounts().isEmpty());
    }
}
