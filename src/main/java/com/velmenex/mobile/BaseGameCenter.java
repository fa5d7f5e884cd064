/*
 * Gives a GameCenter module default answers for every account, store and lifecycle call, so a
 * subclass overrides only what its SDK supports. The defaults are false, "" and 0, except
 * generateOrderId, which returns a random UUID. Properties live in an in-memory string map.
 * Products come from XML: loadProductCfg reads a local file through AssetLoader, and queryProducts
 * fetches one from the URL stored by setupProductCfgURL. Both go through parseProductCfg, and a
 * server result goes on to onProductCfg. queryProducts does nothing until setupProductCfgURL has
 * found a URL.
 */
package com.velmenex.mobile;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import com.velmenex.mobile.util.ConfigInfoListener;
import com.velmenex.mobile.util.ConfigInfoTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Defaults of a game centre module, its properties and its product configurations.
 */
public abstract class BaseGameCenter implements GameCenter {

	/**
	 * One Product element of a configuration; a field keeps its default when its attribute is
	 * absent, so quantity starts at 1 while the other numbers start at 0.
	 */
	public static class ProductConfig {
		public String id = "";
		public String payCode = "";
		public float price = 0;
		public String description = "";
		public int amount = 0;
		public float quantity = 1;
		public String currency = "";
		public int priority = 0;
		public String ext1 = "";
		public String ext2 = "";
		public Map<String, String> extras = new HashMap<String, String>();
	}

	public static class ProductCfg {
		public ArrayList<ProductConfig> mProducts = new ArrayList<ProductConfig>();
		/**
		 * Where the products came from: a source name from AssetLoader, such as "cache" or
		 * "asset", or "server" for a fetched file.
		 */
		public String mSource = "";
	}

	private Activity mHostActivity;
	private Map<String, String> mProperties = new HashMap<String, String>();
	/**
	 * Set to "server" by a successful queryProducts, through setProductCfgSource.
	 */
	private String mProductCfgSource = "";
	private String mProductCfgURL = "";
	/**
	 * Non-null while a fetch is in flight; queryProducts uses it to refuse a second request at the
	 * same time.
	 */
	private ConfigInfoTask mProductCfgTask;

	public BaseGameCenter(Activity activity) {
		mHostActivity = activity;
	}

	public String getVersionName() {
		return "";
	}

	public int getVersionCode() {
		return 0;
	}

	@Override
	public int getFeatures() {
		return 0;
	}

	@Override
	public boolean isLoggedIn() {
		return false;
	}

	@Override
	public boolean login() {
		return false;
	}

	@Override
	public boolean logout() {
		return false;
	}

	@Override
	public boolean switchAccount() {
		return false;
	}

	@Override
	public String getSessionId() {
		return "";
	}

	@Override
	public String getAuthToken() {
		return "";
	}

	@Override
	public String getUserName() {
		return "";
	}

	@Override
	public String getUserId() {
		return "";
	}

	@Override
	public String getUserTag() {
		return "";
	}

	@Override
	public boolean show(String what) {
		return false;
	}

	@Override
	public boolean hide(String what) {
		return false;
	}

	@Override
	public String generateOrderId() {
		return UUID.randomUUID().toString();
	}

	@Override
	public boolean recharge(GameCenter.RechargeArgs args) {
		return false;
	}

	@Override
	public int getPurchaseFeatures() {
		return 0;
	}

	@Override
	public String getProperty(String key) {
		// Returns null for a key never set and also for a key set to null, since HashMap accepts
		// null values; hasProperty tells the two apart.
		return mProperties.get(key);
	}

	@Override
	public boolean setProperty(String key, String value) {
		mProperties.put(key, value);
		return true;
	}

	@Override
	public boolean hasProperty(String key) {
		return mProperties.containsKey(key);
	}

	@Override
	public boolean reportEvent(GameCenter.Event event) {
		return false;
	}

	@Override
	public boolean isCompoundItemAllowed() {
		return false;
	}

	@Override
	public void reloadProducts() {
		// Same guard as queryProducts, so a reload with no URL, or while a fetch is pending, does
		// nothing.
		queryProducts();
	}

	@Override
	public void onStart() {
	}

	@Override
	public void onPause() {
	}

	@Override
	public void onResume() {
	}

	@Override
	public void onStop() {
	}

	@Override
	public void onDestroy() {
	}

	/**
	 * Reads a product configuration: the cached copy, the asset or META-INF on the class path.
	 * Null when the file is missing or unreadable.
	 */
	protected ProductCfg loadProductCfg(String file, Context context) {
		Pair<String, Document> result = AssetLoader.loadXMLDocument(file, context);
		if (result == null || result.second == null) {
			return null;
		}
		// first is the source name, which is carried into ProductCfg.mSource.
		return parseProductCfg(result.second, result.first);
	}

	/**
	 * Each Product element gives one ProductConfig; attributes of no known field go to extras.
	 */
	static ProductCfg parseProductCfg(Document doc, String source) {
		ProductCfg cfg = new ProductCfg();
		cfg.mSource = source;
		// Matches Product elements at any depth, in document order, so mProducts keeps the file's
		// order.
		NodeList nl = doc.getElementsByTagName("Product");
		for (int i = 0; i < nl.getLength(); i++) {
			NamedNodeMap attrs = ((Element)nl.item(i)).getAttributes();
			ProductConfig p = new ProductConfig();
			for (int j = 0; j < attrs.getLength(); j++) {
				Node attr = attrs.item(j);
				String name = attr.getNodeName();
				String value = attr.getNodeValue();
				// Numbers parse as float or int, e.g. price="6" gives 6.0f and amount="100" gives
				// 100.
				try {
					switch (name) {
						case "id": p.id = value; break;
						case "payCode": p.payCode = value; break;
						case "price": p.price = Float.parseFloat(value); break;
						case "description": p.description = value; break;
						case "amount": p.amount = Integer.parseInt(value); break;
						case "quantity": p.quantity = Float.parseFloat(value); break;
						case "currency": p.currency = value; break;
						case "priority": p.priority = Integer.parseInt(value); break;
						case "ext1": p.ext1 = value; break;
						case "ext2": p.ext2 = value; break;
						default: p.extras.put(name, value); break;
					}
				} catch (NumberFormatException e) {
					// One unparseable number, e.g. price="abc", discards the whole configuration
					// rather than just that product; callers treat null as having no
					// configuration.
					return null;
				}
			}
			cfg.mProducts.add(p);
		}
		return cfg;
	}

	protected void setProductCfgSource(String source) {
		mProductCfgSource = source;
	}

	/**
	 * Reads the URL of the product configuration server from the meta-data key.
	 */
	protected void setupProductCfgURL(String metaKey) {
		mProductCfgURL = MetadataHelper.getAppMetaData(mHostActivity, metaKey, "");
	}

	/**
	 * Fetches the product configuration from its server, one request at a time.
	 */
	protected void queryProducts() {
		// An empty URL, as from a missing meta-data key, means there is no server to ask; a live
		// task means a request is already pending.
		if (TextUtils.isEmpty(mProductCfgURL) || mProductCfgTask != null) {
			return;
		}
		mProductCfgTask = ConfigInfoTask.newInstance();
		mProductCfgTask.doRequest(mHostActivity, mProductCfgURL, new HashMap<String, String>(), new ConfigInfoListener() {
			@Override
			public void onGotConfigInfo(String info) {
				// Cleared first, on the main thread where HttpTask delivers replies, so a later
				// reloadProducts can start a new request even when this reply is empty or does not
				// parse.
				mProductCfgTask = null;
				// A null reply comes from a failed request or a status other than 200;
				// onProductCfg is then not called.
				Document doc = TextUtils.isEmpty(info) ? null : AssetLoader.getDomElement(info);
				if (doc != null) {
					ProductCfg cfg = parseProductCfg(doc, "server");
					if (cfg != null) {
						// cfg.mSource is always "server" here, from the parse call above.
						setProductCfgSource(cfg.mSource);
						onProductCfg(cfg);
					}
				}
			}
		});
	}

	/**
	 * Hook for subclasses; the default drops the configuration.
	 */
	protected void onProductCfg(ProductCfg cfg) {
	}
}
