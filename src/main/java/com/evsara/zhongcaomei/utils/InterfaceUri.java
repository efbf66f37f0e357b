/*
 * Builds the server URLs the app calls from the base DOMEN, which is read from the
 * zhongcaomei.domen system property with a fallback base. Fixed endpoints are static fields joined
 * once during class initialization, in textual order, so they keep the DOMEN seen then. Endpoints
 * that take ids, paging or search terms are methods that read DOMEN on every call. Query filters
 * are written as JSON text, passed through Utils.Utf8URLencode and appended after filter= or
 * where=. List queries page with a limit of 10 plus a caller-given skip. The QINIU helpers return
 * only a query suffix for an image URL.
 */
package com.evsara.zhongcaomei.utils;

public class InterfaceUri {

    public static final String INTENT_TOKEN = "intent_token";
    public static final String INTENT_PHONE = "intent_phone";
    public static final String INTENT_PASSWORD = "intent_password";
    public static final int LOGIN = 9001;
    public static final String LOGIN_USERJSON = "intent_userjson";
    public static String schemeUri = "res://com.evsara.zhongcaomei/";
    public static boolean isTx = false;
    public static boolean isQihu = false;
    public static boolean isAdmin = false;
    public static String DOMEN = System.getProperty("zhongcaomei.domen", "https://api.shop.example/");
    /**
     * Read the same way as DOMEN, from its own property, with a fallback base that ends in a
     * slash.
     */
    public static String QINIUSERVER = System.getProperty("zhongcaomei.qiniuserver", "https://cdn.shop.example/");

    public static String cosId = "1";
    public static String dollId = "2";
    public static String richangId = "3";
    public static String fushiId = "4";
    public static String zhoubianId = "5";
    public static String mowanId = "6";
    public static String aidollId = "7";


    /**
     * Reads DOMEN at call time; getcategoriesitem("3") gives DOMEN plus api/categories/3/items.
     */
    public static String getcategoriesitem(String id) {
        return DOMEN + "api/categories/" + id + "/items";
    }

    public static String shouban = "1";
    public static String gundam = "2";
    public static String binren = "3";
    public static String figma = "4";
    public static String niantu = "5";
    public static String figFIX = "6";

    /**
     * Static fields initialize in textual order, so these read DOMEN after it is set. Moved above
     * DOMEN, they would capture null and start with the text null. They are joined once and ignore
     * any later change to DOMEN.
     */
    public static String login = InterfaceUri.DOMEN + "api/users/login";
    public static String getvcode = InterfaceUri.DOMEN + "api/vcodes/send";
    public static String register = InterfaceUri.DOMEN + "api/users/register";
    public static String register_new = InterfaceUri.DOMEN + "api/users/passport";
    public static String findPWD = InterfaceUri.DOMEN + "api/users/reset";
    public static String getcategories = InterfaceUri.DOMEN + "api/categories";
    public static String shareUrl = InterfaceUri.DOMEN + "share/items/";
    public static String shareThemeUrl = InterfaceUri.DOMEN + "share/misc/";
    public static String shareActivity = InterfaceUri.DOMEN + "share/activity/";
    public static String getStartUps = InterfaceUri.DOMEN + "api/startups";
    public static String gashapons = InterfaceUri.DOMEN + "api/gashapons";

    public static String getItemById(String itemId) {
        return DOMEN + "api/items/" + itemId;
    }

    public static String validate_token = InterfaceUri.DOMEN + "api/users/validate_token/";
    public static String UPTOKEN = InterfaceUri.DOMEN + "api/items/uptoken";
    public static String GETTHEME = InterfaceUri.DOMEN + "api/activities";
    /**
     * A bare suffix with no size; it is the same prefix that QINIUHEADIMG completes with a width
     * and height.
     */
    public static String QINIUUSERCENTERTAIL = "?imageView2/1/";
    public static String uploadNewItem = InterfaceUri.DOMEN + "api/items/publish";
    public static String getCommentList = InterfaceUri.DOMEN + "api/comments";
    public static String getnicknameById = InterfaceUri.DOMEN + "api/users/nickname";
    public static String getMsgMine = InterfaceUri.DOMEN + "api/messages/mine";
    public static String markMsgRead = InterfaceUri.DOMEN + "api/messages/markread_all";

    public static String feedBack = InterfaceUri.DOMEN + "api/feedbacks";
    public static String reportItem = InterfaceUri.DOMEN + "api/reports";
    /**
     * Already holds a query, os=android, so any extra parameter must be joined with & rather than
     * ?.
     */
    public static String versionUpdate = InterfaceUri.DOMEN + "api/versions/latest?os=android";
    public static String getAllBrand = InterfaceUri.DOMEN + "api/figureBrands";
    public static String RCIMgettoken = InterfaceUri.DOMEN + "rongcloud/token";
    public static String RCIMblock = InterfaceUri.DOMEN + "rongcloud/block";
    public static String RCIMsetTag = InterfaceUri.DOMEN + "rongcloud/tag/set";
    public static String RCIMunblock = InterfaceUri.DOMEN + "rongcloud/unblock";
    public static String gashaponCurrent = InterfaceUri.DOMEN + "api/gashapons/getCurrent";
    public static String getGashaponRule = InterfaceUri.DOMEN + "api/gashapons/getRule";
    public static String postAddress = InterfaceUri.DOMEN + "api/addresses";
    public static String getAddresses = InterfaceUri.DOMEN + "api/addresses/mine";
    public static String getDefaultAddress = InterfaceUri.DOMEN + "api/addresses/mineDefault";
    public static String getHighLightItems = InterfaceUri.DOMEN + "api/items";
    public static String addShoppingcart = InterfaceUri.DOMEN + "api/shoppingcarts/createshoppingcart";

    public static String postaOrder = InterfaceUri.DOMEN + "api/orders/createaorder";
    public static String postOrder = InterfaceUri.DOMEN + "api/orders/createorder";
    /**
     * Encoded when the class initializes, so Utils must be usable at that point. The two coupon
     * fields share the include of couponTemplate. They differ only in the where clause, which
     * limits the second to coupons with isshow false.
     */
    public static String getmineCoupons = InterfaceUri.DOMEN + "api/coupons/mine?filter=" + Utils.Utf8URLencode
            ("{\"include\":\"couponTemplate\"}");
    public static String getmineCouponsNotShow = InterfaceUri.DOMEN + "api/coupons/mine?filter=" + Utils.Utf8URLencode
            ("{\"include\":\"couponTemplate\",\"where\":{\"isshow\":false}}");
    public static String setCouponisshow = InterfaceUri.DOMEN + "api/coupons/setshow";
    public static String exchangeCoupon = InterfaceUri.DOMEN + "api/coupons/exchange";


    /**
     * Returns only a query suffix for appending to an image URL. The one size fills both
     * dimensions, so QINIUHEADIMG(120) gives ?imageView2/1/w/120/h/120.
     */
    public static String QINIUHEADIMG(int size) {
        return ("?imageView2/1/w/" + size + "/h/" + size);
    }

    /**
     * Joins the two numbers with x, so QINIUBLUR(20, 5) gives ?imageMogr2/blur/20x5. The overloads
     * below add a centered crop after this same blur segment.
     */
    public static String QINIUBLUR(int blur, int size) {
        return ("?imageMogr2/blur/" + blur + "x" + size);
    }

    /**
     * Crops by height only: QINIUBLUR(20, 5, 300) ends in /gravity/center/crop/x300, with no width
     * before the x.
     */
    public static String QINIUBLUR(int blur, int size, int height) {
        return ("?imageMogr2/blur/" + blur + "x" + size + "/gravity/center/crop/x" + height);
    }

    /**
     * Crops to both width and height: QINIUBLUR(20, 5, 400, 300) ends in /crop/400x300.
     */
    public static String QINIUBLUR(int blur, int size, int width, int height) {
        return ("?imageMogr2/blur/" + blur + "x" + size + "/gravity/center/crop/" + width + "x" + height);
    }

    /**
     * The crop of the three-argument QINIUBLUR without the blur segment; QINIUTOP(300) gives
     * ?imageMogr2/gravity/center/crop/x300.
     */
    public static String QINIUTOP(int height) {
        return ("?imageMogr2/gravity/center/crop/x" + height);
    }

    public static String getUserCenterItem(String userId) {
        return DOMEN + "api/users/" + userId + "/items";
    }

    public static String getUserCollectItems(String userId) {
        return DOMEN + "api/users/" + userId + "/collected_items";
    }

    public static String getThumbsp_items(String userid) {
        return DOMEN + "api/users/" + userid + "/thumbsup_items";
    }

    public static String getUserById(String id) {
        return DOMEN + "api/users/" + id;
    }

    /**
     * Builds the same URL as getUserById.
     */
    public static String updateUser(String id) {
        return DOMEN + "api/users/" + id;
    }

    public static String getHotCateTags(String cateId) {
        return DOMEN + "api/categories/" + cateId + "/hotTags";
    }

    public static String postCommentNew(String userid) {
        return DOMEN + "api/users/" + userid + "/comments";
    }

    /**
     * The id is spliced into the JSON unquoted, so it must be numeric text; getMsgCount("42")
     * encodes {"replyId":42,"read":false} as the where value.
     */
    public static String getMsgCount(String userId) {
        return DOMEN + "api/messages/count?where=" + Utils.Utf8URLencode
                ("{\"replyId\":" + userId + ",\"read\":false}");
    }

    /**
     * The action selects the resource whose comments are listed: 1 items, 2 activities, 3 figures,
     * 4 products. Any other action leaves s empty, so the method returns the empty string instead
     * of a URL.
     */
    public static String getComments(int action, String modeid) {
        String s = "";
        switch (action) {
            case 1:
                s = DOMEN + "api/items/" + modeid + "/item_comments";
                break;
            case 2:
                s = DOMEN + "api/activities/" + modeid + "/activity_comments";
                break;
            case 3:
                s = DOMEN + "api/figures/" + modeid + "/figure_comments";
                break;
            case 4:
                s = DOMEN + "api/products/" + modeid + "/comments";
                break;
        }
        return s;
    }

    public static String getStrategy(String id) {
        return DOMEN + "api/activities/" + id;
    }

    /**
     * Builds the same URL as delThumsupItem. thumbsup_activity follows the same rel pattern for
     * activities, and collected_tem and delCollectItem share the collected_items form.
     */
    public static String thumbsup_item(String userId, String itemId) {
        return DOMEN + "api/users/" + userId + "/thumbsup_items/rel/" + itemId;
    }

    public static String thumbsup_activity(String userId, String activityId) {
        return DOMEN + "api/users/" + userId + "/thumbsup_activities/rel/" + activityId;
    }

    public static String collected_tem(String userId, String itemId) {
        return DOMEN + "api/users/" + userId + "/collected_items/rel/" + itemId;
    }

    /**
     * userid goes into the where JSON unquoted, so it must be numeric; "7" gives {"userId":7}.
     */
    public static String getMineItemCount(String userid) {
        return DOMEN + "api/items/count?where=" + Utils.Utf8URLencode
                ("{\"userId\":" + userid + "}");
    }

    public static String getMineCollectCount(String userId) {
        return DOMEN + "api/users/" + userId + "/collected_items/count";
    }

    /**
     * The where clause asks for an itemId greater than 0 together with the given userId; "7" gives
     * {"itemId":{"gt":0},"userId":7}.
     */
    public static String getMineZanItemCount(String userid) {
        return DOMEN + "api/thumbsups/count?where=" + Utils.Utf8URLencode
                ("{\"itemId\":{\"gt\":0},\"userId\":" + userid + "}");
    }

    /**
     * modeType is quoted as a JSON string, while modeid is spliced unquoted and must be numeric.
     * For example ("Item", "9") gives {"instModel":"Item","instId":9}.
     */
    public static String getCommentCount(String modeType, String modeid) {
        return DOMEN + "api/comments/count?where=" + Utils.Utf8URLencode
                ("{\"instModel\":\"" + modeType + "\",\"instId\":" + modeid + "}");
    }

    public static String getItemLiskeUser(String itemId) {
        return DOMEN + "api/items/" + itemId + "/thumbsup_users";
    }

    public static String delUserItem(String itemId) {
        return DOMEN + "api/items/" + itemId + "/boom";
    }

    public static String delThumsupItem(String userId, String itemId) {
        return DOMEN + "api/users/" + userId + "/thumbsup_items/rel/" + itemId;
    }

    public static String delCollectItem(String userId, String itemId) {
        return DOMEN + "api/users/" + userId + "/collected_items/rel/" + itemId;
    }

    /**
     * userId must not be null, since equals is called on it. An empty userId drops the user
     * condition: ("", "3") gives {"itemId":3}, while ("8", "3") gives {"itemId":3,"userId":8}.
     * Both ids are unquoted, so both must be numeric.
     */
    public static String getUserIsCollect(String userId, String itemId) {
        return DOMEN + "api/collections/count?where=" + (!userId.equals("") ? (Utils.Utf8URLencode
                ("{\"itemId\":" + itemId + ",\"userId\":" + userId + "}")) : (Utils.Utf8URLencode
                ("{\"itemId\":" + itemId + "}")));
    }

    public static String getItemCollect(String itemId) {
        return DOMEN + "api/items/" + itemId + "/collectors/count";
    }

    /**
     * The keyword is encoded on every branch. Types 1 to 4 search items, activities, products and
     * users. Any other type falls back to the item search, so searchItem("x", 9) equals
     * searchItem("x", 1).
     */
    public static String searchItem(String keyword, int type) {
        String s = "";
        switch (type) {
            case 1:
                s = DOMEN + "api/items/search?keyword=" + Utils.Utf8URLencode(keyword);
                break;
            case 2:
                s = DOMEN + "api/activities/search?keyword=" + Utils.Utf8URLencode(keyword);
                break;
            case 3:
                s = DOMEN + "api/products/search?keyword=" + Utils.Utf8URLencode(keyword);
                break;
            case 4:
                s = DOMEN + "api/users/search?keyword=" + Utils.Utf8URLencode(keyword);
                break;
            default:
                s = DOMEN + "api/items/search?keyword=" + Utils.Utf8URLencode(keyword);
                break;
        }
        return s;
    }

    /**
     * Keyword and filter are encoded separately and joined with &filter=. The filter asks for
     * active goods, ten per page, by id descending. skip is the offset, so a skip of 20 starts at
     * the 21st match.
     */
    public static String searchGood(String keyword, int skip) {
        return DOMEN + "api/goods/search?keyword=" + Utils.Utf8URLencode(keyword) + "&filter=" + Utils
                .Utf8URLencode("{\"include\":[\"norms\",\"thumnail\"],\"where\":{\"active\":true},\"limit\":10,\"skip\":" + skip + ",\"order\":\"id desc\"}");
    }

    /**
     * Unlike type 4 of searchItem, paging here is a plain skip parameter rather than a JSON
     * filter.
     */
    public static String searchUser(String keyword, int skip) {
        return DOMEN + "api/users/search?keyword=" + Utils.Utf8URLencode(keyword) + "&skip=" + skip;
    }

    public static String followUser(String mineId, String userId) {
        return DOMEN + "api/users/" + mineId + "/follow?followeeId=" + userId;
    }

    public static String delFloowUser(String mineId, String userId) {
        return DOMEN + "api/users/" + mineId + "/unfollow?followeeId=" + userId;
    }

    public static String getFensiNum(String userid) {
        return DOMEN + "api/users/" + userid + "/followers/count";
    }

    /**
     * Returns the empty string, not a URL, when userid is null or empty; getGuanzhuUser does the
     * same. getFensiNum and getFensiUser splice a null id as the text null.
     */
    public static String getGuanzhuNum(String userid) {
        return (userid != null && !"".equals(userid)) ? (DOMEN + "api/users/" + userid + "/followees/count") : "";
    }

    public static String getGuanzhuUser(String userid) {
        return (userid != null && !"".equals(userid)) ? (DOMEN + "api/users/" + userid + "/followees") : "";
    }

    public static String getFensiUser(String userid) {
        return DOMEN + "api/users/" + userid + "/followers";
    }

    public static String getThemeById(String id) {
        return DOMEN + "api/activities/" + id;
    }

    /**
     * topicContent is placed after inq without quoting, so it must already be JSON array text. For
     * example, [4,9] gives where {"id":{"inq":[4,9]}}, with comments included.
     */
    public static String getThemeByTopic(String topicContent) {
        return (DOMEN + "api/activities?filter=" + Utils.Utf8URLencode("{\"include\":\"comments\",\"where\":{\"id\":{\"inq\":" + topicContent + "}}}"));
    }

    public static String getClickActivity(String id) {
        return DOMEN + "api/activities/" + id + "/increaseViews";
    }

    /**
     * Puts the token in the URL as access_token, with no encoding; delcollectGoods builds exactly
     * the same string.
     */
    public static String collectGoods(String userid, String goodsid, String token) {
        return DOMEN + "api/users/" + userid + "/collected_miscs/rel/" + goodsid + "?access_token=" + token;
    }

    public static String delcollectGoods(String userid, String goodsid, String token) {
        return DOMEN + "api/users/" + userid + "/collected_miscs/rel/" + goodsid + "?access_token=" + token;
    }

    public static String delComment(String commentId) {
        return DOMEN + "api/comments/" + commentId;
    }

    public static String delmyComment(String commentid) {
        return DOMEN + "api/comments/" + commentid;
    }

    public static String getFigures() {
        return DOMEN + "api/figures";
    }

    public static String getFigureCate() {
        return DOMEN + "api/figureCategories";
    }

    public static String getBrandByCateId(String cateId) {
        return DOMEN + "api/figureCategories/" + cateId + "/brands";
    }

    /**
     * token and path are appended as given and are not passed through Utils.Utf8URLencode. Any
     * characters reserved in a query must therefore already be escaped by the caller.
     */
    public static String getFigureDownUrl(String token, String path) {
        return DOMEN + "api/figures/downloadUrl?downloadToken=" + token + "&path=" + path;
    }

    public static String getFigureById(String id) {
        return DOMEN + "api/figures/" + id;
    }

    public static String getFigureByBrandId(String brandId) {
        return DOMEN + "api/figureBrands/" + brandId + "/figures";
    }

    public static String getFigureByCateId(String cateid) {
        return DOMEN + "api/figureCategories/" + cateid + "/figures";
    }

    public static String collectedFigure(String userId, String figureid) {
        return DOMEN + "api/users/" + userId + "/collected_figures/rel/" + figureid;

    }

    public static String getShop() {
        return DOMEN + "api/shops";
    }

    public static String updateBackgrounds(String userid) {
        return DOMEN + "api/users/" + userid + "/backgrounds";
    }

    /**
     * bgid is boxed, so a null id is concatenated as the text null; 5 gives .../backgrounds/5.
     */
    public static String deleteBackgrounds(String userid, Integer bgid) {
        return DOMEN + "api/users/" + userid + "/backgrounds/" + bgid;
    }

    public static String getShopById(String shopid) {
        return DOMEN + "api/shops/" + shopid;
    }

    public static String getProductById(String productId) {
        return DOMEN + "api/products/" + productId;
    }

    public static String getProduct() {
        return DOMEN + "api/products";
    }

    public static String getRecommendProducts() {
        return DOMEN + "api/recommendations/recommended_products";
    }

    public static String adminDeleteComment(String commentid) {
        return DOMEN + "api/comments/admin/" + commentid;
    }

    public static String getMiscsBuId(String id) {
        return DOMEN + "api/miscs/" + id;
    }

    /**
     * A year of 0 or less drops both parameters: attendance(0, 7, "9") gives
     * api/users/9/attendance and ignores the month. Any positive year adds year and month as
     * given, with no check on the month range.
     */
    public static String attendance(int year, int month, String userid) {
        return (year > 0 ? (DOMEN + "api/users/" + userid + "/attendance?year=" + year + "&month=" + month) : (DOMEN + "api/users/" + userid + "/attendance"));
    }

    public static String getShare(String userid) {
        return DOMEN + "api/users/" + userid + "/shared";
    }

    public static String getPurchased(String userid) {
        return DOMEN + "api/users/" + userid + "/purchased";
    }

    public static String getGashaponsRoll(String id) {
        return DOMEN + "api/gashapons/" + id + "/roll";
    }

    public static String postGashaponConfirm(String id) {
        return DOMEN + "api/gashapons/" + id + "/confirm";
    }

    public static String gashaponCancel(String id) {
        return DOMEN + "api/gashapons/" + id + "/cancle";
    }

    public static String gashaponExchange(String id) {
        return DOMEN + "api/gashapons/" + id + "/exchange";
    }

    public static String gashaponQuery(String id) {
        return DOMEN + "api/gashapons/" + id + "/query";
    }

    public static String getAwardById(String id) {
        return DOMEN + "api/gashapons/" + id + "/award";
    }

    public static String gashaponAccount(String userid) {
        return DOMEN + "api/users/" + userid + "/account";
    }

    public static String getLevel(String userid) {
        return DOMEN + "api/users/" + userid + "/getLv";
    }

    public static String updateAddress(String id) {
        return DOMEN + "api/addresses/" + id;
    }

    public static String setDefaultAddress(String userid, String addressid) {
        return DOMEN + "api/users/" + userid + "/setDefaultAddress?addressId=" + addressid;
    }

    public static String deleteAddress(String addressid) {
        return DOMEN + "api/addresses/" + addressid;
    }

    /**
     * The id is spliced unquoted into where, so it must be numeric. The filter also pulls in the
     * norms and thumnail relations.
     */
    public static String getGoodsById(String id) {
        return DOMEN + "api/goods?filter=" + Utils.Utf8URLencode
                ("{\"include\":[\"norms\",\"thumnail\"],\"where\":{\"id\":" + id + "}}");
    }

    /**
     * Asks for active goods ten at a time by id descending, with the same include as getGoodsById.
     * A skip of 0 is the first page and 10 the second.
     */
    public static String getGoods(int skip) {
        return DOMEN + "api/goods?filter=" + Utils.Utf8URLencode
                ("{\"include\":[\"norms\",\"thumnail\"],\"where\":{\"active\":true},\"limit\":10,\"skip\":" + skip + ",\"order\":\"id desc\"}");
    }

    public static String postGoodsForOrder(String id) {
        return DOMEN + "api/goods/" + id + "/orders";
    }

    public static String getPingppMsg(String payType, String id) {
        return DOMEN + "api/orders/" + id + "/getPayment?payType=" + payType;
    }

    /**
     * Unlike the id filters, zone is wrapped in quotes as a JSON string. The include nests author
     * with avatar, and pages hold ten articles with the newest id first.
     */
    public static String getArticles(String zone, int skip) {
        return DOMEN + "api/articles?filter=" + Utils.Utf8URLencode
                ("{\"include\":[\"thumnail\",{\"author\":\"avatar\"}],\"where\":{\"zone\":\"" + zone + "\",\"active\":true},\"limit\":10,\"skip\":" + skip + ",\"order\":\"id desc\"}");
    }

    /**
     * Same include as getArticles, but filtered by a numeric id instead of by zone and paging.
     */
    public static String getArticle(String id) {
        return DOMEN + "api/articles?filter=" + Utils.Utf8URLencode
                ("{\"include\":[\"thumnail\",{\"author\":\"avatar\"}],\"where\":{\"id\":" + id + "}}");
    }

    /**
     * The action picks the where clause: 1 has none, 2 asks for paid false, 3 for paid true with
     * state below 5, and 4 for paid true with state exactly 5. Any other value builds the same URL
     * as 1. Each case includes the shoppingcart with its good, thumnail and norm, ten per page
     * from skip.
     */
    public static String getOrderList(int skip, int action) {
        String s = "";
        switch (action) {
            case 1:
                s = DOMEN + "api/orders/mine?filter=" + Utils.Utf8URLencode("{\"include\":{\"shoppingcart\":[{\"good\":\"thumnail\"},\"norm\"]},\"limit\":10,\"skip\":" + skip + "}");
                break;
            case 2:
                s = DOMEN + "api/orders/mine?filter=" + Utils.Utf8URLencode("{\"include\":{\"shoppingcart\":[{\"good\":\"thumnail\"},\"norm\"]},\"where\":{\"paid\":false},\"limit\":10,\"skip\":" + skip + "}");
                break;
            case 3:
                s = DOMEN + "api/orders/mine?filter=" + Utils.Utf8URLencode("{\"include\":{\"shoppingcart\":[{\"good\":\"thumnail\"},\"norm\"]},\"where\":{\"paid\":true,\"state\":{\"lt\":5}},\"limit\":10,\"skip\":" + skip + "}");
                break;
            case 4:
                s = DOMEN + "api/orders/mine?filter=" + Utils.Utf8URLencode("{\"include\":{\"shoppingcart\":[{\"good\":\"thumnail\"},\"norm\"]},\"where\":{\"paid\":true,\"state\":5},\"limit\":10,\"skip\":" + skip + "}");
                break;
            default:
                s = DOMEN + "api/orders/mine?filter=" + Utils.Utf8URLencode("{\"include\":{\"shoppingcart\":[{\"good\":\"thumnail\"},\"norm\"]},\"limit\":10,\"skip\":" + skip + "}");
                break;
        }
        return s;
    }

    public static String payFromOrderlist(String id) {
        return DOMEN + "api/orders/" + id + "/pay";

    }

    public static String confirmReceipt(String orderid) {
        return DOMEN + "api/orders/" + orderid + "/confirmReceipt";
    }

    /**
     * As in getItems, followed posts come 10 at a time by latest update.
     */
    public static String getFollowItems(int skip) {
        return DOMEN + "api/users/followitems?filter=" + Utils.Utf8URLencode(
                "{\"include\":[{\"relation\":\"images\",\"scope\":{\"order\":" +
                        "\"order ASC\"}},{\"relation\": \"user\", \"scope\": {\"include\": [\"account\"]}}," +
                        "\"commenters\",\"thumbsup_users\"],\"limit\":10,\"skip\":" + skip + ",\"order\":\"updated_at desc\"}");
    }

    /**
     * Images are ordered by their order field ascending, and the user comes with its account.
     * commenters and thumbsup_users are also included, ten posts per page by updated_at
     * descending.
     */
    public static String getItems(int skip) {
        return DOMEN + "api/items?filter=" + Utils.Utf8URLencode("{\"include\":[{\"relation\":\"images\",\"scope\":{\"order\":" +
                "\"order ASC\"}},{\"relation\": \"user\", \"scope\": {\"include\": [\"account\"]}},\"commenters\"," +
                "\"thumbsup_users\"],\"limit\":10,\"skip\":" + skip + ",\"order\":\"updated_at desc\"}");
    }

    /**
     * Orders first by goodId and then by updated_at, both descending. Cart rows for the same good
     * therefore sit together, newest first within each good.
     */
    public static String getmineShoppingcarts(int skip) {
        return DOMEN + "api/shoppingcarts/mine?filter=" + Utils.Utf8URLencode(
                "{\"include\":[{\"good\":[\"thumnail\",\"norms\"]},\"norm\"],\"order\":[\"goodId DESC\",\"updated_at DESC\"],\"limit\":10,\"skip\":" + skip + "}");
    }

    public static String cancelOrder(String id) {
        return DOMEN + "api/orders/" + id + "/cancelOrder";
    }

    public static String editShoppingcart(String id) {
        return DOMEN + "api/shoppingcarts/" + id;
    }

    public static String deleteShoppingcart(String id) {
        return DOMEN + "api/shoppingcarts/" + id;
    }

    /**
     * Builds the same URL as delCollectgood, following the rel pattern of collected_items and
     * collected_figures.
     */
    public static String collected_good(String userId, String goodid) {
        return DOMEN + "api/users/" + userId + "/collected_goods/rel/" + goodid;
    }

    /**
     * Uses the goods include of getGoods but without the active condition, paged ten at a time by
     * id descending.
     */
    public static String getUserCollectGoods(String userId, int skip) {
        return DOMEN + "api/users/" + userId + "/collected_goods?filter=" + Utils.Utf8URLencode
                ("{\"include\":[\"norms\",\"thumnail\"],\"limit\":10,\"skip\":" + skip + ",\"order\":\"id desc\"}");
    }

    public static String delCollectgood(String userId, String goodid) {
        return DOMEN + "api/users/" + userId + "/collected_goods/rel/" + goodid;
    }
}
