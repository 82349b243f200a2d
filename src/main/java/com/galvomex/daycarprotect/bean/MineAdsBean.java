/*
 * Mutable holder for one advertisement record: sixteen private fields, each read and written
 * through its own getter and setter, which store and return values with no checks or conversion.
 * Almost every field, times, page and limit included, is a String, so any parsing or ordering is
 * left to callers.
 */
package com.galvomex.daycarprotect.bean;

public class MineAdsBean {
    private String winFrequencyType;
    private String publishTime;
    /**
     * The only primitive field, so it reads 0 until set rather than null.
     */
    private int level;
    private String type;
    private String adImgUrl;
    /**
     * Starts as an empty string, unlike the other String fields, which stay null until their
     * setter runs, so getLinksUrl is non-null unless setLinksUrl is passed null.
     */
    private String linksUrl = "";
    private String adImgName;
    private String urlType;
    private String recallTime;
    private String videoUrl;
    private String createTime;
    /**
     * Kept as text alongside page; whatever number format it holds is not checked here.
     */
    private String limit;
    private String page;
    private String avId;
    private String value;
    private String status;

    /**
     * Setters overwrite the field unconditionally, including with null or an empty string.
     */
    public void setWinFrequencyType(String winFrequencyType){
        this.winFrequencyType = winFrequencyType;
    }
    public String getWinFrequencyType(){
        return this.winFrequencyType;
    }
    public void setPublishTime(String publishTime){
        this.publishTime = publishTime;
    }
    public String getPublishTime(){
        return this.publishTime;
    }
    public void setLevel(int level){
        this.level = level;
    }
    public int getLevel(){
        return this.level;
    }
    public void setType(String type){
        this.type = type;
    }
    public String getType(){
        return this.type;
    }
    public void setAdImgUrl(String adImgUrl){
        this.adImgUrl = adImgUrl;
    }
    public String getAdImgUrl(){
        return this.adImgUrl;
    }
    /**
     * Passing null here undoes the empty-string default of linksUrl.
     */
    public void setLinksUrl(String linksUrl){
        this.linksUrl = linksUrl;
    }
    public String getLinksUrl(){
        return this.linksUrl;
    }
    public void setAdImgName(String adImgName){
        this.adImgName = adImgName;
    }
    public String getAdImgName(){
        return this.adImgName;
    }
    public void setUrlType(String urlType){
        this.urlType = urlType;
    }
    public String getUrlType(){
        return this.urlType;
    }
    public void setRecallTime(String recallTime){
        this.recallTime = recallTime;
    }
    public String getRecallTime(){
        return this.recallTime;
    }
    public void setVideoUrl(String videoUrl){
        this.videoUrl = videoUrl;
    }
    public String getVideoUrl(){
        return this.videoUrl;
    }
    public void setCreateTime(String createTime){
        this.createTime = createTime;
    }
    public String getCreateTime(){
        return this.createTime;
    }
    public void setLimit(String limit){
        this.limit = limit;
    }
    public String getLimit(){
        return this.limit;
    }
    public void setPage(String page){
        this.page = page;
    }
    public String getPage(){
        return this.page;
    }
    public void setAvId(String avId){
        this.avId = avId;
    }
    public String getAvId(){
        return this.avId;
    }
    public void setValue(String value){
        this.value = value;
    }
    public String getValue(){
        return this.value;
    }
    public void setStatus(String status){
        this.status = status;
    }
    public String getStatus(){
        return this.status;
    }

}
