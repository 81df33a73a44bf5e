package com.garrevio.feportal.tools.Menu;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One menu entry as the back end sends it (YD005): id, name, page url, type, icon name, tag
 * ("extras?key=value&..." and other comma-separated marks) and its child entries.
 */
public class Menu implements Serializable {
    private static final long serialVersionUID = 1L;

    public String id;
    public String name;
    public String url;
    public String type;
    public String icon;
    public String tag;
    public List<Menu> children = new ArrayList<>();

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public String getType() {
        return type;
    }

    public String getIcon() {
        return icon;
    }

    public String getTag() {
        return tag;
    }

    public List<Menu> getChildren() {
        return children;
    }

    public void setChildren(List<Menu> children) {
        this.children = children;
    }
}
