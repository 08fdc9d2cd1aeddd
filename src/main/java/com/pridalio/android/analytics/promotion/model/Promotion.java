package com.pridalio.android.analytics.promotion.model;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONObject;

/**
 * One promo or reward entry from the server. createWithMapData is the only place that fills it
 * from JSON.
 */
public class Promotion {
	public static enum LandingType {
		DeepLink,
		WebLink;
	}
	
	//dataType : promo / reward
	String mDataType;
	
	/**
	 * mReserved, mUserType, mEnableSkipOption and the skip-option fields are never read by
	 * createWithMapData. They keep null or 0 unless their setters are called.
	 */
	String mReserved;
	int mPromoId;
	String mPromotionName;
	
	int mCampaignId;
	String mType;
	/**
	 * Raw promoDateEnd string. The same value parsed into a Date is kept in promotionDateEnd.
	 */
	String mExpire; //promoDateEnd
	long mModifiedTime; //modifiedTime
	String mTargetPackageName;		
	String mMissionType;	
	String mImpressionType;
	boolean mAllowAlreadyInstalledUser;
	int mUserType;
	String mFrameType;
	String mFrameImageUrl;
	String mCloseType;
	String mCloseImgUrl;
	String mStartupImgUrl;
	String mPortraitImgUrl;
	String mLandscapeImgUrl;
	String mEnableSkipOption;
	int mSkipOptionText;
	String mSkipOptionColor;	
	String mRewardCode;
	int mRewardValue;
	
	LandingType mLandingType;
	String mLandingUrl;
	String mCustomKey;
	long mCustomValue;
	Date promotionDateBegin;
	Date promotionDateEnd;
	
	PromotionViewProperty mProperty; //배너 좌표등 오브젝트 
	
	String mIsRepeatImpression;
	String mRepeatOptionSentence;
	String mRepeatOptionColor;
	String mRepeatOptionText;
	
    private void setIsRepeatImpression(String isRepeatImpression) {
		mIsRepeatImpression = isRepeatImpression;
		
	}

	/**
	 * Returns null instead of throwing when any required key is missing, has the wrong type, or a
	 * date will not parse. Callers must handle null. The keys read before the branch are required
	 * for both data types.
	 */
	public static Promotion createWithMapData(JSONObject map) {   
    	Promotion promotion = null;
    	try
    	{
    		String data_type 			=map.getString("dataType");    		
    		int id 						= map.getInt("promoId");
	   		int campaignId 				= map.getInt("campaignId");
	   		String type 				= map.getString("type");
	   		String title 				= map.getString("name");
	   		String impressionType		= map.getString("impressionType");
	   		String frameType 			= map.getString("frameType");
	   		String frameImgUrl			= map.getString("frameImgUrl");
	   		String closeType 			= map.getString("closeType");
	   		String closeImgUrl 			= map.getString("closeImgUrl");
	   		String portraitImgUrl 		= map.getString("portraitImgUrl");
	   		// The key is read exactly as landscapeImgurl, with a lower-case u.
	   		String landscapeImgUrl 		= map.getString("landscapeImgurl");
	   		
	   		
	   		// These defaults are what a reward entry keeps, since the reward branch never reads
	   		// these keys.
	   		long modifiedTime 			= 0;
	   		String missionType 			= null;
	   		String expire 				= null;
	   		String targetPackageName 	= null;
	   		String startupImgUrl		= null;
	   		boolean allowAlreadyInstalledUser = false;
	   		String rewardCode 			= null;
	   		int rewardValue 			= 0;
	   		
	   		LandingType landingType 	= LandingType.WebLink;
	   		String landingUrl 			= null;
	   		
	   		String customKey 			= null;
	   		long customValue 			= 0;
			
			Date promoDateBegin 		= null;
			Date promoDateEnd 			= null;
	  		
	   		String repeatOption			= null;  
	   		String repeatOptionColor	= null;		
	   		String repeatOptionText		= null; 
	   		String repeatOptionSentence = null; 
	   		
	    	// Only the exact, case-sensitive value "promo" takes this branch. Any other dataType
	    	// is handled as a reward.
	    	if ( data_type.equals("promo") ) 
			{
	    		modifiedTime 	= map.getLong("modifiedTime");
				missionType 	= map.getString("missionType");
				expire 			= map.getString("promoDateEnd");
				targetPackageName= map.getString("targetPackageName");
				startupImgUrl	= map.getString("startupImgUrl");				
				// Missing landingType means WebLink. Only 10 maps to DeepLink, and every other
				// integer maps to WebLink. A non-numeric value throws and fails the whole entry.
				if ( map.has("landingType"))
				{
					int objVal 	=  map.getInt("landingType");
					if ( objVal == 10 ) 
					{
						landingType = LandingType.DeepLink;
					} else 
					{
						landingType = LandingType.WebLink;
					}
		        }
		        else 
		        {
		        	landingType = LandingType.WebLink;
		        }
				landingUrl = map.getString("landingUrl");
				repeatOption			= map.getString("isRepeatImpression");  
				repeatOptionSentence	= map.getString("repeatOptionSentence");		
				repeatOptionColor 		= map.getString("repeatOptionColor");
				repeatOptionText		= map.getString("repeatOptionText"); 
				
    			// This is the only optional promo key, and it defaults to false. Every other key
    			// in this branch is required.
    			if ( map.has("allowAlreadyInstalledUser") ) 
    			{
    				allowAlreadyInstalledUser = map.getBoolean("allowAlreadyInstalledUser");    				
			    }
    			customKey 		= map.getString("customKey");
    			customValue		= map.getLong("customValue");
    			
    			// A new formatter is created on each call because SimpleDateFormat is not
    			// thread-safe. Text such as "2015-01-02 03:04:05.678" is read as GMT.
    			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
    			formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
    			
    			String tempDateBegin = map.getString("promoDateBegin");
    			String tempDateEnd = map.getString("promoDateEnd");
    			// An empty date string leaves the Date null rather than failing. A malformed one
    			// throws ParseException and the method returns null.
    			if( tempDateBegin != null &&
    				tempDateBegin.length()>0)	
    			{
    				promoDateBegin = formatter.parse(tempDateBegin);
    			}
    			if( tempDateEnd != null &&
    				tempDateEnd.length()>0)
    			{
    				promoDateEnd = formatter.parse(tempDateEnd);
    			}
			} 
	    	else 
			{
				// Reward entries require both rewardCode and rewardValue.
				rewardCode = map.getString("rewardCode");
				rewardValue = map.getInt("rewardValue");
			}
			// The object is built only after every field has been read, so a read failure never
			// leaves a half-filled Promotion behind.
			promotion = new Promotion();			
			promotion.setDataType(data_type);
			promotion.setPromoId(id);
			promotion.setExpire(expire);
			promotion.setCampaignId(campaignId);
			promotion.setType(type);
			promotion.setPromotionName(title);
			promotion.setModifiedTime(modifiedTime);
			promotion.setTargetPackageName(targetPackageName);
			promotion.setMissionType(missionType);
			promotion.setImpressionType(impressionType);
			promotion.setAllowAlreadyInstalledUser(allowAlreadyInstalledUser);
			promotion.setFrameType(frameType);
			promotion.setFrameImageUrl(frameImgUrl);
			promotion.setCloseType(closeType);
			promotion.setCloseImgUrl(closeImgUrl);
			promotion.setStartupImgUrl(startupImgUrl);
			promotion.setPortraitImgUrl(portraitImgUrl);
			promotion.setLandscapeImgUrl(landscapeImgUrl);
			promotion.setLandingType(landingType);
			promotion.setLandingUrl(landingUrl);		
			promotion.setRewardCode(rewardCode);
			promotion.setRewardValue(rewardValue);		
			promotion.setCustomKey(customKey);
			promotion.setCustomValue(customValue);
			promotion.setPromotionDateBegin(promoDateBegin);
			promotion.setPromotionDateEnd(promoDateEnd);
			
			// The setter is private, so this is the only place the repeat flag is set.
			promotion.setIsRepeatImpression(repeatOption);
			promotion.setRepeatOptionSentence(repeatOptionSentence);
			promotion.setRepeatOptionColor(repeatOptionColor);
			promotion.setRepeatOptionText(repeatOptionText);
			
			// org.json getJSONObject throws when the key is missing or is not an object. That
			// makes impressionPosition required for both types: a missing one returns null, and
			// the Promotion already built is dropped.
			JSONObject impressionPositionMap = map.getJSONObject("impressionPosition");
			if ( impressionPositionMap != null )
			{
				promotion.setPromotionViewProperty(PromotionViewProperty.createWithMap(impressionPositionMap));
			}		
    	} catch (Exception e) 
    	{
			// The error is only printed. The caller sees null.
			e.printStackTrace();
			promotion = null;
		}       
        return promotion;
	}
	

	/**
	 * @return the impressionType
	 */
	public String getImpressionType() {
		return mImpressionType;
	}

	/**
	 * @return the promotionName
	 */
	public String getPromotionName() {
		return mPromotionName;
	}
	
	/**
	 * @return the rewardCode
	 */
	public String getRewardCode() {
		return mRewardCode;
	}

	/**
	 * @return the rewardValue
	 */
	public int getRewardValue() {
		return mRewardValue;
	}



    /**
	 * @param promotionName the promotionName to set
	 */
	public void setPromotionName(String promotionName) {
		mPromotionName = promotionName;
	}

	/**
	 * @param rewardCode the rewardCode to set
	 */
	public void setRewardCode(String rewardCode) {
		mRewardCode = rewardCode;
	}

	/**
	 * @param rewardValue the rewardValue to set
	 */
	public void setRewardValue(int rewardValue) {
		mRewardValue = rewardValue;
	}
	
    /**
     * @return the template close type
     */
    public String getCloseType() {
        return mCloseType;
    }

    /**
     * @return the template close image url
     */
    public String getCloseImgUrl() {
        return mCloseImgUrl;
    }

    /**
     * @return the template skip option text
     */
    public int getSkipOptionText() {
        return mSkipOptionText;
    }
    
    /**
     * @return the template skip option color
     */
    public String getSkipOptionColor() {       
        return mSkipOptionColor;
    }

    
    /**
     * @return the customKey
     */
    public String getCustomKey() {
		return mCustomKey;
	}
    
    

    /**
     * @return the customValue
     */
    public long getCustomValue() {
		return mCustomValue;
	}

    
    /**
	 * @return the modifiedTime
	 */
	public long getModifiedTime() {
		return mModifiedTime;
	}
	
	/**
	 * @return the isAllowAlreadyInstalledUser
	 */
	public boolean isAllowAlreadyInstalledUser() {
		return mAllowAlreadyInstalledUser;
	}
	public int getUserType() {
		return mUserType;
	}
	
	
 	/**
 	 * @return the targetPackageName
 	 */
 	public String getTargetPackageName() {
		return mTargetPackageName;
	}
	/**
	 * @return the missionType
	 */
	public String getMissionType() {
		return mMissionType;
	}
 	
	
	/**
	 * @return the expire
	 */
	public String getExpire() {
		return mExpire;
	}
	
	
	 /**
     * @return the frame image url
     */
    public String getFrameImageUrl() {
        return mFrameImageUrl;
    }
	
	/**
	 * @return the reserved
	 */
	public String getReserved() {
		return mReserved;
	}

	/**
     * @return the id
     */
    public int getPromoId() {
        return mPromoId;
    }

   

	/**
	 * @return the type
	 */
	public String getType() {
		return mType;
	}

	/**
     * @return the dataType
     */
    public String getDataType() {
		return mDataType;
	}


	/**
     * @return the frameType
     */
    public String getFrameType() {
        return mFrameType;        
    }

    /**
     * @return the landingType
     */
    public LandingType getLandingType() {
        return mLandingType;
    }
    
    /**
     * @return the portraitImgUrl
     */
    public String getPortraitImgUrl() {
        return mPortraitImgUrl;
    }
    
    /**
     * @return the landscapeImgUrl
     */
    public String getLandscapeImgUrl() {
        return mLandscapeImgUrl;
    }

    /**
     * @return the landingUrl
     */
    public String getLandingUrl() {
        return mLandingUrl;
    }

/**
 * @return the promotionDateBegin
 */
public Date getPromotionDateBegin() {
	return promotionDateBegin;
}


/**
 * @return the promotionDateEnd
 */
public Date getPromotionDateEnd() {
	return promotionDateEnd;
}


 /**
  * @param promotionDateBegin the promotionDateBegin to set
  */
 public void setPromotionDateBegin(Date promotionDateBegin) {
	 this.promotionDateBegin = promotionDateBegin;
 }


 /**
  * @param promotionDateEnd the promotionDateEnd to set
  */
 public void setPromotionDateEnd(Date promotionDateEnd) {
	 this.promotionDateEnd = promotionDateEnd;
 }
    
    
    /**
     * @return the enableSkipOption
     */
    public String getEnableSkipOption() {
        return mEnableSkipOption;
    }
    
    public int getCampaignId()
    {
    	return mCampaignId;
    }
    
    
	/**
	 * Null for reward entries.
	 */
	public String getmStartupImgUrl() {
		return mStartupImgUrl;
	}

	public String getIsRepeatImpression() {
		return mIsRepeatImpression;
	}

	public String getRepeatOptionSentence() {
		return mRepeatOptionSentence;
	}

	public String getRepeatOptionColor() {
		return mRepeatOptionColor;
	}

	public String getRepeatOptionText() {
		return mRepeatOptionText;
	}


	public PromotionViewProperty getPromotionViewProperty() {
		return mProperty;
	}

	/**
	 * Null-safe, and true only for dataType "promo".
	 */
	public boolean isPromotion() {
		return (mDataType!=null) && mDataType.equals("promo");
	}
	/**
	 * Reward entries have a null missionType, so this is false for them.
	 */
	public boolean isStartMission() {
		return (mMissionType!=null) && mMissionType.equals("start");
	}

	
    /**
     * @param dataType the dataType to set
     */
    public void setDataType(String dataType) {
		mDataType = dataType;
	}



    /**
     * @param id the id to set
     */
    public void setPromoId(int id) {
        mPromoId = id;
    }

  


	/**
	 * @param type the type to set
	 */
	public void setType(String type) {
		mType = type;
	}
	
	
	 /**
     * @param modifiedTime the modifiedTime to set
     */
    public void setModifiedTime(long modifiedTime) {
         mModifiedTime = modifiedTime;
    }

  
 	/**
	 * @param expire the expire to set
	 */
	public void setExpire(String expire) {
		 mExpire = expire;
	}

 	/**
 	 * @param missionType the missionType to set
 	 */
 	public void setMissionType(String missionType) {
		 mMissionType = missionType;
	}

  
	
	/**
	 * @param reserved the reserved to set
	 */
	public void setReserved(String reserved) {
		 mReserved = reserved;
	}

	
    /**
     * @param frameType the frameType to set
     */
    public void setFrameType(String frameType) {
        mFrameType = frameType;        
    }
    
  
	
    /**
     * @param closeType the closeType to set
     */
    public void setCloseType(String closeType) {
        mCloseType = closeType;        
    }
    
    /**
     * @param closeImgUrl the closeImgUrl to set
     */
    public void setCloseImgUrl(String closeImgUrl) {
        mCloseImgUrl = closeImgUrl;        
    }
    
    
    
    
    /**
     * @param skipOptionText the skipOptionText to set
     */
    public void setSkipOptionText(int skipOptionText) {
        mSkipOptionText = skipOptionText;        
    }
    
    /**
     * @param skipOptionColor the skipOptionColor to set
     */
    public void setSkipOptionColor(String skipOptionColor) {
        mSkipOptionColor = skipOptionColor;        
    }
    
    /**
     * @param customKey the customKey to set
     */
    public void setCustomKey(String customKey) {
		mCustomKey = customKey;
	}

    /**
     * @param customValue the customValue to set
     */
	public void setCustomValue(long customValue) {
		mCustomValue = customValue;
	}

    
 
	public void setAllowAlreadyInstalledUser(boolean allowAlreadyInstalledUser) {
		mAllowAlreadyInstalledUser = allowAlreadyInstalledUser;
	}
	public void setUserType(int userType) {
		mUserType = userType;
	}
	public void setTargetPackageName(String targetPackageName) {
		mTargetPackageName = targetPackageName;
	}
	
	public void setFrameImageUrl(String url) {
        mFrameImageUrl = url;        
    }
    
	
	/**
	 * @param properties the view property to set
	 */
	public void setPromotionViewProperty(PromotionViewProperty properties) {
		
		if ( mProperty != properties) {
			mProperty = null;
		}
		mProperty = properties;
	}


	/**
     * @param landingType the landingType to set
     */
    public void setLandingType(LandingType landingType) {
        mLandingType = landingType;
    }
    
    /**
     * @param portraitImgUrl the portraitImgUrl to set
     */
    public void setPortraitImgUrl(String portraitImgUrl) {
        mPortraitImgUrl = portraitImgUrl;
    }
    
    /**
     * @param landscapeImgUrl the landscapeImgUrl to set
     */
    public void setLandscapeImgUrl(String landscapeImgUrl) {
        mLandscapeImgUrl = landscapeImgUrl;
    }

    /**
     * @param landingUrl the landingUrl to set
     */
    public void setLandingUrl(String landingUrl) {
        mLandingUrl = landingUrl;
    }


    /**
     * @param enableSkipOption the enableSkipOption to set
     */
    public void setEnableSkipOption(String enableSkipOption) {
        mEnableSkipOption = enableSkipOption;        
    }
    
	
	public void setImpressionType(String impressionType) {
		mImpressionType = impressionType;        
    }

	/**
	 * @param campaignId the campaignId to set
	 */
	public void setCampaignId(int campaignId) {
		mCampaignId = campaignId;
	}
    
    /**
     * @param startupImgUrl the startupImgUrl to set
     */
    public void setStartupImgUrl(String startupImgUrl) {
        mStartupImgUrl = startupImgUrl;        
    }
    
	/**
	 * @param repeatOptionSentence the repeatOptionSentence to set
	 */
	public void setRepeatOptionSentence(String repeatOptionSentence) {
		mRepeatOptionSentence = repeatOptionSentence;
	}

	/**
	 * @param repeatOptionColor the repeatOptionColor to set
	 */
	public void setRepeatOptionColor(String repeatOptionColor) {
		mRepeatOptionColor = repeatOptionColor;
	}

	/**
	 * @param repeatOptionText the repeatOptionText to set
	 */
	public void setRepeatOptionText(String repeatOptionText) {
		mRepeatOptionText = repeatOptionText;
	}
    
    @Override
	public String toString() {
        // Landing, custom value, date and repeat-option fields are not included.
        return "Promotion [mDataType="+mDataType+", mPromoId=" + mPromoId + ", mCampainId=" + mCampaignId
        		+ ", mType=" + mType
        		+ ", mPromotionName=" + mPromotionName
        		+ ", mModifiedTime=" + mModifiedTime
        		+ ", mTargetPackageName=" + mTargetPackageName
        		+ ", mMissionType=" + mMissionType
        		+ ", mImpressionType=" + mImpressionType
        		+ ", mAllowAlreadyInstalledUser=" + mAllowAlreadyInstalledUser
        		+ ", mFrameType=" + mFrameType
        		+ ", mFrameImageUrl=" + mFrameImageUrl
        		+ ", mCloseType=" + mCloseType
        		+ ", mCloseImgUrl=" + mCloseImgUrl
        		+ ", mStartupImgUrl=" + mStartupImgUrl
        		+ ", mPortraitImgUrl=" + mPortraitImgUrl
        		+ ", mLandscapeImgUrl=" + mLandscapeImgUrl
        		+ ", mEnableSkipOption=" + mEnableSkipOption
        		+ ", mSkipOptionText=" + mSkipOptionText
        		+ ", mSkipOptionColor=" + mSkipOptionColor
        		+ ", mRewardCode=" + mRewardCode
        		+ ", mRewardValue=" + mRewardValue
        		+ ", mReserved=" + mReserved        		  		
        		+ "]";
        
        
    }

}
