package com.evsara.zhongcaomei.utils.filetool;
import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evsara.zhongcaomei.UserContext;
import com.evsara.zhongcaomei.model.Comment;
import com.evsara.zhongcaomei.model.Messages;
import com.evsara.zhongcaomei.model.User;
import com.evsara.zhongcaomei.utils.InterfaceUri;
import com.evsara.zhongcaomei.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 与服务器数据交互的类
 * 
 */
public class HttpHelp {
	/**
	 * 得到商品评论
	 */
	public void getCommentsListAll(String itemId,int type,int Page,final HttpInterface.onCommentGetListener listener,
			String tag) {
		String temp = "";
		String filter = "";
		String url = InterfaceUri.getComments(type,itemId);
		// Pages count from 1, with 10 items per page. Page 1 gives skip 0 and Page 3 gives skip
		// 20.
		int skip = (Page - 1) * 10;
		// Only Page -1 and below take the else branch, which sends no limit and so asks for every
		// comment. Type 5 also ignores paging.
		if (Page > -1) {
			switch (type) {
			case 1:
				filter = "{\"include\":\"user\",\"limit\":10,\"skip\":" + skip
						+ (",\"order\":\"created_at desc\"}");
				break;
			case 2:
				filter = "{\"include\":\"user\",\"limit\":10,\"skip\":" + skip
						+ (",\"order\":\"created_at desc\"}");
				break;

			case 3:
				filter = "{\"include\":\"user\",\"limit\":10,\"skip\":" + skip
						+ (",\"order\":\"created_at desc\"}");
				break;

			case 4:
				// Type 4 includes shop and its images rather than the user, and has no top-level
				// order clause.
				filter = "{\"include\":[\"shop\",{\"relation\":\"images\",\"scope\":{\"oder\":\"order ASC\"}}],\"limit\":10,\"skip\":"
						+ skip + "}";
				break;

			case 5:
				filter = "{\"include\":\"user\",\"order\":\"created_at desc\"}";
				break;

			default:
				break;
			}

		} else {
			filter = "{\"include\":\"user\",\"order\":\"created_at desc\"}";
		}
		// The filter is JSON and must be URL-encoded before it goes into the query string. A null
		// result is treated as failure: the listener gets an error and no request is queued.
		filter = Utils.Utf8URLencode(filter);
		if (filter == null) {
			VolleyError error = new VolleyError();
			listener.onGetDone(null, error);
		} else {
		temp = url + "?filter=" + filter;
		JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(
				Request.Method.GET, temp,
				new Response.Listener<JSONArray>() {
					@Override
					public void onResponse(JSONArray response) {
						JSONObject jsonObject;
						List<Comment> cList = new ArrayList<Comment>();
						int len = response.length();
						try {
							for (int i = 0; i < len; i++) {
								jsonObject = response.getJSONObject(i);

								Comment comment = new Comment();
								comment.setId(jsonObject.getString("id"));
								comment.setContent(jsonObject
										.getString("content"));
								comment.setCreated_at(jsonObject
										.getString("created_at"));
								comment.setItemId(jsonObject
										.getString("itemId"));
								comment.setReplyId((jsonObject
										.getString("replyId")));
								// A JSON null instId reads back from getString as the text "null".
								// The int is parsed only when a real value is present; otherwise
								// instId keeps the Comment default.
								if(!"null".equals(jsonObject.getString("instId"))){
									comment.setInstId(jsonObject.getInt("instId"));
								}
								comment.setInstModel(jsonObject
										.getString("instModel"));
								comment.setUpdated_at(jsonObject
										.getString("updated_at"));
								comment.setUserId(jsonObject.getString("userId"));
								// This has its own try so a comment without a usable user object
								// is still kept. The User is attached only after all three fields
								// read, so a partial user is never set.
								try {
									JSONObject userOb = jsonObject
											.getJSONObject("user");
									if (userOb != null) {
										User user = new User();
										user.setHeadimg(userOb.getString("headimg"));
										user.setNickname(userOb.getString("nickname"));
										user.setId(userOb.getString("id"));
										comment.setUser(user);
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}

								// 得到对应的嵌套评论列表
								try {
									// Missing or malformed replies are caught here so the parent
									// comment survives. One bad reply drops the whole nested list,
									// because setNestedComments is then never reached.
									JSONArray jsonNestArrary = jsonObject
											.getJSONArray("nestedComments");
									if (jsonNestArrary != null
											&& jsonNestArrary.length() > 0) {
										ArrayList<Comment> comments = new ArrayList<Comment>();
										int nestlen = jsonNestArrary.length();
										for (int y = 0; y < nestlen; y++) {
											JSONObject jsonNestObject = jsonNestArrary
													.getJSONObject(y);
											Comment nestcomment = new Comment();
											nestcomment.setId(jsonNestObject
													.getString("id"));
											nestcomment.setContent(jsonNestObject
													.getString("content"));
											nestcomment
													.setCreated_at(jsonNestObject
															.getString("created_at"));
											nestcomment.setItemId(jsonNestObject
													.getString("itemId"));
											nestcomment.setReplyId((jsonNestObject
													.getString("replyId")));
											nestcomment.setInstId(jsonNestObject
													.getInt("instId"));
											nestcomment
													.setInstModel(jsonNestObject
															.getString("instModel"));
											nestcomment
													.setUpdated_at(jsonNestObject
															.getString("updated_at"));
											nestcomment
													.setUserId(jsonNestObject
															.getString("userId"));
											// 评论者的信息：昵称
											try {
												JSONObject nestuserOb = jsonNestObject
														.getJSONObject("user");
												if (nestuserOb != null) {
													User user = new User();
													user.setHeadimg(nestuserOb
															.getString("headimg"));
													user.setNickname(nestuserOb
															.getString("nickname"));
													user.setId(nestuserOb.getString("id"));
													nestcomment.setUser(user);
												}
											} catch (JSONException e) {
												e.printStackTrace();
											}

											// replyee:发表被回复者的用户名称
											try {
												JSONObject replyeeOb = jsonNestObject
														.getJSONObject("replyee");
												if (replyeeOb != null) {
													User user = new User();
													user.setHeadimg(replyeeOb
															.getString("headimg"));
													user.setNickname(replyeeOb
															.getString("nickname"));
                                                    user.setId(replyeeOb.getString("id"));
													nestcomment
															.setReplyeer(user);

												}

											} catch (JSONException e) {
												e.printStackTrace();
											}
											// 回复的是主评论作者时不显示被回复者昵称
											if (nestcomment.getReplyeer() != null) {
                                                // Compared by user id. If the parent comment has no
                                                // parsed user, the replyee's nickname is always
                                                // shown.
                                                if(comment.getUser() != null && nestcomment.getReplyeer().getId().equals(comment.getUser().getId())){
                                                    nestcomment.setReplyNickName("");
                                                }else {
                                                    nestcomment.setReplyNickName(nestcomment.getReplyeer().getNickname());
                                                }
											}
											comments.add(nestcomment);
										}
										comment.setNestedComments(comments);
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}

								cList.add(comment);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// This is reached even for an empty response array, which gives an empty
						// list and a null error.
						listener.onGetDone(cList, null);
					}

				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						listener.onGetDone(null, error);
					}
				}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				// Volley asks for headers when it sends the request, so the token used is the
				// current user's at send time, not at enqueue time.
				HashMap<String, String> headers = new HashMap<String, String>();

				headers.put("Authorization", UserContext.getInstance()
						.getCurrentUser().getToken());
				headers.put("app", "zhongcaomei");
				headers.put("app-version", UserContext.getInstance()
						.getVersionName());
				return headers;
			}
		};
		// The tag lets the caller cancel this request through the queue's cancelAll(tag).
		jsonArrayRequest.setTag(tag);
		// Access the RequestQueue through your singleton class.

		UserContext.getInstance().getmRequestQueue().add(jsonArrayRequest);
	}
	}
	
	
	/**
	 * 得到服务器返回的上传图片用的令牌
	 * 
	 * @param listener
	 * @param tag
	 */
	public void getUptoken(final HttpInterface.onUptokenGetListener listener, String tag) {
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
				Request.Method.GET, InterfaceUri.UPTOKEN,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							String uptoken = response.getString("token");
							listener.onGetDone(uptoken, null);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						listener.onGetDone(null, error);
					}
				}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> headers = new HashMap<String, String>();

				headers.put("Authorization", UserContext.getInstance()
						.getCurrentUser().getToken());
				headers.put("app", "zhongcaomei");
				headers.put("app-version", UserContext.getInstance()
						.getVersionName());
				return headers;
			}
		};
		jsonObjectRequest.setTag(tag);
		// Access the RequestQueue through your singleton class.
		UserContext.getInstance().getmRequestQueue().add(jsonObjectRequest);

	}

	/**
	 * post评论或回复
	 * 
	 * @param userid
	 * @param jsonObject
	 * @param listener
	 * @param tag
	 */
	public void postComment(String userid, JSONObject jsonObject,
			final HttpInterface.onPostCommentsListener listener, String tag) {
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
				Request.Method.POST, InterfaceUri.postCommentNew(userid),
				jsonObject, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						Comment comment = new Comment();
						boolean isComplete = false;
						int mPoint = 0;
						try {
							JSONObject account = response
									.getJSONObject("account");
							// Points are read only when success is true, otherwise they stay 0. A
							// missing account object leaves success false and points 0, and it is
							// still reported with a null error.
							isComplete = account.getBoolean("success");
							if(isComplete)
							   mPoint = account.getInt("point");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// The Comment passed back is freshly created and carries nothing from the
						// response.
						listener.onPostDone(comment, isComplete, mPoint, null);
					}

				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						listener.onPostDone(null, false, 0, error);
					}
				}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> headers = new HashMap<String, String>();

				headers.put("Authorization", UserContext.getInstance()
						.getCurrentUser().getToken());
				headers.put("app", "zhongcaomei");
				headers.put("app-version", UserContext.getInstance()
						.getVersionName());
				return headers;
			}
		};
		jsonObjectRequest.setTag(tag);
		// Access the RequestQueue through your singleton class.

		UserContext.getInstance().getmRequestQueue().add(jsonObjectRequest);
	}

	/**
	 * Looks up nicknames for the ids in jsonId and returns a map from id to nickname.
	 */
	public void getNickNameById(String jsonId,
			final HttpInterface.onGetnickByIdListener listener, String tag) {
		// jsonId is URL-encoded whole and sent as the single "data" query parameter.
		String data = "data=" + Utils.Utf8URLencode(jsonId);
		String url = InterfaceUri.getnicknameById + "?" + data;

		JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(
				Request.Method.GET, url, new Response.Listener<JSONArray>() {
					@Override
					public void onResponse(JSONArray response) {
						JSONObject jsonObject;
						int len = response.length();
						HashMap<String,String> data = new HashMap<String,String>();
						for (int i = 0; i < len; i++) {
							try {
								jsonObject = response.getJSONObject(i);
								                 // The map is keyed by id, so a repeated id keeps the
								                 // last nickname seen.
								                 data.put(jsonObject.getString("id"), jsonObject.getString("nickname"));;
							} catch (JSONException e) {
								e.printStackTrace();
								// One malformed entry stops the scan. Nicknames collected before
								// it are still returned with a null error.
								break;
							}
						}
						listener.onGetDone(data, null);
					}

				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						listener.onGetDone(null, error);
					}
				}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> headers = new HashMap<String, String>();

				headers.put("Authorization", UserContext.getInstance()
						.getCurrentUser().getToken());
				headers.put("app", "zhongcaomei");
				headers.put("app-version", UserContext.getInstance()
						.getVersionName());
				return headers;
			}
		};
		jsonArrayRequest.setTag(tag);
		UserContext.getInstance().getmRequestQueue().add(jsonArrayRequest);
	}

	/**
	 * Fetches one page of the current user's messages of every type, newest first, 10 per page.
	 */
	public void getMsgListMine(int page, final HttpInterface.onGetMsgListListener listener,
			String tag) {
		// Same paging as comments: page 2 gives skip 10.
		int skip = (page - 1) * 10;
		String filter = "{\"limit\":10,\"skip\":" + skip + ""
				+ ",\"order\":\"created_at desc\"}";
		filter = Utils.Utf8URLencode(filter);
		String url = InterfaceUri.getMsgMine + "?filter=" + filter;

		JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(
				Request.Method.GET, url, new Response.Listener<JSONArray>() {
					@Override
					public void onResponse(JSONArray response) {
						JSONObject jsonObject;
						int len = response.length();
						List<Messages> list = new ArrayList<Messages>();
						try {
							for (int i = 0; i < len; i++) {
								Messages message = new Messages();
								jsonObject = response.getJSONObject(i);

								message.setAuthorId(jsonObject
										.getInt("authorId"));
								message.setContent(jsonObject
										.getString("content"));

								if (jsonObject.getJSONObject("extra") != null) {
									JSONObject extraoB = jsonObject
											.getJSONObject("extra");
									String imagestr = extraoB
											.getString("image");
									// The image field can be an empty string or JSON null. It is
									// checked as text before being read as an object.
									if (imagestr != null
											&& !"".equals(imagestr)
											&& !"null".equals(imagestr)) {
										if (extraoB.getJSONObject("image") != null) {
											JSONObject imageob = extraoB
													.getJSONObject("image");
											if (imageob != null) {
												String imgPath = imageob
														.getString("path");
												message.setImagePath(imgPath);
											}
										}
									}
									if (extraoB.getJSONObject("authorInfo") != null) {
										JSONObject authorinfoOb = extraoB
												.getJSONObject("authorInfo");
										User authorinfo = new User();
										authorinfo.setId(authorinfoOb.getString("id"));
										authorinfo.setHeadimg(authorinfoOb.getString("headimg"));
										authorinfo.setNickname(authorinfoOb.getString("nickname"));
										message.setAuthorInfo(authorinfo);
									}
								}

								// itemId, activityId and figureId may be JSON null, which is
								// stored as 0.
								message.setItemId(jsonObject.getString("itemId")
										.equals("null") ? 0 : jsonObject
										.getInt("itemId"));
								message.setActivityId(jsonObject.getString(
										"activityId").equals("null") ? 0
										: jsonObject.getInt("activityId"));
								message.setFigureId(jsonObject
										.getString("figureId").equals("null") ? 0
										: jsonObject.getInt("figureId"));
								message.setReplyId(jsonObject.getInt("replyId"));

								message.setType(jsonObject.getString("type"));
								message.setRead(jsonObject.getBoolean("read"));
								message.setId(jsonObject.getInt("id"));
								message.setCreated_at(jsonObject
										.getString("created_at"));
								message.setUpdated_at(jsonObject
										.getString("updated_at"));
								list.add(message);
							}
							// The list is handed over only once every entry has parsed.
							listener.onGetDone(list, null);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						listener.onGetDone(null, error);
					}
				}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> headers = new HashMap<String, String>();

				headers.put("Authorization", UserContext.getInstance()
						.getCurrentUser().getToken());
				headers.put("app", "zhongcaomei");
				headers.put("app-version", UserContext.getInstance()
						.getVersionName());
				return headers;
			}
		};
		jsonArrayRequest.setTag(tag);
		// Access the RequestQueue through your singleton class.
		UserContext.getInstance().getmRequestQueue().add(jsonArrayRequest);

	}

	/**
	 * Same as above, but restricted to one message type given as numeric text.
	 */
	public void getMsgListMine(int page, String type,
			final HttpInterface.onGetMsgListListener listener, String tag) {

		// An empty type is reported through the listener as an error, and no request is made.
		if (TextUtils.isEmpty(type)) {
			VolleyError error = new VolleyError();
			listener.onGetDone(null, error);
		} else {
			// type must be numeric text, or parseInt throws NumberFormatException. Codes 1–5 pick
			// a type; any other number leaves the where object empty.
			int typeint = Integer.parseInt(type);
			int skip = (page - 1) * 10;
			String typestr = "";

			switch (typeint) {
			case 1:
				typestr = "\"type\":\"thumbsup\"";
				break;
			case 2:
				typestr = "\"type\":\"reply\"";
				break;
			case 3:
				typestr = "\"type\":\"collect\"";
				break;
			case 4:
				typestr = "\"type\":\"follow\"";
				break;
			case 5:
				typestr = "\"type\":\"comment\"";
				break;
			default:
				break;
			}

			// Example: page 2, type "2" gives
			// {"limit":10,"skip":10,"where":{"type":"reply"},"order":"created_at desc"}.
			String filter = "{\"limit\":10,\"skip\":" + skip + ""
					+ ",\"where\":{" + typestr
					+ "},\"order\":\"created_at desc\"}";
			filter = Utils.Utf8URLencode(filter);
			String url = InterfaceUri.getMsgMine + "?filter=" + filter;

			JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(
					Request.Method.GET, url,
					new Response.Listener<JSONArray>() {
						@Override
						public void onResponse(JSONArray response) {
							JSONObject jsonObject;
							int len = response.length();
							List<Messages> list = new ArrayList<Messages>();
							try {
								for (int i = 0; i < len; i++) {
									Messages message = new Messages();
									jsonObject = response.getJSONObject(i);

									message.setAuthorId(jsonObject
											.getInt("authorId"));
									message.setContent(jsonObject
											.getString("content"));

									if (jsonObject.getJSONObject("extra") != null) {
										JSONObject extraoB = jsonObject
												.getJSONObject("extra");
										String imagestr = extraoB
												.getString("image");
										if (imagestr != null
												&& !"".equals(imagestr)
												&& !"null".equals(imagestr)) {
											if (extraoB.getJSONObject("image") != null) {
												JSONObject imageob = extraoB
														.getJSONObject("image");
												if (imageob != null) {
													String imgPath = imageob
															.getString("path");
													message.setImagePath(imgPath);
												}
											}
										}
										if (extraoB.getJSONObject("authorInfo") != null) {
											JSONObject authorinfoOb = extraoB
													.getJSONObject("authorInfo");
											User authorinfo = new User();
											authorinfo.setId(authorinfoOb.getString("id"));
											authorinfo.setHeadimg(authorinfoOb.getString("headimg"));
											authorinfo.setNickname(authorinfoOb.getString("nickname"));
											message.setAuthorInfo(authorinfo);
										}
									}

									message.setItemId(jsonObject
											.getString("itemId").equals("null") ? 0
											: jsonObject.getInt("itemId"));
									message.setActivityId(jsonObject
											.getString("activityId").equals(
													"null") ? 0 : jsonObject
											.getInt("activityId"));
									message.setFigureId(jsonObject.getString(
											"figureId").equals("null") ? 0
											: jsonObject.getInt("figureId"));
									message.setReplyId(jsonObject
											.getInt("replyId"));

									message.setType(jsonObject
											.getString("type"));
									message.setRead(jsonObject
											.getBoolean("read"));
									message.setId(jsonObject.getInt("id"));
									message.setCreated_at(jsonObject
											.getString("created_at"));
									message.setUpdated_at(jsonObject
											.getString("updated_at"));
									list.add(message);
								}
								listener.onGetDone(list, null);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							listener.onGetDone(null, error);
						}
					}) {
				@Override
				public Map<String, String> getHeaders() throws AuthFailureError {
					HashMap<String, String> headers = new HashMap<String, String>();

					headers.put("Authorization", UserContext.getInstance()
							.getCurrentUser().getToken());
					headers.put("app", "zhongcaomei");
					headers.put("app-version", UserContext.getInstance()
							.getVersionName());
					return headers;
				}
			};
			jsonArrayRequest.setTag(tag);
			// Access the RequestQueue through your singleton class.
			UserContext.getInstance().getmRequestQueue().add(jsonArrayRequest);

		}
	}

	/**
	 * Fetches the unread message count for userid.
	 */
	public void getMsgNotReadCount(String userid,
			final HttpInterface.onGetMsgNotReadCountListener listener, String tag) {
		String url = InterfaceUri.getMsgCount(userid);

		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
				Request.Method.GET, url,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						// A missing count field reports 0 unread.
						int conut = 0;

						try {
							conut = response.getInt("count");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						listener.onGetDone(conut, null);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// -1 marks a failed request, so callers can tell it apart from zero
						// unread.
						listener.onGetDone(-1, error);
					}
				}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> headers = new HashMap<String, String>();

				headers.put("Authorization", UserContext.getInstance()
						.getCurrentUser().getToken());
				headers.put("app", "zhongcaomei");
				headers.put("app-version", UserContext.getInstance()
						.getVersionName());
				return headers;
			}
		};
		jsonObjectRequest.setTag(tag);
		// Access the RequestQueue through your singleton class.
		UserContext.getInstance().getmRequestQueue().add(jsonObjectRequest);

	}
}
