/*
 * Subclasses the shared WeChat entry screen inside this app's wxapi package, where the WeChat SDK
 * expects it.
 */
package com.belvoro.changli.wxapi;

import com.gartetor.weixin.WXEntryActivity2;

public class WXEntryActivity extends WXEntryActivity2 {}
