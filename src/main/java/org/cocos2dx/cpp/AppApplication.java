/*
 * Installs multidex support as soon as the base context attaches, before other app code runs, then
 * starts the push cloud channel in onCreate through AliPushHelper.
 */
package org.cocos2dx.cpp;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;

import org.cocos2dx.cpp.ali.AliPushHelper;

public class AppApplication extends Application {
	public final String TAG = AppApplication.class.getSimpleName();
	 @Override
	    protected void attachBaseContext(Context base) {
	        super.attachBaseContext(base);
	        MultiDex.install(this);
	    }

    @Override
    public void onCreate() {
        super.onCreate();
        AliPushHelper.initCloudChannel(this);
    }
    

}
