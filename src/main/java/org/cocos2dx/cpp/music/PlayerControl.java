package org.cocos2dx.cpp.music;

// Marker interface implemented by the service binder.
interface PlayerControl {
}
