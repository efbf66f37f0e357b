package com.evsara.zhongcaomei.utils.filetool;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.evsara.zhongcaomei.UserContext;
import com.evsara.zhongcaomei.model.ImageBean;
import com.evsara.zhongcaomei.model.ImageModel;
import com.evsara.zhongcaomei.model.Product;
import com.evsara.zhongcaomei.model.Shop;
import com.evsara.zhongcaomei.utils.InterfaceUri;
import com.evsara.zhongcaomei.utils.Utils;
import com.evsara.zhongcaomei.utils.base.Loge;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpHelp {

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
            final String temp = url + "?filter=" + filter;
            JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(Request.Method.GET, temp, new Response.Listener<JSONArray>() {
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
            String temp = url + "?filter=" + filter;

            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, temp, new Response.Listener<JSONObject>() {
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
                            // All products go into cycProduct here, with no carousel split. With
                            // no products it is left unset.
                            shop.setCycProduct(products);
                        }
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

}
