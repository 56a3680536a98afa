/*
 * Holds a download manifest filled by key-mapped fields. It carries a target class name and a list
 * of archive entries, and each entry pairs a download URL with the file name to save it under. The
 * @JsonName values give the JSON keys, so "zips" fills zipList.
 */
package com.solvoza.mod.download.data;

import java.util.List;

import rock.paper.scissors.download.JsonName;

public final class DownloadManifest {
  
  @JsonName("className")
  private String className;
  
  @JsonName("zips")
  private List<DownloadData> zipList;
  
  public String getClassName() {
    return className;
  }
  
  public List<DownloadData> getZipList() {
    return zipList;
  }
  
  public void setClassName(String className) {
    this.className = className;
  }
  
  public void setZipList(List<DownloadData> zipList) {
    this.zipList = zipList;
  }
  
  /**
   * Static nested class, so entries are created on their own without any outer manifest instance.
   */
  public static class DownloadData {
    
    @JsonName("downloadUrl")
    private String downloadUrl;
    
    @JsonName("targetFileName")
    private String targetFileName;
    
    public String getDownloadUrl() {
      return downloadUrl;
    }
    
    public String getTargetFileName() {
      return targetFileName;
    }
    
    public void setDownloadUrl(String downloadUrl) {
      this.downloadUrl = downloadUrl;
    }
    
    public void setTargetFileName(String targetFileName) {
      this.targetFileName = targetFileName;
    }
  }
}
