/*
 * Keeps one process-wide map from string keys to Promotion objects, created eagerly with the
 * class. A put with an existing key replaces the old entry.
 */
package com.pridalio.android.analytics.promotion.model;

import java.util.HashMap;

public class PromotionDataCache 
{            
        static PromotionDataCache _sInstance = new PromotionDataCache();
        
        HashMap<String, Promotion> mPromotionCache;
        
        
        private PromotionDataCache() {
        	mPromotionCache = new HashMap<String, Promotion>();
        }

        public static PromotionDataCache getInstance() {
                return _sInstance;
        }
        
        public Promotion getPromotion(String key)
        {
        	// Returns null both for an unknown key and for a key stored with a null Promotion.
        	return mPromotionCache.get(key);
        }
  
        public void putObject(String key, Promotion objectToAdd) 
        {
        	mPromotionCache.put(key, objectToAdd);
        }
    
}
