/*
 * Lazily built singleton that reflects over the generated drawable class once and keeps the
 * name-to-id map for the life of the process.
 */
package com.brasanix.lib.android.constants;

import com.brasanix.lib.android.R;

import java.lang.reflect.Field;
import java.util.HashMap;

/**
 * Maps "<drawable name>.png" to the id of each drawable the app ships, so an image url naming one
 * is served from the app.
 */
public class MCLibResourceConstant {

	private static MCLibResourceConstant mcResourceConstant;

	private HashMap<String, Integer> allResourceMap = new HashMap<String, Integer>();

	private MCLibResourceConstant() {
		for (Field field : R.drawable.class.getFields()) {
			try {
				// R.drawable fields are static ints, so getInt(null) reads the id; a drawable
				// named mc_lib_blank becomes the key "mc_lib_blank.png".
				allResourceMap.put(field.getName() + ".png", field.getInt(null));
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Synchronized so two threads cannot both build the map.
	 */
	public static synchronized MCLibResourceConstant getMCResourceConstant() {
		if (mcResourceConstant == null) {
			mcResourceConstant = new MCLibResourceConstant();
		}
		return mcResourceConstant;
	}

	public HashMap<String, Integer> getAllResourceMap() {
		return allResourceMap;
	}
}
