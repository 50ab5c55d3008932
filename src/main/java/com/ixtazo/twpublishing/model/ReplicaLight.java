/*
 * Holds replica-light settings as the strings they arrive in, with getters that convert each one
 * to a boolean, int or long on every call. Setters store the text unchecked, so a bad value shows
 * up only when its getter runs.
 */
package com.ixtazo.twpublishing.model;

public class ReplicaLight {

    public String AndroidUseReplicaLight;

    /**
     * Only the exact text "1" gives true; null, "true" or " 1" give false.
     */
    public boolean getAndroidUseReplicaLight() {
        if(AndroidUseReplicaLight != null && AndroidUseReplicaLight.equals("1")){
            return true;
        }else{
            return false;
        }
    }

    public void setAndroidUseReplicaLight(String androidUseReplicaStr){
        this.AndroidUseReplicaLight = androidUseReplicaStr;
    }

    public String AndroidConnectionKilobitsPerSecond;

    /**
     * Null gives 0 and "64" gives 64. Any text that Integer.parseInt rejects, such as "", "12.5"
     * or " 64", throws NumberFormatException.
     */
    public int getAndroidConnectionKilobitsPerSecond(){
        if(AndroidConnectionKilobitsPerSecond!=null){
            return Integer.parseInt(AndroidConnectionKilobitsPerSecond);
        }else{
            return 0;
        }
    }

    public void setAndroidConnectionKilobitsPerSecond(String androidConnectionKilobitsPerSecondStr){
        this.AndroidConnectionKilobitsPerSecond = androidConnectionKilobitsPerSecondStr;
    }

    public String AndroidConnectionTimeIntervalSeconds;

    /**
     * Same null-to-0 rule. Long.valueOf throws NumberFormatException on non-numeric text, and the
     * boxed result is unboxed on return.
     */
    public long getAndroidConnectionTimeIntervalSeconds() {
        if(AndroidConnectionTimeIntervalSeconds!=null){
            return Long.valueOf(AndroidConnectionTimeIntervalSeconds);
        }else{
            return 0;
        }
    }

    public void setAndroidConnectionTimeIntervalSeconds(String androidConnectionTimeIntervalSecondsStr) {
        this.AndroidConnectionTimeIntervalSeconds = androidConnectionTimeIntervalSecondsStr;
    }

    public String AndroidReplicaLightArticleImageWidth;

    /**
     * Same rules as the kilobits getter: null gives 0 and non-numeric text throws.
     */
    public int getAndroidReplicaLightArticleImageWidth(){
        if(AndroidReplicaLightArticleImageWidth!=null){
            return Integer.parseInt(AndroidReplicaLightArticleImageWidth);
        }else{
            return 0;
        }
    }

    public void setAndroidReplicaLightArticleImageWidth(String androidReplicaLightArticleImageWidthStr){
        this.AndroidReplicaLightArticleImageWidth = androidReplicaLightArticleImageWidthStr;
    }

    public String AndroidReplicaLightArticleImageHeight;
    /**
     * Null gives 0; surrounding spaces or non-digits throw NumberFormatException.
     */
    public int getAndroidReplicaLightArticleImageHeight(){
        if(AndroidReplicaLightArticleImageHeight!=null){
            return Integer.parseInt(AndroidReplicaLightArticleImageHeight);
        }else{
            return 0;
        }
    }

    public void setAndroidReplicaLightArticleImageHeight(String androidReplicaLightArticleImageHeightStr){
        this.AndroidReplicaLightArticleImageHeight = androidReplicaLightArticleImageHeightStr;
    }

    public String AndroidReplicaLightWidth;
    /**
     * Parsed on every call, with null mapped to 0.
     */
    public int getAndroidReplicaLightWidth(){
        if(AndroidReplicaLightWidth!=null){
            return Integer.parseInt(AndroidReplicaLightWidth);
        }else{
            return 0;
        }
    }

    public void setAndroidReplicaLightWidth(String androidReplicaLightWidthStr){
        this.AndroidReplicaLightWidth = androidReplicaLightWidthStr;
    }

    public String AndroidReplicaLightHeight;

    /**
     * Same parse rules as the width getter above.
     */
    public int getAndroidReplicaLightHeight(){
        if(AndroidReplicaLightHeight!=null){
            return Integer.parseInt(AndroidReplicaLightHeight);
        }else{
            return 0;
        }
    }

    public void setAndroidReplicaLightHeight(String androidReplicaLightHeightStr){
        this.AndroidReplicaLightHeight = androidReplicaLightHeightStr;
    }
}
