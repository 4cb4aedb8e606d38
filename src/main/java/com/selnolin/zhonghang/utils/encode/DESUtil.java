package com.selnolin.zhonghang.utils.encode;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DESUtil {

    /**
     * DES 密钥，MyApplication 启动时设为当天日期（getDate）
     */
    public static String DESKEY;

    /**
     * 当天日期，如 "20240131"，正好 8 个字符，可作 DES 密钥
     */
    public static String getDate() {
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
    }

}
