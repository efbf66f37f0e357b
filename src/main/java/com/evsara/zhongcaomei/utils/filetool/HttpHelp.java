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
import com.evsara.zhongcaomei.model.ImageModel;
import com.evsara.zhongcaomei.model.Item;
import com.android.volley.toolbox.StringRequest;
import com.evsara.zhongcaomei.model.Tags;
import android.text.TextUtils;
import com.evsara.zhongcaomei.model.Comment;
import com.evsara.zhongcaomei.model.ImageBean;
import com.evsara.zhongcaomei.utils.MyBimp;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.evsara.zhongcaomei.model.Messages;
import com.evsara.zhongcaomei.model.Product;
import com.evsara.zhongcaomei.model.Shop;
import com.evsara.zhongcaomei.model.Version;
import java.util.Iterator;
import com.evsara.zhongcaomei.model.RecommentProduct;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.evsara.zhongcaomei.model.AwardDetail;
import com.evsara.zhongcaomei.model.GashaponAccount;
import com.evsara.zhongcaomei.model.GashaponAward;
import com.evsara.zhongcaomei.model.QianDao;
import com.evsara.zhongcaomei.model.Article;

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
							listenter.onGetDone(null, new VolleyError());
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

			JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(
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
								listener.onListLoad(null, new VolleyError());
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
			jsonArrayRequest.setTag(tag);
			UserContext.getInstance().getmRequestQueue().add(jsonArrayRequest);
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
								// listener gets an error.
								if (thobj.getContentType().equals("topic")) {
									String topids = jsonObject.getJSONObject("extra").getString("topic");
									thobj.setTopicids(topids);
								}

								listener.ongGetDone(thobj, null);

							} catch (org.json.JSONException e) {
								e.printStackTrace();
								listener.ongGetDone(null, new VolleyError());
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
			JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
					Request.Method.GET, url + "?filter=" + filter,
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

	/**
	 * Builds paged GET requests for item feeds, turns the JSON arrays into Item models, and reports
	 * the result through the caller's listener.
	 */
    // action: 1 = all items, 2 = followed items, 3 = highlighted items
    public void getItemList(final int action, final int page, final HttpInterface.onItemListGetListenter listenter, final String tag) {
        String mItemListUri = null;
        // Pages are 1-based with 10 items each. Page 1 skips 0 and page 3 skips 20. Page 0 would
        // give -10.
        int willSkipPageNum = (page - 1) * 10;
        switch (action) {
            case 1:
                mItemListUri = InterfaceUri.getItems(willSkipPageNum);
                break;
            case 2:
                mItemListUri = InterfaceUri.getFollowItems(willSkipPageNum);
                break;
            case 3:
                mItemListUri = InterfaceUri.getHighLightItems;
                // The highlight feed has no skip-aware URI helper, so the paging filter is built
                // inline: 10 highlighted items from the computed offset, newest highlight first.
                String temp = "{\"include\":[{\"relation\":\"images\",\"scope\":{\"order\":\"order ASC\"}},{\"relation\": \"user\", \"scope\": {\"include\": [\"account\"]}},\"commenters\",\"thumbsup_users\"]," +
                        "\"where\":{\"highlight\":true},\"limit\":10,\"skip\":" + willSkipPageNum + ",\"order\":\"highlight DESC,updated_at desc\"}";
                // If encoding fails, the listener gets a bare VolleyError and no request is
                // queued.
                temp = Utils.Utf8URLencode(temp);
                if (temp == null) {
                    VolleyError e = new VolleyError();
                    listenter.onListLoad(null, e);
                    return;
                }
                mItemListUri = mItemListUri + "?filter=" + temp;
                break;
            // Any unknown action falls back to the full item list.
            default:
                mItemListUri = InterfaceUri.getItems(willSkipPageNum);
                break;
        }

        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(Request.Method.GET, mItemListUri, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                List<Item> list = new ArrayList<Item>();
                int len = response.length();
                for (int i = 0; i < len; i++) {
                    try {
                        // Each item has its own try, so one malformed element is skipped and the
                        // rest of the page is still delivered.
                        JSONObject jsonObject = response.getJSONObject(i);
                        Item item = new Item();
                        item.setId(jsonObject.getString("id"));
                        // getString throws when categoryId is absent, which drops the item.
                        item.setCategoryId(jsonObject.getString("categoryId") != null ? jsonObject.getString("categoryId") : "0");
                        item.setContent(jsonObject.getString("content"));
                        item.setTagString(jsonObject.getString("tagString").split(","));
                        // Non-numeric or missing counts throw and drop the item.
                        item.setThumbsups(jsonObject.getInt("thumbsups"));
                        item.setViews(jsonObject.getInt("views"));
                        item.setCreated_at(jsonObject.getString("created_at"));
                        item.setUpdated_at(jsonObject.getString("updated_at"));
                        // thumbsupOwner is optional. A parse failure leaves it unset without
                        // dropping the item.
                        if (jsonObject.has("thumbsupOwner"))
                            try {
                                item.setThumbsupOwner(jsonObject.getString("thumbsupOwner"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        try {
                            // Only the exact text "true" sets highlight. JSON false, null or any
                            // other value gives false. A missing key is caught and leaves the
                            // default.
                            item.setHighLight("true".equals(jsonObject.getString("highlight")) ? true : false);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // get imagesCount

                        JSONArray jsonArray;
                        // A missing or non-array "images" key throws and drops the item.
                        jsonArray = jsonObject.getJSONArray("images");
                        HashMap<Integer, ImageModel> images = new HashMap<Integer, ImageModel>();
                        if (jsonArray != null && jsonArray.length() > 0) {
                            int imagescount = jsonArray.length();
                            item.setImagesCount(imagescount);
                            for (int y = 0; y < imagescount; y++) {
                                JSONObject imagesObject = jsonArray.getJSONObject(y);
                                ImageModel imageModel = new ImageModel();
                                // Image order is the position in the response array. The filter
                                // asks the server to sort images by "order ASC", so key 0 is the
                                // first image.
                                imageModel.setOrder(y);
                                imageModel.setPath(imagesObject.getString("path"));
                                imageModel.setWidth(imagesObject.getInt("width"));
                                imageModel.setHeight(imagesObject.getInt("height"));
                                imageModel.setType(imagesObject.getString("type"));
                                images.put(y, imageModel);
                            }
                            item.setImages(images);
                        }
                        // get user info

                        JSONObject userObject;
                        // If the user object is missing or any field fails, the item is still
                        // kept, just without a user. setUser only runs after every field has
                        // parsed.
                        try {
                            userObject = jsonObject.getJSONObject("user");
                            if (userObject != null) {
                                User user = new User();
                                user.setHeadimg(userObject.getString("headimg"));
                                user.setBackground(userObject.getString("background"));
                                user.setNickname(userObject.getString("nickname"));
                                // Interests arrive as JSON array text. Brackets and quotes are
                                // stripped before splitting, so ["a","b"] becomes the two strings
                                // a and b.
                                user.setInterests(userObject.getString("interests").replace("[", "").replace("]", "").replace("\"", "").split(","));
                                user.setGender(userObject.getString("gender"));
                                user.setUsername(userObject.getString("username"));
                                user.setId(userObject.getString("id"));
                                user.setCreated_at(userObject.getString("created_at"));
                                user.setUpdated_at(userObject.getString("updated_at"));
                                // Any gender other than exactly "female", including JSON null,
                                // maps to "male".
                                user.setSex("female".equals(userObject.getString("gender")) ? "female" : "male");
                                // The account level is optional. If it fails, the user is still
                                // attached without lv.
                                try {
                                    JSONObject account = userObject.getJSONObject("account");

                                    String lv = account.getString("lv");
                                    user.setLv(lv);

                                } catch (final JSONException e) {
                                    e.printStackTrace();
                                }
                                item.setUser(user);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // get comments
                        if (jsonObject.getJSONArray("commenters") != null) {
                            JSONArray commentsArry = jsonObject.getJSONArray("commenters");
                            // An empty commenters array leaves both the comments and the count
                            // unset on the item.
                            if (commentsArry != null && commentsArry.length() > 0) {
                                int comlen = commentsArry.length();
                                List<User> commenters = new ArrayList<User>();
                                int c = 0;
                                // Only the first five commenters are parsed, but the count below
                                // is the full array length. For example, 8 commenters give 5 users
                                // and a count of 8.
                                for (; c < comlen && c != 5; c++) {
                                    JSONObject jsonObject1 = commentsArry.getJSONObject(c);
                                    User user = new User();
                                    user.setHeadimg(jsonObject1.getString("headimg"));
                                    user.setBackground(jsonObject1.getString("background"));
                                    user.setNickname(jsonObject1.getString("nickname"));
                                    user.setInterests(jsonObject1.getString("interests").replace("[", "").replace("]", "").replace("\"", "").split(","));
                                    user.setGender(jsonObject1.getString("gender"));
                                    user.setUsername(jsonObject1.getString("username"));
                                    user.setId(jsonObject1.getString("id"));
                                    user.setCreated_at(jsonObject1.getString("created_at"));
                                    user.setUpdated_at(jsonObject1.getString("updated_at"));
                                    user.setSex("female".equals(jsonObject1.getString("gender")) ? "female" : "male");
                                    commenters.add(user);
                                }
                                item.setComments(commenters);
                                item.setCommentsCount(comlen);
                            }
                        } else {
                            item.setCommentsCount(0);
                        }
                        // get thumb experts
                        JSONArray thumbsupUsers;
                        List<User> experts;
                        try {
                            JSONObject thumbObject;
                            // A JSON null comes back from getString as the text "null", which
                            // sends parsing to the "thumbsup_users" key named in the include
                            // filter. A missing "thumbsupUsers" key throws instead and is caught
                            // below, so no thumbsup users are set.
                            if (jsonObject.getString("thumbsupUsers") != null && !jsonObject.getString("thumbsupUsers").equals("null")) {
                                thumbsupUsers = jsonObject.getJSONArray("thumbsupUsers");
                                if (thumbsupUsers != null && thumbsupUsers.length() > 0) {
                                    int tlen = thumbsupUsers.length();
                                    experts = new ArrayList<>();
                                    for (int t = 0; t < tlen; t++) {
                                        thumbObject = thumbsupUsers.getJSONObject(t);
                                        User user = new User();
                                        user.setId(thumbObject.getString("id"));
                                        user.setNickname(thumbObject.getString("nickname"));
                                        user.setHeadimg(thumbObject.getString("headimg"));
                                        user.setBackground(thumbObject.getString("background"));
                                        user.setUsername(thumbObject.getString("username"));
                                        user.setCreated_at(thumbObject.getString("created_at"));
                                        user.setUpdated_at(thumbObject.getString("updated_at"));
                                        experts.add(user);
                                    }
                                    item.setThumbsupUsers(experts);
                                }
                            } else {
                                thumbsupUsers = jsonObject.getJSONArray("thumbsup_users");
                                int tlen = thumbsupUsers.length();
                                experts = new ArrayList<>();
                                for (int t = 0; t < tlen; t++) {
                                    thumbObject = thumbsupUsers.getJSONObject(t);
                                    User user = new User();
                                    user.setId(thumbObject.getString("id"));
                                    user.setNickname(thumbObject.getString("nickname"));
                                    user.setHeadimg(thumbObject.getString("headimg"));
                                    user.setBackground(thumbObject.getString("background"));
                                    user.setUsername(thumbObject.getString("username"));
                                    user.setCreated_at(thumbObject.getString("created_at"));
                                    user.setUpdated_at(thumbObject.getString("updated_at"));
                                    experts.add(user);
                                }
                                item.setThumbsupUsers(experts);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // An item is kept only if its image map has an entry at key 0. The map is
                        // only set when the images array is non-empty, so items without images
                        // never reach the listener.
                        if (item.getImages() != null && item.getImages().get(0) != null) {
                            list.add(item);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Success always passes a list, which can be empty if every item was dropped,
                // together with a null error.
                listenter.onListLoad(list, null);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network or parse failures from Volley arrive here with a null list.
                listenter.onListLoad(null, error);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                // Volley calls getHeaders when the request is sent, so this reads the token of
                // whichever user is current at that moment.
                headers.put("Authorization", UserContext.getInstance().getCurrentUser().getToken());
                headers.put("app", "zhongcaomei");
                headers.put("app-version", UserContext.getInstance().getVersionName());
                return headers;
            }
        };
        // The tag lets the caller cancel pending list requests as a group through the request
        // queue.
        jsonArrayRequest.setTag(tag);
        UserContext.getInstance().getmRequestQueue().add(jsonArrayRequest);
    }

    /**
     * Loads one page of a user's own items, newest first. Page 0 is a larger first screen rather
     * than a normal page.
     */
    public void getUserCenterItemList(String userId, final int page, final HttpInterface.onUserCenterItemGetListenter listenter, final String tag) {
        String temp;
        String tempus;
        String mItemListUri;
        tempus = InterfaceUri.getUserCenterItem(userId);
        // Only used for pages other than 0.
        int willSkipPageNum = (page - 1) * 10;

        // Page 0 asks for the first 18 items from offset 0. Later pages ask for 10 each, so page 1
        // (skip 0) returns the same first 10 items as page 0.
        if (page == 0) {
            temp = "{\"include\":[{\"relation\":\"images\",\"scope\":{\"order\":\"order ASC\"}},\"user\",\"commenters\"],\"limit\":18,\"skip\":0,\"order\":\"created_at desc\"}";
        } else {
            temp = "{\"include\":[{\"relation\":\"images\",\"scope\":{\"order\":\"order ASC\"}},\"user\",\"commenters\"],\"limit\":10,\"skip\":" + willSkipPageNum + ",\"order\":\"created_at desc\"}";
        }

        temp = Utils.Utf8URLencode(temp);
        // Both outcomes go through the listener: (null, error) here, (list, null) on success.
        if (temp == null) {
            VolleyError e = new VolleyError();
            listenter.onListLoad(null, e);
        } else {
            // The encoded filter is appended as the "filter" query parameter on the user's item
            // URI.
            temp = "?filter=" + temp;
            mItemListUri = tempus + temp;
            JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(Request.Method.GET, mItemListUri, new Response.Listener<JSONArray>() {
                @Override
                public void onResponse(JSONArray response) {
                    List<Item> list = new ArrayList<Item>();
                    int len = response.length();
                    for (int i = 0; i < len; i++) {
                        try {
                            JSONObject jsonObject = response.getJSONObject(i);
                            Item item = new Item();
                            item.setId(jsonObject.getString("id"));
                            item.setCategoryId(jsonObject.getString("categoryId") != null ? jsonObject.getString("categoryId") : "0");
                            item.setContent(jsonObject.getString("content"));
                            item.setTagString(jsonObject.getString("tagString").split(","));
                            item.setThumbsups(jsonObject.getInt("thumbsups"));
                            item.setCreated_at(jsonObject.getString("created_at"));
                            item.setUpdated_at(jsonObject.getString("updated_at"));
                            if (jsonObject.has("thumbsupOwner"))
                                try {
                                    item.setThumbsupOwner(jsonObject.getString("thumbsupOwner"));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            // Views are read after the optional owner, but a failure still drops
                            // the item like the other required fields.
                            item.setViews(jsonObject.getInt("views"));
                            // get imagesCount
                            JSONArray jsonArray;
                            jsonArray = jsonObject.getJSONArray("images");
                            HashMap<Integer, ImageModel> images = new HashMap<Integer, ImageModel>();
                            if (jsonArray != null && jsonArray.length() > 0) {
                                int imagescount = jsonArray.length();
                                item.setImagesCount(imagescount);
                                for (int y = 0; y < imagescount; y++) {
                                    JSONObject imagesObject = jsonArray.getJSONObject(y);
                                    ImageModel imageModel = new ImageModel();
                                    imageModel.setOrder(y);
                                    imageModel.setPath(imagesObject.getString("path"));
                                    imageModel.setWidth(imagesObject.getInt("width"));
                                    imageModel.setHeight(imagesObject.getInt("height"));
                                    imageModel.setType(imagesObject.getString("type"));
                                    images.put(y, imageModel);
                                }
                                item.setImages(images);
                            }
                            // get user info
                            JSONObject userObject;
                            // The user object is created outside the try and always attached. If a
                            // field throws partway through, the item keeps a partly filled user.
                            User muser = new User();
                            try {
                                userObject = jsonObject.getJSONObject("user");
                                if (userObject != null) {
                                    muser.setHeadimg(userObject.getString("headimg"));
                                    muser.setBackground(userObject.getString("background"));
                                    muser.setNickname(userObject.getString("nickname"));
                                    // Here interests are split without stripping, so ["a","b"]
                                    // yields ["a" and "b"].
                                    muser.setInterests(userObject.getString("interests").split(","));

                                    muser.setGender(userObject.getString("gender"));
                                    muser.setUsername(userObject.getString("username"));
                                    muser.setId(userObject.getString("id"));
                                    muser.setCreated_at(userObject.getString("created_at"));
                                    muser.setUpdated_at(userObject.getString("updated_at"));
                                    // A JSON null signature reads as the text "null" and is stored
                                    // as an empty string.
                                    muser.setQianming("null".equals(userObject.getString("characterSignature")) ? "" : userObject.getString("characterSignature"));

                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            item.setUser(muser);
                            // get comments
                            if (jsonObject.getJSONArray("commenters") != null) {
                                JSONArray commentsArry = jsonObject.getJSONArray("commenters");
                                if (commentsArry != null && commentsArry.length() > 0) {
                                    int comlen = commentsArry.length();
                                    List<User> commenters = new ArrayList<User>();
                                    int c = 0;
                                    for (; c < comlen && c != 5; c++) {
                                        JSONObject jsonObject1 = commentsArry.getJSONObject(c);
                                        User user = new User();
                                        user.setHeadimg(jsonObject1.getString("headimg"));
                                        user.setBackground(jsonObject1.getString("background"));
                                        user.setNickname(jsonObject1.getString("nickname"));
                                        user.setInterests(jsonObject1.getString("interests").replace("[", "").replace("]", "").replace("\"", "").split(","));
                                        user.setGender(jsonObject1.getString("gender"));
                                        user.setUsername(jsonObject1.getString("username"));
                                        user.setId(jsonObject1.getString("id"));
                                        user.setCreated_at(jsonObject1.getString("created_at"));
                                        user.setUpdated_at(jsonObject1.getString("updated_at"));
                                        commenters.add(user);
                                    }
                                    item.setComments(commenters);
                                    // The count is the full commenter total even though at most
                                    // five users are kept.
                                    item.setCommentsCount(comlen);
                                }
                            } else {
                                item.setCommentsCount(0);
                            }
                            // Same rule as the item list: items whose image array was empty are
                            // not returned.
                            if (item.getImages() != null && item.getImages().get(0) != null) {
                                list.add(item);
                            }


                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    listenter.onListLoad(list, null);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    listenter.onListLoad(null, error);
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> headers = new HashMap<String, String>();
                    headers.put("Authorization", UserContext.getInstance().getCurrentUser().getToken());
                    headers.put("app", "zhongcaomei");
                    headers.put("app-version", UserContext.getInstance().getVersionName());
                    return headers;
                }
            };
            jsonArrayRequest.setTag(tag);
            UserContext.getInstance().getmRequestQueue().add(jsonArrayRequest);
        }
    }

	/**
	 * Builds and queues the app's Volley requests for user pages, user profiles and category tags.
	 * Each call reports back through its listener exactly once, with either a result and a null error
	 * or a null result and an error.
	 */

    /**
     * 获取用户主页信息
     */
    public void getUserCenterCollectItemList(String userId, int page, final HttpInterface.onUserCenterItemGetListenter listenter, String tag) {
        //filter : {"include":[{"relation":"images",scope:{"order":"order ASC"}},"user","commenters"],"limit":10,"skip":0,order:"created_at desc"}

        String url = InterfaceUri.getUserCollectItems(userId);
        // Pages are 1-based and hold 10 items, matching the "limit" of 10 below. For example, page
        // 1 gives skip 0 and page 3 gives skip 20.
        int skip = (page - 1) * 10;
        // Images are asked for in ascending "order", so their position in the returned array is
        // their display order.
        String filter = "{\"include\":[{\"relation\":\"images\",\"scope\":{\"order\":\"order ASC\"}},\"user\",\"commenters\"],\"limit\":10,\"skip\":" + skip + ",\"order\":\"created_at desc\"}";

        // A null result means the filter could not be encoded. The listener then gets an empty
        // VolleyError and no request is sent.
        filter = Utils.Utf8URLencode(filter);
        if (filter == null) {
            VolleyError error = new VolleyError();
            listenter.onListLoad(null, error);
        } else {
            // The tag set on the request lets the caller cancel it through the shared queue with
            // cancelAll(tag).
            JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(Request.Method.GET, url + "?filter=" + filter, new Response.Listener<JSONArray>() {
                @Override
                public void onResponse(JSONArray response) {
                    List<Item> list = new ArrayList<>();
                    int len = response.length();
                    for (int i = 0; i < len; i++) {
                        // A JSONException on any required item field drops only that item, and the
                        // loop goes on with the next one.
                        try {
                            JSONObject jsonObject = response.getJSONObject(i);
                            Item item = new Item();
                            item.setId(jsonObject.getString("id"));
                            item.setCategoryId(jsonObject.getString("categoryId") != null ? jsonObject.getString("categoryId") : "0");
                            item.setContent(jsonObject.getString("content"));
                            item.setTagString(jsonObject.getString("tagString").split(","));
                            item.setThumbsups(jsonObject.getInt("thumbsups"));
                            item.setViews(jsonObject.getInt("views"));
                            item.setCreated_at(jsonObject.getString("created_at"));
                            item.setUpdated_at(jsonObject.getString("updated_at"));
                            item.setUserId(jsonObject.getString("userId"));

                            JSONArray jsonArray = jsonObject.getJSONArray("images");
                            // Images are keyed by their array position, starting at 0, and that
                            // position also becomes their order.
                            HashMap<Integer, ImageModel> images = new HashMap<Integer, ImageModel>();
                            if (jsonArray != null && jsonArray.length() > 0) {
                                int imagescount = jsonArray.length();
                                item.setImagesCount(imagescount);
                                for (int y = 0; y < imagescount; y++) {
                                    JSONObject imagesObject = jsonArray.getJSONObject(y);
                                    ImageModel imageModel = new ImageModel();
                                    imageModel.setOrder(y);
                                    imageModel.setPath(imagesObject.getString("path"));
                                    imageModel.setWidth(imagesObject.getInt("width"));
                                    imageModel.setType(imagesObject.getString("type"));
                                    imageModel.setHeight(imagesObject.getInt("height"));
                                    images.put(y, imageModel);
                                }
                                item.setImages(images);
                            }

                            // "thumbsupOwner" is optional. If it is absent or unreadable, the item
                            // keeps its default and is still listed.
                            if (jsonObject.has("thumbsupOwner")) {
                                try {
                                    item.setThumbsupOwner(jsonObject.getString("thumbsupOwner"));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            User muser = new User();

                            // A failure while reading the author is caught, so the item is still
                            // listed. The author User keeps whatever fields were set before the
                            // failure.
                            try {
                                JSONObject userObject = jsonObject.getJSONObject("user");
                                if (userObject != null) {
                                    muser.setHeadimg(userObject.getString("headimg"));
                                    muser.setBackground(userObject.getString("background"));
                                    muser.setNickname(userObject.getString("nickname"));

                                    muser.setInterests(userObject.getString("interests").split(","));

                                    muser.setGender(userObject.getString("gender"));
                                    muser.setUsername(userObject.getString("username"));
                                    muser.setId(userObject.getString("id"));
                                    muser.setCreated_at(userObject.getString("created_at"));
                                    muser.setUpdated_at(userObject.getString("updated_at"));
                                    // A JSON null comes back from getString as the text "null",
                                    // and it is shown as an empty signature.
                                    muser.setQianming("null".equals(userObject.getString("characterSignature")) ? "" : userObject.getString("characterSignature"));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            item.setUser(muser);

                            // A failure in this block discards every commenter already built. The
                            // item keeps its default comments and count but is still listed.
                            try {
                                if (jsonObject.getJSONArray("commenters") != null) {
                                    JSONArray commentsArry = jsonObject.getJSONArray("commenters");
                                    if (commentsArry != null && commentsArry.length() > 0) {
                                        int comlen = commentsArry.length();
                                        List<User> commenters = new ArrayList<>();
                                        for (int c = 0; c < comlen; c++) {
                                            // At most the first 5 commenters are turned into
                                            // Users.
                                            if (c == 5) {
                                                break;
                                            }
                                            JSONObject jsonObject1 = commentsArry.getJSONObject(c);
                                            User user = new User();
                                            user.setHeadimg(jsonObject1.getString("headimg"));
                                            user.setBackground(jsonObject1.getString("background"));
                                            user.setNickname(jsonObject1.getString("nickname"));
                                            // Commenter interests may arrive as a JSON array text,
                                            // so brackets and quotes are removed before splitting.
                                            // For example, ["a","b"] becomes a and b.
                                            user.setInterests(jsonObject1.getString("interests").replace("[", "").replace("]", "").replace("\"", "").split(","));
                                            user.setGender(jsonObject1.getString("gender"));
                                            user.setUsername(jsonObject1.getString("username"));
                                            user.setId(jsonObject1.getString("id"));
                                            user.setCreated_at(jsonObject1.getString("created_at"));
                                            user.setUpdated_at(jsonObject1.getString("updated_at"));
                                            // Any gender other than "female", including null or
                                            // empty, is shown as male.
                                            user.setSex("female".equals(jsonObject1.getString("gender")) ? "female" : "male");
                                            user.setXingzuo("null".equals(jsonObject1.getString("sign")) ? "" : jsonObject1.getString("sign"));
                                            user.setLocation("null".equals(jsonObject1.getString("location")) ? "" : jsonObject1.getString("location"));
                                            user.setQianming("null".equals(jsonObject1.getString("characterSignature")) ? "" : jsonObject1.getString("characterSignature"));
                                            commenters.add(user);
                                        }
                                        item.setComments(commenters);
                                        // The count is the full number of commenters, not the 5
                                        // kept. For example, 8 commenters give a list of 5 and a
                                        // count of 8.
                                        item.setCommentsCount(comlen);
                                    }
                                } else {
                                    item.setCommentsCount(0);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            // Only items whose image map has an entry at key 0 reach the list.
                            if (item.getImages() != null) {
                                if (item.getImages().get(0) != null) {
                                    list.add(item);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // This runs even when nothing survives parsing, so callers can get an empty
                    // list with no error.
                    listenter.onListLoad(list, null);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    listenter.onListLoad(null, error);
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> headers = new HashMap<String, String>();
                    // Every request carries the current user's token and the app name and version.
                    headers.put("Authorization", UserContext.getInstance().getCurrentUser().getToken());
                    headers.put("app", "zhongcaomei");
                    headers.put("app-version", UserContext.getInstance().getVersionName());
                    return headers;
                }
            };
            jsonArrayRequest.setTag(tag);
            UserContext.getInstance().getmRequestQueue().add(jsonArrayRequest);
        }
    }

    /**
     * 获取用户喜欢的
     */
    public void getUserThumsupItemList(String userId, int page, final HttpInterface.onUserCenterItemGetListenter listenter, String tag) {
        // Same paging, filter and item parsing as getUserCenterCollectItemList; only the endpoint
        // differs.
        String url = InterfaceUri.getThumbsp_items(userId);
        // 1-based pages of 10. For example, page 2 gives skip 10.
        int skip = (page - 1) * 10;
        String filter = "{\"include\":[{\"relation\":\"images\",\"scope\":{\"order\":\"order ASC\"}},\"user\",\"commenters\"],\"limit\":10,\"skip\":" + skip + ",\"order\":\"created_at desc\"}";

        // A null result means the filter could not be encoded. The listener then gets an empty
        // VolleyError and no request is sent.
        filter = Utils.Utf8URLencode(filter);
        if (filter == null) {
            VolleyError error = new VolleyError();
            listenter.onListLoad(null, error);
        } else {
            JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(Request.Method.GET, url + "?filter=" + filter, new Response.Listener<JSONArray>() {
                @Override
                public void onResponse(JSONArray response) {
                    List<Item> list = new ArrayList<>();
                    int len = response.length();
                    for (int i = 0; i < len; i++) {
                        try {
                            JSONObject jsonObject = response.getJSONObject(i);
                            Item item = new Item();
                            item.setId(jsonObject.getString("id"));
                            item.setCategoryId(jsonObject.getString("categoryId") != null ? jsonObject.getString("categoryId") : "0");
                            item.setContent(jsonObject.getString("content"));
                            item.setTagString(jsonObject.getString("tagString").split(","));
                            item.setThumbsups(jsonObject.getInt("thumbsups"));
                            item.setViews(jsonObject.getInt("views"));
                            item.setCreated_at(jsonObject.getString("created_at"));
                            item.setUpdated_at(jsonObject.getString("updated_at"));
                            item.setUserId(jsonObject.getString("userId"));

                            // Images are keyed by their array position, starting at 0, and that
                            // position also becomes their order.
                            JSONArray jsonArray = jsonObject.getJSONArray("images");
                            HashMap<Integer, ImageModel> images = new HashMap<Integer, ImageModel>();
                            if (jsonArray != null && jsonArray.length() > 0) {
                                int imagescount = jsonArray.length();
                                item.setImagesCount(imagescount);
                                for (int y = 0; y < imagescount; y++) {
                                    JSONObject imagesObject = jsonArray.getJSONObject(y);
                                    ImageModel imageModel = new ImageModel();
                                    imageModel.setOrder(y);
                                    imageModel.setPath(imagesObject.getString("path"));
                                    imageModel.setWidth(imagesObject.getInt("width"));
                                    imageModel.setType(imagesObject.getString("type"));
                                    imageModel.setHeight(imagesObject.getInt("height"));
                                    images.put(y, imageModel);
                                }
                                item.setImages(images);
                            }

                            if (jsonObject.has("thumbsupOwner")) {
                                try {
                                    item.setThumbsupOwner(jsonObject.getString("thumbsupOwner"));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            User muser = new User();

                            // A failure while reading the author is caught. The item is still
                            // listed with a partly filled User.
                            try {
                                JSONObject userObject = jsonObject.getJSONObject("user");
                                if (userObject != null) {
                                    muser.setHeadimg(userObject.getString("headimg"));
                                    muser.setBackground(userObject.getString("background"));
                                    muser.setNickname(userObject.getString("nickname"));

                                    muser.setInterests(userObject.getString("interests").split(","));

                                    muser.setGender(userObject.getString("gender"));
                                    muser.setUsername(userObject.getString("username"));
                                    muser.setId(userObject.getString("id"));
                                    muser.setCreated_at(userObject.getString("created_at"));
                                    muser.setUpdated_at(userObject.getString("updated_at"));
                                    muser.setQianming("null".equals(userObject.getString("characterSignature")) ? "" : userObject.getString("characterSignature"));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            item.setUser(muser);


                            // Only the first 5 commenters are kept, while the count is the full
                            // length. A failure here discards every commenter already built.
                            try {
                                if (jsonObject.getJSONArray("commenters") != null) {
                                    JSONArray commentsArry = jsonObject.getJSONArray("commenters");
                                    if (commentsArry != null && commentsArry.length() > 0) {
                                        int comlen = commentsArry.length();
                                        List<User> commenters = new ArrayList<>();
                                        for (int c = 0; c < comlen; c++) {
                                            // At most the first 5 commenters are turned into
                                            // Users.
                                            if (c == 5) {
                                                break;
                                            }
                                            JSONObject jsonObject1 = commentsArry.getJSONObject(c);
                                            User user = new User();
                                            user.setHeadimg(jsonObject1.getString("headimg"));
                                            user.setBackground(jsonObject1.getString("background"));
                                            user.setNickname(jsonObject1.getString("nickname"));
                                            user.setInterests(jsonObject1.getString("interests").replace("[", "").replace("]", "").replace("\"", "").split(","));
                                            user.setGender(jsonObject1.getString("gender"));
                                            user.setUsername(jsonObject1.getString("username"));
                                            user.setId(jsonObject1.getString("id"));
                                            user.setCreated_at(jsonObject1.getString("created_at"));
                                            user.setUpdated_at(jsonObject1.getString("updated_at"));
                                            user.setSex("female".equals(jsonObject1.getString("gender")) ? "female" : "male");
                                            user.setXingzuo("null".equals(jsonObject1.getString("sign")) ? "" : jsonObject1.getString("sign"));
                                            user.setLocation("null".equals(jsonObject1.getString("location")) ? "" : jsonObject1.getString("location"));
                                            user.setQianming("null".equals(jsonObject1.getString("characterSignature")) ? "" : jsonObject1.getString("characterSignature"));
                                            commenters.add(user);
                                        }
                                        item.setComments(commenters);
                                        item.setCommentsCount(comlen);
                                    }
                                } else {
                                    item.setCommentsCount(0);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            // Only items whose image map has an entry at key 0 reach the list.
                            if (item.getImages() != null) {
                                if (item.getImages().get(0) != null) {
                                    list.add(item);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // This runs even when nothing survives parsing, so callers can get an empty
                    // list with no error.
                    listenter.onListLoad(list, null);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    listenter.onListLoad(null, error);
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> headers = new HashMap<String, String>();
                    headers.put("Authorization", UserContext.getInstance().getCurrentUser().getToken());
                    headers.put("app", "zhongcaomei");
                    headers.put("app-version", UserContext.getInstance().getVersionName());
                    return headers;
                }
            };
            jsonArrayRequest.setTag(tag);
            UserContext.getInstance().getmRequestQueue().add(jsonArrayRequest);
        }
    }

    /**
     * 根据id获取user
     */
    public void getUserById(String id, final HttpInterface.onGetUserByIdListenter listenter, String tag) {
        //filter：filter={"include":"backgrounds"}
        String filter = "{\"include\":\"backgrounds\"}";
        // A null result means the filter could not be encoded. The listener then gets an empty
        // VolleyError and no request is sent.
        filter = Utils.Utf8URLencode(filter);
        if (filter == null) {
            VolleyError error = new VolleyError();
            listenter.onGetDone(null, error);
        } else {
            // The filter asks the server to embed the user's "backgrounds" in the response.
            String url = InterfaceUri.getUserById(id) + "?filter=" + filter;
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    User user = new User();
                    // If a required field fails, the catch at the end still reports success with
                    // this partly filled user and a null error.
                    try {
                        user.setId(response.getString("id"));
                        // Only the text "true" counts as followed. A JSON boolean true comes back
                        // from getString as that text.
                        user.setFollowed("true".equals(response.getString("followed")) ? true : false);
                        user.setHeadimg(response.getString("headimg"));
                        user.setBackground(response.getString("background"));
                        user.setNickname(response.getString("nickname"));
                        user.setGender(response.getString("gender"));
                        user.setMainBackground(response.getString("mainBackground"));
                        user.setCreated_at(response.getString("created_at"));
                        user.setUpdated_at(response.getString("updated_at"));

                        user.setSex("female".equals(response.getString("gender")) ? "female" : "male");
                        // A JSON null comes back from getString as the text "null", and these
                        // fields show it as empty.
                        user.setXingzuo("null".equals(response.getString("sign")) ? "" : response.getString("sign"));
                        user.setLocation("null".equals(response.getString("location")) ? "" : response.getString("location"));
                        user.setQianming("null".equals(response.getString("characterSignature")) ? "" : response.getString("characterSignature"));

                        try {
                            // Only the first hobby is kept. For example, ["a","b"] gives "a",
                            // while a "null" or empty value gives "".
                            if (!response.getString("hobbies").equals("null") && !response.getString("hobbies").equals("")) {
                                String[] strings = response.getString("hobbies").replace("[", "").replace("]", "").replace("\"", "").split(",");
                                user.setAihao(strings[0]);
                            } else {
                                user.setAihao("");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        try {
                            // A "null" or empty value leaves interests as null rather than an
                            // empty array.
                            if (!response.getString("interests").equals("null") && !response.getString("interests").equals("")) {
                                String[] strings = response.getString("interests").replace("[", "").replace("]", "").replace("\"", "").split(",");
                                user.setInterests(strings);
                            } else {
                                user.setInterests(null);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        ArrayList<ImageModel> list = new ArrayList<ImageModel>();
                        // A failure in this block leaves backgrounds unset, but the user is still
                        // reported.
                        try {
                            JSONArray jsonArray = response.getJSONArray("backgrounds");

                            int len = jsonArray.length();
                            HashMap<Integer, ImageModel> map = new HashMap<Integer, ImageModel>();
                            for (int i = 0; i < len; i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                ImageModel imageModel = new ImageModel();
                                imageModel.setPath(jsonObject.getString("path"));
                                imageModel.setOrder(jsonObject.getInt("order"));
                                imageModel.setId(jsonObject.getInt("id"));
                                imageModel.setHeight(jsonObject.getInt("height"));
                                imageModel.setName(String.valueOf(System.currentTimeMillis()));
                                imageModel.setType(jsonObject.getString("type"));
                                imageModel.setWidth(jsonObject.getInt("width"));
                                // Each background is marked as belonging to this user, so the id
                                // set above must already be numeric text.
                                imageModel.setImageableId(Integer.parseInt(user.getId()));
                                imageModel.setImageableType("user");

                                // keep only the first background for each order
                                if (!map.containsKey(imageModel.getOrder())) {
                                    map.put(imageModel.getOrder(), imageModel);
                                }
                            }
                            // The list is rebuilt by looking up orders 0 to count−1, which sorts
                            // backgrounds by order. For example, orders 2, 0, 1 come out as 0, 1,
                            // 2.
                            int mlen = map.size();
                            for (int i = 0; i < mlen; i++) {
                                list.add(map.get(i));
                            }
                            user.setBackgrounds(list);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        listenter.onGetDone(user, null);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // The callback fires on this path as well, so the listener is always
                        // answered on a parsed response.
                        listenter.onGetDone(user, null);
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
                    HashMap<String, String> headers = new HashMap<String, String>();
                    headers.put("Authorization", UserContext.getInstance().getCurrentUser().getToken());
                    headers.put("app", "zhongcaomei");
                    // If reading the version throws a NullPointerException, the request is still
                    // sent without the app-version header.
                    try {
                        headers.put("app-version", UserContext.getInstance().getVersionName());
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                    return headers;
                }
            };
            jsonObjectRequest.setTag(tag);
            UserContext.getInstance().getmRequestQueue().add(jsonObjectRequest);
        }
    }

    /**
     * Loads the tags for a category. Every tag is marked as a default tag.
     */
    public void onGetTagsByCateId(String cateId, final HttpInterface.onGetTagsListenter listenter, String tag) {
        // The URL carries no filter, so nothing needs encoding and there is no early error path.
        StringRequest stringRequest = new StringRequest(Request.Method.GET, InterfaceUri.getHotCateTags(cateId), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                List<Tags> tagses = new ArrayList<>();
                // The JSON array text is flattened by hand. For example, ["a","b"] gives tags a
                // and b. An empty "[]" yields one tag with an empty name, and tags containing
                // commas, brackets or quotes are split or altered.
                String[] tags = response.replace("[", "").replace("]", "").replace("\"", "").split(",");
                for (String var : tags) {
                    Tags tag = new Tags();
                    tag.setName(var);
                    tag.setIsdefault(true);
                    tagses.add(tag);
                }
                listenter.onGetDone(tagses, null);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listenter.onGetDone(null, error);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", UserContext.getInstance().getCurrentUser().getToken());
                headers.put("app", "zhongcaomei");
                headers.put("app-version", UserContext.getInstance().getVersionName());
                return headers;
            }
        };
        // The tag set on the request lets the caller cancel it through the shared queue with
        // cancelAll(tag).
        stringRequest.setTag(tag);
        UserContext.getInstance().getmRequestQueue().add(stringRequest);
    }

	/**
	 * Wraps image uploads to the upload manager and the JSON requests sent through the shared Volley
	 * queue. Every request sends the Authorization, app and app-version headers and is tagged by the
	 * caller.
	 */

    /**
     * Uploads a single image and reports the built ImageModel through onDone. It reports null when
     * no bytes could be produced or when the upload returns no JSON.
     */
    private synchronized void uploadImage(final int type,
                                          final int position,
                                          final ImageBean item,
                                          final HttpInterface.OnUploadListenter listenter) {


        // Edited images are uploaded as bytes from their edited bitmap, not from the file at path.
        if (item.isedit) {
            item.getBitmap(new ImageBean.onBitmapLoadListener() {
                @Override
                public void onBitmapLoad(byte[] result) {

                    if (result != null) {

                        // The response JSON is expected to carry path, height, width and type. A
                        // missing field throws JSONException and skips onDone.
                        UserContext.getInstance().getUploadManager().put(result, null,
                                UserContext.getInstance().getCurrentUser().getUptoken(), new UpCompletionHandler() {
                                    @Override
                                    public void complete(String s, ResponseInfo responseInfo, JSONObject jsonObject) {
                                        if (jsonObject != null) {
                                            try {
                                                ImageModel imageModel = new ImageModel();
                                                // position is passed back as the order, so results
                                                // that finish out of order can be put back in
                                                // sequence.
                                                imageModel.setOrder(position);
                                                imageModel.setPath(jsonObject.getString("path"));
                                                imageModel.setHeight(jsonObject.getInt("height"));
                                                // The name is the upload completion time in
                                                // milliseconds, not the original file name.
                                                imageModel.setName(String.valueOf(System.currentTimeMillis()));
                                                imageModel.setType(jsonObject.getString("type"));
                                                imageModel.setWidth(jsonObject.getInt("width"));
                                                imageModel.setType(jsonObject.getString("type"));
                                                // Type 2 marks the image as belonging to the current
                                                // user. The user id must be numeric: parseInt throws
                                                // NumberFormatException, which the JSONException
                                                // handler does not catch.
                                                if (type == 2) {
                                                    String userid = UserContext.getInstance().getCurrentUser().getId();
                                                    imageModel.setImageableId(Integer.parseInt(userid));
                                                    imageModel.setImageableType("user");
                                                }

                                                listenter.onDone(imageModel);
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }

                                        } else {

                                            listenter.onDone(null);

                                        }

                                    }
                                }, null);
                    } else {
                        listenter.onDone(null);
                    }

                }
            });


        } else {
            // Large images, or network state 1, upload the original file directly
            if (item.isLarge || UserContext.getInstance().getNetState() == 1) {
                // The file at path is uploaded as it is, without being re-encoded.
                UserContext.getInstance().getUploadManager().put(item.path, null,
                        UserContext.getInstance().getCurrentUser().getUptoken(), new UpCompletionHandler() {
                            @Override
                            public void complete(String s, ResponseInfo responseInfo, JSONObject jsonObject) {
                                if (jsonObject != null) {
                                    try {
                                        ImageModel imageModel = new ImageModel();
                                        imageModel.setOrder(position);
                                        imageModel.setPath(jsonObject.getString("path"));
                                        imageModel.setHeight(jsonObject.getInt("height"));
                                        imageModel.setName(String.valueOf(System.currentTimeMillis()));
                                        imageModel.setType(jsonObject.getString("type"));
                                        imageModel.setWidth(jsonObject.getInt("width"));
                                        imageModel.setType(jsonObject.getString("type"));
                                        if (type == 2) {
                                            String userid = UserContext.getInstance().getCurrentUser().getId();
                                            imageModel.setImageableId(Integer.parseInt(userid));
                                            imageModel.setImageableType("user");
                                        }

                                        listenter.onDone(imageModel);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                } else {

                                    listenter.onDone(null);

                                }

                            }
                        }, null);
            } else {

                // Otherwise a locally produced byte copy is uploaded instead of the original file.
                item.getBitmapLocal(new ImageBean.onBitmapLoadListener() {
                    @Override
                    public void onBitmapLoad(byte[] result) {
                        if (result != null) {
                            UserContext.getInstance().getUploadManager().put(result, null,
                                    UserContext.getInstance().getCurrentUser().getUptoken(), new UpCompletionHandler() {
                                        @Override
                                        public void complete(String s, ResponseInfo responseInfo, JSONObject jsonObject) {
                                            if (jsonObject != null) {
                                                try {
                                                    ImageModel imageModel = new ImageModel();
                                                    imageModel.setOrder(position);
                                                    imageModel.setPath(jsonObject.getString("path"));
                                                    imageModel.setHeight(jsonObject.getInt("height"));
                                                    imageModel.setName(String.valueOf(System.currentTimeMillis()));
                                                    imageModel.setType(jsonObject.getString("type"));
                                                    imageModel.setWidth(jsonObject.getInt("width"));
                                                    imageModel.setType(jsonObject.getString("type"));
                                                    if (type == 2) {
                                                        String userid = UserContext.getInstance().getCurrentUser().getId();
                                                        imageModel.setImageableId(Integer.parseInt(userid));
                                                        imageModel.setImageableType("user");
                                                    }

                                                    listenter.onDone(imageModel);
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }

                                            } else {

                                                listenter.onDone(null);

                                            }

                                        }
                                    }, null);
                        } else {
                            listenter.onDone(null);
                        }
                    }
                });
            }
        }
    }

    /**
     * Starts one upload per entry of MyBimp.tempSelectBitmap, all at once, and detects the end by
     * counting finished results against the size taken at the start. The selection must not change
     * while uploads are running. With an empty selection the loop never runs and no callback is
     * made at all.
     */
    public void uploadImages(final int type, final HttpInterface.onUploadImagesListenter listenter, final String tag) {
        // The user id is read once, before any upload starts, so every type 2 image in this batch
        // gets the same owner.
        final String userid = UserContext.getInstance().getCurrentUser().getId();
        // TextUtils.isEmpty covers both a null token and an empty one.
        if (TextUtils.isEmpty(UserContext.getInstance().getCurrentUser().getUptoken())) {

            // Fetch an upload token first, then retry
            getUptoken(new HttpInterface.onUptokenGetListener() {
                @Override
                public void onGetDone(String upToken, VolleyError error) {
                    // The token is stored on the current user before the retry, so the recursive
                    // call sees a non-empty token and takes the upload branch. If the fetch fails,
                    // a null list and an error message are reported.
                    if (upToken != null) {
                        UserContext.getInstance().getCurrentUser().setUptoken(upToken);
                        uploadImages(type, listenter, tag);
                    } else {
                        listenter.onUploadDone(null, "获取权限失败");
                    }
                }
            }, tag);
        } else {

            // Completion is decided by count, not by index. With 3 images selected, the calls are
            // onProgressUpdate(1,3), (2,3), (3,3) and then onUploadDone(list, "").
            final int len = MyBimp.tempSelectBitmap.size();
            final List<ImageModel> list = new ArrayList<>();
            // Starts at -1 so the first increment gives order 0.
            int position = -1;
            for (final ImageBean item : MyBimp.tempSelectBitmap) {
                position++;
                // The model is created and ordered before the async work starts, so its order is
                // the selection index. The list itself fills in completion order, so a caller that
                // needs selection order must sort by order.
                final ImageModel imageModel = new ImageModel();
                imageModel.setOrder(position);
                if (item.isedit) {
                    item.getBitmap(new ImageBean.onBitmapLoadListener() {
                        @Override
                        public void onBitmapLoad(byte[] result) {
                            if (result != null) {
                                UserContext.getInstance().getUploadManager().put(result, null,
                                        UserContext.getInstance().getCurrentUser().getUptoken(), new UpCompletionHandler() {
                                            @Override
                                            public void complete(String s, ResponseInfo responseInfo, JSONObject jsonObject) {
                                                if (jsonObject != null) {
                                                    try {
                                                        imageModel.setPath(jsonObject.getString("path"));
                                                        imageModel.setHeight(jsonObject.getInt("height"));
                                                        imageModel.setName(String.valueOf(System.currentTimeMillis()));
                                                        imageModel.setType(jsonObject.getString("type"));
                                                        imageModel.setWidth(jsonObject.getInt("width"));
                                                        imageModel.setType(jsonObject.getString("type"));
                                                        if (type == 2) {

                                                            imageModel.setImageableId(Integer.parseInt(userid));
                                                            imageModel.setImageableType("user");
                                                        }
                                                        list.add(imageModel);

                                                        listenter.onProgressUpdate(list.size(), len);
                                                        if (list.size() == len) {
                                                            listenter.onUploadDone(list, "");
                                                        }
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                        listenter.onUploadDone(list, "上传失败");
                                                    }
                                                } else {
                                                    // A failed upload reports the partial list with an
                                                    // error message. Uploads already started keep
                                                    // running and may still call back afterwards.
                                                    String error = "上传失败";
                                                    listenter.onUploadDone(list, error);
                                                }
                                            }
                                        }, null);
                            } else {
                                String error = "数据错误";
                                listenter.onUploadDone(list, error);
                            }
                        }
                    });
                } else if (item.isLarge) {
                    UserContext.getInstance().getUploadManager().put(item.path, null,
                            UserContext.getInstance().getCurrentUser().getUptoken(), new UpCompletionHandler() {
                                @Override
                                public void complete(String s, ResponseInfo responseInfo, JSONObject jsonObject) {
                                    if (jsonObject != null) {
                                        try {
                                            imageModel.setPath(jsonObject.getString("path"));
                                            imageModel.setHeight(jsonObject.getInt("height"));
                                            imageModel.setName(String.valueOf(System.currentTimeMillis()));
                                            imageModel.setType(jsonObject.getString("type"));
                                            imageModel.setWidth(jsonObject.getInt("width"));
                                            imageModel.setType(jsonObject.getString("type"));
                                            if (type == 2) {

                                                imageModel.setImageableId(Integer.parseInt(userid));
                                                imageModel.setImageableType("user");
                                            }
                                            list.add(imageModel);

                                            listenter.onProgressUpdate(list.size(), len);
                                            if (list.size() == len) {
                                                listenter.onUploadDone(list, "");
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            listenter.onUploadDone(list, "上传失败");
                                        }
                                    } else {
                                        String error = "上传失败";
                                        listenter.onUploadDone(list, error);
                                    }
                                }
                            }, null);
                } else {


                    item.getBitmapLocal(new ImageBean.onBitmapLoadListener() {
                        @Override
                        public void onBitmapLoad(byte[] result) {
                            if (result != null) {
                                UserContext.getInstance().getUploadManager().put(result, null,
                                        UserContext.getInstance().getCurrentUser().getUptoken(), new UpCompletionHandler() {
                                            @Override
                                            public void complete(String s, ResponseInfo responseInfo, JSONObject jsonObject) {
                                                if (jsonObject != null) {
                                                    try {
                                                        imageModel.setPath(jsonObject.getString("path"));
                                                        imageModel.setHeight(jsonObject.getInt("height"));
                                                        imageModel.setName(String.valueOf(System.currentTimeMillis()));
                                                        imageModel.setType(jsonObject.getString("type"));
                                                        imageModel.setWidth(jsonObject.getInt("width"));
                                                        imageModel.setType(jsonObject.getString("type"));
                                                        if (type == 2) {

                                                            imageModel.setImageableId(Integer.parseInt(userid));
                                                            imageModel.setImageableType("user");
                                                        }
                                                        list.add(imageModel);

                                                        listenter.onProgressUpdate(list.size(), len);
                                                        if (list.size() == len) {
                                                            listenter.onUploadDone(list, "");
                                                        }
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                        listenter.onUploadDone(list, "上传失败");
                                                    }
                                                } else {
                                                    String error = "上传失败";
                                                    listenter.onUploadDone(list, error);
                                                }
                                            }
                                        }, null);
                            } else {
                                String error = "数据错误";
                                listenter.onUploadDone(list, error);
                            }
                        }
                    });
                }

            }
        }

    }

    /**
     * POSTs a new item. It reports the item with the returned id, whether the account step
     * succeeded, and the points granted. A missing id leaves the item without an id, but it is
     * still reported.
     */
    public void uploadNewItem(JSONObject jsonObject, final HttpInterface.onUploadNewItemListener listener, String tag) {
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, InterfaceUri.uploadNewItem, jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Loge.i("TAG", "-->upload " + response.toString());
                        Item item = new Item();
                        try {
                            item.setId(response.getString("id"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // If "account" or "success" is missing, the defaults stay: success false
                        // and 0 points.
                        boolean success = false;
                        int point = 0;
                        try {
                            JSONObject jsonObject1 = response.getJSONObject("account");
                            success = jsonObject1.getBoolean("success");
                            if (success) {
                                // Points are read only when success is true; otherwise they stay
                                // 0.
                                point = jsonObject1.getInt("point");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        listener.onUploadDone(item, success, point, null);

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network or HTTP error no item is reported, only the error.
                listener.onUploadDone(null, false, 0, error);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();

                // Volley calls getHeaders when the request is performed, so the token is read at
                // send time. It is sent as stored, with no scheme prefix.
                headers.put("Authorization", UserContext.getInstance().getCurrentUser().getToken());
                headers.put("app", "zhongcaomei");
                headers.put("app-version", UserContext.getInstance().getVersionName());


                return headers;
            }

        };
        // The tag lets the caller cancel this request through the request queue by tag.
        jsonObjectRequest.setTag(tag);

        UserContext.getInstance().getmRequestQueue().add(jsonObjectRequest);
    }

    /**
     * Posts feedback. Any successful response counts as done, and the response body is not read.
     */
    public void feedBack(JSONObject jsonObject, final HttpInterface.onFeedBackListener listener, String tag) {
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, InterfaceUri.feedBack, jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        listener.onFeedBackDone(true, null);

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onFeedBackDone(false, error);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();

                headers.put("Authorization", UserContext.getInstance().getCurrentUser().getToken());
                headers.put("app", "zhongcaomei");
                headers.put("app-version", UserContext.getInstance().getVersionName());


                return headers;
            }

        };
        jsonObjectRequest.setTag(tag);

        UserContext.getInstance().getmRequestQueue().add(jsonObjectRequest);
    }

    /**
     * type picks the comment query, and itemId is the id of whatever the type targets. Every query
     * includes the user and returns the newest first.
     */
    public void getCommentsListShort(String itemId, int type, int page, final HttpInterface.onCommentGetListener listener, String tag) {
        String filter = "";
        String url = InterfaceUri.getCommentList;
        // 1: latest 5 for an item, 2: all for an item, 3: paged for an item,
        // 4: paged for an activity, 5: paged for a figure
        switch (type
                ) {
            case 1:

                // itemId is spliced into the filter without quotes, so it must be a numeric
                // literal or the filter stops being valid JSON. The same holds for the activity
                // and figure ids in cases 4 and 5.
                filter = "{\"include\":\"user\",\"where\":{\"itemId\":" + itemId + "},\"limit\":" + 5 + ",\"order\":\"created_at desc\"}";
                break;
            case 2:
                filter = "{\"include\":\"user\",\"where\":{\"itemId\":" + itemId + "},\"order\":\"created_at desc\"}";
                break;
            case 3:
                // page is 1-based. Page 1 gives skip 0, and page 3 gives skip 10 at 5 per page. A
                // page below 1 would make skip negative.
                int skip = (page - 1) * 5;
                filter = "{\"include\":\"user\",\"where\":{\"itemId\":" + itemId + "},\"limit\":" + 5 + ",\"skip\":" + skip + ",\"order\":\"created_at desc\"}";
                break;
            case 4:
                // 10 per page here, so page 3 gives skip 20.
                skip = (page - 1) * 10;
                filter = "{\"include\":\"user\",\"where\":{\"activityId\":" + itemId + "},\"limit\":" + 10 + ",\"skip\":" + skip + ",\"order\":\"created_at desc\"}";
                break;
            case 5:
                skip = (page - 1) * 10;
                filter = "{\"include\":\"user\",\"where\":{\"figureId\":" + itemId + "},\"limit\":" + 10 + ",\"skip\":" + skip + ",\"order\":\"created_at desc\"}";
                break;
            default:
                break;
        }
        // The filter is JSON with braces and quotes, so it is URL-encoded before going into the
        // query string. If encoding yields null, nothing is sent and the listener gets a bare
        // VolleyError.
        filter = Utils.Utf8URLencode(filter);
        if (filter == null) {
            VolleyError error = new VolleyError();
            listener.onGetDone(null, error);
        } else {
            JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(Request.Method.GET, url + "?filter=" + filter,
                    new Response.Listener<JSONArray>() {
                        @Override
                        public void onResponse(JSONArray response) {
                            List<Comment> cList = new ArrayList<Comment>();
                            try {
                                int len = response.length();
                                for (int i = 0; i < len; i++) {
                                    JSONObject jsonObject = response.getJSONObject(i);
                                    Comment comment = new Comment();
                                    comment.setId(jsonObject.getString("id"));
                                    comment.setContent(jsonObject.getString("content"));
                                    comment.setCreated_at(jsonObject.getString("created_at"));
                                    comment.setItemId(jsonObject.getString("itemId"));
                                    comment.setReplyId(jsonObject.getString("replyId"));
                                    // instId may be JSON null. getString turns that into the text
                                    // "null", and this check keeps getInt from being called on it.
                                    if (!"null".equals(jsonObject.getString("instId"))) {
                                        comment.setInstId(jsonObject.getInt("instId"));
                                    }
                                    comment.setInstModel(jsonObject.getString("instModel"));
                                    comment.setUpdated_at(jsonObject.getString("updated_at"));
                                    comment.setUserId(jsonObject.getString("userId"));
                                    // A missing or malformed user object is caught here, so the
                                    // comment is still kept, just without a user.
                                    try {
                                        JSONObject userObject = jsonObject.getJSONObject("user");
                                        if (userObject != null) {
                                            User user = new User();
                                            user.setHeadimg(userObject.getString("headimg"));
                                            user.setNickname(userObject.getString("nickname"));
                                            user.setId(userObject.getString("id"));
                                            comment.setUser(user);
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    cList.add(comment);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // On a successful response a list is always delivered, possibly empty,
                            // and the error is null.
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
                    HashMap<String, String> headers = new HashMap<String, String>();
                    headers.put("Authorization", UserContext.getInstance().getCurrentUser().getToken());
                    headers.put("app", "zhongcaomei");
                    headers.put("app-version", UserContext.getInstance().getVersionName());


                    return headers;
                }
            };
            jsonArrayRequest.setTag(tag);

            UserContext.getInstance().getmRequestQueue().add(jsonArrayRequest);
        }
    }

	/**
	 * 
	 * 与服务器数据交互的类
	 * 
	 */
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
				filter = "{\"include\":[\"shop\",{\"relation\":\"images\",\"scope\":{\"order\":\"order ASC\"}}],\"limit\":10,\"skip\":"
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
							listener.onGetDone(null, new VolleyError());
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
							listener.onGetDone(null, new VolleyError());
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
								listener.onGetDone(null, new VolleyError());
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
						int count = 0;

						try {
							count = response.getInt("count");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						listener.onGetDone(count, null);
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

	/**
	 * Thin wrappers over the shared Volley queue. Each method builds one request, attaches the user's
	 * token, and reports back through a HttpInterface listener. A network failure reaches the listener
	 * with zeros or nulls plus the VolleyError.
	 */

    public void getItemById(String itemId, final HttpInterface.onGetItemByIdListener listener, final String tag) {
        // Asks the server to embed the author, commenters, thumbs-up users and ordered images, so
        // one request fills the whole Item.
        String filter = "{\"include\":[\"user\",\"commenters\",\"thumbsup_users\",{\"relation\":\"images\",\"scope\":{\"order\":\"order ASC\"}}]}";
        // The JSON filter contains quotes and braces, so it must be URL-encoded before it goes in
        // the query string.
        String url = InterfaceUri.getItemById(itemId) + "?filter=" + Utils.Utf8URLencode(filter);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Item item = new Item();
                        try {
                            item.setId(response.getString("id"));
                            item.setCategoryId(response.getString("categoryId") != null ? response.getString("categoryId") : "0");
                            item.setContent(response.getString("content"));
                            // Tags are comma-separated, so "a,b" gives {"a","b"} and an empty
                            // string gives {""}.
                            item.setTagString(response.getString("tagString").split(","));
                            item.setThumbsups(response.getInt("thumbsups"));
                            item.setViews(response.getInt("views"));
                            item.setCreated_at(response.getString("created_at"));
                            item.setUpdated_at(response.getString("updated_at"));
                            // thumbsupOwner is optional. Its absence is only logged and parsing
                            // goes on.
                            try {
                                item.setThumbsupOwner(response.getString("thumbsupOwner"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            item.setUserId(response.getString("userId"));
                            //images
                            JSONArray jsonArray = response.getJSONArray("images");
                            HashMap<Integer, ImageModel> images = new HashMap<>();
                            // The image count and map are set only for a non-empty array.
                            // Otherwise the Item keeps whatever defaults it starts with.
                            if (jsonArray != null && jsonArray.length() > 0) {
                                int imagescount = jsonArray.length();
                                item.setImagesCount(imagescount);
                                for (int y = 0; y < imagescount; y++) {
                                    JSONObject imagesObject = jsonArray.getJSONObject(y);
                                    ImageModel imageModel = new ImageModel();
                                    // Map keys and order both come from the array position. The
                                    // filter sorts images by "order ASC", so key 0 is the first
                                    // image.
                                    imageModel.setOrder(y);
                                    imageModel.setPath(imagesObject.getString("path"));
                                    imageModel.setWidth(imagesObject.getInt("width"));
                                    imageModel.setHeight(imagesObject.getInt("height"));
                                    imageModel.setType(imagesObject.getString("type"));
                                    images.put(y, imageModel);
                                }
                                item.setImages(images);
                            }
                            JSONObject userObject = response.getJSONObject("user");

                            if (userObject != null) {
                                User user = new User();
                                user.setHeadimg(userObject.getString("headimg"));
                                user.setBackground(userObject.getString("background"));
                                user.setNickname(userObject.getString("nickname"));
                                // Interests arrive as JSON-array text, so brackets and quotes are
                                // stripped before splitting. For example, ["food","travel"]
                                // becomes food,travel and then {"food","travel"}. An empty array
                                // gives a single empty string.
                                user.setInterests(userObject.getString("interests").replace("[","").replace("]","").replace("\"","").split(","));
                                user.setGender(userObject.getString("gender"));
                                user.setUsername(userObject.getString("username"));
                                user.setId(userObject.getString("id"));
                                user.setCreated_at(userObject.getString("created_at"));
                                user.setUpdated_at(userObject.getString("updated_at"));
                                try {
                                    // The follow flag is read from the item response, not from the
                                    // user object. A missing flag only logs and leaves the user's
                                    // default.
                                    user.setFollowed(response.getBoolean("followed"));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                item.setUser(user);
                            }
                            //评论
                            JSONArray commentsArry = response.getJSONArray("commenters");
                            if (commentsArry != null && commentsArry.length() > 0) {
                                int comlen = commentsArry.length();
                                List<User> commenters = new ArrayList<User>();
                                for (int c = 0; c < comlen; c++) {
                                    JSONObject jsonObject1 = commentsArry.getJSONObject(c);
                                    User user = new User();
                                    user.setHeadimg(jsonObject1.getString("headimg"));
                                    user.setBackground(jsonObject1.getString("background"));
                                    user.setNickname(jsonObject1.getString("nickname"));
                                    user.setInterests(jsonObject1.getString("interests").replace("[","").replace("]","").replace("\"","").split(","));
                                    user.setGender(jsonObject1.getString("gender"));
                                    user.setUsername(jsonObject1.getString("username"));
                                    user.setId(jsonObject1.getString("id"));
                                    user.setCreated_at(jsonObject1.getString("created_at"));
                                    user.setUpdated_at(jsonObject1.getString("updated_at"));
                                    // Any gender value other than "female" is stored as "male".
                                    user.setSex("female".equals(jsonObject1.getString("gender")) ? "female" : "male");
                                    // A JSON null comes back from getString as the text "null", so
                                    // it is stored as "" here. A missing key still throws and ends
                                    // the commenter parsing.
                                    user.setXingzuo("null".equals(jsonObject1.getString("sign")) ? "" : jsonObject1.getString("sign"));
                                    user.setLocation("null".equals(jsonObject1.getString("location")) ? "" : jsonObject1.getString("location"));
                                    user.setQianming("null".equals(jsonObject1.getString("characterSignature")) ? "" : jsonObject1.getString("characterSignature"));
                                    commenters.add(user);
                                }
                                item.setComments(commenters);
                                item.setCommentsCount(comlen);
                            }
                            String thumb = response.getString("thumbsupUsers");
                            // The server may send the thumbs-up list under either of two keys.
                            // org.json's getString turns a JSON null into the text "null", so this
                            // branch runs only when "thumbsupUsers" holds a real value. When it is
                            // null, the list is read from "thumbsup_users", which the filter above
                            // asks to include.
                            if (thumb != null && !thumb.equals("null")) {
                                JSONArray thumbsupUsers = response.getJSONArray("thumbsupUsers");
                                if (thumbsupUsers != null && thumbsupUsers.length() > 0) {
                                    int len = thumbsupUsers.length();
                                    List<User> users = new ArrayList<>();
                                    // A bad thumbs-up entry drops the whole thumbs-up list but
                                    // keeps every other field already set on the item.
                                    try {
                                        for (int i = 0; i < len; i++) {
                                            JSONObject thumbObject = thumbsupUsers.getJSONObject(i);
                                            User user = new User();
                                            user.setId(thumbObject.getString("id"));
                                            user.setNickname(thumbObject.getString("nickname"));
                                            user.setHeadimg(thumbObject.getString("headimg"));
                                            user.setBackground(thumbObject.getString("background"));
                                            user.setUsername(thumbObject.getString("username"));
                                            user.setCreated_at(thumbObject.getString("created_at"));
                                            user.setUpdated_at(thumbObject.getString("updated_at"));

                                            users.add(user);
                                        }
                                        item.setThumbsupUsers(users);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            } else {
                                JSONArray thumbsupUsers = response.getJSONArray("thumbsup_users");
                                int len = thumbsupUsers.length();
                                List<User> users = new ArrayList<>();
                                try {
                                    for (int i = 0; i < len; i++) {
                                        JSONObject thumbObject = thumbsupUsers.getJSONObject(i);
                                        User user = new User();
                                        user.setId(thumbObject.getString("id"));
                                        user.setNickname(thumbObject.getString("nickname"));
                                        user.setHeadimg(thumbObject.getString("headimg"));
                                        user.setBackground(thumbObject.getString("background"));
                                        user.setUsername(thumbObject.getString("username"));
                                        user.setCreated_at(thumbObject.getString("created_at"));
                                        user.setUpdated_at(thumbObject.getString("updated_at"));

                                        users.add(user);
                                    }
                                    item.setThumbsupUsers(users);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }


                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // This runs whether or not parsing finished. A JSONException in a required
                        // field skips every field after it, yet the listener still gets the partly
                        // filled Item with a null error. Only a network failure reports an error.
                        listener.onGetDone(item, null);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        listener.onGetDone(null, error);
                    }
                }) {

            // Volley asks for headers when it dispatches the request, so the token and version are
            // read from UserContext at send time, not when the method was called. Every request in
            // this class sends the same three headers.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", UserContext.getInstance().getCurrentUser().getToken());
                headers.put("app", "zhongcaomei");
                headers.put("app-version", UserContext.getInstance().getVersionName());
                return headers;
            }
        };
        // The tag lets the caller cancel this request through the queue's cancelAll(tag).
        jsonObjectRequest.setTag(tag);
        UserContext.getInstance().getmRequestQueue().add(jsonObjectRequest);
    }

    public void markMsgReadALL(final String tag) {
        String url = InterfaceUri.markMsgRead;
        // Fire-and-forget: the reply and any failure are both ignored, so callers get no
        // confirmation that messages were marked read.
        StringRequest stringRequest = new StringRequest(Request.Method.PUT,url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", UserContext.getInstance().getCurrentUser().getToken());
                headers.put("app", "zhongcaomei");
                headers.put("app-version", UserContext.getInstance().getVersionName());
                return headers;
            }
        };
        stringRequest.setTag(tag);
        UserContext.getInstance().getmRequestQueue().add(stringRequest);
    }
    /**
     * @param userId 当前用户id
     * @param token 当前用户token
     * @param activityId 增删改成的信息id
     * @param type 1.点赞，2，收藏资讯，3.收藏周边
     */
    public void thumbsupAndCollectActivity(String userId,  String token, String activityId, final int type, final HttpInterface.onThumbsupAndCollectListener listener, final String tag) {
        String url = "";
        // Type must be 1, 2 or 3. Any other value leaves the URL empty, and that empty URL is
        // still queued.
        switch (type) {
            case 1:
                url = InterfaceUri.thumbsup_activity(userId, activityId);
                break;
            case 2:
                url = InterfaceUri.collected_tem(userId, activityId);
                break;
            case 3:
                // The token is used only for collecting goods. The other two types ignore it.
                url = InterfaceUri.collectGoods(userId, activityId,token);
                break;
        default:
                break;
        }
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.PUT, url,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        int activityId = 0;
                        int point = 0;
                        try {
                            // activityId and point stay 0 for anything not read. A parse failure
                            // is still reported with a null error.
                            activityId = response.getInt("activityId");
                            if (response.has("result")) {
                                // Points are read only when the response has a "result" whose
                                // success is true. Otherwise point stays 0.
                                if (response.getJSONObject("result").getBoolean("success")) {
                                    point = response.getJSONObject("result").getInt("point");
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        listener.onActionDone(activityId, point, null);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        listener.onActionDone(0, 0, error);
                    }
                }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", UserContext.getInstance().getCurrentUser().getToken());
                headers.put("app", "zhongcaomei");
                headers.put("app-version", UserContext.getInstance().getVersionName());
                return headers;
            }
        };
        jsonObjectRequest.setTag(tag);
        UserContext.getInstance().getmRequestQueue().add(jsonObjectRequest);
    }
    /**
     * @param userId 当前用户id
     * @param itemId 增删改成的信息id
     * @param type 1.点赞，2，收藏资讯，3.关注，4.收藏人物
     */
    public void thumbsupAndCollect(String userId, String itemId, final int type, final HttpInterface.onThumbsupAndCollectListener listener, final String tag) {
        String url = "";
        // Type must be 1 to 4. Any other value leaves the URL empty, and that empty URL is still
        // queued.
        switch (type) {
            case 1:
                url = InterfaceUri.thumbsup_item(userId, itemId);
                break;
            case 2:
                url = InterfaceUri.collected_tem(userId, itemId);
                break;
            case 3:
                url = InterfaceUri.followUser(userId, itemId);
                break;
            case 4:
                url = InterfaceUri.collectedFigure(userId, itemId);
                break;
            default:
                break;
        }
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.PUT, url,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Loge.d("tag--response--follow",response.toString());
                        int itemid = 0;
                        int point = 0;
                        // The response for collecting a figure (type 4) is not parsed, so the
                        // listener always gets 0 and 0 for it.
                        if (type != 4) {
                            try {
                                itemid = response.getInt("itemId");
                                // Points are read only when "result" exists and reports success.
                                // Otherwise point stays 0.
                                if (response.has("result")) {
                                    if (response.getJSONObject("result").getBoolean("success")) {
                                        point = response.getJSONObject("result").getInt("point");
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        listener.onActionDone(itemid, point, null);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        listener.onActionDone(0, 0, error);
                    }
                }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", UserContext.getInstance().getCurrentUser().getToken());
                headers.put("app", "zhongcaomei");
                headers.put("app-version", UserContext.getInstance().getVersionName());
                return headers;
            }
        };
        jsonObjectRequest.setTag(tag);
        UserContext.getInstance().getmRequestQueue().add(jsonObjectRequest);
    }

    /**
     * @param type 1.发布，2，收藏，3.点赞
     */
    public void getItemsCount(String userId, final int type, final HttpInterface.onGetItemsCountListener listener, final String tag) {
        String url = "";
        // Type must be 1, 2 or 3. Any other value leaves the URL empty, and that empty URL is
        // still queued.
        switch (type) {
            case 1:
                url = InterfaceUri.getMineItemCount(userId);
                break;
            case 2:
                url = InterfaceUri.getMineCollectCount(userId);
                break;
            case 3:
                url = InterfaceUri.getMineZanItemCount(userId);
                break;
            default:
                break;
        }
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        int count = 0;
                        try {
                            // A missing or non-numeric count is reported as 0 with a null error.
                            // Only a network failure passes an error.
                            count = response.getInt("count");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        listener.onCountDone(count, null);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        listener.onCountDone(0, error);
                    }
                }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", UserContext.getInstance().getCurrentUser().getToken());
                headers.put("app", "zhongcaomei");
                headers.put("app-version", UserContext.getInstance().getVersionName());
                return headers;
            }
        };
        jsonObjectRequest.setTag(tag);
        UserContext.getInstance().getmRequestQueue().add(jsonObjectRequest);
    }

    public void getCommemtCount(String modetype, String modeid, final HttpInterface.onGetCommentCountByItemIdListener listener, final String tag) {

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, InterfaceUri.getCommentCount(modetype, modeid),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        int count = 0;
                        try {
                            // A missing or non-numeric count is reported as 0 with a null error.
                            // Only a network failure passes an error.
                            count = response.getInt("count");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        listener.onCountDone(count, null);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        listener.onCountDone(0, error);
                    }
                }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", UserContext.getInstance().getCurrentUser().getToken());
                headers.put("app", "zhongcaomei");
                headers.put("app-version", UserContext.getInstance().getVersionName());
                return headers;
            }
        };
        jsonObjectRequest.setTag(tag);
        UserContext.getInstance().getmRequestQueue().add(jsonObjectRequest);
    }
    /**
     * @param userid 当前用户id
     * @param page 分页
     * @param type 1.粉丝，2.关注
     */
    public void getFensiOrGuanZhuUsers(String userid, int page, final int type, final HttpInterface.ongetLikeUsersListener likeUsersListener, final String tag) {
        String url = "";
        // Type must be 1 or 2. Any other value leaves the base URL empty.
        switch (type) {
            case 1:
                url = InterfaceUri.getFensiUser(userid);
                break;
            case 2:
                url = InterfaceUri.getGuanzhuUser(userid);
                break;
            default:
                break;
        }
        // Pages start at 1 with 16 users each. Page 3 gives skip = (3 - 1) * 16 = 32, so the
        // request returns users 33 to 48, newest first.
        int skip = (page - 1) * 16;
        String filter = "{\"limit\":16,\"skip\":" + skip + ",\"order\":\"created_at desc\"}";
        filter = Utils.Utf8URLencode(filter);
        // If the filter cannot be encoded, no request is sent. The listener is called at once, on
        // the caller's thread, with a fresh VolleyError.
        if (filter == null) {
            VolleyError error = new VolleyError();
            likeUsersListener.onGetDone(null, error);
            return;
        }
        url = url + "?filter=" + filter;
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(Request.Method.GET,url, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                int len = response.length();
                List<User> users = new ArrayList<>();
                for (int i = 0; i < len; i++) {
                    try {
                        JSONObject jsonObject = response.getJSONObject(i);
                        User user = new User();
                        user.setId(jsonObject.getString("id"));
                        user.setNickname(jsonObject.getString("nickname"));
                        user.setHeadimg(jsonObject.getString("headimg"));
                        user.setBackground(jsonObject.getString("background"));
                        user.setUsername(jsonObject.getString("username"));
                        user.setCreated_at(jsonObject.getString("created_at"));
                        user.setUpdated_at(jsonObject.getString("updated_at"));
                        // Only the fans list (type 1) carries a "followed" flag. Every user in the
                        // following list (type 2) is by definition followed, so the flag is set to
                        // true without reading it.
                        if (type == 1) {
                            user.setFollowed(jsonObject.getBoolean("followed"));
                        } else {
                            user.setFollowed(true);
                        }
                        users.add(user);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // One bad entry ends the loop. The listener still gets the users parsed
                        // before it, with a null error, so a short page does not always mean the
                        // list has ended.
                        break;
                    }
                }
                likeUsersListener.onGetDone(users, null);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                likeUsersListener.onGetDone(null, error);
            }
        }

        ) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", UserContext.getInstance().getCurrentUser().getToken());
                headers.put("app", "zhongcaomei");
                headers.put("app-version", UserContext.getInstance().getVersionName());
                return headers;
            }
        };
        jsonArrayRequest.setTag(tag);
        UserContext.getInstance().getmRequestQueue().add(jsonArrayRequest);
    }


    public void delUserItem(String itemId, final HttpInterface.onDelItemListener listener, String tag) {
        // The delete is sent as a PUT to the item's delete URL, and the response body is ignored.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.PUT, InterfaceUri.delUserItem(itemId),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        listener.onDelDone(true,null);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // an empty 204 reply counts as a successful delete
                        if (error == null || error.networkResponse == null) {
                            // The error is handed on: the caller tells success by a null error.
                            listener.onDelDone(false,error);
                        } else {
                            if (error.networkResponse.statusCode == 204) {
                                listener.onDelDone(true,null);
                            } else {
                                listener.onDelDone(false,error);
                            }
                        }
                    }
                }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", UserContext.getInstance().getCurrentUser().getToken());
                headers.put("app", "zhongcaomei");
                headers.put("app-version", UserContext.getInstance().getVersionName());
                return headers;
            }
        };
        jsonObjectRequest.setTag(tag);
        UserContext.getInstance().getmRequestQueue().add(jsonObjectRequest);
    }

    public void adminDeleteComment(String commentid, final HttpInterface.onDelItemListener listener, String tag) {
        // Unlike delUserItem, an empty 204 reply is not taken as success here: every error goes to
        // the listener as a failure.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.DELETE, InterfaceUri.adminDeleteComment(commentid),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        listener.onDelDone(true,null);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        listener.onDelDone(false,error);
                    }
                }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", UserContext.getInstance().getCurrentUser().getToken());
                headers.put("app", "zhongcaomei");
                headers.put("app-version", UserContext.getInstance().getVersionName());
                return headers;
            }
        };
        jsonObjectRequest.setTag(tag);
        UserContext.getInstance().getmRequestQueue().add(jsonObjectRequest);
    }

    public void reportItem(JSONObject jsonObject, final HttpInterface.onReportItemListener listener, String tag) {
        // The given JSONObject is sent as the POST body. The reply's content is ignored, and any
        // successful reply counts as reported.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, InterfaceUri.reportItem, jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        listener.onReportDone(true,null);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        listener.onReportDone(false,error);
                    }
                }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", UserContext.getInstance().getCurrentUser().getToken());
                headers.put("app", "zhongcaomei");
                headers.put("app-version", UserContext.getInstance().getVersionName());
                return headers;
            }
        };
        jsonObjectRequest.setTag(tag);
        UserContext.getInstance().getmRequestQueue().add(jsonObjectRequest);
    }





	/**
	 * Each method builds one Volley request, tags it with the given tag, adds it to the shared queue
	 * in UserContext and reports through the listener from the response or error callback. Every
	 * request sends the same Authorization, app and app-version headers.
	 */

    //获得版本信息
    public void getVersionMsg(final HttpInterface.onVersionGetListener listener, String tag) {
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, InterfaceUri.versionUpdate, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    Version version = new Version();
                    version.setId(response.getString("id"));
                    version.setInfo(response.getString("info"));
                    version.setNo(response.getString("no"));
                    version.setPath(response.getString("path"));
                    // forceUpdate and versionCode sit in their own try, so if they are missing the
                    // version is still stored and delivered with the fields read so far.
                    try {
                        //强制更新字段
                        if (!response.getString("forceUpdate").equals("null")) {
                            version.setForceUpdate("true".equals(response.getString("forceUpdate")));
                        }
                        if(!response.getString("versionCode").equals("null")) {
                            version.setVersionCode(response.getInt("versionCode"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The version is stored in UserContext before the listener runs, so the
                    // listener can already read it there.
                    UserContext.getInstance().setVersionMsg(version);
                    listener.onVersionDone(version, null);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A missing id, info, no or path is reported as an empty VolleyError with a
                    // null version.
                    VolleyError volleyError = new VolleyError();
                    listener.onVersionDone(null, volleyError);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onVersionDone(null, error);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Volley asks for headers when it sends the request, so the token is read from the
                // current user at send time, not when the request is built.
                Map<String, String> map = new HashMap<String, String>();
                map.put("Authorization", UserContext.getInstance().getCurrentUser().getToken());
                map.put("app", "zhongcaomei");
                map.put("app-version", UserContext.getInstance().getVersionName());
                return map;
            }
        };
        // The tag lets a caller cancel every request sharing it through the queue's
        // cancelAll(tag).
        jsonObjectRequest.setTag(tag);
        UserContext.getInstance().getmRequestQueue().add(jsonObjectRequest);
    }
    /**
     * 取消点赞、收藏、关注或删除评论
     *
     * @param type
     */
    public void delItem(int type, String userId, String itemId, String token, final HttpInterface.onDelThumsupOrCollectItem listener, String tag) {

        // The path stays "" for any type outside 1 to 6. Only type 4 puts the token into the path;
        // the others rely on the Authorization header alone.
        String path = "";
        switch (type) {
            case 1:
                path = InterfaceUri.delThumsupItem(userId, itemId);
                break;
            case 2:
                path = InterfaceUri.delCollectItem(userId, itemId);
                break;
            case 3:
                path = InterfaceUri.delFloowUser(userId, itemId);
                break;
            case 4:
                path = InterfaceUri.delcollectGoods(userId, itemId, token);
                break;
            case 5:
                path = InterfaceUri.delComment(itemId);
                break;
            case 6:
                path = InterfaceUri.delmyComment(itemId);
                break;
        }
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.DELETE, path, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The response body is not read; success ends in onDelDone(null), a failure hands on its error.
                listener.onDelDone(null);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onDelDone(error);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                map.put("Authorization", UserContext.getInstance().getCurrentUser().getToken());
                map.put("app", "zhongcaomei");
                map.put("app-version", UserContext.getInstance().getVersionName());
                return map;
            }
        };
        jsonObjectRequest.setTag(tag);
        UserContext.getInstance().getmRequestQueue().add(jsonObjectRequest);
    }


    /**
     * 获取用户是否收藏或点赞
     *
     * @param itemId
     * @param userId
     * @param listener
     */
    public void getIsCollect(String itemId, String userId, final HttpInterface.ongetIsCollectListener listener, String tag) {
        String path = InterfaceUri.getUserIsCollect(userId, itemId);

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, path, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
              try{
                  // The server returns a count; on a network error the listener gets 0 together
                  // with the error.
                  int count = response.getInt("count");
                listener.onGetDone(count,null);
              }catch(JSONException e){
                  e.printStackTrace();
              }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onGetDone(0, error);

            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                map.put("Authorization", UserContext.getInstance().getCurrentUser().getToken());
                map.put("app", "zhongcaomei");
                map.put("app-version", UserContext.getInstance().getVersionName());
                return map;
            }
        };
        jsonObjectRequest.setTag(tag);
        UserContext.getInstance().getmRequestQueue().add(jsonObjectRequest);
    }


    /**
     * 搜索帖子
     * @param keyword
     * @param listener
     */
public void getSearchItem(String keyword, int page, final HttpInterface.onSearchItemListener listener, String tag) {

        // Pages start at 1 and hold 10 entries to match "limit":10; page 1 skips 0 and page 3
        // skips 20.
        int skip= (page-1)*10;
    String filter = "{\"include\":[{\"relation\":\"images\",\"scope\":{\"order\":\"order ASC\"}},\"commenters\"],\"limit\":10,\"skip\":"
            + skip + ",\"order\":\"created_at desc\"}";
    // The filter JSON is URL-encoded before it goes into the query string; a null result means
    // encoding failed, so no request is sent and the listener gets an empty VolleyError.
    filter = Utils.Utf8URLencode(filter);


    if(filter==null){
        VolleyError volleyError = new VolleyError();
        listener.onSearchDone(null, volleyError);
        return;
    }

    String path = InterfaceUri.searchItem(keyword, 1);
    path = path+ "&filter=" + filter;

        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(Request.Method.GET, path, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                List<Item> list = new ArrayList<>();
                JSONObject jsonObject = null;
                int len = response.length();
                for (int i=0;i<len;i++) {
                    // The try covers one entry, so a malformed post is skipped and the rest of the
                    // page is still delivered.
                    try {
                        jsonObject = response.getJSONObject(i);
                    Item item = new Item();
                    item.setId(jsonObject.getString("id"));
                    // getString throws on a missing key rather than returning null.
                    item.setCategoryId(jsonObject.getString("categoryId")!= null ? jsonObject.getString("categoryId") : "0");
                    item.setContent(jsonObject.getString("content"));
                    // Tags come as one comma-separated string.
                    item.setTagString(jsonObject.getString("tagString").split(","));
                    item.setThumbsups(jsonObject.getInt("thumbsups"));
                    item.setCreated_at(jsonObject.getString("created_at"));
                    item.setUpdated_at(jsonObject.getString("updated_at"));
                    item.setUserId(jsonObject.getString("userId"));
                    item.setViews(jsonObject.getInt("views"));

                    JSONArray jsonArray = jsonObject.getJSONArray("images");
                    HashMap<Integer, ImageModel> images = new HashMap<Integer, ImageModel>();

                    // When the array is empty, the image count and image map are not set on the
                    // item.
                    if (jsonArray != null && jsonArray.length() > 0) {
                        int imagescount = jsonArray.length();
                        item.setImagesCount(imagescount);
                        JSONObject jsonObject1 = null;
                        for (int y = 0; y < imagescount; y++) {
                            jsonObject1 = jsonArray.getJSONObject(y);
                            ImageModel imageModel = new ImageModel();
                            // Order is the position in the array, which the filter sorts by "order
                            // ASC"; keys run 0 to n-1.
                            imageModel.setOrder(y);
                            imageModel.setPath(jsonObject1.getString("path"));
                            imageModel.setWidth(jsonObject1.getInt("width"));
                            imageModel.setHeight(jsonObject1.getInt("height"));
                            imageModel.setType(jsonObject1.getString("type"));
                            images.put(y, imageModel);
                        }
                        item.setImages(images);
                    }
                    //获取评论者信息
                    if(jsonObject.getJSONArray("commenters") !=null){
                        JSONArray commentsArry = jsonObject.getJSONArray("commenters");

                        if(commentsArry != null && commentsArry.length() > 0) {
                            int comlen = commentsArry.length();
                            List<User> commenters = new ArrayList<User>();
                            for(int c=0; c<comlen; c++) {
                                // Only the first five commenters are kept, but the count at 259
                                // uses the full array length; 8 commenters give 5 User objects and
                                // a count of 8.
                                if(c==5){
                                    break;
                                }
                                JSONObject jsonObject1 = commentsArry.getJSONObject(c);
                                User user = new User();
                                user.setHeadimg(jsonObject1.getString("headimg"));
                                user.setBackground(jsonObject1.getString("background"));
                                user.setNickname(jsonObject1.getString("nickname"));
                                // Interests arrive as a JSON array written as text; brackets and
                                // quotes are stripped before splitting, so ["a","b"] becomes {"a",
                                // "b"}.
                                user.setInterests(jsonObject1.getString("interests").replace("[", "").replace("]", "").replace("\"", "").split(","));
                                user.setGender(jsonObject1.getString("gender"));
                                user.setUsername(jsonObject1.getString("username"));
                                user.setId(jsonObject1.getString("id"));
                                user.setCreated_at(jsonObject1.getString("created_at"));
                                user.setUpdated_at(jsonObject1.getString("updated_at"));
                                commenters.add(user);
                            }
                            item.setComments(commenters);
                            item.setCommentsCount(comlen);
                        }
                    }else{
                            item.setCommentsCount(0);
                        }

                    list.add(item);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                listener.onSearchDone(list, null);

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onSearchDone(null,error);
            }
        }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String,String> map =new HashMap<String, String>();
                map.put("Authorization", UserContext.getInstance().getCurrentUser().getToken());
                map.put("app", "zhongcaomei");
                map.put("app-version", UserContext.getInstance().getVersionName());
                return map;
            }
        };
        jsonArrayRequest.setTag(tag);
        UserContext.getInstance().getmRequestQueue().add(jsonArrayRequest);
    }

    //    获取主题
    public void getSearchTheme(String keyword,String datetime, int page,final HttpInterface.onThemeListGetListener listener, String tag) {

        // Same paging as posts: page 2 skips 10.
        int skip= (page-1)*10;

        String path = InterfaceUri.searchItem(keyword, 2);
        String filter = "{\"include\":\"comments\",\"limit\":10,\"skip\":"
                + skip + ",\"where\":{\"type\":\"scroll\",\"active\":\"true\"},\"order\":\"updated_at desc\"}";

        filter = Utils.Utf8URLencode(filter);
        if(filter== null){
            VolleyError volleyError = new VolleyError();
            listener.onListLoad(null, volleyError);
        }

        // updatedAt is added to the query only when a datetime is given.
        if(TextUtils.isEmpty(datetime)) {
            path = path + "&filter=" + filter;
        }else{
            path = path+"&updatedAt="+datetime+ "&filter=" + filter;
        }

        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(Request.Method.GET, path, new Response.Listener<JSONArray>() {

            @Override
            public void onResponse(JSONArray jsonArray) {
                // A missing required field in any theme stops parsing of the whole page at the
                // outer catch.
                try {
                    int len = jsonArray.length();
                    List<Theme> themes = new ArrayList<Theme>();
                    for (int i = 0; i < len; i++) {
                        Theme theme = new Theme();
                        JSONObject themeObject = jsonArray.getJSONObject(i);
                        theme.setUpdated_at(themeObject.getString("updated_at"));
                        theme.setCreated_at(themeObject.getString("created_at"));
                        theme.setContent(themeObject.getString("content"));
                        theme.setPath(themeObject.getString("path"));
                        theme.setText(themeObject.getString("text"));
                        theme.setType(themeObject.getString("type"));
                        theme.setActive(themeObject.getBoolean("active"));
                        // thumbsupOwner is optional; when it is absent the Theme keeps its
                        // default.
                        try {
                            theme.setThumbsupOwner(themeObject.getBoolean("thumbsupOwner"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // A JSON null thumbsups counts as 0.
                        if (!"null".equals(themeObject.getString("thumbsups"))) {
                            theme.setThumbsups(themeObject.getInt("thumbsups"));
                        } else {
                            theme.setThumbsups(0);
                        }

                        // A missing commentCount leaves the comment count unset, while a JSON null
                        // sets 0.
                        try {
                            //评论数量
                            if(themeObject.getString("commentCount")!=null){
                                if(!"null".equals(themeObject.getString("commentCount"))){
                                    theme.setCommentsNum(themeObject.getInt("commentCount"));
                                }else{
                                    theme.setCommentsNum(0);
                                }
                            }else{
                                theme.setCommentsNum(0);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        theme.setId(themeObject.getInt("id"));
                        theme.setDescription(themeObject.getString("description"));
                        theme.setContentType(themeObject.getString("contentType"));
                        theme.setOrderId(themeObject.getInt("orderId"));
                        try {
                            // Only themes whose content type is "topic" read extra.topic.
                            if (theme.getContentType().equals("topic")) {
                                theme.setTopicContent(themeObject.getJSONObject("extra").getString("topic"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (theme.getContentType().equals("topic")) {
                            String topids = themeObject.getJSONObject("extra").getString("topic");
                            theme.setTopicids(topids);
                        }
                        themes.add(theme);
                    }
                    listener.onListLoad(themes, null);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                listener.onListLoad(null, volleyError);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", UserContext.getInstance().getCurrentUser().getToken());
                headers.put("app", "zhongcaomei");
                headers.put("app-version", UserContext.getInstance().getVersionName());
                return headers;
            }
        };
        jsonArrayRequest.setTag(tag);
        UserContext.getInstance().getmRequestQueue().add(jsonArrayRequest);
    }


    /**
     * 获取商品列表
     *
     * @param keyWord
     */
    public void getSearchProduct(String keyWord,int page, final HttpInterface.OnGetProductListListener listener, String tag) {


        String path = InterfaceUri.searchItem(keyWord,3);
        int skip = (page-1)*10;
        // Same 10-per-page paging as the other searches: page 4 skips 30.
        String filter = "{\"include\":[\"shop\",{\"relation\":\"images\",\"scope\":{\"order\":\"order ASC\"}}],\"limit\":10,\"skip\":"+skip+"}";
        filter = Utils.Utf8URLencode(filter);
        if(filter== null){
            VolleyError volleyError = new VolleyError();
            listener.onDone(null, volleyError);
        }else {
            path = path + "&filter=" + filter;

            // The result list is created once per call and filled inside the response callback.
            final ArrayList<Product> list = new ArrayList<Product>();
            JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(Request.Method.GET, path, new Response.Listener<JSONArray>() {
                @Override
                public void onResponse(JSONArray response) {
                    // A null or empty response gives the listener an empty list, not an error.
                    if (response != null && response.length() > 0) {
                        int len = response.length();
                        for (int i = 0; i < len; i++) {
                            JSONObject ob;
                            Product product;
                            // 取不到条目时停止解析
                            try {
                                ob = response.getJSONObject(i);
                                product = new Product();
                            } catch (JSONException e) {
                                e.printStackTrace();
                                break;
                            }
                            // 单个商品解析失败时跳过该商品
                            try {
                                product.setTitle(ob.getString("title"));
                                product.setPrice(ob.getString("price"));
                                product.setPromoPrice(ob.getString("promoPrice"));
                                product.setRecommendation(ob.getString("recommendation"));
                                product.setPurchaseLink(ob.getString("purchaseLink"));
                                product.setNick(ob.getString("nick"));
                                product.setId(ob.getInt("id"));
                                product.setShopId(ob.getInt("shopId"));
                                product.setCreated_at(ob.getString("created_at"));
                                product.setUpdated_at(ob.getString("updated_at"));

                                JSONArray jsonArray = ob.getJSONArray("images");
                                ArrayList<ImageModel> imageModels = new ArrayList<ImageModel>();
                                if (jsonArray != null && jsonArray.length() > 0) {
                                    JSONObject obImage = null;
                                    int ylen = jsonArray.length();
                                    for (int y = 0; y < ylen; y++) {
                                        obImage = jsonArray.getJSONObject(y);
                                        ImageModel imageModel = new ImageModel();
                                        // Each image field is read inside its own try, so an image
                                        // with missing fields is still added with whatever was
                                        // read before the failure.
                                        try {
                                            imageModel.setPath(obImage.getString("path"));
                                            imageModel.setHeight(obImage.getInt("height"));
                                            imageModel.setName(obImage.getString("name"));
                                            imageModel.setType(obImage.getString("type"));
                                            imageModel.setWidth(obImage.getInt("width"));
                                            imageModel.setId(obImage.getInt("id"));
                                            // A JSON null order is stored as 0.
                                            if (obImage.getString("order").equals("null")) {
                                                imageModel.setOrder(0);
                                            } else {
                                                imageModel.setOrder(obImage.getInt("order"));
                                            }
                                            imageModel.setImageableId(obImage.getInt("imageableId"));
                                            imageModel.setImageableType(obImage.getString("imageableType"));
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        imageModels.add(imageModel);
                                    }
                                }
                                Shop shop = new Shop();
                                // The shop is optional; when it or one of its fields is missing,
                                // the product keeps a partly filled Shop.
                                try {
                                    JSONObject obShop = ob.getJSONObject("shop");
                                    shop.setName(obShop.getString("name"));
                                    shop.setLogo(obShop.getString("logo"));
                                    // The background is a nested object with a path; without it
                                    // the shop still gets its remaining fields.
                                    try {
                                        JSONObject backOb = obShop.getJSONObject("background");
                                        String bg = backOb.getString("path");
                                        shop.setBackground(bg);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    shop.setDescription(obShop.getString("description"));
                                    shop.setId(obShop.getInt("id"));
                                    shop.setCreated_at(obShop.getString("created_at"));
                                    shop.setUpdated_at(obShop.getString("updated_at"));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                product.setShop(shop);
                                product.setImageModels(imageModels);
                                list.add(product);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    listener.onDone(list, null);

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    listener.onDone(null, error);
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("Authorization", UserContext.getInstance().getCurrentUser().getToken());
                    map.put("app", "zhongcaomei");
                    map.put("app-version", UserContext.getInstance().getVersionName());
                    return map;
                }
            };
            jsonArrayRequest.setTag(tag);
            UserContext.getInstance().getmRequestQueue().add(jsonArrayRequest);
        }
    }


	/**
	 * Every request here is sent through the shared Volley queue with the same three headers, and is
	 * tagged with the caller's tag so that RequestQueue.cancelAll(tag) can drop it, for example when a
	 * screen closes.
	 */

    /**
     * 根据用户名进行模糊搜索
     * @param string    匹配的字符串
     * @param listener
     */
    public void getSearchUser(String string, int page,
                              final HttpInterface.ongetLikeUsersListener listener,
                              final String tag) {
        // page is 1-based and pages hold 10 users. Page 1 gives skip 0, and page 3 gives skip 20.
        int skip=(page-1)*10;
        String url= InterfaceUri.searchUser(string,skip);
        JsonArrayRequest objRequest = new JsonArrayRequest(
                Request.Method.GET,
                url,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        int len=response.length();
                        List<User> users=new ArrayList<User>();
                        for(int i=0;i<len;i++){
                            try {
                                JSONObject jsonObject=response.getJSONObject(i);
                                User user=new User();
                                user.setId(jsonObject.getString("id"));
                                user.setNickname(jsonObject.getString("nickname"));
                                user.setHeadimg(jsonObject.getString("headimg"));
                                user.setBackground(jsonObject.getString("background"));
                                user.setUsername(jsonObject.getString("username"));
                                user.setCreated_at(jsonObject.getString("created_at"));
                                user.setUpdated_at(jsonObject.getString("updated_at"));
                                users.add(user);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // Parsing stops at the first malformed user. The users read before
                                // it are still delivered, with a null error.
                                break;
                            }
                        }
                        listener.onGetDone(users, null);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        listener.onGetDone(null,error);
                    }
                }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<>();
                // Volley builds these headers when it sends the request, not when it is queued.
                // The token is read at that moment, so getCurrentUser() must not be null then.
                params.put("Authorization", UserContext.getInstance().getCurrentUser().getToken());
                params.put("app","zhongcaomei");
                params.put("app-version", UserContext.getInstance().getVersionName());
                return params;
            }
        };
        objRequest.setTag(tag);
        UserContext.getInstance().getmRequestQueue().add(objRequest);
    }
    /**
     * 请求某一用户的粉丝数或关注数量
     * @param userid
     * @param type 1获取粉丝数量  2获取观注数量
     * @param listener
     * @param tag
     */
    public void getNumFensiOrGuanzhu(String userid, int type,
                              final HttpInterface.onGetFensiOrGuanzhuNumListener listener,
                              final String tag) {
        String url="";
        // Any type other than 1 or 2 leaves url empty.
        switch (type){
            case 1:
                url= InterfaceUri.getFensiNum(userid);
                break;
            case 2:
                url= InterfaceUri.getGuanzhuNum(userid);
                break;
        }
        JsonObjectRequest objRequest = new JsonObjectRequest(
                Request.Method.GET,
                url,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        int count=0;
                        try {
                            // A missing or non-integer "count" reports 0 with a null error, the
                            // same callback as a real count of zero.
                            count=response.getInt("count");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        listener.onGetdone(count,null);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        listener.onGetdone(0, error);
                    }
                }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<>();
                params.put("Authorization", UserContext.getInstance().getCurrentUser().getToken());
                params.put("app","zhongcaomei");
                params.put("app-version", UserContext.getInstance().getVersionName());
                return params;
            }
        };
        objRequest.setTag(tag);
        UserContext.getInstance().getmRequestQueue().add(objRequest);
    }
    /**
     * 获取相应theme
     * @param listener
     */
    public void onGetThemeByTopic(String topicContent,final HttpInterface.onGetThemeByTopicListener listener, final String tag) {
        String url= InterfaceUri.getThemeByTopic(topicContent);
        Loge.i("TAG", "-->onGetThemeByTopic " + url);
        JsonArrayRequest objRequest = new JsonArrayRequest(
                Request.Method.GET,
                url,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        if(response!=null&&response.length()>0) {
                            List<Theme> themes = new ArrayList<Theme>();
                            // One try wraps the whole loop. A bad element ends parsing, and the
                            // themes read before it are still delivered with a null error.
                            try {
                                int len = response.length();
                                for (int i = 0; i < len; i++) {
                                    Theme theme = new Theme();
                                    JSONObject themeObject = response.getJSONObject(i);
                                    theme.setUpdated_at(themeObject.getString("updated_at"));
                                    theme.setCreated_at(themeObject.getString("created_at"));
                                    theme.setContent(themeObject.getString("content"));
                                    theme.setPath(themeObject.getString("path"));
                                    theme.setText(themeObject.getString("text"));
                                    theme.setType(themeObject.getString("type"));
                                    theme.setActive(themeObject.getBoolean("active"));
                                    theme.setThumbsupOwner(themeObject.getBoolean("thumbsupOwner"));

                                    // org.json returns the text "null" from getString for a JSON
                                    // null. getInt would throw on that value, so it is checked
                                    // first and mapped to 0.
                                    if (!"null".equals(themeObject.getString("thumbsups"))) {
                                        theme.setThumbsups(themeObject.getInt("thumbsups"));
                                    } else {
                                        theme.setThumbsups(0);
                                    }
                                    // getJSONArray throws when "comments" is missing or is not an
                                    // array. This inner catch keeps the theme, and commentsNum
                                    // keeps the Theme default.
                                    try {
                                        if (themeObject.getJSONArray("comments") != null) {
                                            JSONArray commentsArry = themeObject.getJSONArray("comments");
                                            if (commentsArry != null) {
                                                int comlen = commentsArry.length();
                                                theme.setCommentsNum(comlen);
                                            }
                                        } else {
                                            theme.setCommentsNum(0);
                                        }

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    theme.setId(themeObject.getInt("id"));
                                    theme.setDescription(themeObject.getString("description"));
                                    theme.setContentType(themeObject.getString("contentType"));
                                    theme.setOrderId(themeObject.getInt("orderId"));
                                    // topicContent is optional. A missing key is caught here so
                                    // the theme is still added.
                                    try {
                                        theme.setTopicContent(themeObject.getString("topicContent"));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    // Only "topic" themes must have extra.topic. If it is missing,
                                    // the outer catch ends the loop.
                                    if (theme.getContentType().equals("topic")) {
                                        String topids = themeObject.getJSONObject("extra").getString("topic");
                                        theme.setTopicids(topids);
                                    }
                                    themes.add(theme);
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            listener.onGetDone(themes, null);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        listener.onGetDone(null, error);
                    }
                }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<>();
                params.put("Authorization", UserContext.getInstance().getCurrentUser().getToken());
                params.put("app","zhongcaomei");
                params.put("app-version", UserContext.getInstance().getVersionName());
                return params;
            }
        };
        objRequest.setTag(tag);
        UserContext.getInstance().getmRequestQueue().add(objRequest);
    }

    /**
     * 更新用户的信息，
     * @param user 需要更新的信息已经设置过了
     * @param listener
     */
    public void updateUser(final User user,final int type, final HttpInterface.onUpdateUserListener listener, String tag) {
        Map<String,String> map=new HashMap<>();
            String url = InterfaceUri.updateUser(user.getId());
        switch (type){
            case 1:
                map.put("nickname",user.getNickname());
                break;
            case 2:
                map.put("background",user.getBackground());
                break;
            case 3:
                map.put("mainBackground",user.getMainBackground());
                break;
            case 4:
                map.put("interests", Utils.getInterestsFrom(user.getInterests()));
                break;
            case 5:
                map.put("headimg",user.getHeadimg());
                break;
            case 6:
                Gson gson=new Gson();
                int len=user.getBackgrounds().size();
                // The backgrounds go out as one JSON array held in a string, because map only
                // holds strings. Two images give "[{...},{...}]", and none give "[]".
                String imagejson="[";
                for(int i=0;i<len;i++){
                    String imagegson=gson.toJson(user.getBackgrounds().get(i));
                    if(i<len-1){
                        imagejson+=imagegson+",";
                    }else{
                        imagejson+=imagegson;
                    }
                }
                imagejson+="]";
                map.put("backgrounds"    ,      imagejson);
                break;

        }
        // Only the field chosen by type is in the body. An unknown type sends "{}".
        JSONObject jsonObject=new JSONObject(map);
            JsonObjectRequest objRequest = new JsonObjectRequest(
                    Request.Method.PUT,
                    url,
                    jsonObject,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            //根据返回结果更新当前登录的信息
                            try {
                                // Types 1 to 5 copy the saved value back from the response onto
                                // user. Type 6 does not read backgrounds back, so user keeps the
                                // list it was sent with.
                                switch (type){
                                    case 1:
                                        user.setNickname(response.getString("nickname"));
                                        break;
                                    case 2:
                                        user.setBackground(response.getString("background"));
                                        break;
                                    case 3:
                                        user.setMainBackground(response.getString("mainBackground"));
                                        user.setBackground(response.getString("background"));
                                        break;
                                    case 4:
                                        // interests comes back as an array in text form. Removing
                                        // brackets and quotes and splitting on commas turns
                                        // ["a","b"] into {"a","b"}.
                                        user.setInterests(response.getString("interests").replace("[", "").replace("]", "").replace("\"", "").split(","));
                                        break;
                                    case 5:
                                        user.setHeadimg(response.getString("headimg"));
                                        break;
                                }
                                // The current user is replaced before the listener runs, so the
                                // listener sees the updated context.
                                UserContext.getInstance().setCurrentUser(user);

                             Gson gson=new Gson();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            listener.onUpdateDone(user,null);
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            if(error!=null)
                                listener.onUpdateDone(null,error);
                        }
                    }){
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> params = new HashMap<>();
                    params.put("Authorization", UserContext.getInstance().getCurrentUser().getToken());
                    params.put("app","zhongcaomei");
                    params.put("app-version", UserContext.getInstance().getVersionName());
                    return params;
                }
            };
            objRequest.setTag(tag);
            UserContext.getInstance().getmRequestQueue().add(objRequest);
    }

    /**
     * 更新用户信息
     * @param jsonObject 函更新的信息已经设置好了
     * @param userid
     * @param listener
     * @param tag
     */
    public void updateUserJsonObject(JSONObject jsonObject, String userid, final HttpInterface.onUpdateUserListener listener, String tag) {
        String url = InterfaceUri.updateUser(userid);
        JsonObjectRequest objRequest = new JsonObjectRequest(
                Request.Method.PUT,
                url,
                jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        //根据返回结果更新当前登录的信息
                        User user=UserContext.getInstance().getCurrentUser();
                        // The fields are written in place on the current user object. If a key is
                        // missing, the fields set before it stay changed, and the listener still
                        // gets the user with a null error.
                        try {
                            user.setId(response.getString("id"));
                            user.setHeadimg(response.getString("headimg"));
                            user.setBackground(response.getString("background"));
                            user.setNickname(response.getString("nickname"));
                            user.setGender(response.getString("gender"));
                            user.setMainBackground(response.getString("mainBackground"));
                            user.setCreated_at(response.getString("created_at"));
                            user.setUpdated_at(response.getString("updated_at"));
                            // Any gender other than "female", including "null", is stored as
                            // "male".
                            user.setSex("female".equals(response.getString("gender")) ? "female" : "male");
                            // JSON nulls arrive as the text "null" and are stored as empty
                            // strings.
                            user.setXingzuo("null".equals(response.getString("sign")) ? "" : response.getString("sign"));
                            user.setLocation("null".equals(response.getString("location")) ? "" : response.getString("location"));
                            user.setQianming("null".equals(response.getString("characterSignature")) ? "" : response.getString("characterSignature"));
                            try {
                                // Only the first hobby is kept. ["x","y"] gives "x". hobbies and
                                // interests each have their own try, so a missing key skips only
                                // that field.
                                if (!response.getString("hobbies").equals("null") && !response.getString("hobbies").equals("")) {
                                    String[] strings = response.getString("hobbies").replace("[", "").replace("]", "").replace("\"", "").split(",");
                                    user.setAihao(strings[0]);
                                } else {
                                    user.setAihao("");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            try {
                                // A null or empty interests value clears the interests to null
                                // instead of leaving an empty array.
                                if (!response.getString("interests").equals("null") && !response.getString("interests").equals("")) {
                                    String[] strings = response.getString("interests").replace("[", "").replace("]", "").replace("\"", "").split(",");
                                    user.setInterests(strings);
                                } else {
                                    user.setInterests(null);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            UserContext.getInstance().setCurrentUser(user);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        listener.onUpdateDone(user,null);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if(error!=null)
                            listener.onUpdateDone(null,error);
                    }
                }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<>();
                params.put("Authorization", UserContext.getInstance().getCurrentUser().getToken());
                params.put("app","zhongcaomei");
                params.put("app-version", UserContext.getInstance().getVersionName());
                return params;
            }
        };
        objRequest.setTag(tag);
        UserContext.getInstance().getmRequestQueue().add(objRequest);


    }

    /**
     * 批量更新用户的Backgrounds
     * imageableType user
     * @param imageModelList
     * @param listener
     * @param tag
     */
    public void updateUserBackgrounds(final String userid, List<ImageModel> imageModelList, final HttpInterface.onUploadImagesListenter listener, String tag) {
        String url= InterfaceUri.updateBackgrounds(userid);
        Iterator iterator=imageModelList.iterator();
        // This list is shared by every callback created in this loop, so it must stay final and be
        // created before the loop.
        final ArrayList<ImageModel> result=new ArrayList<ImageModel>();
        final int len=imageModelList.size();
        // The iterator is used only for hasNext(). position indexes the list directly and stops at
        // len. An empty list sends no request and never calls the listener.
        int position=-1;
        while (iterator.hasNext()) {
            position++;
            if(position==len) break;
            Map<String,String> map = new HashMap<String, String>();
            map.put("path", imageModelList.get(position).getPath());
            map.put("width", "" + imageModelList.get(position).getWidth());
            map.put("height", "" + imageModelList.get(position).getHeight());
            map.put("type", imageModelList.get(position).getType());
            map.put("name", imageModelList.get(position).getName());
            map.put("order", "" + imageModelList.get(position).getOrder());
            map.put("imageableId", userid);
            map.put("imageableType", "user");
            try {
                JSONObject jsonObject = new JSONObject(map);
                JsonObjectRequest objRequest = new JsonObjectRequest(
                        Request.Method.POST,
                        url,
                        jsonObject,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                //设置images的数据结构对象
                                ImageModel imageModel = new ImageModel();
                                try {
                                    imageModel.setPath(response.getString("path"));
                                    imageModel.setHeight(response.getInt("height"));
                                    // This name is replaced further down by the name returned by
                                    // the server.
                                    imageModel.setName(String.valueOf(System.currentTimeMillis()));
                                    imageModel.setType(response.getString("type"));
                                    imageModel.setWidth(response.getInt("width"));
                                    imageModel.setId(response.getInt("id"));
                                    imageModel.setOrder(response.getInt("order"));
                                    imageModel.setImageableId(Integer.parseInt(userid));
                                    imageModel.setImageableType("user");
                                    imageModel.setName(response.getString("name"));
                                    result.add(imageModel);
                                } catch (JSONException | NumberFormatException e) {
                                    e.printStackTrace();
                                    result.add(imageModel);
                                }
                                // Every request adds one entry to result, on success or on error,
                                // so result.size() reaches len exactly once, after the last
                                // response. Volley delivers responses on the main thread in
                                // completion order, so result follows arrival order, not list
                                // order.
                                if (result.size() == len) {
                                    listener.onUploadDone(result, null);
                                }
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                ImageModel imageModel = new ImageModel();
                                // This empty model only counts the failed request so the len check
                                // above can still be reached.
                                result.add(imageModel);
                                if (result.size() == len) {
                                    listener.onUploadDone(null, "更新失败");
                                }
                            }
                        }) {
                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        HashMap<String, String> params = new HashMap<>();
                        params.put("Authorization", UserContext.getInstance().getCurrentUser().getToken());
                        params.put("app", "zhongcaomei");
                        params.put("app-version", UserContext.getInstance().getVersionName());
                        return params;
                    }
                };
                // All uploads from one call share the same tag, so cancelling the tag drops the
                // whole batch.
                objRequest.setTag(tag);
                UserContext.getInstance().getmRequestQueue().add(objRequest);

            }catch(Exception e){
                e.printStackTrace();
            }


        }

    }

/**
 * Success sends nothing to the listener. Only an error calls it, with 0.
 */
public void onActivityClick(String id,final HttpInterface.onActivityClickListener listener,String tag){
    final String url=InterfaceUri.getClickActivity(id);
    JsonObjectRequest jsonObjectRequest=new JsonObjectRequest(Request.Method.POST, url, new Response
            .Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
        }
    }, new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            listener.onClickDone(0,error);
        }
    }){
        @Override
        public Map<String, String> getHeaders() throws AuthFailureError {
            HashMap<String, String> params = new HashMap<>();
            params.put("Authorization", UserContext.getInstance().getCurrentUser().getToken());
            params.put("app","zhongcaomei");
            params.put("app-version", UserContext.getInstance().getVersionName());
            return params;
        }
    };
    jsonObjectRequest.setTag(tag);
    UserContext.getInstance().getmRequestQueue().add(jsonObjectRequest);

}


    /**
     * Fetches one page of online shops, ten per page, ordered by orderId descending, each with its
     * closet included.
     */
    public void getShop(int page, final HttpInterface.OnGetShopListener listener, String tag) {
        String url = InterfaceUri.getShop();
        // Page is 1-based: page 1 gives skip 0 and page 3 gives skip 20. Page 0 would give a
        // negative skip.
        int skip = (page - 1) * 10;
        String filter = "{\"include\":\"closet\",\"limit\":10,\"skip\":" + skip + ",\"order\":\"orderId " +
                " desc\",\"where\":{\"status\":\"online\"}}";
        filter = Utils.Utf8URLencode(filter);
        // If encoding the filter fails, the listener gets a null list and an empty VolleyError at
        // once, before any request is queued.
        if (filter == null) {
            VolleyError volleyError = new VolleyError();
            listener.done(null, volleyError);
        } else {
            JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(Request.Method.GET, url + "?filter=" + filter, new Response.Listener<JSONArray>() {
                @Override
                public void onResponse(JSONArray response1) {
                    Loge.i("TAG", "-->getShop " + response1.toString());
                    final ArrayList<Shop> shops = new ArrayList<>();
                    if (response1 != null && response1.length() > 0) {
                        try {
                            int len = response1.length();
                            for (int i = 0; i < len; i++) {
                                JSONObject jsonObject = response1.getJSONObject(i);
                                Shop shop = new Shop();
                                shop.setName(jsonObject.getString("name"));
                                shop.setLogo(jsonObject.getString("logo"));
                                try {
                                    // The background is optional; without it the shop is still
                                    // kept, with no background set.
                                    JSONObject backOb = jsonObject.getJSONObject("background");
                                    String bg = backOb.getString("path");
                                    shop.setBackground(bg);
                                } catch (JSONException ex) {
                                    ex.printStackTrace();
                                }

                                shop.setDescription(jsonObject.getString("description"));
                                shop.setId(jsonObject.getInt("id"));

                                shop.setCreated_at(jsonObject.getString("created_at"));
                                shop.setUpdated_at(jsonObject.getString("updated_at"));

                                ArrayList<Product> cycProduct = new ArrayList<Product>();
                                ArrayList<Product> aloneProduct = new ArrayList<Product>();
                                int proLen = 0;
                                // a broken closet keeps whatever products were parsed so far
                                try {
                                    JSONObject closet = jsonObject.getJSONObject("closet");
                                    // org.json returns the text "null" for a JSON null, so a null
                                    // style leaves the shop's default style untouched.
                                    if (!"null".equals(closet.getString("style"))) {
                                        shop.setStyle(closet.getInt("style"));
                                    }
                                    JSONArray productArray = closet.getJSONArray("products");
                                    proLen = productArray.length();
                                    for (int y = 0; y < proLen; y++) {
                                        JSONObject obproduct = productArray.getJSONObject(y);
                                        Product product = new Product();

                                        product.setCarousel(obproduct.getBoolean("carousel"));
                                        product.setId(obproduct.getInt("productId"));
                                        ImageModel imageModel = new ImageModel();
                                        try {
                                            JSONObject imageOb = obproduct.getJSONObject("image");
                                            imageModel.setPath(imageOb.getString("path"));
                                            imageModel.setWidth(imageOb.getInt("width"));
                                            imageModel.setHeight(imageOb.getInt("height"));
                                            product.setImageModel(imageModel);
                                        } catch (JSONException ex) {
                                            ex.printStackTrace();
                                        }
                                        // Products whose image fails to parse are dropped, and the
                                        // rest are split by the carousel flag.
                                        if (product.getImageModel() != null) {
                                            if (product.isCarousel()) {
                                                cycProduct.add(product);
                                            } else {
                                                aloneProduct.add(product);
                                            }
                                        }
                                    }
                                } catch (JSONException ex) {
                                    ex.printStackTrace();
                                }


                                shop.setCycProduct(cycProduct);
                                shop.setAloneProduct(aloneProduct);

                                // A shop is listed only when its closet held at least one product
                                // and enough non-carousel products: at least 2 for style 1, and at
                                // least 3 for any other style. A page can therefore hold fewer
                                // than ten shops, or none.
                                if (shop.getCycProduct() != null && shop.getAloneProduct() != null && proLen > 0) {
                                    if (shop.getStyle() == 1) {
                                        if (shop.getAloneProduct().size() > 1) {
                                            shops.add(shop);
                                        }
                                    } else {
                                        if (shop.getAloneProduct().size() > 2) {
                                            shops.add(shop);
                                        }
                                    }
                                }
                            }
                            // This is reached only if every shop's required fields parse: name,
                            // logo, description, id and both timestamps. A JSONException on any of
                            // them ends the whole page without calling the listener.
                            listener.done(shops, null);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    } else {
                        // An empty array yields an empty list with no error.
                        listener.done(shops, null);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    listener.done(null, volleyError);
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> map = new HashMap<>();
                    map.put("Authorization", UserContext.getInstance().getCurrentUser().getToken());
                    map.put("app", "zhongcaomei");
                    map.put("app-version", UserContext.getInstance().getVersionName());
                    return map;
                }
            };
            // The tag lets callers cancel this request through the queue with cancelAll(tag).
            jsonArrayRequest.setTag(tag);
            UserContext.getInstance().getmRequestQueue().add(jsonArrayRequest);
        }

    }

    /**
     * Sends one DELETE per background id and calls the listener once, after every request has
     * either answered or failed.
     */
    public void deleteUserBackgrounds(String userid, ArrayList<Integer> bgids, final HttpInterface.onDelThumsupOrCollectItem listener, String tag) {
        Iterator<Integer> id = bgids.iterator();
        final int len = bgids.size();
        final ArrayList<String> list = new ArrayList<>();
        int i = -1;
        // The iterator is never advanced, so hasNext stays true for a non-empty list. The index
        // check below is what ends the loop after the last id. An empty list sends nothing and the
        // listener is never called.
        while (id.hasNext()) {
            i++;
            if (i == bgids.size()) {
                break;
            }
            String url = InterfaceUri.deleteBackgrounds(userid, bgids.get(i));
            StringRequest stringRequest = new StringRequest(Request.Method.DELETE, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String s) {
                    // Successes and failures are counted together, so the count reaches len
                    // exactly once.
                    list.add(s);
                    if (list.size() == len) {
                        listener.onDelDone(null);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    // Only an error on the last request to finish reaches the listener. Earlier
                    // failures are counted but not passed on.
                    list.add(volleyError.toString());
                    if (list.size() == len) {
                        listener.onDelDone(volleyError);
                    }
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> map = new HashMap<>();
                    map.put("Authorization", UserContext.getInstance().getCurrentUser().getToken());
                    map.put("app", "zhongcaomei");
                    map.put("app-version", UserContext.getInstance().getVersionName());
                    return map;
                }
            };
            stringRequest.setTag(tag);
            UserContext.getInstance().getmRequestQueue().add(stringRequest);
        }

    }

    /**
     * Turns each ImageBean into an ImageModel, uploading local pictures first, and reports
     * progress per image. Results are added in completion order, so setOrder carries each bean's
     * intended position.
     */
    public void uploadBackgroundsImages(final ArrayList<ImageBean> imageBeans, final int type, final HttpInterface.onUploadImagesListenter listenter, final String tag) {
        final String userid = UserContext.getInstance().getCurrentUser().getId();
        // Without an upload token, one is fetched, stored on the current user, and the whole call
        // repeats. A failed fetch ends with a null list and the error message.
        if (UserContext.getInstance().getCurrentUser().getUptoken() == null || UserContext.getInstance().getCurrentUser().getUptoken().equals("")) {
            getUptoken(new HttpInterface.onUptokenGetListener() {
                @Override
                public void onGetDone(String uptoken, VolleyError volleyError) {
                    if (uptoken != null) {
                        UserContext.getInstance().getCurrentUser().setUptoken(uptoken);
                        uploadBackgroundsImages(imageBeans, type, listenter, tag);
                    } else {
                        listenter.onUploadDone(null, "获取权限失败");
                    }
                }
            }, tag);

        } else {
            // An empty list starts nothing, so neither callback fires.
            final int len = imageBeans.size();
            final List<ImageModel> list = new ArrayList<>();
            Iterator<ImageBean> iterator = imageBeans.iterator();
            int i = -1;
            while (iterator.hasNext()) {
                i++;
                final ImageModel imageModel = new ImageModel();
                final ImageBean bean = iterator.next();
                imageModel.setOrder(bean.position);
                // Pictures already on the server are copied over without uploading. If every bean
                // is one of these, onUploadDone runs before this method returns.
                if (bean.isNetPic) {
                    imageModel.setId(bean.id);
                    imageModel.setPath(bean.path);
                    imageModel.setWidth(bean.width);
                    imageModel.setHeight(bean.height);
                    imageModel.setName(bean.displayName);
                    imageModel.setType(bean.type);
                    list.add(imageModel);

                    listenter.onProgressUpdate(list.size(), len);
                    if (list.size() == len) {
                        listenter.onUploadDone(list, "");
                    }
                } else {
                    // Edited pictures are uploaded from the edited bitmap. Small local ones are
                    // uploaded from their loaded bytes, and large ones straight from the file
                    // path.
                    if (bean.isedit) {
                        bean.getBitmap(new ImageBean.onBitmapLoadListener() {
                            @Override
                            public void onBitmapLoad(byte[] bytes) {
                                if (bytes != null) {
                                    UserContext.getInstance().getUploadManager().put(
                                            bytes, null,
                                            UserContext.getInstance().getCurrentUser().getUptoken(), new UpCompletionHandler() {
                                                @Override
                                                public void complete(String s, ResponseInfo responseInfo, JSONObject jsonObject) {
                                                    // A null response ends the batch with the images
                                                    // finished so far and an error message. The count
                                                    // then cannot reach len, so the empty-message
                                                    // onUploadDone never follows. Each further failure
                                                    // calls onUploadDone again.
                                                    if (jsonObject != null) {
                                                        try {
                                                            imageModel.setPath(jsonObject.getString("path"));
                                                            imageModel.setHeight(jsonObject.getInt("height"));
                                                            // The name is the upload time in milliseconds, not
                                                            // the file's own name.
                                                            imageModel.setName(String.valueOf(System.currentTimeMillis()));
                                                            imageModel.setType(jsonObject.getString("type"));
                                                            imageModel.setWidth(jsonObject.getInt("width"));
                                                            imageModel.setType(jsonObject.getString("type"));
                                                            // Type 2 attaches the image to the current user. The
                                                            // user id must parse as an int, or parseInt throws
                                                            // inside the callback.
                                                            if (type == 2) {
                                                                imageModel.setImageableId(Integer.parseInt(userid));
                                                                imageModel.setImageableType("user");
                                                            }
                                                            list.add(imageModel);
                                                            listenter.onProgressUpdate(list.size(), len);
                                                            if (list.size() == len) {
                                                                listenter.onUploadDone(list, "");
                                                            }
                                                        } catch (JSONException e) {
                                                            e.printStackTrace();
                                                            listenter.onUploadDone(list, "数据错误");
                                                        }
                                                    } else {
                                                        String error = "数据错误";
                                                        listenter.onUploadDone(list, error);
                                                    }
                                                }
                                            }, null
                                    );
                                } else {
                                    String error = "数据错误";
                                    listenter.onUploadDone(list, error);
                                }
                            }
                        });
                    } else {
                        if (!bean.isLarge) {
                            bean.getBitmapLocal(new ImageBean.onBitmapLoadListener() {
                                @Override
                                public void onBitmapLoad(byte[] bytes) {
                                    if (bytes != null) {
                                        UserContext.getInstance().getUploadManager().put(
                                                bytes, null,
                                                UserContext.getInstance().getCurrentUser().getUptoken(), new UpCompletionHandler() {
                                                    @Override
                                                    public void complete(String s, ResponseInfo responseInfo, JSONObject jsonObject) {
                                                        if (jsonObject != null) {
                                                            Loge.i("tag", "-->upload data " + jsonObject.toString());
                                                            try {
                                                                imageModel.setPath(jsonObject.getString("path"));
                                                                imageModel.setHeight(jsonObject.getInt("height"));
                                                                imageModel.setName(String.valueOf(System.currentTimeMillis()));
                                                                imageModel.setType(jsonObject.getString("type"));
                                                                imageModel.setWidth(jsonObject.getInt("width"));
                                                                if (type == 2) {
                                                                    imageModel.setImageableId(Integer.parseInt(userid));
                                                                    imageModel.setImageableType("user");
                                                                }
                                                                list.add(imageModel);
                                                                listenter.onProgressUpdate(list.size(), len);
                                                                if (list.size() == len) {
                                                                    listenter.onUploadDone(list, "");
                                                                }
                                                            } catch (JSONException e) {
                                                                e.printStackTrace();
                                                                listenter.onUploadDone(list, "数据错误");
                                                            }
                                                        } else {
                                                            String error = "数据错误";
                                                            listenter.onUploadDone(list, error);
                                                        }
                                                    }
                                                }, null
                                        );
                                    } else {
                                        String error = "数据错误";
                                        listenter.onUploadDone(list, error);
                                    }
                                }
                            });
                        } else {
                            // Large pictures are handed to the upload manager by path rather than
                            // as bytes loaded here.
                            UserContext.getInstance().getUploadManager().put(
                                    bean.path, null,
                                    UserContext.getInstance().getCurrentUser().getUptoken(), new UpCompletionHandler() {
                                        @Override
                                        public void complete(String s, ResponseInfo responseInfo, JSONObject jsonObject) {
                                            if (jsonObject != null) {
                                                try {
                                                    imageModel.setPath(jsonObject.getString("path"));
                                                    imageModel.setHeight(jsonObject.getInt("height"));
                                                    imageModel.setName(String.valueOf(System.currentTimeMillis()));
                                                    imageModel.setType(jsonObject.getString("type"));
                                                    imageModel.setWidth(jsonObject.getInt("width"));
                                                    if (type == 2) {
                                                        imageModel.setImageableId(Integer.parseInt(userid));
                                                        imageModel.setImageableType("user");
                                                    }
                                                    list.add(imageModel);
                                                    listenter.onProgressUpdate(list.size(), len);
                                                    if (list.size() == len) {
                                                        listenter.onUploadDone(list, "");
                                                    }
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                    listenter.onUploadDone(list, "数据错误");
                                                }
                                            } else {
                                                String error = "数据错误";
                                                listenter.onUploadDone(list, error);
                                            }
                                        }
                                    }, null
                            );
                        }


                    }
                }
            }
        }
    }

    /**
     * 获取店铺详情
     *
     * @param id 店铺ID
     */
    public void getShopById(String id, int page, final HttpInterface.OnGetShopByIdListener listener, String tag) {
        String url = InterfaceUri.getShopById(id);
        // Page is 1-based as in getShop: page 2 skips the first 10 products.
        int skip = (page - 1) * 10;
        // Asks for one shop with a page of ten of its products, oldest first, each with its images
        // in ascending order.
        String filter = "{\"include\":{\"products\":{\"relation\":\"images\",\"scope\":{\"order\":\"order ASC\"}}},\"limit\":10,\"skip\":" + skip + ",\"order\":\"created_at ASC\"}";
        filter = Utils.Utf8URLencode(filter);
        // An encoding failure reports a null shop and an empty VolleyError without sending a
        // request.
        if (filter == null) {
            VolleyError volleyError = new VolleyError();
            listener.onDone(null, volleyError);
        } else {
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url + "?filter=" + filter, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response1) {
                    Shop shop = new Shop();
                    try {
                        shop.setName(response1.getString("name"));
                        shop.setLogo(response1.getString("logo"));
                        try {
                            JSONObject backOb = response1.getJSONObject("background");
                            String bg = backOb.getString("path");
                            shop.setBackground(bg);
                        } catch (JSONException ex) {
                            ex.printStackTrace();
                        }
                        shop.setDescription(response1.getString("description"));
                        shop.setId(response1.getInt("id"));
                        shop.setCreated_at(response1.getString("created_at"));
                        shop.setUpdated_at(response1.getString("updated_at"));
                        // Introduction is required here, unlike in getShop. A missing required
                        // field on the shop or on any product ends parsing without calling the
                        // listener.
                        shop.setIntroduction(response1.getString("introduction"));

                        JSONArray productArray = response1.getJSONArray("products");
                        ArrayList<Product> products = new ArrayList<Product>();
                        if (productArray != null && productArray.length() > 0) {
                            int len = productArray.length();
                            for (int j = 0; j < len; j++) {
                                JSONObject obproduct = productArray.getJSONObject(j);
                                Product product = new Product();
                                product.setTitle(obproduct.getString("title"));
                                product.setPrice(obproduct.getString("price"));
                                product.setPromoPrice(obproduct.getString("promoPrice"));
                                product.setRecommendation(obproduct.getString("recommendation"));
                                product.setPurchaseLink(obproduct.getString("purchaseLink"));
                                product.setNick(obproduct.getString("nick"));
                                product.setId(obproduct.getInt("id"));
                                product.setShopId(obproduct.getInt("shopId"));
                                product.setCreated_at(obproduct.getString("created_at"));
                                product.setUpdated_at(obproduct.getString("updated_at"));

                                JSONArray imagesArray = obproduct.getJSONArray("images");
                                ArrayList<ImageModel> imageModels = new ArrayList<ImageModel>();
                                if (imagesArray != null && imagesArray.length() > 0) {
                                    int ylen = imagesArray.length();

                                    for (int y = 0; y < ylen; y++) {
                                        JSONObject obImage = imagesArray.getJSONObject(y);
                                        ImageModel imageModel = new ImageModel();
                                        try {
                                            imageModel.setPath(obImage.getString("path"));
                                            imageModel.setHeight(obImage.getInt("height"));
                                            imageModel.setName(obImage.getString("name"));
                                            imageModel.setType(obImage.getString("type"));
                                            imageModel.setWidth(obImage.getInt("width"));
                                            imageModel.setId(obImage.getInt("id"));
                                            // A JSON null order reads as the text "null" and
                                            // becomes order 0.
                                            if (obImage.getString("order").equals("null")) {
                                                imageModel.setOrder(0);
                                            } else {
                                                imageModel.setOrder(obImage.getInt("order"));
                                            }
                                            imageModel.setImageableId(obImage.getInt("imageableId"));
                                            imageModel.setImageableType(obImage.getString("imageableType"));
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        imageModels.add(imageModel);
                                    }
                                }

                                product.setImageModels(imageModels);

                                products.add(product);
                            }
                        }
                        // All products go into cycProduct here, with no carousel split. With
                        // no products it is an empty list.
                        shop.setCycProduct(products);
                        listener.onDone(shop, null);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    listener.onDone(null, volleyError);
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> map = new HashMap<>();
                    map.put("Authorization", UserContext.getInstance().getCurrentUser().getToken());
                    map.put("app", "zhongcaomei");
                    map.put("app-version", UserContext.getInstance().getVersionName());
                    return map;
                }
            };
            jsonObjectRequest.setTag(tag);
            UserContext.getInstance().getmRequestQueue().add(jsonObjectRequest);
        }
    }


	/**
	 * Builds the app's Volley requests and parses the replies into model objects. Every request sends
	 * the same Authorization, app and app-version headers, carries the caller's tag, and is added to
	 * the shared queue from UserContext.
	 */

    // 通过Id获取商品
    public void getProductById(String productid, final HttpInterface.OnGetProductByIdListener listener, String tag) {
        // Loads one product with its shop and its images. On a network error, onDone receives a
        // null product together with the error.
        String url = InterfaceUri.getProductById(productid);
        String filter = "{\"include\":[\"shop\",{\"relation\":\"images\",\"scope\":{\"order\":\"order ASC\"}}]}";
        // The filter contains braces, quotes and spaces, so it is encoded before it goes into the
        // query string. A null result is reported to the listener as a VolleyError, and no request
        // is queued.
        filter = Utils.Utf8URLencode(filter);
        if (filter == null) {
            VolleyError error = new VolleyError();
            listener.onDone(null, error);
            return;
        }
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url + "?filter=" + filter,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Product product = new Product();
                        // One try covers every field. The first missing or mistyped field stops
                        // parsing, which leaves the later fields, the shop and the images unset.
                        // onDone still receives that product with a null error.
                        try {
                            product.setTitle(response.getString("title"));
                            product.setPrice(response.getString("price"));
                            product.setPromoPrice(response.getString("promoPrice"));
                            product.setRecommendation(response.getString("recommendation"));
                            product.setPurchaseLink(response.getString("purchaseLink"));
                            product.setNick(response.getString("nick"));
                            product.setId(response.getInt("id"));
                            product.setShopId(response.getInt("shopId"));
                            product.setCreated_at(response.getString("created_at"));
                            product.setUpdated_at(response.getString("updated_at"));

                            JSONArray imagesArray = response.getJSONArray("images");
                            ArrayList<ImageModel> imageModels = new ArrayList<>();
                            if (imagesArray != null && imagesArray.length() > 0) {
                                int ylen = imagesArray.length();
                                for (int y = 0; y < ylen; y++) {
                                    JSONObject obImage = imagesArray.getJSONObject(y);
                                    ImageModel imageModel = new ImageModel();
                                    // Each image has its own try. A bad field leaves that image
                                    // partly filled, but it is still added, so the list keeps one
                                    // entry per array element.
                                    try {

                                        imageModel.setPath(obImage.getString("path"));
                                        imageModel.setHeight(obImage.getInt("height"));
                                        imageModel.setName(obImage.getString("name"));
                                        imageModel.setType(obImage.getString("type"));
                                        imageModel.setWidth(obImage.getInt("width"));
                                        imageModel.setId(obImage.getInt("id"));
                                        // org.json returns a JSON null as the text "null". This
                                        // test maps a null order to 0 before getInt is called,
                                        // since getInt would throw on it.
                                        if (obImage.getString("order").equals("null")) {
                                            imageModel.setOrder(0);
                                        } else {
                                            imageModel.setOrder(obImage.getInt("order"));
                                        }
                                        imageModel.setImageableId(obImage.getInt("imageableId"));
                                        imageModel.setImageableType(obImage.getString("imageableType"));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    imageModels.add(imageModel);
                                }
                            }

                            Shop shop = new Shop();
                            try {
                                // A missing or malformed shop leaves the Shop empty or partly
                                // filled, but it is still attached below.
                                JSONObject obShop = response.getJSONObject("shop");
                                shop.setName(obShop.getString("name"));
                                shop.setLogo(obShop.getString("logo"));
                                // The background sits in its own try, so a shop without one still
                                // gets its description, id and timestamps.
                                try {
                                    JSONObject backOb = obShop.getJSONObject("background");
                                    String bg = backOb.getString("path");
                                    shop.setBackground(bg);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                shop.setDescription(obShop.getString("description"));
                                shop.setId(obShop.getInt("id"));
                                shop.setCreated_at(obShop.getString("created_at"));
                                shop.setUpdated_at(obShop.getString("updated_at"));
                                shop.setStatus(obShop.getString("status"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            product.setShop(shop);
                            product.setImageModels(imageModels);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        listener.onDone(product, null);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onDone(null, error);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                // Volley calls getHeaders when it sends the request, so the token is read at send
                // time rather than at call time. A current user must exist by then.
                headers.put("Authorization", UserContext.getInstance().getCurrentUser().getToken());
                headers.put("app", "zhongcaomei");
                headers.put("app-version", UserContext.getInstance().getVersionName());
                return headers;
            }
        };

        jsonObjectRequest.setTag(tag);
        // The tag lets a caller cancel this request later with RequestQueue.cancelAll(tag).
        UserContext.getInstance().getmRequestQueue().add(jsonObjectRequest);
    }

    public void getProduct(final int page, final HttpInterface.OnGetProductListListener listener, String tag) {
        // Loads one page of products, most recently updated first, with each product's shop and
        // images.
        String url = InterfaceUri.getProduct();
        // Pages are 1-based and hold 10 items, matching "limit":10 in the filter. Page 1 gives
        // skip 0 and page 3 gives skip 20. Page 0 or below gives a negative skip.
        int skip = (page - 1) * 10;
        String filter = "{\"include\":[\"shop\",{\"relation\":\"images\",\"scope\":{\"order\":\"order ASC\"}}],\"limit\":10,\"skip\":" + skip + ",\"order\":\"updated_at desc\"}";
        filter = Utils.Utf8URLencode(filter);
        if (filter == null) {
            VolleyError error = new VolleyError();
            listener.onDone(null, error);
            return;
        }
        // Example: page 2 encodes a filter ending in "limit":10,"skip":10,"order":"updated_at
        // desc".
        String temp = url + "?filter=" + filter;

        // A new list is made for each call. The response callback fills it and passes it to onDone
        // even when it is empty.
        final ArrayList<Product> list = new ArrayList<>();
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(Request.Method.GET, temp, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray array) {
                if (array != null && array.length() > 0) {
                    JSONObject response;
                    int len = array.length();
                    for (int i = 0; i < len; i++) {
                        try {
                            // There are two levels of failure. If an element is not an object, the
                            // outer catch ends the loop and keeps the products parsed so far. If a
                            // field inside an object is bad, the inner catch drops only that
                            // product.
                            response = array.getJSONObject(i);
                            Product product = new Product();
                            try {
                                product.setTitle(response.getString("title"));
                                product.setPrice(response.getString("price"));
                                product.setPromoPrice(response.getString("promoPrice"));
                                product.setRecommendation(response.getString("recommendation"));
                                product.setPurchaseLink(response.getString("purchaseLink"));
                                product.setNick(response.getString("nick"));
                                product.setId(response.getInt("id"));
                                product.setShopId(response.getInt("shopId"));
                                product.setCreated_at(response.getString("created_at"));
                                product.setUpdated_at(response.getString("updated_at"));

                                JSONArray imagesArray = response.getJSONArray("images");
                                ArrayList<ImageModel> imageModels = new ArrayList<>();
                                if (imagesArray != null && imagesArray.length() > 0) {
                                    int ylen = imagesArray.length();
                                    for (int y = 0; y < ylen; y++) {
                                        JSONObject obImage = imagesArray.getJSONObject(y);
                                        ImageModel imageModel = new ImageModel();
                                        try {

                                            imageModel.setPath(obImage.getString("path"));
                                            imageModel.setHeight(obImage.getInt("height"));
                                            imageModel.setName(obImage.getString("name"));
                                            imageModel.setType(obImage.getString("type"));
                                            imageModel.setWidth(obImage.getInt("width"));
                                            imageModel.setId(obImage.getInt("id"));
                                            // A JSON null order comes back here as the text "null"
                                            // and is stored as 0, so getInt never sees it.
                                            if (obImage.getString("order").equals("null")) {
                                                imageModel.setOrder(0);
                                            } else {
                                                imageModel.setOrder(obImage.getInt("order"));
                                            }

                                            imageModel.setImageableId(obImage.getInt("imageableId"));
                                            imageModel.setImageableType(obImage.getString("imageableType"));
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        imageModels.add(imageModel);

                                    }
                                }

                                Shop shop = new Shop();
                                // A product without "shop" still gets an empty Shop, and no
                                // exception is logged. getProductById has no such check.
                                if (response.has("shop")) {
                                    try {
                                        JSONObject obShop = response.getJSONObject("shop");
                                        shop.setName(obShop.getString("name"));
                                        shop.setLogo(obShop.getString("logo"));
                                        try {
                                            JSONObject backOb = obShop.getJSONObject("background");
                                            String bg = backOb.getString("path");
                                            shop.setBackground(bg);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }

                                        shop.setDescription(obShop.getString("description"));
                                        shop.setId(obShop.getInt("id"));
                                        shop.setCreated_at(obShop.getString("created_at"));
                                        shop.setUpdated_at(obShop.getString("updated_at"));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }

                                product.setShop(shop);
                                product.setImageModels(imageModels);
                                list.add(product);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            break;
                        }
                    }
                }
                listener.onDone(list, null);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onDone(null, error);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", UserContext.getInstance().getCurrentUser().getToken());
                headers.put("app", "zhongcaomei");
                headers.put("app-version", UserContext.getInstance().getVersionName());
                return headers;
            }
        };

        jsonArrayRequest.setTag(tag);
        UserContext.getInstance().getmRequestQueue().add(jsonArrayRequest);
    }

    // 获取商品轮播图接口
    public void getRecommendProducts(final HttpInterface.OnGetRecommendProductListener listener, String tag) {
        // Loads the banner list. Each item keeps the banner path and the id and type of the
        // recommended target.
        String url = InterfaceUri.getRecommendProducts();
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(Request.Method.GET, url, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                // A null or empty response yields an empty list, not an error.
                final ArrayList<RecommentProduct> products = new ArrayList<>();
                if (response != null) {
                    // A single try wraps the whole loop. The first item that fails ends parsing,
                    // and only the earlier items are delivered, still with a null error.
                    try {
                        int len = response.length();
                        for (int i = 0; i < len; i++) {
                            JSONObject jsonObject = response.getJSONObject(i);
                            RecommentProduct product = new RecommentProduct();
                            // The banner has its own try, so an item without it is kept with an
                            // unset path.
                            try {
                                JSONObject ob = jsonObject.getJSONObject("banner");
                                if (ob != null) {
                                    product.setPath(ob.getString("path"));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            product.setCreated_at(jsonObject.getString("created_at"));
                            product.setUpdated_at(jsonObject.getString("updated_at"));
                            product.setId(jsonObject.getInt("id"));
                            product.setRecommendationId(jsonObject.getInt("recommendationId"));
                            product.setRecommendationType(jsonObject.getString("recommendationType"));
                            products.add(product);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                listener.onDone(products, null);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onDone(null, error);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", UserContext.getInstance().getCurrentUser().getToken());
                headers.put("app", "zhongcaomei");
                headers.put("app-version", UserContext.getInstance().getVersionName());
                return headers;
            }
        };
        jsonArrayRequest.setTag(tag);
        UserContext.getInstance().getmRequestQueue().add(jsonArrayRequest);
    }

    // 积分查询回调接口
    public void pointCallBack(String url, String tag, final HttpInterface.pointCallBack callBack) {
        // Queries points at a URL the caller supplies. The URL is used as given, without a filter.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                boolean success = false;
                // Both counts stay 0 unless success is true and both of them parse. A missing
                // "success" is reported as false with a null error.
                int totalPoint = 0, point = 0;
                try {
                    success = response.getBoolean("success");
                    if (success) {
                        totalPoint = response.getInt("totalPoint");
                        point = response.getInt("point");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                callBack.callBack(success, totalPoint, point, null);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callBack.callBack(false, 0, 0, error);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", UserContext.getInstance().getCurrentUser().getToken());
                headers.put("app", "zhongcaomei");
                headers.put("app-version", UserContext.getInstance().getVersionName());
                return headers;
            }
        };
        jsonObjectRequest.setTag(tag);
        UserContext.getInstance().getmRequestQueue().add(jsonObjectRequest);
    }

    // 即时通讯获取token
    public void getRCIMtoken(String userid, String name, String headerurl, final HttpInterface.OnGetRCIMtokenListener listener, String tag) {
        // Requests an instant messaging token for the user, sending the id, name and portrait URL
        // in a POST body.
        String url = InterfaceUri.RCIMgettoken;
        JSONObject jsonObject = new JSONObject();
        // values are quoted and escaped so they cannot break out of the JSON string
        String jsonOb = "{userId:" + JSONObject.quote(String.valueOf(userid))
                + ",name:" + JSONObject.quote(String.valueOf(name))
                + ",portraitUri:" + JSONObject.quote(String.valueOf(headerurl)) + "}";
        try {
            // org.json accepts the unquoted keys in this text, so it parses to an object with
            // userId, name and portraitUri. String.valueOf turns a null argument into the text
            // "null", which is then sent as a string.
            jsonObject = new JSONObject(jsonOb);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (jsonObject == null) {
            listener.onDone(null, new VolleyError());
            return;
        }
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                String token = "";
                try {
                    token = response.getString("token");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // An absent or empty token is reported as a VolleyError with no network response.
                // The listener therefore always gets exactly one of a token or an error.
                if (!TextUtils.isEmpty(token)) {
                    listener.onDone(token, null);
                } else {
                    listener.onDone(null, new VolleyError());
                }
                Loge.i("TAG", "-->response received");
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onDone(null, error);
                Loge.i("TAG", "-->error " + error.toString());
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", UserContext.getInstance().getCurrentUser().getToken());
                headers.put("app", "zhongcaomei");
                headers.put("app-version", UserContext.getInstance().getVersionName());
                return headers;
            }
        };
        jsonObjectRequest.setTag(tag);
        UserContext.getInstance().getmRequestQueue().add(jsonObjectRequest);
    }

    // 即时通讯解除屏蔽用户
    public void unblockRCIM(String userid, final HttpInterface.onFeedBackListener listener, String tag) {
        // Asks the server to unblock the user for instant messaging. The body holds only userId.
        String url = InterfaceUri.RCIMunblock;
        JSONObject jsonObject = new JSONObject();
        String jsonOb = "{userId:" + JSONObject.quote(String.valueOf(userid)) + "}";
        try {
            jsonObject = new JSONObject(jsonOb);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (jsonObject == null) {
            listener.onFeedBackDone(false, new VolleyError());
            return;
        }
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // Only code 200 counts as success. Any other code reports false with a null
                    // error.
                    if (response.getInt("code") == 200) {
                        listener.onFeedBackDone(true, null);
                    } else {
                        listener.onFeedBackDone(false, null);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onFeedBackDone(false, error);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", UserContext.getInstance().getCurrentUser().getToken());
                headers.put("app", "zhongcaomei");
                headers.put("app-version", UserContext.getInstance().getVersionName());
                return headers;
            }
        };
        jsonObjectRequest.setTag(tag);
        UserContext.getInstance().getmRequestQueue().add(jsonObjectRequest);
    }

    /**
     * Sets instant messaging tags for a user. requestTag is the Volley tag used for cancelling.
     * The local variable tag holds the JSON array text.
     */
    public void settagRCIM(String userid, String[] tags, final HttpInterface.onFeedBackListener listener, String requestTag) {
        String url = InterfaceUri.RCIMsetTag;
        JSONObject jsonObject = new JSONObject();
        // Builds a JSON array of quoted tags, with a comma after every element except the last.
        // {"x","y"} gives ["x","y"], and an empty array gives [].
        String tag = "[";
        int len = tags.length;
        for (int i = 0; i < len; i++) {
            if (i < len - 1) {
                tag = tag + JSONObject.quote(String.valueOf(tags[i])) + ",";
            } else {
                tag = tag + JSONObject.quote(String.valueOf(tags[i]));
            }
        }
        tag = tag + "]";
        // With userid "7" and tags {"a"}, this gives {"userId":"7","tags":["a"]}.
        String jsonOb = "{\"userId\":" + JSONObject.quote(String.valueOf(userid)) + ",\"tags\":" + tag + "}";
        try {
            jsonObject = new JSONObject(jsonOb);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (jsonObject == null) {
            listener.onFeedBackDone(false, new VolleyError());
            return;
        }
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // Only code 200 counts as success. Any other code reports false with a null
                    // error.
                    if (response.getInt("code") == 200) {
                        listener.onFeedBackDone(true, null);
                    } else {
                        listener.onFeedBackDone(false, null);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onFeedBackDone(false, error);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", UserContext.getInstance().getCurrentUser().getToken());
                headers.put("app", "zhongcaomei");
                headers.put("app-version", UserContext.getInstance().getVersionName());
                return headers;
            }
        };
        jsonObjectRequest.setTag(requestTag);
        UserContext.getInstance().getmRequestQueue().add(jsonObjectRequest);
    }

	/**
	 * Each method builds one request that carries the same three headers, tags it where a tag is set,
	 * and adds it to the shared queue held by UserContext. Results come back through the listener
	 * passed in.
	 */

    /**
     * Sends userid and min as a JSON body to InterfaceUri.RCIMblock and reports through listener
     * whether the reply counted as success.
     */
    public void blockRCIM(String userid, int min,
                          final HttpInterface.onFeedBackListener listener, final String tag) {
        String url = InterfaceUri.RCIMblock;
        JSONObject jsonObject = new JSONObject();
        // quote the user id so it cannot break out of the JSON string
        String jsonOb = "{userId:" + JSONObject.quote(userid) + "," + "minute:"
                + min + "}";
        // For userid "42" and min 30 the text is {userId:"42",minute:30}. The org.json parser
        // accepts the unquoted keys, and quote() escapes any quote or backslash in userid.
        try {
            jsonObject = new JSONObject(jsonOb);
        } catch (JSONException e) {

            e.printStackTrace();
        }

        if (jsonObject == null) {
            listener.onFeedBackDone(false, new VolleyError());
        } else {
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                    Request.Method.POST, url, jsonObject, new Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        // Success here comes from the body's "code" field, not from the HTTP
                        // status. Any other code gives false with a null error. A body without an
                        // integer "code" throws, so the listener is not called at all.
                        if (response.getInt("code") == 200) {
                            listener.onFeedBackDone(true, null);

                        } else {
                            listener.onFeedBackDone(false, null);

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Loge.i("TAG", "-->error " + error.toString());
                    if (error.networkResponse != null) {
                        Loge.i("TAG", "-->error " + error.networkResponse.statusCode);
                    }
                    listener.onFeedBackDone(false, error);
                }
            }
            ) {

                // Volley calls getHeaders when the request is performed, so the token and version
                // name are read at send time, not when this method was called.
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> headers = new HashMap<String, String>();

                    headers.put("Authorization", UserContext.getInstance().getCurrentUser().getToken());
                    headers.put("app", "zhongcaomei");
                    headers.put("app-version", UserContext.getInstance().getVersionName());
                    return headers;
                }
            };
            // 设置tag,用于取消请求
            jsonObjectRequest.setTag(tag);
            UserContext.getInstance().getmRequestQueue().add(jsonObjectRequest);
        }
    }

    /**
     * Two modes share one URL builder. A year above zero GETs that month's record, including the
     * list of days. Zero or a negative year POSTs instead, and that reply carries "point" but no
     * "days". The listener gets null plus the VolleyError on a network failure.
     */
    public void getAttendance(final int year, int month, final String userid, final HttpInterface.OnGetQiandaoListener listener, final String tag) {

        if (year > 0) {
            String url = InterfaceUri.attendance(year, month, userid);
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                    Request.Method.GET, url, new Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    QianDao qianDao = new QianDao();
                    try {
                        // getJSONArray throws when "days" is absent or not an array. An empty
                        // array leaves days null rather than a zero-length array.
                        JSONArray daysArray = response.getJSONArray("days");
                        int days[] = null;
                        if (daysArray != null && daysArray.length() > 0) {
                            int len = daysArray.length();
                            days = new int[len];
                            for (int i = 0; i < len; i++) {
                                days[i] = daysArray.getInt(i);
                            }

                        }

                        int last, totalPoint;
                        last = response.getInt("last");
                        totalPoint = response.getInt("totalPoint");
                        qianDao.setText(response.getString("text"));
                        qianDao.setDays(days);
                        qianDao.setLast(last);
                        qianDao.setTotalPoint(totalPoint);
                        // Reached only when every read above succeeded. A missing or mistyped
                        // field skips the listener, and the reply is only logged below.
                        listener.onDone(qianDao, null);
                    } catch (JSONException e) {

                        e.printStackTrace();
                    }

                    Loge.i("TAG", "-->response cal " + response.toString());
                }
            }, new ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    listener.onDone(null, error);
                }
            }) {

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> headers = new HashMap<String, String>();

                    headers.put("Authorization", UserContext.getInstance().getCurrentUser().getToken());
                    headers.put("app", "zhongcaomei");
                    headers.put("app-version", UserContext.getInstance().getVersionName());
                    return headers;
                }
            };

            jsonObjectRequest.setTag(tag);
            UserContext.getInstance().getmRequestQueue().add(jsonObjectRequest);
        } else {
            // Same URL as the GET branch, but sent as POST. The reply is parsed for "point"
            // instead of "days", so setDays is never called on this path.
            String url = InterfaceUri.attendance(year, month, userid);
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                    Request.Method.POST, url, new Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    QianDao qianDao = new QianDao();
                    try {
                        int last, totalPoint, point;
                        last = response.getInt("last");
                        totalPoint = response.getInt("totalPoint");
                        point = response.getInt("point");
                        qianDao.setText(response.getString("text"));
                        qianDao.setPoint(point);
                        qianDao.setLast(last);
                        qianDao.setTotalPoint(totalPoint);
                        // As in the GET branch, the listener is skipped if any of the four fields
                        // is missing.
                        listener.onDone(qianDao, null);
                    } catch (JSONException e) {

                        e.printStackTrace();
                    }

                    Loge.i("TAG", "-->response " + response.toString());
                }
            }, new ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    listener.onDone(null, error);
                }
            }) {

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    HashMap<String, String> headers = new HashMap<String, String>();

                    headers.put("Authorization", UserContext.getInstance().getCurrentUser().getToken());
                    headers.put("app", "zhongcaomei");
                    headers.put("app-version", UserContext.getInstance().getVersionName());
                    return headers;
                }
            };

            jsonObjectRequest.setTag(tag);
            UserContext.getInstance().getmRequestQueue().add(jsonObjectRequest);
        }
    }

    /**
     * Posts {"userId": userid} to the roll endpoint for gashapon id. On a network error the
     * listener gets null and the error.
     */
    public void gashaponRoll(String id, String userid, final HttpInterface.OnGashaponRollListener listener, final String tag) {
        HashMap<String, String> map = new HashMap<>();
        map.put("userId", userid);
        JSONObject jsonObject = new JSONObject(map);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                Request.Method.POST, InterfaceUri.getGashaponsRoll(id), jsonObject, new Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                GashaponAward gashaponAward = new GashaponAward();
                try {
                    gashaponAward.setUserId(response.getInt("userId"));
                    gashaponAward.setPoint(response.getInt("point"));
                    gashaponAward.setGashapon(response.getInt("gashapon"));
                    gashaponAward.setTotalPoint(response.getInt("totalPoint"));
                    gashaponAward.setTotalGashapon(response.getInt("totalGashapon"));
                    gashaponAward.setAwarded(response.getBoolean("awarded"));
                    // The "award" object is read only when "awarded" is true. Otherwise
                    // getAwardDetail stays whatever a new GashaponAward holds.
                    if (gashaponAward.isAwarded()) {
                        AwardDetail award = new AwardDetail();
                        // This inner try keeps a malformed "award" from aborting the outer parse.
                        // The award is still attached, filled only up to the first failing key.
                        try {
                            JSONObject jsonObject = response.getJSONObject("award");

                            award.setName(jsonObject.getString("name"));
                            award.setPath(jsonObject.getString("avatar"));
                            award.setId(jsonObject.getInt("id"));
                            award.setType(jsonObject.getString("type"));
                            award.setValue(jsonObject.getString("value"));

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        gashaponAward.setAwardDetail(award);
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Called even when parsing failed. Fields read before the first missing key are
                // set, and the rest keep the model's defaults.
                listener.onRollDone(gashaponAward, null);

            }
        }, new ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onRollDone(null, error);
                if (error.networkResponse != null) {
                    String errorBody = new String(error.networkResponse.data);
                }
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();

                headers.put("Authorization", UserContext.getInstance().getCurrentUser().getToken());
                headers.put("app", "zhongcaomei");
                headers.put("app-version", UserContext.getInstance().getVersionName());
                return headers;
            }
        };

        jsonObjectRequest.setTag(tag);
        UserContext.getInstance().getmRequestQueue().add(jsonObjectRequest);

    }


    /**
     * Asks for the current and previous award of gashapon id for userid. Both AwardDetail objects
     * are always non-null on success, and both are null on a network error.
     */
    public void getLastGashapon(String id, String userid, final HttpInterface.LastGashaponListener listener, final String tag) {
        String url = InterfaceUri.gashaponQuery(id);
        HashMap<String, String> map = new HashMap<>();
        map.put("userId", userid);
        JSONObject jsonObject = new JSONObject(map);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                Request.Method.POST, url, jsonObject, new Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                boolean success = false;
                AwardDetail current = new AwardDetail();
                AwardDetail last = new AwardDetail();
                try {
                    // If "success" is missing, nothing after it is parsed and the listener still
                    // gets false with two empty awards.
                    success = response.getBoolean("success");
                    // org.json's getString turns a JSON null into the text "null". Checking for it
                    // first avoids getJSONObject throwing on a null "current", which would also
                    // skip "last".
                    if (!response.getString("current").equals("null")) {
                        JSONObject jsonObject = response.getJSONObject("current");
                        current.setName(jsonObject.getString("name"));
                        current.setPath(jsonObject.getString("avatar"));
                        current.setId(jsonObject.getInt("id"));
                        current.setType(jsonObject.getString("type"));
                        current.setValue(jsonObject.getString("value"));
                    }
                    if (!response.getString("last").equals("null")) {
                        JSONObject jsonObject = response.getJSONObject("last");
                        last.setName(jsonObject.getString("name"));
                        last.setPath(jsonObject.getString("avatar"));
                        last.setId(jsonObject.getInt("id"));
                        last.setType(jsonObject.getString("type"));
                        last.setValue(jsonObject.getString("value"));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // An award the server sent as null arrives here as an empty AwardDetail, not as
                // null.
                listener.onDone(success, current, last, null);
            }
        }, new ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onDone(false, null, null, error);
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();

                headers.put("Authorization", UserContext.getInstance().getCurrentUser().getToken());
                headers.put("app", "zhongcaomei");
                headers.put("app-version", UserContext.getInstance().getVersionName());
                return headers;
            }
        };

        jsonObjectRequest.setTag(tag);
        UserContext.getInstance().getmRequestQueue().add(jsonObjectRequest);

    }

    /**
     * GETs the gashapon account of userid. The listener always receives a model on a 2xx reply,
     * possibly partly filled, and null with the error otherwise.
     */
    public void getGashaponAccount(String userid, final HttpInterface.OnGetHashaponAccountListener listener, final String tag) {
        String url = InterfaceUri.gashaponAccount(userid);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                Request.Method.GET, url, new Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                GashaponAccount gashaponAccount = new GashaponAccount();
                try {
                    gashaponAccount.setId(response.getInt("id"));
                    gashaponAccount.setExp(response.getInt("exp"));
                    // address, addressee and mobile may be JSON null. Those are left unset instead
                    // of being stored as the text "null".
                    if (!response.getString("address").equals("null")) {
                        gashaponAccount.setAddress(response.getString("address"));
                    }
                    gashaponAccount.setGashapon(response.getInt("gashapon"));
                    if (!response.getString("addressee").equals("null")) {
                        gashaponAccount.setAddressee(response.getString("addressee"));
                    }
                    if (!response.getString("mobile").equals("null")) {
                        gashaponAccount.setMobile(response.getString("mobile"));
                    }
                    // Reads stop at the first missing or non-integer key, so every field after it
                    // keeps its default.
                    gashaponAccount.setUserId(response.getInt("userId"));
                    gashaponAccount.setPoint(response.getInt("point"));
                    gashaponAccount.setGashapon(response.getInt("gashapon"));

                } catch (JSONException e) {
                    e.printStackTrace();
                }


                listener.onDone(gashaponAccount, null);

            }
        }, new ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onDone(null, error);
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();

                headers.put("Authorization", UserContext.getInstance().getCurrentUser().getToken());
                headers.put("app", "zhongcaomei");
                headers.put("app-version", UserContext.getInstance().getVersionName());
                return headers;
            }
        };

        jsonObjectRequest.setTag(tag);
        UserContext.getInstance().getmRequestQueue().add(jsonObjectRequest);
    }

    /**
     * The body's userId is the logged-in user's id from UserContext, not a parameter. Any reply
     * Volley delivers as a response counts as success; its body is only logged.
     */
    public void gashaponExchange(String id, final HttpInterface.onFeedBackListener listener, final String tag) {
        String url = InterfaceUri.gashaponExchange(id);
        HashMap<String, String> map = new HashMap<>();
        map.put("userId", UserContext.getInstance().getCurrentUser().getId());
        JSONObject jsonObject = new JSONObject(map);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                Request.Method.POST, url, jsonObject, new Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                Loge.i("TAG", "--> " + response.toString());
                listener.onFeedBackDone(true, null);

            }
        }, new ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // On an HTTP error the server's body is logged as text before the listener gets
                // false and the error.
                if (error.networkResponse != null) {
                    Loge.i("TAG", "-->error  " + new String(error.networkResponse.data));
                }
                listener.onFeedBackDone(false, error);
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();

                headers.put("Authorization", UserContext.getInstance().getCurrentUser().getToken());
                headers.put("app", "zhongcaomei");
                headers.put("app-version", UserContext.getInstance().getVersionName());
                return headers;
            }
        };

        jsonObjectRequest.setTag(tag);
        UserContext.getInstance().getmRequestQueue().add(jsonObjectRequest);
    }

    /**
     * action selects the endpoint: 1 confirms and 2 cancels the gashapon id. The reply body is not
     * read; reaching onResponse alone is success.
     */
    public void gashaponAction(String id, final int action, String userid, final HttpInterface.onFeedBackListener listener, final String tag) {
        HashMap<String, String> map = new HashMap<>();
        map.put("userId", userid);
        String url = "";

        switch (action) {
            case 1:
                url = InterfaceUri.postGashaponConfirm(id);
                break;
            case 2:
                url = InterfaceUri.gashaponCancel(id);
                break;
        }
        JSONObject jsonObject = new JSONObject(map);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                Request.Method.POST, url, jsonObject, new Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                listener.onFeedBackDone(true, null);

            }
        }, new ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onFeedBackDone(false, error);
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();

                headers.put("Authorization", UserContext.getInstance().getCurrentUser().getToken());
                headers.put("app", "zhongcaomei");
                headers.put("app-version", UserContext.getInstance().getVersionName());
                return headers;
            }
        };

        jsonObjectRequest.setTag(tag);
        UserContext.getInstance().getmRequestQueue().add(jsonObjectRequest);
    }

    /**
     * On success the listener gets the "text" field, or "" if it is missing. It gets null only
     * together with a network error, so "" and null mean different things.
     */
    public void getGashaponRule(final HttpInterface.OnGetStringListener listener, final String tag) {
        String url = InterfaceUri.getGashaponRule;
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                Request.Method.GET, url, new Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                String result = "";
                try {
                    result = response.getString("text");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                listener.onDone(result, null);

            }
        }, new ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onDone(null, error);
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", UserContext.getInstance().getCurrentUser().getToken());
                headers.put("app", "zhongcaomei");
                headers.put("app-version", UserContext.getInstance().getVersionName());
                return headers;
            }
        };

        jsonObjectRequest.setTag(tag);
        UserContext.getInstance().getmRequestQueue().add(jsonObjectRequest);
    }

    /**
     * Only the first element of the returned array is used. An empty array or a missing key still
     * delivers an AwardDetail, filled up to the point of failure.
     */
    public void getAwardById(String id, final HttpInterface.OnGetAwardByIdListener listener, final String tag) {
        String url = InterfaceUri.getAwardById(id);
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(
                Request.Method.GET, url, new Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                AwardDetail award = new AwardDetail();
                try {
                    JSONObject jsonObject = response.getJSONObject(0);

                    award.setName(jsonObject.getString("name"));
                    award.setPath(jsonObject.getString("avatar"));
                    award.setId(jsonObject.getInt("id"));
                    award.setType(jsonObject.getString("type"));
                    award.setValue(jsonObject.getString("value"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                listener.onDone(award, null);
            }
        }, new ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onDone(null, error);
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();

                headers.put("Authorization", UserContext.getInstance().getCurrentUser().getToken());
                headers.put("app", "zhongcaomei");
                headers.put("app-version", UserContext.getInstance().getVersionName());
                return headers;
            }
        };

        UserContext.getInstance().getmRequestQueue().add(jsonArrayRequest);
    }

    /**
     * Each element must carry period and text as well as the fields used elsewhere. Parsing stops
     * at the first bad element, and the awards collected before it are still delivered.
     */
    public void getAwards(final HttpInterface.OnGetAwardsListener listener, final String tag, String actId) {
        String url = InterfaceUri.getAwardById(actId);
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(
                Request.Method.GET, url, new Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                List<AwardDetail> awards = new ArrayList<>();
                try {
                    int length = response.length();
                    for (int i = 0; i < length; i++) {
                        JSONObject jsonObject = response.getJSONObject(i);
                        AwardDetail award = new AwardDetail();
                        award.setName(jsonObject.getString("name"));
                        award.setPath(jsonObject.getString("avatar"));
                        award.setId(jsonObject.getInt("id"));
                        award.setType(jsonObject.getString("type"));
                        award.setValue(jsonObject.getString("value"));
                        award.setPeriod(jsonObject.getString("period"));
                        award.setDetail(jsonObject.getString("text"));
                        awards.add(award);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                listener.onDone(awards, null);
            }
        }, new ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onDone(null, error);
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();

                headers.put("Authorization", UserContext.getInstance().getCurrentUser().getToken());
                headers.put("app", "zhongcaomei");
                headers.put("app-version", UserContext.getInstance().getVersionName());
                return headers;
            }
        };

        jsonArrayRequest.setTag(tag);
        UserContext.getInstance().getmRequestQueue().add(jsonArrayRequest);
    }

    /**
     * Every element needs path, width, height, type, name and active.
     */
    public void getStartUps(final HttpInterface.OnGetStartUpsListener listener, final String tag) {
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(
                Request.Method.GET, InterfaceUri.getStartUps, new Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                List<ImageModel> imageModels = new ArrayList<>();
                try {
                    int length = response.length();
                    for (int i = 0; i < length; i++) {
                        ImageModel imageModel = new ImageModel();
                        JSONObject jsonObject = response.getJSONObject(i);
                        imageModel.setPath(jsonObject.getString("path"));
                        imageModel.setWidth(jsonObject.getInt("width"));
                        imageModel.setHeight(jsonObject.getInt("height"));
                        imageModel.setType(jsonObject.getString("type"));
                        imageModel.setName(jsonObject.getString("name"));
                        imageModel.setActive(jsonObject.getBoolean("active"));
                        imageModels.add(imageModel);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The list may be shorter than the reply when an element failed to parse. It is
                // empty, not null, when the reply array is empty.
                listener.onDone(imageModels, null);
            }
        }, new ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onDone(null, error);
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();

                headers.put("Authorization", UserContext.getInstance().getCurrentUser().getToken());
                headers.put("app", "zhongcaomei");
                headers.put("app-version", UserContext.getInstance().getVersionName());
                return headers;
            }
        };

        jsonArrayRequest.setTag(tag);
        UserContext.getInstance().getmRequestQueue().add(jsonArrayRequest);
    }

	/**
	 * Each method queues one GET on the shared request queue and reports through its listener, either
	 * parsed data with a null error or null data with the VolleyError.
	 */


    public void getArticles(int page, String mzone, final HttpInterface.OnGetArticlesListener listener, final String tag) {
        // Pages are 1-based with ten articles per page: page 1 skips 0, page 3 skips 20.
        String url = InterfaceUri.getArticles(mzone, (page - 1) * 10);
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(Request.Method.GET, url,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        List<Article> list = new ArrayList<Article>();
                        // The try wraps the whole loop, so one malformed article ends parsing.
                        // Articles added before it are still delivered, and the listener gets no
                        // error.
                        try {
                            for (int i = 0; i < response.length(); i++) {
                                Article article = new Article();
                                JSONObject jsonObject = response.getJSONObject(i);
                                article.setTitle(jsonObject.getString("title"));
                                article.setNote(jsonObject.getString("note"));
                                article.setZone(jsonObject.getString("zone"));
                                article.setType(jsonObject.getString("type"));
                                article.setContent(jsonObject.getString("content"));
                                article.setHref(jsonObject.getString("href"));
                                article.setActive(jsonObject.getBoolean("active"));
                                article.setTop_at(jsonObject.getString("top_at"));
                                article.setId(jsonObject.getInt("id"));
                                article.setAlbumId(jsonObject.getInt("albumId"));
                                article.setCreated_at(jsonObject.getString("created_at"));
                                article.setUpdateed_at(jsonObject.getString("updated_at"));
                                article.setAuthorId(jsonObject.getInt("authorId"));
                                // A missing or JSON-null thumbnail leaves it unset instead of
                                // failing the article.
                                if (!jsonObject.isNull("thumnail")) {
                                    ImageModel imageModel = new ImageModel();
                                    JSONObject imageOb = jsonObject
                                            .getJSONObject("thumnail");
                                    imageModel.setOrder(imageOb.getInt("order"));
                                    imageModel.setPath(imageOb.getString("path"));
                                    imageModel.setHeight(imageOb.getInt("height"));
                                    imageModel.setType(imageOb.getString("type"));
                                    imageModel.setWidth(imageOb.getInt("width"));
                                    imageModel.setType(imageOb.getString("type"));
                                    imageModel.setImageableId(imageOb
                                            .getInt("imageableId"));
                                    imageModel.setImageableType(imageOb
                                            .getString("imageableType"));
                                    article.setThumnail(imageModel);
                                }
                                // A missing or JSON-null author leaves it unset. Nickname and id
                                // are then required, but the avatar is optional.
                                if (!jsonObject.isNull("author")) {
                                    User user = new User();
                                    JSONObject userOb = jsonObject.getJSONObject("author");
                                    user.setNickname(userOb.getString("nickname"));
                                    user.setId(userOb.getString("id"));
                                    if (!userOb.isNull("avatar")) {
                                        user.setHeadimg(userOb.getJSONObject("avatar").getString("path"));
                                    }
                                    article.setAuthor(user);
                                }
                                list.add(article);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // The list may be empty or cut short by a parse error, but the error
                        // argument here is always null.
                        listener.done(list, null);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network or HTTP failure the list is null and only the error is set.
                listener.done(null, error);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> localMap = new HashMap<String, String>();
                localMap.put("Authorization", UserContext.getInstance().getCurrentUser().getToken());
                localMap.put("app", "zhongcaomei");
                localMap.put("app-version", UserContext.getInstance().getVersionName());
                return localMap;
            }

        };
        // The tag lets the caller cancel this request through the queue's cancelAll(tag).
        jsonArrayRequest.setTag(tag);
        UserContext.getInstance().getmRequestQueue().add(jsonArrayRequest);
    }


    public void getArticleById(String id, final HttpInterface.OnGetArticleListener listener, final String tag) {
        String url = InterfaceUri.getArticle(id);
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(Request.Method.GET, url,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        List<Article> list = new ArrayList<Article>();
                        try {
                            for (int i = 0; i < response.length(); i++) {
                                Article article = new Article();
                                JSONObject jsonObject = response.getJSONObject(i);
                                article.setTitle(jsonObject.getString("title"));
                                article.setNote(jsonObject.getString("note"));
                                article.setZone(jsonObject.getString("zone"));
                                article.setType(jsonObject.getString("type"));
                                article.setContent(jsonObject.getString("content"));
                                article.setHref(jsonObject.getString("href"));
                                article.setActive(jsonObject.getBoolean("active"));
                                article.setTop_at(jsonObject.getString("top_at"));
                                article.setId(jsonObject.getInt("id"));
                                article.setAlbumId(jsonObject.getInt("albumId"));
                                article.setCreated_at(jsonObject.getString("created_at"));
                                article.setUpdateed_at(jsonObject.getString("updated_at"));
                                article.setAuthorId(jsonObject.getInt("authorId"));
                                // A missing or JSON-null thumbnail leaves it unset instead of
                                // failing the article.
                                if (!jsonObject.isNull("thumnail")) {
                                    ImageModel imageModel = new ImageModel();
                                    JSONObject imageOb = jsonObject
                                            .getJSONObject("thumnail");
                                    imageModel.setOrder(imageOb.getInt("order"));
                                    imageModel.setPath(imageOb.getString("path"));
                                    imageModel.setHeight(imageOb.getInt("height"));
                                    imageModel.setType(imageOb.getString("type"));
                                    imageModel.setWidth(imageOb.getInt("width"));
                                    imageModel.setType(imageOb.getString("type"));
                                    imageModel.setImageableId(imageOb
                                            .getInt("imageableId"));
                                    imageModel.setImageableType(imageOb
                                            .getString("imageableType"));
                                    article.setThumnail(imageModel);
                                }
                                // A missing or JSON-null author leaves it unset. Nickname and id
                                // are then required, but the avatar is optional.
                                if (!jsonObject.isNull("author")) {
                                    User user = new User();
                                    JSONObject userOb = jsonObject.getJSONObject("author");
                                    user.setNickname(userOb.getString("nickname"));
                                    user.setId(userOb.getString("id"));
                                    if (!userOb.isNull("avatar")) {
                                        user.setHeadimg(userOb.getJSONObject("avatar").getString("path"));
                                    }
                                    article.setAuthor(user);
                                }
                                list.add(article);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (list.isEmpty()) {
                            listener.done(null, new VolleyError());
                            return;
                        }
                        // Only the first parsed article is passed on. Any further elements of the
                        // array are parsed and then discarded.
                        listener.done(list.get(0), null);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.done(null, error);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> localMap = new HashMap<String, String>();
                localMap.put("Authorization", UserContext.getInstance().getCurrentUser().getToken());
                localMap.put("app", "zhongcaomei");
                localMap.put("app-version", UserContext.getInstance().getVersionName());
                return localMap;
            }

        };
        // The tag lets the caller cancel this request through the queue's cancelAll(tag).
        jsonArrayRequest.setTag(tag);
        UserContext.getInstance().getmRequestQueue().add(jsonArrayRequest);

    }


    public void getHighLightItemList(int pager, final HttpInterface.onItemListGetListenter listenter, final String tag) {

        String url = InterfaceUri.getHighLightItems;
        // Pages are 1-based and match the limit of 10 in the filter: pager 2 gives skip 10, which
        // is rows 11 to 20.
        int skip = (pager - 1) * 10;
        // One request pulls images sorted by order, the user with its account, the commenters and
        // the thumbs-up users. Only highlighted items are returned, ordered by highlight and then
        // by latest update.
        String filter = "{\"include\":[{\"relation\":\"images\",\"scope\":{\"order\":\"order ASC\"}},{\"relation\": \"user\", \"scope\": {\"include\": [\"account\"]}},\"commenters\",\"thumbsup_users\"],\"where\":{\"highlight\":true},\"limit\":10,\"skip\":" + skip + ",\"order\":\"highlight DESC,updated_at desc\"}";
        filter = Utils.Utf8URLencode(filter);
        // When encoding fails no request is queued. The listener gets a null list and an empty
        // VolleyError, the same shape as a network failure.
        if (filter == null) {
            VolleyError error = new VolleyError();
            listenter.onListLoad(null, error);
            return;
        }

        url = url + "?filter=" + filter;

        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(Request.Method.GET, url,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        int len = response.length();
                        List<Item> list = new ArrayList<>();
                        for (int i = 0; i < len; i++) {
                            // The try sits inside the loop, so a JSONException in a required field
                            // drops only this item and parsing goes on with the next one.
                            try {
                                JSONObject jsonObject = response.getJSONObject(i);
                                Item item = new Item();
                                item.setId(jsonObject.getString("id"));
                                item.setCategoryId(jsonObject.getString("categoryId") != null ? jsonObject.getString("categoryId") : "0");
                                item.setContent(jsonObject.getString("content"));
                                // The tag string is split on commas, so "a,b" yields two tags and
                                // an empty string yields one empty tag.
                                item.setTagString(jsonObject.getString("tagString").split(","));
                                item.setThumbsups(jsonObject.getInt("thumbsups"));
                                item.setViews(jsonObject.getInt("views"));
                                item.setCreated_at(jsonObject.getString("created_at"));
                                item.setUpdated_at(jsonObject.getString("updated_at"));
                                try {
                                    // The thumbs-up owner is optional and is only read when the
                                    // key is present.
                                    if (jsonObject.has("thumbsupOwner"))
                                        item.setThumbsupOwner(jsonObject.getString("thumbsupOwner"));

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                try {
                                    // The value is read as a string and compared to "true", so a
                                    // JSON boolean true and the string "true" both count. A
                                    // missing key leaves the flag unset and keeps the item.
                                    item.setHighLight("true".equals(jsonObject.getString("highlight")));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                // a malformed images array drops the whole item
                                JSONArray jsonArray = jsonObject.getJSONArray("images");
                                HashMap<Integer, ImageModel> images = new HashMap<>();
                                if (jsonArray != null && jsonArray.length() > 0) {
                                    int imagescount = jsonArray.length();
                                    item.setImagesCount(imagescount);
                                    for (int y = 0; y < imagescount; y++) {
                                        JSONObject imagesObject = jsonArray.getJSONObject(y);
                                        ImageModel imageModel = new ImageModel();
                                        // The order is the position in the array, not the server's
                                        // "order" field. The filter asks for images sorted by
                                        // "order ASC", so the two line up, and the map is keyed by
                                        // the same index.
                                        imageModel.setOrder(y);
                                        imageModel.setPath(imagesObject.getString("path"));
                                        imageModel.setWidth(imagesObject.getInt("width"));
                                        imageModel.setHeight(imagesObject.getInt("height"));
                                        imageModel.setType(imagesObject.getString("type"));
                                        images.put(y, imageModel);
                                    }

                                    item.setImages(images);
                                }

                                // A missing user or user field aborts only this block, and the
                                // item is still kept without a user.
                                try {
                                    JSONObject userObject = jsonObject.getJSONObject("user");
                                    if (userObject != null) {
                                        User user = new User();
                                        user.setHeadimg(userObject.getString("headimg"));
                                        user.setBackground(userObject.getString("background"));
                                        user.setNickname(userObject.getString("nickname"));
                                        // Interests arrive as JSON array text. Brackets and quotes
                                        // are stripped before splitting, so ["a","b"] becomes the
                                        // two strings a and b.
                                        user.setInterests(userObject.getString("interests").replace("[", "").replace("]", "").replace("\"", "").split(","));
                                        user.setGender(userObject.getString("gender"));
                                        user.setUsername(userObject.getString("username"));
                                        user.setId(userObject.getString("id"));
                                        user.setCreated_at(userObject.getString("created_at"));
                                        user.setUpdated_at(userObject.getString("updated_at"));
                                        // Any gender other than "female" is stored as "male".
                                        user.setSex("female".equals(userObject.getString("gender")) ? "female" : "male");
                                        // The account level is optional; if it is absent, the user
                                        // is still set without a level.
                                        try {
                                            JSONObject account = userObject.getJSONObject("account");
                                            String lv = account.getString("lv");
                                            user.setLv(lv);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        item.setUser(user);
                                    }


                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                // a malformed commenters array drops the whole item
                                if (jsonObject.getJSONArray("commenters") != null) {
                                    JSONArray commentsArry = jsonObject.getJSONArray("commenters");
                                    // An empty commenters array sets neither the list nor the
                                    // count.
                                    if (commentsArry != null && commentsArry.length() > 0) {
                                        int comlen = commentsArry.length();
                                        List<User> commenters = new ArrayList<>();
                                        // At most five commenters are parsed and stored, while the
                                        // count below keeps the full array length. With 8
                                        // commenters the item holds 5 users and a comments count
                                        // of 8.
                                        for (int c = 0; c < comlen && c != 5; c++) {
                                            JSONObject jsonObject1 = commentsArry.getJSONObject(c);
                                            User user = new User();
                                            user.setHeadimg(jsonObject1.getString("headimg"));
                                            user.setBackground(jsonObject1.getString("background"));
                                            user.setNickname(jsonObject1.getString("nickname"));
                                            // Same stripping as for the item's user: ["a","b"]
                                            // becomes the two strings a and b.
                                            user.setInterests(jsonObject1.getString("interests").replace("[", "").replace("]", "").replace("\"", "").split(","));
                                            user.setGender(jsonObject1.getString("gender"));
                                            user.setUsername(jsonObject1.getString("username"));
                                            user.setId(jsonObject1.getString("id"));
                                            user.setCreated_at(jsonObject1.getString("created_at"));
                                            user.setUpdated_at(jsonObject1.getString("updated_at"));
                                            // Any gender other than "female" is stored as "male".
                                            user.setSex("female".equals(jsonObject1.getString("gender")) ? "female" : "male");
                                            commenters.add(user);
                                        }

                                        item.setComments(commenters);
                                        item.setCommentsCount(comlen);


                                    }
                                } else {
                                    item.setCommentsCount(0);
                                }

                                try {
                                    JSONArray thumbsupUsers;
                                    int tlen;
                                    // A missing "thumbsupUsers" key throws and leaves the item
                                    // without thumbs-up users. A JSON null comes back from
                                    // getString as the text "null", which selects the
                                    // "thumbsup_users" key instead.
                                    String thumb = jsonObject.getString("thumbsupUsers");
                                    boolean fallback = thumb == null || thumb.equals("null");
                                    if (fallback)
                                        thumbsupUsers = jsonObject.getJSONArray("thumbsup_users");
                                    else
                                        thumbsupUsers = jsonObject.getJSONArray("thumbsupUsers");
                                    // the "thumbsup_users" list is stored even when empty
                                    if (fallback || (thumbsupUsers != null && thumbsupUsers.length() > 0)) {
                                        tlen = thumbsupUsers.length();
                                        List<User> users = new ArrayList<>();
                                        for (int t = 0; t < tlen; t++) {

                                            JSONObject thumbObject = thumbsupUsers.getJSONObject(t);
                                            User user = new User();
                                            user.setId(thumbObject.getString("id"));
                                            user.setNickname(thumbObject.getString("nickname"));
                                            user.setHeadimg(thumbObject.getString("headimg"));
                                            user.setBackground(thumbObject.getString("background"));
                                            user.setUsername(thumbObject.getString("username"));
                                            user.setCreated_at(thumbObject.getString("created_at"));
                                            user.setUpdated_at(thumbObject.getString("updated_at"));
                                            users.add(user);
                                        }
                                        item.setThumbsupUsers(users);
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }


                                // An item is kept only if its images map has an entry at key 0.
                                // Items whose images array is empty never get a map, so they are
                                // dropped from the list instead of being returned without a
                                // picture.
                                if (item.getImages() != null && item.getImages().get(0) != null) {
                                    list.add(item);
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                        // This is delivered with a null error even when every item was dropped, in
                        // which case the list is empty.
                        listenter.onListLoad(list, null);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network or HTTP failure the list is null and only the error is set.
                listenter.onListLoad(null, error);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> localMap = new HashMap<String, String>();
                localMap.put("Authorization", UserContext.getInstance().getCurrentUser().getToken());
                localMap.put("app", "zhongcaomei");
                localMap.put("app-version", UserContext.getInstance().getVersionName());
                return localMap;
            }

        };
        // The tag lets the caller cancel this request through the queue's cancelAll(tag).
        jsonArrayRequest.setTag(tag);
        UserContext.getInstance().getmRequestQueue().add(jsonArrayRequest);
    }


	public interface onGetFiguresListener {
		void onGetDone(List<com.evsara.zhongcaomei.model.FigureMain> figureMains, VolleyError error);
	}

	public interface OnGetFigureByIdListener {
		void onGetDone(com.evsara.zhongcaomei.model.FigureMain figureMain, VolleyError error);
	}

	public interface OnGetFigureDownUrlListener {
		void onGetDone(String downUrl, VolleyError error);
	}

	public interface onGetBrandListener {
		void onGetDone(List<com.evsara.zhongcaomei.model.BrandModel> brandModels, VolleyError error);
	}

	public interface onGetCateListener {
		void onGetDone(List<com.evsara.zhongcaomei.model.CateModel> cateModels, VolleyError error);
	}

	public interface onGetCommentCountByItemIdListener {
		void onCountDone(int count, VolleyError error);
	}

	public interface onThumbsupAndCollectListener {
		void onActionDone(int itemId, VolleyError error);
	}

	/**
	 * Figures of a brand or category list; url is IU.getFigureByBrandId or getFigureByCateId.
	 */
	public void getFigures(Context context, String url, int page, final onGetFiguresListener listener) {
		int skip = (page - 1) * 10;
		String filter = Utils.Utf8URLencode("{\"limit\":10,\"skip\":" + skip + ",\"order\":\"updated_at desc\"}");
		if (filter == null) {
			listener.onGetDone(null, new VolleyError());
			return;
		}
		requestFigures(context, url + "?filter=" + filter, UserContext.getInstance().getCurrentUser().getToken(), listener);
	}

	/**
	 * @param type 1.最热（skip分页），2.最新（dateTime为上一页最后一个的updated_at，空串为第一页）
	 */
	public void onGetFigures(Context context, String token, int page, int type, String dateTime, final onGetFiguresListener listener) {
		int skip = (page - 1) * 10;
		String where = "";
		String order = "downloads desc,updated_at desc";
		if (type == 2) {
			order = "updated_at desc";
			if (!TextUtils.isEmpty(dateTime)) {
				where = "\"where\":{\"updated_at\":{\"lt\":\"" + dateTime + "\"}},";
				skip = 0;
			}
		}
		String filter = Utils.Utf8URLencode("{" + where + "\"limit\":10,\"skip\":" + skip + ",\"order\":\"" + order + "\"}");
		if (filter == null) {
			listener.onGetDone(null, new VolleyError());
			return;
		}
		requestFigures(context, InterfaceUri.getFigures() + "?filter=" + filter, token, listener);
	}

	/**
	 * The list handed to the listener is an ArrayList (the screens' handlers cast to it). Figures
	 * already unzipped in the local database (state 2) come back with downState 2.
	 */
	private void requestFigures(final Context context, String url, final String token, final onGetFiguresListener listener) {
		JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(Request.Method.GET, url,
				new Response.Listener<JSONArray>() {
					@Override
					public void onResponse(JSONArray response) {
						Gson gson = new Gson();
						Map<Integer, com.evsara.zhongcaomei.model.Figure> downs = com.evsara.zhongcaomei.figure.sqlite.DatabaseManager
								.getInstance(context).getIsDownFigureList();
						ArrayList<com.evsara.zhongcaomei.model.FigureMain> list = new ArrayList<com.evsara.zhongcaomei.model.FigureMain>();
						int len = response.length();
						for (int i = 0; i < len; i++) {
							try {
								com.evsara.zhongcaomei.model.FigureMain figureMain = gson.fromJson(response.getJSONObject(i).toString(),
										com.evsara.zhongcaomei.model.FigureMain.class);
								com.evsara.zhongcaomei.model.Figure down = downs.get(figureMain.getId());
								if (down != null && down.getState() == 2) {
									figureMain.setDownState(2);
								}
								list.add(figureMain);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						listener.onGetDone(list, null);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						listener.onGetDone(null, error);
					}
				}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> headers = new HashMap<String, String>();
				headers.put("Authorization", token);
				headers.put("app", "zhongcaomei");
				headers.put("app-version", UserContext.getInstance().getVersionName());
				return headers;
			}
		};
		UserContext.getInstance().getmRequestQueue().add(jsonArrayRequest);
	}

	/** The app's headers come from BaseRequest (the current user's token). */
	public void getFigureById(String id, final OnGetFigureByIdListener listener) {
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, InterfaceUri.getFigureById(id),
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						listener.onGetDone(new Gson().fromJson(response.toString(), com.evsara.zhongcaomei.model.FigureMain.class), null);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						listener.onGetDone(null, error);
					}
				});
		UserContext.getInstance().getmRequestQueue().add(jsonObjectRequest);
	}

	/**
	 * Each category gets the cover drawable of its InterfaceUri id; any other id is "其他"
	 * (cateqita).
	 */
	public void getFigureCateList(final onGetCateListener listener) {
		JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(Request.Method.GET, InterfaceUri.getFigureCate(),
				new Response.Listener<JSONArray>() {
					@Override
					public void onResponse(JSONArray response) {
						Gson gson = new Gson();
						ArrayList<com.evsara.zhongcaomei.model.CateModel> list = new ArrayList<com.evsara.zhongcaomei.model.CateModel>();
						int len = response.length();
						for (int i = 0; i < len; i++) {
							try {
								com.evsara.zhongcaomei.model.CateModel cate = gson.fromJson(response.getJSONObject(i).toString(),
										com.evsara.zhongcaomei.model.CateModel.class);
								cate.setPicId(getFigureCatePic(String.valueOf(cate.getId())));
								list.add(cate);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						listener.onGetDone(list, null);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						listener.onGetDone(null, error);
					}
				});
		UserContext.getInstance().getmRequestQueue().add(jsonArrayRequest);
	}

	private int getFigureCatePic(String id) {
		if (id.equals(InterfaceUri.shouban)) {
			return com.evsara.zhongcaomei.R.mipmap.cateshouban;
		} else if (id.equals(InterfaceUri.gundam)) {
			return com.evsara.zhongcaomei.R.mipmap.categundam;
		} else if (id.equals(InterfaceUri.binren)) {
			return com.evsara.zhongcaomei.R.mipmap.catebinren;
		} else if (id.equals(InterfaceUri.figma)) {
			return com.evsara.zhongcaomei.R.mipmap.catefigma;
		} else if (id.equals(InterfaceUri.niantu)) {
			return com.evsara.zhongcaomei.R.mipmap.cateniantu;
		} else if (id.equals(InterfaceUri.figFIX)) {
			return com.evsara.zhongcaomei.R.mipmap.catefigfix;
		}
		return com.evsara.zhongcaomei.R.mipmap.cateqita;
	}

	public void getAllFugireBrand(final onGetBrandListener listener) {
		JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(Request.Method.GET, InterfaceUri.getAllBrand,
				new Response.Listener<JSONArray>() {
					@Override
					public void onResponse(JSONArray response) {
						Gson gson = new Gson();
						ArrayList<com.evsara.zhongcaomei.model.BrandModel> list = new ArrayList<com.evsara.zhongcaomei.model.BrandModel>();
						int len = response.length();
						for (int i = 0; i < len; i++) {
							try {
								list.add(gson.fromJson(response.getJSONObject(i).toString(),
										com.evsara.zhongcaomei.model.BrandModel.class));
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						listener.onGetDone(list, null);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						listener.onGetDone(null, error);
					}
				});
		UserContext.getInstance().getmRequestQueue().add(jsonArrayRequest);
	}

	/**
	 * @param path the figure's path (FigureMain.getPath()); the answer's "url" is the zip to
	 *             download, null on error.
	 */
	public void getFigureDownUrl(String path, final OnGetFigureDownUrlListener listener) {
		String url = InterfaceUri.getFigureDownUrl(UserContext.getInstance().getCurrentUser().getToken(),
				Utils.Utf8URLencode(path));
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						String downUrl = null;
						try {
							downUrl = response.getString("url");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						listener.onGetDone(downUrl, null);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						listener.onGetDone(null, error);
					}
				});
		UserContext.getInstance().getmRequestQueue().add(jsonObjectRequest);
	}

	public void getCommemtCount(String modetype, String modeid, final onGetCommentCountByItemIdListener listener) {
		getCommemtCount(modetype, modeid, new HttpInterface.onGetCommentCountByItemIdListener() {
			@Override
			public void onCountDone(int count, VolleyError error) {
				listener.onCountDone(count, error);
			}
		}, null);
	}

	/**
	 * @param type as in the tagged thumbsupAndCollect (4.收藏人物); the listener gets its itemId.
	 */
	public void thumbsupAndCollect(String userId, String itemId, int type, final onThumbsupAndCollectListener listener) {
		thumbsupAndCollect(userId, itemId, type, new HttpInterface.onThumbsupAndCollectListener() {
			@Override
			public void onActionDone(int result, int actionType, VolleyError error) {
				listener.onActionDone(result, error);
			}
		}, null);
	}

}
