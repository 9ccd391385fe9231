package com.dalnono.mailapp.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.dalnono.mailapp.android.activities.AddAccount;
import com.dalnono.mailapp.android.activities.Main;
import com.dalnono.mailapp.android.data.DataKeeper;
import com.dalnono.mailapp.android.data.MyApplication;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void emptyStoreOpensAddAccount() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
        DataKeeper.getInstance().setAccounts(new ArrayList<UserAccount>());
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(AddAccount.class.getName(), next.getComponent().getClassName());
    }
}
