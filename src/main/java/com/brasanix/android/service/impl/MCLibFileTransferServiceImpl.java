/*
 * Downloads a URL into a byte array with a GET, and can decode the bytes as a bitmap.
 * getBitmapFromUrl is getImageStream followed by BitmapFactory.
 */
package com.brasanix.android.service.impl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.brasanix.android.service.MCLibFileTransferService;
import com.brasanix.android.utils.MCLibIOUtil;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * HTTP GET through HttpURLConnection, so the JVM's proxy settings apply. Any failure gives null.
 */
public class MCLibFileTransferServiceImpl implements MCLibFileTransferService {

    private Context context;

    public MCLibFileTransferServiceImpl(Context context) {
        this.context = context;
    }

    @Override
    public Bitmap getBitmapFromUrl(String url) {
        byte[] data = getImageStream(url);
        // decodeByteArray also gives null when the bytes are not in a format it can decode.
        return data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
    }

    @Override
    public byte[] getImageStream(String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            // 10 s to connect and 10 s for each read.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            // Any status other than 200 gives null without the body being read.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            // The whole body is held in memory.
            return MCLibIOUtil.readStream(conn.getInputStream());
        } catch (Exception e) {
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
