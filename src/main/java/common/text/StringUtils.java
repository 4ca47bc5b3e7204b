/*
 * Static string helpers under many alias names, in four groups: starting a StringBuilder,
 * appending text and storing it as an Intent extra, joining text onto a builder with the app data
 * folder or the external storage root in front, and adding name/value pairs to a list. Each alias
 * calls one base method of its group. Changing newBuilder, putExtra, containerToFile, buildString,
 * appendAndBuild or addPair therefore changes all of that method's aliases and every subclass in
 * the other packages.
 */
package common.text;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.widget.TextView;

import app.language.AppUtils;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.util.List;

/**
 * The small string helpers the code calls as StringUtils under several package names; each of
 * those packages holds a StringUtils that extends this class. The path helpers put
 * AppUtils.pathData() in front of the given suffix.
 */
public class StringUtils {

    /** A new builder holding s. */
    public static StringBuilder newBuilder(String s) {
        // A null s throws NullPointerException here, so every builder alias below throws too.
        return new StringBuilder(s);
    }

    /**
     * This and the six methods down to htmlHead give the same result as newBuilder and differ only
     * in name.
     */
    public static StringBuilder builderOf(String s) {
        return newBuilder(s);
    }

    public static StringBuilder createBuilder(String s) {
        return newBuilder(s);
    }

    public static StringBuilder prefix(String s) {
        return newBuilder(s);
    }

    public static StringBuilder toLabel(String s) {
        return newBuilder(s);
    }

    public static StringBuilder buildKey(String s) {
        return newBuilder(s);
    }

    public static StringBuilder normalize(String s) {
        return newBuilder(s);
    }

    public static StringBuilder htmlHead(String s) {
        return newBuilder(s);
    }

    /** Puts sb + s into the intent under key. */
    public static void putExtra(StringBuilder sb, String s, Intent intent, String key) {
        // The builder changes in place. With sb holding "a", a call with "b" stores "ab", and a
        // second call with "c" on the same builder stores "abc".
        intent.putExtra(key, sb.append(s).toString());
    }

    /**
     * This and the six methods down to putExtraPath pass straight to putExtra.
     */
    public static void appendToExtra(StringBuilder sb, String s, Intent intent, String key) {
        putExtra(sb, s, intent, key);
    }

    public static void appendAndPut(StringBuilder sb, String s, Intent intent, String key) {
        putExtra(sb, s, intent, key);
    }

    public static void putPrefixedExtra(StringBuilder sb, String s, Intent intent, String key) {
        putExtra(sb, s, intent, key);
    }

    public static void putPathExtra(StringBuilder sb, String s, Intent intent, String key) {
        putExtra(sb, s, intent, key);
    }

    public static void addString(StringBuilder sb, String s, Intent intent, String key) {
        putExtra(sb, s, intent, key);
    }

    public static void putImageUrl(StringBuilder sb, String s, Intent intent, String key) {
        putExtra(sb, s, intent, key);
    }

    public static void putExtraPath(StringBuilder sb, String s, Intent intent, String key) {
        putExtra(sb, s, intent, key);
    }

    /** Appends the data folder and then s to sb, and returns sb. */
    public static StringBuilder containerToFile(StringBuilder sb, String s) {
        // The data folder goes between the builder's text and s, so a builder holding "x" with s
        // "/f.db" gives "x", then the folder, then "/f.db". sb is changed in place as well as
        // returned.
        return sb.append(AppUtils.pathData()).append(s);
    }

    /** Appends the data folder and then s to sb, and returns the whole text. */
    public static String append(StringBuilder sb, String s) {
        return containerToFile(sb, s).toString();
    }

    /**
     * The two-argument buildPath, appendBasePath and appendFolderPrefix are append under other
     * names.
     */
    public static String buildPath(StringBuilder sb, String s) {
        return append(sb, s);
    }

    public static String appendBasePath(StringBuilder sb, String s) {
        return append(sb, s);
    }

    public static String appendFolderPrefix(StringBuilder sb, String s) {
        return append(sb, s);
    }

    /** Appends the external storage root and then s to sb, and returns the whole text. */
    public static String buildString(StringBuilder sb, String s) {
        // Appending the File uses its toString, which is its path.
        return sb.append(Environment.getExternalStorageDirectory()).append(s).toString();
    }

    /**
     * The three-argument appendAndBuild below is a different method and adds no storage root.
     */
    public static String appendAndBuild(StringBuilder sb, String s) {
        return buildString(sb, s);
    }

    /** Appends a and b to sb, and returns the whole text. */
    public static String appendAndBuild(StringBuilder sb, String a, String b) {
        return sb.append(a).append(b).toString();
    }

    /**
     * wrapHtml, the three-argument buildPath, buildFilePath, appendAll and the builder form of
     * concat all call the three-argument appendAndBuild.
     */
    public static String wrapHtml(StringBuilder sb, String a, String b) {
        return appendAndBuild(sb, a, b);
    }

    public static String buildPath(StringBuilder sb, String a, String b) {
        return appendAndBuild(sb, a, b);
    }

    public static String buildFilePath(StringBuilder sb, String a, String b) {
        return appendAndBuild(sb, a, b);
    }

    public static String appendAll(StringBuilder sb, String a, String b) {
        return appendAndBuild(sb, a, b);
    }

    public static String concat(StringBuilder sb, String a, String b) {
        return appendAndBuild(sb, a, b);
    }

    /**
     * The String-only concat, withExtension and concat3 change nothing passed in, and a null part
     * becomes "null" in the result.
     */
    public static String concat(String a, String b) {
        return a + b;
    }

    public static String withExtension(String a, String b) {
        return a + b;
    }

    public static String concat3(String a, String b, String c) {
        return a + b + c;
    }

    /** Adds the pair name=value to list. */
    public static void addPair(String name, String value, List<NameValuePair> list) {
        // list must be modifiable, since an unmodifiable or fixed-size list throws on add.
        list.add(new BasicNameValuePair(name, value));
    }

    /**
     * addHeader, putHeader and putValue only call addPair.
     */
    public static void addHeader(String name, String value, List<NameValuePair> list) {
        addPair(name, value, list);
    }

    public static void putHeader(String name, String value, List<NameValuePair> list) {
        addPair(name, value, list);
    }

    public static void putValue(String name, String value, List<NameValuePair> list) {
        addPair(name, value, list);
    }

    /** Gives the text view the colour colorRes. */
    public static void applyStyle(Activity activity, int colorRes, TextView textView) {
        // Resources.getColor(int) resolves the colour without a theme. An id that is not a colour
        // resource makes the lookup throw.
        textView.setTextColor(activity.getResources().getColor(colorRes));
    }
}
