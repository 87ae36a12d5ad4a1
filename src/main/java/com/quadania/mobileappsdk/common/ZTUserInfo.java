/*
 * Keeps string properties in one static map, so every ZTUserInfo instance reads and writes the
 * same values. Values arrive through set, through putAll from a Properties object, or through
 * parseJson, which flattens a JSON string one level deep into dotted keys. getProps hands out the
 * live map itself, so changes made through it show up here.
 */
package com.quadania.mobileappsdk.common;

import android.support.annotation.Keep;
import android.text.TextUtils;

import com.quadania.mobileappsdk.log.GiantSDKLog;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import org.json.JSONObject;

@Keep
public final class ZTUserInfo {

    private static Map<String, String> props = new HashMap<String, String>();

    public static Map<String, String> getProps() {
        return props;
    }

    /**
     * The package-private constructor means only code in this package creates instances.
     */
    ZTUserInfo() {
    }

     /**
      * get a property
      */
     public final String get(String name) {
         // Returns null for a name that was never set.
         return props.get(name);
     }

     public void set(String name, String value) {
         props.put(name, value);
     }

     /**
      * put all
      */
     public void putAll(Properties pro) {
    	 for (Enumeration<?> e = pro.propertyNames(); e.hasMoreElements();) {
    		 String key = (String) e.nextElement();
             props.put(key, pro.getProperty(key));
             // Values that contain a space are logged at error level, all others at debug level;
             // both are stored.
             if (pro.getProperty(key).contains(" ")) {
            	 GiantSDKLog.getInstance().e("GiantBase", key + "=" + pro.getProperty(key));
             } else {
            	 GiantSDKLog.getInstance().d("GiantBase", key + "=" + pro.getProperty(key));
             }
        }
     }
     
     /**
      * put by json format
      * 
      * "key1" : value1,<br/>
      * "key2" : {<br/>
      *         "key21" : value21,<br/>
      *         "key22" : value22<br/>
      *         },<br/>
      * "key3" : value3<br/>
      * <br/>
      * is :<br/>
      * key1=value1<br/>
      * key2.key21=value21<br/>
      * key2.key22=value22<br/>
      * key3=value3<br/>
      * 
      * @param jsonString
      */
     public void parseJson(String jsonString) {
    	 // A null or empty string is ignored.
    	 if (!TextUtils.isEmpty(jsonString)) {
    		 try {
    			 JSONObject jsonObj = new JSONObject(jsonString);
    			 @SuppressWarnings("unchecked")
				Iterator<String> it = jsonObj.keys();
    			 
    			 while (it.hasNext()) {
    				 String key = it.next();
    				 Object value = jsonObj.get(key);
    				 // Only one level is flattened. Deeper objects and arrays are stored as their
    				 // JSON text, so {"a":{"b":{"c":1}}} stores a.b={"c":1}.
    				 if (value instanceof JSONObject) {
    					 JSONObject inner = (JSONObject)value;
    					 @SuppressWarnings("unchecked")
						 Iterator<String> innerKeys = inner.keys();
    					 while (innerKeys.hasNext()) {
    						 String innerKey = innerKeys.next();
        					 Object innerValue = inner.get(innerKey);
        					 this.set(key + "." + innerKey, innerValue.toString());
    					 }
    				 } else {
    					 this.set(key, value.toString());
    				 }    				 
    			 }
    		 }catch(Exception e){
    			 e.printStackTrace();
    		 }
    	 }
     }
     
     @Override
	public String toString() {
		return "ZTUserInfo{" + props.toString() + '}';
	}
}
