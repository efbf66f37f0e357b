/*
 * Persists app data and flags in Android SharedPreferences, using a separate preferences file for
 * each concern. Lists of Theme, Categories, Item and SearchTag are stored one Gson JSON string per
 * indexed key, such as "theme0" and "theme1". They are read back by walking the indices from zero
 * until a key is missing or empty. Other methods store single booleans or strings: first-run and
 * screen-shown markers, a danmu switch, an ad path, a draft backup, seven gashapon flags and a
 * daily check-in record. One shared instance is created lazily from the application context, and
 * the clearing methods wipe whole preferences files.
 */
package com.evsara.zhongcaomei.utils.filetool;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.evsara.zhongcaomei.UserContext;
import com.evsara.zhongcaomei.model.Categories;
import com.evsara.zhongcaomei.model.Item;
import com.evsara.zhongcaomei.model.SearchTag;
import com.evsara.zhongcaomei.model.Tags;
import com.evsara.zhongcaomei.model.Theme;
import com.evsara.zhongcaomei.utils.SharePreferenceUtil;
import com.evsara.zhongcaomei.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class  XmlHelp {

  public static final String INTENT_TOKEN = "intent_token";
  /**
   * Names of preferences files. FIGURE, FIGURELIST and FIGUREDETAIL also serve as the boolean key
   * inside their own file, and SEARCHHISTROY also prefixes each search entry key.
   */
  private final static String THEMELIST = "themelist";
  private final static String CATELIST = "catelist";
  private final static String CATE = "cate";
  private final static String ITEMLIST = "itemlist";
  private final static String TAGSTRINGS = "myTags";
  private static final String DANMU = "danmusetting";
  private static final String SEARCHHISTROY = "search";
  private static final String INSTRUCTION = "instruction";
  private static final String SCREENSIZE = "screensize";
  private static final String FIGURE = "figure";
  private static final String FIGURELIST = "figurelist";
  private static final String UPLOADTXT = "uploadtxt";
  private static final String GASHAPONSHOW = "gashpon";
  private static final String FIGUREDETAIL = "figuredetail";
  private static final String ADTXT = "adtxt";


  /**
   * Lazily created shared instance returned by getInstance.
   */
  private static XmlHelp instance;

  /**
   * Returns the cached instance when one exists, so the context passed on later calls is ignored.
   * Otherwise it builds and caches a new one.
   */
  public static XmlHelp getInstance(Context context) {
    if (instance != null) {
      return instance;
    }

    instance = new XmlHelp(context);

    return instance;
  }

  private Context context;

  public XmlHelp(Context context) {
    // Keeps the application context rather than the caller's, so the long-lived shared instance
    // does not hold on to an Activity. Every method opens its preferences through this field.
    this.context = context.getApplicationContext();
  }

  /**
   * Writes each theme as JSON under "theme" plus its index, then removes leftover keys past the
   * new length. Without the removal, getThemeList would keep reading stale entries. Example: 5
   * stored and 3 saved writes theme0..theme2 and removes theme3 and theme4. The write is done with
   * commit, so it is synchronous and its result is returned.
   */
  public boolean saveThemeList(List<Theme> themes) {
    SharedPreferences sp = context.getSharedPreferences(THEMELIST, Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = sp.edit();
    int len = themes.size();
    Gson gson = new Gson();
    for (int i = 0; i < len; i++) {
      String theme = gson.toJson(themes.get(i));
      editor.putString("theme" + i, theme);
    }
    // contains() checks the stored data, not the pending edits, so this walks the old indices from
    // len upward until the first gap.
    for (int i = len; sp.contains("theme" + i); i++) {
      editor.remove("theme" + i);
    }
    return editor.commit();
  }

  /**
   * Reads theme0, theme1 and so on, and stops at the first missing or empty value or after 999
   * entries. If Gson throws on an entry, the themes parsed before it are still returned.
   */
  public List<Theme> getThemeList() {

    List<Theme> list = new ArrayList<Theme>();
    SharedPreferences sp = context.getSharedPreferences(THEMELIST, Context.MODE_PRIVATE);
    try {
      Gson gson = new Gson();
      for (int i = 0; i < 999; i++) {
        String themestring = sp.getString("theme" + i, "");
        if (themestring == null || themestring.equals("")) {
          break;
        }
        Theme theme = gson.fromJson(themestring, Theme.class);

        list.add(theme);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return list;
  }

  /**
   * Uses the same THEMELIST file as saveThemeList but the "cyctheme" prefix, so the two lists sit
   * side by side without overwriting each other. Trailing keys are removed in the same way.
   */
  public boolean savecycThemeList(List<Theme> themes) {
    SharedPreferences sp = context.getSharedPreferences(THEMELIST, Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = sp.edit();
    int len = themes.size();
    Gson gson = new Gson();
    for (int i = 0; i < len; i++) {
      String theme = gson.toJson(themes.get(i));
      editor.putString("cyctheme" + i, theme);
    }
    for (int i = len; sp.contains("cyctheme" + i); i++) {
      editor.remove("cyctheme" + i);
    }
    return editor.commit();
  }

  /**
   * Reads the "cyctheme" entries in the same way as getThemeList, with the same 999-entry cap.
   */
  public List<Theme> getcycThemeList() {

    List<Theme> list = new ArrayList<Theme>();
    SharedPreferences sp = context.getSharedPreferences(THEMELIST, Context.MODE_PRIVATE);
    try {
      Gson gson = new Gson();
      for (int i = 0; i < 999; i++) {
        String themestring = sp.getString("cyctheme" + i, "");
        if (themestring == null || themestring.equals("")) {
          break;
        }
        Theme theme = gson.fromJson(themestring, Theme.class);

        list.add(theme);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return list;
  }

  /**
   * Third theme list in the THEMELIST file, under the "horitheme" prefix, saved with the same
   * write-then-trim steps.
   */
  public boolean savehoriThemeList(List<Theme> themes) {
    SharedPreferences sp = context.getSharedPreferences(THEMELIST, Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = sp.edit();
    int len = themes.size();
    Gson gson = new Gson();
    for (int i = 0; i < len; i++) {
      String theme = gson.toJson(themes.get(i));
      editor.putString("horitheme" + i, theme);
    }
    for (int i = len; sp.contains("horitheme" + i); i++) {
      editor.remove("horitheme" + i);
    }
    return editor.commit();
  }

  /**
   * Reads the "horitheme" entries until the first gap or 999 entries.
   */
  public List<Theme> gethoriThemeList() {

    List<Theme> list = new ArrayList<Theme>();
    SharedPreferences sp = context.getSharedPreferences(THEMELIST, Context.MODE_PRIVATE);
    try {
      Gson gson = new Gson();
      for (int i = 0; i < 999; i++) {
        String themestring = sp.getString("horitheme" + i, "");
        if (themestring == null || themestring.equals("")) {
          break;
        }
        Theme theme = gson.fromJson(themestring, Theme.class);

        list.add(theme);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return list;
  }

  /**
   * Writes "category" plus the index for indices 0 to len-1 and commits synchronously. Exceptions
   * during serialising and Errors from opening the file both leave the result false.
   */
  public boolean saveCateList(List<Categories> categories) {

    boolean flag = false;

    try {
      SharedPreferences sp = context.getSharedPreferences(CATELIST, Context.MODE_PRIVATE);
      SharedPreferences.Editor editor = sp.edit();
      int len = categories.size();
      try {
        Gson gson = new Gson();
        for (int i = 0; i < len; i++) {
          String cate = gson.toJson(categories.get(i));
          editor.putString("category" + i, cate);
        }
        flag = editor.commit();
      } catch (Exception e) {
        e.printStackTrace();
      }
    } catch (Error e) {
      e.printStackTrace();
    }

    return flag;

  }

  /**
   * The loop has no upper bound. It ends only at the first missing or empty "category" key, or
   * when parsing throws, which returns the categories read so far.
   */
  public List<Categories> getCateList() {
    List<Categories> list = new ArrayList<Categories>();
    try {
      SharedPreferences sp = context.getSharedPreferences(CATELIST, Context.MODE_PRIVATE);
      try {
        Gson gson = new Gson();
        for (int i = 0; ; i++) {
          String cate = sp.getString("category" + i, "");
          if (cate == null || cate.equals("")) {
            break;
          }
          Categories categories = gson.fromJson(cate, Categories.class);
          list.add(categories);
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    } catch (Error e) {
      e.printStackTrace();
    }
    return list;
  }

  /**
   * Each category gets its own preferences file named ITEMLIST plus cateid, so cateid "12" uses
   * the file "itemlist12". Items are written and trailing keys trimmed as in saveThemeList.
   */
  public boolean saveItemList(List<Item> items, String cateid) {
    boolean flag = false;
    SharedPreferences sp = context.getSharedPreferences(ITEMLIST + cateid, Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = sp.edit();
    int len = items.size();
    try {
      Gson gson = new Gson();
      for (int i = 0; i < len; i++) {
        String item = gson.toJson(items.get(i));
        editor.putString("item" + i, item);
      }
      for (int i = len; sp.contains("item" + i); i++) {
        editor.remove("item" + i);
      }
      flag = editor.commit();
    } catch (Exception e) {
      e.printStackTrace();
    }
    return flag;

  }

  /**
   * Opens the same per-category file as saveItemList and reads "item" entries until the first gap
   * or 999 entries.
   */
  public List<Item> getItemList(String cateid) {
    List<Item> list = new ArrayList<Item>();
    SharedPreferences sp = context.getSharedPreferences(ITEMLIST + cateid, Context.MODE_PRIVATE);

    try {
      Gson gson = new Gson();
      for (int i = 0; i < 999; i++) {
        String itemstring = sp.getString("item" + i, "");
        if (itemstring == null || itemstring.equals("")){
          break;
        }

        Item item = gson.fromJson(itemstring, Item.class);

        list.add(item);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return list;
  }

  /**
   * Appends the new text to the existing comma-joined names stored for this id. With stored "a,b"
   * and string "c", it writes "a,b,c". Because getTags returns at most ten names, at most ten old
   * names are rejoined before the new one.
   */
  public boolean saveTags(String string, String id) {
    boolean flag = false;
    SharedPreferences sp = context.getSharedPreferences(TAGSTRINGS, Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = sp.edit();
    List<Tags> tags = getTags(id);
    int len = tags.size();
    try {
      String tag = "";
      for (int i = 0; i < len; i++) {
        // Each name is followed by a comma, so the new string lands directly after the last
        // separator.
        tag += tags.get(i).getName() + ",";
      }
      tag += string;

      editor.putString("tag" + id, tag);
      flag = editor.commit();
    } catch (Exception e) {
      e.printStackTrace();
    }
    return flag;
  }

  /**
   * Splits the stored string on commas and turns each name into a non-default Tags. An unset id
   * yields "", whose split is a single empty name, so the result is an empty list.
   */
  public List<Tags> getTags(String id) {
    List<Tags> list = new ArrayList<Tags>();
    SharedPreferences sp = context.getSharedPreferences(TAGSTRINGS, Context.MODE_PRIVATE);
    String joined = sp.getString("tag" + id, "");
    if (joined != null) {
      String[] names = joined.split(",");
      int len = names.length;
      for (int i = 0; i < len; i++) {
        Tags tag = new Tags();
        // Stops at the first empty name, such as from ",," in the stored text, or once ten names
        // have been taken.
        if (names[i].equals("") || i >= 10) break;
        tag.setName(names[i]);
        tag.setIsdefault(false);
        list.add(tag);
      }
    }

    return list;
  }

  /**
   * Stores the danmu switch under "set". getDanmuSet reads it with a default of true.
   */
  public boolean saveDanmuSetting(boolean b) {
    boolean flag = false;
    SharedPreferences sp = context.getSharedPreferences(DANMU, Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = sp.edit();

    try {
      editor.putBoolean("set", b);
      flag = editor.commit();
    } catch (Exception e) {
      e.printStackTrace();
    }

    return flag;
  }

  /**
   * Stores a single ad path string under "path" in the ADTXT file, committing synchronously.
   */
  public boolean saveAdPath(String str){
    boolean flag = false;
    SharedPreferences sp = context.getSharedPreferences(ADTXT, Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = sp.edit();

    try {
      editor.putString("path", str);
      flag = editor.commit();
    } catch (Exception e) {
      e.printStackTrace();
    }

    return flag;
  }

  /**
   * Returns the stored path, or "" when none has been saved.
   */
  public String getAdPath(){
    String aostr = "";
    SharedPreferences sp = context.getSharedPreferences(ADTXT, Context.MODE_PRIVATE);
    try {
      return sp.getString("path", "");
    } catch (Exception e) {
      e.printStackTrace();
    }
    return aostr;
  }

  /**
   * Defaults to true, so danmu counts as on until saveDanmuSetting(false) is stored.
   */
  public boolean getDanmuSet() {
    boolean flag = true;
    SharedPreferences sp = context.getSharedPreferences(DANMU, Context.MODE_PRIVATE);

    try {
      flag = sp.getBoolean("set", true);
    } catch (Exception e) {
      e.printStackTrace();
    }

    return flag;
  }

  /**
   * Writes each tag as JSON under "search" plus its index, for indices below the list size.
   * getsearchTag reads back at most the first ten.
   */
  public boolean savesearch(ArrayList<SearchTag> strs) {
    boolean flag = false;
    Gson gson = new Gson();
    SharedPreferences sp = context.getSharedPreferences(SEARCHHISTROY, Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = sp.edit();

    try {
      int len = strs.size();
      for (int i = 0; i < len; i++) {
        String str = gson.toJson(strs.get(i));
        editor.putString(SEARCHHISTROY + i, str);
      }
      flag = editor.commit();
    } catch (Exception e) {
      e.printStackTrace();
    }

    return flag;
  }

  /**
   * Reads "search0" to "search9" and stops at the first missing or empty entry, so at most ten
   * tags are returned.
   */
  public ArrayList<SearchTag> getsearchTag() {

    ArrayList<SearchTag> list = new ArrayList<>();
    SharedPreferences sp = context.getSharedPreferences(SEARCHHISTROY, Context.MODE_PRIVATE);
    try {
      Gson gson = new Gson();
      for (int i = 0; i < 10; i++) {
        String tagstring = sp.getString(SEARCHHISTROY + i, "");
        if (tagstring == null || tagstring.equals("")) break;

        SearchTag tag = gson.fromJson(tagstring, SearchTag.class);

        list.add(tag);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return list;
  }


  /**
   * Wipes the whole search file. apply writes to disk asynchronously, but later reads in the same
   * process already see the empty file.
   */
  public void clearSearch() {
    try {
      SharedPreferences sp = context.getSharedPreferences(SEARCHHISTROY, Context.MODE_PRIVATE);
      sp.edit().clear().apply();
    } catch (RuntimeException e) {
      e.printStackTrace();
    }
  }

  /**
   * Returns false until saveinstruction has stored true.
   */
  public boolean getinstruction() {
    SharedPreferences sp = context.getSharedPreferences(INSTRUCTION, Context.MODE_PRIVATE);
    return sp.getBoolean("isshow", false);
  }

  public boolean saveinstruction() {
    boolean flag = false;
    SharedPreferences sp = context.getSharedPreferences(INSTRUCTION, Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = sp.edit();

    try {
      editor.putBoolean("isshow", true);
      flag = editor.commit();
    } catch (Exception e) {
      e.printStackTrace();
    }

    return flag;
  }

  /**
   * {width, height, status bar height} in px, as NewQidongActivity stored them in UserContext.
   */
  public int[] getScreenSize() {
    // Reads the values from UserContext rather than from preferences.
    UserContext uc = UserContext.getInstance();
    return new int[]{uc.getWidth(), uc.getHeight(), uc.getStatusHeight()};
  }

  /**
   * Both the file name and the key are the string returned by Utils.getVersion. This returns true
   * only after savefirst has run for that same version string.
   */
  public boolean isFirst() {
    SharedPreferences sp = context.getSharedPreferences(Utils.getVersion(context), Context.MODE_PRIVATE);
    return sp.getBoolean(Utils.getVersion(context), false);
  }

  /**
   * Returns true on the first call only. That call stores true under FIGURE, so every later call
   * reads true and returns false. apply updates the in-memory preferences at once, so a second
   * call in the same process already returns false.
   */
  public boolean isFigureFirst() {
    SharedPreferences sp = context.getSharedPreferences(FIGURE, Context.MODE_PRIVATE);
    boolean ishow = sp.getBoolean(FIGURE, false);
    if (!ishow) {
      SharedPreferences.Editor editor = sp.edit();
      try {
        editor.putBoolean(FIGURE, true);
        editor.apply();
      } catch (Exception e) {
        e.printStackTrace();
      }
      return true;
    } else {
      return false;
    }
  }

  /**
   * Same one-time check as isFigureFirst, using the FIGURELIST file and key.
   */
  public boolean isFigurelistFirst() {
    SharedPreferences sp = context.getSharedPreferences(FIGURELIST, Context.MODE_PRIVATE);
    boolean ishow = sp.getBoolean(FIGURELIST, false);
    if (!ishow) {
      SharedPreferences.Editor editor = sp.edit();
      try {
        editor.putBoolean(FIGURELIST, true);
        editor.apply();
      } catch (Exception e) {
        e.printStackTrace();
      }
      return true;
    } else {
      return false;
    }
  }

  /**
   * Same one-time check as isFigureFirst, using the FIGUREDETAIL file and key.
   */
  public boolean isFiguredetailFirst() {
    SharedPreferences sp = context.getSharedPreferences(FIGUREDETAIL, Context.MODE_PRIVATE);
    boolean ishow = sp.getBoolean(FIGUREDETAIL, false);
    if (!ishow) {
      SharedPreferences.Editor editor = sp.edit();
      try {
        editor.putBoolean(FIGUREDETAIL, true);
        editor.apply();
      } catch (Exception e) {
        e.printStackTrace();
      }
      return true;
    } else {
      return false;
    }
  }

  /**
   * Marks the current version as seen so that isFirst returns true afterwards. It returns true
   * whatever happens to the write.
   */
  public boolean savefirst() {
    SharedPreferences sp = context.getSharedPreferences(Utils.getVersion(context), Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = sp.edit();
    try {
      editor.putBoolean(Utils.getVersion(context), true);
      editor.apply();
    } catch (Exception e) {
      e.printStackTrace();
    }
    return true;
  }

  /**
   * The user id lives in the version-named file, so it reads null when nothing has been stored for
   * the current version string. "" is returned only when an Error is thrown.
   */
  public String getLocalUserId() {
    try {
      SharedPreferences sharedPreferences = context.getSharedPreferences(Utils.getVersion(context), Context.MODE_PRIVATE);
      return sharedPreferences.getString("userid", null);
    } catch (Error error) {
      error.printStackTrace();
      return "";
    }
  }

  /**
   * Writes asynchronously with apply and returns true in every case, including after a caught
   * exception or Error.
   */
  public boolean saveLocalUserId(String str) {
    try {
      SharedPreferences sp = context.getSharedPreferences(Utils.getVersion(context), Context.MODE_PRIVATE);
      SharedPreferences.Editor editor = sp.edit();
      try {
        editor.putString("userid", str);
        editor.apply();
      } catch (Exception e) {
        e.printStackTrace();
      }
    } catch (Error e) {
      e.printStackTrace();
    }
    return true;
  }

  /**
   * Empties the category file that saveCateList and getCateList use.
   */
  public void clearCateList() {

    SharedPreferences sp = context.getSharedPreferences(CATELIST, Context.MODE_PRIVATE);
    sp.edit().clear().apply();
  }

  /**
   * Keeps one draft text under "content", so each call replaces the previous draft.
   */
  public void backupContent(String content) {

    SharedPreferences sp = context.getSharedPreferences(UPLOADTXT, Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = sp.edit();
    try {
      editor.putString("content", content);
      editor.apply();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public void clearBackupContent() {

    SharedPreferences sp = context.getSharedPreferences(UPLOADTXT, Context.MODE_PRIVATE);
    sp.edit().clear().apply();
  }

  /**
   * Returns "" when no draft is stored or after clearBackupContent.
   */
  public String getBackupContent() {

    SharedPreferences sp = context.getSharedPreferences(UPLOADTXT, Context.MODE_PRIVATE);
    return sp.getString("content", "");

  }

  /**
   * Maps status[0] to status[6] onto the keys "1" to "7". If the array is shorter than seven, the
   * out-of-bounds exception is caught before apply runs, so nothing is saved.
   */
  public void saveGashapon(boolean[] status) {

    SharedPreferences sp = context.getSharedPreferences(GASHAPONSHOW, Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = sp.edit();
    try {

      editor.putBoolean("1", status[0]);
      editor.putBoolean("2", status[1]);
      editor.putBoolean("3", status[2]);
      editor.putBoolean("4", status[3]);
      editor.putBoolean("5", status[4]);
      editor.putBoolean("6", status[5]);
      editor.putBoolean("7", status[6]);
      editor.apply();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Returns seven flags indexed as in saveGashapon. Keys never saved read as false.
   */
  public boolean[] getGashapon() {

    boolean[] result = new boolean[7];

    SharedPreferences sp = context.getSharedPreferences(GASHAPONSHOW, Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = sp.edit();
    try {

      result[0] = sp.getBoolean("1", false);
      result[1] = sp.getBoolean("2", false);
      result[2] = sp.getBoolean("3", false);
      result[3] = sp.getBoolean("4", false);
      result[4] = sp.getBoolean("5", false);
      result[5] = sp.getBoolean("6", false);
      result[6] = sp.getBoolean("7", false);

    } catch (Exception e) {
      e.printStackTrace();
      return new boolean[]{false,false,false,false,false,false,false};
    }

    return result;
  }

  /**
   * The check-in record holds one userid and one date, compared as plain strings. It returns true
   * only when both match the arguments. In every other case it returns false, and when isadd is
   * set it records today. Example: stored "u1"/"d1", then ("u1","d2",true) returns false and
   * stores "d2", and a later ("u1","d2",false) returns true.
   */
  public boolean getTodayQiandao(String userid, String today, boolean isadd) {

    SharedPreferences sp = context.getSharedPreferences("QIANDAO", Context.MODE_PRIVATE);

    String localuserid = sp.getString("userid", "");
    // No stored user, or a different one, replaces the whole record. The new user therefore starts
    // counting from today.
    if (TextUtils.isEmpty(localuserid) || !localuserid.equals(userid)) {
      if (isadd) {
        SharedPreferences.Editor editor = sp.edit();
        try {
          editor.putString("date", today);
          editor.putString("userid", userid);
          editor.apply();
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
      return false;
    } else {

      // Same user: only the date decides whether today is already checked in.
      String date = sp.getString("date", "");

      if (TextUtils.isEmpty(date)) {
        if (isadd) {
          SharedPreferences.Editor editor = sp.edit();
          try {
            editor.putString("date", today);
            editor.apply();
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
        return false;
      } else if (date.equals(today)) {

        return true;

      } else {
        if (isadd) {
          SharedPreferences.Editor editor = sp.edit();
          try {
            editor.putString("date", today);
            editor.apply();
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
        return false;
      }
    }
  }

  /**
   * Clears the files named exactly by THEMELIST, CATELIST, CATE and ITEMLIST, then the keys held
   * by SharePreferenceUtil. Search history, drafts, flags and the check-in record are left
   * untouched.
   */
  public void xmlClearAll() {
    try {
      SharedPreferences sp = context.getSharedPreferences(THEMELIST, Context.MODE_PRIVATE);
      sp.edit().clear().apply();
      sp = context.getSharedPreferences(CATELIST, Context.MODE_PRIVATE);
      sp.edit().clear().apply();
      sp = context.getSharedPreferences(CATE, Context.MODE_PRIVATE);
      sp.edit().clear().apply();
      sp = context.getSharedPreferences(ITEMLIST, Context.MODE_PRIVATE);
      sp.edit().clear().apply();
      SharePreferenceUtil.getInstance(context).removeAllKey();
    } catch (RuntimeException e) {
      e.printStackTrace();
    }

  }
}
