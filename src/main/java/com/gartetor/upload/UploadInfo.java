package com.gartetor.upload;

/** A file upload a page asked for (CLIENT_PROXY_UPLOADFILE), waiting for the user to choose the file. */
public class UploadInfo {

	private String uuid;
	private String url;
	private String acceptType;
	private String fileName;
	private String textJsonFiled;
	private String headJson;

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setAcceptType(String acceptType) {
		this.acceptType = acceptType;
	}

	/** Form field name of the file. */
	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	/** Extra form fields as a JSON object. */
	public String getTextJsonFiled() {
		return textJsonFiled;
	}

	public void setTextJsonFiled(String textJsonFiled) {
		this.textJsonFiled = textJsonFiled;
	}

	/** Extra request headers as a JSON object. */
	public String getHeadJson() {
		return headJson;
	}

	public void setHeadJson(String headJson) {
		this.headJson = headJson;
	}
}
