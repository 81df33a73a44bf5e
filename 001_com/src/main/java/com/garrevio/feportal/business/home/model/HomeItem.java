/*
 * Extends the base menu entry with a position and image name set by the constructor, plus mark
 * text defaulting to empty.
 */
package com.garrevio.feportal.business.home.model;

import com.garrevio.feportal.tools.Menu.Menu;

public class HomeItem extends Menu {
    public int index = 0;
    public String imageName = "";
    public String connerMark = "";

    public HomeItem(int inp_index,
                    String inp_imageName){
        index = inp_index;
        imageName = inp_imageName;
    }

}
