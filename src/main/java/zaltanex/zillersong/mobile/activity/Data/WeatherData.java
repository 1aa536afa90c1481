/*
 * Queries a public short-term forecast service for one grid point and logs a readable summary of
 * sky state, temperature and precipitation type. lookUpWeather first shifts the requested base
 * date and time to a release slot through previousDate and timeChange. It then sends a GET query
 * and reads the whole response body, including the error body when one exists. Finally it walks
 * response.body.items.item and logs one line per item. Nothing is returned; network and parse
 * failures reach the caller as IOException or JSONException.
 */
package zaltanex.zillersong.mobile.activity.Data;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 현재 날씨 데이터
 */
public class WeatherData {

    /**
     * baseDate is expected as yyyyMMdd and baseTime as a four-digit hour such as "1400"; nx and ny
     * are the grid coordinates, URL-encoded as given.
     */
    public void lookUpWeather(String baseDate, String baseTime, String nx, String ny) throws IOException, JSONException {

        StringBuilder urlBuilder = new StringBuilder("http://apis.data.go.kr/1360000/VilageFcstInfoService_2.0/getVilageFcst"); /*URL*/
        // Hours 0000 and 0100 map to the 2300 slot in timeChange, which belongs to the previous
        // day, so the date is moved back one day first.
        if ("0000".equals(baseTime) || "0100".equals(baseTime)) {
            baseDate = previousDate(baseDate);
        }
        baseTime =timeChange(baseTime);
        urlBuilder.append("?" + URLEncoder.encode("ServiceKey", "UTF-8") + "=YOUR_SERVICE_KEY"); /*Service Key*/
        urlBuilder.append("&" + URLEncoder.encode("nx","UTF-8") + "=" + URLEncoder.encode(nx, "UTF-8")); /*예보지점의 X 좌표값*/
        urlBuilder.append("&" + URLEncoder.encode("ny","UTF-8") + "=" + URLEncoder.encode(ny, "UTF-8")); /*예보지점의 Y 좌표값*/
        urlBuilder.append("&" + URLEncoder.encode("base_date","UTF-8") + "=" + URLEncoder.encode(baseDate, "UTF-8")); /*발표일자*/
        urlBuilder.append("&" + URLEncoder.encode("base_time","UTF-8") + "=" + URLEncoder.encode(baseTime, "UTF-8")); /*발표시각*/
        urlBuilder.append("&" + URLEncoder.encode("dataType","UTF-8") + "=" + URLEncoder.encode("JSON", "UTF-8")); /*타입 */

        URL url = new URL(urlBuilder.toString());
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setConnectTimeout(5000);
        conn.setReadTimeout(5000);
        conn.setRequestMethod("GET");
        conn.setRequestProperty("Content-type", "application/json");
        BufferedReader rd;
        // Codes 200 through 300 inclusive are read from the input stream. Other codes read the
        // error stream, and an error body that is not the expected JSON makes parsing below throw
        // JSONException.
        if (conn.getResponseCode() >= 200 && conn.getResponseCode() <= 300) {
            rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
        } else {
            InputStream es = conn.getErrorStream();
            // With no error body there is nothing to parse, so the connection is closed and the
            // status code is reported as an IOException.
            if (es == null) {
                int code = conn.getResponseCode();
                conn.disconnect();
                throw new IOException("HTTP " + code);
            }
            rd = new BufferedReader(new InputStreamReader(es));
        }
        StringBuilder sb = new StringBuilder();
        String line;
        // Lines are joined without separators, which is harmless for JSON. The finally block
        // closes the reader and the connection even if reading fails.
        try {
            while ((line = rd.readLine()) != null) {
                sb.append(line);
            }
        } finally {
            rd.close();
            conn.disconnect();
        }

        String output = sb.toString();
        // Each level is read as text and parsed again; a missing key at any level throws
        // JSONException.
        JSONObject jObject= new JSONObject(output);
        String response = jObject.getString("response");

        JSONObject jObject1 = new JSONObject(response);
        String body = jObject1.getString("body");

        JSONObject jObject2 = new JSONObject(body);
        String items = jObject2.getString("items");
        Log.i("ITEMS", items);

        JSONObject jObject3 = new JSONObject(items);
        JSONArray item = jObject3.getJSONArray("item");

        String category, fcstValue;
        String su = "";
        String no = "";
        String pt = "";

        // su, no and pt keep their values across items, so each logged line combines the latest
        // sky, temperature and precipitation values seen so far. It is not a summary of the
        // current item alone.
        for (int i = 0; i < item.length(); i++) {
            JSONObject k = item.getJSONObject(i);
            fcstValue = k.getString("fcstValue");
            category = k.getString("category");
            if (category.equals("SKY")) {

                if (fcstValue.equals("1")) {

                    su = "현재 날씨는 맑은 상태로";
                } else if (fcstValue.equals("2")) {

                    su = "현재 날씨는 비가 오는 상태로 ";
                } else if (fcstValue.equals("3")) {

                    su = "현재 날씨는 구름이 많은 상태로 ";
                } else if (fcstValue.equals("4")) {

                    su = "현재 날씨는 흐린 상태로 ";
                } else{
                    su="현재 날씨는 ";
                }
            }
                // Either the 3-hour or the 1-hour temperature category fills the temperature
                // sentence.
                if (category.equals("T3H")|| category.equals("T1H") ) {
                    no="기온은 "+fcstValue+"℃ 입니다.";
                }

                        // Values outside 0 through 7 leave pt unchanged from the previous item.
                        if (category.equals("PTY")) {
                    switch (fcstValue) {
                        case "0":
                            pt = "없음";
                            break;
                        case "1":
                            pt = "비";
                            break;
                        case "2":
                            pt = "비 또는 눈";
                            break;
                        case "3":
                            pt = "눈";
                            break;
                        case "4":
                            pt = "소나기";
                            break;
                        case "5":
                            pt = "빗방울";
                            break;
                        case "6":
                            pt = "빗방울눈날림";
                            break;
                        case "7":
                            pt = "눈날림";
                            break;
                    }
                }
            Log.i("WEATER_TAG", su+no+"비 상태는 "+pt+" 입니다.");
            }
        }

    /**
     * Maps an hour string to the latest release slot at or before it, for example "1000" to "0800"
     * and "1600" to "1400". "0000", "0100" and any string not listed, including non-hour values
     * like "1030", map to "2300".
     */
    public String timeChange(String curTime) {
        String tempTime="";
        switch (curTime) {
            case "0200":
            case "0300":
            case "0400":
                tempTime="0200";
                break;
            case "0500":
            case "0600":
            case "0700":
                tempTime="0500";
                break;
            case "0800":
            case "0900":
            case "1000":
                tempTime="0800";
                break;

            case "1100":
            case "1200":
            case "1300":
                tempTime="1100";
                break;
            case "1400":
            case "1500":
            case "1600":
                tempTime="1400";
                break;
            case "1700":
            case "1800":
            case "1900":
                tempTime="1700";
                break;

            case "2000":
            case "2100":
            case "2200":
                tempTime="2000";
                break;
            // The default shares the "2300" branch, so an unknown input never returns the empty
            // initial value.
            default:
            case "2300":
            case "0000":
            case "0100":
                tempTime="2300";
                break;
        }
        return tempTime;
    }

    /**
     * Expects at least eight leading digits as yyyyMMdd; shorter or non-numeric input throws from
     * substring or parseInt.
     */
    private String previousDate(String date) {
        Calendar cal = Calendar.getInstance();
        // Clearing first zeroes the time-of-day fields, so only the given date is carried into the
        // subtraction.
        cal.clear();
        // Calendar months are zero-based, hence the minus one here and the plus one when
        // formatting.
        cal.set(Integer.parseInt(date.substring(0, 4)), Integer.parseInt(date.substring(4, 6)) - 1, Integer.parseInt(date.substring(6, 8)));
        cal.add(Calendar.DATE, -1);
        // Calendar.add rolls month and year, so the first of a month becomes the last day of the
        // previous month. Locale.US keeps the digits ASCII.
        return String.format(Locale.US, "%04d%02d%02d", cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH));
    }
}
