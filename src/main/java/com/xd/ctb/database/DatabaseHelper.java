/*
 * Opens the SQLite file ctb.db at schema version 1 through OrmLite and, on first creation, builds
 * one table each for the user, member card and car entity classes; the upgrade hook is empty, so
 * raising the version leaves existing tables untouched.
 */
package com.xd.ctb.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.xd.ctb.entity.CarData;
import com.xd.ctb.entity.MemberCardData;
import com.xd.ctb.entity.UserData;

/**
 * @Title: DatabaseHelper.java 
 * @Package com.xd.ctb.database 
 * @Description: 数据库操作类
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

	public DatabaseHelper(Context context) {
		super(context, "ctb.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase database, ConnectionSource source) {
		try {
			// Tables are made in this order; if one throws, the later ones are skipped and the
			// error is only printed.
			TableUtils.createTable(source, UserData.class);
			TableUtils.createTable(source, MemberCardData.class);
			TableUtils.createTable(source, CarData.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, ConnectionSource source, int oldVersion,
			int newVersion) {
		
	}

}
