/*
 * Fetches an image by URL, either as a decoded bitmap or as raw bytes.
 */
package com.brasanix.android.service;

import android.graphics.Bitmap;

/**
 * Fetches images over HTTP.
 */
public interface MCLibFileTransferService {
    public Bitmap getBitmapFromUrl(String url);

    public byte[] getImageStream(String url);
}
