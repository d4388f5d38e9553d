/*
 * Holds three Strings, profileId, profile and keyWord, each set and read unchanged through its
 * accessor, with no link enforced between an id and its profile text.
 */
package com.welravex.app.http.bean;

public class ModelDetailBean {

    private String profileId;
    private String profile;
    private String keyWord;


    public String getKeyWord() {
        return keyWord;
    }

    public String getProfile() {
        return profile;
    }

    public String getProfileId() {
        return profileId;
    }

    public void setKeyWord(String keyWord) {
        this.keyWord = keyWord;
    }

    public void setProfile(String profile) {
        this.profile = profile;
    }

    public void setProfileId(String profileId) {
        this.profileId = profileId;
    }

    /**
     * Quotes all three values, so unset fields print as 'null'.
     */
    @Override
    public String toString() {
        return "ServerModelBean{" +
                "profileId='" + profileId + '\'' +
                ", profile='" + profile + '\'' +
                ", keyWord='" + keyWord + '\'' +
                '}';
    }
}
