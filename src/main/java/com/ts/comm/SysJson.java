/*
 * Wraps fastjson to convert between objects and JSON text. toJson writes null fields with
 * type-based defaults. The parsing methods return fastjson's own containers or beans built from
 * the text.
 */
package com.ts.comm;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.alibaba.fastjson.parser.Feature;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.ts.exception.TsException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SysJson {

	public static String toJson(Object obj){
		return JSONObject.toJSONString(obj,SerializerFeature.WriteMapNullValue,//输出空值字段 
	    		SerializerFeature.WriteNullListAsEmpty,  //list字段如果为null，输出为[]，而不是null 
	    		SerializerFeature.WriteNullNumberAsZero,  //数值字段如果为null，输出为0，而不是null 
	    		SerializerFeature.WriteNullStringAsEmpty,  //字符类型字段如果为null，输出为""，而不是null 
	    		SerializerFeature.WriteNullBooleanAsFalse); //Boolean字段如果为null，输出为false，而不是null 
	} 
	
	public static Object toObj(String str) throws TsException {
		// The result is a JSONObject, a JSONArray or a plain value, depending on the text's top
		// level.
		return JSON.parse(str);
	}
	
	public static <T>  T toBean(String text,Class<T> clazz){
	    return JSON.parseObject(text, clazz);
	}
	
	public static <T>  List<T> toList(String text,Class<T> clazz) {
	    return JSON.parseArray(text, clazz);
	}
	
	
	/**
	 * json字符串转map
	 * @param s
	 * @return
	 */
	public static Map toMap(String s) {
		Map m = JSONObject.parseObject(s, new TypeReference<Map<String, Object>>() {
		}, new Feature[0]);
		return m;
	}

	public static HashMap toHashMap(String s) {
		// Only top-level keys are copied. Nested objects and arrays stay fastjson JSONObject and
		// JSONArray values.
		JSONObject formObject = JSON.parseObject(s, new TypeReference<JSONObject>() {}, new Feature[0]);
		Set set = formObject.keySet();
		HashMap<String, Object> map = new HashMap<String, Object>();
		for(Object keyObject:set) {
			String key=(String)keyObject;
			map.put(key, formObject.get(key));
		}
		return map;
	}
	
	//json arrayList字符串转List
	public static List toList(String s) {
		// Elements are copied as parsed, so nested objects stay JSONObject.
		JSONArray array = JSON.parseArray(s);
		List list = new ArrayList();
		for (Object object : array) {
			list.add(object);
		}
		return list;
	}

	// JSONArray  转List
	public static <T> List<T> toList(final JSONArray jsonArray,
			final Class<T> clazz) {
		List<T> list = new ArrayList<T>();
		for (Object object : jsonArray) {
			// The cast is unchecked and nothing converts elements to clazz, so a mismatch fails
			// only when an element is later used as T.
			T t = (T) object;
			list.add(t);
		}
		return list;
	}
}
