/*
 * Acts as a game-center front that loads pay modules by carrier and hands each call to one of
 * them, falling back to the base class. Module factories come from an XML list: a local or cached
 * copy is parsed first, then a server copy is requested that may replace the list before the
 * modules are built. initPayModules is one-shot: it instantiates each factory whose load mask
 * allows the detected carrier and records every module with its carrier mask and default flag.
 * getPayModule then chooses one module for purchase and UI calls, while lifecycle callbacks reach
 * every built module.
 */
package com.velmenex.mobile;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.velmenex.mobile.util.CarrierHelper;
import com.velmenex.mobile.util.ConfigInfoListener;
import com.velmenex.mobile.util.ConfigInfoTask;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class FusionBaseGameCenter extends BaseGameCenter {
	static final String TAG = "FusionBaseGameCenter";
	static final String FUSION_MODULES = "FusionModules.xml";
	static final String FUSION_MODULES2 = "FusionModules2.xml";
	/**
	 * Built module plus its carrier mask and default flag, kept in mPayModuleMap under the
	 * module's name for selection in getPayModule.
	 */
	static class PayModuleEntry {
		public int mMask;
		public boolean mDefault;
		public GameCenter mPayModule;
		public PayModuleEntry() {
			mMask = 0;
			mDefault = false;
		}
	}
	/**
	 * Every built module, used only for lifecycle forwarding; with duplicate names the map keeps
	 * the last entry but this set still keeps all of them.
	 */
	private Set<GameCenter> mPayModules = new HashSet<GameCenter>();
	private CarrierHelper.Carrier mCarrier = CarrierHelper.Carrier.Unknown;
	private HashMap<String, PayModuleEntry> mPayModuleMap = new HashMap<String, PayModuleEntry>();
	/**
	 * Set before any factory is built and never cleared, so the module list is built at most once;
	 * after that, server configs are saved but no longer parsed.
	 */
	private boolean mPayModulesInited = false;
	/**
	 * One parsed Module element, waiting in mFactories until initPayModules builds it; a mask of 0
	 * means any carrier, and a load mask of 0 means load for any carrier.
	 */
	static class FactoryEntry {
		public int mMask;
		public int mLoadMask;
		public boolean mDefault;
		public String mName;
		public String mPrepareHandler;
		public FactoryEntry() {
			mMask = 0;
			mLoadMask = 0;
			mDefault = false;
			mPrepareHandler = "";
		}
	}
	private List<FactoryEntry> mFactories = new ArrayList<FactoryEntry>();

	private boolean mCacheModulesCfg = true;
    private String mModulesCfgName = FUSION_MODULES;
    private String mAltModulesCfgName = FUSION_MODULES2;
	/**
	 * Holds the first value of the Pair from AssetLoader.loadXMLDocument, or "server" once a
	 * server config replaced the list; the value "test" stops the server query.
	 */
	private String mModulesCfgURL = "";
	private String mModulesCfgSource = "";
	private String mTag = "";
	private String mChannel = "";

	private Activity mActivity;

	private SharedPreferences mPreference;

	/**
	 * Non-null only while a config request is running, so it also keeps a second request from
	 * starting.
	 */
	private ConfigInfoTask mConfigInfoTask;

	private GameCenter.Listener mListener;
	/**
	 * Passed to every module so events reach mListener with this object as the module, hiding
	 * which pay module raised them.
	 */
	private GameCenter.Listener mProxyListener;

	public FusionBaseGameCenter(Activity activity) {
		super(activity);
		mActivity = activity;
		mPreference = mActivity.getSharedPreferences("com.velmenex.mobile.fusion", Context.MODE_PRIVATE);
		mModulesCfgURL = MetadataHelper.getAppMetaData(mActivity, "FusionModulesCfgURL", "");
		mCacheModulesCfg = MetadataHelper.getAppMetaData(mActivity, "FusionModulesLocalCache", mCacheModulesCfg);
		mTag = MetadataHelper.getAppMetaData(mActivity, "FusionModulesTag", mTag);
		mChannel = FusionBaseGameCenter.loadChannelId(activity);
		mAltModulesCfgName = MetadataHelper.getAppMetaData(mActivity, "FusionAltModulesCfg", mAltModulesCfgName);
		// The alternate config name is used only if that file exists under META-INF on the
		// activity's class loader; the stream is opened just to test for it and closed at once,
		// and any failure keeps FusionModules.xml.
		try {
			ClassLoader loader = mActivity.getClass().getClassLoader();
			InputStream is = loader.getResourceAsStream("META-INF/" + mAltModulesCfgName);
			if (is != null) {
				is.close();
				mModulesCfgName = mAltModulesCfgName;
			}
		} catch(Exception e) {}
		Log.i(TAG, "ModulesCfgName: " + mModulesCfgName);
		mProxyListener = new GameCenter.Listener() {
			@Override
			public void onEvent(Activity activity, GameCenter module, int event, int ext, String desc) {
				if (mListener != null) {
				    mListener.onEvent(activity, FusionBaseGameCenter.this, event, ext, desc);
				}
			}
		};
		// The carrier must be known before any masks are tested or request parameters are filled.
		detectCarrier();
	}

	/**
	 * Reads a text asset and joins its lines with no separators, then trims, so "abc\n" gives
	 * "abc"; it returns null if the asset is missing or a read fails.
	 */
	public static String getResFileContent(String fileName, Context context) {
		InputStream fileInputStream = AssetLoader.readFromAsset(fileName, context);
		if (fileInputStream != null) {
			StringBuilder builder = new StringBuilder();
			BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(fileInputStream));
			String content;
			try {
				while (bufferedReader.ready()) {
					content = bufferedReader.readLine();
					builder.append(content);
				}
				bufferedReader.close();
			} catch (IOException e) {
				return null;
			}
			return builder.toString().trim();
		} else {
			return null;
		}
	}

	private final static String CHANNEL_FILE = "FusionChannel.txt";

	/**
	 * The channel id is sent in every config request and returned for the "FusionChannel"
	 * property; it is null when the asset is absent.
	 */
	public static String loadChannelId(Context c) {
		return getResFileContent(CHANNEL_FILE, c);
	}

	/**
	 * The saved server copy is deleted when caching is off or when the app version stored at the
	 * last save differs from the current "versionName versionCode". This keeps a config saved by
	 * an older build from being loaded by a newer one. The server is queried after the local load.
	 */
	public void loadFactoryCfg() {
		String lastVersion = getLastModulesCfgVersion();
		if (!mCacheModulesCfg || !lastVersion.equals(getModulesCfgVersion())) {
			removeSavedModulesCfg();
		}
		loadFactoryCfg(mModulesCfgName);
		queryLatestModulesCfg();
	}

	public void loadFactoryCfg(String cfgName) {
		Log.i(TAG, "loading factory configurations from " + cfgName);
		Pair<String, Document> result = AssetLoader.loadXMLDocument(cfgName, mActivity);
		if (result != null && result.second != null) {
			mModulesCfgSource = result.first;
			loadFactoryCfg(result.second);
		}
	}

	/**
	 * Joins the carrier names separated by "|" into a bit set with bit n set for the carrier of
	 * ordinal n. For example, names of ordinals 1 and 3 give 2+8=10. Unknown names are dropped, so
	 * a string made only of them gives 0, which then means any carrier.
	 */
	private int parseMask(String mask) {
		String masks[] = mask.split("\\|");
		int m = 0;
		for (String maskName : masks) {
			CarrierHelper.Carrier carrier = CarrierHelper.fromName(maskName);
			if (carrier != CarrierHelper.Carrier.Unknown) {
				m |= 1 << (carrier.ordinal());
			}
		}
		return m;
	}

    /**
     * Appends to mFactories and keeps earlier entries, so callers that replace the list must clear
     * it first. Modules with an empty mask or name are skipped, and default counts only for "yes"
     * or "true" in any case.
     */
    public void loadFactoryCfg(Document doc) {
		NodeList nl = doc.getElementsByTagName("Module");
		if (nl == null || nl.getLength() == 0) {
			return;
		}
		for (int i = 0; i < nl.getLength(); i++) {
			Element e = (Element)nl.item(i);
			final String mask = e.getAttribute("mask");
			final String name = e.getAttribute("name");
			if (TextUtils.isEmpty(mask) || TextUtils.isEmpty(name)) {
				continue;
			}
			int m = parseMask(mask);
			int lm = 0;
			if (e.hasAttribute("loadMask")) {
				lm = parseMask(e.getAttribute("loadMask"));
			}
			String prepareHandler = "";
			if (e.hasAttribute("prepareHandler")) {
				prepareHandler = e.getAttribute("prepareHandler");
			}
			boolean d = false;
			String def = e.getAttribute("default");
			if (def.equalsIgnoreCase("yes") || def.equalsIgnoreCase("true")) {
				d = true;
			}
			addFactory(m, lm, d, name, prepareHandler);
		}
	}

	protected void addFactory(int mask, int loadMask, boolean def, String name, String prepareHandler) {
		Log.i(TAG, "Adding factory " + name + " with mask " + mask);
		FactoryEntry entry = new FactoryEntry();
		entry.mMask = mask;
		entry.mLoadMask = loadMask;
		entry.mDefault = def;
		entry.mName = name;
		entry.mPrepareHandler = prepareHandler;
		mFactories.add(entry);
	}

	protected void addFactory(int mask, String name) {
		addFactory(mask, 0, false, name, "");
	}
	/**
	 * Runs an optional handler before its factory is built: the class is loaded without running
	 * its static setup, then instantiated with no arguments and sent a Bundle whose "event" is
	 * "prepare". Any failure is printed and ignored, so the factory is still built.
	 */
	private void prepareGameCenterFactory(String name) {
		Log.i(TAG, "Running event handler " + name);
		Class<EventHandler> cls = null;
		try {
			cls = (Class<EventHandler>) Class.forName(name, false, FusionBaseGameCenter.class.getClassLoader());
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		if (cls == null || !EventHandler.class.isAssignableFrom(cls)) {
			Log.w(TAG, "Event handler " + name + " is not an EventHandler");
			return;
		}
		EventHandler handler;
		try {
			handler = cls.newInstance();
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		Bundle bundle = new Bundle();
		bundle.putString("event", "prepare");
		try {
			handler.onEvent(mActivity.getApplicationContext(), bundle);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	/**
	 * With no factories yet, this asks the server instead and leaves the flag unset, so a later
	 * call can still build the modules.
	 */
	void initPayModules() {
		if (mFactories.isEmpty()) {
			queryLatestModulesCfg();
		} else {
			Log.i(TAG, "Initializing pay modules...");
			if (!mPayModulesInited) {
				mPayModulesInited = true;
				// A single bit for the detected carrier, tested against each load mask, for
				// example 1<<2=4 for the carrier of ordinal 2.
				int carrierMask = 1 << (mCarrier.ordinal());
				for (FactoryEntry entry : mFactories) {
					String name = entry.mName;
					Log.i(TAG, "Instantiating factory " + name);
					// A load mask of 0 loads on every carrier; otherwise the carrier's bit must be
					// set.
					if (entry.mLoadMask != 0 && (entry.mLoadMask & carrierMask) == 0) {
						Log.i(TAG, "Skipping factory " + name + " load mask " + entry.mLoadMask);
						continue;
					}
					if (!TextUtils.isEmpty(entry.mPrepareHandler)) {
						prepareGameCenterFactory(entry.mPrepareHandler);
					}
					Class factoryClass = null;
					GameCenterFactory factory = null;
					try {
						factoryClass = Class.forName(name, false, FusionBaseGameCenter.class.getClassLoader());
					} catch (ClassNotFoundException e) {
						e.printStackTrace();
						continue;
					}
					if (!GameCenterFactory.class.isAssignableFrom(factoryClass)) {
						Log.w(TAG, "Factory " + name + " is not a GameCenterFactory");
						continue;
					}
					try {
						factory = (GameCenterFactory)factoryClass.newInstance();
					} catch (InstantiationException e) {
						e.printStackTrace();
						continue;
					} catch (IllegalAccessException e) {
						e.printStackTrace();
						continue;
					}
					GameCenter payModule = factory.create(mActivity);
					payModule.setListener(mProxyListener);
					mPayModules.add(payModule);
					PayModuleEntry payModuleEntry = new PayModuleEntry();
					payModuleEntry.mMask = entry.mMask;
					payModuleEntry.mDefault = entry.mDefault;
					payModuleEntry.mPayModule = payModule;
					// Keyed by module name, so a later module with the same name replaces the
					// earlier entry for selection.
					mPayModuleMap.put(payModule.getName(), payModuleEntry);
				}
				// The listener hears that modules are ready only if at least one was built; the
				// module argument is this object and the count is always 0.
				if (!mPayModules.isEmpty() && mListener != null) {
					mListener.onProductsReceived(mActivity, this, 0);
				}
			}
		}
	}
	void detectCarrier() {
		mCarrier = CarrierHelper.detectCarrier(mActivity);
	}
	GameCenter getPayModule() {
		return getPayModule(true);
	}
	/**
	 * With create false and no modules built yet, this returns null without building them, so
	 * property calls never trigger building. Selection runs in three passes: first a module whose
	 * mask has the carrier's bit and that can purchase, then a module with mask 0 that can
	 * purchase, then any default module even if it cannot purchase. The map order decides which
	 * one wins when several qualify.
	 */
	GameCenter getPayModule(boolean create) {
		GameCenter candidate = null;
		if (!create && !mPayModulesInited) {
			return candidate;
		}
		initPayModules();
		int carrierMask = 1 << (mCarrier.ordinal());
		for (Map.Entry<String, PayModuleEntry> iter : mPayModuleMap.entrySet()) {
			PayModuleEntry entry = iter.getValue();
			if (entry.mMask != 0 && (entry.mMask & carrierMask) != 0 && entry.mPayModule.canMakePurchase()) {
				candidate = entry.mPayModule;
				break;
			}
		}
		if (candidate == null) {
			for (Map.Entry<String, PayModuleEntry> iter : mPayModuleMap.entrySet()) {
				PayModuleEntry entry = iter.getValue();
				if (entry.mMask == 0 && entry.mPayModule.canMakePurchase()) {
					candidate = entry.mPayModule;
					break;
				}
			}
		}
		if (candidate == null) {
			for (Map.Entry<String, PayModuleEntry> iter : mPayModuleMap.entrySet()) {
				PayModuleEntry entry = iter.getValue();
				if (entry.mDefault) {
					candidate = entry.mPayModule;
					break;
				}
			}
		}
		return candidate;
	}
	@Override
	public String getVersionName() {
		String version = "";
		PackageInfo info;
		try {
			info = mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			return version;
		}
		version = info.versionName;
		return version;
	}
	@Override
	public int getVersionCode() {
		int version = 0;
		PackageInfo info;
		try {
			info = mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			return version;
		}
		version = info.versionCode;
		return version;
	}
	/**
	 * No request is made when the list came from a source named "test".
	 */
	public void queryLatestModulesCfg() {
		if (!mModulesCfgSource.equals("test")) {
			queryModulesCfg();
		}
	}

	/**
	 * Parameters sent with the config request; subclasses can override this to add or change keys
	 * before queryModulesCfg(Map) sends them.
	 */
	protected void fillModulesCfgParams(Map<String, String> query) {
		query.put("app_name", mActivity.getPackageName());
		query.put("version", String.valueOf(getVersionCode()));
		query.put("version_name", getVersionName());
		query.put("carrier", mCarrier.name());
		query.put("imsi", CarrierHelper.getSubscriberId(mActivity));
		query.put("simsn", CarrierHelper.getSerialNumber(mActivity));
		query.put("number", CarrierHelper.getPhoneNumber(mActivity));
		query.put("tag", mTag);
		query.put("channel", mChannel);
		query.put("os_version", Build.VERSION.SDK_INT + "");
	}

	public void queryModulesCfg() {
		Map<String, String> query = new HashMap<String, String>();
		fillModulesCfgParams(query);
		queryModulesCfg(query);
	}

	/**
	 * Returns at once if a request is already running or no URL was given in the metadata.
	 */
	public void queryModulesCfg(Map<String, String> query) {
		if (mConfigInfoTask != null) {
			return;
		}
		String url = mModulesCfgURL;
		if (TextUtils.isEmpty(url)) {
			return;
		}
		mConfigInfoTask = ConfigInfoTask.newInstance();
		mConfigInfoTask.doRequest(mActivity, url, query, new ConfigInfoListener() {
			@Override
			public void onGotConfigInfo(String info) {
				// Only a 404 deletes the saved copy. Any non-empty body is saved, even one that
				// failed to parse or came after the modules were built, so it can be used on the
				// next start.
				int status = 0;
				if (mConfigInfoTask != null) {
					status = mConfigInfoTask.getStatusCode();
				}
				mConfigInfoTask = null;
				if (status == 404) {
					removeSavedModulesCfg();
				}
				if (!TextUtils.isEmpty(info)) {
					Document doc = AssetLoader.getDomElement(info);
					// Once the modules are built, the loaded list is no longer replaced in this
					// session.
					if (!mPayModulesInited && doc != null) {
						mFactories.clear();
						loadFactoryCfg(doc);
						mModulesCfgSource = "server";
						Log.i(TAG, "Loaded the " + FUSION_MODULES + " from server.");
					}
					saveModulesCfg(info);
				}
			}
		});
	}
	/**
	 * Deletes the saved copy under the app's files directory using the active config name.
	 */
	void removeSavedModulesCfg() {
		File dir = mActivity.getFilesDir();
		if (dir != null) {
			File file = new File(dir, mModulesCfgName);
			if (file.exists()) {
				file.delete();
			}
			Log.i(TAG, "Removed the cached " + FUSION_MODULES + ": " + file.getAbsolutePath());
		}
	}
	/**
	 * Records the current app version after writing, so loadFactoryCfg can detect a saved file
	 * from another build; the version is recorded even if the write failed.
	 */
	void saveModulesCfg(String cfg) {
		if (!mCacheModulesCfg) {
			return;
		}
		File dir = mActivity.getFilesDir();
		if (dir != null) {
			File file = new File(dir, mModulesCfgName);
			Log.i(TAG, "Saving the " + FUSION_MODULES + " to " + file.getAbsolutePath());
			FileOutputStream fos = null;
			try {
				fos = new FileOutputStream(file);
				fos.write(cfg.getBytes("UTF-8"));
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (fos != null) {
					try {
						fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			setLastModulesCfgVersion();
		}
	}
	/**
	 * Has the form "versionName versionCode", for example "1.2 34".
	 */
	String getModulesCfgVersion() {
		return this.getVersionName() + " " + getVersionCode();
	}
	String getLastModulesCfgVersion() {
		return mPreference == null ? "" : mPreference.getString("LastModulesCfgVersion", "");
	}
	void setLastModulesCfgVersion() {
		setLastModulesCfgVersion(getModulesCfgVersion());
	}
	/**
	 * Skips the write when the value is unchanged; apply is asynchronous and is used from
	 * Gingerbread on, while commit writes synchronously.
	 */
	void setLastModulesCfgVersion(String version) {
		if (mPreference == null || getLastModulesCfgVersion().equals(version)) {
			return;
		}
		SharedPreferences.Editor editor = mPreference.edit();
		editor.putString("LastModulesCfgVersion", version);
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD) {
			editor.apply();
		} else {
			editor.commit();
		}
	}
	@Override
	public boolean isAvailabe() {
		return true;
	}

	@Override
	public String getName() {
		return "FusionBase";
	}
	/**
	 * The pay module's features are added only once the modules are built, so asking for features
	 * never triggers building.
	 */
	@Override
	public int getFeatures() {
		GameCenter pay = null;
		if (mPayModulesInited) {
			pay = getPayModule();
		}
		return pay == null ? super.getFeatures() : super.getFeatures() | pay.getFeatures();
	}
	@Override
	public boolean isLoggedIn() {
		return super.isLoggedIn();
	}
	/**
	 * Builds and selects the pay module first, as a side effect, and then lets the base class do
	 * the work; the other account methods below do the same.
	 */
	@Override
	public boolean login() {
		getPayModule();
		return super.login();
	}
	@Override
	public boolean logout() {
		getPayModule();
		return super.logout();
	}
	@Override
	public boolean switchAccount() {
		getPayModule();
		return super.switchAccount();
	}
	@Override
	public String getSessionId() {
		return super.getSessionId();
	}
	@Override
	public String getAuthToken() {
		getPayModule();
		return super.getAuthToken();
	}
	@Override
	public String getUserName() {
		getPayModule();
		return super.getUserName();
	}
	@Override
	public String getUserId() {
		getPayModule();
		return super.getUserId();
	}
	@Override
	public String getUserTag() {
		return super.getUserTag();
	}
	/**
	 * The base class is tried first, and only if it declines is the pay module built and asked.
	 */
	@Override
	public boolean show(String method) {
		if (super.show(method)) {
			return true;
		}
		GameCenter pay = getPayModule();
		return pay == null ? false : pay.show(method);
	}
	@Override
	public boolean hide(String method) {
		if (super.hide(method)) {
			return true;
		}
		GameCenter pay = getPayModule();
		return pay == null ? false : pay.hide(method);
	}
	@Override
	public void setListener(GameCenter.Listener listener) {
		mListener = listener;
	}
	@Override
	public String generateOrderId() {
		return super.generateOrderId();
	}
	/**
	 * Recharge always goes to the base class and never to a pay module.
	 */
	@Override
	public boolean recharge(GameCenter.RechargeArgs args) {
		return super.recharge(args);
	}
	/**
	 * False and an empty list are returned when no pay module could be selected.
	 */
	@Override
	public boolean canMakePurchase() {
		GameCenter pay = getPayModule();
		return pay == null ? false : pay.canMakePurchase();
	}
	@Override
	public List<GameCenter.Product> getProducts() {
		GameCenter pay = getPayModule();
		return pay == null ? new ArrayList<GameCenter.Product>() : pay.getProducts();
	}
	@Override
	public boolean purchase(GameCenter.Payment payment) {
		GameCenter pay = getPayModule();
		return pay == null ? false : pay.purchase(payment);
	}
	/**
	 * The value is sent to both the base class and an already built pay module, and the result is
	 * true if either accepts it.
	 */
	@Override
	public boolean setProperty(String token, String value) {
		boolean result = super.setProperty(token, value);
		GameCenter pay = getPayModule(false);
		if (pay != null) {
			if (pay.setProperty(token, value)) {
				result = true;
			}
		}
		return result;
	}
	/**
	 * "FusionChannel" is always answered from the channel asset. Other tokens ask the already
	 * built pay module first and use the base class only when the module returns null.
	 */
	@Override
	public String getProperty(String token) {
		String value = null;
		if (token.equals("FusionChannel")) {
			value = mChannel;
		} else {
			GameCenter pay = getPayModule(false);
			if (pay != null) {
				value = pay.getProperty(token);
				if (value != null) {
					return value;
				}
			}
			value = super.getProperty(token);
		}
		return value;
	}
	/**
	 * "FusionChannel" always counts as present, even with no pay module.
	 */
	@Override
	public boolean hasProperty(String token) {
		boolean result = super.hasProperty(token);
		GameCenter pay = getPayModule(false);
		if (pay != null) {
			if (pay.hasProperty(token)) {
				result = true;
			}
		}
		if (!result && token.equals("FusionChannel")) {
			result = true;
		}
		return result;
	}
	/**
	 * Lifecycle calls reach every built module, not only the one selected.
	 */
	@Override
	public void onStart() {
		super.onStart();
		for (GameCenter pay: mPayModules) {
			pay.onStart();
		}
	}
	@Override
	public void onPause() {
		super.onPause();
		for (GameCenter pay: mPayModules) {
			pay.onPause();
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		for (GameCenter pay: mPayModules) {
			pay.onResume();
		}
		// Each resume retries the server query until the modules are built, which covers a missed
		// or failed request at startup.
		if (!mPayModulesInited) {
			queryLatestModulesCfg();
		}
	}
	@Override
	public void onStop() {
		super.onStop();
		for (GameCenter pay: mPayModules) {
			pay.onStop();
		}
	}
	/**
	 * Cancels a running config request so its callback cannot use this object after destruction.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mConfigInfoTask != null) {
			mConfigInfoTask.doCancel();
			mConfigInfoTask = null;
		}
		for (GameCenter pay: mPayModules) {
			pay.onDestroy();
		}
	}
}
