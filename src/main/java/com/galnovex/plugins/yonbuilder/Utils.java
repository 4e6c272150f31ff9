/*
 * Static helpers shared by the module. They cover dotted-version comparison built on a lenient
 * parseInt, JSON parsing and the {success, msg} result object sent to JS, close/delete/sync
 * wrappers that swallow exceptions, file-name extraction from URLs, and debug logging.
 */
package com.galnovex.plugins.yonbuilder;

import android.util.Log;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONObject;

final class Utils {


    /**
     * True only when previousVersion compares strictly greater; for example, ("1.2", "1.1.9")
     * gives true, and equal versions give false.
     */
    static final boolean isNewVersion(String previousVersion,String currentVersion){
        return (1 == compareVersion(previousVersion, currentVersion));
    }


    /**
     * Compares plain strings, so "1.0" and "1.0.0" count as different here although compareVersion
     * treats them as equal.
     */
    static final boolean versionEquals(String previousVersion,String currentVersion){
        if (previousVersion!=null&&currentVersion!=null){
            return previousVersion.equals(currentVersion);
        }else if (previousVersion==null&&currentVersion==null){
            return true;// 版本都为空 相同的为true
        }else {
            return false;
        }
    }

    /**
     * 比较两个以点分隔的版本字符串，逐段按数字比较。
     *
     * @param versionA 版本A
     * @param versionB 版本B
     * @return versionA大于versionB返回1，小于返回-1，相等返回0
     */
    static final int compareVersion(String versionA, String versionB) {
        if (versionA != null && versionB == null) {
            return 1;
        }

        if (versionA == null && versionB != null) {
            return -1;
        }

        if (versionA == null && versionB == null) {
            return 0;
        }
        if (versionA.equals(versionB)) {
            return 0;
        }

        // Each segment goes through parseInt, so a non-numeric segment counts as 0.
        String[] versionsA = versionA.split("\\.");
        String[] versionsB = versionB.split("\\.");

        int index = 0;
        int minLen = Math.min(versionsA.length, versionsB.length);
        int diff = 0;

        // Walks the shared segments while their numeric values match; diff keeps the first
        // non-zero difference.
        while (index < minLen
                && (diff = (parseInt(versionsA[index]) - parseInt(versionsB[index]))) == 0) {
            index++;
        }

        // With an equal common prefix, the longer version wins only if a trailing segment is
        // positive; for example, 1.2 vs 1.2.0 gives 0, but 1.2 vs 1.2.1 gives -1.
        if (0 == diff) {
            for (int i = index; i < versionsA.length; i++) {
                if (parseInt(versionsA[i]) > 0) {
                    return 1;
                }
            }

            for (int i = index; i < versionsB.length; i++) {
                if (parseInt(versionsB[i]) > 0) {
                    return -1;
                }
            }

            return 0;
        } else {
            // Only the sign of diff is returned; 1.10 vs 1.9 has diff 1 and returns 1, because
            // segments compare as numbers, not as text.
            return diff <= 0 ? -1 : 1;
        }
    }

    /**
     * 将字符串格式的版本号解析为int数组
     *
     * @param version 'version' string type like '1.1.0'
     * @return int array. like `[1,1,0]`
     */
    static final int[] parseVersion(String version) {
        try {
            String[] versionStringArray = version.split("\\.");
            int[] versionNumberArray = null;
            // split never returns null, so the array gets one entry per segment, and an unparsable
            // segment becomes 0.
            if (versionStringArray != null) {
                versionNumberArray = new int[versionStringArray.length];
                for (int i = 0; i < versionStringArray.length; i++) {
                    versionNumberArray[i] = parseInt(versionStringArray[i]);
                }
            }
            return versionNumberArray;
        } catch (Exception e) {
        }
        // Reached when version is null, because split throws inside the try; the caller gets an
        // empty array.
        return new int[0];
    }

    /**将 字符串转化为int**/
    static final int parseInt(String versionCode) {
        int versionCodeValue = 0;

        try {
            // The text is parsed as a float and then truncated, so "2.9" becomes 2, while blank or
            // non-numeric text such as "beta" leaves 0.
            float codeValue = Float.parseFloat(versionCode);
            versionCodeValue = (int) codeValue;
        } catch (Exception e) {
        }

        return versionCodeValue;
    }



    /**json 字符串 转 Json对象**/
    static final JSONObject objectParser(String data) {
        if (data == null) {
            return null;
        }
        try {
            return new JSONObject(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Builds the {success, msg} object that presetTNS hands to moduleContext.success.
     */
    static final JSONObject jsParam(boolean success, String msg) {
        JSONObject json = new JSONObject();
        try {
            json.put("success", success);
            json.put("msg", msg);
        } catch (Exception e) {
        }
        return json;
    }

    static final void closeQuietly(Closeable closable) {
        if (closable != null) {
            try {
                closable.close();
            } catch (Exception e) {
            }
        }
    }

    static final void delete(File file) {
        if (file != null) {
            try {
                file.delete();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Returns false only when the descriptor sync throws; a null stream counts as success.
     */
    static final boolean syncQuietly(FileOutputStream fos) {
        if (fos != null) {
            try {
                fos.getFD().sync();
            } catch (IOException e) {
                return false;
            }
        }
        return true;
    }

    /**
     * 截取一个URL的请求资源名称
     *
     * <p/>
     * 确定当前位置
     * <ul>
     * <li>如果url中包含#，去掉#以后的字符串
     * <li>如果url中包含?，去掉?以后的字符串
     * <li>url字符串中，包含最后一个/，则提取其后的字符串
     *
     * </ul>
     * <p/>
     * 例如
     * 1. 在url地址：http://site.example/u/index.html#fav?m=1 中，返回  (index.html)
     * 2. 在url地址：http://host.example/ApCom/MDoctor/ 中，返回  (MDoctor)
     * 3. 在url地址：http://site.example/u/index.html?m=1 中，返回  (index.html)
     *
     * @param url URL地址
     * @return 返回匹配后的URL字符串
     */
    public static final String getFileName(String url){
        if (url == null) {
            return "";
        }
        //当url中包含#时，结果去掉
        if(url.indexOf("#")>0) {
            url = url.substring(0, url.indexOf("#"));
        }
        //当url中包含?时，结果去掉
        if(url.indexOf("?")>0){
            url = url.substring(0,url.indexOf("?"));
        }
        //当url地址末尾为/时，需要去掉最后的/
        if(url.endsWith("/")){
            url = url.substring(0,url.length() -1);
        }
        //当url中包含/时，取最后一个/之后的部分
        int lastSlash = url.lastIndexOf('/');
        // lastSlash > 0 means a lone leading slash is kept; for example, "/a" is returned
        // unchanged as "/a".
        if (lastSlash > 0) {
            url = url.substring(lastSlash + 1);
        }
        return url;
    }

    static final void debug(String msg) {
        Log.d("yonBuilder", msg);
    }

    static final void acw(String msg) {
        Log.d("acw", msg);
    }


}
