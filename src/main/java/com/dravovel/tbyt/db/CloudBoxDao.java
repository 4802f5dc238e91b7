/*
 * Stores and loads four kinds of record in one SQLite database reached through
 * CloudBoxDatabaseUtil.getInstance(context).getWriteable(): content providers tagged with a device
 * mac, boxes, local music tracks and messages. Each writer packs a model object into ContentValues
 * column by column and inserts, updates or deletes it. Each reader runs a raw query, walks the
 * cursor to rebuild model objects through their setters, and closes the cursor before returning.
 * The methods keep no state of their own; the database handle fetched on each call is all they
 * share. The bulk music import runs on a new thread inside one transaction and reports completion
 * to a Handler the caller passes in.
 */
package com.dravovel.tbyt.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.hzlh.cloudbox.model.SoundBoxState;
import com.dravovel.tbyt.localplay.LocalMusicMode;
import com.dravovel.tbyt.mode.CatogeryItem;
import com.dravovel.tbyt.mycloudbox.MessagePo;

import java.util.ArrayList;
import java.util.List;

/**
 * Every method is static and takes a Context only to reach the shared database helper, so callers
 * use the class name and never need an instance.
 */
public class CloudBoxDao {
	/**
	 * Writes one provider row tagged with devmac, so the same provider can be stored once for each
	 * box. Returns the new row id from SQLiteDatabase.insert, or -1 if the insert fails. The
	 * column mapping is the same as in the two-argument overload, plus DEVICE_MAC.
	 */
	public static long insert_provider(CatogeryItem provider, Context context, String devmac) {
		SQLiteDatabase db = CloudBoxDatabaseUtil.getInstance(context).getWriteable();
		ContentValues cv = new ContentValues();
		cv.put(TableConstants.P_ID, provider.getProviderId());
		cv.put(TableConstants.PROVIDER_CODE, provider.getProviderCode());
		cv.put(TableConstants.PROVIDER_TYPE, provider.getProviderType());
		cv.put(TableConstants.PROVIDER_NAME, provider.getProviderName());
		cv.put(TableConstants.PROVIDER_LOGO, provider.getProviderLogoUrl());

		cv.put(TableConstants.PROVIDER_COLUMNID, provider.getProviderColumnId());
		cv.put(TableConstants.PROVIDER_ISRECOMMEND, provider.getIsRecommend());
		cv.put(TableConstants.PROVIDER_COLUMNTYPE, provider.getColumnType());
		cv.put(TableConstants.PROVIDER_ISFIXED, provider.getIsFixed());

		cv.put(TableConstants.PROVIDER_REMARK, provider.getRemark());
		cv.put(TableConstants.PROVIDER_ANDROIDLOGOMINURL, provider.getAndroidLogoMinUrl());
		cv.put(TableConstants.PROVIDER_ANDROIDLOGOURL, provider.getAndroidLogoUrl());
		cv.put(TableConstants.PROVIDER_ANDROIDLOGOMAXURL, provider.getAndroidLogoMaxUrl());
		cv.put(TableConstants.PROVIDER_LOGOH, provider.getLogoH());

		cv.put(TableConstants.PROVIDER_ANDROIDLOGOH, provider.getAndroidLogoH());
		cv.put(TableConstants.PROVIDER_ANDROIDLOGOMINH, provider.getAndroidLogoMinH());
		cv.put(TableConstants.PROVIDER_ANDROIDLOGOMAXH, provider.getAndroidLogoMaxH());
		cv.put(TableConstants.PROVIDER_SERIALNUM, provider.getSerialNum());
		cv.put(TableConstants.DEVICE_MAC, devmac);
		System.out.println("&&&&&&&&&&==" + provider.toString());
		return db.insert(TableConstants.TABLE_PROVIDER, null, cv);
	}
	
	/**
	 * Same column mapping as the overload above, but DEVICE_MAC is left out of the values, so the
	 * stored devmac is whatever the table gives a column that is not supplied. The devmac-filtered
	 * readers below match such a row only if that value equals the mac they are passed.
	 */
	public static long insert_provider(CatogeryItem provider, Context context) {
		SQLiteDatabase db = CloudBoxDatabaseUtil.getInstance(context).getWriteable();
		ContentValues cv = new ContentValues();
		cv.put(TableConstants.P_ID, provider.getProviderId());
		cv.put(TableConstants.PROVIDER_CODE, provider.getProviderCode());
		cv.put(TableConstants.PROVIDER_TYPE, provider.getProviderType());
		cv.put(TableConstants.PROVIDER_NAME, provider.getProviderName());
		cv.put(TableConstants.PROVIDER_LOGO, provider.getProviderLogoUrl());

		cv.put(TableConstants.PROVIDER_COLUMNID, provider.getProviderColumnId());
		cv.put(TableConstants.PROVIDER_ISRECOMMEND, provider.getIsRecommend());
		cv.put(TableConstants.PROVIDER_COLUMNTYPE, provider.getColumnType());
		cv.put(TableConstants.PROVIDER_ISFIXED, provider.getIsFixed());

		cv.put(TableConstants.PROVIDER_REMARK, provider.getRemark());
		cv.put(TableConstants.PROVIDER_ANDROIDLOGOMINURL, provider.getAndroidLogoMinUrl());
		cv.put(TableConstants.PROVIDER_ANDROIDLOGOURL, provider.getAndroidLogoUrl());
		cv.put(TableConstants.PROVIDER_ANDROIDLOGOMAXURL, provider.getAndroidLogoMaxUrl());
		cv.put(TableConstants.PROVIDER_LOGOH, provider.getLogoH());

		cv.put(TableConstants.PROVIDER_ANDROIDLOGOH, provider.getAndroidLogoH());
		cv.put(TableConstants.PROVIDER_ANDROIDLOGOMINH, provider.getAndroidLogoMinH());
		cv.put(TableConstants.PROVIDER_ANDROIDLOGOMAXH, provider.getAndroidLogoMaxH());
		cv.put(TableConstants.PROVIDER_SERIALNUM, provider.getSerialNum());
		System.out.println("&&&&&&&&&&==" + provider.toString());
		return db.insert(TableConstants.TABLE_PROVIDER, null, cv);
	}

	/** 查询一条内容 */
	public static CatogeryItem queryDb_provider(String providerCode, Context context, String devMac) {
		CatogeryItem item = new CatogeryItem();
		SQLiteDatabase db = CloudBoxDatabaseUtil.getInstance(context).getWriteable();
		// The raw SQL names the code and devmac columns directly, while the writers use
		// TableConstants. Renaming one of those constants therefore means editing this string as
		// well.
		String sql = "select * from provider where  code = ? and devmac=?";
		Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(providerCode), String.valueOf(devMac) });
		if (cursor != null && cursor.getCount()> 0) {
			cursor.moveToFirst();
			// Id, code and type are read with getInt and turned back into text. The returned
			// strings are therefore the numeric form of what is stored, not the raw column text.
			item.setProviderId(String.valueOf(cursor.getInt(cursor.getColumnIndex(TableConstants.P_ID))));
			item.setProviderCode(String.valueOf(cursor.getInt(cursor.getColumnIndex(TableConstants.PROVIDER_CODE))));
			item.setProviderName(cursor.getString(cursor.getColumnIndex(TableConstants.PROVIDER_NAME)));
			item.setProviderLogoUrl(cursor.getString(cursor.getColumnIndex(TableConstants.PROVIDER_LOGO)));
			item.setProviderType(String.valueOf(cursor.getInt(cursor.getColumnIndex(TableConstants.PROVIDER_TYPE))));

			// Wrapping getString in String.valueOf turns a NULL column into the four-letter text
			// "null" rather than a null reference. Name and logo above use getString directly, so
			// they can still come back null.
			item.setProviderColumnId(String.valueOf(cursor.getString(cursor.getColumnIndex(TableConstants.PROVIDER_COLUMNID))));
			item.setIsRecommend(String.valueOf(cursor.getString(cursor.getColumnIndex(TableConstants.PROVIDER_ISRECOMMEND))));
			item.setColumnType(String.valueOf(cursor.getString(cursor.getColumnIndex(TableConstants.PROVIDER_COLUMNTYPE))));
			item.setIsFixed(String.valueOf(cursor.getString(cursor.getColumnIndex(TableConstants.PROVIDER_ISFIXED))));

			item.setRemark(String.valueOf(cursor.getString(cursor.getColumnIndex(TableConstants.PROVIDER_REMARK))));
			item.setAndroidLogoMinUrl(String.valueOf(cursor.getString(cursor.getColumnIndex(TableConstants.PROVIDER_ANDROIDLOGOMINURL))));
			item.setAndroidLogoUrl(String.valueOf(cursor.getString(cursor.getColumnIndex(TableConstants.PROVIDER_ANDROIDLOGOURL))));
			item.setAndroidLogoMaxUrl(String.valueOf(cursor.getString(cursor.getColumnIndex(TableConstants.PROVIDER_ANDROIDLOGOMAXURL))));
			item.setLogoH(cursor.getInt(cursor.getColumnIndex(TableConstants.PROVIDER_LOGOH)));

			item.setAndroidLogoH(cursor.getInt(cursor.getColumnIndex(TableConstants.PROVIDER_ANDROIDLOGOH)));
			item.setAndroidLogoMinH(cursor.getInt(cursor.getColumnIndex(TableConstants.PROVIDER_ANDROIDLOGOMINH)));
			item.setAndroidLogoMaxH(cursor.getInt(cursor.getColumnIndex(TableConstants.PROVIDER_ANDROIDLOGOMAXH)));
			item.setSerialNum(cursor.getInt(cursor.getColumnIndex(TableConstants.PROVIDER_SERIALNUM)));

		}
		if (cursor != null) {
			cursor.close();
		}
		return item;
	}

	/**
	 * Returns every provider stored for one box, in cursor order, or an empty list when there are
	 * none. moveToNext starts from before the first row, so the loop reads each row exactly once.
	 */
	public static ArrayList<CatogeryItem> queryAll(Context context, String devmac) {
		ArrayList<CatogeryItem> alldatas = new ArrayList<CatogeryItem>();
		SQLiteDatabase db = CloudBoxDatabaseUtil.getInstance(context).getWriteable();
		String sql = "select * from provider where devmac=?";
		
		Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(devmac) });
		if (cursor != null && cursor.getCount()> 0){
			
			while (cursor.moveToNext()){
				CatogeryItem item = new CatogeryItem();
				item.setProviderId(String.valueOf(cursor.getInt(cursor.getColumnIndex(TableConstants.P_ID))));
				item.setProviderCode(String.valueOf(cursor.getInt(cursor.getColumnIndex(TableConstants.PROVIDER_CODE))));
				item.setProviderName(cursor.getString(cursor.getColumnIndex(TableConstants.PROVIDER_NAME)));
				item.setProviderLogoUrl(cursor.getString(cursor.getColumnIndex(TableConstants.PROVIDER_LOGO)));
				item.setProviderType(String.valueOf(cursor.getInt(cursor.getColumnIndex(TableConstants.PROVIDER_TYPE))));
				item.setProviderColumnId(String.valueOf(cursor.getString(cursor.getColumnIndex(TableConstants.PROVIDER_COLUMNID))));
				item.setIsRecommend(String.valueOf(cursor.getString(cursor.getColumnIndex(TableConstants.PROVIDER_ISRECOMMEND))));
				item.setColumnType(String.valueOf(cursor.getString(cursor.getColumnIndex(TableConstants.PROVIDER_COLUMNTYPE))));
				item.setIsFixed(String.valueOf(cursor.getString(cursor.getColumnIndex(TableConstants.PROVIDER_ISFIXED))));
				item.setRemark(String.valueOf(cursor.getString(cursor.getColumnIndex(TableConstants.PROVIDER_REMARK))));
				item.setAndroidLogoMinUrl(String.valueOf(cursor.getString(cursor.getColumnIndex(TableConstants.PROVIDER_ANDROIDLOGOMINURL))));
				item.setAndroidLogoUrl(String.valueOf(cursor.getString(cursor.getColumnIndex(TableConstants.PROVIDER_ANDROIDLOGOURL))));
				item.setAndroidLogoMaxUrl(String.valueOf(cursor.getString(cursor.getColumnIndex(TableConstants.PROVIDER_ANDROIDLOGOMAXURL))));
				item.setLogoH(cursor.getInt(cursor.getColumnIndex(TableConstants.PROVIDER_LOGOH)));
				item.setAndroidLogoH(cursor.getInt(cursor.getColumnIndex(TableConstants.PROVIDER_ANDROIDLOGOH)));
				item.setAndroidLogoMinH(cursor.getInt(cursor.getColumnIndex(TableConstants.PROVIDER_ANDROIDLOGOMINH)));
				item.setAndroidLogoMaxH(cursor.getInt(cursor.getColumnIndex(TableConstants.PROVIDER_ANDROIDLOGOMAXH)));
				item.setSerialNum(cursor.getInt(cursor.getColumnIndex(TableConstants.PROVIDER_SERIALNUM)));
				alldatas.add(item);
			}
		}
		if (cursor != null) {
			cursor.close();
		}
		
		return alldatas;
	}
	/**
	 * No filter is applied, so this returns the providers of every box together with rows stored
	 * without a devmac. Unlike the devmac overload, pid is read with getString, so its text comes
	 * back as stored instead of passing through an int conversion.
	 */
	public static ArrayList<CatogeryItem> queryAll(Context context) {
		ArrayList<CatogeryItem> alldatas = new ArrayList<CatogeryItem>();
		SQLiteDatabase db = CloudBoxDatabaseUtil.getInstance(context).getWriteable();
		String sql = "select * from provider";
		
		Cursor cursor = db.rawQuery(sql, null);
		if (cursor != null && cursor.getCount()> 0){
			
			while (cursor.moveToNext()){
				CatogeryItem item = new CatogeryItem();
				item.setProviderId(cursor.getString(cursor.getColumnIndex(TableConstants.P_ID)));
				item.setProviderCode(String.valueOf(cursor.getInt(cursor.getColumnIndex(TableConstants.PROVIDER_CODE))));
				item.setProviderName(cursor.getString(cursor.getColumnIndex(TableConstants.PROVIDER_NAME)));
				item.setProviderLogoUrl(cursor.getString(cursor.getColumnIndex(TableConstants.PROVIDER_LOGO)));
				item.setProviderType(String.valueOf(cursor.getInt(cursor.getColumnIndex(TableConstants.PROVIDER_TYPE))));
				item.setProviderColumnId(String.valueOf(cursor.getString(cursor.getColumnIndex(TableConstants.PROVIDER_COLUMNID))));
				item.setIsRecommend(String.valueOf(cursor.getString(cursor.getColumnIndex(TableConstants.PROVIDER_ISRECOMMEND))));
				item.setColumnType(String.valueOf(cursor.getString(cursor.getColumnIndex(TableConstants.PROVIDER_COLUMNTYPE))));
				item.setIsFixed(String.valueOf(cursor.getString(cursor.getColumnIndex(TableConstants.PROVIDER_ISFIXED))));
				item.setRemark(String.valueOf(cursor.getString(cursor.getColumnIndex(TableConstants.PROVIDER_REMARK))));
				item.setAndroidLogoMinUrl(String.valueOf(cursor.getString(cursor.getColumnIndex(TableConstants.PROVIDER_ANDROIDLOGOMINURL))));
				item.setAndroidLogoUrl(String.valueOf(cursor.getString(cursor.getColumnIndex(TableConstants.PROVIDER_ANDROIDLOGOURL))));
				item.setAndroidLogoMaxUrl(String.valueOf(cursor.getString(cursor.getColumnIndex(TableConstants.PROVIDER_ANDROIDLOGOMAXURL))));
				item.setLogoH(cursor.getInt(cursor.getColumnIndex(TableConstants.PROVIDER_LOGOH)));
				item.setAndroidLogoH(cursor.getInt(cursor.getColumnIndex(TableConstants.PROVIDER_ANDROIDLOGOH)));
				item.setAndroidLogoMinH(cursor.getInt(cursor.getColumnIndex(TableConstants.PROVIDER_ANDROIDLOGOMINH)));
				item.setAndroidLogoMaxH(cursor.getInt(cursor.getColumnIndex(TableConstants.PROVIDER_ANDROIDLOGOMAXH)));
				item.setSerialNum(cursor.getInt(cursor.getColumnIndex(TableConstants.PROVIDER_SERIALNUM)));
				alldatas.add(item);
			}
		}
		if (cursor != null) {
			cursor.close();
		}
		
		return alldatas;
	}

	/** 修改provider的栏目ID */
	public static void update_clumnId(Context context, String proCode, String columnId) {
		ContentValues cv = new ContentValues();
		cv.put(TableConstants.PROVIDER_COLUMNID, columnId);
		SQLiteDatabase db = CloudBoxDatabaseUtil.getInstance(context).getWriteable();
		db.update("provider", cv, TableConstants.PROVIDER_CODE + "=?", new String[] { proCode });
	}

	/** 删除所有provider */
	public static void delete_provider(Context context) {
		SQLiteDatabase db = CloudBoxDatabaseUtil.getInstance(context).getWriteable();
		String sql = "DELETE from provider";
		db.execSQL(sql);
	}
	/** 删除某个盒子的一个provider */
	public static void delete_provider(Context context, String providerID, String devmac) {
		SQLiteDatabase db = CloudBoxDatabaseUtil.getInstance(context).getWriteable();
		String wheresql = "pid=? and devmac=?";// 删除的条件
		String[] whereArgs = { providerID, devmac };
		db.delete(TableConstants.TABLE_PROVIDER, wheresql, whereArgs);
	}
	/** 删除一个provider */
	public static void delete_provider(Context context, String providerID) {
		SQLiteDatabase db = CloudBoxDatabaseUtil.getInstance(context).getWriteable();
		String wheresql = "pid=?";// 删除的条件
		String[] whereArgs = { providerID };
		db.delete(TableConstants.TABLE_PROVIDER, wheresql, whereArgs);
	}
	
	/** 删除某个盒子的所有provider */
	public static void delete_provider_forBox(Context context, String devmac) {
		SQLiteDatabase db = CloudBoxDatabaseUtil.getInstance(context).getWriteable();
		String wheresql = "devmac=?";// 删除的条件
		String[] whereArgs = { devmac };
		db.delete(TableConstants.TABLE_PROVIDER, wheresql, whereArgs);
	}
	
	/** 查询所有的盒子 */
	public static ArrayList<SoundBoxState> queryAllBox(Context context) {
		ArrayList<SoundBoxState> offLineBoxs = new ArrayList<SoundBoxState>();
			SQLiteDatabase db = CloudBoxDatabaseUtil.getInstance(context).getWriteable();
			String sql = "select * from boxs";
			
			Cursor cursor = db.rawQuery(sql, null);
			if (cursor != null && cursor.getCount()> 0){
				
				while (cursor.moveToNext()){
					SoundBoxState item = new SoundBoxState();
					item.setDeviceid(cursor.getString(cursor.getColumnIndex(TableConstants.BOXS_DEVID)));
					item.setDeviceName(cursor.getString(cursor.getColumnIndex(TableConstants.BOXS_DEVNAME)));
					offLineBoxs.add(item);
				}
			}
			if (cursor != null) {
				cursor.close();
			}
			
		return offLineBoxs;
	}
	
	/** 插入一个盒子信息，*/
	public static void insertBox(Context ctx,String devid,String devname){
		SQLiteDatabase write = CloudBoxDatabaseUtil.getInstance(ctx).getWriteable();
		ContentValues cv = new ContentValues();
		cv.put(TableConstants.BOXS_DEVID,devid);
		cv.put(TableConstants.BOXS_DEVNAME,devname);
		write.insert(TableConstants.TABLE_BOXS, null, cv);
	}
	
	/** 修改某个盒子信息 */
	public static void updateBox(Context ctx,String devid,String devname){
		SQLiteDatabase write = CloudBoxDatabaseUtil.getInstance(ctx).getWriteable();
		ContentValues cv = new ContentValues();
		cv.put(TableConstants.BOXS_DEVNAME,devname);
		write.update(TableConstants.TABLE_BOXS, cv, TableConstants.BOXS_DEVID+"=?", new String[] { devid });
	}
	
	/** 删除某个盒子 */
	public static void deleteBox(Context ctx,String devid){
		SQLiteDatabase write = CloudBoxDatabaseUtil.getInstance(ctx).getWriteable();
		String wheresql = "devid=?";
		String[] args = {devid};
		write.delete(TableConstants.TABLE_BOXS, wheresql, args);
	}
	
	/** 本地音乐 */
	
	/** 插入一条本地音乐 */
	public static long insert_local(LocalMusicMode music,Context context) {
		SQLiteDatabase db = CloudBoxDatabaseUtil.getInstance(context).getWriteable();
		ContentValues cv = new ContentValues();
		cv.put("songId", music.getSongId());
		cv.put("mindex", music.getIndex());
		cv.put("songName", music.getSongName());
		cv.put("playUrl", music.getPlayUrl());
		cv.put("duration", music.getDuration());
		cv.put("artist", music.getArtist());
		cv.put("picUrl", music.getPicUrl());
		// The boolean becomes 1 or 0 here. queryAllLocalMusic turns it back by comparing the
		// column text with "1", so true is stored as 1 and read back as true.
		if(music.isDelete()){
			cv.put("isDelete",1);
		}else{
			cv.put("isDelete",0);
		}
		
		System.out.println("&&&&&&&&&&==" + music.toString());
		long ret =  db.insert("localmusic", null, cv);
		
		Log.i("musicdb_20140923", "insert ret =="+ret);
		
		return ret;
	}
	
	/** 删除一条本地音乐 */
	public static void deleteLocalMusic(Context ctx,LocalMusicMode music){
		SQLiteDatabase write = CloudBoxDatabaseUtil.getInstance(ctx).getWriteable();
		String wheresql = "songId=?";
		String[] args = {music.getSongId()};
		write.delete("localmusic", wheresql, args);
	}
	
	/** 查询所有本地音乐 */
	public static List<LocalMusicMode> queryAllLocalMusic(Context context) {
		List<LocalMusicMode> alldatas = new ArrayList<LocalMusicMode>();
		SQLiteDatabase db = CloudBoxDatabaseUtil.getInstance(context).getWriteable();
		String sql = "select * from localmusic";
		
		Cursor cursor = db.rawQuery(sql, null);
		if (cursor != null && cursor.getCount()> 0){
			
			while (cursor.moveToNext()){
				LocalMusicMode music = new LocalMusicMode();
				music.setArtist(String.valueOf(cursor.getString(cursor.getColumnIndex("artist"))));
				// The flag is compared as text. A stored 1 reads back as "1" and gives true; 0,
				// NULL (which becomes "null") or any other value gives false.
				String del = String.valueOf(cursor.getString(cursor.getColumnIndex("isDelete")));
				if("1".equals(del)){
					music.setDelete(true);
				}else{
					music.setDelete(false);
				}
				music.setDuration(String.valueOf(cursor.getString(cursor.getColumnIndex("duration"))));
				music.setIndex(String.valueOf(cursor.getString(cursor.getColumnIndex("mindex"))));
				music.setPicUrl(String.valueOf(cursor.getString(cursor.getColumnIndex("picUrl"))));
				music.setPlayUrl(String.valueOf(cursor.getString(cursor.getColumnIndex("playUrl"))));
				music.setSongId(String.valueOf(cursor.getString(cursor.getColumnIndex("songId"))));
				music.setSongName(String.valueOf(cursor.getString(cursor.getColumnIndex("songName"))));
				alldatas.add(music);
			}
		}
		if (cursor != null) {
			cursor.close();
		}
		
		return alldatas;
	}
	
	
	/** 消息中心 */
	/** 插入一条消息 */
	public static long insert_message(MessagePo messagePo, Context context) {
		SQLiteDatabase db = CloudBoxDatabaseUtil.getInstance(context).getWriteable();
		ContentValues cv = new ContentValues();
		cv.put(TableConstants.MESSAGE_ID, Integer.valueOf(messagePo.getId()));
		cv.put(TableConstants.MESSAGE_CONTENT, messagePo.getContent());
		cv.put(TableConstants.MESSAGE_STATUS, messagePo.getStatus());
		cv.put(TableConstants.MESSAGE_TITLE, "系统消息");
		cv.put(TableConstants.MESSAGE_TYPE, messagePo.getType());
		cv.put(TableConstants.MESSAGE_UPDATETIME, messagePo.getUpdateTime());
		cv.put(TableConstants.MESSAGE_CREATETIME, messagePo.getCreateTime());
		return db.insert(TableConstants.TABLE_MESSAGE, null, cv);
	}

	/** 查询所有的消息 */
	public static ArrayList<MessagePo> queryAllMessage(Context context) {
		ArrayList<MessagePo> alldatas = new ArrayList<MessagePo>();
		SQLiteDatabase db = CloudBoxDatabaseUtil.getInstance(context).getWriteable();
		String sql = "select * from message order by mid desc";
		Cursor cursor = db.rawQuery(sql, null);
		if (cursor != null && cursor.getCount()> 0){
			
			while (cursor.moveToNext()){
				MessagePo message = new MessagePo();
				message.setId(String.valueOf(cursor.getInt(cursor.getColumnIndex(TableConstants.MESSAGE_ID))));
				message.setContent(cursor.getString(cursor.getColumnIndex(TableConstants.MESSAGE_CONTENT)));
				message.setCreateTime(cursor.getString(cursor.getColumnIndex(TableConstants.MESSAGE_CREATETIME)));
				message.setStatus(cursor.getString(cursor.getColumnIndex(TableConstants.MESSAGE_STATUS)));
				message.setTitle(cursor.getString(cursor.getColumnIndex(TableConstants.MESSAGE_TITLE)));
				message.setType(cursor.getString(cursor.getColumnIndex(TableConstants.MESSAGE_TYPE)));
				message.setUpdateTime(cursor.getString(cursor.getColumnIndex(TableConstants.MESSAGE_UPDATETIME)));
				
				alldatas.add(message);
			}
		}
		if (cursor != null) {
			cursor.close();
		}
		
		return alldatas;
	}

	/**查询最新的一条消息**/
	public static MessagePo getLastMessage(Context context){
		MessagePo message = null;
		SQLiteDatabase db = CloudBoxDatabaseUtil.getInstance(context).getWriteable();
		String strSql = "select * from message where mid=(select max(mid) from message)";
		Cursor cursor = db.rawQuery(strSql, null);
		if(cursor.moveToFirst()){
			message = new MessagePo();
			message.setId(String.valueOf(cursor.getInt(cursor.getColumnIndex(TableConstants.MESSAGE_ID)))); 
			message.setContent(cursor.getString(cursor.getColumnIndex(TableConstants.MESSAGE_CONTENT)));
			message.setCreateTime(cursor.getString(cursor.getColumnIndex(TableConstants.MESSAGE_CREATETIME)));
			message.setStatus(cursor.getString(cursor.getColumnIndex(TableConstants.MESSAGE_STATUS)));
			message.setTitle(cursor.getString(cursor.getColumnIndex(TableConstants.MESSAGE_TITLE)));
			message.setType(cursor.getString(cursor.getColumnIndex(TableConstants.MESSAGE_TYPE)));
			message.setUpdateTime(cursor.getString(cursor.getColumnIndex(TableConstants.MESSAGE_UPDATETIME)));
		}
		// Closed on both paths, whether or not a row was found.
		cursor.close();
		return message;
	}
	
	/**开启事务插入本地音乐数据**/
	public static void insert_localList(final List<LocalMusicMode> musiclist,Context context,final Handler mHandler) {
		final SQLiteDatabase db = CloudBoxDatabaseUtil.getInstance(context).getWriteable();
		if(db.isOpen()){
			new Thread(){
				
				@Override
				public void run() {
					db.beginTransaction();  //手动设置开始事务
					// Each row uses the same column mapping as insert_local, so tracks from either
					// path read back the same way.
					for (int i = 0; i < musiclist.size(); i++) {
						LocalMusicMode music = musiclist.get(i);
						ContentValues cv = new ContentValues();
						cv.put("songId", music.getSongId());
						cv.put("mindex", music.getIndex());
						cv.put("songName", music.getSongName());
						// The play URL is stored as scanned, so it matches the next scan of
						// the same file. This matches
						// insert_local, and queryAllLocalMusic hands the stored form back
						// unchanged.
						cv.put("playUrl", music.getPlayUrl());
						cv.put("duration", music.getDuration());
						cv.put("artist", music.getArtist());
						cv.put("picUrl", music.getPicUrl());
						// true is stored as 1 and false as 0, matching the "1" comparison in
						// queryAllLocalMusic.
						if(music.isDelete()){
							cv.put("isDelete",1);
						}else{
							cv.put("isDelete",0);
						}
						
						db.insert("localmusic", null, cv);
					}
					 db.setTransactionSuccessful();  //设置事务处理成功，不设置会自动回滚不提交
					 db.endTransaction();        //处理完成
					 // The message is sent only after endTransaction, so when the handler receives
					 // it the rows are already committed and a queryAllLocalMusic call will see
					 // them. sendMessage queues the message on the handler's own looper thread,
					 // which is where any UI update belongs. The receiving handler must check for
					 // the same what value, 104.
					 Message message = new Message();
					 message.what = 104;
					 mHandler.sendMessage(message);
				}
				
			}.start();
			
		}
	
	}
}
