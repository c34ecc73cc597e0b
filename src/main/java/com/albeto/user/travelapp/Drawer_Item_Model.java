package com.albeto.user.travelapp;

/**
 * One row of the side drawer: the shown name and the id the drawer adapters act on.
 */
public class Drawer_Item_Model {

    String name;
    String id;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
