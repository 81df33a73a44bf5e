/*
 * Builds an action sheet from the page's JSON parameters and reports which button was tapped
 * through the call's callback. handle parses the parameters into the param field and rejects input
 * that lacks buttons or a cancel title with ret 2. Otherwise it creates the SheetDialog, adds an
 * optional title row as a list header, and wires listeners on the list and on the separate cancel
 * button. Each listener sends the result JSON and then dismisses the sheet. The list listener
 * reads the param field at tap time, so a later handle call on the same instance changes what an
 * earlier sheet sees.
 */
package com.tencent.tmf.webview.impl.jsapi;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.tencent.qapmsdk.impl.instrumentation.QAPMActionInstrumentation;
import com.tencent.tmf.android.annotation.JSAPI;
import com.tencent.tmf.webview.R;
import com.tencent.tmf.webview.api.JsApi;
import com.tencent.tmf.webview.api.base.BaseTMFWeb;
import com.tencent.tmf.webview.api.param.JsCallParam;
import com.tencent.tmf.webview.api.utils.EmptyUtils;
import com.tencent.tmf.webview.api.utils.GsonHelper;

import java.util.ArrayList;
import java.util.List;

import shark.SheetDialog;

/**
 * 显示一个自定义Native ActionSheet, cancel按钮单独一行
 */
@JSAPI
public class actionSheet extends JsApi {

    /**
     * Holds the parameters of the latest handle call; the list click listener reads param.title
     * from here when a row is tapped.
     */
    InnerParam param = null;

    @Override
    public String method() {
        return actionSheet.class.getSimpleName();
    }

    @Override
    public void handle(final BaseTMFWeb webView, final JsCallParam jsCallParam) {
        param = JsCallParam.fromJson(jsCallParam.paramStr, InnerParam.class);
        final InnerResult result = new InnerResult();
        // A null parse result, an empty buttons array or an empty cancel title all land here; the
        // error reply still carries result with its default index 0.
        if (EmptyUtils.isEmpty(param) || EmptyUtils.isEmpty(param.buttons) || TextUtils.isEmpty(param.cancelButton)) {
            jsCallParam.mCallback.errMsg = "tmdbridge:prase params error";
            jsCallParam.mCallback.ret = 2;
            jsCallParam.mCallback.callback(webView, GsonHelper.getInstance().toJson(result));
        } else {
            try {
                // The buttons are copied into a List because SheetDialog takes its items as a
                // list.
                List<String> buttonList = new ArrayList<>();
                for (String it : param.buttons) {
                    buttonList.add(it);
                }
                //创建SheetDialog
                final SheetDialog sheetDialog = new SheetDialog(webView.mActivity, buttonList);
                //设置sheet的标题
                final String SheetTitle = param.title;
                // The title row goes in as a list header, which shifts every button's list
                // position up by one.
                if (sheetDialog.listView != null && !TextUtils.isEmpty(SheetTitle)) {
                    //加载布局
                    LayoutInflater inflater = (LayoutInflater) sheetDialog.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View view = inflater.inflate(R.layout.layout_sheet_item, null);
                    //设置标题顶部居中显示
                    TextView tvItem = (TextView) view.findViewById(R.id.item);
                    tvItem.setText(SheetTitle);
                    sheetDialog.listView.addHeaderView(view);
                }
                //设置sheet的取消按钮
                final String cancelButtonTitle = param.cancelButton;
                // The cancel button sits apart from the list, so it gets its own text and click
                // listener.
                if (sheetDialog.button != null) {
                    sheetDialog.button.setText(cancelButtonTitle);
                }
                //监听列表点击事件
                AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        QAPMActionInstrumentation.onItemClickEnter(view, position, this);
                        // With a title, position 0 is the header row, so a tap on it sends nothing
                        // and leaves the sheet open.
                        if (!TextUtils.isEmpty(param.title) && position == 0) {
                            QAPMActionInstrumentation.onItemClickExit();
                            return;//排除第一个header为sheet的标题
                        }
                        // Button indexes start at 1 because 0 is reserved for cancel. Without a
                        // title, buttons ["A","B"] sit at positions 0 and 1, and tapping B reports
                        // 1+1=2. With a title the header takes position 0, B sits at position 2
                        // and is reported as 2.
                        result.clickedButtonIndex = TextUtils.isEmpty(param.title) ? position + 1 : position;//返回的下标是绝对位置
                        jsCallParam.mCallback.callback(webView, GsonHelper.getInstance().toJson(result));
                        //sheet消失动画
                        sheetDialog.dismiss();
                        QAPMActionInstrumentation.onItemClickExit();
                    }
                };
                if (sheetDialog.listView != null) {
                    sheetDialog.listView.setOnItemClickListener(listener);
                }

                //监听取消按钮点击事件
                View.OnClickListener onClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        QAPMActionInstrumentation.onClickEventEnter(v, this);
                        // Cancel always reports index 0, whatever the title or buttons.
                        result.clickedButtonIndex = 0;//取消键返回0
                        jsCallParam.mCallback.callback(webView, GsonHelper.getInstance().toJson(result));
                        //sheet消失动画
                        sheetDialog.dismiss();
                        QAPMActionInstrumentation.onClickEventExit();
                    }
                };
                if (sheetDialog.button != null) {
                    sheetDialog.button.setOnClickListener(onClickListener);
                }
            } catch (Throwable e) {
                // Any exception while building the sheet is reported with the same message and ret
                // 2 as invalid parameters.
                jsCallParam.mCallback.errMsg = "tmdbridge:prase params error";
                jsCallParam.mCallback.ret = 2;
                jsCallParam.mCallback.callback(webView, GsonHelper.getInstance().toJson(result));
            }
        }
    }

    /**
     * Gson target for the call's JSON, with the keys title, cancelButton and buttons.
     */
    public class InnerParam {
        protected InnerParam() {
        }
        public String title;
        public String cancelButton;
        public String[] buttons;
    }

    /**
     * Serialized as {"clickedButtonIndex": n} in every reply from this handler.
     */
    public class InnerResult {
        protected InnerResult() {
        }
        public int clickedButtonIndex;
    }
}
