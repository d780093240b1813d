/*
 * Holds one response key name, "nextIndexStart", for search results.
 */
package com.brasanix.appchina.android.api.constants;

public interface SearchAppRestfulApiConstant {
	final String NEXT_INDEX_START = "nextIndexStart";
}
