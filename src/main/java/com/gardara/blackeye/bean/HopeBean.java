/*
 * Holds an id and display-name pair for one selectable option and is mutable and Serializable.
 * Because toString returns the name, an adapter that renders items with toString shows the name,
 * or "null" when no name is set.
 */
package com.gardara.blackeye.bean;

import java.io.Serializable;

/**
 * 选项 (api/user_info.php 的 list、xzlist、xxlist): 梦想、星座、血型。
 */
public class HopeBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** 选项列表直接显示名称。 */
    @Override
    public String toString() {
        return name;
    }
}
