/*
 * Groups the callback interfaces through which network helpers hand back results. HttpInterface
 * itself has no fields or methods, only nested interfaces, which Java makes implicitly static, so
 * any class can implement one such as HttpInterface.OnGetShopListener without an HttpInterface
 * instance. Most callbacks deliver the parsed result and a VolleyError in the same call, so the
 * implementer decides from the arguments which case it got. The two image-upload callbacks carry
 * no error argument, and several report an outcome as a boolean or int beside the payload.
 */
package com.evsara.zhongcaomei.utils.filetool;

import com.android.volley.VolleyError;
import com.evsara.zhongcaomei.model.Article;
import com.evsara.zhongcaomei.model.AwardDetail;
import com.evsara.zhongcaomei.model.Categories;
import com.evsara.zhongcaomei.model.Comment;
import com.evsara.zhongcaomei.model.GashaponAccount;
import com.evsara.zhongcaomei.model.GashaponAward;
import com.evsara.zhongcaomei.model.GoodsModel;
import com.evsara.zhongcaomei.model.ImageModel;
import com.evsara.zhongcaomei.model.Item;
import com.evsara.zhongcaomei.model.Messages;
import com.evsara.zhongcaomei.model.Product;
import com.evsara.zhongcaomei.model.QianDao;
import com.evsara.zhongcaomei.model.RecommentProduct;
import com.evsara.zhongcaomei.model.Shop;
import com.evsara.zhongcaomei.model.Strategy;
import com.evsara.zhongcaomei.model.Tags;
import com.evsara.zhongcaomei.model.Theme;
import com.evsara.zhongcaomei.model.User;
import com.evsara.zhongcaomei.model.Version;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HttpInterface
{
    /**
     * 签到回调
     */
    public  interface OnGetQiandaoListener {
        void onDone(QianDao info, VolleyError error);
    }
    /**
     * 商品或者抽奖的回调
     */
    public  interface OnGetMiscListener {
        void onDone(GoodsModel goods, VolleyError error);
    }
    /**
     * 获取好物推荐的回调
     */
    public interface OnGetRecommendProductListener{
        /**
         * Typed as ArrayList rather than List, so the implementer receives a concrete ArrayList it
         * can index or modify without a cast.
         */
        void onDone(ArrayList<RecommentProduct>list, VolleyError error);
    }
    /**
     * Get the product list
     */
    public  interface OnGetProductListListener{
        void onDone(List<Product> list, VolleyError error);
    }
    /**
     * Get the product by id
     */
    public  interface OnGetProductByIdListener{
        void onDone(Product product, VolleyError error);
    }
    /**
     * Get shop from server
     */
    public  interface OnGetShopListener{
        /**
         * Named done rather than onDone, so an anonymous class implementing it must override done;
         * it is also typed with ArrayList.
         */
        void done(ArrayList<Shop> shops, VolleyError error);
    }
    /**
     * Get shop by id
     */
    public  interface  OnGetShopByIdListener{
        void onDone(Shop shop, VolleyError error);
    }
    /**
     * Check the token is valid
     */
    public interface OnCheckTokenListener{
        /**
         * Only a boolean and the error come back; no token details are passed to the implementer.
         */
        void onCheck(boolean isValid, VolleyError error);
    }
    /**
     * 活动点击事件
     */
    public interface onActivityClickListener{
        /**
         * isOk is an int, not a boolean, so the interface alone does not fix which values mean
         * success.
         */
        void onClickDone(int isOk, VolleyError error);
    };
    /**
     * 修改用户信息
     */
    public interface onUpdateUserListener{
        void onUpdateDone(User user, VolleyError error);
    }
    /**
     * 根据话题获取话题信息
     */
    public interface onGetThemeByTopicListener
    {
        void onGetDone(List<Theme> list, VolleyError error);
    }

    public interface onGetFensiOrGuanzhuNumListener
    {
        /**
         * A single int count is returned; the same callback shape serves whichever number the
         * caller requested.
         */
        void onGetdone(int num, VolleyError error);
    }

    public interface onSearchItemListener
    {
        void onSearchDone(List<Item> items, VolleyError error);
    }
    public interface ongetIsCollectListener
    {
        void onGetDone(int count, VolleyError error);
    }
    public interface onDelThumsupOrCollectItem
    {
        /**
         * Carries only the error argument; no result value comes back through this callback.
         */
        void onDelDone(VolleyError error);
    }
    public interface onVersionGetListener
    {
        void onVersionDone(Version version, VolleyError error);
    }
    public interface onReportItemListener
    {
        void onReportDone(boolean isSuccess, VolleyError error);
    }
    public interface onDelItemListener
    {
        void onDelDone(boolean isSuccess, VolleyError error);
    }
    public interface ongetLikeUsersListener
    {
        void onGetDone(List<User> users, VolleyError error);
    }
    public interface onGetCommentCountByItemIdListener
    {
        void onCountDone(int count, VolleyError error);
    }
    public interface onFeedBackListener
    {
        void onFeedBackDone(boolean isSuccess, VolleyError error);
    }
    public interface onGetItemsCountListener
    {
        void onCountDone(int count, VolleyError error);
    }
    public interface onThumbsupAndCollectListener
    {
        /**
         * actionType is returned alongside result, so one listener can serve more than one action
         * and tell the replies apart.
         */
        void onActionDone(int result, int actionType, VolleyError error);
    }
    public interface onGetItemByIdListener
    {
        void onGetDone(Item item, VolleyError error);
    }
    public interface onGetMsgNotReadCountListener
    {
        void onGetDone(int count, VolleyError error);
    }
    public interface onGetMsgListListener
    {
        void onGetDone(List<Messages> list, VolleyError error);
    }

    public interface onGetnickByIdListener
    {
        /**
         * Results arrive as a String-to-String HashMap rather than model objects.
         */
        void onGetDone(HashMap<String, String> map, VolleyError error);
    }
    public interface onStrategyGetListener
    {
        void onListLoad(Strategy item, VolleyError error);
    }
    public interface onPostCommentsListener
    {
        /**
         * Four values arrive in one call: the Comment, a success flag, an int status and the
         * error.
         */
        void onPostDone(Comment comment, boolean isSuccess, int status, VolleyError error);
    }
    public  interface onUptokenGetListener
    {
        void onGetDone(String result, VolleyError error);
    }
    public  interface onCommentGetListener
    {
        void onGetDone(List<Comment> items, VolleyError error);
    }
    public  interface onUploadNewItemListener
    {
        /**
         * Same four-part shape as the comment callback: the Item, a success flag, an int state and
         * the error.
         */
        void onUploadDone(Item item, boolean isOk, int state,VolleyError error);
    }
        /**
     * 上传图片后的回调函数
     */
    public interface OnUploadListenter
    {
        /**
         * Takes only the ImageModel, with no VolleyError, unlike the request callbacks in this
         * class.
         */
        void onDone(ImageModel imageModel);
    }
        /**
     * 上传图片的完成后回调函数
     */
    public interface onUploadImagesListenter
    {
        /***
         * 单张图片上传成功回调
         * @param current 当前的图片上传数量
         * @param total 总共上传的数量
         */
        void onProgressUpdate(int current, int total);

        /**
         * 上传所有图片完成后的回调
         * @param imgs 包含上传的图片的Model类
         * @param token 上传用的token
         */
        void onUploadDone(List<ImageModel> imgs, String token);
    }
    public interface onGetTagsListenter{
        /**
         * Tags arrive as a List, like the other list callbacks.
         */
        void onGetDone(List<Tags> tags, VolleyError error);
    }

    public interface onGetUserByIdListenter{
        void onGetDone(User user, VolleyError error);
    }
    
    public interface onUserCenterItemGetListenter {
        /**
         * Same signature as onItemListGetListenter, but as a separate type the two cannot be
         * swapped where one is expected.
         */
        void onListLoad(List<Item> items, VolleyError error);
    }
    
    public interface onItemListGetListenter {
        void onListLoad(List<Item> items, VolleyError error);
    }

    public interface onThemeListGetListener {
        void onListLoad(List<Theme> item, VolleyError error);
    }
    public interface onCatelistGetListener {
        void onListLoad(List<Categories> item, VolleyError error);
    }
    public interface ongetUptokenListener
    {
        void onLoadDone(String result, VolleyError error);
    }
    public interface onGetThemeByIdListener
    {
        /**
         * The method is named ongGetDone, and implementations must use that exact name.
         */
        void ongGetDone(Theme theme, VolleyError error);
    }
    
    public interface OnGashaponRollListener {
        /**
         * Delivers a single GashaponAward per call.
         */
        void onRollDone(GashaponAward awardModels, VolleyError error);
    }
    
    public interface OnGetHashaponAccountListener {
        void onDone(GashaponAccount g, VolleyError error);
    }

    public  interface OnGetAwardsListener {
        void onDone(List<AwardDetail> awards, VolleyError err);
    }
    
    public interface OnGetStartUpsListener {
        void onDone(List<ImageModel> imageModels, VolleyError err);
    }

    public interface pointCallBack {
        /**
         * The boolean comes first and two int totals follow, totalPoint then point, so argument
         * order matters when implementing.
         */
        void callBack( boolean isSuccess,int totalPoint,int point, VolleyError err);
    }

    public  interface  LastGashaponListener {
        /**
         * A success flag and two AwardDetail values arrive together.
         */
        void onDone(boolean success,AwardDetail first, AwardDetail second, VolleyError error);
    }

    public  interface   OnGetAwardByIdListener {
        void onDone(AwardDetail awardDetail, VolleyError error);
    }
    
    public  interface   OnGetArticlesListener {
        /**
         * Named done, like OnGetShopListener, rather than onDone.
         */
        void done(List<Article> articleList, VolleyError error);
    }
    public  interface OnGetArticleListener {
        void done(Article article, VolleyError e);
    }
    public  interface OnGetRCIMtokenListener {
        /**
         * The explicit public modifier changes nothing, since interface methods are implicitly
         * public.
         */
        public void onDone(String tokenRIM, VolleyError e);
    }
    public interface OnGetStringListener {
        /**
         * A general-purpose callback for any request whose result is a plain String.
         */
        void onDone(String s, VolleyError volleyError);
    }
}
