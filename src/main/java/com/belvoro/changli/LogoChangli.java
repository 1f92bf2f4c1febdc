package com.belvoro.changli;

import android.content.Intent;
import android.os.Bundle;

import com.gartetor.WebInterfaces;
import com.gartetor.school.dao.SqliteAreaDao;
import com.gartetor.school.dao.SqliteSchoolsDao;
import com.gartetor.school.document.AreaInfo;
import com.gartetor.school.document.SchoolInfo;
import com.gartetor.ui.Logo;

public class LogoChangli extends Logo {
	
	private static final int cityId = 1;
	private SqliteSchoolsDao schoolsDao;
	private SqliteAreaDao areaDao;
	
	protected void onCreate(Bundle savedInstanceState) {
		schoolsDao = SqliteSchoolsDao.getInstance(getApplicationContext());
		areaDao = SqliteAreaDao.getInstance(getApplicationContext());
		super.onCreate(savedInstanceState);
	}

	private void insertSchoolInfo() {
		SchoolInfo info = new SchoolInfo(
				Integer.parseInt(getResources().getString(R.string.school_id)),
				getResources().getString(R.string.app_title), "", "", "",
				Integer.parseInt(getResources().getString(R.string.area_id)), cityId, "", "", "", "", 0);
		schoolsDao.insertOrUpdate(info);
		
		AreaInfo info2 = new AreaInfo(Integer.parseInt(getResources().getString(R.string.area_id)), "", getResources().getString(R.string.app_title),
				WebInterfaces.DOMAIN, WebInterfaces.BOOK_DOMAIN, WebInterfaces.ENG_DOMAIN,
				WebInterfaces.JOUR_DOMAIN, WebInterfaces.NP_DOMAIN,
				WebInterfaces.QW_DOMAIN, WebInterfaces.WAP_DOMAIN);
		areaDao.insertOrUpdate(info2);
	}

	protected void updateSchools() {
		if(!schoolsDao.exist(Integer.parseInt(getResources().getString(R.string.school_id))) || !areaDao.exist(Integer.parseInt(getResources().getString(R.string.area_id)))){
			insertSchoolInfo();
		}
	}
	
	protected Intent getMainIntent() {
		return new Intent(this, ChangliMainActivity.class);
	}
	
}
