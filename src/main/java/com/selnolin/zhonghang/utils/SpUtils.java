/*
 * Stores loose app values in one private SharedPreferences file named by FILE_NAME; the String
 * constants are key names for callers. getDefaultSharedPreferences opens that file once and keeps
 * it in a static field, so every helper after the first call works on the same instance. putData
 * and getData choose the typed put or get from the runtime type of the value or the default.
 * Writes go through SharedPreferencesCompat, which calls apply when reflection finds it and
 * otherwise uses commit.
 */
package com.selnolin.zhonghang.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

/**
 * SpUtils存取一些闲散的应用数据
 *
 */
@SuppressWarnings("deprecation")
public final class SpUtils {
	public static final String appid = "appid"; // AppID
	public static final String appsecret = "appsecret"; // AppSecret
	
	public static final String USER_ID = "user_id"; // 用户编号、id、account
	public static final String mobile = "mobile";
	
	public static final String AUTH_TYPE = "AUTH_TYPE";
	public static final String AUTH_NICKNAME = "auth_nickname";
	public static final String AUTH_AVATER = "auth_avater";
	public static final String OPEN_TYPE = "auth_open_type";
	public static final String OPEN_ID = "auth_open_id";
	
	public static final String NOTICE_PROTOCOL = "NOTICE_PROTOCOL"; // 访客协议提示
	
	public static final String SEARCH_HISTORY = "search_history";
	public static final String IMAGES = "images_list";
	
	public static String Type = "Type";
	public static final String Name = "Name";
	public static final String IsMember = "IsMember";
	public static final String Company = "Company";
	public static final String RegTime = "RegTime";
	public static final String Picture = "Picture";
	public static final String Relationship = "Relationship";
	public static final String FollowAnchor = "FollowAnchor";
	public static final String LikeCount = "LikeCount";
	public static final String HasDynamic = "HasDynamic";
	public static final String JoinCircle = "JoinCircle";
	public static final String Position = "Position";
	public static final String Email = "Email";
	public static final String Level = "Level";
	public static final String Gift = "Gift";
	public static final String Status = "Status";
	public static final String Distance = "Distance";

	public static final String FILE_NAME = "sputils_zh_fileneme";
	/**
	 * Cached on first use; later calls ignore the Context they pass.
	 */
	private static SharedPreferences sharedPreferences;

	public static SharedPreferences getDefaultSharedPreferences(Context context) {
		// The first Context passed decides the instance; a null Context on that first call throws
		// NullPointerException.
		if (sharedPreferences == null) {
			sharedPreferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		}
		return sharedPreferences;
	}
	
	/**
	 * 保存数据到已命名的SharedPreferences中，可以根据存入的数据类型调用其对应的put方法
	 */
	public static void putData(Context context, String key, Object object) {
		SharedPreferences mSharedPreferences = getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = mSharedPreferences.edit();
		// Picks the put by runtime type; any other type, e.g. a Double 2.5, is stored as its
		// toString() "2.5" and can only be read back as a String. A null object reaches the else
		// branch and throws NullPointerException.
		if (object instanceof String) {
			editor.putString(key, (String) object);
		} else if (object instanceof Integer) {
			editor.putInt(key, (Integer) object);
		} else if (object instanceof Boolean) {
			editor.putBoolean(key, (Boolean) object);
		} else if (object instanceof Float) {
			editor.putFloat(key, (Float) object);
		} else if (object instanceof Long) {
			editor.putLong(key, (Long) object);
		} else {
			editor.putString(key, object.toString());
		}
		SharedPreferencesCompat.apply(editor);
	}

	/**
	 * 从默认SharedPreferences中获取存储的数据，可以根据传入对象的数据类型调用其对应的get方法
	 */
	public static Object getData(Context context, String key, Object defaultObject) {
		// Returns the stored value typed like defaultObject; a default of any other type, null
		// included, returns null without reading. A key stored with a different type makes
		// SharedPreferences throw ClassCastException, e.g. getInt on a String value.
		SharedPreferences mSharedPreferences = getDefaultSharedPreferences(context);
		if (defaultObject instanceof String) {
			return mSharedPreferences.getString(key, (String) defaultObject);
		} else if (defaultObject instanceof Integer) {
			return mSharedPreferences.getInt(key, (Integer) defaultObject);
		} else if (defaultObject instanceof Boolean) {
			return mSharedPreferences.getBoolean(key, (Boolean) defaultObject);
		} else if (defaultObject instanceof Float) {
			return mSharedPreferences.getFloat(key, (Float) defaultObject);
		} else if (defaultObject instanceof Long) {
			return mSharedPreferences.getLong(key, (Long) defaultObject);
		} else {
			return null;
		}
	}
	
	/**
	 * Typed shortcut for String values, equivalent to getData with a String default.
	 */
	public static String getString(Context context, String key, String defaultValue) {
		SharedPreferences mSharedPreferences = getDefaultSharedPreferences(context);
		return mSharedPreferences.getString(key, defaultValue);
	}

	/**
	 * 清除默认SharedPreferences中的所有数据
	 */
	public static void clearData(Context context) {
		SharedPreferences mSharedPreferences = getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = mSharedPreferences.edit();
		// Removes every key in this preferences file at once, across all the key groups above.
		editor.clear();
		SharedPreferencesCompat.apply(editor);
	}

	/**
	 * 删除默认SharedPreferences中的指定数据
	 */
	public static void removeValue(Context context, String key) {
		SharedPreferences mSharedPreferences = getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = mSharedPreferences.edit();
		editor.remove(key);
		SharedPreferencesCompat.apply(editor);
	}
	
	public static boolean containsKey(Context context, String key) {
		SharedPreferences preferences = getDefaultSharedPreferences(context);
		return preferences.contains(key);
	}
	
	public static Map<String, ?> getAll(Context context) {
		SharedPreferences preferences = getDefaultSharedPreferences(context);
		// Callers must not modify the returned map; changes go through putData or removeValue.
		return preferences.getAll();
	}

	/**
	 * 创建一个解决SharedPreferencesCompat.apply方法的一个兼容类
	 */
	private static class SharedPreferencesCompat {
		/**
		 * Looked up once, when the nested class is first used, and null if Editor has no public
		 * apply().
		 */
		private static final Method sApplyMethod = findApplyMethod();

		/**
		 * 反射查找apply的方法
		 */
		private static Method findApplyMethod() {
			try {
				Class clz = SharedPreferences.Editor.class;
				// On NoSuchMethodException the method returns null instead of throwing, so apply
				// below falls back to commit.
				return clz.getMethod("apply");
			} catch (NoSuchMethodException e) {
			}
			return null;
		}

		/**
		 * 如果找到则使用apply执行，否则使用commit
		 */
		public static void apply(SharedPreferences.Editor editor) {
			// apply writes asynchronously while commit writes synchronously; any reflection
			// failure is swallowed and falls through to commit.
			try {
				if (sApplyMethod != null) {
					sApplyMethod.invoke(editor);
					return;
				}
			} catch (IllegalArgumentException e) {
			} catch (IllegalAccessException e) {
			} catch (InvocationTargetException e) {
			}
			editor.commit();
		}
	}
}
