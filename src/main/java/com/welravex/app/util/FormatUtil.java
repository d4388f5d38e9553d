/*
 * Turns strings and lists into display text: it splits a string into one-character entries,
 * indents JSON and XML for reading, renders a seven-flag weekday list as localized day names, and
 * concatenates list entries. The methods are independent, and malformed JSON or XML falls back to
 * returning the text instead of throwing.
 */
package com.welravex.app.util;

import android.content.Context;
import android.text.TextUtils;

import com.welravex.app.R;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FormatUtil {

    /**
     * 字符串转成字符数组，为空时返回7个"0"
     *
     * @param s 字符串
     * @return
     */
    public static ArrayList<String> toCharList(String s) {
        // The capacity of 7 is only initial; longer strings grow the list. An empty or null string
        // yields seven "0" entries, which formatRepeatDays renders as the only-once text.
        ArrayList<String> characters = new ArrayList<>(7);
        if (!TextUtils.isEmpty(s)) {
            char[] chars = s.toCharArray();
            for (int i = 0; i < chars.length; i++) {
                characters.add(String.valueOf(chars[i]));
            }
        } else {
            for (int i = 0; i < 7; i++) {
                characters.add("0");
            }
        }
        return characters;
    }

    /**
     * 格式化json内容，使其更易于阅读
     *
     * @param json  json字符串
     * @return      格式化后易于阅读的json串
     */
    public static String prettyJson(String json) {
        if (TextUtils.isEmpty(json)) {
            return "Empty/Null json content";
        }
        try {
            // Trimming first stops leading whitespace from hiding the opening '{' or '['.
            json = json.trim();
            if (json.startsWith("{")) {
                JSONObject jsonObject = new JSONObject(json);
                // Indents by four spaces. A parse failure is swallowed, and the trimmed input is
                // returned, as it is for text that starts with neither bracket.
                return jsonObject.toString(4);
            }
            if (json.startsWith("[")) {
                JSONArray jsonArray = new JSONArray(json);
                return jsonArray.toString(4);
            }
        } catch (JSONException e) {
        }
        return json;
    }

    /**
     * 格式化XML内容，使其更容易阅读
     *
     * @param xml   待格式化的xml
     * @return      格式化后的xml
     */
    public static String prettyXml(String xml) {
        if (TextUtils.isEmpty(xml)) {
            return "Empty/Null xml content";
        }
        try {
            StreamSource xmlInput = new StreamSource(new StringReader(xml));
            StreamResult xmlOutput = new StreamResult(new StringWriter());
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            // OutputKeys.INDENT only turns indenting on; the namespaced key asks for a width of
            // two spaces.
            transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
            transformer.transform(xmlInput, xmlOutput);
            // The break after the first '>' usually follows the XML declaration, so the root
            // element starts on its own line. On a transform failure the input is returned
            // unchanged.
            xml = xmlOutput.getWriter().toString().replaceFirst(">", ">\n");
        } catch (TransformerException e) {
        }
        return xml;
    }

    /**
     * 将数组格式的重复星期格式化成字符串，eg：【1，1，0，0，0，0，0】--》星期一 星期二
     */
    public static String formatRepeatDays(Context context, ArrayList<String> data) {
        String repeat = "";
        // Index 0 is Monday through index 6, Sunday. Only an exact "1" selects a day, and entries
        // past index 6 are ignored. Each name gets a trailing space. Example:
        // ["1","0","1","0","0","0","0"] gives "Monday Wednesday " in the current language.
        for (int i = 0; i < data.size(); i++) {
            String dayItem = data.get(i);
            if (i == 0 && dayItem.equals("1")) {
                repeat = repeat + context.getResources().getString(R.string.monday) + " ";
            }

            if (i == 1 && dayItem.equals("1")) {
                repeat = repeat + context.getResources().getString(R.string.tuesday) + " ";
            }

            if (i == 2 && dayItem.equals("1")) {
                repeat = repeat + context.getResources().getString(R.string.wednesday) + " ";
            }

            if (i == 3 && dayItem.equals("1")) {
                repeat = repeat + context.getResources().getString(R.string.thursday) + " ";
            }

            if (i == 4 && dayItem.equals("1")) {
                repeat = repeat + context.getResources().getString(R.string.friday) + " ";
            }

            if (i == 5 && dayItem.equals("1")) {
                repeat = repeat + context.getResources().getString(R.string.saturday) + " ";
            }
            if (i == 6 && dayItem.equals("1")) {
                repeat = repeat + context.getResources().getString(R.string.sunday) + " ";
            }
        }
        if (TextUtils.isEmpty(repeat)) {
            repeat = repeat + context.getResources().getString(R.string.only_once);
        }
        return repeat;
    }

    /**
     * 把字符串集合拼接起来展示成一行字符串
     */
    public static String join(ArrayList<String> strings) {
        StringBuilder builder = new StringBuilder();
        // A null or empty list gives "". No separator is added, so ["1","0","1"] becomes "101",
        // which undoes toCharList for a non-empty string.
        if (strings != null && strings.size() > 0) {
            for (String string : strings) {
                builder.append(string);
            }
        }
        return builder.toString();
    }
}
