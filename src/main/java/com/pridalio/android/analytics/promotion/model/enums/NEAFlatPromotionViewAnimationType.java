/*
 * Lists the view animation kinds, each paired with an integer code. The code is read through
 * getType and converted back with valueOf(int).
 */
package com.pridalio.android.analytics.promotion.model.enums;

public enum NEAFlatPromotionViewAnimationType
{
	ANIMATION_NONE(0),
	ANIMATION_SLIDE(1),
	ANIMATION_FADE(2);
	
	int mType;
	
	NEAFlatPromotionViewAnimationType(int type)
	{
		mType = type;
	}
	
	/**
	 * Turns a code from 0 to 2 into its constant. Any other value throws AssertionError instead of
	 * returning null.
	 */
	public static NEAFlatPromotionViewAnimationType valueOf(int type)
	{
		NEAFlatPromotionViewAnimationType animationType; 
		
		switch (type)
		{
		case 0:
			animationType = ANIMATION_NONE;
			break;
			
		case 1:
			animationType = ANIMATION_SLIDE;
			break;
			
		case 2:
			animationType = ANIMATION_FADE;
			break;
			
		default:
			throw new AssertionError("Unknown value: " + type);
		}
		
		return animationType;
	}
	
	public int getType()
	{
		return mType;
	}
}
