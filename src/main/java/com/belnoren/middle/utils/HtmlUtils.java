/*
 * Pulls URL-like attribute values out of an HTML string with regular expressions rather than an
 * HTML parser. Each method returns a new list of distinct, non-empty values in first-seen order,
 * and an empty list for null or empty input. Each match is logged, duplicates included.
 * getVideoSrc first matches video tags and then reads the src inside each one, while getSrc and
 * getHref take every double-quoted src or href attribute anywhere in the text.
 */
package com.belnoren.middle.utils;

import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HtmlUtils {
    private static final String TAG = "HtmlUtils::";


    /**
     * 获取video视频地址
     */
    public static List<String> getVideoSrc(String html) {
        List<String> mList = new ArrayList<>();

        if (TextUtils.isEmpty(html)) {
            return mList;
        }
        // Without DOTALL, "." does not cross line breaks, so a tag spread over several lines is
        // not matched.
        Pattern pattern = Pattern.compile("<video(.*?)src=(.*?)[^>]*?>", Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(html);
        //视频地址去重后用一个list保存
        while (matcher.find()) {
            String v = matcher.group();
            //从<video>标签中提取出src播放路径
            Pattern p = Pattern.compile("src=\"?(.*?)(\"|>)");
            Matcher m = p.matcher(v);
            String src = "";
            // If a matched tag contains several src= values, the last one wins.
            while (m.find()) {
                src = m.group(1);
            }
            if (!mList.contains(src) && !TextUtils.isEmpty(src)) {
                mList.add(src);
            }
            Log.d(TAG, "getVideoSrc: src: " + src);
        }
        return mList;
    }

    /**
     * 获取src地址
     */
    public static List<String> getSrc(String html) {
        List<String> mList = new ArrayList<>();

        if (TextUtils.isEmpty(html)) {
            return mList;
        }
        // Only double-quoted values match, in any tag; <img src="a.png"> yields a.png, while
        // single-quoted or unquoted values are skipped.
        Pattern pattern = Pattern.compile("src=\"(.*?)\"", Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(html);
        //src地址去重后用一个list保存
        while (matcher.find()) {
            String v = matcher.group(1);
            if (!mList.contains(v) && !TextUtils.isEmpty(v)) {
                mList.add(v);
            }
            Log.d(TAG, "getSrc: src: " + v);
        }
        return mList;
    }


    /**
     * 获取href链接地址
     */
    public static List<String> getHref(String html) {
        List<String> mList = new ArrayList<>();

        if (TextUtils.isEmpty(html)) {
            return mList;
        }
        // Same rule as getSrc: only double-quoted href values are collected, for example a.html
        // from <a href="a.html">.
        Pattern pattern = Pattern.compile("href=\"(.*?)\"", Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(html);
        //链接地址去重后用一个list保存
        while (matcher.find()) {
            String v = matcher.group(1);
            if (!mList.contains(v) && !TextUtils.isEmpty(v)) {
                mList.add(v);
            }
            Log.d(TAG, "getHref: src: " + v);
        }
        return mList;
    }
}
