/*
 * Handler subclass holding a MusicContext; its handleMessage override takes no action on any
 * message it receives.
 */
package org.cocos2dx.cpp.music;

import android.os.Handler;
import android.os.Message;

class ContextHandler extends Handler {
    
    private final MusicContext context;

    ContextHandler(MusicContext context) {
        this.context = context;
    }

    @Override
    public void handleMessage(Message message){
    }
    
}
