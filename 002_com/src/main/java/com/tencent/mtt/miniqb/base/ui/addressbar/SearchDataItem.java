package com.tencent.mtt.miniqb.base.ui.addressbar;

import com.evlabex.tencent.common.utils.StringUtils;
import com.evlabex.tencent.common.utils.UrlUtils;

public class SearchDataItem {
    public static final byte TYPE_AUTO_URL = 9;
    public static final byte TYPE_BOOKMARK = 4;
    public static final byte TYPE_FAST_LINK = 5;
    public static final byte TYPE_HOT_WORD = 10;
    public static final byte TYPE_HTTP_URL = 8;
    public static final byte TYPE_INPUT_HISTORY = 2;
    public static final byte TYPE_NEW_MEDIA = 12;
    public static final byte TYPE_NORMAL_URL = 0;
    public static final byte TYPE_PART_URL = 1;
    public static final byte TYPE_SEARCH = 3;
    public static final byte TYPE_SMARTBOX = 7;
    public static final byte TYPE_TOP_SITE = 6;
    public static final byte TYPE_APP = 11;

    //子类型 -1--正常url；0-搜索词
    public static final byte SUBTYPE_NORMAL_URL = -1;
    public static final byte SUBTYPE_SEARCH = 0;
    public String btnText = null;
    //扩展信息
    public int extendDataType = 0;
    public Object extendData = null;
    public String extendRemark1 = null;
    public String extendRemark2 = null;
    public int id = -1;
    public String name = null;
    public String url = null;
    public int time;
    public String host = null;//url的host
    public String rootHost = null;//url的root host(解析为最低二级域名,如www.sina.com.cn，返回sina.com.cn)
    public int type = TYPE_NORMAL_URL;
    /**
     * Defaults to SUBTYPE_SEARCH (0), and isSearchDirect needs a value above 0, so an entry with
     * the default subType is direct only through its extension data.
     */
    public int subType = SUBTYPE_SEARCH;
    public String updateInfo = null;
    public String searchkeyword = "";

    public SearchDataItem() {
    }

    public SearchDataItem(String name, String url, int type) {
        this.name = name;
        this.type = type;
        setUrl(url);
    }

    /**
     * host and rootHost are recomputed only for a non-empty URL; setting null or an empty string
     * leaves the previous host and rootHost in place.
     */
    public void setUrl(String url) {
        this.url = url;
        if (!StringUtils.isEmpty(url)) {
            this.host = UrlUtils.getHost(url);

            this.rootHost = getRootDomain(url);
        }
    }

    public static String getRootDomain(String url) {
        String rootDomain = null;
        String host = UrlUtils.getHost(url);
        if (host == null || "".equals(host))
            return rootDomain;

        final char DOT = '.';

        int dotPos = host.lastIndexOf(DOT);
        if (dotPos != -1) {
            String topDomainName = host.substring(dotPos + 1);
            String secondDomainName = host.substring(0, dotPos);

            if (topDomainName != null && (topDomainName.equalsIgnoreCase("cn")
                    || topDomainName.equalsIgnoreCase("hk"))) {
                dotPos = secondDomainName.lastIndexOf(DOT);
                // For the host "com.cn" the remainder "com" has no dot, so nothing is merged and
                // the result stays "com.cn".
                if (dotPos != -1) {
                    String secondDomainName2 = secondDomainName.substring(dotPos + 1);
                    if (secondDomainName2 != null && secondDomainName2.length() > 0) {
                        if (secondDomainName2.equalsIgnoreCase("com")
                                || secondDomainName2.equalsIgnoreCase("edu")
                                || secondDomainName2.equalsIgnoreCase("gov")) {
                            topDomainName = secondDomainName2 + DOT + topDomainName;
                            secondDomainName = secondDomainName.substring(0, dotPos);
                        }
                    }
                }
            }

            dotPos = secondDomainName.lastIndexOf(DOT);
            String lastSecondName = "";
            if (dotPos != -1) {
                lastSecondName = secondDomainName.substring(dotPos + 1);
            } else {
                lastSecondName = secondDomainName;
            }

            // An empty label before the top one, as in ".cn", leaves rootDomain null.
            if (lastSecondName != null && lastSecondName.length() > 0) {
                rootDomain = lastSecondName + DOT + topDomainName;
            }
        }

        return rootDomain;
    }

    /**
     * True when the entry has a positive subType together with button text, or when it carries
     * extension data as tested by isExtentSearchDirect.
     */
    public boolean isSearchDirect() {
        return (subType > SUBTYPE_SEARCH && !StringUtils.isEmpty(btnText)) || isExtentSearchDirect();
    }

    public boolean isExtentSearchDirect() {
        return extendDataType > 0 && extendData != null;
    }

    /**
     * Case-sensitive test used by filter. Direct-search entries match only when the name contains
     * the keyword; other entries also match when host or rootHost starts with it. An empty keyword
     * never matches.
     */
    private boolean contains(String keyword) {
        boolean ret = false;
        if (!StringUtils.isEmpty(keyword)) {
            if (isSearchDirect()) //如果是搜索类型
            {
                if (name != null && name.contains(keyword)) {
                    ret = true;
                }
            } else {
                if (host != null && host.startsWith(keyword)) {
                    ret = true;
                } else if (rootHost != null && rootHost.startsWith(keyword)) {
                    ret = true;
                } else if (name != null && name.contains(keyword)) {
                    ret = true;
                }
            }
        }

        return ret;
    }

    private String deletePrefix(String keyword) {
        String lowKeyword = keyword.toLowerCase();

        if (lowKeyword.startsWith("www.")) {
            return keyword.substring(4);
        } else if (lowKeyword.startsWith("wap.")) {
            return keyword.substring(4);
        } else if (lowKeyword.startsWith("3g.")) {
            return keyword.substring(3);
        } else if (lowKeyword.startsWith("m.")) {
            return keyword.substring(2);
        }

        return null;
    }

    public boolean isNameStartWith(String keyword) {
        if (!StringUtils.isEmpty(name) && name.startsWith(keyword)) {
            return true;
        }

        return false;
    }

    public boolean filter(String keyword) {
        boolean bFilterOut = false;
        if (!StringUtils.isEmpty(keyword)) {
            if (contains(keyword)) {
                bFilterOut = true;
            } else {
                String wordDel = deletePrefix(keyword);
                if (!StringUtils.isEmpty(wordDel) && contains(wordDel)) {
                    bFilterOut = true;
                }
            }
        }

        return bFilterOut;
    }
}
