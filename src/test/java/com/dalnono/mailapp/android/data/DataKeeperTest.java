/*
 * Checks DataKeeper against the SQLite key-value table that FoundationAPI opens. Settings read
 * back after being set, and empty or unexpected stored values fall back to defaults. startAct
 * builds intents from name-value pairs, and accounts are kept once per login and server. Where a
 * test needs a stored value that DataKeeper would not write itself, it writes through
 * FoundationAPI directly.
 */
package com.dalnono.mailapp.android.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;

import com.dalnono.mailapp.android.UserAccount;
import com.dalnono.mailapp.android.activities.AddAccount;
import com.dalnono.mailapp.android.activities.Main;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DataKeeperTest {
    /**
     * The shared singleton; each test sets the values it goes on to read.
     */
    private final DataKeeper keeper = DataKeeper.getInstance();

    @Test
    public void settingsAreKeptInSqlite() {
        keeper.setPhone("+15550100");
        // Stores the instruction flag, which reads back as the string "Yes".
        keeper.setInstructionYes();
        keeper.setLast(2);
        keeper.setShowed(true);
        keeper.setWhite(false);

        assertEquals("+15550100", keeper.getPhone());
        assertEquals("Yes", keeper.getInstruction());
        assertEquals(2, keeper.getLast());
        assertTrue(keeper.isShowed());
        assertFalse(keeper.getWhite());
        // Reads the table directly: setWhite(false) is stored under the key showAll as the text
        // "false".
        Cursor cursor = FoundationAPI.getInstance().getReadableDatabase()
                .rawQuery("SELECT VALUE FROM KEY_VALUE WHERE ID = ?", new String[]{"showAll"});
        assertTrue(cursor.moveToFirst());
        assertEquals("false", cursor.getString(0));
        cursor.close();
    }

    @Test
    public void missingOrUnreadableValuesFallBack() {
        FoundationAPI api = FoundationAPI.getInstance();
        // Each key gets null, an empty string or a wrong value. Expected back: phone "",
        // Instruction "No" (lower-case "yes" is not "Yes"), last 0, showed false, white true and
        // no accounts.
        api.addKeyValue("phone", null);
        api.addKeyValue("Instruction", "yes");
        api.addKeyValue("last", "");
        api.addKeyValue("show", "");
        api.addKeyValue("showAll", "");
        api.addKeyValue("accounts", "");

        assertEquals("", keeper.getPhone());
        assertEquals("No", keeper.getInstruction());
        assertEquals(0, keeper.getLast());
        assertFalse(keeper.isShowed());
        assertTrue(keeper.getWhite());
        assertTrue(keeper.getAccounts().isEmpty());
    }

    @Test
    public void startActPutsOnlyWholeNonEmptyPairs() {
        Application app = RuntimeEnvironment.getApplication();
        // "position" with "1" is kept, "empty" is dropped for its empty value, and the lone "odd"
        // is dropped for having no value, leaving one extra.
        keeper.startAct(app, AddAccount.class, "position", "1", "empty", "", "odd");
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(AddAccount.class.getName(), intent.getComponent().getClassName());
        assertEquals(1, intent.getExtras().size());
        assertEquals("1", intent.getStringExtra("position"));
        // NEW_TASK is set, which Android requires when an activity is started from the application
        // context.
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        keeper.setShowed(false);
        // Starting Main through startAct also sets the showed flag.
        keeper.startAct(app, Main.class);
        assertTrue(keeper.isShowed());
    }

    @Test
    public void accountsAreOneByLoginAndServerAndKeepTheirNames() {
        UserAccount stored = new UserAccount("bob", "pw", "mail.example.com", true);
        stored.addName("bob");
        // Adding the same name twice keeps a single copy.
        stored.addName("bob");
        keeper.setAccounts(new ArrayList<UserAccount>());
        keeper.addAccount(stored);
        // Same login and server with another password counts as the stored account. It is not
        // added, and the first password and ssl flag stay.
        keeper.addAccount(new UserAccount("bob", "other", "mail.example.com", false));
        // Same login on another server is a second account.
        keeper.addAccount(new UserAccount("bob", "pw", "mail.example.org", true));

        ArrayList<UserAccount> accounts = keeper.getAccounts();
        assertEquals(2, accounts.size());
        UserAccount read = accounts.get(0);
        assertEquals("pw", read.getPassword());
        assertTrue(read.isSsl());
        assertTrue(read.isInclude("bob"));
        assertFalse(read.isInclude("alice"));
        assertNotEquals(read, accounts.get(1));
        // The hash uses only login and server, so an account with another password and ssl flag
        // hashes the same.
        assertEquals(read.hashCode(), new UserAccount("bob", "x", "mail.example.com", false).hashCode());

        // an account stored without names
        FoundationAPI.getInstance().addKeyValue("accounts", "[{\"login\":\"ann\",\"server\":\"s\"}]");
        UserAccount bare = keeper.getAccounts().get(0);
        assertFalse(bare.isInclude("ann"));
        bare.addName("ann");
        assertTrue(bare.isInclude("ann"));
    }
}
