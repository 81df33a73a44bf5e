/*
 * Binds a home screen list split into sections. Header rows show a section name, plus a "more"
 * label only for the section whose index is 0. Item rows show a name, an icon and an optional
 * badge. Icons are read from the app's assets by name, and each item cell is sized to a square a
 * quarter of the screen wide. Clicks on the more label go to the adapter's child click listener,
 * which the constructor sets up.
 */
package com.garrevio.feportal.business.home.adapter;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseSectionQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.garrevio.feportal.R;
import com.garrevio.feportal.business.home.model.HomeItem;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton;
import com.tencent.tmf.utils.ScreenUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class HomeAdapter extends BaseSectionQuickAdapter<BaseSectionItem, BaseViewHolder> {

    public HomeAdapter(int sectionHeadResId, int dataLayoutId, List<BaseSectionItem> data) {
        super(dataLayoutId, sectionHeadResId, data);

        addChildClickViewIds(R.id.id_more);


    }


    @Override
    protected void convertHeader(BaseViewHolder helper, BaseSectionItem item) {

        TextView textView = helper.getView(R.id.id_more);
        TextView textViewName = helper.getView(R.id.text_header);
        if (item.getObject() instanceof HomeItem) {
            HomeItem data = (HomeItem) item.getObject();
            textViewName.setText(data.name);
            // Only index 0 shows the more label; both branches set the visibility because header
            // views are recycled.
            if (data.index != 0) {
                textView.setVisibility(View.GONE);
            } else {
                textView.setVisibility(View.VISIBLE);
                textView.setText(R.string.ic_font_more);
            }
        }

    }

    @Override
    protected void convert(BaseViewHolder helper, BaseSectionItem item) {
        ImageView imageView = (ImageView) helper.getView(R.id.item_icon);
        TextView textView = (TextView) helper.getView(R.id.item_name);
        AssetManager manager = getContext().getAssets();

        if (item.getObject() instanceof HomeItem) {
            HomeItem data = (HomeItem) item.getObject();
            try {
                textView.setText(data.name);
                // The name is set before the asset is opened, so a missing icon still leaves the
                // text; for imageName "Scan" the path is icon/scan.png, and an IOException from a
                // missing file is only printed.
                String iconPathString = "icon/" + data.imageName.toLowerCase() + ".png";
                try (InputStream stream = manager.open(iconPathString)) {
                    Bitmap bitmap = BitmapFactory.decodeStream(stream);
                    imageView.setImageBitmap(bitmap);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            ViewGroup.LayoutParams layoutParams = helper.itemView.getLayoutParams();
            // Integer division, so on a screen 1080 px wide each cell is 270 by 270 px.
            int width = ScreenUtils.getScreenWidth(getContext()) / 4;
            int height = ScreenUtils.getScreenWidth(getContext()) / 4;
            layoutParams.width = width;
            layoutParams.height = height;
            helper.itemView.setLayoutParams(layoutParams);

            QMUIRoundButton bubble = helper.getView(R.id.id_item_bubble);
            // Hidden first so a recycled cell never keeps a badge from an earlier item; it shows
            // only for a non-empty mark other than "-1".
            bubble.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(data.connerMark)) {
                if (!data.connerMark.equals("-1")) {
                    bubble.setVisibility(View.VISIBLE);
                    bubble.setText(data.connerMark);
                }
            }


        }
    }

}
