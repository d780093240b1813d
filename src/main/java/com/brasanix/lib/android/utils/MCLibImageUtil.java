/*
 * Tasks beyond the three running wait in the pool's unbounded queue, and the pool lives for the
 * whole process.
 */
package com.brasanix.lib.android.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MCLibImageUtil {

	/**
	 * Shared by the image loaders, so at most three images load at once.
	 */
	public static ExecutorService threadPool = Executors.newFixedThreadPool(3);

}
