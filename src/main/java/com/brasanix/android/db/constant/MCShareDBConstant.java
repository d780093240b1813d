package com.brasanix.android.db.constant;

/**
 * Marker for the share database helper; it holds no member.
 */
public interface MCShareDBConstant {
}
