package me.torrenor.mobileedu.model;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Texts handed to another screen in an intent (e.g. a dialog's content). The map is copied.
 */
public class SerializableMap implements Serializable {

    private static final long serialVersionUID = 5163727434390046471L;

    private HashMap<String, String> map = new HashMap<>();

    public Map<String, String> getMap() {
        return map;
    }

    public void setMap(Map<String, String> map) {
        this.map = map == null ? new HashMap<String, String>() : new HashMap<>(map);
    }
}
