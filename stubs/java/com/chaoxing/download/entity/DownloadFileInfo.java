// Stands in for Chaoxing's SDK download record (com.chaoxing.download.entity.DownloadFileInfo).
package com.chaoxing.download.entity;

public class DownloadFileInfo {

	private String ssid;
	private String url;

	public DownloadFileInfo(String ssid, String url) {
		this.ssid = ssid;
		this.url = url;
	}

	public String getSsid() {
		return ssid;
	}

	/** The address the book was (last) downloaded from; null when it never was. */
	public String getUrl() {
		return url;
	}
}
