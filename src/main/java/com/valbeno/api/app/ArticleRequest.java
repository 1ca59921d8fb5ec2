/*
 * Builds article queries against the app endpoint. Covers category lists and details, article
 * lists filtered by category, keyword or follow state, forum lists, and single-article details.
 * All reads are GETs whose params carry app and act, plus user_id and user_hash where the server
 * needs the viewer. Adding an article is a POST whose routing and credentials sit in the getUrl
 * query string.
 */
package com.valbeno.api.app;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.valbeno.api.Constants;

public class ArticleRequest extends AppRequest {

  /**
   * 
   * 描述 ：获取文章分类列表 请求参数 : user_id 用户id user_hash cat_id 父类编号（表示以cat_
   * id为作父类的列表）
   * 
   */
  public void articleCatList(int cat_id, AsyncHttpResponseHandler responseHandler) {
    RequestParams params = new RequestParams();
    params.put("app", "article");
    // The act value is the literal cat_list3; the server routes on it, so it must match exactly.
    params.put("act", "cat_list3");
    params.put("user_id", user_id());
    params.put("user_hash", user_hash());
    params.put("cat_id", cat_id);
    get(Constants.APP_URL, params, responseHandler);
  }

  /**
   * 
   * 描述 ：获取文章分类详细信息 请求参数 : cat_id 文章分类编号
   * 
   */
  public void articleCatInfo(int cat_id, AsyncHttpResponseHandler responseHandler) {
    RequestParams params = new RequestParams();
    params.put("app", "article");
    params.put("act", "cat_info");
    params.put("cat_id", cat_id);
    get(Constants.APP_URL, params, responseHandler);
  }

  /**
   * The keyword search pins cat_id to 0 and is_zixun to 1, and sends no paging or user fields.
   */
  public void articleArticleList(String keywords,
      AsyncHttpResponseHandler responseHandler) {
    RequestParams params = new RequestParams();
    params.put("app", "article");
    params.put("act", "list");
    params.put("cat_id", 0);
    params.put("is_zixun", 1);
    params.put("keywords", keywords);
    get(Constants.APP_URL, params, responseHandler);
  }

  /**
   * This overload passes is_zixun and paging straight through without any user credentials, unlike
   * the boolean my_follow overload below.
   */
  public void articleArticleList(int cat_id, int is_zixun, int num, int page,
      AsyncHttpResponseHandler responseHandler) {
    RequestParams params = new RequestParams();
    params.put("app", "article");
    params.put("act", "list");
    params.put("cat_id", cat_id);
    params.put("is_zixun", is_zixun);
    params.put("num", num);
    params.put("page", page);
    get(Constants.APP_URL, params, responseHandler);
  }

  /**
   * 
   * 描述 ：按分类获取文章列表 请求参数 ：cat_id my_follow 只看关注时传1 user_id 用户id user_hash
   * num 一页获取多少条 page 获取第几页
   * 
   */
  public void articleArticleList(int cat_id, boolean my_follow, int num,
      int page, AsyncHttpResponseHandler responseHandler) {
    RequestParams params = new RequestParams();
    params.put("app", "article");
    params.put("act", "list");
    params.put("cat_id", cat_id);
    // my_follow is only sent when true. When false the key is absent entirely rather than sent as
    // 0.
    if (my_follow)
      params.put("my_follow", 1);
    params.put("user_id", user_id());
    params.put("user_hash", user_hash());
    params.put("num", num);
    params.put("page", page);
    get(Constants.APP_URL, params, responseHandler);
  }

  /**
   * Uses the forum_list act. Paging and the optional my_follow flag behave as in the category list
   * above.
   */
  public void forumArticleList(boolean my_follow, int num, int page,
      AsyncHttpResponseHandler responseHandler) {
    RequestParams params = new RequestParams();
    params.put("app", "article");
    params.put("act", "forum_list");
    if (my_follow)
      params.put("my_follow", 1);
    params.put("user_id", user_id());
    params.put("user_hash", user_hash());
    params.put("num", num);
    params.put("page", page);
    get(Constants.APP_URL, params, responseHandler);
  }

  /**
   * 
   * 描述 ：获取文章详细信息 请求参数 ： article_id 文章id user_id 用户id user_hash
   * 
   */
  public void articleArticleInfo(int article_id,
      AsyncHttpResponseHandler responseHandler) {
    RequestParams params = new RequestParams();
    params.put("app", "article");
    params.put("act", "info");
    params.put("article_id", article_id);
    params.put("user_id", user_id());
    params.put("user_hash", user_hash());
    get(Constants.APP_URL, params, responseHandler);
  }

  /**
   * 
   * 描述：添加文章 请求参数 ： cat_id 分类id article_id title 主题 author 作者id
   * content 内容
   * 
   */
  public void articleAddArticle(int cat_id, int article_id, String title,
      String content, AsyncHttpResponseHandler responseHandler) {
    RequestParams params = new RequestParams();
    params.put("cat_id", cat_id);
    params.put("article_id", article_id);
    params.put("title", title);
    // The author is always the current session user, never a caller-supplied id.
    params.put("author", user_id());
    params.put("content", content);
    // A non-zero article_id goes in the body next to the new content, while routing and auth come
    // from getUrl.
    post(getUrl("article", "add"), params, responseHandler);
  }

}
