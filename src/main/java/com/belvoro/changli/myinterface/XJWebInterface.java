/*
 * Public static, non-final string fields hold the web addresses for library search, news, service
 * updates and reading pages, so code elsewhere can read or reassign them at runtime.
 */
package com.belvoro.changli.myinterface;

public class XJWebInterface {
	public static String XJ_GCCX = "http://203.0.113.1:8081/sms/opac/search/showiphoneSearch.action";

	/**双功英语
	 * */
	public static String XJ_SGYY = "https://special.course.example/mobile/mooc/tocourse/201145215";

	/**文化乐园
	 * */
	public static  String XJ_WHLY = "http://www.culture-park.example/wap/";

	public static  String XJ_SJDZT = "http://zhuanti.hebnews.cn/node_144293.htm";
	
	/**图书馆馆讯简报
	 * */
	public static  String XJ_News = "http://203.0.113.2:8080/sms/opac/news/showNewsList.action?type=1&xc=3&pageSize=20";
	
	/**图书馆动态
	 * */
	public static  String XJ_Service = "http://203.0.113.2:8080/sms/opac/news/showNewsList.action?type=6&xc=3&pageSize=20";
	
	public static  String XJ_TZGG = "http://mc.m.reading.example/weixin/customize_showListBySnatch.jspx?uuid=5799bb13edc07723664b3356";
}
