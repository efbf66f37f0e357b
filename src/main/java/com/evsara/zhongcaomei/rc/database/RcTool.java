/*
 * Keeps a local database cache of chat user profiles and fills it from the server. Lookups by id
 * read the DAO; getUserinfos falls back to getMyUserInfo for ids missing locally. A successful
 * remote fetch builds a UserInfos row and derives its portrait URL. It pushes the same id, name
 * and portrait into the RongIM user-info cache, then writes the row, so later local lookups find
 * it.
 */
package com.evsara.zhongcaomei.rc.database;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.evsara.zhongcaomei.model.User;
import com.evsara.zhongcaomei.utils.InterfaceUri;
import com.evsara.zhongcaomei.utils.Utils;
import com.evsara.zhongcaomei.utils.filetool.HttpHelp;
import com.evsara.zhongcaomei.utils.filetool.HttpInterface;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

public class RcTool {
	/**
	 * Taken from the shared DBManager session; every read and write in this class goes through it.
	 */
	private UserInfosDao mUserInfoDao;
	private Context context;

	public RcTool(Context context) {
		this.mUserInfoDao = DBManager.getInstance(context).getDaoSession()
				.getUserInfosDao();
		this.context = context;
	}

	/**
	 * 根据id从本地数据库获取用户的信息
	 */
	public UserInfos getUserInfosById(String userid) {
		if (userid == null) {
			return null;
		}
		// Expects at most one row per userid and returns null when there is none.
		return mUserInfoDao.queryBuilder()
				.where(UserInfosDao.Properties.Userid.eq(userid)).unique();
	}

	/**
	 * 根据userid获取用户userinfo的信息，userinfo包含的信息
	 * （id,name,imageuri）
	 */
	public UserInfo getUserInfoById(String userid) {
		if (userid == null) {
			return null;
		}
		UserInfos u = mUserInfoDao.queryBuilder()
				.where(UserInfosDao.Properties.Userid.eq(userid)).unique();
		if (u != null) {
			// Rows written by getMyUserInfo store an empty string, not null, for a missing
			// portrait, so Uri.parse always gets a value for them.
			return new UserInfo(u.getUserid(), u.getUsername(),
					Uri.parse(u.getPortrait()));
		} else
			return null;
	}

	/**
	 * Receives the fetched row, or null when the server call returns an error.
	 */
	public interface GetMyUserCallBack {
		void getsuccess(UserInfos userInfos);
	}

	public interface GetBlackListCallBack {
		void getsuccess(List<UserInfos> userInfoses);
	}

	/**
	 * Collects one entry per id and calls back once the list holds as many entries as there are
	 * ids. Local hits are added during the loop and misses when their fetch answers, so the list
	 * order can differ from userids. Example: with three ids, two cached and one fetched, the loop
	 * leaves two entries, then the fetch adds the third and fires call. A failed fetch adds a null
	 * entry, which still counts.
	 */
	public void getUserinfos(String[] userids, final GetBlackListCallBack call) {
		if (userids != null && userids.length > 0) {
			final int len = userids.length;
			final List<UserInfos> userInfoses = new ArrayList<UserInfos>();
			for (int i = 0; i < len; i++) {
				final UserInfos userInfos = getUserInfosById(userids[i]);
				if (userInfos == null) {
					getMyUserInfo(userids[i], new GetMyUserCallBack() {
						@Override
						public void getsuccess(UserInfos fetched) {
							userInfoses.add(fetched);
							if (userInfoses.size() == len)
								call.getsuccess(userInfoses);
						}
					});
				} else {
					userInfoses.add(userInfos);
					if (userInfoses.size() == len)
						call.getsuccess(userInfoses);
				}
			}
		} else {
			// Null or empty input answers at once with null, not an empty list.
			call.getsuccess(null);
		}
	}

	/**
	 * 更新或插入UserInfos到数据库
	 * 
	 * @param user
	 *            UserInfos
	 */
	public void insertOrReplaceUserInfos(UserInfos user) {
		mUserInfoDao.insertOrReplace(user);
	}

	/**
	 * 从网络获取用户的信息，并保存在本地数据库
	 */
	public void getMyUserInfo(String userid, final GetMyUserCallBack call) {
		// A null or empty id sends no request and never calls back.
		if (!TextUtils.isEmpty(userid)) {
			HttpHelp.getInstance().getUserById(userid, new HttpInterface.onGetUserByIdListenter() {
				@Override
				public void onGetDone(User user, VolleyError error) {
					if (error == null) {
						UserInfos userInfos = new UserInfos();
						userInfos.setUserid(user.getId());
						userInfos.setUsername(user.getNickname());
						String imagePath = user.getHeadimg();
						// Null, empty and the literal text "null" all count as no image and store
						// an empty portrait.
						if (imagePath != null && !imagePath.equals("null") && !imagePath.equals("")) {
							// Values Utils.isHttp accepts are kept; any other value is treated as
							// a key, so "a.jpg" becomes QINIUSERVER + "/a.jpg" +
							// QINIUHEADIMG(150).
							imagePath = (Utils.isHttp(imagePath)?imagePath:InterfaceUri.QINIUSERVER + "/" + imagePath + InterfaceUri.QINIUHEADIMG(150));
							userInfos.setPortrait(imagePath);
						} else {
							userInfos.setPortrait("");
						}
						userInfos.setStatus("0");
						UserInfo userInfo = new UserInfo(user.getId(), user.getNickname(),Uri.parse(userInfos.getPortrait()));
						// The RongIM cache is refreshed before the database write and the
						// callback, so chat views get the new name and portrait whatever the
						// caller does with the result.
						RongIM.getInstance().refreshUserInfoCache(userInfo);
						insertOrReplaceUserInfos(userInfos);
						call.getsuccess(userInfos);
					}else{
						// On error nothing is cached or stored.
						call.getsuccess(null);
					}
				}
			}, context.getClass().getSimpleName());
		}
	}
	/**
	 * Same fetch, portrait rule and saving as the callback overload, for callers that only want
	 * the caches updated; errors are dropped.
	 */
	public void getMyUserInfo(String userid) {
		if (!TextUtils.isEmpty(userid)) {
			HttpHelp.getInstance().getUserById(userid, new HttpInterface.onGetUserByIdListenter() {
				@Override
				public void onGetDone(User user, VolleyError error) {
					if (error == null) {
						UserInfos userInfos = new UserInfos();
						userInfos.setUserid(user.getId());
						userInfos.setUsername(user.getNickname());
						String imagePath = user.getHeadimg();
						if (imagePath != null && !imagePath.equals("null") && !imagePath.equals("")) {
							imagePath = (Utils.isHttp(imagePath)?imagePath:InterfaceUri.QINIUSERVER + "/" + imagePath + InterfaceUri.QINIUHEADIMG(150));
							userInfos.setPortrait(imagePath);
						} else {
							userInfos.setPortrait("");
						}
						userInfos.setStatus("0");
						UserInfo userInfo = new UserInfo(user.getId(), user.getNickname(),Uri.parse(userInfos.getPortrait()));
						RongIM.getInstance().refreshUserInfoCache(userInfo);
						insertOrReplaceUserInfos(userInfos);
					}
				}
			}, context.getClass().getSimpleName());
		}
	}
}
