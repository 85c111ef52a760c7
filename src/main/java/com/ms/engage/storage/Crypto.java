/*
 * Encrypts and decrypts byte arrays with AES in CBC mode with PKCS5 padding, using key and IV
 * bytes supplied by KeyManager. It also has Base64 string wrappers so ciphertext can be stored as
 * text. encrypt and decrypt both go through cipher, which builds a new KeyManager and Cipher on
 * every call. Constructing any Crypto sets the static context used by all instances.
 */
package com.ms.engage.storage;

import android.content.Context;
import android.util.Base64;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class Crypto {
	
	private static Context appContext;
	
	/**
	 * The context goes into a static field, so the most recently constructed instance decides
	 * which context every instance passes to KeyManager.
	 */
	public Crypto(Context context) {
		appContext = context;
	}
	
	 /**
	  * mode is Cipher.ENCRYPT_MODE or Cipher.DECRYPT_MODE. init throws if the key is not 16, 24 or
	  * 32 bytes or the IV is not 16 bytes. PKCS5 padding rounds up to whole 16-byte blocks, so 20
	  * input bytes encrypt to 32.
	  */
	 public byte[] cipher(byte[] inputBytes,int mode) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
         KeyManager key = new KeyManager(appContext);
         SecretKeySpec secretKeySpec = new SecretKeySpec(key.getId(), "AES");
         IvParameterSpec ivSpec = new IvParameterSpec(key.getIv());

         final Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
         cipher.init(mode, secretKeySpec, ivSpec);
         return cipher.doFinal(inputBytes);
     }

     public String dbEncrypt(byte[] plainText) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
         return Base64.encodeToString(encrypt(plainText), Base64.DEFAULT);
     }

     public String dbDecrypt(String cipherText) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
         // The Base64 decode accepts the line breaks that Base64.DEFAULT inserts when encoding.
         // The decrypted bytes are turned into text with the platform default charset.
         return new String(decrypt(Base64.decode(cipherText, Base64.DEFAULT)));
     }


     public byte[] decrypt(byte[] cipherText) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {

         return cipher(cipherText, Cipher.DECRYPT_MODE);
     }

     public byte[] encrypt(byte[] plainText) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {

         return cipher(plainText, Cipher.ENCRYPT_MODE);
     }

}
