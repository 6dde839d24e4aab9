/*
 * Picks a random banner position from three constants, through a lazily created shared instance.
 */
package com.talvidex.radiobox.business;

import java.util.Random;

public class AdsBO {

	public static final int BANNER_TOP = 1;
	public static final int BANNER_BOTTOM = 2;
	public static final int BANNER_INSIDE = 3;
	
	
	private static AdsBO adsBO;
	
	public static AdsBO getInstance()
	{
		if ( adsBO == null )
		{
			adsBO = new AdsBO();
		}
		
		return adsBO;
	}
	
	public Integer getRandomBannerType() {
		Random rand = new Random();
		// nextInt(3) yields 0 to 2, so the result is 1 to 3, matching BANNER_TOP through
		// BANNER_INSIDE.
		int seq =  rand.nextInt(AdsBO.BANNER_INSIDE) + 1;
		return seq;
	}
	
}
