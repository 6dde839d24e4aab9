/*
 * Stores and reads the app's general settings as key/value text rows in the param_geral table,
 * with integer and boolean readers on top of getParameter. It also resolves the user's identity:
 * it reads the stored user id, or else sends the device's account names, language and IP to
 * UserServiceClient, then saves the user's id, location and nickname as parameters. Once a user is
 * known, a background thread copies that user's remote favorites and likes into local storage. A
 * lock flag kept on MainActivity stops overlapping getUserId lookups between instances that share
 * that activity.
 */
package com.talvidex.radiobox.business;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.TargetApi;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.talvidex.radiobox.MainActivity;
import com.talvidex.radiobox.dto.User;
import com.talvidex.radiobox.engine.RadioBoxLog;
import com.talvidex.radiobox.engine.Utils;
import com.talvidex.radiobox.services.StreamFavoriteServiceClient;
import com.talvidex.radiobox.services.StreamLikeServiceClient;
import com.talvidex.radiobox.services.UserServiceClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class ParamGeralBO extends AbstractBO
{

    /**
     * Key names for rows in param_geral. All values are stored as text and converted by the typed
     * getters.
     */
    public static String USER_ID = "user_id";
    public static String COUNTRY_ID = "id_country";
    public static String GEOBLOCK_ID = "id_geoblock";
    public static String COUNTRY_DESCRIPTION = "description_country";
    public static String GEOBLOCK_DESCRIPTION = "description_geoblock";
    public static String SCORE_UPDATE_LAST = "last_update_score";
    public static String STREAM_UPDATE_UPDATE_LIST = "last_update_stream_list";
    public static String NICKNAME = "nickname";
    public static String RANKING_UPDATE_LAST = "last_update_ranking";
    public static String PLAYVIEW_COUNT = "playview_count";
    public static String AUTO_START = "auto_start";
    public static String SOCIAL = "social";
    public static String FULL_VERSION = "full_version";
    public static String IMAGES_CACHED = "cache_images";
    private static String TABLE_NAME = "param_geral";
    /**
     * Read by importPreferences on its worker thread. updateUser and getUserId set it before
     * starting that thread.
     */
    private Integer userId;

    public ParamGeralBO(Context ctx)
    {
        super(ctx);
    }

    /**
     * Returns the value of the first row with this key. It returns an empty string when the
     * database is unavailable, the key is missing, or the query throws. The database is closed in
     * the finally block on every path after it opens.
     */
    public String getParameter(String key)
    {
        String value = "";
        String where = "key = ?";
        SQLiteDatabase db = this.getReadableUserDatabase();

        if (db == null)
            return "";

        try
        {
            String[] fields =
            {
                "value"
            };
            Cursor cursor = db.query(TABLE_NAME, fields, where, new String[] { String.valueOf(key) }, null, null, null);

            if (cursor.getCount() > 0)
            {
                cursor.moveToFirst();
                value = cursor.getString(0);
            }

            cursor.close();
        }
        catch (Exception e)
        {
            RadioBoxLog.getInstance().error(e.getMessage());
        }
        finally
        {
            db.close();
        }

        return value;
    }

    /**
     * An empty or null value reads as 0, so a missing key gives 0. Text that is not a number
     * throws NumberFormatException to the caller.
     */
    public Integer getIntegerParameter(String key)
    {
        String value = getParameter(key);

        return (value == null || value.equals("") ? 0 : Integer.parseInt(value));
    }

    /**
     * The text "0" reads as false and "1" reads as true. Any other value goes to
     * Boolean.parseBoolean, which returns true only for "true" in any case. So a missing key
     * (empty string) reads as false.
     */
    public boolean getBooleanParameter(String key)
    {
        String value = getParameter(key);

        // handle numbers
        if (value == null || value.equalsIgnoreCase("0"))
        {
            return false;
        }
        else if (value.equalsIgnoreCase("1"))
        {
            return true;
        }

        // let the parseBoolean handle anything else, such as true/false strings
        return Boolean.parseBoolean(value);
    }

    /**
     * Counts the rows with this key and returns true when there is at least one. It returns false
     * when the database is unavailable.
     */
    public boolean getParameterExists(String key)
    {
        boolean ret = false;
        Integer count = 0;
        String sql = "SELECT COUNT(*) AS QTD FROM " + TABLE_NAME + " WHERE key = ?";
        SQLiteDatabase db = this.getReadableUserDatabase();

        if (db != null)
        {
            Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(key) });
            if (cursor.getCount() > 0)
            {
                cursor.moveToFirst();
                count = Integer.valueOf(cursor.getInt(0));
            }
            cursor.close();
            db.close();

            if (count.intValue() > 0)
                ret = true;
        }

        return ret;
    }

    /**
     * Updates the row when the key exists and inserts one otherwise, so each key keeps a single
     * row as long as only this method writes. The existence check and the write open the database
     * separately. Errors are printed or logged but not thrown.
     */
    public void setParameter(String key, String value)
    {
        boolean exists = getParameterExists(key);
        if (exists)
        {
            try
            {
                String sql = "update " + TABLE_NAME + " set value = ? ";
                sql = sql + " where key = ?";
                SQLiteDatabase db = this.getWritableUserDatabase();
                db.execSQL(sql, new Object[] { value, String.valueOf(key) });
                db.close();
            }
            catch (Exception e)
            {
                e.printStackTrace();
                RadioBoxLog.getInstance().log(e.getMessage());
            }
        }
        else
        {
            ContentValues cv = new ContentValues();
            cv.put("key", key);
            cv.put("value", value);
            try
            {
                SQLiteDatabase db = this.getWritableUserDatabase();
                db.insert(TABLE_NAME, null, cv);
                db.close();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads the favorites and likes stored on the server for the userId field and records each one
     * locally. The field must be set before this runs.
     */
    public void importPreferences()
    {
        StreamFavoriteServiceClient sfsc = new StreamFavoriteServiceClient();
        List<Integer> favList = sfsc.getStreamFavoriteByUser(userId);
        FavoritesBO favoritesBO = new FavoritesBO(getContext());
        for (Integer i : favList)
        {
            favoritesBO.addFavorite(i);
        }

        StreamLikeServiceClient slsc = new StreamLikeServiceClient();
        List<Integer> likeList = slsc.getStreamLikeByUser(userId);
        StreamLikeBO streamLikeBO = new StreamLikeBO(getContext());
        for (Integer i : likeList)
        {
            streamLikeBO.setLike(i, true);
        }
    }

    /**
     * Returns a map with keys "idCountry" and "idGeoBlock". A stored country of 0 (including a
     * missing key) is replaced by an id chosen from the network's ISO country code, and that
     * chosen id is not saved.
     */
    public HashMap<String, Integer> getLocation()
    {
        HashMap<String, Integer> map = new HashMap<String, Integer>();
        Integer idCountry = this.getIntegerParameter(ParamGeralBO.COUNTRY_ID);

        if (idCountry == 0)
        {
            TelephonyManager tm = (TelephonyManager) getContext().getSystemService(Context.TELEPHONY_SERVICE);
            String countryCode = tm.getNetworkCountryIso();

            // Codes not listed here all fall to the final else. The | operator evaluates every
            // comparison, which gives the same result as || here.
            if (countryCode.equalsIgnoreCase("br"))
                idCountry = 47;
            else if (countryCode.equalsIgnoreCase("de"))
                idCountry = 14;
            else if (countryCode.equalsIgnoreCase("cf") | countryCode.equalsIgnoreCase("tf") | countryCode.equalsIgnoreCase("pf"))
                idCountry = 12;
            else if (countryCode.equalsIgnoreCase("jp"))
                idCountry = 3;
            else if (countryCode.equalsIgnoreCase("ru"))
                idCountry = 27;
            else if (countryCode.equalsIgnoreCase("gb") | countryCode.equalsIgnoreCase("al") | countryCode.equalsIgnoreCase("vg") | countryCode.equalsIgnoreCase("ky") | countryCode.equalsIgnoreCase("gi") | countryCode.equalsIgnoreCase("gg") | countryCode.equalsIgnoreCase("im") | countryCode.equalsIgnoreCase("je") | countryCode.equalsIgnoreCase("ms") | countryCode.equalsIgnoreCase("pn"))
                idCountry = 20;
            else if (countryCode.equalsIgnoreCase("tr"))
                idCountry = 42;
            else if (countryCode.equalsIgnoreCase("es"))
                idCountry = 18;
            else if (countryCode.equalsIgnoreCase("mx"))
                idCountry = 35;
            else
                idCountry = 34;

            RadioBoxLog.getInstance().log("$$$$$$$" + countryCode + " %%%%%%" + idCountry);
        }

        map.put("idCountry", idCountry);
        // Parses the stored GEOBLOCK_ID directly. If that key was never stored, getParameter
        // returns an empty string and Integer.parseInt throws NumberFormatException.
        map.put("idGeoBlock", Integer.parseInt(this.getParameter(ParamGeralBO.GEOBLOCK_ID)));

        return map;
    }

    /**
     * Looks up the user by a Gmail account name, or creates one from all account names, the
     * display language and the IP. It returns the user without saving anything. Errors from the
     * server calls, and null city, country or nickname values, are thrown to the caller.
     */
    @TargetApi(Build.VERSION_CODES.ECLAIR)
    public User getUserOnServer() throws Exception
    {
        String ip = Utils.getIpAddress();
        String language = Locale.getDefault().getDisplayLanguage();
        List<String> accountNames = new ArrayList<String>();
        String gmail = "";

        try
        {
            AccountManager accountManager = AccountManager.get(getContext());
            Account[] accounts = accountManager.getAccounts();

            // When several account names contain "@gmail", the last one wins, because each match
            // overwrites gmail. With no match, the lookup uses an empty string.
            if (accounts.length > 0)
            {
                for (Account a : accounts)
                {
                    try
                    {
                        accountNames.add(a.name);

                        if (a.name.contains("@gmail"))
                            gmail = a.name;
                    }
                    catch (Exception e)
                    {

                    }
                }
            }
        }
        catch(Exception e)
        {

        }

        UserServiceClient usc = new UserServiceClient();
        User user = usc.getUser(gmail);
        // A null user or a user id of 0 counts as not found, and a new user is created from every
        // collected account name.
        if (user == null || user.getUserId() == 0)
        {
            String[] ret = new String[accountNames.size()];
            for (int i = 0; i < accountNames.size(); i++)
            {
                ret[i] = accountNames.get(i);
            }

            user = usc.createUser(ret, language, ip);
        }

        // The regex \' matches a single apostrophe, so "O'Neil" becomes "ONeil" in each of the
        // three fields.
        user.setCity(user.getCity().replaceAll("\\'", ""));
        user.setCountryName(user.getCountryName().replaceAll("\\'", ""));
        user.setNickname(user.getNickname().replaceAll("\\'", ""));

        return user;
    }

    /**
     * Saves the user's id, country, geoblock, country name, city and nickname, and starts the
     * preference import. A null user is ignored.
     */
    public void updateUser(User user)
    {
        if (user != null)
        {
            // The field is set before the thread starts, so importPreferences reads this user's
            // id. The saves below run at the same time as the import.
            userId = user.getUserId();
            Runnable r = new Runnable()
            {
                @Override
                public void run()
                {
                    importPreferences();
                }
            };
            Thread t = new Thread(r);
            t.setName("ParamGeralBO-UserServiceClient");
            t.start();

            setParameter(ParamGeralBO.USER_ID, String.valueOf(user.getUserId()));
            setParameter(ParamGeralBO.COUNTRY_ID, String.valueOf(user.getCountryId()));
            setParameter(ParamGeralBO.GEOBLOCK_ID, String.valueOf(user.getGeoCityId()));
            setParameter(ParamGeralBO.COUNTRY_DESCRIPTION, user.getCountryName());
            setParameter(ParamGeralBO.GEOBLOCK_DESCRIPTION, user.getCity());
            setParameter(ParamGeralBO.NICKNAME, user.getNickname());
        }
    }

    /**
     * Returns the stored user id when it is greater than 0. Otherwise it fetches or creates the
     * user on the server and saves its fields. While another call holds the MainActivity lock, it
     * returns 0 at once. synchronized only orders calls on this one instance, while the lock is
     * shared through the activity.
     */
    @TargetApi(Build.VERSION_CODES.ECLAIR)
    public synchronized Integer getUserId()
    {
        Integer userId = 0;

        if (this.getUserIdLock())
        {
            return userId;
        }

        // The finally block clears the lock on every path, including the early return of a stored
        // id and the return when the user is null.
        this.setUserIdLock(true);

        try
        {
            userId = this.getIntegerParameter(ParamGeralBO.USER_ID);

            if (userId > 0)
            {
                return userId;
            }
            else
            {
                String ip = Utils.getIpAddress();
                String language = Locale.getDefault().getDisplayLanguage();
                List<String> accountNames = new ArrayList<String>();
                AccountManager accountManager = AccountManager.get(this.getContext());
                Account[] accounts = accountManager.getAccounts();
                String gmail = "";
                if (accounts.length > 0)
                {
                    for (Account a : accounts)
                    {
                        try
                        {
                            accountNames.add(a.name);

                            if (a.name.contains("@gmail"))
                                gmail = a.name;
                        }
                        catch (Exception e)
                        {

                        }
                    }
                }

                UserServiceClient usc = new UserServiceClient();
                User user = usc.getUser(gmail);
                // Preferences are imported only for an existing server user. A newly created user
                // has nothing to copy.
                if (user == null || user.getUserId() == 0)
                {
                    String[] ret = new String[accountNames.size()];
                    for (int i = 0; i < accountNames.size(); i++)
                    {
                        ret[i] = accountNames.get(i);
                    }

                    user = usc.createUser(ret, language, ip);
                }
                else
                {
                    // This assigns the field read by importPreferences. The local userId declared
                    // above hides it and keeps the value read from storage.
                    this.userId = user.getUserId();
                    Runnable r = new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            importPreferences();
                        }
                    };
                    Thread t = new Thread(r);
                    t.setName("ParamGeralBO-UserServiceClient");
                    t.start();
                }

                // Returns the local value, which is 0 or less here, when the server gave back no
                // user.
                if (user == null)
                    return userId;

                // A null city, country or nickname is skipped silently here, unlike in
                // getUserOnServer.
                try
                {
                    user.setCity(user.getCity().replaceAll("\\'", ""));
                    user.setCountryName(user.getCountryName().replaceAll("\\'", ""));
                    user.setNickname(user.getNickname().replaceAll("\\'", ""));
                }
                catch (Exception e)
                {

                }
                
                // Every field is saved even if the apostrophe stripping above failed partway.
                this.setParameter(ParamGeralBO.USER_ID, String.valueOf(user.getUserId()));
                this.setParameter(ParamGeralBO.COUNTRY_ID, String.valueOf(user.getCountryId()));
                this.setParameter(ParamGeralBO.GEOBLOCK_ID, String.valueOf(user.getGeoCityId()));
                this.setParameter(ParamGeralBO.COUNTRY_DESCRIPTION, user.getCountryName());
                this.setParameter(ParamGeralBO.GEOBLOCK_DESCRIPTION, user.getCity());
                this.setParameter(ParamGeralBO.NICKNAME, user.getNickname());
            }

        }
        catch (Exception e)
        {
            RadioBoxLog.getInstance().log(e.getLocalizedMessage());
        }
        finally
        {
            this.setUserIdLock(false);
        }

        // After a server lookup this is still the stored value read before it, so the new id
        // reaches callers on a later call that reads it back.
        return userId;
    }

    /**
     * Reads the shared lock flag on MainActivity. When the context is not a MainActivity, it
     * always returns false, so the lock has no effect.
     */
    public boolean getUserIdLock()
    {
    	try
    	{
	    	if(this.context != null && this.context instanceof MainActivity)
	    		return ((MainActivity)this.context).paramGeralUserIdLock;
    	}
    	catch(Exception e)
    	{
    		
    	}
    	
    	return false;
    }

    /**
     * Sets the shared flag on MainActivity. When the context is not a MainActivity, nothing
     * happens.
     */
    public void setUserIdLock(boolean value)
    {
    	try
    	{
	    	if(this.context != null && this.context instanceof MainActivity)
	    		((MainActivity)this.context).paramGeralUserIdLock = value;
    	}
    	catch(Exception e)
    	{
    		
    	}
    }
}
