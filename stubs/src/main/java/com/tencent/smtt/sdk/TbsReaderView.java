/* Stand-in for the web SDK's com.tencent.smtt.sdk.TbsReaderView (the maker's library, not served): the document view.
 * As the SDK does with the core's reader, it loads the web core's reader by name, here the in-tree
 * com.tencent.mtt.filereader.TbsReaderView / ReaderWizard (002); while that reader is absent no type is supported. */
package com.tencent.smtt.sdk;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class TbsReaderView extends FrameLayout {
    static final String CORE_READER = "com.tencent.mtt.filereader.TbsReaderView";
    static final String CORE_WIZARD = "com.tencent.mtt.filereader.ReaderWizard";

    public interface ReaderCallback {
        void onCallBackAction(Integer actionType, Object args, Object result);
    }

    private final ReaderCallback mCallback;
    private View mReader;

    public TbsReaderView(Context context, ReaderCallback callback) {
        super(context);
        mCallback = callback;
    }

    private static Object call(Class<?> type, Object target, String name, Class<?>[] params, Object... args) {
        try {
            return type.getMethod(name, params).invoke(target, args);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("web core reader: " + name, e);
        }
    }

    private static Class<?> coreClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    public static boolean isSupportExt(Context context, String fileExt) {
        // The context is ignored: the answer comes from the in-tree wizard's static isSupportExt,
        // or is false when that class is not on the class path.
        Class<?> wizard = coreClass(CORE_WIZARD);
        return wizard != null && (Boolean) call(wizard, null, "isSupportExt", new Class<?>[]{String.class}, fileExt);
    }

    /** Makes the core's reader for the type; false when the core cannot read it. */
    public boolean preOpen(String fileExt, boolean isShowTitle) {
        if (!isSupportExt(getContext(), fileExt)) {
            return false;
        }
        if (mReader == null) {
            Class<?> reader = coreClass(CORE_READER);
            Class<?> callbackType = coreClass(CORE_READER + "$ReaderCallback");
            Object callback = Proxy.newProxyInstance(callbackType.getClassLoader(), new Class<?>[]{callbackType}, new InvocationHandler() {
                @Override
                public Object invoke(Object proxy, Method method, Object[] args) {
                    if ("onCallBackAction".equals(method.getName())) {
                        if (mCallback != null) {
                            mCallback.onCallBackAction((Integer) args[0], args[1], args[2]);
                        }
                        return null;
                    }
                    if ("equals".equals(method.getName())) {
                        return proxy == args[0];
                    }
                    return "hashCode".equals(method.getName()) ? System.identityHashCode(proxy) : (Object) toString();
                }
            });
            try {
                mReader = (View) reader.getConstructor(Context.class, callbackType).newInstance(getContext(), callback);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("web core reader", e);
            }
            addView(mReader, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        return (Boolean) call(mReader.getClass(), mReader, "preOpen", new Class<?>[]{String.class, boolean.class}, fileExt, isShowTitle);
    }

    /** Hands the document (bundle "filePath", "tempPath") to the core's reader made by preOpen. */
    public void openFile(Bundle bundle) {
        if (mReader != null) {
            call(mReader.getClass(), mReader, "openFile", new Class<?>[]{Bundle.class, View.class}, bundle, null);
        }
    }

    public void onStop() {
        if (mReader != null) {
            call(mReader.getClass(), mReader, "onStop", new Class<?>[0]);
        }
    }
}
