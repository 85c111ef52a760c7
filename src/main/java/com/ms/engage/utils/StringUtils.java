package com.ms.engage.utils;

import java.util.regex.Pattern;

public class StringUtils {
	
	/**
     * <p>Checks whether a text contains a search text, ignoring case.</p>
     *
     * @param text  text to check
     * @param searchStr  text to search for
     * @return true if the text contains the search text, case insensitive
     */
   public static boolean containsIgnoreCase(CharSequence text, CharSequence searchStr) {
      // quote() makes the search text match literally, so characters like "." or "*" carry no
      // regex meaning.
      Pattern p = Pattern.compile(Pattern.quote(searchStr.toString()), Pattern.CASE_INSENSITIVE); 
        return p.matcher(text).find();
    }
    
	public static  String notNullStr(String str) {
		return str == null ? "" : str;
	}
	
	public static String repeat(final char ch, final int repeat) {
	    if (repeat <= 0) {
	        return "";
	    }
	
	    final char[] buf = new char[repeat];
	    // Fills the buffer with the character, e.g. ('a', 3) gives "aaa".
	    for (int i = repeat - 1; i >= 0; i--) {
	        buf[i] = ch;
	    }
	
	    return new String(buf);
	}

	public static String repeat(final String str, final int repeat) {
	    if (str == null) {
	        return null;
	    }
	    if (repeat <= 0) {
	        return "";
	    }
	    final int inputLength = str.length();
	    if (repeat == 1 || inputLength == 0) {
	        return str;
	    }
	    // Single characters use the char-array path; longer repeat counts still reach it through
	    // case 1.
	    if (inputLength == 1 && repeat <= 8192) {
	        return repeat(str.charAt(0), repeat);
	    }
	
	    // Can overflow int for very large inputs and make the array size negative.
	    final int outputLength = inputLength * repeat;
	    switch (inputLength) {
	        case 1 :
	            return repeat(str.charAt(0), repeat);
	        case 2 :
	            final char ch0 = str.charAt(0);
	            final char ch1 = str.charAt(1);
	            final char[] output2 = new char[outputLength];
	            // Fills pairs from the end, e.g. "ab" x3 writes indices 4-5, 2-3, 0-1 to give
	            // "ababab".
	            for (int i = repeat * 2 - 2; i >= 0; i--,i--) {
	                output2[i] = ch0;
	                output2[i + 1] = ch1;
	            }
	            return new String(output2);
	        default :
	            final StringBuilder buf = new StringBuilder(outputLength);
	            for (int i = 0; i < repeat; i++) {
	                buf.append(str);
	            }
	            return buf.toString();
	    }
	}
	
	// Basic string <-> int conversion
	//---------------------------------------------------------------------------
	/**
	 * Convert a String to an int, using a default value.
	 * @param value string value
	 * @return Int value. Defaults to 0 in case of a NumberFormatException
	 */
	public static int stringToInt(String value) {
	    return stringToInt(value,0);
	}

	/**
	 * Convert a String to an int, using a default value.
	 * @param value string value
	 * @param defaultValue value to return if the string cannot be parsed
	 * @return Int value.  Defaults to defaultValue in case of NumberFormatException
	 */
	public static int stringToInt(String value,int defaultValue) {
	    if (value == null) return defaultValue;
	    try {
	        // Accepts an optional sign and decimal digits only; whitespace or out-of-range values
	        // return the default.
	        return Integer.valueOf(value).intValue();
	    } catch (NumberFormatException e) {
	        return defaultValue;
	    }
	}

}
