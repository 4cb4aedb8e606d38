/*
 * Holds the server address and the action names the app sends to it: IP is the single endpoint
 * URL, and each other string names one operation on that endpoint. Every field is public, static
 * and not final.
 */
package com.selnolin.zhonghang.net;

// 接口
public class Api {

    /**
     * IP below is built from this value once, when the class is initialized, so assigning BaseUrl
     * afterwards leaves IP unchanged.
     */
    public static String BaseUrl = "https://www.newsportal.example";

    // 接口地址：BaseUrl + /NewsInterface/PhoneApp.ashx
    public static String IP = BaseUrl + "/NewsInterface/PhoneApp.ashx";

    /**
     * From here on each value is an action name string, and most of them equal their field name.
     */
    public static String get_phonecode_new = "get_phonecode_new";

    public static String register_new = "register_new";

    public static String login_new = "login_new";


    public static String getUser = "getUser";

    public static String loginout = "loginout";
    public static String getSetUp = "getSetUp";
    public static String updatePwd = "updatePwd";

    public static String getArticle = "getArticle";

    public static String ModifyPwd = "ModifyPwd";

    public static String updateInfo = "updateInfo";

    /**
     * The value carries a "_new" suffix that the field name lacks, so refer to the field rather
     * than retyping the string.
     */
    public static String applicatinVip = "applicatinVip_new";

    public static String getVipHistory = "getVipHistory";

     public static String brandExhibition = "brandExhibition";


    public static String getNewsList = "getNewsList";

    public static String topList = "topList";

    public static String newsDetail = "newsDetail";

    public static String getCaseList = "getCaseList";

    public static String getCaseDetal = "getCaseDetal";

    public static String ProductFirst = "ProductFirst";

    public static String ProductSecond = "ProductSecond";

    public static String ProductThird = "ProductThird";

    /**
     * Like applicatinVip, the value ends in "_new" while the field name does not.
     */
    public static String submitProduct = "submitProduct_new";

    /**
     * This value also ends in "_new".
     */
    public static String submitBack = "submitBack_new";

    public static String MainSearch = "MainSearch";

    public static String loadBroad = "loadBroad";

    public static String scanDetail = "scanDetail";

    public static String loadLeft = "loadLeft";

    public static String noticeDetail = "noticeDetail";

    public static String ExhibitionList = "ExhibitionList";
    /**
     * The value differs from ExhibitionList, so the two are separate action names.
     */
    public static String ExhibitionList_V3 = "ExhibitionList_V3";

    public static String getMagazineList = "getMagazineList";

    public static String magezineDetail = "magezineDetail";

    public static String PerDetail = "PerDetail";


    public static String magezineList = "magezineList";

    public static String downLoad = "downLoad";

    public static String ExhiTextImg = "ExhiTextImg";


    public static String shareEx = "shareEx";
    public static String shareInfo = "shareInfo";
    public static String sharePdf = "sharePdf";

    public static String ExhiPdfs = "ExhiPdfs";


    public static String updateVersion = "updateVersion";

    public static String checkversion = "checkversion";

    public static String showImg = "showImg";

    /**
     * The field name and the value differ: the string sent is "huikan".
     */
    public static String isHuiKan = "huikan";

}
