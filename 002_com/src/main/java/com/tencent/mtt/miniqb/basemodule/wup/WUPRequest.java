/*
 * Holds everything needed for one WUP call: servant and function names, ordered named parameters,
 * transport flags and a callback. It encodes all of this into a UniPacket body. Parameters enter
 * through put or putRequestParam, which keep the name and value lists parallel and record the
 * package of the first non-exempt parameter as the protocol class-name prefix.
 * getPostDataFromWUPRequest later writes that prefix, the id, the names and the parameters into
 * the packet. WUPTaskProxy.decode reads the same prefix and the optional class loader back when a
 * reply arrives.
 */
package com.tencent.mtt.miniqb.basemodule.wup;

import android.text.TextUtils;

import com.evlabex.tencent.common.wup.WUPRequestBase;
import com.qq.jce.wup.UniPacket;
import com.tencent.mtt.miniqb.basemodule.utils.LogUtils;

import java.util.ArrayList;
import java.util.Iterator;

public class WUPRequest extends WUPRequestBase
{
    protected String mServerName = "";                                     //功能名称 对应taf tup的 servantName;
    protected String mFuncName = "";                                   //子功能名称 对应taf tup的 funcNmae.
    protected ArrayList<String> mRequestParamNames = null;             //请求参数名称.
    protected ArrayList<Object> mRequestParams = null;                 //请求的参数.
    protected byte mType = 0;
    /**
     * Integer.MIN_VALUE means no id was set; getPostDataFromWUPRequest and WUPTaskProxy.send then
     * use an outer or counter-generated id instead.
     */
    protected int mRequestID = Integer.MIN_VALUE;                      //请求ID.
    protected Object mBindObject = null;
    protected boolean mNeedRetry = false;
    protected boolean mIsFromService = false;
    protected boolean mNeedNotifyIfCancled = false;
    protected boolean mNeedCloseConnection = false;
    protected boolean mNeedEncrypt = true;
    protected String mUrl = "";
    protected boolean mNeedStatFlow = false;
    protected boolean mIsPacketRequest = false;
    protected byte[] mPostData = null;
    /**
     * Only passed through by WUPTaskProxy.send as the bundle value "PackageSize".
     */
    protected int mPacketSize = 1;
    protected boolean mIsBackgroudTask = false;
    /**
     * Used only when encoding the request; WUPTaskProxy.decode always decodes replies as UTF-8,
     * whatever this field holds.
     */
    protected String mEncodeName = "UTF-8";
    protected int mNetworkStatus = -1;
    protected String mFailedReason = null;
    protected String mRequestName = "";
    protected boolean mHasReplied = false;
    public long mRequestTime = 0;
    /**
     * If this stays null, WUPTaskProxy.handleWUPCallback returns at once and the reply is never
     * decoded.
     */
    protected IWUPRequestCallBack mRequestCallBack = null;
    /**
     * When set, WUPTaskProxy.decode reads the reply through this loader and passes it to the
     * WUPResponse constructor; when null, the plain packet reads are used.
     */
    protected ClassLoader mClassLoader = null;
    protected boolean mIsEmergencyRequest = false;

    //所有请求参数所在的包名，编解码时作为协议类名前缀
    protected String mClassNamePrefs = "";

    public WUPRequest()
    {

    }

    public WUPRequest(String serverName, String funcName)
    {
        mServerName = serverName;
        mFuncName = funcName;
    }

    public WUPRequest(String serverName, String funcName, IWUPRequestCallBack callBack)
    {
        mServerName = serverName;
        mFuncName = funcName;
        mRequestCallBack = callBack;
    }

    public String getServerName()
    {
        return mServerName;
    }

    public void setServerName(String mServerName)
    {
        this.mServerName = mServerName;
    }

    public String getFuncName()
    {
        return mFuncName;
    }

    public void setFuncName(String mFuncName)
    {
        this.mFuncName = mFuncName;
    }

    public ArrayList<String> getRequestParamNames()
    {
        return mRequestParamNames;
    }

    public ArrayList<Object> getRequestParams()
    {
        return mRequestParams;
    }

    /**
     * Same as putRequestParam, with the same silent drops and the same possible exception.
     */
    public void put(String mRequestParamName, Object mRequestParam)
    {
        putRequestParam(mRequestParamName, mRequestParam);

    }

    /**
     * The lists are created before any check, so after the first call both getters return non-null
     * lists even if that call stored nothing. A null name, a name already present, or a null value
     * is dropped without notice. For example, put("a", x) followed by put("a", y) keeps x.
     * checkClassName runs before either add, so a rejected package leaves both lists the same
     * length.
     */
    public void putRequestParam(String mRequestParamName, Object mRequestParam)
    {

        if (mRequestParamNames == null)
        {
            mRequestParamNames = new ArrayList<>();
        }
        if (mRequestParams == null)
        {
            mRequestParams = new ArrayList<>();
        }

        if (mRequestParamName == null)
        {
            return;
        }
        if (mRequestParamNames.contains(mRequestParamName))
        {
            return;
        }
        if (mRequestParam == null)
        {
            return;
        }

        // The RuntimeException from a package mismatch reaches the caller of put, and nothing is
        // stored.
        checkClassName(mRequestParam);

        mRequestParamNames.add(mRequestParamName);
        mRequestParams.add(mRequestParam);
    }

    protected String getClassNamePrefs()
    {
        return mClassNamePrefs;
    }

    /**
     * The package name of the parameter's class fixes the prefix the first time a non-exempt
     * package is seen. getPackage can return null, for example for a class in the default package;
     * the resulting exception is caught, the name stays "", and the parameter is skipped. Example:
     * a parameter from com.a.proto sets the prefix, a String is skipped, and a later parameter
     * from com.b throws.
     */
    private void checkClassName(Object requestParam)
    {
        if (requestParam == null)
        {
            return;
        }

        String paramClassName = "";

        try
        {
            paramClassName = requestParam.getClass().getPackage().getName();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        if (TextUtils.isEmpty(paramClassName))
        {
            return;
        }

        // These are whole-name matches that ignore case, so only packages named exactly MTT, TIRI
        // or circle are exempt, not their subpackages.
        if (paramClassName.equalsIgnoreCase("MTT"))
        {
            return;
        }
        if (paramClassName.equalsIgnoreCase("TIRI"))
        {
            return;
        }
        if (paramClassName.equalsIgnoreCase("circle"))
        {
            return;
        }
        // Standard library types such as String or boxed numbers neither set nor check the prefix.
        if (paramClassName.startsWith("java."))
        {
            return;
        }
        // The prefix is set once and never replaced; every later non-exempt package must equal it,
        // ignoring case.
        if (TextUtils.isEmpty(mClassNamePrefs))
        {
            mClassNamePrefs = paramClassName;
            return;
        }

        if (!mClassNamePrefs.equalsIgnoreCase(paramClassName))
        {
            throw new RuntimeException("protocol exeption: all wup params must be in same package");
        }
    }

    public int getRequstID()
    {
        return mRequestID;
    }

    public void setRequstID(int requestID)
    {
        mRequestID = requestID;
    }

    public byte getType()
    {
        return mType;
    }

    public void setType(byte type)
    {
        mType = type;
    }

    public Object getBindObject()
    {
        return mBindObject;
    }

    public void setBindObject(Object mBindObject)
    {
        this.mBindObject = mBindObject;
    }

    public boolean getNeedRetry()
    {
        return mNeedRetry;
    }

    public void setNeedRetry(boolean mNeedRetry)
    {
        this.mNeedRetry = mNeedRetry;
    }

    public boolean getIsFromService()
    {
        return mIsFromService;
    }

    public void setIsFromService(boolean mIsFromService)
    {
        this.mIsFromService = mIsFromService;
    }

    public boolean getNeedCloseConnection()
    {
        return mNeedCloseConnection;
    }

    public void setNeedCloseConnection(boolean mNeedCloseConnection)
    {
        this.mNeedCloseConnection = mNeedCloseConnection;
    }

    public boolean getNeedEncrypt()
    {
        return mNeedEncrypt;
    }

    public void setNeedEncrypt(boolean mNeedEncrypt)
    {
        this.mNeedEncrypt = mNeedEncrypt;
    }

    public String getUrl()
    {
        return mUrl;
    }

    public void setUrl(String mUrl)
    {
        this.mUrl = mUrl;
    }

    public boolean getNeedStatFlow()
    {
        return mNeedStatFlow;
    }

    public void setNeedStatFlow(boolean mNeedStatFlow)
    {
        this.mNeedStatFlow = mNeedStatFlow;
    }

    public void setIsPacketRequest(boolean isPacketRequest)
    {
        mIsPacketRequest = isPacketRequest;
    }

    public boolean getIsPacketRequest()
    {
        return mIsPacketRequest;
    }

    public void setPostData(byte[] postData)
    {
        mPostData = postData;
    }

    public byte[] getPostData()
    {
        return mPostData;
    }

    public void setPackageSize(int packetSize)
    {
        mPacketSize = packetSize;
    }

    public int getPackageSize()
    {
        return mPacketSize;
    }

    public void setRequestCallBack(IWUPRequestCallBack callBack)
    {
        mRequestCallBack = callBack;
    }

    /** A callback that takes the base types (the video player's): the reply is handed on to it. */
    public void setRequestCallBack(final com.evlabex.tencent.common.wup.IWUPRequestCallBack callBack)
    {
        // WUPTaskProxy only dispatches to this package's IWUPRequestCallBack, so the base callback
        // is wrapped in one. Passing null clears the callback, and the request is then dropped on
        // reply.
        mRequestCallBack = callBack == null ? null : new IWUPRequestCallBack() {
            public void onWUPTaskSuccess(WUPRequest request, WUPResponse response) {
                callBack.onWUPTaskSuccess(request, response);
            }

            public void onWUPTaskFail(WUPRequest request) {
                callBack.onWUPTaskFail(request);
            }
        };
    }

    public IWUPRequestCallBack getRequestCallBack()
    {
        return mRequestCallBack;
    }

    public void setIsBackgroudTask(boolean is)
    {
        mIsBackgroudTask = is;
    }

    public boolean getIsBackGroudTask()
    {
        return mIsBackgroudTask;
    }

    public void setEncodeName(String encodeName)
    {
        mEncodeName = encodeName;
    }

    public String getEncodeName()
    {
        return mEncodeName;
    }

    public void setNetworkStatus(int status)
    {
        mNetworkStatus = status;
    }

    public int getNetworkStatus()
    {
        return mNetworkStatus;
    }

    /**
     * A null reason reads back as "", so WUPTaskProxy.send never puts null under "FailedReason".
     */
    public String getFailedReason()
    {
        return mFailedReason != null ? mFailedReason : "";
    }

    public ClassLoader getClassLoader()
    {
        return mClassLoader;
    }

    public void setClassLoader(ClassLoader classLoader)
    {
        mClassLoader = classLoader;
    }

    public void setFailedReason(String failedReason)
    {
        mFailedReason = failedReason;
    }

    public void setRequestName(String name)
    {
        mRequestName = name;
    }

    public String getRequestName()
    {
        return mRequestName;
    }

    public void setHasReplied(boolean r)
    {
        mHasReplied = r;
    }

    public boolean getHasReplied()
    {
        return mHasReplied;
    }

    public void setEmergencyTag(boolean is)
    {
        mIsEmergencyRequest = is;
    }

    public boolean isEmergencyRequest()
    {
        return mIsEmergencyRequest;
    }

    /**
     * Returns null if encoding throws an exception or runs out of memory, so callers must allow a
     * null body. All puts must be done before this call, because the prefix set here comes from
     * them.
     */
    public byte[] getPostDataFromWUPRequest(int outerRequestId)
    {
        LogUtils.d("TaskCenter : ", "getting post data");

        byte[] postData = null;

        try
        {
            UniPacket packet = new UniPacket();

            packet.setEncodeName(this.mEncodeName);
            packet.setProtocolClassNamePrefs(this.mClassNamePrefs);

            // The request's own id takes precedence. With mRequestID still MIN_VALUE and
            // outerRequestId 7, the packet gets 7; with mRequestID 3 it gets 3.
            int requstID = outerRequestId;
            if (getRequstID() != Integer.MIN_VALUE)
            {
                requstID = this.mRequestID;
            }
            packet.setRequestId(requstID);
            String funcName = this.mFuncName;
            packet.setFuncName(funcName);
            String servantName = this.mServerName;
            packet.setServantName(servantName);

            // Both lists are null only if put was never called; the packet then carries no
            // parameters. The loop stops at the shorter list, but putRequestParam keeps the two
            // lists equal in length.
            if ((this.mRequestParamNames != null) && (this.mRequestParams != null))
            {
                Iterator iterNames = this.mRequestParamNames.iterator();
                Iterator iterParam = this.mRequestParams.iterator();
                while ((iterNames.hasNext()) && (iterParam.hasNext()))
                {
                    packet.put((String)iterNames.next(), iterParam.next());
                }
            }

            postData = packet.encode();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        catch (OutOfMemoryError e)
        {
            e.printStackTrace();
        }

        return postData;
    }
}
