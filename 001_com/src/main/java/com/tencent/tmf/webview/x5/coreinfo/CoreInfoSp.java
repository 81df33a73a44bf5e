/*
 * Singleton that keeps the recorded X5 core version as a string under one key in a private
 * SharedPreferences file, using BaseSp's guarded helpers. All public instance methods are
 * synchronized on the instance.
 */
package com.tencent.tmf.webview.x5.coreinfo;

import android.content.Context;

public class CoreInfoSp extends BaseSp {
    private static final String KEY_STRING_TMF_X5COREINFO = "tmf_x5core_info";
    private static volatile CoreInfoSp mInstatnce = null;
    private static final String FILE_NAME = "tmf_x5core_info";


    /**
     * The first caller's Context opens the file; Context arguments from later calls are ignored.
     */
    public synchronized static CoreInfoSp getInstance(Context context){
        if (mInstatnce == null){
            synchronized (CoreInfoSp.class){
                if (mInstatnce == null){
                    mInstatnce = new CoreInfoSp(context);
                }
            }
        }
        return mInstatnce;
    }

    private CoreInfoSp(Context context){
        mSharedPreferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        // One editor is created here and reused for every later write and clear.
        mEditor = mSharedPreferences.edit();
    }

    public synchronized String getTmfX5CoreInfo(){
        return getString(mSharedPreferences,KEY_STRING_TMF_X5COREINFO,"");
    }

    public synchronized void putTmfX5CoreInfo(String value){
        putString(mEditor,KEY_STRING_TMF_X5COREINFO,value);
    }

    public synchronized void clearAll(){
        clear(mEditor);
    }


}
