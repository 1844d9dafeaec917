package com.dalrodex.playscapeapp;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * This class is responsible for loading Dalrodex configuration.
 * 
 */
public class DalrodexConfigInternal implements IResources {
    /**
     * Reader responsible to read Dalrodex configuration file
     * 
     */
    private static class DalrodexConfigReader {
        private final String TAG = DalrodexConfigReader.class.getSimpleName();
        
        /* XML Tags */
        private final String STRING_TAG = "string";
        private final String STRING_ARRAY_TAG = "string-array";
        private final String ITEM_TAG = "item";

        /* Attributes */
        private final String ATTR_NAME = "name";

        /* Private members */
        private String currentItemName = null;
        private String currentKey = null;
        private List<String> currentList = null;
        private XmlPullParser mParser = null;

        /**
         * Constructs new DalrodexConfigReader
         * @param stream The stream that hold Dalrodex config data
         */
        public DalrodexConfigReader(InputStream stream) {
            // Errors here are only logged. mParser then stays null, and readTo fails and returns
            // false.
            try {
                XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                factory.setNamespaceAware(true);

                mParser = factory.newPullParser();
                mParser.setInput(stream, null);
            } catch (Exception e) {
                Log.e(TAG, "Error occured while trying instantiate DalrodexConfigReader class", e);
            }
        }

        /**
         * Parse the config data and put the entries into given map
         * @param output The map to which the config data will be put
         * @return true if read config succesfully; false otherwise
         */
        public boolean readTo(HashMap<String, Object> output) {
            // Strings and string arrays share one map, so a later entry with the same name
            // replaces an earlier one. Empty text and empty arrays are never stored, and lookups
            // return null for them.
            boolean result = true;

            try {
                int evType = mParser.getEventType();

                while (evType != XmlPullParser.END_DOCUMENT)
                {
                    switch (evType) {
                        case XmlPullParser.START_TAG:
                            // Remembered so that the following TEXT event knows which element it
                            // belongs to.
                            currentItemName = mParser.getName();

                            // A string with no name attribute gets "" as its key, so the empty-key
                            // check drops its text.
                            if (STRING_TAG.equals(currentItemName)) {
                                String name = getAttributeValue(ATTR_NAME);
                                if (name != null) {
                                    currentKey = name;
                                }
                            } else if (STRING_ARRAY_TAG.equalsIgnoreCase(currentItemName)) {
                                // The name attribute may stand anywhere among the attributes. A
                                // string-array with none gets "" as its key.
                                currentKey = getAttributeValue(ATTR_NAME);
                                currentList = new ArrayList<String>();
                            }

                            break;
                        case XmlPullParser.TEXT:
                            String text = mParser.getText();

                            if (STRING_TAG.equalsIgnoreCase(currentItemName)) {
                                if (!TextUtils.isEmpty(currentKey) && !TextUtils.isEmpty(text)) {
                                    output.put(currentKey, text);
                                }
                            } else if (ITEM_TAG.equalsIgnoreCase(currentItemName)) {
                                if (!TextUtils.isEmpty(text)) {
                                    currentList.add(text);
                                }
                            }

                            break;
                        case XmlPullParser.END_TAG:
                            String eventName = mParser.getName();

                            if (STRING_TAG.equalsIgnoreCase(eventName)) {
                                currentKey = null;
                            } else if (STRING_ARRAY_TAG.equalsIgnoreCase(eventName)) {
                            	if (currentList != null && !currentList.isEmpty()) {
	                                String[] arr = new String[currentList.size()];
	                                currentList.toArray(arr);
	                                output.put(currentKey, arr);
	
	                                currentList.clear();
                            	}

                                currentList = null;
                                currentKey = null;
                            } 

                            // Clearing the element name stops whitespace between tags from being
                            // recorded as a value.
                            currentItemName = null;
                            break;
                        case XmlPullParser.END_DOCUMENT:
                            currentItemName = null;
                            currentKey = null;
                            currentList = null;
                    }
                    evType = mParser.next();
                }
            } catch (Exception e) {
                Log.e(TAG, "Error occured while reading DalrodexConfig.xml file", e);
                result = false;
            }

            return result;
        }

        /**
         * Returns attribute value found in current tag.
         * 
         * @param attrName Attribute name
         * @return Attribute value. Empty string if the attr is not found
         */
        private String getAttributeValue(String attrName) {
            // Attribute names match regardless of case, and the first match wins.
            String result = "";

            int cnt = mParser.getAttributeCount();
            for (int i = 0; i < cnt; i++) {
                String attr = mParser.getAttributeName(i);
                if (attr.equalsIgnoreCase(attrName)) {
                    result = mParser.getAttributeValue(i);
                    break;
                }
            }

            return result;
        }
    }
    
    private final String TAG = DalrodexConfigInternal.class.getSimpleName();	
    
	private final String FILENAME = "dalrodex/DalrodexConfig.xml";

    private Context mContext;
    private HashMap<String, Object> mResourcesMap;
    private boolean mConfigLoaded = false;

    /**
     * Constructs new DalrodexConfigInternal
     * 
     * @param context Context
     */
    public DalrodexConfigInternal(Context context) {
    	mContext = context;
    	mResourcesMap = new HashMap<String, Object>();
    }

    /**
     * Loads the content of DalrodexConfig.xml
     */
    private void loadDalrodexConfiguration() {
    	// Clearing first drops any entries left by an earlier failed attempt.
    	mResourcesMap.clear();

        try (InputStream stream = mContext.getAssets().open(FILENAME)) {
            DalrodexConfigReader reader = new DalrodexConfigReader(stream);
            // If the file cannot be opened, mConfigLoaded keeps its previous value.
            mConfigLoaded = reader.readTo(mResourcesMap);
        } catch (IOException e) {
            Log.e(TAG, String.format("Error occured while reading '%s'", FILENAME), e);
        }
    }

    /**
     * Is Dalrodex configuration loaded successfully.
     * 
     * @return True if config loaded succesfully.
     */
    public boolean isConfigLoaded() {
    	return mConfigLoaded;
    }

    /**
     * Loading is lazy, and every lookup retries it until one attempt parses the whole file.
     */
    private void loadDalrodexConfigurationIfNeed() {
        if (!isConfigLoaded()) {
            loadDalrodexConfiguration();
        }
    }

    /**
     * Returns requested string value by given name
     * 
     * @param name Name of requested string
     * @return Returns String value
     */
    @Override
    public String getString(String name) {
    	loadDalrodexConfigurationIfNeed();

        String result = null;
    	try {
    		// A name that holds an array yields null here, and the cast error is logged.
    		result = (String)mResourcesMap.get(name);
    	} catch (ClassCastException e) {
    		Log.e(TAG, String.format("Error occured while trying getString with '%s' name", name), e);
    	}

        return result;
    }

    /**
     * Returns requested string-array by given name
     * 
     * @param name Name of requested string-array
     * @return Returns String array
     */
    @Override
    public String[] getStringArray(String name) {
    	loadDalrodexConfigurationIfNeed();

    	String[] result = null;
    	try {
    		// A name that holds a single string yields null here, and the cast error is logged.
    		result = (String[])mResourcesMap.get(name);
    	} catch (ClassCastException e) {
    		Log.e(TAG, String.format("Error occured while trying getStringArray with '%s' name", name), e);
    	}

        return result;
    }
}
