/*
 * Gives the app one shared point for reading and writing OrmLite entities in the local database.
 * Every method borrows the DatabaseHelper from OpenHelperManager with the app-wide context, gets
 * the DAO for the entity class, does its work and releases the helper in finally, so each acquire
 * is paired with a release. Errors are printed and reported as -1 or null instead of being thrown.
 * The list writers put their writes in one SQLite transaction, and the user methods treat the
 * first UserData row as the logged-in user.
 */
package com.xd.ctb.database;

import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.xd.ctb.AppContext;
import com.xd.ctb.entity.UserData;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * @Title: EntityDao.java 
 * @Package com.xd.ctb.database 
 * @Description: 数据库操作基础类
 */
public class EntityDao{
	
	/**
	 * Filled lazily by getInstance; it holds no other state, since each call fetches its own
	 * helper.
	 */
	private static EntityDao entityDao;
	
	private EntityDao() {
		
	}
	/** 获取单例*/
	public static EntityDao getInstance(){
		if(entityDao==null){
			entityDao = new EntityDao();
		}
		return entityDao;
	}
	
	
	/// Base方法
	
	/**
	 * 写入一个Bean
	 * @param data：要写入的实体类
	 * @return 影响的行数（0或1），-1为错误
	 */
	public int createOrUpdate(Serializable data) {
		DatabaseHelper helper = 
		OpenHelperManager.getHelper(AppContext.context,
		DatabaseHelper.class);
		int result = -1;
		try {
			@SuppressWarnings("unchecked")
			Dao<Serializable, Integer> dao = (Dao<Serializable, Integer>) helper.getDao(data.getClass());
			Dao.CreateOrUpdateStatus status = dao.createOrUpdate(data);
			// 1 when a row was created or updated; -1 remains only when an SQLException was
			// caught.
			result = status.getNumLinesChanged();
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			OpenHelperManager.releaseHelper();
		}
		return result;
	}
	
	
	
	
	/**
	 * 建立对象列表
	 * @param data：要写入的实体类表（只能是一种数据类型的列表，不能混插）
	 */
	public void createListByInteger(ArrayList<? extends Serializable> data) {
		DatabaseHelper helper = OpenHelperManager.getHelper(
				AppContext.context,
				DatabaseHelper.class);
		SQLiteDatabase db = helper.getWritableDatabase();
		// The transaction makes the loop all-or-nothing: success is marked only after every row is
		// written, so an SQLException midway rolls back the earlier rows when endTransaction runs.
		db.beginTransaction(); // 手动设置开始事务
		try {
			// A null or empty list never marks success, so endTransaction just closes an empty
			// transaction.
			if(data!=null&&data.size()!=0){
				@SuppressWarnings("unchecked")
				Dao<Serializable, Integer> dao = (Dao<Serializable, Integer>) helper.getDao(data.get(0).getClass());
				for (Serializable td : data) {
					dao.createOrUpdate(td);
				}
				db.setTransactionSuccessful(); // 设置事务成功完成
			}
		} catch (java.sql.SQLException e) {
			e.printStackTrace();
		} finally {
			db.endTransaction(); // 处理完成
			OpenHelperManager.releaseHelper();
		}
	}

	/**
	 * 写入对象列表
	 * @param data：要写入的实体类表（只能是一种数据类型的列表，不能混插）
	 * */
	public void createListByString(ArrayList<? extends Serializable> data) {
		DatabaseHelper helper = OpenHelperManager.getHelper(
				AppContext.context,
				DatabaseHelper.class);
		SQLiteDatabase db = helper.getWritableDatabase();
		db.beginTransaction(); // 手动设置开始事务
		try {
			if(data!=null&&data.size()!=0){
				@SuppressWarnings("unchecked")
				Dao<Serializable, Integer> dao = (Dao<Serializable, Integer>) helper.getDao(data.get(0).getClass());
				for (Serializable td : data) {
					dao.createOrUpdate(td);
				}
				db.setTransactionSuccessful(); // 设置事务成功完成
			}
		} catch (java.sql.SQLException e) {
			e.printStackTrace();
		} finally {
			db.endTransaction(); // 处理完成
			OpenHelperManager.releaseHelper();
		}
	}

	/**
	 * 查询指定对象所有数据
	 * @param tClass: 实体类
	 * @return 实体类所有数据的列表 null为错误
	 */
	public <T> List<T> queryForAllByInteger(Class<T> tClass) {
		DatabaseHelper helper = OpenHelperManager.getHelper(
			AppContext.context,
			DatabaseHelper.class);
		List<T> result = null;
		try {
			Dao<T, Integer> dao = helper.getDao(tClass);
			// An empty table gives an empty list; null comes back only after a caught exception.
			result = dao.queryForAll();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			OpenHelperManager.releaseHelper();
		}
		return result;
	}
	
	/**
	 * 查询指定对象所有数据
	 * @param tClass: 实体类
	 * @return 实体类所有数据的列表 null为错误
	 */
	public <T> List<T> queryForAllByString(Class<T> tClass) {
		DatabaseHelper helper = OpenHelperManager.getHelper(
			AppContext.context,
			DatabaseHelper.class);
		List<T> result = null;
		try {
			Dao<T, Integer> dao = helper.getDao(tClass);
			result = dao.queryForAll();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			OpenHelperManager.releaseHelper();
		}
		return result;
	}
	
	
	/**
	 * 删除并清空表中所有数据
	 * @param tClass: 实体类
	 * @return 删除的行数，-1为错误
	 */
	public <T> int deleteAll(Class<T> tClass) {
		DatabaseHelper helper = OpenHelperManager.getHelper(
			AppContext.context,
			DatabaseHelper.class);
		int result = -1;
		try {
			Dao<T, Integer> dao = helper.getDao(tClass);
			// Loads every row, then deletes them as one collection, so the result is the number of
			// rows loaded and removed.
			result = dao.delete(dao.queryForAll());
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			OpenHelperManager.releaseHelper();
		}
		return result;
	}
	
	/// User方法
	
	/**
	 * 获取用户信息
	 * @return UserData 用户数据
	 */
	public UserData getUserData() {
		DatabaseHelper helper = OpenHelperManager.getHelper(
			AppContext.context,
			DatabaseHelper.class);
		UserData result = null;
		try {
			Dao<UserData, Integer> dao = helper.getDao(UserData.class);
			// Takes the first row with no ordering, so with several stored users the choice rests
			// on SQLite's row order.
			result = dao.queryBuilder().queryForFirst();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			OpenHelperManager.releaseHelper();
		}
		return result;
	}
	
	public int getUserId(){
		UserData userData = getUserData();
		// -1 covers both no stored user and a failed query, as getUserData returns null for
		// either.
		return userData==null ? -1 : userData.getUser_id();
	}
	
	/**
	 * 用户登出，删除数据库本地用户信息
	 * @return 删除的行数，-1为错误
	 */
	public int deleteUserData(){
		DatabaseHelper helper = OpenHelperManager.getHelper(
		AppContext.context,
		DatabaseHelper.class);
		int result = -1;
		try {
			Dao<UserData, Integer> dao = helper.getDao(UserData.class);
			// Deletes only the first row, the same one getUserData returns.
			UserData userData = dao.queryBuilder().queryForFirst();
			result = dao.delete(userData);
		 } catch (SQLException e) {
			  e.printStackTrace();
		 }finally{
			 OpenHelperManager.releaseHelper();
		 }
		return result;
	}
}
