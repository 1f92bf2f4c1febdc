package com.gartetor.document;

import android.os.Parcel;
import android.os.Parcelable;

/** What a web viewer opens and how: the page, its title bar and buttons, and what a page's link asks for. */
public class WebViewerParams implements Parcelable {

	private String url;
	private String title;
	private String html;
	private String content;
	private String imgUrl;
	private String action;
	private String homeAction;
	private String homeBroadcastAction;
	/** 1: show the title bar. */
	private int useClientTool = 1;
	/** 1: show the home button after the first page. */
	private int showWebHomeBtn;
	/** 0: show the back button on the first page, 1: hide it. */
	private int showBackBtnOnFrontPage;
	/** 0: show the home button on the first page, 1: hide it. */
	private int showWebHomeBtnOnFrontPage;
	/** 1: the page needs a signed-in user. */
	private int checkLogin;
	/** 0: in this page, 1: in a new viewer, 2: in the system browser. */
	private int loadType;
	private int favoritesType;
	private boolean scalability;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getHtml() {
		return html;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public String getAction() {
		return action;
	}

	public String getHomeAction() {
		return homeAction;
	}

	public void setHomeAction(String homeAction) {
		this.homeAction = homeAction;
	}

	public String getHomeBroadcastAction() {
		return homeBroadcastAction;
	}

	public void setHomeBroadcastAction(String homeBroadcastAction) {
		this.homeBroadcastAction = homeBroadcastAction;
	}

	public int getUseClientTool() {
		return useClientTool;
	}

	public void setUseClientTool(int useClientTool) {
		this.useClientTool = useClientTool;
	}

	public int getShowWebHomeBtn() {
		return showWebHomeBtn;
	}

	public void setShowWebHomeBtn(int showWebHomeBtn) {
		this.showWebHomeBtn = showWebHomeBtn;
	}

	public int getShowBackBtnOnFrontPage() {
		return showBackBtnOnFrontPage;
	}

	public int getShowWebHomeBtnOnFrontPage() {
		return showWebHomeBtnOnFrontPage;
	}

	public int getCheckLogin() {
		return checkLogin;
	}

	public void setCheckLogin(int checkLogin) {
		this.checkLogin = checkLogin;
	}

	public int getLoadType() {
		return loadType;
	}

	public void setLoadType(int loadType) {
		this.loadType = loadType;
	}

	public int getFavoritesType() {
		return favoritesType;
	}

	public void setFavoritesType(int favoritesType) {
		this.favoritesType = favoritesType;
	}

	public boolean isScalability() {
		return scalability;
	}

	public void setScalability(boolean scalability) {
		this.scalability = scalability;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(url);
		dest.writeString(title);
		dest.writeString(html);
		dest.writeString(content);
		dest.writeString(imgUrl);
		dest.writeString(action);
		dest.writeString(homeAction);
		dest.writeString(homeBroadcastAction);
		dest.writeInt(useClientTool);
		dest.writeInt(showWebHomeBtn);
		dest.writeInt(showBackBtnOnFrontPage);
		dest.writeInt(showWebHomeBtnOnFrontPage);
		dest.writeInt(checkLogin);
		dest.writeInt(loadType);
		dest.writeInt(favoritesType);
		dest.writeInt(scalability ? 1 : 0);
	}

	public static final Parcelable.Creator<WebViewerParams> CREATOR = new Parcelable.Creator<WebViewerParams>() {

		@Override
		public WebViewerParams createFromParcel(Parcel in) {
			WebViewerParams p = new WebViewerParams();
			p.url = in.readString();
			p.title = in.readString();
			p.html = in.readString();
			p.content = in.readString();
			p.imgUrl = in.readString();
			p.action = in.readString();
			p.homeAction = in.readString();
			p.homeBroadcastAction = in.readString();
			p.useClientTool = in.readInt();
			p.showWebHomeBtn = in.readInt();
			p.showBackBtnOnFrontPage = in.readInt();
			p.showWebHomeBtnOnFrontPage = in.readInt();
			p.checkLogin = in.readInt();
			p.loadType = in.readInt();
			p.favoritesType = in.readInt();
			p.scalability = in.readInt() == 1;
			return p;
		}

		@Override
		public WebViewerParams[] newArray(int size) {
			return new WebViewerParams[size];
		}
	};
}
