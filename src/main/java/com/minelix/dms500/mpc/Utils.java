/*
 * Static string helpers: number and boolean parsers that return a given default instead of
 * throwing, escapers for quoted, JSON and HTML-like text, and a finder for the nth regex match.
 * Status.parse relies on the parsers falling back quietly on null or malformed values.
 */
package com.minelix.dms500.mpc;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Utils {
    /**
     * index counts from 1; for "a,b,c" with regex "," and index 2 the result is 3. With fewer
     * matches, or an index of 0 or less, the loop runs until find fails, m.start() throws, and -1
     * is returned.
     */
    public static int getStringIndex(String str,String regex,int index){
        int startIndex = -1;
        //获取正则对应对象
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(str);
        int i = 0;
        while(m.find()){
            i++;
            if(i==index){
            break;
            }
        }
        // 匹配成功：获取正则在字符串中的下表
        try {
            startIndex=m.start();
        } catch (IllegalStateException e) {
            //没有找到需要的
            startIndex=-1;
        }
        return startIndex;
    }
    public static String replace(String value) {
        if (TextUtils.isEmpty(value)) return null;

        // Backslashes are doubled first so that the ones added for quotes are not doubled again;
        // null or empty input gives null.
        return value.replace("\\", "\\\\").replace("\r", "").replace("\n", "").replace("\"", "\\\"");
    }
    public static String replaceHttp(String value) {
        if (TextUtils.isEmpty(value)) return null;
        return value.replace("<", "&lt;").replace(">", "&gt;").replace("\n", "<br>");
    }
    public static String replaceHttp1(String value) {
        if (TextUtils.isEmpty(value)) return null;
        return value.replace("\\","\\\\").replace("\n", "<br>").replace("\r", "").replace("\t", "").replace("\"", "\\\"");
    }
    public static String replacejson(String value) {
        if (TextUtils.isEmpty(value)) return null;
        return value.replace("\\","\\\\").replace("/", "\\\\/").replace("\"", "\\\"");
    }


    /**
     * "1" is true, and otherwise only "true" in any case is true, so "0", "yes" and null give
     * false.
     */
    public static boolean toBoolean(String val) {
		
		boolean value = false;
		if(val == null || val.isEmpty()){
			return value;
		}
		
		if(val.compareTo("1") == 0){
			value = true;
		}else{
			value = Boolean.parseBoolean(val);
		}
		
		return value;
	}
	
	public static Double toDouble(String val,Double defalut) {
		Double db =defalut;
		try{
			db= Double.valueOf(val);
		}catch(Exception  e){
		}
		return db;
	}
	public static float toFloat(String val,float defalut) {
		float db =defalut;
		try{
			db= Float.valueOf(val);
		}catch(Exception  e){
		}
		return db;
	}
	/**
	 * Despite the name it returns a float, parsed by toFloat with default 0.
	 */
	public static float toDouble(String val) {
		return toFloat(val,0);
	}
	public static float toFloat(String val) {
		return toFloat(val,0);
	}
	/**
	 * Defaults to -1, unlike the two-argument calls in Status that pass 0.
	 */
	public static int toInt(String val) {
		return toInt(val,-1);
	}
	public static int toInt(String val,int defalut) {
		int db =defalut;
		try{
			// Integer.valueOf accepts only a plain integer, so "12.5" or " 7" give the default.
			db= Integer.valueOf(val);
		}catch(Exception  e){
		}
		return db;
	}	
	/**
	 * Defaults to -1 when the value does not parse as a long.
	 */
	public static long toLong(String val) {
		return toLong(val,-1);
	}
	public static long toLong(String val,long defalut) {
		long db =defalut;
		try{
			db= Long.valueOf(val);
		}catch(Exception  e){
		}
		return db;
	}
}
