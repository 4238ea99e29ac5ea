/*
 * Wraps a Context so that its resources use the locale saved in AppSession. wrapWithLocale applies
 * the saved locale to the JVM default and to a new configuration context, then wraps the result.
 * When no locale is saved, the original context is wrapped unchanged.
 */
package com.galberia.config;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;

import com.galberia.core.AppSession;

import java.util.Locale;

public class LocaleContextWrapper extends ContextWrapper {


    public LocaleContextWrapper(Context base) {
        super(base);
    }

    public static ContextWrapper wrapWithLocale(Context oldContext) {
        // This Configuration comes from the old context's resources and is changed in place before
        // a new context is created from it.
        Configuration config = oldContext.getResources().getConfiguration();
        Locale savedLocale = AppSession.getInstance().getLocale(oldContext);
        if(savedLocale != null) {
            Locale.setDefault(savedLocale);
            setConfigurationLocale(config, savedLocale);
            oldContext = oldContext.createConfigurationContext(config);
        }
        return new LocaleContextWrapper(oldContext);
    }

    public static void setConfigurationLocale(Configuration config, Locale locale) {
        config.setLocale(locale);
    }
}
