/*
 * Converts JSON text into objects with one shared Gson whose Date fields use the yyyy-MM-dd
 * HH:mm:ss form.
 */
package com.meldarel.sciencelife.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Type;
import java.util.List;

/**
 * 类 名 称：GsonTools
 * 类 描 述：Json数据解析成实体类
 *
 */
public class GsonTools {

	private static Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();

	/**
	 * Json字符串解析成一个实体对象
	 */
	public static <T> T getBean(String jsonString, Class<T> cls) {
		return gson.fromJson(jsonString, cls);
	}

	/**
	 * Json数组字符串解析成实体对象列表，type如new TypeToken<List<T>>(){}.getType()
	 */
	public static <T> List<T> getBeans(String jsonString, Type type) {
		// Nothing checks that the Type describes a List; the Type passed in alone decides what
		// Gson builds.
		return gson.fromJson(jsonString, type);
	}

}
