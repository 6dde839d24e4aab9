package com.talvidex.radiobox;

/**
 * Static settings of this build. localDatabase takes the three databases from the assets (the
 * download path stays in the code); printLog turns on logging and turns off analytics hits;
 * noAds hides the ad banner; market 1 is the Google store.
 */
public class ParamGeral {

    public static boolean localDatabase = true;
    public static boolean printLog = false;
    public static boolean noAds = false;
    public static int market = 1;

}
