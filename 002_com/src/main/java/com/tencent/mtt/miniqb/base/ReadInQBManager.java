/*
 * Decides whether to show a "read in QB" bubble for a page. The whitelist of domains is fetched
 * from SmttService once, when the singleton is constructed. shouldShowBubble is true only when
 * hasShown is false, the URL's host contains a whitelisted entry, and the content height exceeds
 * screen height times a stored threshold. releaseMemory clears all static state so the next
 * getInstance fetches the list again.
 */
package com.tencent.mtt.miniqb.base;

import com.tencent.mtt.miniqb.basemodule.utils.DeviceUtils;
import com.tencent.mtt.miniqb.basemodule.utils.LogUtils;

import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * 判断是否展示“qb阅读”气泡
 */
public class ReadInQBManager {
    private final static String TAG = "ReadInQBBubble";

    private static final int DOMAIN_TYPE_MINIQB_READ_IN_QB_WHITELIST = 205;

    private static ReadInQBManager sInstance = null;
    /**
     * Static, but filled by the constructor, so it holds whatever list the most recently built
     * instance fetched.
     */
    private static ArrayList<String> mDomainList  = null;

    //该页面是否已显示
    public static boolean hasShown  = false;

    private ReadInQBManager() {
        mDomainList = SmttService.getInstance().getDomainList(DOMAIN_TYPE_MINIQB_READ_IN_QB_WHITELIST) ;
        LogUtils.d(TAG, "mDomainList:" + mDomainList);
    }

    public synchronized static ReadInQBManager getInstance() {
        if(sInstance == null) {
            sInstance = new ReadInQBManager();
        }
        return sInstance;
    }


    public boolean shouldShowBubble(String url,int contentHeight){
        boolean ret = false;
        LogUtils.d(TAG, "hasShown:" + hasShown + ",mDomainList:" + mDomainList);
        if(!hasShown){
            try {
                URL uri = new URL(url);
                String host = uri.getHost();
                boolean inList = false;
                if(null != mDomainList){
                    for (String domain : mDomainList) {
                        // Substring match on the host: e.g. an entry "qq.com" matches
                        // "news.qq.com".
                        if (host.contains(domain)){
                            inList = true;
                            break;
                        }
                    }
                }
                if (inList){
                    // The threshold scales screen height; e.g. height 1920 and threshold 1.5
                    // require contentHeight above 2880.
                    float thresholds = PreferenceManager.getInstance(MidPageController.sContext).getReadInQBBubbleThresHolds();
                    LogUtils.d(TAG, "page Height thresholds:" + thresholds);
                    if(contentHeight > DeviceUtils.getHeight(MidPageController.sContext) * thresholds){
                        ret = true;
                    }
                }

            }catch (Exception e){
                // 无效url时不展示
            }
        }
        return ret;
    }

    public static void releaseMemory() {
        hasShown  = false;
        mDomainList = null;
        sInstance = null;
    }
}
