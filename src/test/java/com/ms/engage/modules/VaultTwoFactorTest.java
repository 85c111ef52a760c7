package com.ms.engage.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.widget.TextView;

import com.ms.engage.AppDriver;
import com.ms.engage.R;
import com.ms.engage.TestServer;
import com.ms.engage.ui.vault.VaultActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Carol's vault asks for the code the server sent to her email; a wrong code is refused and the vault stays shut;
 * the code from the mail opens it: she sees the vault's folders and, in Payroll, its file, which she opens; both headers' titles
 * read on their bars.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VaultTwoFactorTest {
    @Test
    public void theVaultOpensWithItsSecondFactorAndRefusesAWrongCode() throws Exception {
        VaultActivity vault = AppDriver.openFromMenu("carol@acme.test", "carol-pass-3", "Vault", VaultActivity.class);
        // the code went out by email: the message tells for how long it holds (the server's 10 minutes)
        assertTrue(AppDriver.texts(vault), AppDriver.idleUntil(() -> AppDriver.tick(vault).findViewById(R.id.message) != null
                && ((TextView) vault.findViewById(R.id.message)).getText().toString().endsWith(" 10 minutes."), 20000));

        TextView code = vault.findViewById(R.id.codeEdit);
        code.setText("0000000"); // seven digits: never the six-digit code the server sent
        TextView verify = vault.findViewById(R.id.verifyBtn);
        assertTrue(verify.isEnabled());
        AppDriver.tap(verify);
        assertTrue(AppDriver.texts(vault), AppDriver.idleUntil(
                () -> AppDriver.texts(AppDriver.tick(vault)).contains("The verification code is not valid."), 20000));
        assertTrue(vault.findViewById(R.id.codeEdit) != null);
        assertTrue(AppDriver.serverGet("configuration.json").contains("\"vault_2fa_type\":\"EMAIL\""));

        // the code of the mail opens the vault: its folders
        String mail = TestServer.get().mailsTo("carol@acme.test").get(0);
        code.setText(mail.substring(mail.length() - 6));
        AppDriver.tap(verify);
        assertTrue(AppDriver.texts(vault), AppDriver.idleUntil(() -> AppDriver.texts(AppDriver.tick(vault)).contains("Contracts")
                && AppDriver.texts(vault).contains("Payroll"), 20000));
        TextView title = vault.findViewById(R.id.activity_title);
        assertEquals("Vault", title.getText().toString());
        assertTrue("the title reads on its header bar", AppDriver.contrastOnScreen(title) >= 3);
        // Payroll's spreadsheet is opened: its bytes come down from its address and the viewer is asked for
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AppDriver.tap(vault, "Payroll");
        assertTrue(AppDriver.texts(vault), AppDriver.idleUntil(() -> AppDriver.texts(AppDriver.tick(vault)).contains("Salary bands 2026.xlsx"), 20000));
        assertFalse(AppDriver.texts(vault).contains("Supplier agreement.pdf"));
        assertEquals("Payroll", title.getText().toString());
        assertTrue("the folder's title reads on its header bar", AppDriver.contrastOnScreen(title) >= 3);
        AppDriver.tap(vault, "Salary bands 2026.xlsx");
        assertTrue(AppDriver.texts(vault), AppDriver.idleUntil(() -> shadowOf(AppDriver.tick(vault)).peekNextStartedActivity() != null, 20000));
        Intent opened = shadowOf(vault).getNextStartedActivity();
        assertTrue(String.valueOf(opened), String.valueOf(opened.getData()).contains("Salary"));

        // back to the folders: Contracts' lease downloads too, and opens as a PDF
        vault.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
        assertTrue(AppDriver.texts(vault), AppDriver.idleUntil(() -> AppDriver.rowWith(AppDriver.tick(vault), "Contracts") != null, 10000));
        // Contracts left at once, before its files come: their answer finds the folders, which stay
        AppDriver.tap(vault, "Contracts");
        vault.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
        AppDriver.idleUntil(() -> false, 2000);
        assertTrue(AppDriver.texts(vault), AppDriver.rowWith(AppDriver.tick(vault), "Contracts") != null && !vault.isFinishing());
        AppDriver.tap(vault, "Contracts");
        assertTrue(AppDriver.texts(vault), AppDriver.idleUntil(() -> AppDriver.texts(AppDriver.tick(vault)).contains("Office lease.pdf"), 20000));
        AppDriver.tap(vault, "Office lease.pdf");
        assertTrue(AppDriver.texts(vault), AppDriver.idleUntil(() -> shadowOf(AppDriver.tick(vault)).peekNextStartedActivity() != null, 20000));
        Intent lease = shadowOf(vault).getNextStartedActivity();
        String leaseName = lease.getData().getLastPathSegment();
        assertTrue(leaseName, leaseName.startsWith("Office lease") && leaseName.endsWith(".pdf"));
    }
}
