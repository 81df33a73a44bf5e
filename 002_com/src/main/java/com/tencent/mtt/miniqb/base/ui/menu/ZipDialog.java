/*
 * Shows a centered 320dp modal about opening a zip file, in one of two layouts chosen by the from
 * string. Each constructor sets one collaborator: the FileReaderView constructor serves
 * "openThirdParty", and the UpdateZipQBView2 and UpdateZipQBView3 constructors serve
 * "installDetain". onCreate inflates the matching layout and wires its two tip buttons. Each
 * button reports a click, may force the download (forceDownloadQB) or open a third-party app, then
 * closes the dialog through the collaborator. Last, onCreate reports a show event to whichever
 * collaborator was set.
 */
package com.tencent.mtt.miniqb.base.ui.menu;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.mtt.filereader.FileReaderView;
import com.tencent.mtt.miniqb.basemodule.resource.TESResources;
import com.tencent.mtt.miniqb.utils.MidPageUtils;

public class ZipDialog extends Dialog{
    private static final String TAG = "ZipDialog";
    private Context mContext;
    private LinearLayout mContainer1;
    private LinearLayout mContainer2;
    /**
     * Also picks the layout and button wiring in onCreate; only "openThirdParty" and
     * "installDetain" are handled there.
     */
    private String mFrom; // 是从哪个页面进来的（用于打点）
    private Bundle mBundle;
    private FileReaderView mFileReaderView = null;
    private UpdateQBView mUpdateQBView;
    private View contentView;
    private enum POSITION_ID_SCROLL_LINE1
    {
        POSITION_ID_SEND_WX_FRIEND,//1-发微信好友
        POSITION_ID_SEND_WX_FAV,//2-发到微信收藏
        POSITION_ID_SAVEAS_QB,//3-通过QQ浏览器保存
        POSITION_ID_SEND_QQ_FRIEND,//4-发QQ好友
        POSITION_ID_SEND_WEWORK_FRIEND,//5-发企业微信好友
        POSITION_ID_SEND_OTHERS,//6-发到其它应用
        POSITION_ID_OPEN_BY_OTHERS//7-通过其它应用打开
    }
    private enum POSITION_ID_SCROLL_LINE2
    {
        POSITION_ID_FLOAT_WINDOW,//1-悬浮窗
        POSITION_ID_SEARCH_QB,//2-搜一下
        POSITION_ID_ALL_WX_FILE_QB//3-全部文件
    }

    private UpdateZipQBView2 mUpdateZipQBView = null;
    private UpdateZipQBView3 mUpdateZipQBView3 = null;

    /**
     * For the "openThirdParty" flow: fileReaderView gets the events, third-party opening and
     * dismissal, and updateQbView starts the forced download.
     */
    public ZipDialog(Context context,FileReaderView fileReaderView,String from,UpdateQBView updateQbView) {
        super(context, TESResources.getStyle("custom_dialog2"));

        mContext = context;
        mFileReaderView = fileReaderView;
        mFrom = from;
        mUpdateQBView = updateQbView;
    }

    /**
     * For the "installDetain" flow; the click handlers check mUpdateZipQBView before
     * mUpdateZipQBView3.
     */
    public ZipDialog(Context context,String from,UpdateZipQBView2 dialog) {
        super(context, TESResources.getStyle("custom_dialog2"));
        mContext = context;
        mFrom = from;
        mUpdateZipQBView = dialog;
    }

    public ZipDialog(Context context,String from,UpdateZipQBView3 dialog) {
        super(context, TESResources.getStyle("custom_dialog2"));
        mContext = context;
        mFrom = from;
        mUpdateZipQBView3 = dialog;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LayoutInflater inflater = TESResources.getLayoutInflater();
        // The same from test below decides which views are looked up and wired, so the two tests
        // must stay in step with the layouts.
        if("openThirdParty".equals(mFrom)){
            contentView = inflater.inflate(TESResources.loadIdentifierResource("zip_dialog_202009", "layout"), null);
        }else if ("installDetain".equals(mFrom)) {
            contentView = inflater.inflate(TESResources.loadIdentifierResource("zip_dialog_install_detain", "layout"), null);
        }
        // Closing by an outside tap reports no click event, since no cancel listener is set here.
        this.setCanceledOnTouchOutside(true);
        this.setContentView(contentView);

        if("openThirdParty".equals(mFrom)) {
            SpannableStringBuilder style = new SpannableStringBuilder("其他方式可能解压失败，且有被劫持的风险，可能出现广告、病毒、扣费等风险状况，建议使用QQ浏览器解压");
            // Colors characters 0 to 36 with an opaque red-orange (end index 37 is exclusive); the
            // rest keeps the TextView's default color.
            style.setSpan(new ForegroundColorSpan(Color.parseColor("#FFFF4A2D")), 0, 37, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            TextView tv_tips1 = (TextView)contentView.findViewById(TESResources.loadIdentifierResource("tv_tips1", "id"));
            tv_tips1.setText(style);

            TextView tv_tips2 = (TextView)contentView.findViewById(TESResources.loadIdentifierResource("tv_tips2", "id"));
            // Confirm path: report the ok click, set open type 0, start the forced download, then
            // close through the reader view.
            tv_tips2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mFileReaderView != null) {
                        mFileReaderView.upload("miniqb_file_zip","DialogClick_"+mFrom+"_ok",mFileReaderView.getFileExt());
                    }

                    mFileReaderView.setOpenQBType(0);
                    mUpdateQBView.forceDownloadQB();
                    mFileReaderView.dismissFileZipDialog();
                }
            });

            TextView tv_tips3 = (TextView)contentView.findViewById(TESResources.loadIdentifierResource("tv_tips3", "id"));
            // Decline path: report cancel, pass the file to another app with null and -1 as
            // arguments, then close.
            tv_tips3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mFileReaderView != null) {
                        mFileReaderView.upload("miniqb_file_zip","DialogClick_"+mFrom+"_cancel",mFileReaderView.getFileExt());
                    }
                    mFileReaderView.openThirdParty(null, -1);
                    mFileReaderView.dismissFileZipDialog();
                }
            });
        }else if ("installDetain".equals(mFrom)) {
            // In this layout tv_tips2 is the cancel button and tv_tips3 the confirm button, the
            // reverse of the openThirdParty wiring.
            TextView tv_tips2 = (TextView)contentView.findViewById(TESResources.loadIdentifierResource("tv_tips2", "id"));
            tv_tips2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancel only reports and closes; no download starts.
                    if (mUpdateZipQBView != null) {
                        mUpdateZipQBView.upload("miniqb_file_zip","DialogClick_"+mFrom+"_cancel",mUpdateZipQBView.getFileExt());
                        mUpdateZipQBView.dismissFileZipDialog();
                    } else if (mUpdateZipQBView3 != null) {
                        mUpdateZipQBView3.upload("miniqb_file_zip","DialogClick_"+mFrom+"_cancel",mUpdateZipQBView3.getFileExt());
                        mUpdateZipQBView3.dismissFileZipDialog();
                    }
                }
            });

            TextView tv_tips3 = (TextView)contentView.findViewById(TESResources.loadIdentifierResource("tv_tips3", "id"));
            tv_tips3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Confirm reports ok, forces the download, then closes through the same
                    // collaborator that reported.
                    if (mUpdateZipQBView != null) {
                        mUpdateZipQBView.upload("miniqb_file_zip","DialogClick_"+mFrom+"_ok",mUpdateZipQBView.getFileExt());
                        mUpdateZipQBView.forceDownloadQB();
                        mUpdateZipQBView.dismissFileZipDialog();

                    } else if (mUpdateZipQBView3 != null){
                        mUpdateZipQBView3.upload("miniqb_file_zip","DialogClick_"+mFrom+"_ok",mUpdateZipQBView3.getFileExt());
                        mUpdateZipQBView3.forceDownloadQB();
                        mUpdateZipQBView3.dismissFileZipDialog();
                    }
                }
            });

        }


        // Clearing the decor padding lets the content use the full 320dp width, and the height
        // follows the content.
        Window win = this.getWindow();
        if (win != null) {
            win.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams lp = win.getAttributes();
            lp.width = MidPageUtils.dp2px(320);
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.dimAmount = 0.5f;
            win.setAttributes(lp);
            win.setGravity(Gravity.CENTER);
            win.getDecorView().setBackgroundColor(0xffff0000);
            // A transparent window background means only the inflated layout is drawn;
            // FLAG_DIM_BEHIND with dimAmount 0.5 darkens the screen behind at half strength.
            win.setBackgroundDrawable(new ColorDrawable(0));
            win.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }

        // Each constructor sets one collaborator, so one show event is reported, for example
        // "DialogShow_installDetain".
        if (mUpdateZipQBView != null) {
            mUpdateZipQBView.upload("miniqb_file_zip","DialogShow_"+mFrom,mUpdateZipQBView.getFileExt());
        }
        if (mUpdateZipQBView3 != null) {
            mUpdateZipQBView3.upload("miniqb_file_zip","DialogShow_"+mFrom,mUpdateZipQBView3.getFileExt());
        }
        if (mFileReaderView != null) {
            mFileReaderView.upload("miniqb_file_zip","DialogShow_"+mFrom,mFileReaderView.getFileExt());
        }
    }
}
