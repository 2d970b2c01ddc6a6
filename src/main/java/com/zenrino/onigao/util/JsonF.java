/*
 * Static wrapper around a lazily created Gson instance that converts objects to and from JSON and
 * never lets a conversion exception escape: toJson logs the stack trace and returns an empty
 * string, fromJson returns null.
 */
package com.zenrino.onigao.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class JsonF {
	private Gson  json;
	public static JsonF currentInstance = null;
	public static  Object lock = new Object();
	
	public static  JsonF getInstance()
	{
		if(currentInstance == null)
		{
			synchronized(lock)
			{
				if(currentInstance == null)
				{
					currentInstance = new JsonF();
				}
			}
		}
		return  currentInstance;
	}

	public static String toJson(Object obj)
    {

		String result = "";
		try {
			result = getInstance().json.toJson(obj);
		} catch (Exception e) {
			e.printStackTrace();
		}
        return result;
    }

	public static <T> T fromJson(String jsonStr, Class<T> classOfT)
	{

		try {
			return getInstance().json.fromJson(jsonStr, classOfT);
		} catch (Exception e) {
			e.printStackTrace();
		}
        return null;
	}

	public JsonF()
	{
		// A builder with no options yields Gson's defaults, so null fields are left out of the
		// output.
		GsonBuilder gsonBuilder = new GsonBuilder();
		json = gsonBuilder.create();
	}
}
