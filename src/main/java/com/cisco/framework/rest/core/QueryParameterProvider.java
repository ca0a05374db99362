package com.cisco.framework.rest.core;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;

public class QueryParameterProvider implements QueryParameter{
	private Map queryMap = new HashMap();	
	
	public QueryParameterProvider(String query) {
		
		if(query == null)
			return;
		else if (query.trim().equals(""))
			return;
		
		// Splits on '&', then at the first '=', then URL decodes each side. For example,
		// "a=1&b&c=x=y" gives a="1", b="", c="x=y", and "d=x%26y+z" gives d="x&y z". Empty pieces
		// from "&&" are skipped, and a repeated key keeps its last value.
		StringTokenizer token = new StringTokenizer(query,"&");
		while (token.hasMoreTokens()) {
			String queryparam = token.nextToken();
			int index = queryparam.indexOf('=');
			if (index > -1) 
				queryMap.put(decode(queryparam.substring(0,index)),decode(queryparam.substring(index+1)));
			else 
				queryMap.put(decode(queryparam),"");
		}
		
	}	
	
	/**
	 * Entries are copied, so later changes to params are not seen. A null map throws
	 * NullPointerException.
	 */
	public QueryParameterProvider(Map params) {
		queryMap.putAll(params);
	}
	
	/**
	 * A text that is no valid URL encoding is kept as sent.
	 */
	private static String decode(String text) {
		try {
			return URLDecoder.decode(text, "UTF-8");
		} catch (IllegalArgumentException e) {
			return text;
		} catch (UnsupportedEncodingException e) {
			return text;
		}
	}
	
	public Iterator getKeys() {
		return queryMap.keySet().iterator();
	}
	
	public String value(String key) {
		return (String) queryMap.get(key);
	}
		
	@Override
	public String toString() {
	 return "QueryParameterProvider[" + queryMap + "]";	
	}

}
