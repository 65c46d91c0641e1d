/*
 * Resolves the app's UI language, limited to "zh" or "en" on first resolution, and stores it in
 * the "mjet_preferences" store under "system_lanuage", with the detected device language kept
 * under "system2_lanuage". getLanguage checks the in-memory cache, then the stored value, and only
 * then falls back to getSystemLanguage, normalizing and saving both values. changeAppLanguage
 * pushes a chosen language into the resource configuration and stores it through saveLanguage,
 * which also refreshes the cache. The broadcast receiver only raises a flag that
 * isSystemLocalChanged reports.
 */
package com.huawei.it.w3m.core.utility;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;

import com.huawei.it.w3m.core.log.LogTool;
import com.huawei.it.w3m.core.system.SystemUtil;

import java.util.Locale;

public class LanguageUtils
{
    private static final String TAG = LanguageUtils.class.getSimpleName();
    
    /**
     * In-memory cache of the resolved language; null or empty means it must be read again from
     * preferences.
     */
    private static String appLanguage;
    
    /**
     * Taken once when the class is initialized, so SystemUtil must already hold the application
     * context by then.
     */
    private static final Context context = SystemUtil.getApplicationContext();

    private static boolean systemLocalChanged;

    public static String getLanguage()
    {
        if (!TextUtils.isEmpty(appLanguage))
        {
            return appLanguage;
        }
        
        SharedPreferences sp =
            context.getSharedPreferences("mjet_preferences", Context.MODE_PRIVATE);
        
        if (null == sp)
        {
            LogTool.e(TAG, "[method: getLanguage ] the sharedPreferences is null.");
        }
        else
        {
            // Assigned even when empty, so the check below still leads to the fallback.
            appLanguage = sp.getString("system_lanuage", "");
            
            if (!TextUtils.isEmpty(appLanguage))
            {
                return appLanguage;
            }
            
            LogTool.e(TAG, "[method: getLanguage ] appLanguage is empty.");
        }
        
        // Example: device locale "fr" with nothing stored gives systemLanguage "fr" and
        // appLanguage "en"; both are written, so later calls hit the cache or the stored value.
        String systemLanguage = getSystemLanguage();
        appLanguage = compareLanguageType(systemLanguage);
        saveLanguage(appLanguage);
        saveSystemLanguage(systemLanguage);
        
        return appLanguage;
    }
    
    public static void saveSystemLanguage(String saveSystemLanguage)
    {
        // An empty value is only logged; it is still written.
        if (TextUtils.isEmpty(saveSystemLanguage))
        {
            LogTool.e(TAG, "[method: saveSystemLanguage ] saveSystemLanguage is null.");
        }
        
        SharedPreferences sp =
            context.getSharedPreferences("mjet_preferences", Context.MODE_PRIVATE);
        
        if (null == sp)
        {
            LogTool.e(TAG, "[method: saveSystemLanguage ] the sharedPreferences is null.");
        }
        else
        {
            SharedPreferences.Editor editor = sp.edit();
            editor.putString("system2_lanuage", saveSystemLanguage);
            editor.commit();
        }
    }

    public static String getSystemLanguage()
    {
        SharedPreferences sp =
            context.getSharedPreferences("mjet_preferences", Context.MODE_PRIVATE);
        
        if (null == sp)
        {
            LogTool.e(TAG, "[method: getSystemLanguage ] the sharedPreferences is null.");
        }
        else
        {
            String systemLanguage = sp.getString("system2_lanuage", "");
            
            if (!TextUtils.isEmpty(systemLanguage))
            {
                return systemLanguage;
            }
            
            LogTool.e(TAG, "[method: getSystemLanguage ] systemLanguage is empty.");
        }
        
        // Last resort: the language code of the current resource locale, returned without being
        // stored here.
        String systemLanguage = context.getResources().getConfiguration().locale.getLanguage();
        return systemLanguage;
    }
    
    private static String compareLanguageType(String currentLanguageType)
    {
        String processLanguage;
        
        // Null, or anything other than "zh" or "en" in any case, becomes "en"; a match keeps its
        // original case, so "ZH" stays "ZH".
        if (currentLanguageType == null || (!currentLanguageType.equalsIgnoreCase("zh")
            && !currentLanguageType.equalsIgnoreCase("en")))
        {
            processLanguage = Locale.ENGLISH.getLanguage();
        }
        else
        {
            processLanguage = currentLanguageType;
        }
        
        return processLanguage;
    }
    
    public static void saveLanguage(String saveLanguage)
    {
        if (TextUtils.isEmpty(saveLanguage))
        {
            LogTool.e(TAG, "[method: saveLanguage ] saveLanguage is null.");
        }
        
        SharedPreferences sp =
            context.getSharedPreferences("mjet_preferences", Context.MODE_PRIVATE);
        
        if (null == sp)
        {
            LogTool.e(TAG, "[method: saveLanguage ] the sharedPreferences is null.");
        }
        else
        {
            SharedPreferences.Editor editor = sp.edit();
            editor.putString("system_lanuage", saveLanguage);
            editor.commit();
            // The cache is updated only on this branch, that is, only when the preferences object
            // exists.
            appLanguage = saveLanguage;
        }
    }
    
    public static void changeAppLanguage(Context context, String language)
    {
        // sub-method, create kinds of locale from language variable passed in
        if (context != null && !TextUtils.isEmpty(language))
        {
            Resources resources = context.getResources();
            Configuration configuration = resources.getConfiguration();
            // Resets font scaling to the default along with the locale.
            configuration.fontScale = 1.0f;
            
            // Only an exact lowercase "zh" maps to simplified Chinese; other values, including
            // "ZH", go through the Locale constructor.
            if (Locale.SIMPLIFIED_CHINESE.getLanguage().equals(language))
            {
                configuration.locale = Locale.SIMPLIFIED_CHINESE;
            }
            else
            {
                // if it is other language, then just keep
                configuration.locale = new Locale(language);
            }
            
            // apply locale, then save it
            resources.updateConfiguration(configuration, null);
            Resources.getSystem().updateConfiguration(configuration, resources.getDisplayMetrics());
            
            // Saves the locale's normalized language code rather than the raw argument, so "EN" is
            // saved as "en".
            saveLanguage(configuration.locale.getLanguage());
        }
    }

    public static boolean isZh()
    {
        // Case-insensitive, so a stored "ZH" also counts as Chinese.
        return "zh".equalsIgnoreCase(getLanguage());
    }

    public static boolean isSystemLocalChanged()
    {
        return systemLocalChanged;
    }

    public static class LocalChangeReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(final Context context, final Intent intent)
        {
            // This is the only assignment to the flag, and it only ever sets it to true.
            systemLocalChanged = true;
        }
    }
}
