/*
 * Wraps each server call the app makes in a static helper that builds a Parameters map, sends it
 * through a new Request, and applies the Result to shared preferences, the local contents table,
 * toasts or notifications. registerDevice stores device_uuid, device_no, public_mod and
 * public_exp. Every other server call first reads device_uuid and device_no and returns early when
 * either is empty, so registration has to succeed before the rest do anything. The data payload is
 * parsed only under result code "0000". Each method catches its own exceptions, so callers get
 * null, false or -1 instead of a throw.
 */
package com.minonor.waza.ad.manager;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.Toast;

import com.minonor.waza.ad.GoogleAnalyticsController;
import com.minonor.waza.ad.db.ContentsDBHandler;
import com.minonor.waza.ad.model.Parameters;
import com.minonor.waza.ad.model.Result;
import com.minonor.waza.ad.util.AppGlobalUtil;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Holds no state: every member is static, and each server call creates its own Request and, where
 * needed, its own ContentsDBHandler.
 */
public class APIManager {

	/**
	 * Opens a handler just for this lookup and closes it before returning the highest stored
	 * sequence for the given kind. fetchContents and fetchContentsByKind call it when their caller
	 * passes lastSeq 0.
	 */
	public static int getLastSequence(Context context, String mKind) {
		ContentsDBHandler dbHandler = new ContentsDBHandler(context);
		dbHandler.open();
		int maxSeq = dbHandler.getLastSeqByKind(mKind);

		dbHandler.close();

		return maxSeq;
	}

	/**
	 * Returns true once sendErrorLog has returned without throwing. No Result is read, so true
	 * does not show that the server accepted the report. It returns false when the device is
	 * unregistered or the send throws.
	 */
	public static Boolean sendErrorReport(Context context, String errorTag,
			String errorMessage) {
		String device_uuid = CacheManager.getPreference(context, "device_uuid",
				"");
		String device_no = CacheManager.getPreference(context, "device_no", "");

        // Device facts from android.os.Build are joined with "| " separators into one string, so
        // the server gets them as a single errorMessage companion field.
        String strMessage1 = "CPU_ABI: " + Build.CPU_ABI + "| Brand: " + Build.BRAND
                + "| Model: " + Build.MODEL + "| Serial: " + Build.SERIAL
                + "| Version: " + Build.VERSION.RELEASE;
        DisplayMetrics dispMetrics = context.getResources().getDisplayMetrics();
        // The two size fields divide pixels by densityDpi as floats. For example, a width of 1080
        // pixels at densityDpi 480 gives 2.25. Integer division would give 2 and lose the
        // fraction.
        String strMessage2 = "Display Width: " + dispMetrics.widthPixels
                + "| Display Height: " + dispMetrics.heightPixels
                + "| DensityDpi: " + dispMetrics.densityDpi
                + "| Horizental Size: " + (float) dispMetrics.widthPixels / dispMetrics.densityDpi
                + "| Vertical Size: " + (float) dispMetrics.heightPixels / dispMetrics.densityDpi;

		// Both device strings are built before this check, so an unregistered device still reads
		// Build and the display metrics but sends nothing.
		if ("".equals(device_uuid) || "".equals(device_no))
			return false;

		try {
			Parameters params = new Parameters();
			params.put("device_uuid", device_uuid);
			params.put("device_no", device_no);
			params.put("className", errorTag);
			params.put("errorMessage", errorMessage);
            params.put("strMessage1", strMessage1);
            params.put("strMessage2", strMessage2);

			Request request = new Request();
			// Like every server call except registerDevice, the request gets the stored public_mod
			// and public_exp values along with the parameters. Both default to "" when they were
			// never saved.
			request.sendErrorLog(
					params,
					CacheManager.getPreference(context, "public_mod", ""),
					CacheManager.getPreference(context, "public_exp", ""));
			return true;
		} catch (Exception e) {

			GoogleAnalyticsController.getInstance().trackException(e);
		}

		return false;
	}

	/** RECEIVE NOTIFICATIONS **/
	@SuppressWarnings({ "unused", "rawtypes" })
	public static List<HashMap> fetchNotifications(Context context, int limit,
			long notiSq) {

		// Returns the parsed notification rows, or null when the device is unregistered, the code
		// is not 0000, the list is empty or anything throws. Unlike the contents fetches, it
		// writes nothing to the local table.
		List<HashMap> model = null;

		String device_uuid = CacheManager.getPreference(context, "device_uuid",
				"");
		String device_no = CacheManager.getPreference(context, "device_no", "");
		if ("".equals(device_uuid) || "".equals(device_no))
			return model;

		try {
			Parameters params = new Parameters();
			params.put("device_uuid", device_uuid);
			params.put("device_no", device_no);
			params.put("limit", limit);
			// notiSq is sent unchanged under the key noti_sq_down, and limit is sent under the key
			// limit.
			params.put("noti_sq_down", notiSq);

			Request request = new Request();
			Result result = request
					.getNoticeList(
							params,
							CacheManager.getPreference(context, "public_mod",
									""),
							CacheManager.getPreference(context, "public_exp",
									""));
			if ("0000".equals(result.getResult_cd())) {

				ObjectMapper mapper = new ObjectMapper();

				// Jackson's readValue with the raw ArrayList class returns a list whose JSON
				// objects come back as LinkedHashMap instances, which is why the elements can be
				// used as HashMap. If the data is not a JSON array, this throws and the method
				// returns null.
				List<HashMap> dataMap = mapper.readValue(result.getData(),
						new ArrayList().getClass());
				// An empty list is turned into null, so callers never receive an empty list from
				// this method.
				if (dataMap.size() > 0) {

					model = dataMap;
				}

			} else {
				model = null;
			}
		} catch (Exception e) {

			GoogleAnalyticsController.getInstance().trackException(e);
		}

		return model;
	}

	/** RECEIVE CONTENTS **/
	@SuppressWarnings({ "unused", "rawtypes" })
	public static List<HashMap> fetchContents(Context context, int limit,
			long contSq, long lastSeq) {

		// Fetches one page of KND001 contents through getContentsListByKind. When it is the first
		// page, it stores the items newer than lastSeq in the local contents table. It returns the
		// fetched list, or null when the device is unregistered, the code is not 0000, the list is
		// empty, or something throws before model is assigned.
		List<HashMap> model = null;

		String device_uuid = CacheManager.getPreference(context, "device_uuid",
				"");
		String device_no = CacheManager.getPreference(context, "device_no", "");
		if ("".equals(device_uuid) || "".equals(device_no))
			return model;
		// A lastSeq of 0 hands the choice to the local table. The highest stored KND001 sequence
		// is then both sent to the server and used as the insert filter below.
		if (lastSeq == 0)
			lastSeq = getLastSequence(context, "KND001");
		try {
			Parameters params = new Parameters();
			params.put("device_uuid", device_uuid);
			params.put("device_no", device_no);
			params.put("limit", limit);
			params.put("cont_sq_down", contSq);
			params.put("lastSeq", lastSeq);
			params.put("mKind", "KND001");

			Request request = new Request();
			Result result = request
					.getContentsListByKind(
							params,
							CacheManager.getPreference(context, "public_mod",
									""),
							CacheManager.getPreference(context, "public_exp",
									""));
			if ("0000".equals(result.getResult_cd())) {

				ObjectMapper mapper = new ObjectMapper();

				List<HashMap> dataMap = mapper.readValue(result.getData(),
						new ArrayList().getClass());
				// model is assigned before any row is written. If reading one item throws, the
				// whole fetched list is still returned, but only the items before it were
				// inserted.
				model = dataMap;
				int sz = dataMap.size();
				if (sz > 0) {
					ContentsDBHandler dbHandler = new ContentsDBHandler(context);
					dbHandler.open();

					// only the first page is stored locally
					if (contSq <= 0) {

						for (int i = 0; i < sz; i++) {
							HashMap itemData = dataMap.get(i);

							// cont_sq, cont_amt, cont_type_cd, cont_kind_cd, ad_mthd_cd,
							// landing_url, cont_title, reg_ts and device_use_yn are required,
							// because toString() or parseLong is called on them directly. A
							// missing one ends the loop through the catch block. Every other field
							// defaults to "".
							long cont_sq = Long.parseLong(itemData
									.get("cont_sq").toString());

							// Only items newer than lastSeq are inserted. For example, with
							// lastSeq 40 and incoming cont_sq values 42, 41 and 40, rows 42 and 41
							// are added and 40 is skipped. This keeps an already stored item from
							// being inserted again when the first page is refetched.
							if (cont_sq > lastSeq) {

								long cont_amt = Long.parseLong(itemData.get(
										"cont_amt").toString());
								String cont_type_cd = itemData.get(
										"cont_type_cd").toString();
								String cont_kind_cd = itemData.get(
										"cont_kind_cd").toString();
								String ad_mthd_cd = itemData.get("ad_mthd_cd")
										.toString();
								String landing_url = itemData.get("landing_url")
										.toString();
								if (landing_url.indexOf("http://") != 0
										&& landing_url.indexOf("https://") != 0
										&& landing_url.indexOf("market://") != 0) {
									landing_url = "http://" + landing_url;

								}

								String cont_title = itemData.get("cont_title")
										.toString();
								String cont_sub_title = "";
								if (itemData.get("cont_sub_title") != null)
									cont_sub_title = itemData.get("cont_sub_title").toString();

								String app_package = "";
								if (itemData.get("app_package") != null)
									app_package = itemData.get("app_package").toString();
								String app_id = "";
								if (itemData.get("app_id") != null)
									app_id = itemData.get("app_id").toString();
								String app_data = "";
								if (itemData.get("app_data") != null)
									app_data = itemData.get("app_data").toString();
								String image_url = "";
								if (itemData.get("image_url") != null) {
									image_url = itemData.get("image_url")
											.toString();
								}

								// ImageAsyncTask runs in the background, and the row is inserted
								// right away, so the local file may not exist yet the first time
								// the row is read.
								if (image_url != null) {
									// The stored column gets the local file name from getFileName
									// with the "news" tag, not the remote URL.
									new ImageAsyncTask()
											.execute(
													new String[]{
															image_url, "news"});
									image_url = AppGlobalUtil.getFileName(
											image_url, "news");
								}

								String icon_url = "";
								if (itemData.get("icon_url") != null) {
									icon_url = itemData.get("icon_url").toString();
								}
								if (icon_url != null) {
									// Unlike the image download, the icon task is started with
									// only the URL and no tag. The stored column still holds the
									// getFileName result for the "newsicon" tag.
									new ImageAsyncTask()
											.execute(new String[] { icon_url });
									icon_url = AppGlobalUtil.getFileName(icon_url,
											"newsicon");

								}

								// icon_list_url is stored as the raw remote value, and no download
								// is started for it.
								String icon_list_url = "";
								if (itemData.get("icon_list_url") != null) {
									icon_list_url = itemData.get("icon_list_url")
											.toString();
								}

								String ctgr_nm = "";
								if (itemData.get("ctgr_nm") != null) {
									ctgr_nm = itemData.get("ctgr_nm").toString();
								}

								String cont_by_nm = "";
								if (itemData.get("cont_by_nm") != null) {
									cont_by_nm = itemData.get("cont_by_nm").toString();
								}

								// reg_ts and device_use_yn are stored as the strings the server
								// sent, with no parsing or format check.
								String reg_ts = itemData.get("reg_ts").toString();
								String device_use_yn = itemData.get("device_use_yn")
										.toString();
								String device_cont_sq = "";
								if (itemData.get("device_cont_sq") != null) {
									device_cont_sq = itemData.get("device_cont_sq").toString();
								}
                                String type_view = "";
                                if (itemData.get("view_type") != null) {
                                    type_view = itemData.get("view_type").toString();
                                }

								// Columns are filled by index into columnNames. Indices 0, 12, 14
								// and 16 are left out of this insert, and a change to the table
								// layout must keep these indices in step with fetchContentsByKind.
								ContentValues cv = new ContentValues();
								cv.put(ContentsDBHandler.SQLColumns.columnNames[1], cont_sq);
								cv.put(ContentsDBHandler.SQLColumns.columnNames[2], cont_title);
								cv.put(ContentsDBHandler.SQLColumns.columnNames[3], cont_sub_title);
								cv.put(ContentsDBHandler.SQLColumns.columnNames[4], cont_kind_cd);
								cv.put(ContentsDBHandler.SQLColumns.columnNames[5], cont_type_cd);
								cv.put(ContentsDBHandler.SQLColumns.columnNames[6], ad_mthd_cd);
								cv.put(ContentsDBHandler.SQLColumns.columnNames[7], cont_amt);
								cv.put(ContentsDBHandler.SQLColumns.columnNames[8], app_package);
								cv.put(ContentsDBHandler.SQLColumns.columnNames[9], app_id);
								cv.put(ContentsDBHandler.SQLColumns.columnNames[10], app_data);
								cv.put(ContentsDBHandler.SQLColumns.columnNames[11], image_url);
								cv.put(ContentsDBHandler.SQLColumns.columnNames[13], icon_url);
								cv.put(ContentsDBHandler.SQLColumns.columnNames[15], icon_list_url);
								cv.put(ContentsDBHandler.SQLColumns.columnNames[17], landing_url);
								cv.put(ContentsDBHandler.SQLColumns.columnNames[18], ctgr_nm);
								cv.put(ContentsDBHandler.SQLColumns.columnNames[19], cont_by_nm);
								cv.put(ContentsDBHandler.SQLColumns.columnNames[20], reg_ts);
								cv.put(ContentsDBHandler.SQLColumns.columnNames[21], device_use_yn);
								cv.put(ContentsDBHandler.SQLColumns.columnNames[22], device_cont_sq);
								cv.put(ContentsDBHandler.SQLColumns.columnNames[23], type_view);
								// There is one insert per new item. The handler opened before the
								// loop serves every insert and is closed once afterwards.
								dbHandler.insert(cv);

							}
						}
					}

					// The handler is opened and closed even when contSq is above 0. In that case
					// the page is only returned to the caller and nothing is written.
					dbHandler.close();
				} else {
					model = null;
				}
			} else {
				model = null;
			}
		} catch (Exception e) {

			GoogleAnalyticsController.getInstance().trackException(e);
		}

		return model;
	}

	/** RECEIVE CONTENTS **/
	@SuppressWarnings({ "unused", "rawtypes" })
	public static List<HashMap> fetchContentsByKind(Context context, int limit,
			long contSq, long lastSeq, String mKind) {

		// Follows the same flow as fetchContents, but the caller picks mKind, the request goes to
		// getContentsList, and images are tagged "ad" and "adicon". It returns the list or null
		// under the same rules, and it stores rows only for the first page.
		List<HashMap> model = null;

		String device_uuid = CacheManager.getPreference(context, "device_uuid",
				"");
		String device_no = CacheManager.getPreference(context, "device_no", "");
		if ("".equals(device_uuid) || "".equals(device_no))
			return model;
		// With lastSeq 0, the fallback reads the highest stored sequence for KND002, whatever
		// mKind was passed. That value is both sent as lastSeq and used as the insert filter.
		if (lastSeq == 0)
			lastSeq = getLastSequence(context, "KND002");
		try {
			Parameters params = new Parameters();
			params.put("device_uuid", device_uuid);
			params.put("device_no", device_no);
			params.put("limit", limit);
			params.put("cont_sq_down", contSq);
			params.put("lastSeq", lastSeq);
			params.put("mKind", mKind);

			Request request = new Request();
			Result result = request
					.getContentsList(
							params,
							CacheManager.getPreference(context, "public_mod",
									""),
							CacheManager.getPreference(context, "public_exp",
									""));
			if ("0000".equals(result.getResult_cd())) {

				ObjectMapper mapper = new ObjectMapper();

				List<HashMap> dataMap = mapper.readValue(result.getData(),
						new ArrayList().getClass());
				model = dataMap;
				int sz = dataMap.size();
				if (sz > 0) {
					ContentsDBHandler dbHandler = new ContentsDBHandler(context);
					dbHandler.open();

					// only the first page is stored locally
					if (contSq <= 0) {

						for (int i = 0; i < sz; i++) {
							HashMap itemData = dataMap.get(i);

							long cont_sq = Long.parseLong(itemData
									.get("cont_sq").toString());
							// Items at or below lastSeq are skipped one by one rather than ending
							// the loop, so a page that is not sorted by cont_sq is still filtered
							// correctly.
							if (cont_sq > lastSeq) {
								long cont_amt = Long.parseLong(itemData.get(
										"cont_amt").toString());
								String cont_type_cd = itemData.get(
										"cont_type_cd").toString();
								String cont_kind_cd = itemData.get(
										"cont_kind_cd").toString();
								String ad_mthd_cd = itemData.get("ad_mthd_cd")
										.toString();
								String landing_url = itemData.get("landing_url")
										.toString();
								if (landing_url.indexOf("http://") != 0
										&& landing_url.indexOf("https://") != 0
										&& landing_url.indexOf("market://") != 0) {
									landing_url = "http://" + landing_url;

								}

								String cont_title = itemData.get("cont_title")
										.toString();
								String cont_sub_title = "";
								if (itemData.get("cont_sub_title") != null)
									cont_sub_title = itemData.get(
											"cont_sub_title").toString();

								String app_package = "";
								if (itemData.get("app_package") != null)
									app_package = itemData.get("app_package")
											.toString();
								String app_id = "";
								if (itemData.get("app_id") != null)
									app_id = itemData.get("app_id").toString();
								String app_data = "";
								if (itemData.get("app_data") != null)
									app_data = itemData.get("app_data")
											.toString();
								String image_url = "";
								if (itemData.get("image_url") != null) {
									image_url = itemData.get("image_url")
											.toString();
								}
								// The "ad" tag passed to the download must match the tag given to
								// getFileName just below. Otherwise the stored name would not
								// point at the file the task saves.
								if (image_url != null) {
									// The image column stores the derived local file name for the
									// "ad" tag, not the URL.
									new ImageAsyncTask()
											.execute(new String[] { image_url,
													"ad" });
									image_url = AppGlobalUtil.getFileName(
											image_url, "ad");
								}

								String icon_url = "";
								if (itemData.get("icon_url") != null) {
									icon_url = itemData.get("icon_url")
											.toString();

								}
								if (icon_url != null) {
									// As in fetchContents, the icon task gets only the URL, while
									// the stored name is derived with the "adicon" tag.
									new ImageAsyncTask()
											.execute(new String[] { icon_url });
									icon_url = AppGlobalUtil.getFileName(
											icon_url, "adicon");
								}

								String icon_list_url = "";
								if (itemData.get("icon_list_url") != null) {
									icon_list_url = itemData.get(
											"icon_list_url").toString();

								}

								String ctgr_nm = "";
								if (itemData.get("ctgr_nm") != null) {
									ctgr_nm = itemData.get("ctgr_nm").toString();
								}

								String cont_by_nm = "";
								if (itemData.get("cont_by_nm") != null) {
									cont_by_nm = itemData.get("cont_by_nm")
											.toString();
								}

								String reg_ts = itemData.get("reg_ts")
										.toString();
								String device_use_yn = itemData.get(
										"device_use_yn").toString();
								String device_cont_sq = "";
								if (itemData.get("device_cont_sq") != null) {
									device_cont_sq = itemData.get(
											"device_cont_sq").toString();

								}

								String type_view = "";
								if (itemData.get("view_type") != null) {
									type_view = itemData.get("view_type")
											.toString();

								}

								// The column mapping matches fetchContents index for index,
								// including the indices it skips.
								ContentValues cv = new ContentValues();
								cv.put(ContentsDBHandler.SQLColumns.columnNames[1], cont_sq);
								cv.put(ContentsDBHandler.SQLColumns.columnNames[2], cont_title);
								cv.put(ContentsDBHandler.SQLColumns.columnNames[3], cont_sub_title);
								cv.put(ContentsDBHandler.SQLColumns.columnNames[4], cont_kind_cd);
								cv.put(ContentsDBHandler.SQLColumns.columnNames[5], cont_type_cd);
								cv.put(ContentsDBHandler.SQLColumns.columnNames[6], ad_mthd_cd);
								cv.put(ContentsDBHandler.SQLColumns.columnNames[7], cont_amt);
								cv.put(ContentsDBHandler.SQLColumns.columnNames[8], app_package);
								cv.put(ContentsDBHandler.SQLColumns.columnNames[9], app_id);
								cv.put(ContentsDBHandler.SQLColumns.columnNames[10], app_data);
								cv.put(ContentsDBHandler.SQLColumns.columnNames[11], image_url);
								cv.put(ContentsDBHandler.SQLColumns.columnNames[13], icon_url);
								cv.put(ContentsDBHandler.SQLColumns.columnNames[15], icon_list_url);
								cv.put(ContentsDBHandler.SQLColumns.columnNames[17], landing_url);
								cv.put(ContentsDBHandler.SQLColumns.columnNames[18], ctgr_nm);
								cv.put(ContentsDBHandler.SQLColumns.columnNames[19], cont_by_nm);
								cv.put(ContentsDBHandler.SQLColumns.columnNames[20], reg_ts);
								cv.put(ContentsDBHandler.SQLColumns.columnNames[21], device_use_yn);
								cv.put(ContentsDBHandler.SQLColumns.columnNames[22], device_cont_sq);
								cv.put(ContentsDBHandler.SQLColumns.columnNames[23], type_view);
								dbHandler.insert(cv);

							}
						}
					}

					dbHandler.close();
				} else {
					model = null;
				}
			} else {
				model = null;
			}
		} catch (Exception e) {

			GoogleAnalyticsController.getInstance().trackException(e);
		}

		return model;
	}

	/**
	 * Copies the device PIN, balance and profile fields from the server into preferences. All
	 * eight getString reads happen before any putPreference, so a reply missing any of these keys
	 * throws and leaves every stored value unchanged.
	 */
	public static void syncProfile(Context context) {

		String device_uuid = CacheManager.getPreference(context, "device_uuid",
				"");
		String device_no = CacheManager.getPreference(context, "device_no", "");
		if ("".equals(device_uuid) || "".equals(device_no))
			return;

		try {
			Parameters params = new Parameters();
			params.put("device_uuid", device_uuid);
			params.put("device_no", device_no);

			Request request = new Request();
			Result result = request.getDevice(
					params,
					CacheManager.getPreference(context, "public_mod", ""),
					CacheManager.getPreference(context, "public_exp", ""));
			if ("0000".equals(result.getResult_cd())) {

				// Unlike refreshBalance, the data here is parsed as a JSON object, and balance is
				// taken from its balance key.
				JSONObject jsonResult = new JSONObject(result.getData());

				String device_pin = jsonResult.getString("device_pin");
				String balance = jsonResult.getString("balance");

				String user_nm = jsonResult.getString("user_nm");
				String email = jsonResult.getString("email");
				String mobile_no = jsonResult.getString("mobile_no");
				String sex_cd = jsonResult.getString("sex_cd");
				String birth_day = jsonResult.getString("birth_day");
				String hobby = jsonResult.getString("hobby");

				CacheManager
						.putPreference(context, "device_pin", device_pin);
				CacheManager.putPreference(context, "balance", balance);

				CacheManager.putPreference(context, "user_nm", user_nm);
				CacheManager.putPreference(context, "email", email);
				CacheManager.putPreference(context, "mobile_no", mobile_no);
				CacheManager.putPreference(context, "sex_cd", sex_cd);
				CacheManager.putPreference(context, "birth_day", birth_day);
				CacheManager.putPreference(context, "hobby", hobby);

			}
		} catch (Exception e) {

			GoogleAnalyticsController.getInstance().trackException(e);
		}
	}

	/**
	 * This is the only server call made without public_mod and public_exp, because it is the one
	 * that returns them. device_uuid comes from AppGlobalUtil, not from preferences. It is stored
	 * together with device_no and both key values only when the code is 0000 and all three data
	 * keys exist. Otherwise preferences stay untouched and the other helpers keep returning early.
	 */
	public static void registerDevice(Context context, String user_nm,
			String email, String mobile_no, String sex_cd, String birthday,
			String hobby) {

		try {
			Parameters params = new Parameters();
			String device_uuid = AppGlobalUtil.getDeviceUuid(context);
			params.put("device_uuid", device_uuid);
			// Null profile arguments are left out of the request rather than sent as null. The
			// birthday argument is sent under the key birth_day.
			if (user_nm != null)
				params.put("user_nm", user_nm);
			if (email != null)
				params.put("email", email);
			if (mobile_no != null)
				params.put("mobile_no", mobile_no);
			if (sex_cd != null)
				params.put("sex_cd", sex_cd);
			if (birthday != null)
				params.put("birth_day", birthday);
			if (hobby != null)
				params.put("hobby", hobby);

			Request request = new Request();
			Result result = request.authenticateDevice(params);

			// device_no is read before anything is stored. A reply without device_no, public_mod
			// or public_exp therefore throws before some keys are saved, but a missing public_mod
			// or public_exp throws only after device_uuid and device_no are already stored.
			if ("0000".equals(result.getResult_cd())) {

				JSONObject jsonResult = new JSONObject(result.getData());
				String device_no = jsonResult.getString("device_no");

				CacheManager.putPreference(context, "device_uuid",
						device_uuid);
				CacheManager.putPreference(context, "device_no", device_no);
				CacheManager.putPreference(context, "public_mod",
						jsonResult.getString("public_mod"));
				CacheManager.putPreference(context, "public_exp",
						jsonResult.getString("public_exp"));

			}
		} catch (Exception e) {

			GoogleAnalyticsController.getInstance().trackException(e);
		}
	}

	/**
	 * Reports a status for one content through tryAd and returns true only for result code 0000.
	 * Unlike redeemContentPoint, it reads no reply data and changes neither preferences nor the
	 * local table.
	 */
	public static boolean updateContentStatus(Context context, String cont_sq,
			String doneStatus, String mKind) {

		boolean result = false;

		String device_uuid = CacheManager.getPreference(context, "device_uuid",
				"");
		String device_no = CacheManager.getPreference(context, "device_no", "");
		if ("".equals(device_uuid) || "".equals(device_no))
			return result;

		try {
			Parameters params = new Parameters();
			params.put("device_uuid", device_uuid);
			params.put("device_no", device_no);
			params.put("mCont_sq", cont_sq);
			params.put("doneStatus", doneStatus);
			params.put("mKind", mKind);

			Request request = new Request();
			Result _result = request
					.tryAd(params,
							CacheManager.getPreference(context, "public_mod",
									""),
							CacheManager.getPreference(context, "public_exp",
									""));
			if ("0000".equals(_result.getResult_cd())) {
				result = true;
			}
		} catch (Exception e) {

			GoogleAnalyticsController.getInstance().trackException(e);
		}

		return result;
	}

	/**
	 * Posts to a Handler on the main looper because Toast needs a thread with a Looper, and these
	 * helpers may run on a worker thread. context and text are final so the Runnable can capture
	 * them.
	 */
	private static void showToast(final Context context, final String text) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Sends a completed campaign reward with its transaction ID and amount. The outcome reaches
	 * the user only through a toast or a notification, because the return value is false on every
	 * path.
	 */
	public static boolean claimReward(Context context, String agentName,
			String campaignKey, String campaignTitle, String transactionID,
			int reward, String completedRewardKey) {

		String device_uuid = CacheManager.getPreference(context, "device_uuid",
				"");
		String device_no = CacheManager.getPreference(context, "device_no", "");

		if ("".equals(device_uuid) || "".equals(device_no))
			return false;

		try {
			Parameters params = new Parameters();
			params.put("device_uuid", device_uuid);
			params.put("device_no", device_no);
			params.put("agentName", agentName);
			params.put("campaignKey", campaignKey);
			params.put("campaignTitle", campaignTitle);
			params.put("transactionID", transactionID);
			// reward is put as an int, while the text fields are put as strings.
			params.put("reward", reward);
			params.put("completedRewardKey", completedRewardKey);

			Request request = new Request();
			Result result = request
					.completeIgaWork(
							params,
							CacheManager.getPreference(context, "public_mod",
									""),
							CacheManager.getPreference(context, "public_exp",
									""));
			if ("0000".equals(result.getResult_cd())) {

				JSONObject jsonResult = new JSONObject(result.getData());
				// The toast is shown on the main thread, since callers run this in the background.
				if (jsonResult.getString("returnVal").equals("STU099")) {

					showToast(context,
							"Silahkan mencoba lagi beberapa saat lagi\n");

				} else if (jsonResult.getString("returnVal").equals("STU098")) {

					// On STU098, the cached balance is replaced before the notification is built.
					// point is read with getLong, so a non-numeric point throws after the balance
					// is already stored, and no notification appears.
					String balance = jsonResult.getString("balance");
					CacheManager
							.putPreference(context, "balance", balance);

					String msg = "Sudah Topup P. " + jsonResult.getLong("point");
					AppGlobalUtil
							.showNotification(context, "Topup P "
									+ jsonResult.getLong("point"), "WAZA AD",
									msg, 0);

				}
			}
		} catch (Exception e) {

			GoogleAnalyticsController.getInstance().trackException(e);
		}

		return false;
	}

	/**
	 * Sends a withdrawal request with bank details and device identifiers, and returns true only
	 * for result code 0000. Exceptions here are swallowed without being passed to the analytics
	 * controller, leaving the result false.
	 */
	public static boolean requestWithdrawal(Context context, String bankName,
			String bankAccount, String bankType, String phoneNumber,
			int amount, boolean toEmoney) {

		String device_uuid = CacheManager.getPreference(context, "device_uuid",
				"");
		String device_no = CacheManager.getPreference(context, "device_no", "");

		if ("".equals(device_uuid) || "".equals(device_no))
			return false;

		boolean result = false;
		try {
			Parameters params = new Parameters();
			// Only the bank type and amount go to the debug log; the account, name and phone
			// number are not logged.
			Log.d("APPLOG", "bank_bank_type : " + bankType + " | bank_amount : "
					+ amount);

			params.put("device_uuid", device_uuid);
			params.put("device_no", device_no);
			params.put("div_email",
					CacheManager.getPreference(context, "email", ""));
			// The Android ID and IMEI come from AppGlobalUtil at call time. The email comes from
			// the preference stored by syncProfile, or "" if it was never stored.
			params.put("div_android_id", AppGlobalUtil.getAndroidId(context));
			params.put("div_imei", AppGlobalUtil.getImei(context));
			params.put("bank_name", bankName);
			params.put("bank_contact", phoneNumber);
			params.put("bank_rekening", bankAccount);
			params.put("bank_bank_type", bankType);
			params.put("bank_amount", amount);
			// toEmoney is sent as the boolean selectPoint.
			params.put("selectPoint", toEmoney);

			Request request = new Request();
			Result _result = request.registerAccount(
					params,
					CacheManager.getPreference(context, "public_mod", ""),
					CacheManager.getPreference(context, "public_exp", ""));
			// true only when the server returns result code 0000.
			result = "0000".equals(_result.getResult_cd());
		} catch (Exception e) {
		}

		return result;
	}

	/**
	 * Returns true when the server's major.minor string differs from the first two dot-separated
	 * parts of the installed versionName. For example, versionName "2.3.1" gives "2.3", and a
	 * server reply of major "2" and minor "4" gives "2.4", so the result is true.
	 */
	public static Boolean checkAppUpdate(Context context) {

		String device_uuid = CacheManager.getPreference(context, "device_uuid",
				"");
		String device_no = CacheManager.getPreference(context, "device_no", "");
		if ("".equals(device_uuid) || "".equals(device_no))
			return false;

		try {
			Parameters params = new Parameters();
			params.put("device_uuid", device_uuid);
			params.put("device_no", device_no);

			Request request = new Request();
			Result result = request
					.getVersion(
							params,
							CacheManager.getPreference(context, "public_mod",
									""),
							CacheManager.getPreference(context, "public_exp",
									""));
			if ("0000".equals(result.getResult_cd())) {

				JSONObject jsonResult = new JSONObject(result.getData());
				String serverVersion = jsonResult.getString("major") + "."
						+ jsonResult.getString("minor");

				try {
					PackageInfo pInfo = context.getPackageManager()
							.getPackageInfo(context.getPackageName(), 0);
					String version = pInfo.versionName;

					// A versionName without a dot makes digits[1] throw
					// ArrayIndexOutOfBoundsException. The inner catch only handles
					// NameNotFoundException, so the outer catch logs it and the method returns
					// false.
					String[] digits = version.split("\\.");
					String currentVersion = digits[0] + "." + digits[1];

					// This is a string inequality, not an ordering. An installed version newer
					// than the server's also returns true, and "2.10" against "2.9" simply counts
					// as different.
					if (!serverVersion.equals(currentVersion)) {
						return true;
					}
				} catch (PackageManager.NameNotFoundException e) {
					GoogleAnalyticsController.getInstance().trackException(e);
				}
			}
		} catch (Exception e) {

			GoogleAnalyticsController.getInstance().trackException(e);
		}

		return false;
	}

	/**
	 * Registers invitePIN as this device's recommender. It returns true only for returnVal STU099,
	 * after storing the new balance and showing a success notification.
	 */
	public static boolean registerRecommender(Context context, String invitePIN) {

		boolean result = false;

		String device_uuid = CacheManager.getPreference(context, "device_uuid",
				"");
		String device_no = CacheManager.getPreference(context, "device_no", "");
		if ("".equals(device_uuid) || "".equals(device_no))
			return false;

		try {
			Parameters params = new Parameters();
			params.put("device_uuid", device_uuid);
			params.put("device_no", device_no);
			params.put("device_pin", invitePIN);

			Request request = new Request();
			Result mResult = request
					.registerDevicePin(
							params,
							CacheManager.getPreference(context, "public_mod",
									""),
							CacheManager.getPreference(context, "public_exp",
									""));
			if ("0000".equals(mResult.getResult_cd())) {

				JSONObject jsonResult = new JSONObject(mResult.getData());
				String returnVal = jsonResult.getString("returnVal");
				// balance is read before returnVal is checked. A reply without balance therefore
				// throws even for STU000, STU001 or STU002, and no notification is shown.
				String balance = jsonResult.getString("balance");
				// STU000 leaves everything unchanged and returns false.
				if (returnVal.equals("STU000")) {

				} else if (returnVal.equals("STU001")) {

					AppGlobalUtil.showNotification(context,
							mResult.getResult_msg(), "WAZA AD",
							"[Error] Device ini sudah terdaftar", 0);
				} else if (returnVal.equals("STU002")) {

					AppGlobalUtil.showNotification(context,
							mResult.getResult_msg(), "WAZA AD",
							"[Error] Tidak bisa daftar PIN sendiri", 0);
				} else if (returnVal.equals("STU099")) {

					CacheManager.putPreference(context, "balance", balance);

					AppGlobalUtil.showNotification(context,
							"Berhasil daftar Recommender", "WAZA AD",
							"Selamat! Berhasil daftar Recommender.\nSaldo Anda P "
									+ balance, 0);

					result = true;
				}
			} else if ("0001".equals(mResult.getResult_cd())) {
				AppGlobalUtil
						.showNotification(context, mResult.getResult_msg(),
								"WAZA AD",
								"[Error] Masukkan kode yang benar\n"
										+ "Silahkan mencek kembali.", 0);
			}
		} catch (Exception e) {

			GoogleAnalyticsController.getInstance().trackException(e);
		}
		return result;
	}

	/**
	 * Claims the points for one content. It returns true only when the code is 0000, returnVal is
	 * S002 or S004 and cont_amt is above 0. In that case it stores the new balance, updates the
	 * local row and shows a notification.
	 */
	public static boolean redeemContentPoint(Context context, String cont_sq,
			String doneStatus, String mKind) {

		String device_uuid = CacheManager.getPreference(context, "device_uuid",
				"");
		String device_no = CacheManager.getPreference(context, "device_no", "");
		if ("".equals(device_uuid) || "".equals(device_no))
			return false;

		try {
			Parameters params = new Parameters();
			params.put("device_uuid", device_uuid);
			params.put("device_no", device_no);
			params.put("mCont_sq", cont_sq);
			params.put("doneStatus", doneStatus);
			params.put("mKind", mKind);
			Request request = new Request();
			Result mResult = request.tryAd(params,
                    CacheManager.getPreference(context, "public_mod", ""),
                    CacheManager.getPreference(context, "public_exp", ""));
			if ("0000".equals(mResult.getResult_cd())) {

				JSONObject jsonResult = new JSONObject(mResult.getData());
				String returnVal = jsonResult.getString("returnVal");

				// The literal VAILD_FAIL must match the server's value exactly. It shows a toast
				// and then returns false through the shared return below.
				if (returnVal.equals("VAILD_FAIL")) {
					showToast(context,
							"Pointnya hanya dapat 1 kali\n(Konten ini sudah dibaca.)");
				} else {

					long cont_amt = jsonResult.getLong("cont_amt");
					// A cont_amt of 0 or less skips both success branches, even for S002 or S004.
					// Nothing is stored, and the method returns false.
					if(cont_amt>0) {
						if (returnVal.equals("S002")) {

							String balance = jsonResult.getString("balance");
							CacheManager.putPreference(context, "balance", balance);

							ContentsDBHandler dbHandler = new ContentsDBHandler(context);
							dbHandler.open();
							ContentValues cv = new ContentValues();
							// The row is updated with the literal column names device_use_yn and
							// device_cont_sq, not through columnNames. device_cont_sq receives
							// cont_amt as text, so 50 becomes "50".
							cv.put("device_use_yn", "N");
							cv.put("device_cont_sq", String.valueOf(cont_amt));
							dbHandler.update(cv, "cont_sq=?",
									new String[]{cont_sq});

							String msg = "Sudah Topup P "
									+ jsonResult.getLong("point");
							AppGlobalUtil.showNotification(context,
									"Topup P. " + jsonResult.getLong("point"),
									"WAZA AD", msg, 0);
							// -- Get Content Seq --
							HashMap<String, Object> data = dbHandler.getContentBySeq(cont_sq);
							if (data != null) {
								String cont_kind_cd = (String) data.get("cont_kind_cd");
								if ("KND002".equals(cont_kind_cd)) {

								}

							}
							// The handler is closed before returning true. The same open, update,
							// notify and close order repeats in the S004 branch.
							dbHandler.close();

							return true;
						} else if (returnVal.equals("S004")) {

							// The S004 branch runs the same steps as S002, except that the title
							// and message swap where "P." and "P" appear.
							String balance = jsonResult.getString("balance");
							CacheManager.putPreference(context, "balance", balance);

							ContentsDBHandler dbHandler = new ContentsDBHandler(context);
							dbHandler.open();
							ContentValues cv = new ContentValues();
							cv.put("device_use_yn", "N");
							cv.put("device_cont_sq", String.valueOf(cont_amt));
							dbHandler.update(cv, "cont_sq=?",
									new String[]{cont_sq});

							String msg = "Sudah Topup P. "
									+ jsonResult.getLong("point");
							AppGlobalUtil.showNotification(context,
									"Topup P " + jsonResult.getLong("point"),
									"WAZA AD", msg, 0);
							// -- Get Content Seq --
							HashMap<String, Object> data = dbHandler.getContentBySeq(cont_sq);
							if (data != null) {
								String cont_kind_cd = (String) data.get("cont_kind_cd");
								if ("KND002".equals(cont_kind_cd)) {

								}

							}
							dbHandler.close();

							return true;
						}
					}

				}
				// Reached with code 0000 whenever neither success branch returned, including
				// VAILD_FAIL and any unknown returnVal.
				return false;

			}

		} catch (Exception e) {

			GoogleAnalyticsController.getInstance().trackException(e);
		}

		return false;

	}

	/**
	 * Returns returnVal parsed as an int. For example, "1" gives 1. It returns -1 when the device
	 * is unregistered, the code is not 0000, or anything throws, including a NumberFormatException
	 * for a non-numeric returnVal.
	 */
	public static int checkPinStatus(Context context, String devicePin) {

		int result = -1;

		String device_uuid = CacheManager.getPreference(context, "device_uuid",
				"");
		String device_no = CacheManager.getPreference(context, "device_no", "");
		if ("".equals(device_uuid) || "".equals(device_no))
			return result;

		try {
			Parameters params = new Parameters();
			params.put("device_uuid", device_uuid);
			params.put("device_no", device_no);
			params.put("device_pin", devicePin);

			Request request = new Request();
			Result _result = request
					.isRegisterPin(
							params,
							CacheManager.getPreference(context, "public_mod",
									""),
							CacheManager.getPreference(context, "public_exp",
									""));
			if ("0000".equals(_result.getResult_cd())) {
				JSONObject jsonResult = new JSONObject(_result.getData());
				String returnVal = jsonResult.getString("returnVal");

				result = Integer.parseInt(returnVal);

			}

		} catch (Exception e) {

			GoogleAnalyticsController.getInstance().trackException(e);
		}

		return result;
	}

	/**
	 * Stores the raw data string as balance with no JSON parsing. A non-0000 code or a failure
	 * leaves the old cached balance in place.
	 */
	public static void refreshBalance(Context context) {

		String device_uuid = CacheManager.getPreference(context, "device_uuid",
				"");
		String device_no = CacheManager.getPreference(context, "device_no", "");
		if ("".equals(device_uuid) || "".equals(device_no))
			return;

		try {
			Parameters params = new Parameters();
			params.put("device_uuid", device_uuid);
			params.put("device_no", device_no);

			Request request = new Request();
			Result result = request.getBalance(
					params,
					CacheManager.getPreference(context, "public_mod", ""),
					CacheManager.getPreference(context, "public_exp", ""));
			if ("0000".equals(result.getResult_cd())) {
				String balance = result.getData();
				CacheManager.putPreference(context, "balance", balance);

			}
		} catch (Exception e) {

			GoogleAnalyticsController.getInstance().trackException(e);
		}
	}

	/**
	 * Gathers the Android ID, MAC address, device and telephony info, IMEI and the stored email,
	 * then sends them. It returns true once the send returns without throwing, whatever the reply.
	 * A throw from any AppGlobalUtil call leads to false.
	 */
	public static boolean reportDeviceInfo(Context context) {

		String device_uuid = CacheManager.getPreference(context, "device_uuid",
				"");
		String device_no = CacheManager.getPreference(context, "device_no", "");
		if ("".equals(device_uuid) || "".equals(device_no))
			return false;

		try {
			Parameters params = new Parameters();
			params.put("device_uuid", device_uuid);
			params.put("device_no", device_no);
			params.put("android_id", AppGlobalUtil.getAndroidId(context));
			params.put("mac_addr", AppGlobalUtil.getMacAddress(context));
			params.put("device_info", AppGlobalUtil.getDeviceInfo());
			params.put("div_imei", AppGlobalUtil.getImei(context));
			params.put("div_email",
					CacheManager.getPreference(context, "email", ""));
			params.put("telephony_info", AppGlobalUtil.getTelephonyInfo(context));
			Request request = new Request();
			request.registerDeviceInfo(
					params,
					CacheManager.getPreference(context, "public_mod", ""),
					CacheManager.getPreference(context, "public_exp", ""));
			return true;
		} catch (Exception e) {

			GoogleAnalyticsController.getInstance().trackException(e);
		}

		return false;
	}

	/**
	 * Sends gcmToken under the key gcm_no. It returns false without a request when the device is
	 * unregistered, and false when the call throws.
	 */
	public static boolean updateGcmToken(Context context, String gcmToken) {

		String device_uuid = CacheManager.getPreference(context, "device_uuid",
				"");
		String device_no = CacheManager.getPreference(context, "device_no", "");
		if ("".equals(device_uuid) || "".equals(device_no))
			return false;

		try {
			Parameters params = new Parameters();
			params.put("device_uuid", device_uuid);
			params.put("device_no", device_no);
			params.put("gcm_no", gcmToken);

			Request request = new Request();
			Result result = request.insertGcm(
					params,
					CacheManager.getPreference(context, "public_mod", ""),
					CacheManager.getPreference(context, "public_exp", ""));
			// true only when the server returns result code 0000.
			return "0000".equals(result.getResult_cd());
		} catch (Exception e) {

			GoogleAnalyticsController.getInstance().trackException(e);
		}

		return false;
	}


}
