/*
 * Holds one push notification: title, summary, and extra fields kept as a JSON string. It
 * implements Parcelable so AliPushHelper can put it in a Bundle, and Gson converts it to and from
 * JSON for storage in SharedPreferences.
 */
package org.cocos2dx.cpp.ali;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.GsonBuilder;

import java.util.Map;

/**
 * 阿里云推送消息实体
 */

public class AliPushMessage implements Parcelable {

    /**
     * Android uses this to rebuild instances when reading the parcel back, for example from the
     * Bundle in AliPushHelper's handler.
     */
    public static final Parcelable.Creator<AliPushMessage> CREATOR = new AliPushMessageCreator();
    private String title;
    private String summary;
    private String extraMap;

    /**
     * Fields are read in the same order writeToParcel writes them: title, summary, then extraMap.
     * Changing one order without the other mixes up the fields.
     */
    AliPushMessage(Parcel parcel) {
        this.title = parcel.readString();
        this.summary = parcel.readString();
        this.extraMap = parcel.readString();
    }

    public AliPushMessage(String t, String s, String e) {
        this.title = t;
        this.summary = s;
        this.extraMap = e;
    }

    /**
     * The map is converted to a JSON string with Gson; a null map leaves extraMap null.
     */
    public AliPushMessage(String t, String s, Map<String, String> jsonObject) {
        this.title = t;
        this.summary = s;
        if (jsonObject != null) {
            this.extraMap = new GsonBuilder().create().toJson(jsonObject);
        } else
            this.extraMap = null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getExtraMap() {
        return extraMap;
    }

    public String getSummary() {
        return summary;
    }

    public String getTitle() {
        return title;
    }

    public void setExtraMap(String extraMap) {
        this.extraMap = extraMap;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public String toString() {
        return "AliPushMessage{" +
                "title='" + title + '\'' +
                ", summary='" + summary + '\'' +
                ", extraMap='" + extraMap + '\'' +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in the Parcel constructor.
        dest.writeString(this.title);
        dest.writeString(this.summary);
        dest.writeString(this.extraMap);
    }
}
