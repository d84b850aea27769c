package com.ralravel.assistant;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Message;
import android.view.Display;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.ralravel.app.constant.LesConst;
import com.ralravel.util.Configuration;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LesDealer {

	/**
	 * SimpleDateFormat patterns; formatDefault is the one used when formatDate, formatString or
	 * the two-argument deformat receive a null format.
	 */
	public static final String formatDefault = "yyyy-MM-dd HH:mm:ss";
	public static final String formatYmdhm = "yyyy-MM-dd HH:mm";
	public static final String formatYmd = "yyyy-MM-dd";
	public static final String formatYmdNoHL = "yyyyMMdd";
	public static final String formatMdySlash = "MM/dd/yyyy";
	public static final String formatYmdhmSlash = "yyyy/MM/dd HH:mm";

	public static Map<String, String> ALCOHOL = null;
	public static Map<String, String> MEALS_SERVED = null;
	public static Map<String, String> MUSIC = null;
	public static Map<String, String> PARKING = null;
	public static Map<String, String> SMOKING = null;
	public static Map<String, String> WIFI = null;
	public static Map<String, String> addiPropertyText = null;
	public static Map<String, String> generalFeatures = null;
	public static Map<String, LinkedHashMap<String, String>> noGeneralFeatures = null;
	/**
	 * Sunday-first, so DAY_OF_WEEK minus one indexes it, unlike the Monday-first codes used by
	 * getWeekday and getWeekdayIndex.
	 */
	public static String[] weekDays = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};

	/**
	 * Averages the sum over the count and rounds to a whole or half star, returned as text. With
	 * no reviews the average stays 0 and the result is "0.0".
	 */
	public static String parseStar(double ratingSum, int reviewCount) {
		double star = 0;
		if (reviewCount > 0) {
			star = ratingSum / reviewCount;
		}
		// DecimalFormat rounds to one decimal first. The branches below then read the tenths digit
		// at index 2, which assumes a single integer digit, so ratings must be below 10.
		DecimalFormat df = new DecimalFormat("0.0");
		String starFormatted = df.format(star);
		// A tenths digit of exactly 5 keeps the half star. Example: sum 17.5 over 5 reviews gives
		// 3.5 and returns "3.5".
		if (starFormatted != null
				&& toIntValue(starFormatted.charAt(2)) == 5) {
			return starFormatted;
		} else if (starFormatted != null
				&& toIntValue(starFormatted.charAt(2)) > 5) {
			// Above 5 rounds up to the next whole star, so 3.7 becomes "4.0". Below 5, the else
			// branch drops the tenths, so 3.4 becomes "3.0".
			return (toIntValue(starFormatted.charAt(0)) + 1) + ".0";
		} else {
			return starFormatted.charAt(0) + ".0";
		}

	}
	/**
	 * Applies the same half-star rounding as the two-argument form to a ready-made rating. For
	 * example, 4.6 returns "5.0" and 4.5 returns "4.5".
	 */
	public static String parseStar(double rating) {
		DecimalFormat df = new DecimalFormat("0.0");
		String starFormatted = df.format(rating);
		if (starFormatted != null
				&& toIntValue(starFormatted.charAt(2)) == 5) {
			return starFormatted;
		} else if (starFormatted != null
				&& toIntValue(starFormatted.charAt(2)) > 5) {
			return (toIntValue(starFormatted.charAt(0)) + 1) + ".0";
		} else {
			return starFormatted.charAt(0) + ".0";
		}

	}
	/**
	 * Maps an average rating to an image resource name using the same rounding as parseStar. For
	 * example, 2.5 gives bigger_stars_2_half, 3.8 gives bigger_stars_4 and 3.2 gives
	 * bigger_stars_3.
	 */
	public static String parseBiggerStarImg(double ratingSum, int reviewCount) {
		double star = 0;
		String bigStarsImgName = "";
		if (reviewCount > 0) {
			star = ratingSum / reviewCount;
		}
		if (("" + star).indexOf(".") != -1) {
			DecimalFormat df = new DecimalFormat("0.0");
			String starFormatted = df.format(star);

			// A bare half star (0.5) is lifted to one full star, since the names below would
			// otherwise yield bigger_stars_0_half.
			if (starFormatted != null
					&& toIntValue(starFormatted.charAt(2)) == 5
					&& toIntValue(starFormatted.charAt(0)) == 0) {
				bigStarsImgName = "bigger_stars_1";
			} else if (starFormatted != null
					&& toIntValue(starFormatted.charAt(2)) == 5) {
				bigStarsImgName = "bigger_stars_" + starFormatted.charAt(0)
						+ "_half";
			} else if (starFormatted != null
					&& toIntValue(starFormatted.charAt(2)) > 5) {
				bigStarsImgName = "bigger_stars_"
						+ (toIntValue(starFormatted.charAt(0)) + 1);
			} else {
				bigStarsImgName = "bigger_stars_" + starFormatted.charAt(0);
			}
		} else {
			bigStarsImgName = "bigger_stars_" + star;
		}

		return bigStarsImgName;
	}

	/**
	 * Same rounding and naming rules as parseBiggerStarImg, with the big_stars_ prefix. An average
	 * of 0.5 gives big_stars_1 and 0 gives big_stars_0.
	 */
	public static String parseBigStarImg(double ratingSum, int reviewCount) {
		double star = 0;
		String bigStarsImgName = "";
		if (reviewCount > 0) {
			star = ratingSum / reviewCount;
		}
		if (("" + star).indexOf(".") != -1) {
			DecimalFormat df = new DecimalFormat("0.0");
			String starFormatted = df.format(star);

			if (starFormatted != null
					&& toIntValue(starFormatted.charAt(2)) == 5
					&& toIntValue(starFormatted.charAt(0)) == 0) {
				bigStarsImgName = "big_stars_1";
			} else if (starFormatted != null
					&& toIntValue(starFormatted.charAt(2)) == 5) {
				bigStarsImgName = "big_stars_" + starFormatted.charAt(0)
						+ "_half";
			} else if (starFormatted != null
					&& toIntValue(starFormatted.charAt(2)) > 5) {
				bigStarsImgName = "big_stars_"
						+ (toIntValue(starFormatted.charAt(0)) + 1);
			} else {
				bigStarsImgName = "big_stars_" + starFormatted.charAt(0);
			}
		} else {
			bigStarsImgName = "big_stars_" + star;
		}

		return bigStarsImgName;
	}
	/**
	 * Same rounding and naming rules as parseBiggerStarImg, with the small_stars_ prefix. For
	 * example, 4.5 gives small_stars_4_half.
	 */
	public static String parseSmallStarImg(double ratingSum, int reviewCount) {
		double star = 0;
		String smallStarsImgName = "";
		if (reviewCount > 0) {
			star = ratingSum / reviewCount;
		}
		if (("" + star).indexOf(".") != -1) {
			DecimalFormat df = new DecimalFormat("0.0");
			String starFormatted = df.format(star);

			if (starFormatted != null
					&& toIntValue(starFormatted.charAt(2)) == 5
					&& toIntValue(starFormatted.charAt(0)) == 0) {
				smallStarsImgName = "small_stars_1";
			} else if (starFormatted != null
					&& toIntValue(starFormatted.charAt(2)) == 5) {
				smallStarsImgName = "small_stars_" + starFormatted.charAt(0)
						+ "_half";
			} else if (starFormatted != null
					&& toIntValue(starFormatted.charAt(2)) > 5) {
				smallStarsImgName = "small_stars_"
						+ (toIntValue(starFormatted.charAt(0)) + 1);
			} else {
				smallStarsImgName = "small_stars_" + starFormatted.charAt(0);
			}
		} else {
			smallStarsImgName = "small_stars_" + star;
		}

		return smallStarsImgName;
	}

	/**
	 * Integer division gives whole stars, and a remainder above half the base adds 0.5. Example:
	 * 18 over base 5 gives 3 with remainder 3 > 2, so 3.5; 17 over 5 leaves remainder 2, so 3.0. A
	 * base of zero throws ArithmeticException.
	 */
	public static float calculateStar(int starSum, int base) {
		float star = (float) (starSum / base);
		int left = starSum % base;
		if (left != 0 && left > (base / 2)) {
			star = (float) (star + 0.5);
		}
		return star;
	}

	/**
	 * Each BR_TAG occurrence counts as one character when measuring, so markup line breaks do not
	 * inflate the length. Null text never exceeds.
	 */
	public static boolean wordsExceed(String detail, int maxWords) {
		boolean exceed = false;
		if (detail != null) {
			String detailReplaced = detail.replaceAll(LesConst.BR_TAG, " ");
			if (detailReplaced.length() > maxWords) {
				exceed = true;
			}
		}

		return exceed;
	}

	/**
	 * The length test uses the tag-collapsed text, while the cut at maxWords and the appended
	 * "..." apply to the original string. Null is returned unchanged.
	 */
	public static String shortWords(String detail, int maxWords) {

		if (detail != null) {
			String detailReplaced = detail.replaceAll(LesConst.BR_TAG, " ");
			if (detailReplaced.length() > maxWords) {
				detail = detail.substring(0, maxWords) + "...";
			}
		}

		return detail;
	}

	/**
	 * Ceiling division of items into rows. For example, 7 items in 3 columns gives 3 rows and 6
	 * items gives 2. A colsCount of zero throws ArithmeticException.
	 */
	public static int calRowSize(int size, int colsCount) {
		int rowSize = 0;
		int left = size % colsCount;
		if (left == 0) {
			rowSize = size / colsCount;
		} else {
			rowSize = size / colsCount + 1;
		}
		return rowSize;
	}

	/**
	 * Relative age of a "yyyy-MM-dd HH:mm:ss" timestamp. Under a minute it shows seconds, under an
	 * hour minutes, and under a day hours; beyond that it shows the date as MM/dd/yyyy. An
	 * unparseable date returns "".
	 */
	public static String postTime(String date) {
		String postTime = "";
		try {

			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

			// The current time is formatted and parsed back through the same pattern, so both ends
			// are truncated to whole seconds before subtracting.
			String systemTime = sdf.format(new Date()).toString();
			Date begin = sdf.parse(date);
			Date end = sdf.parse(systemTime);

			// 除以1000是为了转换成秒
			long secondsAway = (end.getTime() - begin.getTime()) / 1000;
			// A timestamp in the future gives a negative difference and so lands in this seconds
			// branch. Example: 9000 seconds becomes 150 minutes, then 2 hours, so "2 小时前".
			if (secondsAway < 60) {
				postTime = secondsAway + " 秒前";
			} else {
				long minutesAway = secondsAway / 60;
				if (minutesAway < 60) {
					postTime = minutesAway + " 分钟前";
				} else {
					long hoursAway = minutesAway / 60;
					if (hoursAway < 24) {
						postTime =  hoursAway + " 小时前";
					} else {
						Date dat = sdf.parse(date);
						SimpleDateFormat sdf1 = new SimpleDateFormat(formatMdySlash);
						postTime = sdf1.format(dat);
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return postTime;

	}

	public static String rowCss(int i) {
		String css = "";
		if (i / 2 == 0) {
			css = "oddRow";
		} else {
			css = "";
		}
		return css;
	}

	/**
	 * Alternates left and right cells by index parity. A negative odd index has remainder -1, so
	 * it also gets rightItem.
	 */
	public static String columnCss(int i) {
		String css = "";
		if (i % 2 == 0) {
			css = "leftItem";
		} else {
			css = "rightItem";
		}
		return css;
	}

	/**
	 * The hours string is a comma-separated list of day-start-end entries. This returns the label
	 * for the start hour of the first entry. Example: "7-9-21,8-10-22" gives "9:00 am".
	 */
	public static String orderStartAt(String hours) {
		if (hours == null) {
			return "";
		}
		if (hoursDesc == null) {
			fillHoursDesc();
		}

		// Only a string containing a comma is looked up, so a single entry with no comma returns
		// "". A start hour missing from the table yields null from the Hashtable.
		if (hours.indexOf(",") != -1) {
			try {
				String[] bizHours = hours.split(",");
				return hoursDesc.get(bizHours[0].split("-")[1]);

			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return "";

	}
	/**
	 * Keys are hour values as strings, with ".5" for the half hour, running 0 to 23.5. Lookups
	 * must match this exact text, so "9.0" or "09" find nothing.
	 */
	private static void fillHoursDesc() {
		hoursDesc = new Hashtable<String, String>();
		hoursDesc.put("6", "6:00 am");
		hoursDesc.put("6.5", "6:30 am");
		hoursDesc.put("7", "7:00 am");
		hoursDesc.put("7.5", "7:30 am");
		hoursDesc.put("8", "8:00 am");
		hoursDesc.put("8.5", "8:30 am");
		hoursDesc.put("9", "9:00 am");
		hoursDesc.put("9.5", "9:30 am");
		hoursDesc.put("10", "10:00 am");
		hoursDesc.put("10.5", "10:30 am");
		hoursDesc.put("11", "11:00 am");
		hoursDesc.put("11.5", "11:30 am");
		hoursDesc.put("12", "12:00 pm");
		hoursDesc.put("12.5", "12:30 pm");
		hoursDesc.put("13", "1:00 pm");
		hoursDesc.put("13.5", "1:30 pm");
		hoursDesc.put("14", "2:00 pm");
		hoursDesc.put("14.5", "2:30 pm");
		hoursDesc.put("15", "3:00 pm");
		hoursDesc.put("15.5", "3:30 pm");
		hoursDesc.put("16", "4:00 pm");
		hoursDesc.put("16.5", "4:30 pm");
		hoursDesc.put("17", "5:00 pm");
		hoursDesc.put("17.5", "5:30 pm");
		hoursDesc.put("18", "6:00 pm");
		hoursDesc.put("18.5", "6:30 pm");
		hoursDesc.put("19", "7:00 pm");
		hoursDesc.put("19.5", "7:30 pm");
		hoursDesc.put("20", "8:00 pm");
		hoursDesc.put("20.5", "8:30 pm");
		hoursDesc.put("21", "9:00 pm");
		hoursDesc.put("21.5", "9:30 pm");
		hoursDesc.put("22", "10:00 pm");
		hoursDesc.put("22.5", "10:30 pm");
		hoursDesc.put("23", "11:00 pm");
		hoursDesc.put("23.5", "11:30 pm");
		hoursDesc.put("0", "12:00 am");
		hoursDesc.put("0.5", "12:30 am");
		hoursDesc.put("1", "1:00 am");
		hoursDesc.put("1.5", "1:30 am");
		hoursDesc.put("2", "2:00 am");
		hoursDesc.put("2.5", "2:30 am");
		hoursDesc.put("3", "3:00 am");
		hoursDesc.put("3.5", "3:30 am");
		hoursDesc.put("4", "4:00 am");
		hoursDesc.put("4.5", "4:30 am");
		hoursDesc.put("5", "5:00 am");
		hoursDesc.put("5.5", "5:30 am");

	}
	/**
	 * Filled on first use by whichever of orderStartAt, getHourText, getBizHours or getHoursToday
	 * runs first.
	 */
	static Hashtable<String, String> hoursDesc = null;

	/**
	 * Unlike a direct hoursDesc lookup, an unknown hour code yields "" rather than null.
	 */
	public static String getHourText(String hour) {
		String hourText = "";
		if (hoursDesc == null) {
			fillHoursDesc();
		}
		if (hoursDesc.containsKey(hour)) {
			hourText = hoursDesc.get(hour);
		}

		return hourText;
	}

	/**
	 * True when any entry's day code covers today's Monday-first index. Example: on a Saturday
	 * (index "5"), "7-9-21" is Monday to Friday and misses, but "8-10-22" covers it. A null string
	 * or malformed entry gives false.
	 */
	public static boolean orderTakingToday(String hours) {
		if (hours != null) {
			try {
				Calendar ca = Calendar.getInstance();// 得到一个Calendar的实例

				int weekday = ca.get(Calendar.DAY_OF_WEEK);// 获取星期几
				String weekdayIndex = getWeekdayIndex(weekday);
				String[] bizHours = hours.split(",");
				for (int i = 0; i < bizHours.length; i++) {
					if (dayCodeCovers(bizHours[i].split("-")[0], weekdayIndex))
						return true;
				}

			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return false;
	}
	
	/**
	 * Range codes match the labels in getWeekday: 7 is Monday–Friday, 8 Saturday–Sunday, 9
	 * Monday–Saturday, 10 every day, 11 Sunday–Thursday, 12 Friday–Saturday, 13 Monday–Thursday,
	 * 14 Friday–Sunday and 15 Tuesday–Sunday. getHoursToday repeats this table inline, so a change
	 * must be made in both places.
	 */
	private static boolean dayCodeCovers(String day, String dayIndex) {
		int d = toIntValue(dayIndex);
		if (day.equals(dayIndex)) return true;
		if (day.equals("7")) return d >= 0 && d < 5;
		if (day.equals("8")) return d >= 5 && d < 7;
		if (day.equals("9")) return d >= 0 && d < 6;
		if (day.equals("10")) return d >= 0 && d < 7;
		// Sunday is index 6, so this range wraps: index 6 plus indexes 0 to 3.
		if (day.equals("11")) return d == 6 || (d >= 0 && d < 4);
		if (day.equals("12")) return d >= 4 && d < 6;
		if (day.equals("13")) return d >= 0 && d < 4;
		if (day.equals("14")) return d >= 4 && d < 7;
		if (day.equals("15")) return d >= 1 && d < 7;
		return false;
	}

	/**
	 * Removes a single trailing c if present; one earlier occurrence is kept. Example: ("a,b,,",
	 * ',') gives "a,b,". Null or empty input gives "".
	 */
	public static String cutLastChar(String param,char c) {
		String result = "";
		if ( param != null && !param.equals("") ) {
			if ( param.charAt(param.length() - 1) == c ) {
				result = param.substring(0, param.length() - 1 );
			} else {
				result = param;
			}
		}
		return result;
	}
	
	public static String checkboxChecked(boolean checked) {
		String checkedText = "";
		if (checked) {
			checkedText = "checked=\"checked\"";
		}
		return checkedText;
	}
	
	/**
	 * Yields the HTML selected attribute only when param equals value; a null param never matches.
	 */
	public static String optionSelected(String value, String param) {
		String selectedText = "";
		if (param != null && param.equals(value)) { 
			selectedText = "selected=\"selected\"";
		}
		return selectedText;
	}
	
	/**
	 * Appends key=value pairs to the link, skipping pairs with a null key or value and keys listed
	 * in excludes. The values array must be at least as long as keys. Values are appended as
	 * given, without encoding.
	 */
	public static String addLinkParams(String link, String[] keys, String[] values, String[] excludes) {
		if (link == null || keys == null || values == null) {
			return null;
		}
		StringBuffer result = new StringBuffer(link);
		for (int i = 0; i < keys.length; i++) {
			String key = keys[i];
			String value = values[i];
			
			if (key == null || value == null) {
				continue;
			}
			
			boolean shouldAdd = true;
			if (excludes != null) {
				for (int ex = 0; ex < excludes.length; ex++) {
					if (key.equals(excludes[ex])) {
						shouldAdd = false;
						break;
					}
				}
			}

			if (shouldAdd) {
				// The first pair uses "?" unless the link already has one. Example: "/list" with
				// keys a, b, values 1, 2 and b excluded gives "/list?a=1".
				if (result.indexOf("?") == -1) {
					result.append("?").append(key).append("=").append(value);
				} else {
					result.append("&").append(key).append("=").append(value);
				}
			}
		}
		return result.toString();
	}
	
	public static boolean tabSelected(String param1 ,String param2 ) {
		if (!isNullOrEmpty( param1 ) && !isNullOrEmpty( param2 )) {
			if (param1.equals(param2)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Joins the parts as year-month-day, skipping null parts. A missing day still leaves the dash
	 * written after the month.
	 */
	public static String getBirthday(String month, String day, String year) {
		StringBuffer birthday = new StringBuffer();
		if (year != null) {
			birthday.append(year).append("-");
		}
		if (month != null) {
			birthday.append(month).append("-");
		}
		if (day != null) {
			birthday.append(day);
		}
		return birthday.toString();
	}

	/**
	 * Splits on dashes, the inverse of getBirthday. A string without any dash gives null, not a
	 * one-element array.
	 */
	public static String[] getBirthdayItems(String birthday) {
		if (birthday != null && birthday.indexOf("-") != -1) {
			return birthday.split("-");
		} else {
			return null;
		}
	}

	/**
	 * Takes the text before the first comma, or the whole string when there is none. Null gives
	 * "".
	 */
	public static String splitCity(String location) {
		String city = "";
		if (location != null) {
			if (location.indexOf(",") != -1) {
				city = location.split(",")[0];
			} else {
				city = location;
			}
		}
		return city;
	}

	/**
	 * Takes the second comma-separated piece. A string ending in its only comma splits into one
	 * piece, so index 1 throws ArrayIndexOutOfBoundsException.
	 */
	public static String splitCounty(String location) {
		String county = "";
		if (location != null) {
			if (location.indexOf(",") != -1) {
				county = location.split(",")[1];
			}
		}
		return county;
	}

	/**
	 * Average per item to one decimal, using DecimalFormat's half-even rounding. A count of zero
	 * gives "0.0", and 10 over 3 gives "3.3".
	 */
	public static String calculatePrice(double total, int count) {
		double average = 0;
		if (count > 0) {
			average = total / count;
		}
		DecimalFormat df = new DecimalFormat("0.0");
		
		return df.format(average);
	}
	public static String calculatePrice(double price) {
		
		DecimalFormat df = new DecimalFormat("0.0");
		
		return df.format(price);
	}
	
	/**
	 * Any value that does not parse as an int counts as zero, so "3.5" or null is hidden as well
	 * as 0 and negatives.
	 */
	public static String numberHidden(Object number) {
		String hidden = "";
		if ( toIntValue(number) <= 0 ) {
			hidden = "hidden";
		}
		return hidden;
	}

	public static String joinTime(String date, String hour, String minute,
			String second) {

		return date + " " + hour + ":" + minute + ":" + second;
	}
	public static String calculate(double number) {
		NumberFormat formatter = new DecimalFormat("0.0");
		return formatter.format(number); 
	}
	public static String calculate2(double number) {
		NumberFormat formatter = new DecimalFormat("0.00");
		return formatter.format(number); 
	}
	/**
	 * Compares against the four municipality names. A null city throws NullPointerException.
	 */
	public static boolean isMunicipality(String city ) {
		return city.equals( "北京") || city.equals( "上海") || city.equals( "天津") || city.equals( "重庆");
	}

	/**
	 * Point tiers by amount, each range excluding its lower bound: up to 15 gives 1, up to 50
	 * gives 2, up to 100 gives 3, up to 500 gives 4, and above that 5. Zero or negative gives 0,
	 * and 15.01 gives 2.
	 */
	public static int getPoints(double totalAmount) {
		if ( 0.0 < totalAmount && totalAmount <= 15.0 ) {
			return 1;
		} else if ( 15.0 < totalAmount && totalAmount <= 50.0 ) {
			return 2;
		} else if ( 50.0 < totalAmount && totalAmount <= 100.0 ) {
			return 3;
		} else if ( 100.0 < totalAmount && totalAmount <= 500.0 ) {
			return 4;
		} else if ( 500.0 < totalAmount ) {
			return 5;
		}
		return 0;
	}
	/**
	 * Maps day codes to names. Codes 0–6 are single days, Monday first, and codes 7–15 are the day
	 * ranges tested in dayCodeCovers. The map is built on first call to getWeekday, and an unknown
	 * code returns null.
	 */
	public static Hashtable<String,String> weekdays = null;
	public static String getWeekday(String index) {
		if ( weekdays == null) {
			weekdays = new Hashtable<String,String>();
			weekdays.put("0", "周一");
			weekdays.put("1", "周二");
			weekdays.put("2", "周三");
			weekdays.put("3", "周四");
			weekdays.put("4", "周五");
			weekdays.put("5", "周六");
			weekdays.put("6", "周日");
			//连续日
			weekdays.put("7", "周一至周五");
			weekdays.put("8", "周六至周日");
			weekdays.put("9", "周一至周六");
			weekdays.put("10", "周一至周日");
			
			weekdays.put("11", "周日至周四");
			weekdays.put("12", "周五至周六");
			weekdays.put("13", "周一至周四");
			weekdays.put("14", "周五至周日");
			weekdays.put("15", "周二至周日");
		}
		return weekdays.get(index);
	}
	/**
	 * Converts Calendar.DAY_OF_WEEK (Sunday 1 to Saturday 7) to the Monday-first code used in
	 * hours strings. Sunday becomes "6" and Monday "0". Values outside 1–7 give "".
	 */
	public static String getWeekdayIndex(int weekday) {
		String index = "";
		if ( weekday == 1) {
			index = "6";
		} else if ( weekday == 2) {
			index = "0";
		} else if ( weekday == 3) {
			index = "1";
		} else if ( weekday == 4) {
			index = "2";
		} else if ( weekday == 5) {
			index = "3";
		} else if ( weekday == 6) {
			index = "4";
		} else if ( weekday == 7) {
			index = "5";
		} 
		return index;
	}
	

	
	public static String getMessStatus(int status) {
		if ( status == LesConst.UN_READ ) {
			return "未读";
		} else if ( status == LesConst.READ ) {
			return "已读";
		} 
		return "";
	}
	
	public static boolean isYes(int value) {
		boolean result = false;
		if ( value == LesConst.YES ) {
			result = true;
		}
		return result;
	}
	/**
	 * Both maps are filled together by whichever of getLabelId or getLabel runs first, keyed off
	 * LABEL_ID_MAP still being null.
	 */
	private static Map<String ,String> LABEL_ID_MAP = null;
	private static Map<String ,String> ID_LABEL_MAP = null;
	/**
	 * Paired by position with the comma-separated "label_ids" configuration value, which therefore
	 * needs at least three ids.
	 */
	private static String[] labels = {"默认标签","即将体验的","即将评论的"};
	
	public static String getLabelId(String label) {
		if ( LABEL_ID_MAP == null ) {
			LABEL_ID_MAP = new HashMap<String ,String>();
			ID_LABEL_MAP = new HashMap<String ,String>();
			String[] labelIds = Configuration.getString("label_ids").split(",");
			for (int i = 0; i < labels.length; i++) {
				LABEL_ID_MAP.put(labels[i], labelIds[i]);
				ID_LABEL_MAP.put(labelIds[i], labels[i]);
			}
		}
		return LABEL_ID_MAP.get(label);
	}
	public static String getLabel(String labelId) {
		if ( LABEL_ID_MAP == null ) {
			LABEL_ID_MAP = new HashMap<String ,String>();
			ID_LABEL_MAP = new HashMap<String ,String>();
			String[] labelIds = Configuration.getString("label_ids").split(",");
			for (int i = 0; i < labels.length; i++) {
				LABEL_ID_MAP.put(labels[i], labelIds[i]);
				ID_LABEL_MAP.put(labelIds[i], labels[i]);
			}
		}
		return ID_LABEL_MAP.get(labelId);
	}
	
	/**
	 * Gives "City, Province", or just the city when both names are the same, as for a
	 * municipality. A null province throws NullPointerException.
	 */
	public static String catCityProvince( String cityName ,String provinceName ) {
		StringBuffer loc = new StringBuffer(cityName );
		if ( provinceName.equals( cityName ) ) {
			return loc.toString();
		}
		return loc.append(", ").append( provinceName ).toString();
	}
	
	/**
	 * Builds the "(WxH)" size tag that the parsePhotoRandomPixel and getPhoto helpers read back
	 * out of a photo name.
	 */
	public static String catPhotoRadioPixelPart(int newWidth, int newHeight) {
		return "(" + newWidth + "x" + newHeight + ")";
	}
	/**
	 * Reads between the first "(" and the first ")" and splits on "x". Example: "p(640x480).jpg"
	 * gives ["640", "480"]. The "x" test covers the whole name, not just the bracketed part.
	 */
	public static String[] parsePhotoRandomPixelPart( String photoRandom ) {
		String[] ss = null;
		if ( photoRandom.indexOf("(") != -1 && photoRandom.indexOf(")") != -1 && photoRandom.indexOf("x") != -1 ) {
			int start = photoRandom.indexOf("(") + 1 ; 
			int end = photoRandom.indexOf(")");
			ss = photoRandom.substring( start , end ).split("x");
		} 
		return ss;
	}
	
	public static String parsePhotoRandomPixelWidth( String photoRandom ) {
		String[] wh = parsePhotoRandomPixelPart( photoRandom );
		if ( wh != null && wh.length != 0 ) {
			return wh[0];
		}
		return "";
	}
	public static String parsePhotoRandomPixelHeight( String photoRandom ) {
		String[] wh = parsePhotoRandomPixelPart( photoRandom );
		if ( wh != null && wh.length != 0 ) {
			return wh[1];
		}
		return "";
	}
	
	/**
	 * Splits the text into runs free of brackets and braces, then each run into comma pieces. Each
	 * piece holding a colon becomes a key and value with surrounding quotes removed. Example:
	 * {"wifi":"yes","parking":"no"} gives wifi=yes and parking=no.
	 */
	public static Map<String,Object> getAdditionalInfoMap(String additionalInfo) {
		Map<String,Object> additionalInfoMap = null;
		if (additionalInfo != null && additionalInfo.length() != 0) {
			additionalInfoMap = new HashMap<String,Object>();
			String patternStr = "([^\\[\\]{}]+)";
			Pattern pattern = Pattern.compile(patternStr);
			Matcher matcher = pattern.matcher(additionalInfo);
			while (matcher.find()) {
				String[] additionalInfoArr = matcher.group(1).split(",");
				for (String addiInfo : additionalInfoArr) {
					if (addiInfo.indexOf(":") != -1) {
						// Only the first two colon parts are kept, so a value containing a colon
						// is cut short. A piece ending in its colon has no second part and throws.
						String[] kv = addiInfo.split(":");
						String key = clearQuote(kv[0]);
						String value = clearQuote(kv[1]);
						additionalInfoMap.put(key, value);
					}
				}
			}
		}
		return additionalInfoMap;
	}
	
	/**
	 * Strips one pair of quotes only when the text both starts and ends with a quote; anything
	 * else is returned as is.
	 */
	public static String clearQuote(String param) {
		if (param != null && param.startsWith("\"") && param.endsWith("\"")) {
			return param.substring(1, param.length() - 1);
		}
		return param;
	}
	
	public static String addQuote(String param) {
		if (param != null) {
			StringBuffer paramBuffer = new StringBuffer();
			paramBuffer.append("\"").append(param).append("\"");
			param = paramBuffer.toString();
		}
		return param;
	}
	
	/**
	 * Returns each run of text between brackets and braces. Example: "[a,b]{c}" gives "a,b" and
	 * "c". Null input throws NullPointerException.
	 */
	public static List<String> getPropertiesList(String additionalProperties) {
		List<String> properties = new ArrayList<String>();
		
		String patternStr = "([^\\[\\]{}]+)";
		Pattern pattern = Pattern.compile(patternStr);
		Matcher matcher = pattern.matcher(additionalProperties);
		while (matcher.find()) {
			properties.add(matcher.group(1));
		}
		
		return properties;
	}
	
	/**
	 * Groups day-start-end entries by day code, keeping first-seen order, with each value a list
	 * of "start - end" labels. Example: "7-9-21,7-22-23.5" gives 7 → ["9:00 am - 9:00 pm", "10:00
	 * pm - 11:30 pm"].
	 */
	public static Map<String, List<String>> getBizHours(String bizHours) {
		Map<String, List<String>> bizDays = new LinkedHashMap<String, List<String>>();

		if (!isNullOrEmpty(bizHours)) {
			String[] pairs = bizHours.split(",");
			for (int i = 0; i < pairs.length; i++) {
				String[] temp = pairs[i].split("-");
				// Entries without exactly three dash parts are skipped silently.
				if (temp != null && temp.length == 3) {
					String key = temp[0];
					List<String> hours = null;
					if (bizDays.containsKey(key)) {
						hours = bizDays.get(key);
					} else {
						hours = new ArrayList<String>();
						bizDays.put(key, hours);
					}
					String hour = getHourText(temp[1]) + " - "
							+ getHourText(temp[2]);
					hours.add(hour);
				}
			}
		}

		return bizDays;
	}

	/**
	 * Builds today's hours line: the weekday name, the hour ranges of the matching day code, and a
	 * closednow element that holds "暂停营业" unless the current time falls in an open range. It
	 * returns null for null or empty input, and "" when no entry covers today.
	 */
	public static String getHoursToday(String hours) {
		if (!isNullOrEmpty(hours)) {
			Calendar ca = Calendar.getInstance();// 得到一个Calendar的实例
			int weekday = ca.get(Calendar.DAY_OF_WEEK);// 获取星期几
			// Minutes since midnight, compared below against hour codes times 60. For example,
			// 20:30 is 1230.
			long currentTimeInMin = Calendar.getInstance().get( Calendar.HOUR_OF_DAY)* 60 + Calendar.getInstance().get(Calendar.MINUTE);
			String dayIndex = getWeekdayIndex(weekday);
			StringBuffer hoursToday = new StringBuffer();
			String[] hourArr = hours.split(",");
			List<String> bizHourParts = new ArrayList<String>();
			// 跨过午夜的营业时间拆成两段
			for (String hour : hourArr) {
				String[] dhm = hour.split("-");
				// An entry ending before it starts, other than at 0, runs past midnight. It is
				// split into start-to-0 and 0-to-end parts, so "10-18-2" becomes "10-18-0" and
				// "10-0-2".
				if (dhm.length == 3) { 
					if ( toFloatValue(dhm[2]) < toFloatValue(dhm[1]) && !( toFloatValue(dhm[2]) == 0) ) {
						bizHourParts.add( dhm[0] + "-" + dhm[1] + "-0"  );
						bizHourParts.add( dhm[0] + "-0-" + dhm[2] );
					} else {
						bizHourParts.add( hour );
					}
				}
			}
			
			StringBuffer bizHours = new StringBuffer();
			String closed = "暂停营业";
			boolean serviceToday = false;
			String serviceDayIndex = "";
			String day ;
			// Each part is checked against today with the same day-code ranges as dayCodeCovers.
			// Once any covering part is open, closed stays cleared for the remaining parts.
			for (String hour : bizHourParts) {
				String[] dhm = hour.split("-");
				if (dhm.length == 3) {
					serviceToday = false;
					day = dhm[0];
					if (day.equals(dayIndex)) {
						serviceToday = true;
					} else if (day.equals("7")) {
						if (toIntValue(dayIndex) >= 0
								&& toIntValue(dayIndex) < 5) {
							serviceToday = true;
						}
					} else if (day.equals("8")) {
						if (toIntValue(dayIndex) >= 5
								&& toIntValue(dayIndex) < 7) {
							serviceToday = true;
						}
					} else if (day.equals("9")) {
						if (toIntValue(dayIndex) >= 0
								&& toIntValue(dayIndex) < 6) {
							serviceToday = true;
						}
					} else if (day.equals("10")) {
						if (toIntValue(dayIndex) >= 0
								&& toIntValue(dayIndex) < 7) {
							serviceToday = true;
						}
					} else if (day.equals("11")) {
						if (toIntValue(dayIndex) == 6
								|| (toIntValue(dayIndex) >= 0
								&& toIntValue(dayIndex) < 4)) {
							serviceToday = true;
						}
					} else if (day.equals("12")) {
						if (toIntValue(dayIndex) >= 4
								&& toIntValue(dayIndex) < 6) {
							serviceToday = true;
						}
					} else if (day.equals("13")) {
						if (toIntValue(dayIndex) >= 0
								&& toIntValue(dayIndex) < 4) {
							serviceToday = true;
						}
					} else if (day.equals("14")) {
						if (toIntValue(dayIndex) >= 4
								&& toIntValue(dayIndex) < 7) {
							serviceToday = true;
						}
					} else if (day.equals("15")) {
						if (toIntValue(dayIndex) >= 1
								&& toIntValue(dayIndex) < 7) {
							serviceToday = true;
						}
					}
					if (serviceToday) { 
						// The last covering part decides which day code's entries are listed
						// below.
						serviceDayIndex = day;
						// The tests cover an ordinary range, both halves of a wrapped range, and
						// equal start and end such as "0-0". Example at 1230 minutes: the part
						// "18-0" has 1080 < 1230 and an end below its start, so it counts as open.
						if ((toFloatValue(dhm[1]) * 60 < currentTimeInMin && currentTimeInMin < toFloatValue(dhm[2]) * 60)// 12 - 23
								 || ( toFloatValue(dhm[1]) * 60 < currentTimeInMin && toFloatValue(dhm[2]) < toFloatValue(dhm[1])  ) //21 - 0
								 || ( currentTimeInMin < toFloatValue(dhm[2]) * 60 && toFloatValue(dhm[2]) < toFloatValue(dhm[1])  )//21 - 24 ,0 - 19
								 ||  dhm[1].equals(dhm[2]) // 0 -0 
								
								) {
							closed = "";
						}
					}
				} 
			}

			// Labels come from the unsplit entries, so a range crossing midnight is shown once, as
			// in "6:00 pm - 2:00 am".
			if (!serviceDayIndex.equals("")) {
				for (String hour : hourArr) {
					String[] dhm = hour.split("-");
					if (dhm.length == 3) {
						if (dhm[0].equals(serviceDayIndex)) {
							bizHours.append(" ").append( getHourText(dhm[1]) ).append(" - ").append(getHourText(dhm[2]));
						}
					}
				}
			}

			if ( bizHours.length() > 0 ) {
				hoursToday.append(getWeekday(dayIndex)).append(bizHours);
				hoursToday.append("<strong class=\"closednow\">").append(closed).append("</strong>");
			}

			return hoursToday.toString();
		} else {
			return null;
		}

	}
	
	public static String getAmPm() {
		int ampm = Calendar.getInstance().get(Calendar.AM_PM);
		return ampm == Calendar.AM?"am":"pm";
	}
	
	/**
	 * Removes <br/>, carriage returns and line feeds, then cuts to len characters without adding
	 * an ellipsis. Null gives "".
	 */
	public static String cutContent(String content,int len) {
		String result = "";
		if ( content != null ) {
			result = content.replaceAll("<br/>", "").replaceAll("\r", "").replaceAll("\n", "");
			if ( result.length() > len ) {
				result = result.substring(0, len);
			}
		}
		return result;
	}
	
	public static String getMinute() {
		int minute = Calendar.getInstance().get(Calendar.MINUTE);
		return minute<10?"0" + minute : minute + "";
	}
	
	/**
	 * Pairs prices and units by position as "￥price/ unit", comma-joined, and stops at the shorter
	 * list. Example: ("12,30", "斤,箱") gives "￥12/ 斤,￥30/ 箱".
	 */
	public static String getPrices(String priceStr,String qunitStr) {
		StringBuffer priceTag = new StringBuffer();
		if (!isNullOrEmpty( priceStr )) {
			try {
				String[] prices = priceStr.split(",");
				String[] qunits = qunitStr.split(",");
				for (int pi = 0; pi < prices.length; pi++) {
					String price = prices[pi];
					if ( pi >= qunits.length) {
						break;
					}
					String qunit = qunits[pi];
					priceTag.append("￥").append(price).append("/ ").append(qunit).append(",");
				}
				// Drops the comma appended after the last pair. A null unit string throws before
				// this, and the empty buffer is returned.
				priceTag.deleteCharAt( priceTag.length() - 1 );
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return priceTag.toString();
	}
	
	/**
	 * Builds a query string: tid is included when positive and ts when not -1. Example: (5, 0)
	 * gives "?tid=5&ts=0", and (0, -1) gives "".
	 */
	public static String getTagParm(long tagId , int tagStart) {
		String tagParam = "";
		if ( tagId > 0 && tagStart != -1) {
			tagParam = tagParam + "?tid=" + tagId + "&ts=" + tagStart;
		} else if ( tagId > 0 ) {
			tagParam = tagParam + "?tid=" + tagId;
		} else if ( tagStart != -1) {
			tagParam = tagParam + "?ts=" + tagStart;
		} 
		
		return tagParam;
	}
	
	/**
	 * Reads the last parenthesised "WxH" in the name as an inline CSS size. Example:
	 * "p(200x100).jpg" gives "width:200px;height:100px;". Names without that part give "".
	 */
	public static String getPhotoZoomWH(String photoName) {
		String whStyle = "";
		if ( photoName != null && photoName.indexOf("(") != -1 && photoName.indexOf(")") != -1 ) {
			int whStart = photoName.lastIndexOf("(");
			int whEnd = photoName.lastIndexOf(")");
			 
			String wh = photoName.substring(whStart + 1 , whEnd);
			if ( wh.indexOf("x") != -1 ) {
				String[] whArr = wh.trim().split("x");
				whStyle = "width:" + whArr[0] +  "px;height:" + whArr[1] + "px;"; 
			}
		}
		return whStyle;
	}
	
	public static String getProductFilterText(int param) {
		String filterText = "";
		if ( param == LesConst.NO) {
			filterText = "下架中";
		} else if ( param == LesConst.YES) {
			filterText = "上架中";
		}
		return filterText;
	}
	
	/**
	 * Wraps price and unit pairs in a red span, matched by position. Example: ("12", "斤") gives
	 * <span class="red"><b>￥12</b> / 斤 </span>.
	 */
	public static String getProductPriceText(String prices,String qunits) {
		StringBuffer priceLbl = new StringBuffer();
		if ( !isNullOrEmpty(prices) && !isNullOrEmpty(qunits) ) {
			String[] priceArr = prices.split( ",");
			String[] qunitArr = qunits.split( ",");
			priceLbl.append("<span class=\"red\">");
			for (int i = 0; i < priceArr.length && i < qunitArr.length; i++) {
				priceLbl.append("<b>").append("￥").append(priceArr[i]).append("</b> / ").append( qunitArr[i]).append( ", ");
			}
			// Only the comma of the final ", " is deleted, leaving a space before the closing tag.
			if ( priceLbl.toString().endsWith(", ") ) {
				priceLbl.deleteCharAt( priceLbl.length() - 2 );
			}
			priceLbl.append("</span>");
		} 
		return priceLbl.toString();
	}
	
	/**
	 * Empty or unparseable bounds read as zero. Both zero gives "免费", and equal values give one
	 * number. With one side empty, the other side is shown, so ("", "50") gives "50"; otherwise
	 * the text is "min - max".
	 */
	public static String getEventCost(String costMin,String costMax) {
		StringBuffer cost = new StringBuffer();
		if ( toDoubleValue( costMin ) == 0 && toDoubleValue( costMax ) == 0 ) {
			cost.append("免费");
		} else if ( toDoubleValue( costMin ) == toDoubleValue( costMax ) ) {
			cost.append( costMin );
		} else if ( isNullOrEmpty( costMin ) ) {
			cost.append( costMax );
		} else if ( isNullOrEmpty( costMax ) ) {
			cost.append( costMin );
		} else {
			cost.append( costMin ).append(" - ").append( costMax);
		}
		return cost.toString();
	}
    

    /**
     * Checks whether the user id appears in a comma-separated id list. Entries that fail to parse
     * read as 0 and so never match a positive id, and an id of zero or below never matches.
     */
    public static boolean subscribed(long userId, String subscribes) {
		boolean subscribed = false;
		if (userId > 0) {
			try {
				if (!isNullOrEmpty(subscribes)) {
					String[] subscribeArr = subscribes.split(",");
					for (String subscribe : subscribeArr) {
						if (userId == toLongValue(subscribe)) {
							return true;
						}
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return subscribed;
	}

	/**
	 * Prefixes HTTP_TAG when the url does not already start with it. Null or empty gives "".
	 */
	public static String padHttpTag(String url) {
		String newUrl = "";
		if (!isNullOrEmpty(url)) {
			String urlDecoded = url;
			if (!urlDecoded.startsWith(LesConst.HTTP_TAG)) {
				urlDecoded = LesConst.HTTP_TAG + urlDecoded;
			}

			newUrl = urlDecoded;
		}
		return newUrl;
	}
	
	public static void main(String []args ) {
		System.out.println( getSessionId() );
	}

	/**
	 * Toggles adderId in a comma-separated id list. Present ids are removed (every occurrence),
	 * and absent ones are prepended. Example: ("3,5", 5) gives "3", ("3,5", 7) gives "7,3,5", and
	 * an empty list gives "7".
	 */
	public static String formatSubscribes(String subscribesParam,
			long adderId) {
		String subscribes = subscribesParam;
		
		if (!isNullOrEmpty(subscribes)) {
			String[] subscribeArr = subscribes.split(",");
			boolean subscribed = false;
			StringBuffer newSubscribeBuf = new StringBuffer();
			for (String subscribe : subscribeArr) {
				if (toLongValue(subscribe) == adderId) {
					subscribed = true;
				} else {
					// Each kept id is written with a leading comma, so prepending adderId needs no
					// extra separator, and the removal branch drops the first comma.
					newSubscribeBuf.append(",").append(subscribe);
				}
			}

			if (subscribed) {
				if (newSubscribeBuf.length() == 0) {
					subscribes = "";
				} else {
					subscribes = newSubscribeBuf.deleteCharAt(0).toString();
				}
			} else {
				subscribes = adderId + newSubscribeBuf.toString();
			}

		} else {
			subscribes = adderId + "";
		}
		return subscribes;
	}
	
	/**
	 * Whitespace-only text counts as not empty.
	 */
	public static boolean isNullOrEmpty(String strIn) {
		if (strIn == null || strIn.equals("")) {
			return true;
		}
		return false;

	}

	/**
	 * Object转字符串数组
	 */
	public static String[] toStringArray(Object obj) {
		// Accepts either a String or a String[]. A non-empty String is wrapped in a one-element
		// array, and null or "" gives null. Any other type throws ClassCastException from the
		// second cast.
		String[] arrayStr = null;
		String str = null;
		try {
			str = (String) obj;
		} catch (Exception e) {
			arrayStr = (String[]) obj;
		}
		if (str != null && !str.equals("")) {
			arrayStr = new String[1];
			arrayStr[0] = str;
		} else if (arrayStr == null || arrayStr.equals("")) {
			arrayStr = null;
		}
		return arrayStr;
	}

	/**
	 * Object装换String
	 */
	public static String toStringValue(Object param) {
		String result = "";
		if (param != null) {
			try {
				result = String.valueOf(param).trim();
			} catch (Exception e) {
			}
		}
		return result;
	}

	/**
	 * Object装换String,带一个默认值.
	 */
	public static String toStringValue(Object param, String defaultValue) {
		String result = defaultValue;
		if (param != null) {
			try {
				result = String.valueOf(param).trim();
			} catch (Exception e) {
				result = defaultValue;
			}
		} else {
			result = defaultValue;
		}
		return result;
	}

	/**
	 * Object装换Double
	 */
	public static double toDoubleValue(Object param) {
		// The conversion helpers that follow all trim the object's toString text and parse it. On
		// null or a parse failure they return zero, false or the given default instead of
		// throwing.
		double result = 0.0d;
		if (param != null) {
			try {
				result = Double.valueOf(param.toString().trim());
			} catch (Exception e) {
			}
		}
		return result;
	}

	/**
	 * Object装换Double,带一个默认值.
	 */
	public static double toDoubleValue(Object param, double defaultValue) {
		double result = defaultValue;
		if (param == null) {
			result = defaultValue;
		} else {
			try {
				result = Double.valueOf(param.toString().trim());
			} catch (Exception e) {
				result = defaultValue;
			}
		}
		return result;
	}

	/**
	 * Object装换int
	 */
	public static int toIntValue(Object param) {
		// Integer.valueOf rejects decimals, so "3.5" reads as 0. The star helpers pass a Character
		// here, whose text is the single digit.
		int result = 0;
		if (param != null) {
			try {
				result = Integer.valueOf(param.toString().trim());
			} catch (Exception e) {
			}
		}
		return result;
	}

	/**
	 * Object装换int,带一个默认值.
	 */
	public static int toIntValue(Object param, int defaultValue) {
		int result = defaultValue;
		if (param == null) {
			result = defaultValue;
		} else {
			try {
				result = Integer.valueOf(param.toString().trim());
			} catch (Exception e) {
				result = defaultValue;
			}
		}
		return result;
	}

	/**
	 * Object装换Long.
	 */
	public static long toLongValue(Object param) {
		long result = 0L;
		if (param != null) {
			try {
				result = Long.valueOf(param.toString().trim());
			} catch (Exception e) {

			}
		}
		return result;
	}

	/**
	 * Object装换Long,带一个默认值.
	 */
	public static long toLongValue(Object param, long defaultValue) {
		long result = defaultValue;
		if (param == null) {
			result = defaultValue;
		} else {
			try {
				result = Long.valueOf(param.toString().trim());
			} catch (Exception e) {
				result = defaultValue;
			}
		}
		return result;
	}

	/**
	 * Object装换float.
	 */
	public static float toFloatValue(Object param) {
		float result = 0.0f;
		if (param != null) {
			try {
				result = Float.valueOf(param.toString().trim());
			} catch (Exception e) {

			}
		}
		return result;
	}

	/**
	 * Object装换float,带一个默认值.
	 */
	public static float toFloatValue(Object param, float defaultValue) {
		float result = defaultValue;
		if (param == null) {
			result = defaultValue;
		} else {
			try {
				result = Float.valueOf(param.toString().trim());
			} catch (Exception e) {
				result = defaultValue;
			}
		}
		return result;
	}

	/**
	 * Object装换boolean.
	 */
	public static boolean toBooleanValue(Object param) {
		// Boolean.valueOf is true only for "true" in any letter case; every other text gives
		// false.
		boolean result = false;
		if (param != null) {
			try {
				result = Boolean.valueOf(param.toString().trim());
			} catch (Exception e) {

			}
		}
		return result;
	}
	/**
	 * Copies every top-level key of the response into the message's Bundle as a string. A failure
	 * part-way stops copying, but keys already copied stay.
	 */
	public static void parseInfoIntoMsg(JSONObject resp, Message msg) {
		if ( resp != null ) {
			try {
				Iterator<String> keys = resp.keys();
				while ( keys.hasNext()) {
					String key = keys.next();
					String value = resp.getString(key);
					msg.getData().putString(key, value);
				}
			} catch ( Exception ex ) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * 對字符串UTF-8编码.
	 */
	public static String encodeUTF8(String param) {
		// URLEncoder performs form encoding, so a space becomes "+" rather than "%20". A null
		// input gives "".
		String result = "";
		if (param != null) {
			try {
				result = URLEncoder.encode(param, "UTF-8");
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * 對字符串UTF-8解码.
	 */
	public static String decodeUTF8(String param) {
		String result = "";
		if (param != null) {
			try {
				result = URLDecoder.decode(param, "UTF-8");
				
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * 對字符串UTF-8编码,带一个默认值.
	 */
	public static String encodeUTF8(String param, String defaultValue) {
		// The default is returned only for null input; if encoding fails the default also stays.
		String result = defaultValue;
		if (param != null) {
			try {
				result = URLEncoder.encode(param, "UTF-8");
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * 對字符串UTF-8解码,带一个默认值.
	 */
	public static String decodeUTF8(String param, String defaultValue) {
		String result = defaultValue;
		if (param != null) {
			try {
				result = URLDecoder.decode(param, "UTF-8");
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * 對Object UTF-8编码.
	 */
	public static String encodeUTF8(Object param) {
		// Object overloads convert with String.valueOf and delegate to the String versions, and so
		// share their null handling.
		String result = "";
		if (param != null) {
			result = encodeUTF8(String.valueOf(param));
		}
		return result;
	}

	/**
	 * 對Object UTF-8解码.
	 */
	public static String decodeUTF8(Object param) {
		String result = "";
		if (param != null) {
			result = decodeUTF8(String.valueOf(param));
		}
		return result;
	}

	/**
	 * 對Object UTF-8编码,带一个默认值.
	 */
	public static String encodeUTF8(Object param, String defaultValue) {
		String result = defaultValue;
		if (param != null) {
			result = encodeUTF8(param);
		}
		return result;
	}

	/**
	 * 對Object UTF-8解码,带一个默认值.
	 */
	public static String decodeUTF8(Object param, String defaultValue) {
		String result = defaultValue;
		if (param != null) {
			result = decodeUTF8(param);
		}
		return result;
	}

	/**
	 * 填充webview控件的一些属性.
	 * 
	 * @param ws
	 */
	public static void prepareWebview(WebSettings ws) {
		// Turns on JavaScript, file access, zoom controls, a 13-point default font, narrow-column
		// layout, UTF-8 default text encoding and the application cache with the default cache
		// mode.
		ws.setJavaScriptEnabled(true);
		ws.setAllowFileAccess(true);

		ws.setBuiltInZoomControls(true);
		ws.setSupportZoom(true);

		ws.setTextSize(WebSettings.TextSize.NORMAL);
		ws.setDefaultFontSize(13);
 
		ws.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
 
		ws.setDefaultTextEncodingName( LesConst.UTF_8);

		ws.setAppCacheEnabled(true);
		ws.setCacheMode(WebSettings.LOAD_DEFAULT);

	}

	/**
	 * Downloads and decodes an image. The result is null when the connection fails or
	 * BitmapFactory cannot decode the stream.
	 */
	public static Bitmap getImageBitmap(String url) {
		Bitmap bm = null;
		try {
			URL aURL = new URL(url);
			URLConnection conn = aURL.openConnection();
			conn.setDoInput(true);
			conn.connect();
			InputStream is = conn.getInputStream();
			BufferedInputStream bis = new BufferedInputStream(is);
			bm = BitmapFactory.decodeStream(bis);
			bis.close();
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bm;
	}

	/**
	 * 在图片路径前补上网站根路径.
	 */
	public static String padImgWebRoot(String detail) {
		// PROMOTION_IMAGE_ROOT is used as a regular expression, and every match is prefixed with
		// WEBSITE_ROOT. Null or empty gives null.
		if (isNullOrEmpty(detail)) {
			return null;
		}
		detail = detail.replaceAll(LesConst.PROMOTION_IMAGE_ROOT, LesConst.WEBSITE_ROOT + LesConst.PROMOTION_IMAGE_ROOT);
		return detail;
	}

	/**
	 * Escapes text for storage: apostrophes become &apos;, percent signs become PCTLES, and both
	 * newline styles become <br/>. recoverText reverses these steps.
	 */
	public static String filterText(String param, String defaultValue) {
		if (param != null) {
			param = param.replace("'", "&apos;");
			param = param.replace("%", "PCTLES");
			param = param.replace("\r\n", "<br/>");
			param = param.replace("\n", "<br/>");
		} else {
			param = defaultValue;
		}
		return param;
	}

	/**
	 * Restores text escaped by filterText. Every <br/> comes back as \r\n, so "50%\nok" stored as
	 * "50PCTLES<br/>ok" returns as "50%\r\nok".
	 */
	public static String recoverText(String param, String defaultValue) {
		if (param != null) {
			param = param.replace("&apos;", "'");
			param = param.replace("PCTLES", "%");
			param = param.replace("<br/>", "\r\n");
		} else {
			param = defaultValue;
		}
		return param;
	}
	
 
	
	public static boolean validatePassword(String pass) {
		boolean valid = false;
		if (pass != null && !pass.equals("")) {
			// The pattern is anchored, so find succeeds only when the whole password is 5 to 15
			// letters, digits or underscores.
			Pattern pattern = Pattern.compile("^[a-zA-Z0-9_]{5,15}$");
			Matcher matcher = pattern.matcher(pass);
			if (matcher.find()) {
				valid = true;
			}
		}
		return valid;
	}

	/**
	 * Hex-encodes the MD5 digest two characters per byte, with a leading zero below 16. It then
	 * appends hex characters 8 through 23, uppercased, to a fixed prefix.
	 */
	public static String toMD5(String value) {
		StringBuffer buffer = new StringBuffer("");
		try {
			MessageDigest md5 =  MessageDigest.getInstance("MD5");  
			md5.update(value.getBytes());
			byte[] result = md5.digest();
			for (int i = 0; i < result.length; i++) {
				int j = result[i];
				if (j < 0) {
					j += 256;
				}
				if (j < 16)
					buffer.append("0");
				buffer.append(Integer.toHexString(j));
			}
		} catch (NoSuchAlgorithmException ex) {
			ex.printStackTrace();
		}
		return new StringBuffer("MD5_KEY_PLACEHOLDER").append(
				buffer.toString().substring(8, 24).toUpperCase()).toString();
	}

	/**
	 * Follows the same steps as postTime, except that anything under a minute, including a future
	 * time, gives "一会儿前" instead of a seconds count.
	 */
	public static String getTimeTip(String date){
		String postTime = "";
		try {

			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

			String systemTime = sdf.format(new java.util.Date()).toString();
			java.util.Date begin = sdf.parse(date);
			java.util.Date end = sdf.parse(systemTime);

			// 除以1000是为了转换成秒
			long secondsAway = (end.getTime() - begin.getTime()) / 1000;
			if (secondsAway < 60) {
				return "一会儿前";
			}
			long minutesAway = secondsAway / 60;
			if (minutesAway < 60) {
				postTime = minutesAway + " 分钟前";
			} else {
				long hoursAway = minutesAway / 60;
				if (hoursAway < 24) {
					postTime =  hoursAway + " 小时前";
				}
				else {
					java.util.Date dat = sdf.parse(date);
					SimpleDateFormat sdf1 = new SimpleDateFormat(formatMdySlash);
					postTime = sdf1.format(dat);
				}

			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return postTime;
	}

	/**
	 * Restores only percent signs and apostrophes; <br/> tags are left in place, unlike
	 * recoverText.
	 */
	public static String recoverQuote(String param, String defaultValue) {
		String result = defaultValue;
		if (param != null) {
			try {
				result = param.replace("PCTLES", "%");
				result = result.replace("&apos;", "'");
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return result;
	}

	public static String recoverQuote(Object param, String defaultValue) {
		String result = defaultValue;
		if (param != null) {
			try {
				result = String.valueOf(param).replace("PCTLES", "%");
				result = result.replace("&apos;", "'");
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * Numbers the messages from 1, as in "1. a 2. b ", and each item is followed by a space.
	 */
	public static String catErrMsgs(List<String> errMsgs) {
		StringBuffer errMsgText = new StringBuffer();
		if ( errMsgs != null && errMsgs.size() != 0 ) {
			for (int i = 0; i < errMsgs.size(); i++) {
				errMsgText.append( i+1 ).append(". ").append( errMsgs.get(i) ).append(" ");
			}
		}
		return errMsgText.toString();
	}
	
	public static Map<String, String> defaultCatMap = null;
	/**
	 * Maps the three default category keys to display names. Any other key, or null, gives "".
	 */
	public static String getDefaultCatText(String cat ) {
		if ( defaultCatMap == null ) {
			defaultCatMap = new HashMap<String, String>();  
			defaultCatMap.put("restaurants","餐馆");
			defaultCatMap.put("shopping","购物");
			defaultCatMap.put("coffee","咖啡&茶");
		}
		
		if ( cat != null && defaultCatMap.containsKey( cat ) ) {
			return defaultCatMap.get( cat );
		} else {
			return "";
		}
	}
/* 获取屏幕宽度  */
	public static int getWindowWidth(Activity activity ) {
		WindowManager manage = activity.getWindowManager();
		Display display = manage.getDefaultDisplay();
		return display.getWidth();
	}
	
	/* 获取屏幕高度  */
	public static int getWindowHeight(Activity activity ) {
		WindowManager manage = activity.getWindowManager();
		Display display = manage.getDefaultDisplay();
		return display.getHeight();
	}

	/**
	 * Replaces URL-special characters with placeholder codes: plus and space get percent codes,
	 * and slash, question mark, ampersand, equals and colon get P-prefixed codes. Example: "a b/c"
	 * gives "a%20bP2Fc".
	 */
	public static String hideSpecialUrlChars(String param ) {
		if ( param == null ) {
			return "";
		} else {
			return param.replaceAll("\\+", "%2B").replaceAll(" " , "%20")
					.replaceAll("/", "P2F").replaceAll("\\?" , "P3F")
					.replaceAll("\\&" , "P26").replaceAll( "=" , "P3D")
					.replaceAll(":", "P3A");
		}
	}

	public static Bitmap decodeFile( String file ) {
		Bitmap bm = null;
		BitmapFactory.Options opts = new BitmapFactory.Options();
	    
        // inSampleSize 4 decodes at a quarter of the width and height, a sixteenth of the pixels.
        // The 100 KB scratch buffer is used while decoding, and a missing file gives null.
        opts.inTempStorage = new byte[100*1024];
        
        opts.inPurgeable = true;
        opts.inSampleSize = 4;
        
        opts.inInputShareable = true;
        try {
        	bm = BitmapFactory.decodeStream(new FileInputStream( file ), null, opts);
		} catch ( FileNotFoundException ex ) {
			ex.printStackTrace();
		}
		return bm;
	}

	/**
	 * 从字符串中过滤出图片列表
	 */
	public static List<String> filterOutImgList( String htmlstr ){
		List<String> piclist = new ArrayList<String>();
		try{
			// The outer pattern finds img tags in any letter case. The inner pattern then takes
			// each src value, quoted or not, ending at a quote, ">" or whitespace. Example: <img
			// src="a.jpg"> gives "a.jpg".
			Pattern imgP = Pattern.compile("<img.*src=(.*?)[^>]*?>", Pattern.CASE_INSENSITIVE);
			Matcher imgM = imgP.matcher(htmlstr); 
			String img = "";
			while(imgM.find()){
				img = "," + imgM.group();
				
				// This inner pattern matches "src=" in lower case only. Null input fails in the
				// outer matcher and returns the empty list.
				Matcher m = Pattern.compile("src=\"?(.*?)(\"|>|\\s+)").matcher(img);
				while(m.find()){
					piclist.add(m.group(1));
				}
			}
			return piclist;
		}catch(Exception e){
			return piclist;
		}
	}
	
	
	/**
	 * 在照片列表中取出第一张站点照片,没有则取第一张.
	 */
	public static String filterOutFirstPhoto( List<String> photoList ) {
		// Prefers the first path containing "photo_normal/", falls back to the first element, and
		// gives null for a null or empty list.
		if ( photoList == null || photoList.size() == 0 ) {
			return null;
		}
		String firstSitePhoto = null;
		
		for (String photo : photoList) {
			if ( photo.indexOf("photo_normal/") != -1 ) {
				firstSitePhoto = photo;
				break;
			}
		}
		if (firstSitePhoto == null) {
			firstSitePhoto = photoList.get(0);
		}
		return firstSitePhoto;
	}
	
	/**
	 * Moves by calendar days rather than a fixed number of milliseconds, keeping the time of day.
	 */
	public static Date dateBefore(Date date, int span) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		cal.add(Calendar.DATE, -span);
		return cal.getTime();
	} 
	
	public static Date dateAfter(Date date, int span) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		cal.add(Calendar.DATE, span);
		return cal.getTime();
	} 

	public static boolean hasEmbed(String html) {
		if (!isNullOrEmpty(html)) {
			// Matches the letters "embed" anywhere, case-sensitively, including inside ordinary
			// words.
			if (html.trim().indexOf("embed") != -1) {
				return true;
			}
		}
		return false;
	}
	
	

	/**
	 * A null date or an invalid pattern is swallowed, and the result is null.
	 */
	public static String formatDate(Date date,String format) {
		String dateFormated = null;
		try {
			 
			SimpleDateFormat dateFormat = new SimpleDateFormat(format == null ? formatDefault : format);
			dateFormated = dateFormat.format(date);
			 
		} catch (Exception e) {

		}
		return dateFormated;
	}
	public static String format(Date date) {
		return formatDate(date, null);
	}
	
	/**
	 * Parses with the default pattern, then reformats. A date not in that pattern makes deformat
	 * return null, and formatting null throws NullPointerException.
	 */
	public static String formatString(String date,String format) {
		if (date == null || date.equals("")) {
			return "";
		}
		 SimpleDateFormat dateFormat = new SimpleDateFormat(format == null ? formatDefault : format);
		return dateFormat.format(deformat(date));
	}
	public static String format(String date) throws Exception {
		return formatString(date, null);
	}

	/**
	 * Parses only the default pattern and gives null when parsing fails.
	 */
	public static Date deformat(String date) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		java.util.Date first = null;
		try {
			first =  sdf.parse(date);
		} catch (Exception ex) {
			StringWriter sw = new StringWriter();
			ex.printStackTrace(new PrintWriter(sw, true));
		}
		return first;
	}
	public static Date deformat(String date,String format) {
		SimpleDateFormat sdf = new SimpleDateFormat(format == null ? formatDefault : format);
		java.util.Date first = null;
		try {
			first =  sdf.parse(date);
		} catch (Exception ex) {
			StringWriter sw = new StringWriter();
			ex.printStackTrace(new PrintWriter(sw, true));
		}
		return first;
	}
	
	public static String format(long timestamp) throws Exception {
		
		return format(new Date( timestamp) );
	}
	
	public static Date getCurrentDate() {
		return Calendar.getInstance().getTime();
	}
	
	public static String format(long timestamp,String format) throws Exception {
		
		return formatDate(new Date( timestamp),format );
	}
	
	// sunday 1 , saturday 7
	public static Date getWeekendStart(Date date) {
		Calendar cal = Calendar.getInstance();
		// With Monday as the first day, setting DAY_OF_WEEK below resolves within the
		// Monday-to-Sunday week holding date. The time of day is kept.
		cal.setFirstDayOfWeek(Calendar.MONDAY);//设置一星期的第一天，按中国的习惯一般是星期一
		cal.setTime(date);
		// MONDAY plus 5 is SATURDAY, so a Sunday date gives the day before it.
		cal.set(Calendar.DAY_OF_WEEK, cal.getFirstDayOfWeek() + 5);
		return cal.getTime();
	} 
	// sunday 1 , saturday 7
	public static Date getWeekendEnd(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setFirstDayOfWeek(Calendar.MONDAY);//设置一星期的第一天，按中国的习惯一般是星期一
		cal.setTime(date);
		cal.set(Calendar.DAY_OF_WEEK, cal.getFirstDayOfWeek() + 6);
		return cal.getTime();
	} 
	
	public static Date getNextWeekStart(Date date ) {
		Calendar cal = Calendar.getInstance();
		cal.setFirstDayOfWeek(Calendar.MONDAY);//设置一星期的第一天，按中国的习惯一般是星期一
		cal.setTime(date);
		// Moves a week ahead, then back to that week's Monday. A Sunday date therefore gives the
		// following day.
		cal.add(Calendar.DAY_OF_WEEK, 7);
		cal.set(Calendar.DAY_OF_WEEK, cal.getFirstDayOfWeek());
		return cal.getTime();
	} 
	public static Date getNextWeekEnd(Date date ) {
		Calendar cal = Calendar.getInstance();
		cal.setFirstDayOfWeek(Calendar.MONDAY);//设置一星期的第一天，按中国的习惯一般是星期一
		cal.setTime(date);
		cal.add(Calendar.DAY_OF_WEEK, 7);
		cal.set(Calendar.DAY_OF_WEEK, cal.getFirstDayOfWeek() + 6);
		return cal.getTime();
	} 
	
	public static Date getNextNextWeekStart(Date date ) {
		Calendar cal = Calendar.getInstance();
		cal.setFirstDayOfWeek(Calendar.MONDAY);//设置一星期的第一天，按中国的习惯一般是星期一
		cal.setTime(date);
		// Moves two weeks ahead, then to that week's Monday, so a Monday date gives the Monday
		// fourteen days later.
		cal.add(Calendar.DAY_OF_WEEK, 14);
		cal.set(Calendar.DAY_OF_WEEK, cal.getFirstDayOfWeek());
		return cal.getTime();
	} 
	public static Date getNextNextWeekEnd(Date date ) {
		Calendar cal = Calendar.getInstance();
		cal.setFirstDayOfWeek(Calendar.MONDAY);//设置一星期的第一天，按中国的习惯一般是星期一
		cal.setTime(date);
		cal.add(Calendar.DAY_OF_WEEK, 14);
		cal.set(Calendar.DAY_OF_WEEK, cal.getFirstDayOfWeek() + 6);
		return cal.getTime();
	} 
	
	/**
	 * 取某天的开始时间
	 */
	public static String getMiddleNight(Date date ) {
		// A null date makes formatDate return null, which concatenates to "null 00:00:00".
		return formatDate(date,formatYmd) + " 00:00:00"	;
	} 

	public static String getSessionId() {
		DecimalFormat decimalFormat=new DecimalFormat("0000000000");  
		// The bound is exclusive, so numbers run from 0 to 1000000000. The ten-digit pattern pads
		// smaller numbers with leading zeros.
		int number=new SecureRandom().nextInt(1000000001); 
		return decimalFormat.format(number);  
	}
	/**
	 * Resolved once when the class loads. saveFile, readFile, readTxtFile and getBrowsedItems all
	 * work inside this folder.
	 */
	private static final String FS_ALBUM_PATH = Environment
			.getExternalStorageDirectory() + "/ralravel/fs/";
	/**
	 * Creates the folder if needed and overwrites the file with the value's bytes in the platform
	 * default charset. Errors are printed, not thrown.
	 */
	public static void saveFile(String fileName,String value) {
		BufferedOutputStream bos = null;
		try {
			File dirFile = new File(FS_ALBUM_PATH);
			if (!dirFile.exists()) {
				dirFile.mkdirs();
			}
			File file = new File(FS_ALBUM_PATH + fileName);
			bos = new BufferedOutputStream(new FileOutputStream(file));
			byte[] b = value.getBytes();
			bos.write(b);
			bos.flush();
			bos.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (bos != null) {
				try {
					bos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Joins the lines with no separator, so line breaks are lost. A missing file or a directory
	 * gives "".
	 */
	public static String readFile(String strFilePath) {
		String path = FS_ALBUM_PATH + strFilePath;
		// 打开文件
		String content = "";
		File file = new File(path);
		// 如果path是传递过来的参数，可以做一个非目录的判断
		if (file.exists() && !file.isDirectory()) {
			try {
				InputStream instream = new FileInputStream(file);
				if (instream != null) {
					InputStreamReader inputreader = new InputStreamReader(
							instream);
					BufferedReader buffreader = new BufferedReader(inputreader);
					String line = "";
					// 分行读取
					while ((line = buffreader.readLine()) != null) {
						content += line;
					}
					instream.close();
				}
			}

			catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return content;
	}
	
	/**
	 * Keeps a "\n" after every line, including the last. A missing file gives "".
	 */
	public static String readTxtFile(String strFilePath) {
		String path = FS_ALBUM_PATH + strFilePath;
		// 打开文件
		String content = ""; // 文件内容字符串
		File file = new File(path);

		if (file.exists() && !file.isDirectory()) {
			try {
				InputStream instream = new FileInputStream(file);
				if (instream != null) {
					InputStreamReader inputreader = new InputStreamReader(
							instream);
					BufferedReader buffreader = new BufferedReader(inputreader);
					String line = "";
					// 分行读取
					while ((line = buffreader.readLine()) != null) {
						content += line + "\n";
					}
					instream.close();
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
		return content;
	}
	
	/**
	 * Each VALUE_SP-separated item must be a JSON object with "p" and "pu", and the results are
	 * joined with PAIR_SP. VALUE_SP is applied as a regular expression by split. Any malformed
	 * item makes the whole result "".
	 */
	public static String parsePrices(String prices) {
		try {
			StringBuffer pricesBuf = new StringBuffer();
			String[] priceArr = prices.split(LesConst.VALUE_SP);
			for (int i = 0; i < priceArr.length; i++) {
				String price = priceArr[i];
				JSONObject json = new JSONObject(price);
				pricesBuf.append(json.getString("p")).append(json.getString("pu"));
				if (i != priceArr.length - 1) {
					pricesBuf.append(LesConst.PAIR_SP);
				}
			}
			return pricesBuf.toString();
		} catch (JSONException e) {
			e.printStackTrace();
			return "";
		}
	}


	@SuppressWarnings("deprecation")
	public static void formatWebView(WebView view) {
		view.getSettings().setDefaultFontSize(14);
	}
	
	public static List<String> parseUrlLink(String html ) {
		List<String> links = new ArrayList<String>();
		// Matches text ending in one of the listed domain suffixes, excluding CJK characters and
		// whitespace. The protocol or "www" prefix is optional.
		Pattern pattern = Pattern.compile("(http://|ftp://|https://|www){0,1}[^\u4e00-\u9fa5\\s]*?\\.(com|net|cn|me|tw|fr)[^\u4e00-\u9fa5\\s<]*");
		Matcher matcher = pattern.matcher(html);
		while( matcher.find() ) {
			String link = matcher.group(0);
			// Matches starting with attribute names come from existing anchor markup and are
			// skipped.
			if ( link.startsWith("href=") || link.startsWith("target=") ) {
				continue;
			}
			// One ASCII or typographic quote is trimmed from each end of the match.
			if( link.startsWith( "'" ) || link.startsWith( "\"" ) || link.startsWith( "“" ) || link.startsWith( "‘" ) ) {
				link = link.substring( 1 );
			}
			if( link.endsWith( "'" ) || link.endsWith( "\"" ) || link.endsWith( "”" ) || link.endsWith("’")) {
				link = link.substring( 0,link.length() - 1 );
			}
			links.add( link );
		}
		return links;
	}
	public static String formatUrlLink(String url) {
		String urlLink = "<a href=\"" + url + "\">" + url + "</a>";
		return urlLink;
	}
	public static String addCss(String html) {
		String cssHtml = "<style>a{color:#008bc5;}</style>" + html;
		return cssHtml;
	}
	public static String filterHttp(String url) {
		String httpUrl = url.trim();
		if ( httpUrl.startsWith(":") ){
			httpUrl = httpUrl.replaceFirst(":", "");
		}else if ( httpUrl.startsWith("：") ){
			httpUrl = httpUrl.replaceFirst("：", "");
		}
		int httpFirstIndex = httpUrl.indexOf( LesConst.HTTP_TAG );
		int httpLastIndex = httpUrl.lastIndexOf( LesConst.HTTP_TAG );
		if ( httpFirstIndex != httpLastIndex ) {
			httpUrl = httpUrl.substring( httpLastIndex);
		}
		String[] domains = {".com",".cn"};
		for ( String domain : domains ) {
			int domFirstIndex = httpUrl.indexOf( domain );
			int domLastIndex = httpUrl.lastIndexOf( domain );
			if ( domFirstIndex != domLastIndex ) {
				httpUrl = httpUrl.replaceFirst( LesConst.WEBSITE_ROOT, "" );
				break;
			}
		}
		int wwwFirstIndex = httpUrl.indexOf( "www." );
		int wwwLastIndex = httpUrl.lastIndexOf( "www." );
		if ( wwwFirstIndex != wwwLastIndex ) {
			httpUrl = LesConst.HTTP_TAG + httpUrl.substring( wwwLastIndex );
		}
		
		if ( httpUrl.indexOf( LesConst.HTTP_TAG ) == -1 && httpUrl.indexOf( LesConst.HTTPS_TAG ) == -1 ) {
			httpUrl = LesConst.HTTP_TAG + httpUrl;
		}
		return httpUrl;
	}
	/**
	 * 过滤出站点照片
	 */
	public static List<String> filterOutSitePhoto( List<String> photoList ) {
		// Null or empty input is returned as given rather than as a new list.
		if ( photoList == null || photoList.size() == 0 ) {
			return photoList;
		}
		List<String> sitePhotoList = new ArrayList<String>();
		
		for (String photo : photoList) {
			if ( photo.indexOf("photo_normal/") != -1 ) {
				sitePhotoList.add( photo );
			}
		}
		return sitePhotoList;
	}
	static final String regxpForImgTag = "<\\s*img\\s+([^>]*)\\s*>";
	/**
	 * Removes image tags, center tags, <br/> and anchor tags, but keeps the anchor text.
	 */
	public static String filterImgLink(String html) {
		html = html.replaceAll(regxpForImgTag, "");
		html = html.replaceAll("<center>", "");
		html = html.replaceAll("</center>", "");
		html = html.replaceAll("<br/>", "");
		html = html.replaceAll("<a [^>]*>", "");
		html = html.replaceAll("</a>", "");
		return html;
	}
	
/**
 * Returns the width from the last parenthesised "WxH" part of the name, so "p(200x100)" gives
 * "200". Otherwise it gives "".
 */
public static String getPhotoWidth(String photoName) {
		String whStyle = "";
		if ( photoName != null && photoName.indexOf("(") != -1 && photoName.indexOf(")") != -1 ) {
			int whStart = photoName.lastIndexOf("(");
			int whEnd = photoName.lastIndexOf(")");
			 
			String wh = photoName.substring(whStart + 1 , whEnd);
			if ( wh.indexOf("x") != -1 ) {
				String[] whArr = wh.trim().split("x");
				whStyle = whArr[0];
			}
		}
		return whStyle;
	}
	
	/**
	 * Same parsing as getPhotoWidth, returning the height.
	 */
	public static String getPhotoHeight(String photoName) {
		String whStyle = "";
		if ( photoName != null && photoName.indexOf("(") != -1 && photoName.indexOf(")") != -1 ) {
			int whStart = photoName.lastIndexOf("(");
			int whEnd = photoName.lastIndexOf(")");
			 
			String wh = photoName.substring(whStart + 1 , whEnd);
			if ( wh.indexOf("x") != -1 ) {
				String[] whArr = wh.trim().split("x");
				whStyle = whArr[1];
			}
		}
		return whStyle;
	}
	/**
	 * Maps type id text to a category name. Id 9 and any unknown id give "".
	 */
	public static String getProductTypeIdText(String typeId) {
		
		String proTypeId = "";
		if ( "1".equals( typeId ) ) {
			proTypeId = "果蔬";
		} else if ( "2".equals( typeId ) ) {
			proTypeId = "干货";
		} else if ( "3".equals( typeId ) ) {
			proTypeId = "特产";
		} else if ( "4".equals( typeId ) ) {
			proTypeId = "粗粮杂粮";
		} else if ( "5".equals( typeId ) ) {
			proTypeId = "畜肉禽蛋";
		} else if ( "6".equals( typeId ) ) {
			proTypeId = "其他源产品";
		} else if ( "7".equals( typeId ) ) {
			proTypeId = "农副产品";
		} else if ( "8".equals( typeId ) ) {
			proTypeId = "家制产品";
		} else if ( "10".equals( typeId ) ) {
			proTypeId = "鲜花绿植";
		}
		return proTypeId;
	}
	
	public static String getTourismTypeIdText(String typeId) {
		
		String proTypeId = "";
		if ( "0".equals( typeId ) ) {
			proTypeId = "其他";
		} else if ( "1".equals( typeId ) ) {
			proTypeId = "观光";
		} else if ( "2".equals( typeId ) ) {
			proTypeId = "采摘";
		} else if ( "3".equals( typeId ) ) {
			proTypeId = "垂钓";
		} else if ( "4".equals( typeId ) ) {
			proTypeId = "打猎";
		} else if ( "5".equals( typeId ) ) {
			proTypeId = "登山";
		} else if ( "6".equals( typeId ) ) {
			proTypeId = "亲子游乐";
		} else if ( "7".equals( typeId ) ) {
			proTypeId = "聚会/野炊";
		} else if ( "8".equals( typeId ) ) {
			proTypeId = "婚庆/度假";
		} else if ( "9".equals( typeId ) ) {
			proTypeId = "休闲/娱乐";
		} else if ( "10".equals( typeId ) ) {
			proTypeId = "农业体验";
		} else if ( "11".equals( typeId ) ) {
			proTypeId = "知识科普";
		}
		
		return proTypeId;
	}
	
	public static String getSaleType(int saleType) {
		String saleTypeText = "";
		if ( saleType == 0) {
			saleTypeText = "现货出售";
		} else if (  1 == saleType ) {
			saleTypeText = "预售";
		} else if (  2 == saleType ) {
			saleTypeText = "低价甩卖";
		}
		return saleTypeText;
	}
	
	public static String getProductGroup( int group ) {
		String groupText = "";
		if ( group == 0) {
			groupText = "其他产品";
		} else if (  1 == group ) {
			groupText = "农副产品";
		} else if (  2 == group ) {
			groupText = "家制产品";
		}
		return groupText;
	}
	
	/**
	 * 校验正数
	 */
	public static boolean isPositiveNumber(String numberIn) {
		boolean valid = false;
		char arrayChar[] = new char[1];
		StringBuffer sbNumberIn = new StringBuffer(numberIn);
		String strTarget = "0123456789.";
		int index = 0;
		char singleChar;
		String n;
		for (; index < sbNumberIn.length(); index++) {
			singleChar = sbNumberIn.charAt(index);
			arrayChar[0] = singleChar;
			n = new String(arrayChar);
			if (strTarget.indexOf(n) == -1) {
				return valid;
			}
		}
		valid = true;
		return valid;
	}
	
	public static String formatHourMin(int hourMin ) {
		String hourMinText ;
		if ( hourMin < 10 ) {
			hourMinText = "0" + hourMin;
		} else {
			hourMinText = hourMin + "";
		}
		return hourMinText;
	}
	
	/**
	 * Digits only, with the same empty and null behaviour as isPositiveNumber.
	 */
	public static boolean isIntegerNumber(String numberIn) {
		boolean valid = false;
		char arrayChar[] = new char[1];
		StringBuffer sbNumberIn = new StringBuffer(numberIn);
		String strTarget = "0123456789";
		int index = 0;
		char singleChar;
		String n;
		for (; index < sbNumberIn.length(); index++) {
			singleChar = sbNumberIn.charAt(index);
			arrayChar[0] = singleChar;
			n = new String(arrayChar);
			if (strTarget.indexOf(n) == -1) {
				return valid;
			}
		}
		valid = true;
		return valid;
	}
	
	/**
	 * Counts up to 10 are shown exactly. Larger counts are rounded down to tens with "+", so 37
	 * gives "30+" and 11 gives "10+".
	 */
	public static String getMin10Times(int itemCount) {
		return itemCount<=10? String.valueOf(itemCount): String.valueOf( itemCount / 10 * 10 ) + "+";
	}
	
	public static String getChineseMonth(Date date) {
		try {
			Calendar cal = Calendar.getInstance();
			cal.setTime(date);
			// Calendar months are zero-based and index the array directly. A null date throws
			// inside the try and gives "".
			int month = cal.get(Calendar.MONTH);
			String[] chineseMonthArr = {"一月","二月","三月","四月","五月","六月","七月","八月","九月","十月","十一月","十二月"};
			return chineseMonthArr[month];
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return "";
	}
	
	public static String getYear(Date date) {
		return formatDate(date, "yyyy");
	}
	
	public static String getGenderText(int gender) {
		String genderText = "无";
		if ( gender == LesConst.MALE) {
			genderText = "男";
		} else if (  LesConst.FEMALE == gender ) {
			genderText = "女";
		} else if (  LesConst.OTHERS == gender ) {
			genderText = "其它";
		}
		return genderText;
	}
	
	/**
	 * Unknown groups keep the generic "产品源" label.
	 */
	public static String getProductGroupText(int group) {
		
		String groupText = "产品源";
		if ( group == 0 ) {
			groupText = "农场";
		} else if (  1 == group ) {
			groupText = "种植园";
		} else if (  2 == group ) {
			groupText = "养殖场";
		} else if (  3 == group ) {
			groupText = "农户";
		} else if (  4 == group ) {
			groupText = "其他产品源";
		}
		return groupText;
	}
	
	public static String getTourismGroupText(int group) {
		
		String groupText = "自助游";
		if ( group == 0 ) {
			groupText = "自助游";
		} else if (  1 == group ) {
			groupText = "独立游";
		} else if (  2 == group ) {
			groupText = "团体游";
		}
		return groupText;
	}
	
	public static String getSpecialTitle(int special) {
		String specialTitle = "";
		if ( special == LesConst.SPECIAL_SPECIAL  ) {
			specialTitle = "特价";
		} else if ( special == LesConst.SPECIAL_GROUP_BUY ) {
			specialTitle = "拼团价";
		}
		return specialTitle;
	}
	
	public static String getSpecialConstraintTitle(int specialConstraint) {
		String specialConstraintTitle = "";
		if ( specialConstraint == LesConst.SPECIAL_CONSTRAINT_DELIVER_FEE_FREE_AMOUNT  ) {
			specialConstraintTitle = "包邮";
		} else if ( specialConstraint == LesConst.SPECIAL_CONSTRAINT_MONEY_RETURN_AMOUNT ) {
			specialConstraintTitle = "满减";
		} else if ( specialConstraint == LesConst.SPECIAL_CONSTRAINT_DISCOUNT_AMOUNT ) {
			specialConstraintTitle = "折扣";
		} else if ( specialConstraint == LesConst.SPECIAL_CONSTRAINT_BUY_WITH_GIFT ) {
			specialConstraintTitle = "买送";
		}
		return specialConstraintTitle;
	}
	
	public static String getDeliverFeeFreeText(String deliverFeeFreeAmount) {
		String deliverFeeFreeText = "满" + deliverFeeFreeAmount + "元包邮";
		return deliverFeeFreeText;
	}
	/**
	 * Fills fixed templates with the given text. For example, getMoneyReturnText("100", "10")
	 * gives "满100元减10元".
	 */
	public static String getMoneyReturnText(String amount,String returns) {
		String moneyReturnText = "满" + amount + "元减" +returns + "元";
		return moneyReturnText;
	}
	
	public static String getDiscountText(String amount, String discount) {
		String discountText = "满" + amount+ "件享" + discount + "折";
		return discountText;
	}
	
	public static String getBuyWithGiftText(String num, String giftCount) {
		String buyWithGiftText = "买" + num + "件送" + giftCount + "件";
		return buyWithGiftText;
	}
	
	public static String getBrowsedItems() {
		String browsedItems = readFile("browsed_items.ralravel.ini");
		return browsedItems;
	}
	
	public static String filterEmptyNullValue( String value ) {
		// Empty or null values become a single space, not an empty string.
		return value == null || value.equals("") ? " " : value ;
	}
	
	public static String getRadomText() {
		// A random UUID without dashes is 32 hex characters. The short forms take a prefix, and a
		// length above 32 throws.
		String random = UUID.randomUUID().toString().replace("-", "");
		return random;
	}
	public static String getRadomTextShort() {
		String random = UUID.randomUUID().toString().replaceAll("-", "").substring(0, 25);
		return random;
	}
	
	public static String getRadomTextShort(int len) {
		String random = UUID.randomUUID().toString().replaceAll("-", "").substring(0,len);
		return random;
	}
	
	public static String getRandomNumberText() {
		DecimalFormat decimalFormat=new DecimalFormat("0000000000");  
		int number=new Random().nextInt(1000000001); 
		return decimalFormat.format(number);  
	}
	
	/**
	 * One price is shown with two decimals, and several as "min-max". Example: [12.5, 8, 20] gives
	 * "8.00-20.00".
	 */
	public static String getActivityPricesText(List<Double> priceList) {
		if ( priceList == null || priceList.size() == 0 ) {
			return "";
		} else if ( priceList.size() == 1) {
			return calculate2( priceList.get(0) );
		} else {
			double minValue = Integer.MAX_VALUE;
			double maxValue = 0;
			for (double price : priceList) {
				if ( price < minValue ) {
					minValue = price;
				}
				if ( maxValue < price  ) {
					maxValue = price;
				}
			}
			return calculate2(minValue) + "-" + calculate2(maxValue);
		}
	}
	
	/**
	 * The basket JSON maps item keys to objects with num and price. The method sums the quantities
	 * and quantity times price, returning both as strings. Example: items (2 at 3.5) and (1 at 10)
	 * give nums "3" and amount "17.00".
	 */
	public static JSONObject getBookingStats( String bookingBasketInfo ) {
		int nums = 0;
		double amount = 0.0;
		try {
			JSONObject bookingBasket = new JSONObject( bookingBasketInfo );
			JSONArray bookingItemNames = bookingBasket.names();
			if ( bookingItemNames != null && bookingItemNames.length() > 0 ) {
				for (int bn=0;bn < bookingItemNames.length();bn++) {
					// A JSONException ends the loop, but totals gathered so far are kept.
					// Unparseable JSON leaves both at zero.
					String bookingKey = (String)bookingItemNames.get( bn );
					JSONObject bookingItem = bookingBasket.getJSONObject( bookingKey );
					if ( bookingItem != null) {
						int bookingNum = toIntValue( bookingItem.get("num"));
						nums += bookingNum;
						amount += toDoubleValue( bookingItem.get("price")) * bookingNum;
					}
				}
			}
		} catch (JSONException e) {
		}
		
		JSONObject statsObj = new JSONObject();
		try {
			statsObj.put("nums", nums+"" );
			statsObj.put("amount", calculate2( amount ));
		} catch (JSONException e) {
		}
		return statsObj;
	} 
}
