/*
 * Starts the launcher activity, Main, under Robolectric and checks which screen it opens by
 * itself, based on the accounts stored through the DataKeeper singleton. Each test writes the
 * store before launching, because Main reads it while it is being set up.
 */
package com.dalnono.mailapp.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.dalnono.mailapp.android.activities.AddAccount;
import com.dalnono.mailapp.android.activities.Main;
import com.dalnono.mailapp.android.activities.WebViewAct;
import com.dalnono.mailapp.android.data.DataKeeper;
import com.dalnono.mailapp.android.data.MyApplication;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    private static Intent launch() {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // setup() runs the activity through create, start and resume, so whatever Main starts on
        // launch is already queued when getNextStartedActivity is read.
        Main main = Robolectric.buildActivity(Main.class, launcher).setup().get();
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void emptyStoreOpensAddAccount() {
        // The app under test must be MyApplication, whose onCreate keeps the context that
        // FoundationAPI needs before DataKeeper touches the database.
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
        DataKeeper.getInstance().setAccounts(new ArrayList<UserAccount>());
        assertEquals(AddAccount.class.getName(), launch().getComponent().getClassName());
    }

    @Test
    public void firstStartOpensTheLastUsedAccountsMail() {
        DataKeeper.getInstance().setAccounts(new ArrayList<>(Arrays.asList(
                new UserAccount("bob", "pw", "mail.example.com", true),
                new UserAccount("ann", "secret", "mail.example.org", false))));
        // Index 1 picks ann, the second account, and showed is false, so Main is expected to open
        // her mail straight away instead of showing the list.
        DataKeeper.getInstance().setLast(1);
        DataKeeper.getInstance().setShowed(false);
        Intent next = launch();
        assertEquals(WebViewAct.class.getName(), next.getComponent().getClassName());
        // ann's ssl flag is false, so the address starts with http, followed by her login as query
        // parameters.
        assertEquals("http://mail.example.org/?username=ann&password=secret&SessionSkin=mCrystal",
                next.getStringExtra("server"));
    }
}
