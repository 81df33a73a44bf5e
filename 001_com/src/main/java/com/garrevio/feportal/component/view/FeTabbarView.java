/*
 * Builds a bottom tab bar of three fixed entries, laid out as a one-row grid that does not scroll.
 * init() creates the menu models and binds each cell's icon, title and color from the selected or
 * unselected fields. A click flips the selection flags and rebinds every cell. An optional
 * OnMenuSelected callback runs first and can veto the change.
 */
package com.garrevio.feportal.component.view;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garrevio.feportal.R;
import com.garrevio.feportal.business.base.BaseAnimaRecycleAdapter;
import com.garrevio.feportal.business.home.adapter.MenuModel;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class FeTabbarView extends FrameLayout{

    /**
     * Called with the clicked index before the selection moves; returning false keeps the current
     * tab highlighted.
     */
    public interface OnMenuSelected{
        boolean selected(int index);
    }
    /**
     * When this is null, every click switches the tab.
     */
    public OnMenuSelected onMenuSelected;

    RecyclerView mRecyclerView;

    public FeTabbarView(Context context) {
        super(context);
        init();
    }

    public FeTabbarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    void init(){
        View tabbar = LayoutInflater.from(getContext()).inflate(R.layout.tab_bar_layout, null);
        addView(tabbar);

        // The first entry starts selected. Each model carries a normal and a selected icon asset
        // name, a title, and a normal and a selected color.
        List<MenuModel> mMenuList = new ArrayList<>();
        mMenuList.add(new MenuModel("MH_YuanDong01.png", "首页", "#333333",
                true, "MH_YuanDong02.png", "#B90000"));
        mMenuList.add(new MenuModel("MH_TongXunLu01.png", "通讯录", "#333333",
                false, "MH_TongXunLu02.png", "#B90000"));
        mMenuList.add(new MenuModel("MH_Wo01.png", "我", "#333333",
                false, "MH_Wo02.png", "#B90000"));

        BaseAnimaRecycleAdapter mMenuAdapter = new BaseAnimaRecycleAdapter(R.layout.item_menu, (List) mMenuList);
        mRecyclerView = tabbar.findViewById(R.id.id_recycle_view);
        // The span count equals the number of entries, so all three tabs share one row. Scrolling
        // is disabled in both directions.
        GridLayoutManager linearLayoutManager = new GridLayoutManager(getContext(), mMenuList.size()) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
            @Override
            public boolean canScrollHorizontally() {
                return false;
            }
        };
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mRecyclerView.setAdapter(mMenuAdapter);

        mMenuAdapter.setDelegateListener((delegateAdapter, holder, model) -> {
           MenuModel menuModel = (MenuModel) model;
            ImageView imageView = holder.findView(R.id.id_icon);
            // Icons are read from the assets tabbar folder, with the selected or normal file
            // chosen by isSelected. The stream is closed automatically. A missing file is only
            // printed, and the view keeps whatever bitmap it had.
            try (InputStream iconStream = getResources().getAssets().open("tabbar/"+(menuModel.isSelected ? menuModel.selectedImageName : menuModel.imageName))) {
                imageView.setImageBitmap(BitmapFactory.decodeStream(iconStream));
            } catch (IOException e) {
                e.printStackTrace();
            }
            TextView textView = holder.findView(R.id.id_text_view);
            textView.setText(menuModel.titleText);
            // Color.parseColor throws on a malformed color string.
            textView.setTextColor(Color.parseColor(menuModel.isSelected ? menuModel.selectedTitleTextColor : menuModel.titleTextColor));
        });
        mMenuAdapter.setOnItemClickListener((delegateAdapter, holder, pos) -> {
            if(onMenuSelected  != null){
                // A veto returns before any flag changes, so the bar stays as it was.
                if(!onMenuSelected.selected(pos)){
                    return;
                }
            }
            // All flags are cleared before the clicked one is set, so exactly one tab is selected.
            // notifyDataSetChanged then rebinds every cell so the icons and colors follow.
            for (int i = 0; i < mMenuList.size(); i++) {
                mMenuList.get(i).isSelected = false;
            }
            mMenuList.get(pos).isSelected = true;
            mMenuAdapter.notifyDataSetChanged();
        });
    }
}
