/*
 * Converts JSON from the server into the app's domain objects: ads, news items, categories, PDF
 * and magazine entries, and exhibition detail pages. Each list parser walks a JSONArray in order,
 * reads every element as a JSONObject and copies named fields with optString, so a missing key
 * becomes an empty string while a non-object element stops the parse with JSONException. The two
 * exhibition-detail parsers also flatten the nested "imgSrc" object into one MeetingDetails list,
 * tagging the first image of each section with a bilingual title from the ctitle/etitle tables and
 * a display number. All methods are static and share no state beyond those two title arrays.
 */
package com.selnolin.zhonghang.protocol;

import android.text.TextUtils;

import com.selnolin.zhonghang.domain.Ad;
import com.selnolin.zhonghang.domain.Category;
import com.selnolin.zhonghang.domain.MeetingDetails;
import com.selnolin.zhonghang.domain.News;
import com.selnolin.zhonghang.domain.Pdf;
import com.selnolin.zhonghang.net.Api;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParseProtocol {

    /**
     * ctitle and etitle are parallel tables: position k holds the Chinese and English title of the
     * same section, so both are always read with one index. The detail parsers rely on positions 0
     * to 6 following the order of the BimgList to HimgList sections.
     */
    public static String[] ctitle = {"交通住宿", "活动议程", "会场布置", "赞助商", "现场掠影", "线上论坛", "电子会刊"};
    public static String[] etitle = {"Traffic & Accommodation", "Conference Agenda", "Floor Plan", "Sponsors", "Photo Gallery", "Online Conference", "Electronic Proceedings"};


    /**
     * Each element becomes one Ad with id from "Id" and img from "Picture". The result keeps array
     * order and is empty for an empty array.
     */
    public static List<Ad> parseAdList(JSONArray jsonArray) throws JSONException {
        List<Ad> ads = new ArrayList<Ad>();

        for (int i = 0; i < jsonArray.length(); i++) {
            Ad ad = new Ad();
            JSONObject json_ad = jsonArray.getJSONObject(i);
            ad.id = json_ad.optString("Id");
            ad.img = json_ad.optString("Picture");
            ads.add(ad);
        }
        return ads;
    }
    /**
     * Same loop as parseAdList, but img is filled from the element's "Title" field instead of
     * "Picture".
     */
    public static List<Ad> parseAdList2(JSONArray jsonArray) throws JSONException {
        List<Ad> ads = new ArrayList<Ad>();

        for (int i = 0; i < jsonArray.length(); i++) {
            Ad ad = new Ad();
            JSONObject json_ad = jsonArray.getJSONObject(i);
            ad.id = json_ad.optString("Id");
            ad.img = json_ad.optString("Title");
            ads.add(ad);
        }
        return ads;
    }
    /**
     * Each element becomes a News with title from "Title", SubTitle from the key "EnglishTilte",
     * img from "SmallPic" and date from "SysCreateTime".
     */
    public static List<News> parseExhibitionList(JSONArray jsonArray) throws JSONException {
        List<News> news = new ArrayList<News>();
        for (int i = 0; i < jsonArray.length(); i++) {
            News n = new News();
            JSONObject jo = jsonArray.getJSONObject(i);
            n.id = jo.optString("Id");
            n.title = jo.optString("Title");
            n.SubTitle = jo.optString("EnglishTilte");
            n.img = jo.optString("SmallPic");
            n.date = jo.optString("SysCreateTime");

            news.add(n);
        }
        return news;
    }
    //返回展会品牌列表
    public static List<Category> parseShowCategory(JSONArray jsonArray) throws JSONException {
        List<Category> categories = new ArrayList<Category>();
        for (int i = 0; i < jsonArray.length(); i++) {
            Category category = new Category();
            JSONObject json_category = jsonArray.getJSONObject(i);
            category.brandId = json_category.optString("brandId");
            category.brandName = json_category.optString("brandName");
            category.image=json_category.optString("image");
            categories.add(category);
        }
        return categories;
    }
    /**
     * Same shape as parseExhibitionList but with the MainTitle, SubTitle, SmallPicture and
     * PublishTime keys.
     */
    public static List<News> parseNewsList(JSONArray jsonArray) throws JSONException {
        List<News> news = new ArrayList<News>();
        for (int i = 0; i < jsonArray.length(); i++) {
            News n = new News();
            JSONObject jo = jsonArray.getJSONObject(i);
            n.id = jo.optString("Id");
            n.title = jo.optString("MainTitle");
            n.SubTitle = jo.optString("SubTitle");
            n.img = jo.optString("SmallPicture");
            n.date = jo.optString("PublishTime");

            news.add(n);
        }
        return news;
    }
    /**
     * Uses the C-prefixed keys and sets no date, so News.date keeps whatever value a new News
     * starts with.
     */
    public static List<News> parseNewsList2(JSONArray jsonArray) throws JSONException {
        List<News> news = new ArrayList<News>();
        for (int i = 0; i < jsonArray.length(); i++) {
            News n = new News();
            JSONObject jo = jsonArray.getJSONObject(i);
            n.id = jo.optString("CId");
            n.title = jo.optString("CTitle");
            n.SubTitle=jo.optString("CsubTitle");
            n.img = jo.optString("CSmallPic");

            news.add(n);
        }
        return news;
    }
    /**
     * Category id comes from "TypeId" and name from "Name". The brand fields are not set here.
     */
    public static List<Category> parseCategory(JSONArray jsonArray) throws JSONException {
        List<Category> categories = new ArrayList<Category>();
        for (int i = 0; i < jsonArray.length(); i++) {
            Category category = new Category();
            JSONObject json_category = jsonArray.getJSONObject(i);
            category.id = json_category.optString("TypeId");
            category.name = json_category.optString("Name");
            categories.add(category);
        }
        return categories;
    }

    /**
     * Field mapping is easy to misread: name comes from "PdfDes", url from "PdfName", and id from
     * lowercase "id".
     */
    public static List<Pdf> parsePDF(JSONArray jsonArray) throws JSONException {
        List<Pdf> pdfs = new ArrayList<Pdf>();
        for (int i = 0; i < jsonArray.length(); i++) {
            Pdf pdf = new Pdf();
            JSONObject json_pdf = jsonArray.getJSONObject(i);
            pdf.id = json_pdf.optString("id");
            pdf.name = json_pdf.optString("PdfDes");
            pdf.url = json_pdf.optString("PdfName");
            pdfs.add(pdf);
        }
        return pdfs;
    }
    /**
     * Same mapping as parsePDF without the id, which is never assigned.
     */
    public static List<Pdf> parsePDF2(JSONArray jsonArray) throws JSONException {
        List<Pdf> pdfs = new ArrayList<Pdf>();
        for (int i = 0; i < jsonArray.length(); i++) {
            Pdf pdf = new Pdf();
            JSONObject json_pdf = jsonArray.getJSONObject(i);
            pdf.name = json_pdf.optString("PdfDes");
            pdf.url = json_pdf.optString("PdfName");
            pdfs.add(pdf);
        }
        return pdfs;
    }
    /**
     * 将jsonObject 解析成News对象
     */
    public static News parseExhibitionDetail2(JSONObject jsonObject) throws JSONException {
        News news = new News();
        news.id = jsonObject.optString("Id");
        news.title = jsonObject.optString("Ctitle");
        news.SubTitle = jsonObject.optString("Etitle");
        news.img = jsonObject.optString("TopImg");
        news.Place = jsonObject.optString("Place");
        news.Time = jsonObject.optString("Time");
        news.CommContent = jsonObject.optString("CommContent");

        // typeIndex starts as [0] with totalTypeCount 1, and each later add is paired with one
        // increment, so typeIndex.size() always equals totalTypeCount. Example: only CimgList and
        // DimgList non-empty gives typeIndex [0,2,3,8] and totalTypeCount 4.
        news.meetingDList = new ArrayList<>();
        news.typeIndex=new ArrayList<Integer>();
        news.totalTypeCount=1;
        news.typeIndex.add(0);

        // getJSONObject throws if "imgSrc" is missing or not an object, so the whole parse fails
        // and the fields read above are lost with the News.
        JSONObject jsonObject1 = jsonObject.getJSONObject("imgSrc");
        //1、交通住宿
        boolean has = !TextUtils.isEmpty(jsonObject1.optString("BimgList"));
        // The string form is used only as a presence check, and getJSONArray then needs a real
        // array value. An empty array "[]" passes the check but adds no items, and the length test
        // below keeps it from counting as a section.
        if (has) {
            JSONArray jsonArray = jsonObject1.getJSONArray("BimgList");
            for (int i = 0; i < jsonArray.length(); i++) {
                MeetingDetails meetingDetails = new MeetingDetails();
                // meetingDList is new at this point, so this is true only for the first image.
                // Only that item carries the titles and the number; later images of the section
                // get just img.
                if ((news.meetingDList.size() == 0) && i == 0) {
                    meetingDetails.cTitle = ctitle[i];
                    meetingDetails.eTitle = etitle[i];
                    meetingDetails.index = news.totalTypeCount; //索引目的为显示版块上得序号
                }
                meetingDetails.img = jsonArray.getJSONObject(i).optString("imgSrc");
                news.meetingDList.add(meetingDetails);
            }
        }
        // The short-circuit on has stops getJSONArray from being called when the key is absent,
        // which would throw.
        if (has && jsonObject1.getJSONArray("BimgList").length() > 0) {
            news.totalTypeCount++;
            news.typeIndex.add(1);
        }

        //2、活动议程
        if (!TextUtils.isEmpty(jsonObject1.optString("CimgList"))) {
            JSONArray jsonArray = jsonObject1.getJSONArray("CimgList");
            for (int i = 0; i < jsonArray.length(); i++) {
                MeetingDetails meetingDetails = new MeetingDetails();
                // index takes the count before the increment below, so numbers follow position
                // among the present sections. Example: if BimgList is empty, the agenda's first
                // image gets index 1, not 2.
                if (i == 0) {
                    //目的为显示版块上得序号
                    meetingDetails.cTitle = ctitle[1];
                    meetingDetails.eTitle = etitle[1];
                    meetingDetails.index = news.totalTypeCount;
                }
                meetingDetails.img = jsonArray.getJSONObject(i).optString("imgSrc");
                news.meetingDList.add(meetingDetails);
            }
            if (jsonArray.length() > 0) {
                news.totalTypeCount++;
                news.typeIndex.add(2);
            }
        }
        //3、会场布置
        if (!TextUtils.isEmpty(jsonObject1.optString("DimgList"))) {
            JSONArray jsonArray = jsonObject1.getJSONArray("DimgList");
            for (int i = 0; i < jsonArray.length(); i++) {
                MeetingDetails meetingDetails = new MeetingDetails();
                if (i == 0) {
                    //目的为显示版块上得序号
                    meetingDetails.cTitle = ctitle[2];
                    meetingDetails.eTitle = etitle[2];
                    meetingDetails.index = news.totalTypeCount;
                }
                meetingDetails.img = jsonArray.getJSONObject(i).optString("imgSrc");
                news.meetingDList.add(meetingDetails);
            }
            if (jsonArray.length() > 0) {
                news.totalTypeCount++;
                news.typeIndex.add(3);
            }
        }

        //4、赞助商
        if (!TextUtils.isEmpty(jsonObject1.optString("EimgList"))) {
            // Sections 4 to 6 rebuild the array from its string with new JSONArray. This accepts
            // both a nested array and a string holding array text, whereas getJSONArray in
            // sections 1 to 3 and 7 needs a real array.
            String str = jsonObject1.optString("EimgList");
            JSONArray jsonArray = new JSONArray(str);
            // An empty array adds no items and no count, leaving the section out of typeIndex.
            if (jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject2 = jsonArray.getJSONObject(i);
                    MeetingDetails meetingDetails = new MeetingDetails();
                    if (i == 0) {
                        //目的为显示版块上得序号
                        meetingDetails.cTitle = ctitle[3];
                        meetingDetails.eTitle = etitle[3];
                        meetingDetails.index = news.totalTypeCount;
                    }
                    meetingDetails.commonTitle = etitle[3];
                    // The link comes from the top-level object, not from the image element, so
                    // every sponsor image gets the same clickUrl. A missing key gives "", which
                    // the check below turns into Api.BaseUrl alone.
                    meetingDetails.clickUrl = jsonObject.optString("SponsorUrl");    //点击跳转地址  赞助商
                    if (!meetingDetails.clickUrl.startsWith("http")) {    //判断URL是否是带Http 的地址，如果不是则加上 Api.BaseUrl
                        meetingDetails.clickUrl = Api.BaseUrl + meetingDetails.clickUrl;
                    }
                    meetingDetails.img = jsonObject2.optString("imgSrc");
                    news.meetingDList.add(meetingDetails);
                }
                news.totalTypeCount++;
                news.typeIndex.add(4);
            }
        }

        //5、现场掠影
        if (!TextUtils.isEmpty(jsonObject1.optString("FimgList"))) {
            String str = jsonObject1.optString("FimgList");
            JSONArray jsonArray = new JSONArray(str);
            if (jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject2 = jsonArray.getJSONObject(i);
                    MeetingDetails meetingDetails = new MeetingDetails();
                    if (i == 0) {
                        meetingDetails.cTitle = ctitle[4];
                        meetingDetails.eTitle = etitle[4];
                        meetingDetails.index = news.totalTypeCount;
                    }
                    meetingDetails.commonTitle = etitle[4];
                    // As with sponsors, every gallery image shares the one top-level "SceneUrl",
                    // with the same prefixing rule.
                    meetingDetails.clickUrl = jsonObject.optString("SceneUrl");  //现场掠影
                    if (!meetingDetails.clickUrl.startsWith("http")) {    //判断URL是否是带Http 的地址，如果不是则加上 Api.BaseUrl
                        meetingDetails.clickUrl = Api.BaseUrl + meetingDetails.clickUrl;
                    }
                    meetingDetails.img = jsonObject2.optString("imgSrc");
                    news.meetingDList.add(meetingDetails);
                }
                news.totalTypeCount++;
                news.typeIndex.add(5);

            }
        }

        //6、线上论坛
        if (!TextUtils.isEmpty(jsonObject1.optString("GimgList"))) {
            String str = jsonObject1.optString("GimgList");
            JSONArray jsonArray = new JSONArray(str);
            if (jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject2 = jsonArray.getJSONObject(i);
                    MeetingDetails meetingDetails = new MeetingDetails();
                    if (i == 0) {
                        meetingDetails.cTitle = ctitle[5];
                        meetingDetails.eTitle = etitle[5];
                        meetingDetails.index = news.totalTypeCount;
                    }
                    meetingDetails.commonTitle = etitle[5];
                    // Every forum image shares the top-level "ForumUrl" and is prefixed the same
                    // way when it does not start with "http".
                    meetingDetails.clickUrl = jsonObject.optString("ForumUrl");  //线上论坛
                    if (!meetingDetails.clickUrl.startsWith("http")) {    //判断URL是否是带Http 的地址，如果不是则加上 Api.BaseUrl
                        meetingDetails.clickUrl = Api.BaseUrl + meetingDetails.clickUrl;
                    }
                    meetingDetails.img = jsonObject2.optString("imgSrc");
                    news.meetingDList.add(meetingDetails);
                }
                news.totalTypeCount++;
                news.typeIndex.add(6);
            }
        }

        //7、电子会刊
        if (!TextUtils.isEmpty(jsonObject1.optString("HimgList"))) {
            JSONArray jsonArray = jsonObject1.getJSONArray("HimgList");
            for (int i = 0; i < jsonArray.length(); i++) {
                MeetingDetails meetingDetails = new MeetingDetails();
                if (i == 0) {
                    meetingDetails.cTitle = ctitle[6];
                    meetingDetails.eTitle = etitle[6];
                    meetingDetails.index = news.totalTypeCount;
                }
                // Unlike the three sections before it, this one sets no commonTitle.
                meetingDetails.clickUrl = jsonObject.optString("dianziUrl");   //电子会刊
                if (!meetingDetails.clickUrl.startsWith("http")) {    //判断URL是否是带Http 的地址，如果不是则加上 Api.BaseUrl
                    meetingDetails.clickUrl = Api.BaseUrl + meetingDetails.clickUrl;
                }
                meetingDetails.img = jsonArray.getJSONObject(i).optString("imgSrc");
                news.meetingDList.add(meetingDetails);
            }
            if (jsonArray.length() > 0) {
                news.totalTypeCount++;
                news.typeIndex.add(7);
            }
        }

        // Slot 8 is appended unconditionally after the image sections. With no images at all the
        // result is totalTypeCount 2 and typeIndex [0,8].
        news.totalTypeCount++;
        news.typeIndex.add(8);

        return news;
    }

    /**
     * 将jsonObject 解析成News对象
     */
    public static News parseExhibitionDetail(JSONObject jsonObject) throws JSONException {
        News news = new News();
        news.id = jsonObject.optString("Id");
        news.title = jsonObject.optString("Ctitle");
        news.SubTitle=jsonObject.optString("Etitle");
        news.img = jsonObject.optString("TopImg");
        news.Place = jsonObject.optString("Place");
        news.Time = jsonObject.optString("Time");
        news.CommContent=jsonObject.optString("CommContent");

        news.meetingDList = new ArrayList<>();
        // As in parseExhibitionDetail2, a missing or non-object "imgSrc" throws and aborts the
        // parse.
        JSONObject jsonObject1 = jsonObject.getJSONObject("imgSrc");
        //1、交通住宿
        if (!TextUtils.isEmpty(jsonObject1.optString("BimgList"))) {
            JSONArray jsonArray = jsonObject1.getJSONArray("BimgList");
            for (int i = 0; i < jsonArray.length(); i++) {
                MeetingDetails meetingDetails = new MeetingDetails();
                // The list is still empty at the first image, so the titles and index 1 go only on
                // item 0.
                if ((news.meetingDList.size() == 0) && i == 0) {
                    meetingDetails.cTitle = ctitle[0];
                    meetingDetails.eTitle = etitle[0];
                    meetingDetails.index = 1; //索引目的为显示版块上得序号
                }
                meetingDetails.img = jsonArray.getJSONObject(i).optString("imgSrc");// 图片
                news.meetingDList.add(meetingDetails);
            }
        } else {
            // Nothing has been added to meetingDList yet, so this test always passes and a missing
            // BimgList always yields one placeholder.
            if (news.meetingDList.size() == 0) {
                MeetingDetails meetingDetails = new MeetingDetails();
                meetingDetails.cTitle = ctitle[0];
                meetingDetails.eTitle = etitle[0];
                meetingDetails.index = 1;         // 目的为显示版块上的序号
                meetingDetails.img = "";           // 图片
                news.meetingDList.add(meetingDetails);
            }
        }
        //2、活动议程
        news.totalTypeCount++;
        // The counter is bumped once before each of sections 2 and 3, whether or not they have
        // images. Its starting value is not set in this method but comes from News.
        if (!TextUtils.isEmpty(jsonObject1.optString("CimgList"))) {
            JSONArray jsonArray = jsonObject1.getJSONArray("CimgList");
            for (int i = 0; i < jsonArray.length(); i++) {
                MeetingDetails meetingDetails = new MeetingDetails();
                if (i == 0) {
                    meetingDetails.cTitle = ctitle[1];
                    meetingDetails.eTitle = etitle[1];
                    meetingDetails.index = 2; //目的为显示版块上得序号
                }
                meetingDetails.img = jsonArray.getJSONObject(i).optString("imgSrc");// 图片
                news.meetingDList.add(meetingDetails);
            }
        } else {
            // With the key absent or empty, one untitled-image placeholder keeps the agenda
            // section visible with its fixed number 2.
            MeetingDetails meetingDetails = new MeetingDetails();
            meetingDetails.cTitle = ctitle[1];
            meetingDetails.eTitle = etitle[1];
            meetingDetails.index = 2;         // 目的为显示版块上的序号
            meetingDetails.img = "";           // 图片
            news.meetingDList.add(meetingDetails);
        }
        //3、会场布置
        news.totalTypeCount++;
        if (!TextUtils.isEmpty(jsonObject1.optString("DimgList"))) {
            JSONArray jsonArray = jsonObject1.getJSONArray("DimgList");
            for (int i = 0; i < jsonArray.length(); i++) {
                MeetingDetails meetingDetails = new MeetingDetails();
                if (i == 0) {
                    meetingDetails.cTitle = ctitle[2];
                    meetingDetails.eTitle = etitle[2];
                    meetingDetails.index = 3; //目的为显示版块上得序号
                }
                meetingDetails.img = jsonArray.getJSONObject(i).optString("imgSrc");// 图片
                news.meetingDList.add(meetingDetails);
            }
        } else {
            // Placeholder for the floor-plan section, numbered 3, added the same way when DimgList
            // is missing or empty.
            MeetingDetails meetingDetails = new MeetingDetails();
            meetingDetails.cTitle = ctitle[2];
            meetingDetails.eTitle = etitle[2];
            meetingDetails.index = 3;         // 目的为显示版块上的序号
            meetingDetails.img = "";           // 图片
            news.meetingDList.add(meetingDetails);
        }
        return news;
    }

    /**
     * Each element gives a Pdf with id from "MagId", img from "SmallPic" and name from "MagName".
     * The wildcard return type still lets callers addAll the result into a List<Pdf>.
     */
    public static Collection<? extends Pdf> parseMagazineList(JSONArray jsonArray) throws JSONException {
        List<Pdf> pdfs = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            Pdf pdf = new Pdf();
            JSONObject json_pdf = jsonArray.getJSONObject(i);
            pdf.id = json_pdf.optString("MagId");
            pdf.img = json_pdf.optString("SmallPic");
            pdf.name = json_pdf.optString("MagName");
            pdfs.add(pdf);
        }
        return pdfs;

    }

    /**
     * Uses the Per-prefixed keys: id from "PerId", img from "PerPic", name from "Title", plus the
     * PerDes text.
     */
    public static Collection<? extends Pdf> parseMagazineQList(JSONArray jsonArray) throws JSONException {
        List<Pdf> pdfs = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            Pdf pdf = new Pdf();
            JSONObject json_pdf = jsonArray.getJSONObject(i);
            pdf.id = json_pdf.optString("PerId");
            pdf.img = json_pdf.optString("PerPic");
            pdf.name = json_pdf.optString("Title");
            pdf.PerDes=json_pdf.optString("PerDes");
            pdfs.add(pdf);
        }
        return pdfs;

    }

    /**
     * Only the first element is read, and any further elements are ignored. An empty array makes
     * getJSONObject(0) fail with JSONException. The download link goes to downurl from the "Pdf"
     * key, while url is left unset.
     */
    public static Pdf parseMagazineDetail(JSONArray jsonArray) throws JSONException {
        Pdf pdf = new Pdf();
        JSONObject json_pdf = jsonArray.getJSONObject(0);
        pdf.img = json_pdf.optString("SmallPic");
        pdf.name = json_pdf.optString("Title");
        pdf.PerDes = json_pdf.optString("Des");
        pdf.Lan = json_pdf.optString("Lan");
        pdf.Cycle = json_pdf.optString("Cycle");
        pdf.Press = json_pdf.optString("Press");
        pdf.Time = json_pdf.optString("Time");
        pdf.Host = json_pdf.optString("Host");
        pdf.Content = json_pdf.optString("Content");
        pdf.downurl = json_pdf.optString("Pdf");
        return pdf;

    }
}
