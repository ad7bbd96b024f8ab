package com.calvavia.anyalltaxi.jejuvip.util;

/**
 * Fixed values shared by the screens and the network code. The hosts and the photo server's
 * account are settings read here once, from system properties, with the app's own values as
 * defaults.
 */
public class Finals {
	public static final String CENTERNAME = "한빛운수";

	// Request codes of Runs
	public static final int REQUEST_PHONEBOOK = 11;
	public static final int REQUEST_SMS = 12;

	// Label of a call by CallDto.res: 0 waiting, 1 answered, 2 running, 3 done, 4 cancelled
	public static final String[] resStr = {"접수", "배차", "운행", "완료", "취소"};

	// Hosts
	public static final String DISPATCH_HOST = System.getProperty("dispatch.host", "dispatch.example");
	public static final String FTP_HOST = System.getProperty("ftp.host", "203.0.113.10");
	public static final String FTP_USER = System.getProperty("ftp.user", "ftpuser");
	public static final String FTP_PASSWORD = System.getProperty("ftp.password", "FTP_PASSWORD_PLACEHOLDER");
	public static final String PLACE_URL = System.getProperty("place.url", "http://203.0.113.10:8000");
	public static final String MAP_URL = System.getProperty("map.url", "https://m.map.kakao.com");
	public static final String UPDATE_URL = System.getProperty("update.url", "http://updates.example:10030");
}
