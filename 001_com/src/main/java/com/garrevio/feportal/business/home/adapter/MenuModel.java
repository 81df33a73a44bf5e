/*
 * Holds one menu entry's display data: the image name and title colour for the normal state, their
 * counterparts for the selected state, and whether the entry is selected.
 */
package com.garrevio.feportal.business.home.adapter;

import com.garrevio.feportal.business.model.BaseModel;

public class MenuModel extends BaseModel {

    public String imageName;
    public String titleText;
    public String titleTextColor;
    public String selectedImageName;
    public String selectedTitleTextColor;
    public boolean isSelected;

    /**
     * In the parameter order, isSelected comes before the two selected-state fields.
     */
    public MenuModel(String imageName, String titleText, String titleTextColor,
                     boolean isSelected, String selectedImageName, String selectedTitleTextColor) {

        this.imageName = imageName;
        this.titleText = titleText;
        this.titleTextColor = titleTextColor;
        this.isSelected = isSelected;

        this.selectedImageName = selectedImageName;
        this.selectedTitleTextColor = selectedTitleTextColor;

    }
}
