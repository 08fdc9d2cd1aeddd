package com.pridalio.android.analytics.promotion.model;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PromotionList {
	 /**
	  * Each instance keeps its own lists.
	  */
	 public List<Promotion>             mPromotions;
	 
	 
	 public List<PromotionViewProperty> mPromotionViewProperties;
	 
	 
		/**
		 * 프로모션 리스트.
		 * 
		 */
		
	    public PromotionList() 
	    {
	    	mPromotions = new LinkedList<Promotion>();
	    	mPromotionViewProperties = new LinkedList<PromotionViewProperty>();
	    }
	    
	    /**
	     * Construct with the promotion entity list.
	     *
	     * @param list the promotion list
	     */
	    public PromotionList(final List<Promotion> list) {
	        // This constructor leaves mPromotionViewProperties null.
	        mPromotions = list;
	    }

	    /**
	     * Create the promotion list instance with map data.
	     *
	     * @param data the map data
	     * @return a promotion list instance
	     */
	    public static PromotionList createWithMapData(JSONArray data) 
	    {
	    	
	        // Entries whose parsing failed are added as null, so the list may hold nulls.
	        List<Promotion> promotions = new ArrayList<Promotion>();
	        
	        int len = data.length();
	         
	        PromotionList result = null;
	        
	        try {
            	
            	for(int j=0; j < len; j++)
            	{
            		// A non-object element throws here, and the method returns null instead of a
            		// partial list.
            		JSONObject jsonData = data.getJSONObject(j);
            		promotions.add(Promotion.createWithMapData(jsonData));
                }		
            	result = new PromotionList(promotions);
            } catch (JSONException e) 
            {
    			e.printStackTrace();
    		}
	        
	        return result;
	        
	    }

	   
	    /**
	     * Return the list of promotion entity.
	     *
	     * @return the promotion list
	     */
	    public List<Promotion> getPromotions() {
	        return mPromotions;
	    }

	    public void setPromotions(final List<Promotion> list) {
	        if (mPromotions != null && mPromotions != list) {
	            // The old list is emptied in place, so anyone still holding it sees it cleared.
	            // That includes a list passed to the constructor, unless it is handed back here.
	            mPromotions.clear();
	            mPromotions = null;
	        }
	        mPromotions = list;
	    }

	    @Override
		public String toString() {
	        StringBuffer result = new StringBuffer();

	        if (mPromotions != null) {
	            for (Promotion entity : mPromotions) {
	                result.append(entity);
	                result.append("\n");
	            }
	        }

	        return result.toString();
	    }
}
