// Stands in for Chaoxing's SDK video list loader (com.chaoxing.video.parser.XmlParserFactory): downloads a video
// list XML (<result><series serid title cover speaker/>...</result>) and parses it.
package com.chaoxing.video.parser;

import android.util.Xml;

import com.chaoxing.video.document.VideoSeriesInfo;
import com.chaoxing.video.util.L;

import org.xmlpull.v1.XmlPullParser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class XmlParserFactory {

	private static final int RESPONSE_OK = 0;
	private static final int RESPONSE_INIT_FAILED = -1;
	private static final int RESPONSE_DOWNLOAD_FAILED = 1;
	private static final int RESPONSE_ZERO_LENGTH = 2;
	private static final int RESPONSE_PARSE_FAILED = 3;

	private int response = RESPONSE_INIT_FAILED;
	private byte[] data;

	public void getRequestFile(String url) {
		URL u;
		try {
			u = new URL(url);
		} catch (Exception e) {
			response = RESPONSE_INIT_FAILED;
			return;
		}
		try {
			HttpURLConnection conn = (HttpURLConnection) u.openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			try {
				if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
					response = RESPONSE_DOWNLOAD_FAILED;
					return;
				}
				InputStream in = conn.getInputStream();
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buf = new byte[4096];
				int n;
				while ((n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
				}
				in.close();
				data = out.toByteArray();
				response = data.length == 0 ? RESPONSE_ZERO_LENGTH : RESPONSE_OK;
			} finally {
				conn.disconnect();
			}
		} catch (Exception e) {
			L.e("download %s failed: %s", url, e);
			response = RESPONSE_DOWNLOAD_FAILED;
		}
	}

	public int getResponse() {
		return response;
	}

	public ArrayList<VideoSeriesInfo> parseCategoryVideoXML() {
		if (data == null) {
			return null;
		}
		ArrayList<VideoSeriesInfo> list = new ArrayList<VideoSeriesInfo>();
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(new ByteArrayInputStream(data), "UTF-8");
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				if (event == XmlPullParser.START_TAG && parser.getName().equals("series")) {
					VideoSeriesInfo info = new VideoSeriesInfo();
					info.setSerid(parser.getAttributeValue(null, "serid"));
					info.setTitle(parser.getAttributeValue(null, "title"));
					info.setCover(parser.getAttributeValue(null, "cover"));
					info.setSpeaker(parser.getAttributeValue(null, "speaker"));
					list.add(info);
				}
			}
		} catch (Exception e) {
			L.e("parse video list failed: %s", e);
			response = RESPONSE_PARSE_FAILED;
			return null;
		}
		return list;
	}
}
