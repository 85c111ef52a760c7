/*
 * Creates an AES key in the Android keystore that needs user authentication, sets up a CBC cipher
 * with it, and wraps that cipher in a BiometricPrompt.CryptoObject for a BiometricHandler.
 * initializedFigurePrint runs the whole flow: it calls createKey, reloads the key from the
 * keystore and inits the cipher for encryption. Only when all of that succeeds does it set
 * cryptoObject and return true. It must therefore run before authenticateUser. The keystore,
 * cipher and crypto object belong to each instance, while the key alias is static and shared by
 * all of them.
 */
package com.ms.engage.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyPermanentlyInvalidatedException;
import android.security.keystore.KeyProperties;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;

import com.ms.engage.widget.BiometricHandler;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;

@RequiresApi(api = Build.VERSION_CODES.M)
public class FingerPrintHelper {

    private Context context;
    
    /**
     * Static, so every instance shares it; createKey sets it to the application's package name, so
     * each call generates its key under that same alias.
     */
    private static String keyAlias;
    private KeyStore keyStore;
    private Cipher cipher;
    private KeyGenerator keyGenerator;
    private BiometricPrompt.CryptoObject cryptoObject;
    
    public FingerPrintHelper(Context context) {
		this.context = context;
	}

    public boolean initializedFigurePrint(){
    	SharedPreferences sharedPref = com.ms.engage.utils.SettingPreferencesUtility.INSTANCE.get(context);
        boolean isSessionTouchIdEnabled = sharedPref.getBoolean("isTouchIDSet", false);

        BiometricManager biometricManager = BiometricManager.from(context);
        // Key and cipher setup happen only when Utility.checkForTouchIDPermission passes;
        // otherwise the method returns false and cryptoObject is left unchanged.
        if(Utility.checkForTouchIDPermission(context)){
            try {
                // A failure in createKey is printed and swallowed, so execution still goes on to
                // the cipher setup below.
                createKey();
            } catch (Exception e){
                e.printStackTrace();
            }

            try {
                cipher    = Cipher.getInstance("AES/CBC/PKCS7Padding");
            }
            catch (NoSuchAlgorithmException | NoSuchPaddingException e) {
                Log.e("FingerPrintHelper", "Failed to get Cipher");
            }

            boolean initCipherSuccessfully;

            try {
                // Loading with null opens the Android keystore without a password, and getKey with
                // a null password fetches the key stored under keyAlias.
                keyStore.load(null);
                SecretKey key   = (SecretKey) keyStore.getKey(keyAlias, null);
                // The key requires user authentication, so this cipher becomes usable only after a
                // biometric prompt succeeds with the CryptoObject built from it.
                cipher.init(Cipher.ENCRYPT_MODE, key);
                initCipherSuccessfully = true;

            } catch (KeyPermanentlyInvalidatedException e) {
                // This happens if the lock screen has been disabled or reset after the key was generated.
                initCipherSuccessfully = false;
            } catch (KeyStoreException | CertificateException | UnrecoverableKeyException |IOException | NoSuchAlgorithmException | InvalidKeyException e) {
                Log.e("FingerPrintHelper", "Failed to init Cipher");
                initCipherSuccessfully = false;
            }
            // If initialization was successful, create the CryptoObject.
            if (initCipherSuccessfully) {
                cryptoObject = new BiometricPrompt.CryptoObject(cipher);
                return true;
            }
        }

        
        return false;
        
    }

    private void createKey() throws Exception {
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        	try {
        		keyAlias 	= context.getApplicationContext().getPackageName();
        		// Get an instance of KeyStore
				keyStore    = KeyStore.getInstance("AndroidKeyStore");
				//Initializing KeyGenerator
				keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
				keyStore.load(null);
				// The key can both encrypt and decrypt, uses CBC with PKCS7 padding to match the
				// cipher requested above, and cannot be used until the user authenticates.
				keyGenerator.init(new KeyGenParameterSpec.Builder(keyAlias, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
						.setBlockModes(KeyProperties.BLOCK_MODE_CBC)
						.setUserAuthenticationRequired(true)
						.setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7).build());
				keyGenerator.generateKey();
			} catch (KeyStoreException
            		| NoSuchAlgorithmException
                    | NoSuchProviderException
                    | InvalidAlgorithmParameterException
                    | CertificateException
                    | IOException exc) {
				exc.printStackTrace();
				// Checked keystore and generator failures are rewrapped as a plain Exception.
				throw new Exception(exc);
		}
    	}
        
    }

    /**
     * The cryptoObject field starts as null and is set only when initializedFigurePrint succeeds,
     * so the handler receives null if that never happened on this instance.
     */
    public boolean authenticateUser(@NonNull BiometricHandler biometricHandler) {
        return biometricHandler.authenticateUser(cryptoObject);
    }

    public void cancelAuthentication(@NonNull BiometricHandler biometricHandler) {
        biometricHandler.cancelAuthentication();
    }
}
