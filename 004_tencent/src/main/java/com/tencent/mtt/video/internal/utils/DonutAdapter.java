/*
 * Forwards to the MediaPlayer.setDataSource overload that takes request headers, which Android
 * provides only from API 14.
 */
package com.tencent.mtt.video.internal.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;

import java.io.IOException;
import java.util.Map;

public class DonutAdapter {		
	
	/**
	 * TargetApi only silences lint, so callers must still check the SDK level before calling this
	 * on older devices.
	 */
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public static void setDataSource(MediaPlayer mediaPlayer, Context context, Uri uri, Map<String, String> headers) throws IllegalArgumentException, SecurityException, IllegalStateException, IOException
    {
		mediaPlayer.setDataSource(context, uri, headers);
    }
	
}
