package com.ms.engage.widget;

import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Reaches declared members of exactly the given class, private ones included; inherited members
 * are not found. Every failure is logged as a warning and swallowed, never thrown.
 */
public class ReflectionUtils {

	private static final String	LOG_TAG	= ReflectionUtils.class.getName();

	public static Object getFieldValue(Class<?> classObject, String fieldName, Object instance) {
		try {
			// look up the declared field
			Field field = classObject.getDeclaredField(fieldName);
			// private field access
			field.setAccessible(true);
			// get field value
			return field.get(instance);
		} catch (Exception e) {
			Log.w(LOG_TAG, Log.getStackTraceString(e));
		}
		// Null means failure here, but a field that holds null gives the same result. Likewise
		// invokeMethod returns null for void methods, so callers cannot tell these apart.
		return null;
	}

	public static Object invokeMethod(Class<?> classObject, String methodName, Class<?>[] parameters, Object instance, Object... arguments) {
		try {
			// look up the declared method
			Method changed = classObject.getDeclaredMethod(methodName, parameters);
			// set private method access
			changed.setAccessible(true);
			// invoke method
			return changed.invoke(instance, arguments);
		} catch (Exception e) {
			Log.w(LOG_TAG, Log.getStackTraceString(e));
		}
		return null;
	}

	public static void setFieldValue(Class<?> classObject, String fieldName, Object instance, Object value) {
		try {
			// look up the declared field
			Field field = classObject.getDeclaredField(fieldName);
			// private field access
			field.setAccessible(true);
			// set field value
			field.set(instance, value);
		} catch (Exception e) {
			Log.w(LOG_TAG, Log.getStackTraceString(e));
		}
	}
}
