/*
 * Holds application settings in one static Properties object, which is loaded from the classpath
 * resource app.config when the class is first used. Both loadConfigs methods merge extra entries
 * but never replace a key that is already present, whereas addProperty overwrites. getString
 * returns a property's value or null. Failures are logged at info level and not thrown, even where
 * a method declares throws Exception.
 */
package com.ralravel.util;

import android.util.Log;

import com.ralravel.app.constant.LesConst;

import java.io.InputStream;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;


public class Configuration {

    public static Properties props = new Properties();
    static {
        loadConfig("app.config");
    }

    /**
     * Method to read the configuration properties from a property file.
     * 
     * @param configName Name of the configuration file.
     */
    public static void loadConfig(String configName) {
        try {
            InputStream inputStream = Configuration.class.getClassLoader().getResourceAsStream(
                    configName);
            // props is replaced with an empty Properties before loading, so calling this again
            // discards merged and added entries. If the resource is missing, load throws, the
            // error is logged, and props stays empty.
            props = new Properties();
            props.load(inputStream);
        } catch (Exception ex) {
            Log.i(LesConst.LOG_ATG_DEFAULT, ex.getMessage());
        }
    }

    /**
     * Method to initialize the configuration properties.
     * 
     * @param properties property
     */
    @SuppressWarnings("unchecked")
    public static void loadConfigs(Properties properties) throws Exception {
        if (properties != null && !properties.isEmpty()) {
            try {
                Set<Object> keys = properties.keySet();
                Iterator iterator = keys.iterator();
                while (iterator.hasNext()) {
                    String key = (String) iterator.next();
                    // Keys already present win: if props maps a key to 5 and the argument maps it
                    // to 9, the value stays 5. A non-String key stops the merge at that point, and
                    // the error is only logged.
                    if (props.containsKey(key)) {
                        continue;
                    }
                    props.put(key, properties.get(key));
                }
            } catch (Exception ex) {
                Log.i(LesConst.LOG_ATG_DEFAULT, ex.getMessage());
            }
        }
    }

    /**
     * Method to initialize the configuration properties.
     * 
     * @param configs property
     */
    public static void loadConfigs(Hashtable<String, String> configs) throws Exception {
        try {
            if (configs != null && !configs.isEmpty()) {
                Set<String> keys = configs.keySet();
                for (Iterator<String> it = keys.iterator(); it.hasNext();) {
                    String s = it.next();
                    // Same keep-existing rule as the Properties overload, so the order of the
                    // loadConfigs calls decides which value survives.
                    if (props.containsKey(s)) {
                        continue;
                    }
                    props.put(s, configs.get(s));
                }
            }
        } catch (Exception ex) {
            Log.i(LesConst.LOG_ATG_DEFAULT, ex.getMessage());
        }
    }

    /**
     * Function to retrieve the property value as string.
     * 
     * @param propName property name.
     * @return property value
     */
    public static String getString(String propName) {
        // props is public and can be set to null from outside; in that case app.config is reloaded
        // first. A null propName returns null.
        if (props == null) {
            loadConfig("app.config");
        }
        String value = null;
        if (propName != null && props != null) {
            value = props.getProperty(propName);
        }
        return value;
    }

    public static void addProperty(String propName, String propValue) {
        try {
            // Overwrites any existing value. A null name or value makes the Hashtable put throw,
            // and that error is only logged.
            props.put(propName, propValue);
        } catch (Exception ex) {
            Log.i(LesConst.LOG_ATG_DEFAULT, ex.getMessage());
        }
    }

}
