/*
 * Serializable bag of notification properties backed by a Map. The HashMap constructor keeps the
 * given map itself rather than a copy, and getProperties returns that same live map, so changes
 * made through either side show in both.
 */
package com.cisco.management.util;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class NotificationContext implements Serializable {

    static final long serialVersionUID = -5795478727820094640L;
    
    public static boolean PAYLOAD_CAPTURE_ENABLED = false;

    private Map ncProperty;

    public NotificationContext() {
        ncProperty = new HashMap();
    }

    public NotificationContext(HashMap hprop) {
        ncProperty = hprop;
    }

    public void setProperty(Object property, Object value) {
        ncProperty.put(property, value);
    }

    public Object getProperty(Object property) {
        return ncProperty.get(property);
    }

    public Map getProperties() {
        return ncProperty;
    }

}
