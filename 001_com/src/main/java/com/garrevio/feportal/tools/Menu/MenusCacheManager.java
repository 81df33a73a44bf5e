/*
 * Caches the menu tree as a JSON string in MMKV and rebuilds an id index of every node on demand.
 * config(context) must run first; until then mmkv is null, writes are dropped and reads return "".
 * conventJSON2Object parses the cached string with Gson and fills globalJsonObject through
 * parseMenus. getMenu then takes a node from that index, deep-copies it, and prunes its subtree by
 * tag. Storing a new string clears the index, so conventJSON2Object has to run again before
 * lookups work.
 */
package com.garrevio.feportal.tools.Menu;

import android.content.Context;
import android.os.Build;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tencent.mmkv.MMKV;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import org.json.JSONException;
import org.json.JSONObject;

public class MenusCacheManager {
    private static MenusCacheManager instance = null;
    private String MenuKey = "menusCommonCache";

    /**
     * Static, so every instance shares one store; globalJsonObject, by contrast, belongs to each
     * instance.
     */
    private static MMKV mmkv = null;


    public synchronized static MenusCacheManager getInstance() {
        if (instance == null) {
            instance = new MenusCacheManager();
        }
        return instance;
    }

    public MenusCacheManager() {

    }

    public MenusCacheManager config(Context context) {

        MMKV.initialize(context);
        mmkv = MMKV.defaultMMKV();

        return this;
    }

    public void cacheMenuJson(String menuData) {
        // The old index no longer matches the new data, so it is cleared here and rebuilt later by
        // conventJSON2Object.
        globalJsonObject = new JSONObject();
        if (mmkv != null) {
            mmkv.putString(MenuKey, menuData);
        }
    }

    public String getCacheMenuJson() {
        if (mmkv != null) {
            return mmkv.getString(MenuKey, "");
        }
        return "";
    }

    public void clearMenus() {
        if (mmkv != null) {
            mmkv.putString(MenuKey, "");
        }
        globalJsonObject = new JSONObject();
    }


    // 初始化所有数据
    public void conventJSON2Object(ResultCallBack callBack) {

        try {

            String jsonData = getCacheMenuJson();
            Gson gson = new Gson();
            // Gson returns null for an empty cache string, which leads to the failure callback
            // below.
            ArrayList<Menu> items = gson.fromJson(jsonData, new TypeToken<Collection<Menu>>() {
            }.getType());

            if (null == items) {
                if (callBack != null) {
                    callBack.isSuccess(false, new ArrayList<Menu>());
                }
                return;
            }
            // Below API 24 the index is not built, yet the callback still reports success.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                items.forEach(item -> {
                    parseMenus(item);
                });
            }


            if (callBack != null) {
                callBack.isSuccess(true, items);
            }

        } catch (Throwable throwable) {
            throwable.printStackTrace();
            if (callBack != null) {
                callBack.isSuccess(false, new ArrayList<Menu>());
            }
        }

    }

    // 递归登记菜单及其所有子菜单
    private void parseMenus(Menu nodes) {
        try {

            // Menu objects are stored directly as values, and a later node with the same id
            // overwrites an earlier one. A child with children is put once here and once more at
            // the start of its own recursive call, under the same key.
            globalJsonObject.put(nodes.getId(), nodes);

            // A null child list throws NullPointerException, which skips this catch and reaches
            // the Throwable catch in conventJSON2Object, so the caller gets the failure callback.
            for (Menu child : nodes.getChildren()) {

                globalJsonObject.put(child.getId(), child);

                if (isHaveChild(child)) {
                    parseMenus(child);
                }

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public JSONObject globalJsonObject = new JSONObject();

    private boolean isHaveChild(Menu child) {
        return (child.getChildren().size() == 0) ? false : true;
    }

    /**
     * 根据id和tag匹配到唯一的menu
     *
     * @param menuId 菜单的id
     * @param tag    该菜单的tag标识
     * @return 菜单子节点下的所有子节点
     */
    public Menu getMenu(String menuId, String tag) {
        try {
            // A missing id throws JSONException, and the caller then gets an empty Menu.
            Menu menu = (Menu) globalJsonObject.get(menuId);
            // The tree is pruned in a serialized copy so the Menu objects held in the shared index
            // stay whole.
            return getMenuScan(cloneObject(menu), tag);
        } catch (JSONException e) {
            e.printStackTrace();
            return new Menu();
        }
    }

    private Menu getMenuScan(@NonNull Menu menu, String tag) {
        // The pruning is done in place: at each level the children are filtered, then the kept
        // children are scanned the same way.
        if (menu.getChildren() == null || menu.getChildren().size() == 0) return menu;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            List<Menu> menus = menu.getChildren().stream().filter(item -> {
                // An empty tag keeps every child; a child with no tag is dropped whenever a tag is
                // given.
                if (tag.length() == 0) return true;
                if (item.getTag() == null && tag.length() == 0) return true;
                if (item.getTag() == null && tag.length() > 0) return false;

                // A child is kept when any comma-separated token of the request equals any token
                // of the child's tag. For example, request "a,b" keeps a child tagged "b,c" and
                // drops one tagged "c".
                String[] tags = tag.split(",");

                for (int i = 0; i < tags.length; i++) {
                    String val = tags[i];
                    String[] fulls = item.getTag().split(",");
                    for (int j = 0; j < fulls.length; j++) {
                        if (val.equals(fulls[j])) {
                            return true;
                        }
                    }
                }

                if (item.getTag().equals(tag)) return true;
                return false;
            }).collect(Collectors.toList());
            menu.setChildren(menus);
            menus.forEach(item -> {
                getMenuScan(item, tag);
            });
        }
        return menu;
    }

    public JSONObject getGlobalJsonObject() {
        return globalJsonObject;
    }

    public static Menu getMenus(String menuId, String tag) {
        return MenusCacheManager.getInstance().getMenu(menuId, tag);
    }



    /**
     * Deep copy made by a Java serialization round trip, so obj and every object it reaches must
     * be Serializable. On IOException or ClassNotFoundException it returns null.
     */
    public static <T> T cloneObject(T obj) {
        T outputObj = null;
        ByteArrayInputStream byteArrayInputStream = null;
        ObjectInputStream objectInputStream = null;
        ByteArrayOutputStream byteArrayOutputStream = null;

        ObjectOutputStream objectOutputStream = null;
        try {
            //序列化,生成字节数组
            byteArrayOutputStream = new ByteArrayOutputStream();

            objectOutputStream = new ObjectOutputStream(byteArrayOutputStream);
            objectOutputStream.writeObject(obj);
            byte[] bytes = byteArrayOutputStream.toByteArray();

            //反序列化,重新还原
            byteArrayInputStream = new ByteArrayInputStream(bytes);
            objectInputStream = new ObjectInputStream(byteArrayInputStream);
            //noinspection unchecked
            outputObj = (T) objectInputStream.readObject();

        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } finally {
            try {
                if (objectOutputStream != null) {
                    objectOutputStream.close();
                }
                if (objectInputStream != null) {
                    objectInputStream.close();
                }
                if (byteArrayOutputStream != null) {
                    byteArrayOutputStream.close();
                }
                if (byteArrayInputStream != null) {
                    byteArrayInputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
        return outputObj;
    }



    /**
     * The response list is empty on failure and holds the parsed top-level menus on success.
     */
    public interface ResultCallBack {
        void isSuccess(boolean isSuccess, ArrayList<Menu> response);
    }
}
