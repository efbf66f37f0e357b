package com.evsara.zhongcaomei.utils.filetool;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.evsara.zhongcaomei.UserContext;
import com.evsara.zhongcaomei.model.Categories;
import com.evsara.zhongcaomei.model.GoodsModel;
import com.evsara.zhongcaomei.model.Strategy;
import com.evsara.zhongcaomei.model.Theme;
import com.evsara.zhongcaomei.model.User;
import com.evsara.zhongcaomei.request.RegisterRequest;
import com.evsara.zhongcaomei.utils.InterfaceUri;
import com.evsara.zhongcaomei.utils.Utils;
import com.evsara.zhongcaomei.utils.base.Loge;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpHelp {

	public static final String USERREQUEST = "user_request";
	public static final String INDEXREQUEST = "index_request";
	public static final String DETAILREQUEST = "detail_request";

	private static HttpHelp httpHelp = null;

	private HttpHelp() {
	}

	/**
	 * Shared instance created on first use. It holds no per-request state; every request goes to
	 * the queue owned by UserContext.
	 */
	public static HttpHelp getInstance() {
		if (httpHelp == null) {
			httpHelp = new HttpHelp();
		}
		return httpHelp;
	}

	public void register(final int type, JSONObject jsonObject,
			final HttpInterface.onGetUserByIdListenter listenter, String tag) {
		String url = "";

		// Types 1 and 2 use the same endpoint; type 2 adds reset=true.
		switch (type) {
		case 1:
			url = InterfaceUri.getvcode;
			break;
		case 2:
			url = InterfaceUri.getvcode + "?reset=true";
			break;
		case 3:
			url = InterfaceUri.register;
			break;
		case 4:
			url = InterfaceUri.findPWD;
			break;
		default:
			break;
		}

		// The response is read as JSON even though every type uses POST, so success means a
		// parseable JSON body.
		RegisterRequest jsonObjectRequest = new RegisterRequest(
				Request.Method.POST, url, jsonObject,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						User user = new User();
						// Only registration (type 3) returns a user id. The other types report an
						// empty User as success.
						if (type == 3) {
							try {
								user.setId(response.getString("userId"));
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						listenter.onGetDone(user, null);
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						listenter.onGetDone(null, error);
					}
				});

		// The tag lets callers cancel all their pending requests through the queue with one call.
		jsonObjectRequest.setTag(tag);
		UserContext.getInstance().getmRequestQueue().add(jsonObjectRequest);
	}

	public void checkToken(String token, final HttpInterface.OnCheckTokenListener listener,
			String tag) {
		// The token goes straight onto the end of the URL. This request sends no Authorization
		// header.
		String url = InterfaceUri.validate_token + token;
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
				Request.Method.GET, url, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						boolean isvalidate_token = false;
						try {
							// A response without "valid" counts as an invalid token.
							isvalidate_token = response.getBoolean("valid");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						listener.onCheck(isvalidate_token, null);
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						listener.onCheck(false, error);
					}
				}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> headers = new HashMap<String, String>();
				headers.put("app", "zhongcaomei");
				headers.put("app-version", UserContext.getInstance()
						.getVersionName());
				return headers;
			}

		};

		jsonObjectRequest.setTag(tag);
		UserContext.getInstance().getmRequestQueue().add(jsonObjectRequest);
	}

	public void login(JSONObject jsonObject,
			final HttpInterface.onGetUserByIdListenter listenter, final String tag) {
		String url = InterfaceUri.login;

		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
				Request.Method.POST, url, jsonObject,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(final JSONObject response) {
						// Login takes two steps: the token comes from "id", then the full user is
						// fetched by "userId" and given that token.
						final User user = new User();
						try {
							user.setToken(response.getString("id"));
							getUserById(response.getString("userId"),
									new HttpInterface.onGetUserByIdListenter() {

										@Override
										public void onGetDone(User muser,
												VolleyError error) {
											if (muser != null && error == null) {
												muser.setToken(user.getToken());
												listenter.onGetDone(muser, null);
											} else {
												listenter.onGetDone(null, error);
											}

										}
									}, tag);
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						listenter.onGetDone(null, error);
					}
				}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> headers = new HashMap<String, String>();
				headers.put("app", "zhongcaomei");
				headers.put("app-version", UserContext.getInstance()
						.getVersionName());
				return headers;
			}
		};
		jsonObjectRequest.setTag(tag);
		UserContext.getInstance().getmRequestQueue().add(jsonObjectRequest);
	}

	public List<Categories> getCategories(final HttpInterface.onCatelistGetListener listener,
			String tag) {
		String url = InterfaceUri.getcategories;

		JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(
				Request.Method.GET, url, new Response.Listener<JSONArray>() {

					@Override
					public void onResponse(JSONArray response) {
						int len = response.length();
						List<Categories> cateList = new ArrayList<Categories>();
						// Parsing stops at the first malformed item, and the listener receives the
						// categories read before it.
						for (int y = 0; y < len; y++) {
							Categories cate;
							try {
								JSONObject jsonObject = response
										.getJSONObject(y);
								cate = new Categories();
								cate.setName(jsonObject.getString("name"));
								// Every category starts out checked.
								cate.setIscheck(true);
								cate.setId(jsonObject.getString("id"));
								cateList.add(cate);
							} catch (JSONException e) {
								e.printStackTrace();
								break;
							}

						}
						listener.onListLoad(cateList, null);
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						listener.onListLoad(null, error);
					}
				}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> headers = new HashMap<String, String>();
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

		// The categories arrive only through the listener; the return value is always null.
		return null;
	}

	public List<Theme> getTheme(int type, int page, Context context,
			final HttpInterface.onThemeListGetListener listener, String tag) {
		// Page 1 gives skip 0, page 3 gives skip 20, matching the limit of 10 in each filter. Page
		// 0 never reaches the server.
		int skip = (page - 1) * 10;

		// page 0 is served from the locally cached list
		String filter = "";
		// Each case either returns or breaks inside its else branch, so no case falls through into
		// the next one.
		switch (type) {
		case 1:
			// Page 0 returns the list cached by XmlHelp synchronously and never calls the
			// listener; an empty cache is returned as null.
			if (page == 0) {
				List<Theme> themelist = XmlHelp.getInstance(context)
						.getThemeList();
				if (themelist != null && themelist.size() != 0) {
					return themelist;
				} else {
					return null;
				}
			} else {

				filter = "{\"include\":\"commenters\",\"where\":{\"type\":\"pane\",\"active\":\"true\"},\"limit\":10"
						+ ",\"skip\":"
						+ skip
						+ ",\"order\":\"orderId desc\"}";
				break;
			}

		case 2:
			if (page == 0) {
				List<Theme> cycthemelist = XmlHelp.getInstance(context)
						.getcycThemeList();
				if (cycthemelist != null && cycthemelist.size() != 0) {
					return cycthemelist;
				} else {
					return null;
				}
			} else {
				filter = "{\"include\":\"commenters\",\"where\":{\"type\":\"scroll\",\"active\":\"true\"},\"limit\":10"
						+ ",\"skip\":"
						+ skip
						+ ",\"order\":\"orderId desc\"}";
				break;
			}

		case 3:
			if (page == 0) {
				List<Theme> gethorithemelist = XmlHelp.getInstance(context)
						.gethoriThemeList();
				if (gethorithemelist != null
						&& gethorithemelist.size() != 0) {
					return gethorithemelist;
				} else {
					return null;
				}
			} else {
				filter = "{\"include\":\"commenters\",\"where\":{\"type\":\"theme\",\"active\":\"true\"},\"limit\":10"
						+ ",\"skip\":"
						+ skip
						+ ",\"order\":\"orderId desc\"}";
				break;
			}

		default:
			break;
		}
		// A null result from encoding is reported to the listener as an error with no network
		// response, and no request is sent.
		filter = Utils.Utf8URLencode(filter);

		if (filter == null) {
			VolleyError error = new VolleyError();
			listener.onListLoad(null, error);
		} else {

			String url = InterfaceUri.GETTHEME + "?filter=" + filter;

			JsonArrayRequest jsonObjectRequest = new JsonArrayRequest(
					Request.Method.GET, url,
					new Response.Listener<JSONArray>() {
						@Override
						public void onResponse(JSONArray response) {
							try {
								int len = response.length();
								List<Theme> datalist = new ArrayList<Theme>();
								for (int i = 0; i < len; i++) {
									Theme thobj = new Theme();
									JSONObject jsonObject = response
											.getJSONObject(i);
									thobj.setUpdated_at(jsonObject
											.getString("updated_at"));
									thobj.setCreated_at(jsonObject
											.getString("created_at"));
									thobj.setContent(jsonObject
											.getString("content"));
									thobj.setPath(jsonObject.getString("path"));
									thobj.setText(jsonObject.getString("text"));
									thobj.setType(jsonObject.getString("type"));

									thobj.setActive(jsonObject
											.getBoolean("active"));
									thobj.setThumbsupOwner(jsonObject
											.getBoolean("thumbsupOwner"));
									// org.json's getString turns a JSON null into the text "null",
									// so a null count becomes 0 instead of failing getInt.
									if (!"null".equals(jsonObject
											.getString("thumbsups"))) {
										thobj.setThumbsups(jsonObject
												.getInt("thumbsups"));
									} else {
										thobj.setThumbsups(0);
									}

									thobj.setId(jsonObject.getInt("id"));
									thobj.setDescription(jsonObject
											.getString("description"));
									thobj.setContentType(jsonObject
											.getString("contentType"));
									thobj.setOrderId(jsonObject
											.getInt("orderId"));

									// Starts at 0 so a missing or unreadable commenters array
									// leaves the count at 0 rather than dropping the theme.
									thobj.setCommentsNum(0);
									try {
										if (jsonObject
												.getJSONArray("commenters") != null) {
											JSONArray commentsArry = jsonObject
													.getJSONArray("commenters");
											if (commentsArry != null) {
												int comlen = commentsArry
														.length();
												thobj.setCommentsNum(comlen);
											}

										}
									} catch (JSONException e) {
										e.printStackTrace();
									}

									// Only topic themes carry extra.topic; a failure here keeps
									// the theme without topic content.
									try {
										if (thobj.getContentType()
												.equals("topic")) {
											thobj.setTopicContent(jsonObject
													.getJSONObject("extra")
													.getString("topic"));
										}

									} catch (JSONException e) {
										e.printStackTrace();
									}
									datalist.add(thobj);
								}
								listener.onListLoad(datalist, null);
							} catch (JSONException e1) {
								e1.printStackTrace();
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							listener.onListLoad(null, error);
						}
					}) {
				@Override
				public Map<String, String> getHeaders() throws AuthFailureError {
					Map<String, String> headers = new HashMap<String, String>();
					headers.put("Authorization", UserContext.getInstance()
							.getCurrentUser().getToken());
					headers.put("app", "zhongcaomei");
					headers.put("app-version", UserContext.getInstance()
							.getVersionName());
					return headers;
				}
			};
			jsonObjectRequest.setTag(tag);
			UserContext.getInstance().getmRequestQueue().add(jsonObjectRequest);
		}
		// Results from the server arrive only through the listener; the return value is used only
		// for page 0.
		return null;

	}

	public void getThemeById(String id,
			final HttpInterface.onGetThemeByIdListener listener, String tag) {
		// A null or empty id is reported at once as an error, with no request sent.
		if (id != null && !"".equals(id)) {
			String url = InterfaceUri.getThemeById(id);
			JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
					Request.Method.GET, url,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject jsonObject) {
							try {
								Theme thobj = new Theme();
								thobj.setUpdated_at(jsonObject
										.getString("updated_at"));
								thobj.setCreated_at(jsonObject
										.getString("created_at"));
								thobj.setContent(jsonObject
										.getString("content"));
								thobj.setPath(jsonObject.getString("path"));
								thobj.setText(jsonObject.getString("text"));
								thobj.setType(jsonObject.getString("type"));
								thobj.setActive(jsonObject
										.getBoolean("active"));
								thobj.setThumbsupOwner(jsonObject
										.getBoolean("thumbsupOwner"));
								if (!"null".equals(jsonObject
										.getString("thumbsups"))) {
									thobj.setThumbsups(jsonObject
											.getInt("thumbsups"));
								} else {
									thobj.setThumbsups(0);
								}

								thobj.setId(jsonObject.getInt("id"));
								thobj.setDescription(jsonObject
										.getString("description"));
								thobj.setContentType(jsonObject
										.getString("contentType"));
								thobj.setOrderId(jsonObject.getInt("orderId"));

								// topicContent is optional; its absence is logged and the theme is
								// still delivered.
								try {
									thobj.setTopicContent(jsonObject
											.getString("topicContent"));
								} catch (JSONException e) {
									e.printStackTrace();
								}

								// A topic theme without extra.topic fails the whole parse, and the
								// listener is not called.
								if (thobj.getContentType().equals("topic")) {
									String topids = jsonObject.getJSONObject("extra").getString("topic");
									thobj.setTopicids(topids);
								}

								listener.ongGetDone(thobj, null);

							} catch (org.json.JSONException e) {
								e.printStackTrace();
							}

						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							listener.ongGetDone(null, error);
						}
					});
			jsonObjectRequest.setTag(tag);
			UserContext.getInstance().getmRequestQueue().add(jsonObjectRequest);
		} else {
			VolleyError error = new VolleyError();
			listener.ongGetDone(null, error);
		}

	}

	public void getMiscById(String id, final HttpInterface.OnGetMiscListener listener,
			String tag) {
		String url = InterfaceUri.getMiscsBuId(id);
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
				Request.Method.GET, url, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						Gson gson = new Gson();
						// Gson maps the whole response object onto GoodsModel; fields it does not
						// recognise are ignored.
						GoodsModel goodsModel = gson.fromJson(
								response.toString(), GoodsModel.class);
						listener.onDone(goodsModel, null);
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						listener.onDone(null, error);
					}
				}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> headers = new HashMap<String, String>();
				headers.put("Authorization", UserContext.getInstance()
						.getCurrentUser().getToken());
				headers.put("app", "zhongcaomei");
				headers.put("app-version", UserContext.getInstance()
						.getVersionName());
				return headers;
			}
		};

		jsonObjectRequest.setTag(tag);
		UserContext.getInstance().getmRequestQueue().add(jsonObjectRequest);
	}

	public void getStrategyDatail(String id,
			final HttpInterface.onStrategyGetListener listener, String tag) {
		// Asks the server to embed the strategy's miscs in the same response.
		String filter = "{\"include\":\"miscs\"}";
		filter = Utils.Utf8URLencode(filter);
		if (filter == null) {
			VolleyError error = new VolleyError();
			listener.onListLoad(null, error);
		} else {
			String url = InterfaceUri.getStrategy(id);
			// The log shows the URL without the filter query.
			Loge.i("TAG", "-->getStrategyDatail url " + url);
			String temp = "?filter=" + filter;
			JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
					Request.Method.GET, url + temp,
					new Response.Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject response) {
							Gson gson = new Gson();
							// Gson maps the whole response, including the embedded miscs, onto
							// Strategy.
							Strategy strategy = gson.fromJson(
									response.toString(), Strategy.class);
							listener.onListLoad(strategy, null);
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							listener.onListLoad(null, error);
						}
					}) {
				@Override
				public Map<String, String> getHeaders()
						throws AuthFailureError {
					Map<String, String> headers = new HashMap<String, String>();
					headers.put("Authorization", UserContext.getInstance()
							.getCurrentUser().getToken());
					headers.put("app", "zhongcaomei");
					headers.put("app-version", UserContext.getInstance()
							.getVersionName());
					return headers;
				}
			};

			jsonObjectRequest.setTag(tag);
			UserContext.getInstance().getmRequestQueue().add(jsonObjectRequest);

		}

	}
}
