/*
 * Plain data holder for one menu item, with public fields and no behaviour; the strings start
 * empty so reads need no null check, except icon and title, which start null.
 */
package com.garrevio.feportal.business.home.model;

import com.garrevio.feportal.tools.Menu.Menu;

import java.util.ArrayList;
import java.util.List;

public class ItemBean {
    public boolean select = false;
    public int order;
    public String id = "";
    public String url = "";
    public String name = "";
    public String icon;
    public String title;
    public String serviceCode = "";
    public String type = "";
    public String category = "";
    public boolean navigable;
    public String parentId = "";
    /**
     * Starts as an empty mutable list, so children can be added without creating one first.
     */
    public List<Menu> children = new ArrayList<>();
    public String createdBy = "";
    public String createdDate = "";
    public String updatedBy = "";
    public String updatedDate = "";
    public String tag = "";
}
