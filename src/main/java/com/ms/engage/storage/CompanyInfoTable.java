/*
 * Saves company page entries to an SQLite table and rebuilds them into the shared Cache. addRecord
 * flattens a CompanyInfoModel into one row, writing booleans as the text "true" or "false" and
 * packing the external-page flag together with the sub-page count into a single column.
 * loadCompanyInfoToCache reads every row back, registers each model in Cache.masterCompanyInfo
 * under its id, sets its parent to Cache.rootCompanyInfo and appends the whole list to that root's
 * subpages. deleteCompanyInfoTable empties the table; because loading appends rather than
 * replaces, the root's subpages grow with each load.
 */
package com.ms.engage.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;
import android.util.Log;

import com.ms.engage.Cache.Cache;
import com.ms.engage.model.CompanyInfoModel;
import com.ms.engage.utils.UiUtility;

import java.util.ArrayList;
import java.util.List;

/**
 * _ID from BaseColumns is not in this table's projection; the loader keys entries by
 * company_info_id instead.
 */
public class CompanyInfoTable implements BaseColumns
{
	public static final String TABLE_NAME 				= "company_info_table";
	public static final String COLUMN_ID          		= "company_info_id"; 
	public static final String COLUMN_NAME              = "company_info_name";
	public static final String COLUMN_SHORT_NAME        = "company_info_short_name";
	public static final String COLUMN_POSITION          = "company_info_position";
	public static final String COLUMN_NON_MEMBER_PAGE_ACCESS  = "company_info_non_member_page_access";
	public static final String COLUMN_IS_SYSTEM         = "company_info_is_system";
	public static final String COLUMN_HAS_SUB_PAGES     = "company_info_has_sub_pages";
	public static final String COLUMN_PAGE_TYPE         = "company_info_page_type";
	public static final String COLUMN_IS_NEWS_PAGE      = "company_info_is_news_page";
	public static final String COLUMN_ICON_CLASS        = "company_info_icon_class";
	public static final String COLUMN_ICON_COLOR        = "company_info_icon_color";
	public static final String COLUMN_TILE_NAME         = "company_info_tile_name";
	public static final String COLUMN_TILE_URL          = "company_info_tile_url";
	public static final String COLUMN_COVER_COLOR       = "company_info_cover_color";
	public static final String COLUMN_MOBILE_URL        = "company_info_mobile_url";
	public static final String COLUMN_LANG              = "company_info_lang";
	/**
	 * This column holds "flag||subPageCount", for example "true||4"; rows without the separator
	 * are read as the flag alone.
	 */
	public static final String COLUMN_IS_EXTERNAL_PAGE  = "is_external_page";
	public static final String COLUMN_EXTERNAL_PAGE_URL = "external_page_url";
	
	/**
	 * Inserts one row for the model and returns its row id, or -1 if SQLiteDatabase.insert fails.
	 * iconColor and coverColor are stored as integers and every other field as text.
	 */
	public static long addRecord(SQLiteDatabase db, CompanyInfoModel cImodel)
	{
		final String id;
		final String name;
		final String shortName;
		final String position;
		final boolean nonMemberPageAccess;
		final boolean isSystem;
		final boolean hasSubPages;
		final String pageType;
		final boolean isNewsPage;
		final String iconClass;
		final int iconColor;
		final String tileName;
		final String tileUrl;
		final int coverColor;
		final String mobileUrl;
		final String language;
		final boolean isExternalPage;
		final String externalPageURL;
		final String subPageCount;
		
		id = cImodel.id;
		name = cImodel.name;
		shortName = cImodel.shortName;
		position = cImodel.position;
		nonMemberPageAccess = cImodel.nonMemberPageAccess;
		isSystem = cImodel.isSystem;
		hasSubPages = cImodel.hasSubpage;
		pageType = cImodel.pageType;
		isNewsPage = cImodel.isNewsPage;
		iconClass  = cImodel.iconClass;
		iconColor = cImodel.iconColor;
		tileName = cImodel.tileName;
		tileUrl = cImodel.tileImgUrl;
		coverColor = cImodel.coverColor;
		mobileUrl = cImodel.mobileUrl;
		language = cImodel.lang;
		isExternalPage = cImodel.isExternalPage;
		externalPageURL = cImodel.externalPageURL;
		subPageCount = cImodel.subPageCount;
		
		long recordID;
		ContentValues cv = new ContentValues();
		cv.put(COLUMN_ID, id);
		cv.put(COLUMN_NAME, name);
		cv.put(COLUMN_SHORT_NAME, shortName);
		cv.put(COLUMN_POSITION, position);
		// Booleans become "true" or "false" text, which the loader compares with equals("true"),
		// so any other stored text reads back as false.
		cv.put(COLUMN_NON_MEMBER_PAGE_ACCESS, nonMemberPageAccess ? "true" : "false");
		cv.put(COLUMN_IS_SYSTEM, isSystem ? "true" : "false");
		cv.put(COLUMN_HAS_SUB_PAGES, hasSubPages ? "true" : "false");
		cv.put(COLUMN_PAGE_TYPE, pageType);
		cv.put(COLUMN_IS_NEWS_PAGE, isNewsPage ? "true" : "false");
		cv.put(COLUMN_ICON_CLASS, iconClass);
		cv.put(COLUMN_ICON_COLOR, iconColor);
		cv.put(COLUMN_TILE_NAME, tileName);
		cv.put(COLUMN_TILE_URL, tileUrl);
		cv.put(COLUMN_COVER_COLOR, coverColor);
		cv.put(COLUMN_MOBILE_URL, mobileUrl);
		cv.put(COLUMN_LANG, language);
		// Packs two fields into one: isExternalPage true with subPageCount "4" stores "true||4",
		// and the loader splits on the same separator to restore both.
		cv.put(COLUMN_IS_EXTERNAL_PAGE, (isExternalPage ? "true" : "false")+"||"+subPageCount);
		cv.put(COLUMN_EXTERNAL_PAGE_URL,externalPageURL);
		recordID = db.insert(TABLE_NAME, null, cv);
		return recordID;
	}

	//  Delete all CompanyInfo records
	public static void deleteCompanyInfoTable(SQLiteDatabase db)
	{
		// Removes every row but leaves the table itself and the in-memory Cache as they are.
		db.execSQL("DELETE FROM "+TABLE_NAME);
		
	}
	
	/**
	 * Cover color is listed and restored from each row.
	 */
	protected static String[] getColumns()
	{
		// Reads are by column name, so the order here does not matter, but every name the loader
		// looks up must be present.
		String[] cols = {COLUMN_ID, COLUMN_NAME, COLUMN_SHORT_NAME, COLUMN_POSITION, COLUMN_NON_MEMBER_PAGE_ACCESS,
				COLUMN_IS_SYSTEM, COLUMN_HAS_SUB_PAGES, COLUMN_PAGE_TYPE, COLUMN_IS_NEWS_PAGE, COLUMN_ICON_CLASS, COLUMN_ICON_COLOR,
				COLUMN_TILE_NAME, COLUMN_TILE_URL, COLUMN_COVER_COLOR, COLUMN_MOBILE_URL, COLUMN_LANG, COLUMN_IS_EXTERNAL_PAGE,
				COLUMN_EXTERNAL_PAGE_URL};
		return cols;
	}
	
	/**
	 * Reads all rows into CompanyInfoModel objects and publishes them to Cache. Any exception is
	 * caught and printed: entries already put into Cache.masterCompanyInfo stay there, the addAll
	 * into the root's subpages is skipped, and the finally block closes the cursor if it is still
	 * open.
	 */
	public static void loadCompanyInfoToCache(SQLiteDatabase db )
	{
		// Declared outside the try so the finally block can still close it after an exception.
		Cursor mResponseCursor = null;
		try{
		Log.d("CompanyInfoTable", "loadCompanyInfoToCache() - begin");
		

		List<CompanyInfoModel> companyInfoList = new ArrayList<CompanyInfoModel>();
	
		mResponseCursor = db.query(TABLE_NAME, getColumns(),null, null, null, null, null, null);

		if (mResponseCursor != null)
		{
			if (mResponseCursor.getCount() > 0) 
			{
				mResponseCursor.moveToFirst();
				// The data-available flag is set only when at least one row exists; an empty table
				// leaves it unchanged.
				Cache.setDataAvailable(true); 
				do
				{
					CompanyInfoModel companyInfo = new CompanyInfoModel(mResponseCursor.getString(mResponseCursor.getColumnIndex(CompanyInfoTable.COLUMN_ID)),
							mResponseCursor.getString(mResponseCursor.getColumnIndex(CompanyInfoTable.COLUMN_NAME)),
							mResponseCursor.getString(mResponseCursor.getColumnIndex(CompanyInfoTable.COLUMN_POSITION)),
							mResponseCursor.getString(mResponseCursor.getColumnIndex(CompanyInfoTable.COLUMN_NON_MEMBER_PAGE_ACCESS)).equals("true"),
							mResponseCursor.getString(mResponseCursor.getColumnIndex(CompanyInfoTable.COLUMN_IS_SYSTEM)).equals("true"),
							mResponseCursor.getString(mResponseCursor.getColumnIndex(CompanyInfoTable.COLUMN_HAS_SUB_PAGES)).equals("true"),
							mResponseCursor.getString(mResponseCursor.getColumnIndex(CompanyInfoTable.COLUMN_IS_NEWS_PAGE)).equals("true"),
							mResponseCursor.getString(mResponseCursor.getColumnIndex(CompanyInfoTable.COLUMN_MOBILE_URL)),
							mResponseCursor.getString(mResponseCursor.getColumnIndex(CompanyInfoTable.COLUMN_SHORT_NAME)));
					companyInfo.pageType = mResponseCursor.getString(mResponseCursor.getColumnIndex(CompanyInfoTable.COLUMN_PAGE_TYPE));
					companyInfo.iconClass = mResponseCursor.getString(mResponseCursor.getColumnIndex(CompanyInfoTable.COLUMN_ICON_CLASS));
					companyInfo.iconColor = mResponseCursor.getInt(mResponseCursor.getColumnIndex(CompanyInfoTable.COLUMN_ICON_COLOR));
					companyInfo.tileName = mResponseCursor.getString(mResponseCursor.getColumnIndex(CompanyInfoTable.COLUMN_TILE_NAME));
					companyInfo.tileImgUrl = mResponseCursor.getString(mResponseCursor.getColumnIndex(CompanyInfoTable.COLUMN_TILE_URL));
					companyInfo.lang = mResponseCursor.getString(mResponseCursor.getColumnIndex(CompanyInfoTable.COLUMN_LANG));
					String isExternalPage = mResponseCursor.getString(mResponseCursor.getColumnIndex(CompanyInfoTable.COLUMN_IS_EXTERNAL_PAGE));
					boolean isExternal = false;
					if(isExternalPage.contains("||"))
					{
						// split takes a regular expression, so the pipes are escaped; "false||4"
						// yields ["false", "4"], giving subPageCount "4" and isExternal false.
						companyInfo.subPageCount = isExternalPage.split("\\|\\|")[1];
						isExternal = isExternalPage.split("\\|\\|")[0].equals("true");
					}
					else
					{
						  // Without the separator subPageCount is not assigned and the whole text
						  // is the flag, so "true" reads as true.
						  isExternal = isExternalPage.equals("true");
					}
					companyInfo.isExternalPage = isExternal;
					companyInfo.externalPageURL = mResponseCursor.getString(mResponseCursor.getColumnIndex(CompanyInfoTable.COLUMN_EXTERNAL_PAGE_URL));
					// Every loaded entry becomes a direct child of the root, matching the addAll
					// into the root's subpages below.
					companyInfo.parent = Cache.rootCompanyInfo;
					companyInfo.coverColor = mResponseCursor.getInt(mResponseCursor.getColumnIndex(CompanyInfoTable.COLUMN_COVER_COLOR));
					// A stored value of -1 means no cover color was set.
					if (companyInfo.coverColor == -1)
					{
						// The substitute color is chosen at load time and not written back, so
						// each later load calls getNextCompanyPageColor again for that row.
						companyInfo.coverColor = UiUtility.getNextCompanyPageColor();
					}
					companyInfoList.add(companyInfo);
					Cache.masterCompanyInfo.put(companyInfo.id, companyInfo);
				} while (mResponseCursor.moveToNext());
			}
			mResponseCursor.close();
		}
		
		// Appends to whatever subpages the root already has; reached only if the whole loop
		// finished without an exception.
		Cache.rootCompanyInfo.subpages.addAll(companyInfoList);
		Log.d("CompanyInfoTable", "loadCompanyInfoToCache() - end" +" :: " +companyInfoList.size());
		
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			// Skips the close when the normal path has already closed the cursor.
			if (mResponseCursor != null && !mResponseCursor.isClosed())
				mResponseCursor.close();
		}
	}
}
