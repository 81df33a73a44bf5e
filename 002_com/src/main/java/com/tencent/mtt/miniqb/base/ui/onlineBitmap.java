/*
 * Downloads an image from a URL and decodes it on a new thread, then passes the bitmap and the
 * caller's userdata to the callback. The callback runs on that worker thread and only when
 * decoding yields a bitmap. A malformed URL, an I/O error or undecodable data is printed and
 * produces no callback, so callers cannot tell a failure from a download still in progress.
 */
package com.tencent.mtt.miniqb.base.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class onlineBitmap {
    public interface getBitmapCallback {
        public void onResult(Bitmap bmp, Object userdata);
    }
    
	public static void getBitmapDrawable(final String url, final Object data, final getBitmapCallback cb) {
	 	new Thread(new Runnable() {
			
			@Override
			public void run() {
				URL bannerurl = null;
				try { 
		            bannerurl = new URL(url);
		        } catch(MalformedURLException e) {
		            e.printStackTrace(); 
		        }
		        
		        if(bannerurl != null) {
		            URLConnection ct;
                    Bitmap banner = null;
                    
					try {
						ct = bannerurl.openConnection();
						if(ct != null) {
		                    InputStream iStream = null;
		                    try {
		                        iStream = ct.getInputStream();
		                        if(iStream != null) {
                                    banner = BitmapFactory.decodeStream(iStream);
		                        }    
		                    } finally {
		                        // The finally block closes the stream and disconnects an HTTP
		                        // connection even when decoding throws.
		                        if(iStream != null) iStream.close();
		                        if(ct instanceof HttpURLConnection) ((HttpURLConnection) ct).disconnect();
		                    }
		                }   
					} catch(Throwable e) {
						e.printStackTrace(); 
					} 
					
		            if(banner != null && cb != null) {
                        cb.onResult(banner, data);                             
		            }  
		        }
			}
		}).start();  
	} 
}
