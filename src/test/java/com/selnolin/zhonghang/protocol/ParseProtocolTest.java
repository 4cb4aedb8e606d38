/*
 * Checks how ParseProtocol turns server JSON into domain objects. Each test builds JSONObject or
 * JSONArray literals, calls a static parser and asserts on the fields of the result. The
 * exhibition detail parser is tested most closely. It flattens the per-section image lists under
 * imgSrc into one row list, numbers the section headers and records where each present section
 * starts in typeIndex. Malformed input is expected to fail with a JSONException rather than return
 * a partial result.
 */
package com.selnolin.zhonghang.protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.selnolin.zhonghang.domain.MeetingDetails;
import com.selnolin.zhonghang.domain.News;
import com.selnolin.zhonghang.domain.Pdf;
import com.selnolin.zhonghang.net.Api;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ParseProtocolTest {

    /**
     * A non-empty section list of two image objects, reused by every case. The last row of a
     * section is later expected to carry the second image, b.png.
     */
    private static final String TWO_IMAGES = "[{\"imgSrc\":\"a.png\"},{\"imgSrc\":\"b.png\"}]";

    @Test
    public void exhibitionDetailNumbersOnlyThePresentSections() throws Exception {
        // B and D present, the others missing: headers 1 and 2, typeIndex [0, 1, 3, 8].
        News news = ParseProtocol.parseExhibitionDetail2(new JSONObject(
                "{\"Ctitle\":\"展会\",\"imgSrc\":{\"BimgList\":" + TWO_IMAGES + ",\"DimgList\":" + TWO_IMAGES + "}}"));
        assertEquals("展会", news.title);
        assertEquals(Arrays.asList(0, 1, 3, 8), news.typeIndex);
        assertEquals(4, news.totalTypeCount);
        List<MeetingDetails> rows = news.meetingDList;
        assertEquals(4, rows.size());
        assertEquals(1, rows.get(0).index);
        assertEquals(ParseProtocol.ctitle[0], rows.get(0).cTitle);
        assertNull(rows.get(1).cTitle);
        assertEquals(2, rows.get(2).index);
        assertEquals(ParseProtocol.ctitle[2], rows.get(2).cTitle);
        assertEquals("b.png", rows.get(3).img);

        // An empty sponsor (E) list is not counted; C after it still gets header 1.
        news = ParseProtocol.parseExhibitionDetail2(new JSONObject(
                "{\"imgSrc\":{\"CimgList\":" + TWO_IMAGES + ",\"EimgList\":[]}}"));
        assertEquals(Arrays.asList(0, 2, 8), news.typeIndex);
        assertEquals(3, news.totalTypeCount);
        assertEquals(2, news.meetingDList.size());
        assertEquals(1, news.meetingDList.get(0).index);

        // Nor are empty B, C, D and H lists; E among them gets header 1.
        news = ParseProtocol.parseExhibitionDetail2(new JSONObject("{\"imgSrc\":{\"BimgList\":[],\"CimgList\":[],"
                + "\"DimgList\":[],\"EimgList\":" + TWO_IMAGES + ",\"HimgList\":[]}}"));
        assertEquals(Arrays.asList(0, 4, 8), news.typeIndex);
        assertEquals(3, news.totalTypeCount);
        assertEquals(1, news.meetingDList.get(0).index);

        // Without imgSrc the whole parse fails.
        try {
            // A missing imgSrc aborts the whole parse, so callers never receive a half-filled
            // News.
            ParseProtocol.parseExhibitionDetail2(new JSONObject("{\"Id\":\"1\"}"));
            fail("parsed a detail without imgSrc");
        } catch (JSONException expected) {
        }
    }

    @Test
    public void sectionLinksGetTheBaseUrlUnlessAbsolute() throws Exception {
        // E, F and H each give two rows: E at rows 0–1, F at rows 2–3 and H at rows 4–5. Their
        // typeIndex entries are 4, 5 and 7.
        News news = ParseProtocol.parseExhibitionDetail2(new JSONObject("{\"SponsorUrl\":\"/sponsor.html\","
                + "\"SceneUrl\":\"https://example.org/scene\",\"imgSrc\":{\"EimgList\":" + TWO_IMAGES
                + ",\"FimgList\":" + TWO_IMAGES + ",\"HimgList\":" + TWO_IMAGES + "}}"));
        List<MeetingDetails> rows = news.meetingDList;
        // Both E rows take the relative SponsorUrl with Api.BaseUrl put in front.
        assertEquals(Api.BaseUrl + "/sponsor.html", rows.get(0).clickUrl);
        assertEquals(Api.BaseUrl + "/sponsor.html", rows.get(1).clickUrl);
        assertEquals(ParseProtocol.etitle[3], rows.get(1).commonTitle);
        // An absolute SceneUrl is kept exactly as given for the F row.
        assertEquals("https://example.org/scene", rows.get(2).clickUrl);
        // dianziUrl is missing: the link is the base url alone.
        assertEquals(Api.BaseUrl, rows.get(4).clickUrl);
        assertEquals(Arrays.asList(0, 4, 5, 7, 8), news.typeIndex);
    }

    @Test
    public void listParsersReadTheirOwnKeys() throws Exception {
        // The first object holds both "id" and "Id"; the expected id "7" shows that parsePDF reads
        // the lowercase key. PdfDes becomes name and PdfName becomes url.
        List<Pdf> pdfs = ParseProtocol.parsePDF(new JSONArray(
                "[{\"id\":\"7\",\"Id\":\"8\",\"PdfDes\":\"年报\",\"PdfName\":\"/files/a.pdf\"},{\"PdfDes\":\"b\"}]"));
        assertEquals(2, pdfs.size());
        assertEquals("7", pdfs.get(0).id);
        assertEquals("年报", pdfs.get(0).name);
        assertEquals("/files/a.pdf", pdfs.get(0).url);
        // A missing PdfName yields an empty url, not null.
        assertEquals("", pdfs.get(1).url);

        News exhibition = ParseProtocol.parseExhibitionList(new JSONArray(
                "[{\"Id\":\"3\",\"Title\":\"展\",\"EnglishTilte\":\"Show\",\"SmallPic\":\"s.png\"}]")).get(0);
        // SubTitle comes from the EnglishTilte key and img from SmallPic.
        assertEquals("Show", exhibition.SubTitle);
        assertEquals("s.png", exhibition.img);

        try {
            // A single element that is not an object makes the whole list parse throw.
            ParseProtocol.parseNewsList(new JSONArray("[{\"Id\":\"1\"},\"not an object\"]"));
            fail("parsed a list with a non-object element");
        } catch (JSONException expected) {
        }
    }
}
