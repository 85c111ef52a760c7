package com.ms.engage.utils;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.ContactsContract;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

/**
 * Builds an ACTION_INSERT intent for the contacts app; each add call appends one data row, and
 * build attaches them all.
 */
public class AddContactIntentBuilder {

	private Intent                           intent;
	private ArrayList<ContentValues>         contentValuesList;

	public AddContactIntentBuilder(String contactName) {
		intent = new Intent();
		intent.setAction(Intent.ACTION_INSERT);
		intent.setData(ContactsContract.Contacts.CONTENT_URI);
		intent.putExtra(ContactsContract.Intents.Insert.NAME, contactName);
		contentValuesList = new ArrayList<ContentValues>();
	}

	/**
	 * Adds a phone to the contact
	 * @param phone the number
	 * @param phoneType the number type (i.e. CommonDataKinds.Phone.TYPE_HOME)
	 * See {@link ContactsContract.CommonDataKinds.Phone}
	 * @return this builder
	 */
	public AddContactIntentBuilder addPhone(String phone,int phoneType){
		ContentValues contentValues = new ContentValues();
		// The row is added even when the phone is null or empty, giving a phone row with only its
		// type set.
		contentValues.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
		if(phone != null &&  !phone.isEmpty())
		{
				contentValues.put(ContactsContract.CommonDataKinds.Phone.NUMBER, phone);
	
		}
		contentValues.put(ContactsContract.CommonDataKinds.Phone.TYPE, phoneType);
		contentValuesList.add(contentValues);
		return this;
	}

	/**
	 * Adds an email to the contact
	 * @param email the email
	 * @param emailType the email type (i.e. CommonDataKinds.Email.TYPE_WORK)
	 * See {@link ContactsContract.CommonDataKinds.Email}
	 * @return this builder
	 */
	public AddContactIntentBuilder addEmail(String email,int emailType){
		ContentValues contentValues = new ContentValues();
		// The row is added even when the email is null or empty.
		contentValues.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE);
		if(email != null && !email.isEmpty()){
	        	contentValues.put(ContactsContract.CommonDataKinds.Email.ADDRESS, email);
		}
		contentValues.put(ContactsContract.CommonDataKinds.Email.TYPE, emailType);
		contentValuesList.add(contentValues);
		return this;
	}

	/**
	 * Adds a postal address to the contact
	 * @param street street and house number
	 * @param city
	 * @param state
	 * @param zip
	 * @param country
	 * @param addressType the address type (i.e. StructuredPostal.TYPE_WORK)
	 * See {@link ContactsContract.CommonDataKinds.StructuredPostal}
	 * @return this builder
	 */
	public AddContactIntentBuilder addPostalAddress(String street,String city,String state,String zip,String country,int addressType){
		ContentValues contentValues = new ContentValues();
		// Each part is stored only when non-empty; the row and its type are kept even if every
		// part is empty.
		contentValues.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE);
		if(street != null && !street.isEmpty())
		{
			contentValues.put(ContactsContract.CommonDataKinds.StructuredPostal.STREET, street);
		}
		if(city != null && !city.isEmpty())
		{
			contentValues.put(ContactsContract.CommonDataKinds.StructuredPostal.CITY, city);
		}
		if(state != null && !state.isEmpty())
		{
			contentValues.put(ContactsContract.CommonDataKinds.StructuredPostal.REGION, state);
		}
		if(zip != null && !zip.isEmpty())
		{
			contentValues.put(ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE, zip);
		}
		if(country != null && !country.isEmpty())
		{
			contentValues.put(ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY, country);
		}
		contentValues.put(ContactsContract.CommonDataKinds.StructuredPostal.TYPE, addressType);
		contentValuesList.add(contentValues);
		return this;
	}

	/**
	 * Adds a postal address to the contact
	 * @param formattedAddress the full address as one string
	 * @param addressType the address type (i.e. StructuredPostal.TYPE_WORK)
	 * See {@link ContactsContract.CommonDataKinds.StructuredPostal}
	 * @return this builder
	 */
	public AddContactIntentBuilder addFormattedAddress(String formattedAddress,int addressType){
		ContentValues contentValues = new ContentValues();
		// The row is added even when the address is null or empty.
		contentValues.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE);
		if(formattedAddress != null && !formattedAddress.isEmpty())
		{			
			contentValues.put(ContactsContract.CommonDataKinds.StructuredPostal.FORMATTED_ADDRESS, formattedAddress);
		}			
		contentValues.put(ContactsContract.CommonDataKinds.StructuredPostal.TYPE, addressType);
		contentValuesList.add(contentValues);
		return this;
	}

	/**
	 * Adds a photo to the new contact
	 * @param bmp the bitmap of the photo
	 * @return this builder
	 */
	public AddContactIntentBuilder addPhoto(Bitmap bmp) {
		if(bmp != null)
        {
			ContentValues contentValues = new ContentValues();
			contentValues.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE);
	        {
		        ByteArrayOutputStream photoStream = new ByteArrayOutputStream();
		        bmp.compress(Bitmap.CompressFormat.PNG, 100, photoStream);
		        contentValues.put(ContactsContract.CommonDataKinds.Photo.PHOTO, photoStream.toByteArray());
		        contentValuesList.add(contentValues);
			}
        }         
    
		return this;
		}

	/**
	 * Each call re-puts the same list, so rows added after an earlier build are included.
	 */
	public Intent build(){
		intent.putParcelableArrayListExtra(ContactsContract.Intents.Insert.DATA,contentValuesList);
		return intent;
	}
}
