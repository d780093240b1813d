/*
 * Maps a language code, or for Chinese a language and country pair, to a resource id, using the
 * English entry when the code is not in the table.
 */
package com.brasanix.share.android.activity.utils;

import com.brasanix.share.android.R;

import java.util.HashMap;
import java.util.LinkedHashMap;

public class MCShareLanHelper {

	/**
	 * LinkedHashMap keeps insertion order, so callers iterating getAllLanMapper see the entries in
	 * the order put below.
	 */
	private static LinkedHashMap<String, Integer> lanMapper;

	static {
		lanMapper = new LinkedHashMap<String, Integer>();
		lanMapper.put("zh_cn", R.dimen.info_layout_hidden_bottom);
		lanMapper.put("zh_tw", R.dimen.text_list_title_width);
		lanMapper.put("en", R.dimen.text_list_thumbnail_width);
		lanMapper.put("ja", R.dimen.text_list_thumbnail_height);
		lanMapper.put("ko", R.dimen.comment_box_height);
		lanMapper.put("de", R.dimen.widget_info_top_bar_height);
		lanMapper.put("es", R.dimen.info_center_item_pad_top);
		lanMapper.put("fr", R.dimen.big_img_progress_bar_height);
		lanMapper.put("it", R.dimen.info_detail_img_expand_touch_width);
		lanMapper.put("pt", R.dimen.weibo_detail_img_expand_touch_width);
	}

	/**
	 * Returns the live map itself, so a caller's changes also affect getCurrentLan.
	 */
	public static HashMap<String, Integer> getAllLanMapper() {
		return lanMapper;
	}

	/**
	 * 返回当前语言环境值
	 */
	public static int getCurrentLan(String lan, String cty) {
		String key = lan.toLowerCase();
		// Only Chinese uses the country: ("ZH", "TW") gives "zh_tw", ("en", "US") gives "en", and
		// ("nl", "NL") finds no entry and falls back to the "en" id; cty is read only in the
		// Chinese case, while lan must not be null.
		if (lan.toLowerCase().equals("zh")) {
			key = lan.toLowerCase() + "_" + cty.toLowerCase();
		}
		Integer lanRes = lanMapper.get(key);
		return lanRes == null ? R.dimen.text_list_thumbnail_width : lanRes;
	}

}
