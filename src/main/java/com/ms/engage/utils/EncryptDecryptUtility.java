package com.ms.engage.utils;

import app.text.CommonHelpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.util.Base64;
import android.util.Log;

import com.ms.engage.Cache.Cache;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.storage.DBManager;
import com.ms.engage.storage.SecureSettingsTable;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class EncryptDecryptUtility {

	/**
	 * Writes a byte array to file.
	 *
	 * @param pathToFile	Path to the file that will be written, can be relative or absolute.
	 * @param bytes			The bytes to be written to file.
	 * @return		True if all bytes were completely written, false otherwise.
	 */
	public static boolean writeFile(final String pathToFile, final byte[] bytes){
		boolean successfullyWritten = false;

		FileOutputStream fos = null;
		BufferedOutputStream out = null;
		try{
			fos = new FileOutputStream(pathToFile);
			out = new BufferedOutputStream(fos);
			out.write(bytes);
			successfullyWritten = true;
		} catch(Exception ex){
		} finally {
			if (out != null){
				try {
					out.flush();
					out.close();
				} catch (Exception ex){}
			}
			if (fos != null){
				try{
					fos.close();
				} catch(Exception ex){}
			}
		}
		return successfullyWritten;
	}
	
	/**
	 * Reads a whole file into a byte array.
	 *
	 * @param filePath	Path to the file that will be read, can be relative or absolute.
	 * @return		The file content, or null if it could not be read completely.
	 */
	public static byte[] readDataInBytes(String filePath)
	{
		File file = new File(filePath);
		byte[] fileContent = null;
		InputStream is = null;
		try {
			is = new FileInputStream(file);
			final long len = file.length();
			if (len > Integer.MAX_VALUE) {
				throw new IOException("Could not completely read file "
						+ file.getName() + " as it is too long (" + len
						+ " bytes, max supported " + Integer.MAX_VALUE + ")");
			}

			fileContent = new byte[(int)len];

			int offset = 0;
		    while (offset < fileContent.length) {
		      int bytesRead = is.read(fileContent, offset, fileContent.length-offset);
		      if (bytesRead < 0)
		        break;
		      offset += bytesRead;
		    }

			if (offset < fileContent.length) {
				throw new IOException("Could not completely read file " + file.getName());
			}
			
		} catch (FileNotFoundException e) {
				e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			fileContent = null;
		} finally {
			try {
				if (is != null) {
					is.close();
				}
			} catch (IOException e) {}
		}
		return fileContent;
	}
	
	/**
	 * Deletes a File.
	 *
	 * @param pathToFile	Path to the file that will be deleted, can be relative or absolute.
	 */
	public static boolean deleteFile(final String pathToFile){
		File file = new File(pathToFile);
		if (file.exists()) {
			return file.delete();
		}else{			
			return false;
		}
	}
	
	/**
	 * Deletes the first file in a directory whose name starts with the given prefix.
	 *
	 * @param filePath	Path to the directory, can be relative or absolute.
	 * @param tempFileName		Name prefix of the temp file
	 */
	public static boolean deleteFile(String filePath, String tempFileName) {
		try {
			File file = new File(filePath);
			
			if (file.isDirectory()) {
				int listLength = file.listFiles().length;
				for (int index = 0; index < listLength; index++) {
					if (null != file.listFiles()[index]) {
						File fileToDelete = file.listFiles()[index];
						String name = fileToDelete.getName();
						if (name.startsWith(tempFileName)) {
							return fileToDelete.delete();
						}
					}
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Deletes all files in a directory whose names start with the given prefix.
	 *
	 * @param filePath	Path to the directory, can be relative or absolute.
	 * @param tempFileName		Name prefix of the temp files
	 */
	public static void deleteTempFiles(String filePath, String tempFileName) {
		try {
			File file = new File(filePath);
			
			if (file.isDirectory()) {
				File [] listFiles =	file.listFiles();
				
				int listLength = listFiles.length;
				for (int index = 0; index < listLength; index++) {
					if (null != listFiles[index]) {
						if (listFiles[index].isFile()){
							File fileToDelete = listFiles[index];
							Log.i("EncryptDecryptUtility", "fileToDelete name " + fileToDelete.getName());
							String name = fileToDelete.getName();
							if (name.startsWith(tempFileName)) {
								fileToDelete.delete();
							}
						}
					}
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Decrypts a file with an AES key generated from a SecureRandom seeded with Engage.felixId
	 *
	 * @param context	to get the temp file name resource
     * @param sourcePath encrypted source file
     * @param destPath directory to store the decrypted file
     * @return path of the decrypted file
     */
	public static String getDecryptedFilePath(Context context, String sourcePath, String destPath){
		long length = 0;
		File file = null;
		String decryptedFilePath = null;
		FileInputStream fs = null;
		file = new File(sourcePath);
		
		String fileName = file.getName();
		String fileExt = FileUtility.getExtentionOfFile(fileName);
		decryptedFilePath = CommonHelpers.concatTwo(destPath, (context.getString(R.string.temp_file)+ System.currentTimeMillis()+fileExt));
		try {
			fs = new FileInputStream(file);
			length = file.length();
			if (length > Integer.MAX_VALUE) {
				throw new IOException("Could not completely read file " + file.getName() + " as it is too long (" + length + " bytes, max supported " + Integer.MAX_VALUE + ")");
			}

			int n = 0;
			byte[] buffer = new byte[2048];
			
			//Creating AES Key
			KeyGenerator generator;
			Key key = null;
			generator = KeyGenerator.getInstance("AES");
			
			SecureRandom rng = Utility.getSecureRandomObject();
			rng.setSeed(Engage.felixId.getBytes());

		    generator.init(128, rng);
		    key = generator.generateKey();
		    
			byte[] keyBytes = key.getEncoded();
			SecretKeySpec spec = new SecretKeySpec(keyBytes, "AES");
			//creating Cypher Instance to Decrp value
			Cipher encrp = null;
			
			encrp = Cipher.getInstance("AES");
		    encrp.init(Cipher.DECRYPT_MODE , spec);
		    
			deleteFile(destPath,context.getString(R.string.temp_file));
		    
		    CipherInputStream cipherInputStream = new CipherInputStream(fs, encrp);
		    OutputStream outputStream = new FileOutputStream(decryptedFilePath);
			try {
			while ((n = cipherInputStream.read(buffer)) >= 0) {
			   outputStream.write(buffer, 0, n);
			}
		        
			} finally {
				outputStream.close();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			decryptedFilePath = null;
    	} catch (Exception e) {
			e.printStackTrace();
			deleteFile(decryptedFilePath);
			decryptedFilePath = null;
    	} finally{
    		try {
    			if (fs != null) {
    				fs.close();
    			}
    		} catch (IOException e) {}
    	}
		
		return decryptedFilePath;
	}


	/**
	 * Decrypts a file into the "temp/" folder of destPath with an AES key generated from a SecureRandom seeded with Engage.felixId
	 *
	 * @param context	to get the temp file name resource
     * @param sourcePath encrypted source file
     * @param destPath directory to store the decrypted file
     * @param fileName not used; the name is generated
     * @return path of the decrypted file
     */
	public static String getDecryptedFilePathWithName(Context context, String sourcePath, String destPath, String fileName){
		long length = 0;
		File file = null;
		FileInputStream fs = null;
		file = new File(sourcePath);

		String sourceFileName = file.getName();
		String fileExt = FileUtility.getExtentionOfFile(sourceFileName);
		fileName = (context.getString(R.string.temp_file)+ System.currentTimeMillis()+fileExt);

		File decyptedFile = new File(CommonHelpers.concatTwo(destPath, "temp/"));
		if(!decyptedFile.exists()){
			decyptedFile.mkdirs();
		}

		String decryptedFilePath = decyptedFile.getAbsolutePath()+"/"+fileName;
		try {
			fs = new FileInputStream(file);
			length = file.length();
			if (length > Integer.MAX_VALUE) {
				throw new IOException("Could not completely read file " + file.getName() + " as it is too long (" + length + " bytes, max supported " + Integer.MAX_VALUE + ")");
			}

			int n = 0;
			byte[] buffer = new byte[2048];

			//Creating AES Key
			KeyGenerator generator;
			Key key = null;
			generator = KeyGenerator.getInstance("AES");

			SecureRandom rng = Utility.getSecureRandomObject();
			rng.setSeed(Engage.felixId.getBytes());

			generator.init(128, rng);
			key = generator.generateKey();

			byte[] keyBytes = key.getEncoded();
			SecretKeySpec spec = new SecretKeySpec(keyBytes, "AES");
			//creating Cypher Instance to Decrp value
			Cipher encrp = null;

			encrp = Cipher.getInstance("AES");
			encrp.init(Cipher.DECRYPT_MODE , spec);

			deleteFile(destPath+"temp",context.getString(R.string.temp_file));

			CipherInputStream cipherInputStream = new CipherInputStream(fs, encrp);
			OutputStream outputStream = new FileOutputStream(decryptedFilePath);
			try {
			while ((n = cipherInputStream.read(buffer)) >= 0) {
				outputStream.write(buffer, 0, n);
			}

			} finally {
				outputStream.close();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			decryptedFilePath = null;
		} catch (Exception e) {
			e.printStackTrace();
			deleteFile(decryptedFilePath);
			decryptedFilePath = null;
		} finally{
			try {
				if (fs != null) {
					fs.close();
				}
			} catch (IOException e) {}
		}

		return decryptedFilePath;
	}

	/**
	 * Get Decrypted value based
     * @param key value
     * @param ctx context to be used
     * @return decrypted value, or an empty string
     */
	public static String getDecryptedValue(String key, Context ctx)
	{
		synchronized (Cache.lock)
		{
			String encValue = "";
			SQLiteDatabase db = null;
			try
			{
				DBManager dbmgr = new DBManager(ctx);
				db = dbmgr.getReadableDatabase();

				byte[] seckey = SecureSettingsTable.getSecureKey(db);
				byte[] encValueInBytes = null;
				if(null != seckey)
				{
					encValueInBytes = SecureSettingsTable.getEncryptedValue(key, db);
					if(null != encValueInBytes && encValueInBytes.length > 0)
					{
						encValueInBytes = android.util.Base64.decode(encValueInBytes, android.util.Base64.DEFAULT);

						SecretKeySpec skeySpec = new SecretKeySpec(seckey, "AES");
						Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
						// CBC with an all-zero initialization vector
						IvParameterSpec iv = new IvParameterSpec(new byte[16]);
						cipher.init(Cipher.DECRYPT_MODE, skeySpec, iv);
						encValueInBytes = cipher.doFinal(encValueInBytes);
						encValue = new String(encValueInBytes);
					}
				}
			}
			catch (IllegalBlockSizeException e)
			{
				e.printStackTrace();
				encValue = "";
			}
			catch (BadPaddingException e)
			{
				e.printStackTrace();
				encValue = "";
			}
			catch (NoSuchAlgorithmException e)
			{
				e.printStackTrace();
				encValue = "";
			}
			catch (NoSuchPaddingException e)
			{
				e.printStackTrace();
				encValue = "";
			}
			catch (InvalidKeyException e)
			{
				e.printStackTrace();
				encValue = "";
			}
			catch (IllegalArgumentException e)
			{
				e.printStackTrace();
				encValue = "";
			}
			catch (Exception e)
			{
				e.printStackTrace();
				encValue = "";
			}
			finally
			{
				if(null != db)
				{
					if(db.isOpen())
					{
						db.close();
					}
				}
			}
			return encValue;
		}

	}

	/**
	 * Set encrypted value based
	 * @param key value
	 * @param value of key
	 * @param encValue encrypted value to store
	 * @param context context to be used
	 */
	public static void storeEncryptedValue(String key,String value,byte[] encValue, Context context)
	{
		SQLiteDatabase db = null;
		try
		{
			DBManager dbmgr = new DBManager(context);
			db = dbmgr.getWritableDatabase();
			SecureSettingsTable.addOrUpdateRecord(db, key, value.getBytes(), encValue);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if(null != db)
			{
				if(db.isOpen())
				{
					db.close();
				}
			}
		}
	}
	/**
	 * Encrypts a value and returns it Base64-encoded
	 * @param k key, not used
	 * @param value value to be encrypted
	 * @return encrypted value, or null on failure
	 */
	public static String getEncryptedValue(String k, String value, Context context)
	{
		Log.d("EncryptDecryptUtility", "encryptAndStoreValue() : BEGIN ");
		String encValue = null;
		try
		{
			SharedPreferences sharedPrefs = SettingPreferencesUtility.INSTANCE.get(context);
			String str = sharedPrefs.getString("USED_STR", "");

			byte[] bb = str.getBytes();

			SecretKeySpec skeySpec = new SecretKeySpec(bb, "AES");
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			// CBC with an all-zero initialization vector
			IvParameterSpec iv = new IvParameterSpec(new byte[16]);
			cipher.init(Cipher.ENCRYPT_MODE, skeySpec, iv);
			byte[] crypted = cipher.doFinal(value.getBytes());
			encValue = new String(android.util.Base64.encode(crypted, android.util.Base64.DEFAULT));
		}
		catch (Exception e)
		{
			e.printStackTrace();
			encValue = null;
		}
		Log.d("EncryptDecryptUtility", "encryptAndStoreValue() : END");
		return encValue;
	}

}
