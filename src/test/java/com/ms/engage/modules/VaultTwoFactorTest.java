package com.ms.engage.modules;

import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.ms.engage.AppDriver;
import com.ms.engage.R;
import com.ms.engage.ui.vault.VaultActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Carol's vault asks for the code the server sent to her email; a wrong code is refused and the vault stays shut. */
@RunWith(RobolectricTestRunner.class)
public class VaultTwoFactorTest {
    @Test
    public void theVaultAsksForItsSecondFactorAndRefusesAWrongCode() throws Exception {
        VaultActivity vault = AppDriver.signInAndOpen("carol@acme.test", "carol-pass-3", AppDriver.menuEntry(VaultActivity.class));
        // the code went out by email: the message tells for how long it holds (the server's 10 minutes)
        assertTrue(AppDriver.texts(vault), AppDriver.idleUntil(() -> AppDriver.tick(vault).findViewById(R.id.message) != null
                && ((TextView) vault.findViewById(R.id.message)).getText().toString().endsWith(" 10"), 20000));

        TextView code = vault.findViewById(R.id.codeEdit);
        code.setText("0000000"); // seven digits: never the six-digit code the server sent
        TextView verify = vault.findViewById(R.id.verifyBtn);
        assertTrue(verify.isEnabled());
        verify.performClick();
        assertTrue(AppDriver.texts(vault), AppDriver.idleUntil(
                () -> AppDriver.texts(AppDriver.tick(vault)).contains("The verification code is not valid."), 20000));
        assertTrue(vault.findViewById(R.id.codeEdit) != null);
        assertTrue(AppDriver.serverGet("configuration.json").contains("\"vault_2fa_type\":\"EMAIL\""));
    }
}
