package com.brasanix.lib.android.constants;

/**
 * Request keys, paging defaults and label ids for app listings.
 */
public interface MCLibAppChinaConstants {

	public static final String CAT_TREE = "catTree";
	public static final String FEATURED = "featured";
	public static final String RECOMMEND = "recommend";
	public static final String CATEGORY = "category";
	public static final String RANK = "rank";

	public static final String APP_LIST = "appList";
	
	/**
	 * 3 << 16 is 196608.
	 */
	public static final long RANK_ID = 3 << 16;
	public static final String APP_ID = "app_id";
	
	public static final String TYPE = "search";
	
	public static final String TYPE_ID = "id";
	public static final String TYPE_NAME = "typeName";
	/**
	 * DEFAULT_ID is the app id used when the intent carries none. Paging starts at 0 with 25 items
	 * per page.
	 */
	public static final int DEFAULT_ID = 0; 
	public static final int DEFAULT_START = 0; 
	public static final int DEFAULT_SIZE = 25; 
	
	/**must app label*/
	public static final int MUST = 801;
	
	/** The GOOGLE label. */
	public static final int GOOGLE = 802;
		
	/** The DESKTOP label. */
	public static final int DESKTOP = 803;
		
	/** The LISTENER label. */
	public static final int LISTENER = 804;
		 
	/** The MMLOVE label. */
	public static final int MM_LOVE = 805;
		 
	/** The BADYPLAY label. */
	public static final int BADY_PLAY = 806;
	
	/** The WORLD label. */
	public static final int WORLD = 807;
		
	/** The IMITATE label. */
	public static final int IMITATE = 808;
		
	/** The TENCENT label. */
	public static final int TENCENT = 809;
		
	/** The BAIDU label. */
	public static final int BAIDU = 810;
		
	/** The XINLANG label. */
	public static final int XINLANG = 811;
	

}
