/*
 * Wraps the Google Play Billing client for one activity and reports every outcome through
 * BillingActivityHelperListener. The constructor builds the shared static client and starts
 * connecting. setPurchaseList then setPurchaseEvent load product details asynchronously into
 * m_productDetailsList, which the price getters and requestPurchase read, so those must follow a
 * successful detail query. getPurchaseInventory fills the owned-purchase cache m_tempPurchase,
 * which getPurchase, check_item and getPurchaseData read, while getPurchaseNotConsume, onConsume
 * and isPurchaseNotConsume query the client directly. Purchase results arrive in
 * onPurchasesUpdated and are finished by AcknowledgePurchase or onConsume.
 */
package org.cocos2dx.cpp;

import android.app.Activity;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class GoogleBillingHelper implements PurchasesUpdatedListener,PurchaseHistoryResponseListener
{
	private static final String LOG_TAG = "fine";

	/**
	 * Callbacks the helper reports to. Every report is skipped while mListener is null, so an
	 * activity that does not implement this interface receives nothing.
	 */
	public interface BillingActivityHelperListener {
		public void	onFinishBillingSetup(BillingResult result);
		public void	onFailureBillingSetup(BillingResult result);
		public void	onFinishBillingSkuDetailsQuery(List<SkuDetails> inventory);
		public void	onFailureBillingSkuDetailsQuery(BillingResult result);
		public void onFinishBillingInitialQuery(List<Purchase> inventory);
		public void onFailureBillingInitialQuery(BillingResult result);
		public void	onFinishBillingInitialQueryRestore(Purchase finishedPurchase);
		public void	onFinishBillingInitialQueryCancel(Purchase finishedPurchase);
		public void	onFinishBillingInventoryQueryRestore(Purchase finishedPurchase);
		public void	onFinishBillingInventoryQueryReadyPurchase(SkuDetails inventory);
		public void	onFailureBillingInventoryQuery(BillingResult result);
		public void	onFinishBillingPurchase(Purchase result);
		public void	onCanselBillingPurchase(BillingResult result);
		public void	onFailureBillingPurchase(BillingResult result,Purchase pur);
		public void onFinishBillingConsume(BillingResult result,Purchase p);
		public void onFailureBillingConsume(BillingResult result,Purchase p);
		public void	onFinishBillingAcknowledge(Purchase p);
		public void	onFailureBillingAcknowledge(Purchase p);
	}
	private BillingActivityHelperListener mListener;

	/**
	 * Cache of owned purchases, refilled by getPurchaseInventory and read by getPurchase,
	 * check_item and the count accessors; getPurchaseData removes entries from its front.
	 */
	Vector<Purchase> m_tempPurchase = new Vector<Purchase>();
	Activity m_activity;
	public boolean m_loging;
	String m_unityObjectName = "";
	String m_unityCallName = "";
	List<String> m_productlist = null;						//product IDs to query
	/**
	 * Stays null until the first successful setPurchaseEvent response; every lookup of details by
	 * product ID searches this list.
	 */
	List<SkuDetails> m_productDetailsList = null;	//product info (title, price)
	/**
	 * Set by requestCheckPurchase and both requestPurchase overloads; not read anywhere within
	 * this class.
	 */
	String requestProductID = "";
	/**
	 * Blocks overlapping detail queries; the response callback clears it on both success and
	 * failure.
	 */
	boolean m_skuDetailsQueryPending = false;

	/**
	 * Logs only while m_loging is true; the constructor sets it false, so enableDebugLogging must
	 * be called after construction to see output.
	 */
	public void DebugLogd(String Tag,String str)
	{
		if(m_loging)
		{
			Log.d(Tag, str);
		}
	}

	/**
	 * Static, so all instances share one client, and constructing another helper replaces it for
	 * every instance.
	 */
	static BillingClient mBillingClient;

	/**
	 * Starts connecting before the listener is assigned; mListener is set only when the activity
	 * implements the listener interface.
	 */
	public GoogleBillingHelper(Activity act)
	{
		m_activity = act;

		m_productlist = new ArrayList<String>();

		initPurchaseSystem();

		if (act instanceof BillingActivityHelperListener) {
			mListener = (BillingActivityHelperListener) act;
		}

		m_loging = false;
	}


	public void enableDebugLogging(boolean enable)
	{
		m_loging = enable;
	}

	public void initPurchaseSystem()
	{

		// Pending purchases are enabled, so purchases may arrive in PENDING state, which
		// AcknowledgePurchase and check_item treat apart from PURCHASED.
		mBillingClient = BillingClient.newBuilder(m_activity).setListener(this).enablePendingPurchases().build();

		// Start setup. This is asynchronous and the specified listener will be called once setup completes.
		DebugLogd(LOG_TAG, "Starting setup.");
		mBillingClient.startConnection(new BillingClientStateListener() {

			@Override
			public void onBillingSetupFinished(BillingResult billingResult) {
				// Only OK counts as a finished setup; any other code goes to
				// onFailureBillingSetup. A later disconnect is only logged and no reconnect is
				// attempted.
				int errCode = billingResult.getResponseCode();

				if (errCode == BillingClient.BillingResponseCode.OK)
				{
					DebugLogd(LOG_TAG,"Problem setting up in-app billing: " + errCode);
					if(mListener != null) {
						mListener.onFinishBillingSetup(billingResult);
			        }
				}else{
					DebugLogd(LOG_TAG,"onBillingSetupFinished: error:" + errCode);
					//Not Ready
					 if(mListener != null) {
						mListener.onFailureBillingSetup(billingResult);
			         }
				}
			}

			@Override
			public void onBillingServiceDisconnected() {
				DebugLogd(LOG_TAG,"onBillingServiceDisconnected:");
			}

		});


	}


	/**
	 * Clears the purchase cache and ends the connection, then drops the listener so callbacks
	 * still in flight report to nobody. The static client reference itself is kept.
	 */
	public void exitSystem()
	{
		DebugLogd(LOG_TAG, "exitSystem");

		m_tempPurchase.clear();
		mBillingClient.endConnection();

		mListener = null;
	}

	/**
	 * Replaces rather than appends to the ID list used by the next setPurchaseEvent; each ID
	 * string is added to the helper's own list.
	 */
	public void setPurchaseList(List<String> list)
	{
		DebugLogd(LOG_TAG, "setPurchaseList:" + list);
		m_productlist.clear();
		for(int i = 0;i < list.size();++i)
		{
			DebugLogd(LOG_TAG,"" + i +":"+list.get(i));
			m_productlist.add(list.get(i));
		}
	}

	public void setPurchaseList(String[] list)
	{
		DebugLogd(LOG_TAG, "setPurchaseList:" + list);
		m_productlist.clear();
		for(int i = 0;i < list.length;++i)
		{
			DebugLogd(LOG_TAG,"" + i +":"+list[i]);
			m_productlist.add(list[i]);
		}
	}

	public List<String> getProductList()
	{
		return m_productlist;
	}

	public void setPurchaseEvent()
	{
		DebugLogd(LOG_TAG, "setPurchaseEvent:");

		// A second call while a query is outstanding returns without querying, so IDs set in
		// between take effect only on a later call.
		if(m_skuDetailsQueryPending)
		{
			return;
		}
		m_skuDetailsQueryPending = true;

		SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
		// Queries one-time in-app products only, not subscriptions.
		params.setSkusList(m_productlist).setType(BillingClient.SkuType.INAPP);
		mBillingClient.querySkuDetailsAsync(
				params.build(),
				new SkuDetailsResponseListener() {

					// Process the query results into SkuDetails
					@Override
					public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
						m_skuDetailsQueryPending = false;
						int errCode = billingResult.getResponseCode();
						if(errCode== BillingClient.BillingResponseCode.OK ){
							// On success the cached details are replaced, even by a null list; on
							// failure the previous details stay in place.
							m_productDetailsList = skuDetailsList;

							if (skuDetailsList != null) {
								for (SkuDetails thisResponse: skuDetailsList) {
									DebugLogd(LOG_TAG,
											"title=" + thisResponse.getTitle() + "Sku=" + thisResponse.getSku() +
											" Price=" + thisResponse.getPrice() +
											" Price=" + thisResponse.getPrice() +
											" description=" + thisResponse.getDescription() +
											"\n");
								}
							}else{
								DebugLogd(LOG_TAG,"No Sku");
							}

							//notice success
							if(mListener != null) {
								mListener.onFinishBillingSkuDetailsQuery(m_productDetailsList);
					        }

						}else{
							DebugLogd(LOG_TAG,"onSkuDetailsResponse: error");

							if(mListener != null) {
								mListener.onFailureBillingSkuDetailsQuery(billingResult);
					        }
						}
					}
				});

	}


	/**
	 * Returns the store's formatted price string, or an empty string when details are not loaded
	 * or the ID is unknown.
	 */
	public String getPriceCode(String id)
	{
		String price = "";
		SkuDetails skudetails = getProductDetails(id);

		if(skudetails != null)
		{
			price = skudetails.getPrice();
		}
		DebugLogd(LOG_TAG,"getPriceCodeMicro:"+price);
		return price;
	}

	/**
	 * Returns the price in micro-units as a decimal string, for example 1990000 for a price of
	 * 1.99, or an empty string for an unknown product.
	 */
	public  String getPriceCodeMicro(String id)
	{
		String price = "";
		SkuDetails skudetails = getProductDetails(id);

		if(skudetails != null)
		{
			price = skudetails.getPriceAmountMicros() + "";
		}
		DebugLogd(LOG_TAG,"getPriceCodeMicro:"+price);
		return price;
	}

	public  String getCurrencyCode(String id)
	{
		String code = "";
		SkuDetails skudetails = getProductDetails(id);

		if(skudetails != null)
		{
			code = skudetails.getPriceCurrencyCode();
		}

		DebugLogd(LOG_TAG,"getCurrencyCode:"+code);
		return code;
	}




	/**
	 * Synchronously reads owned in-app purchases into m_tempPurchase and reports them to the
	 * listener. The cache is cleared first, so it is empty after any non-OK result. USER_CANCELED
	 * reports nothing. The raw result is returned so requestCheckPurchase can pass its
	 * BillingResult on.
	 */
	public Purchase.PurchasesResult getPurchaseInventory()
	{
		DebugLogd(LOG_TAG,"getPurchaseInventory():");

		m_tempPurchase.clear();
		Purchase.PurchasesResult queryPurchases = mBillingClient.queryPurchases(BillingClient.SkuType.INAPP);

		int QueryError = queryPurchases.getResponseCode();

		if(QueryError == BillingClient.BillingResponseCode.OK){


			DebugLogd(LOG_TAG,"getPurchanseList():Query Success");
			List<Purchase> purchases = queryPurchases.getPurchasesList();
			for (Purchase purchase : purchases) {
				DebugLogd(LOG_TAG,purchase.getSku() +
								" : " +
								purchase.getSignature() +
								 " : " +
								purchase.isAcknowledged() +
								" : " +
								purchase.getPurchaseState()
						);

				m_tempPurchase.add(purchase);
			}


			//init query
			if(mListener != null) {
				// The listener receives the live cache vector, which later calls clear or drain.
				mListener.onFinishBillingInitialQuery(m_tempPurchase);
			}

		}else if(QueryError == BillingClient.BillingResponseCode.USER_CANCELED){

			List<Purchase> purchases = queryPurchases.getPurchasesList();

		}else{
			DebugLogd(LOG_TAG,"getPurchaseInventory():error");

			if(mListener != null) {
				mListener.onFailureBillingInitialQuery(queryPurchases.getBillingResult());
	        }
		}

		return queryPurchases;

	}


	/**
	 * Decides what to report for one product from the cache and the loaded details. Owned and
	 * PURCHASED reports a restore; not owned but with known details reports it ready to buy; an
	 * unknown ID reports failure. An owned purchase in any other state, such as PENDING, falls
	 * through to the failure report at the end.
	 */
	void check_item(String productID,BillingResult error)
	{
		Purchase checkpurchase = getPurchase(productID);

		if(checkpurchase != null)
		{
			if(checkpurchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED)//billing complete
			{
				if(mListener != null) {
					mListener.onFinishBillingInventoryQueryRestore(checkpurchase);//billing complete
					return;
		        }
			}
		}else{
			//check sku list

			SkuDetails skudetails = getProductDetails(productID);

			if(skudetails != null)
			{
				if(mListener != null) {
					SkuDetails readyPurchase = getProductDetails(productID);
					mListener.onFinishBillingInventoryQueryReadyPurchase(readyPurchase);//1件もない。商品選択可能
					return;
		        }
			}else{
				//Unregistered item was obtained
				DebugLogd(LOG_TAG,"It does not exist such item :" +productID );//PurchanseID(=商品ID)登録されていない
				if(mListener != null) {
					mListener.onFailureBillingInventoryQuery(error);
					return;
		        }
			}
		}
		//errorNot purchase.
		if(mListener != null) {
			mListener.onFailureBillingInventoryQuery(error);
        }
	}

	/**
	 * Reflects only the last getPurchaseInventory result minus whatever getPurchaseData has
	 * already removed.
	 */
	public boolean isPurchaseDataEmpty()
	{
		DebugLogd(LOG_TAG,"isPurchaseDataEmpty()");

		DebugLogd(LOG_TAG,"size : "+ m_tempPurchase.size() +" isEmpty "+ m_tempPurchase.isEmpty());

		return m_tempPurchase.isEmpty();
	}

	/**
	 * Returns the first cached purchase whose SKU matches, or null.
	 */
	public Purchase getPurchase(String productID)
	{
		for(Purchase purchase : m_tempPurchase)
		{
			if(purchase.getSku().equals(productID))
			{
				return purchase;
			}
		}
		return null;
	}

	/**
	 * Returns null for an index outside 0 to size-1 instead of throwing.
	 */
	public Purchase getPurchase(int num)
	{
		if(m_tempPurchase.size() > num && num >= 0)
		{
			return m_tempPurchase.get(num);
		}
		return null;
	}

	public int getPurchaseCount()
	{
		return m_tempPurchase.size();
	}

	/**
	 * Dequeues the first cached purchase, so repeated calls drain m_tempPurchase; returns null
	 * once it is empty.
	 */
	public Object getPurchaseData()
	{
		DebugLogd(LOG_TAG,"etPurchaseData()");
		DebugLogd(LOG_TAG,"size : "+ m_tempPurchase.size() +" isEmpty "+  m_tempPurchase.isEmpty());
		if( !m_tempPurchase.isEmpty())
		{
			Purchase r = m_tempPurchase.get(0);
			m_tempPurchase.remove(0);
			DebugLogd(LOG_TAG,"r0");
			return r;
		}
		DebugLogd(LOG_TAG,"r1");
		return null;
	}

	/**
	 * Refreshes the cache before check_item so the decision reflects the current owned purchases;
	 * does nothing while no client has been built.
	 */
	public void requestCheckPurchase(String productID)
	{
		DebugLogd(LOG_TAG, "requestCheckPurchase:" + productID);
		if(mBillingClient == null)
		{
			return;
		}
		requestProductID = productID;
		//start inventory
		Purchase.PurchasesResult purchases = getPurchaseInventory();
		check_item(productID, purchases.getBillingResult());

	}

	//call me after "setPurchaseEvent",
	public void requestPurchase(String productID)
	{
		// Needs details loaded by setPurchaseEvent. The launched flow's outcome arrives later in
		// onPurchasesUpdated, while an unknown ID reports onFailureBillingInventoryQuery with a
		// null result.
		DebugLogd(LOG_TAG, "requestPurchase:" + productID+ " <> ");

		SkuDetails productDetails = getProductDetails(productID);

		if(productDetails != null)
		{

			requestProductID = productID;


			BillingFlowParams flowParams = BillingFlowParams.newBuilder()
	                .setSkuDetails(productDetails)
	                .build();
			mBillingClient.launchBillingFlow(m_activity, flowParams);

		}else{
			DebugLogd(LOG_TAG,"requestPurchase: no productID");

			if(mListener != null) {
				mListener.onFailureBillingInventoryQuery(null);
	        }
		}
	}


	/**
	 * Same flow as the String overload, but the details are passed in, so no lookup in
	 * m_productDetailsList is needed.
	 */
	public void requestPurchase(SkuDetails skudetails)
	{
		DebugLogd(LOG_TAG, "requestPurchase: <> ");

		if(skudetails != null)
		{
			DebugLogd(LOG_TAG, "requestPurchase: " + skudetails.getSku() + " <> ");
			requestProductID = skudetails.getSku();

			BillingFlowParams flowParams = BillingFlowParams.newBuilder()
	                .setSkuDetails(skudetails)
	                .build();
			mBillingClient.launchBillingFlow(m_activity, flowParams);

		}else{
			DebugLogd(LOG_TAG,"requestPurchase: no productID");

			if(mListener != null) {
				mListener.onFailureBillingInventoryQuery(null);
	        }
		}

	}

	/**
	 * Linear search by SKU; returns null both when details were never loaded and when the ID is
	 * absent.
	 */
	public SkuDetails getProductDetails(String productID)
	{

		if(m_productDetailsList == null){
			DebugLogd(LOG_TAG,"getProductDetails: m_productDetailsList no list");
		}else{

			for(SkuDetails details : m_productDetailsList)
			{
				if(details.getSku().equals(productID))
				{
					return details;
				}
			}
			DebugLogd(LOG_TAG,"getProductDetails: m_product Id no list");
		}

		return null;
	}

	/*
	 *SKU details
	 */
	public String getSkuDetails()
	{
		String ret = "";
		if(m_productDetailsList == null)
		{
			return ret;
		}

		// Each product appends its sku, title and price, each followed by a comma. Two products
		// give "p1,T1,$1.00,p2,T2,$2.00," with a trailing comma, and fields are not escaped.
		for(SkuDetails details : m_productDetailsList)
		{

			ret += details.getSku()+","+details.getTitle()+","+details.getPrice()+",";
		}

		return ret;
	}

	/**
	 * Unlike getPriceCode, returns null rather than an empty string for an unknown product.
	 */
	public String getSkuDetailsPrice(String productID)
	{
		SkuDetails details = getProductDetails(productID);
		if(details != null)
		{
			return details.getPrice();
		}
		return null;
	}

	/**
	 * Returns 0 for an unknown product, which cannot be told apart from a zero price.
	 */
	public long getSkuDetailsPriceMicro(String productID)
	{
		SkuDetails details = getProductDetails(productID);
		if(details != null)
		{
			return details.getPriceAmountMicros();
		}
		return 0;
	}

	public String getSkuDetailsCurrencyCode(String productID)
	{
		SkuDetails details = getProductDetails(productID);
		if(details != null)
		{
			return details.getPriceCurrencyCode();
		}
		return null;
	}

    /**
     * Consumes an owned purchase so it can be bought again. The item must be a String product ID,
     * and an empty string consumes whichever purchase the query returns first. The purchase is
     * re-queried from the client rather than taken from m_tempPurchase, and the listener receives
     * a null Purchase in both callbacks.
     */
    public void onConsume(Object item)
    {
    	    DebugLogd(LOG_TAG,"Purchase is Starting consumption.");
    	    // Consume the purchased item.
    	    // After consumption, the product will be available for purchase again.
    	    ConsumeResponseListener listener = new ConsumeResponseListener() {
    	        @Override
    	        public void onConsumeResponse(BillingResult billingResult, String outToken) {
    	        	int responseCode = billingResult.getResponseCode();

    	            DebugLogd(LOG_TAG, "Consumption finished. Purchase: " + outToken + ", result: " + responseCode);
    	            if (responseCode == BillingClient.BillingResponseCode.OK)
    	            {
    	                if(mListener != null) {
    	                	mListener.onFinishBillingConsume(billingResult,null);
    	                }
    	            }
    	            else
    	            {
    	                DebugLogd(LOG_TAG,"Error while consuming: " + responseCode);
    	                if(mListener != null) {
    	                	mListener.onFailureBillingConsume(billingResult,null);
    	                }
    	            }
    	        }
    	    };

    	    Purchase pur = getPurchaseNotConsume((String) item);


    	    if(pur != null)
    	    {
    	        ConsumeParams consumeParams =
    	                ConsumeParams.newBuilder()
    	                        .setPurchaseToken(pur.getPurchaseToken())
    	                        .build();

    	        mBillingClient.consumeAsync(consumeParams, listener);
    	    }else{
    	    	// Only logs; the listener gets no callback when no owned purchase matches.
    	    	DebugLogd(LOG_TAG, "onConsume error: not product ID");
    	    }

    }

    /**
     * Chosen only when the argument's static type is Object; a String argument selects the
     * overload below. Reads the purchase fresh from the client and checks only the acknowledged
     * flag, not the purchase state.
     */
    public boolean isAcknowledged(Object item)
    {
    	Purchase pur = getPurchaseNotConsume((String) item);

    	if(pur != null)
    	{
    		if(pur.isAcknowledged()){
    			DebugLogd(LOG_TAG, "isAcknowledged( true");
    			return true;
    		}else{

    			DebugLogd(LOG_TAG, "isAcknowledged( error: not Acknowledge");
    			return false;
    		}
    	}else{
        	DebugLogd(LOG_TAG, "isAcknowledged( error: not product ID");
    	}
		return false;
    }


    /**
     * Reads the cached m_tempPurchase, so getPurchaseInventory must run first, and requires both
     * PURCHASED state and acknowledgement.
     */
    public boolean isAcknowledged(String productID )
    {
    	Purchase pur = getPurchase(productID);

    	if(pur != null)
    	{
	        if(pur.getPurchaseState() == Purchase.PurchaseState.PURCHASED && pur.isAcknowledged()){
	    		DebugLogd(LOG_TAG, "isAcknowledged( true");
	    		return true;
	    	}else{
	    		DebugLogd(LOG_TAG, "isAcknowledged( error: not Acknowledge");
	    		return false;
	    	}
    	}else{
        	DebugLogd(LOG_TAG, "isAcknowledged( error: not product ID");
    	}
		return false;
    }

    /**
     * Same check as the String overload, applied to a purchase the caller already holds.
     */
    public boolean isAcknowledged(Purchase pur)
    {
    	if(pur != null)
    	{
	        if(pur.getPurchaseState() == Purchase.PurchaseState.PURCHASED && pur.isAcknowledged()){
	    		DebugLogd(LOG_TAG, "isAcknowledged( true");
	    		return true;
	    	}else{
	    		DebugLogd(LOG_TAG, "isAcknowledged( error: not Acknowledge");
	    		return false;
	    	}
    	}else{
        	DebugLogd(LOG_TAG, "isAcknowledged( error: not product ID");
    	}
		return false;
    }

    /**
     * Returns true when the client reports any owned in-app purchase; the buffer only collects
     * SKUs for the log.
     */
    public boolean isPurchaseNotConsume()
    {
    	// Query the inventory for items that have not been consumed.
    	StringBuffer errorBuffer = new StringBuffer("");

    	Purchase.PurchasesResult queryPurchases = mBillingClient.queryPurchases(BillingClient.SkuType.INAPP);

    	int QueryError = queryPurchases.getResponseCode();

		if(QueryError == BillingClient.BillingResponseCode.OK){
			errorBuffer.append("Query Success\n");
			List<Purchase> purchases = queryPurchases.getPurchasesList();

			if(purchases.isEmpty())
			{
	    	    DebugLogd(LOG_TAG, "Owned Nothing");
	    	    return false;
			}else{
				for (Purchase purchase : purchases ) {
					errorBuffer.append(purchase.getSku());
	                errorBuffer.append("\n");
	            }

				DebugLogd(LOG_TAG, "isPurchaseNotConsume:"+errorBuffer);
				return true;
			}
		}else{
			DebugLogd(LOG_TAG, "isPurchaseNotConsume error : "+ QueryError);
			return false;
		}
	}

    /**
     * The product ID must not be null, since length() is called on it. No match, an empty result
     * and a query error all return null.
     */
    public Purchase getPurchaseNotConsume(String productID)
    {
    	// Query the inventory for items that have not been consumed.
    	// An empty productID returns the first owned purchase.
    	StringBuffer errorBuffer = new StringBuffer("");

    	Purchase.PurchasesResult queryPurchases = mBillingClient.queryPurchases(BillingClient.SkuType.INAPP);

    	int QueryError = queryPurchases.getResponseCode();

		if(QueryError == BillingClient.BillingResponseCode.OK){
			errorBuffer.append("Query Success\n");
			List<Purchase> purchases = queryPurchases.getPurchasesList();

			if(purchases.isEmpty())
			{
				DebugLogd(LOG_TAG, "Owned Nothing");
	    	    return null;
			}else{
				for (Purchase purchase : purchases ) {
					errorBuffer.append(purchase.getSku());
	                errorBuffer.append("\n");

	                if(productID.length() != 0)
	                {
						if(purchase.getSku().equals(productID))
						{
							return purchase;
						}
	                }else{
	                	return purchase;
	                }
	            }

				DebugLogd(LOG_TAG, "getPurchaseNotConsume no product ID");
        	    return null;
			}
		}else{
			DebugLogd(LOG_TAG, "getPurchaseNotConsume error : "+ QueryError);
			return null;
		}
	}

    /**
     * These accessors take an Object that must be a Purchase and throw ClassCastException
     * otherwise.
     */
    public String getPurchaseJSON(Object item)
    {
    	return ((Purchase) item).getOriginalJson();
    }

    public String getPurchaseSignature(Object item)
    {
    	return ((Purchase) item).getSignature();
    }

    public String getPurchasePrice(Object item)
    {
    	return ((Purchase) item).getSku();
    }

    /**
     * Returns a status string at once while any acknowledgement finishes asynchronously. PURCHASED
     * returns "purchased" and sends a request only if not yet acknowledged, so an already
     * acknowledged purchase gets no listener callback. PENDING and UNSPECIFIED_STATE report
     * failure immediately, and any other state returns "error".
     */
    public String AcknowledgePurchase(Purchase pur)
    {
		String ret = "error";

        int state = pur.getPurchaseState();

		switch ( state )
		{
		case Purchase.PurchaseState.PURCHASED:
		{
            ret = "purchased";
            if( !pur.isAcknowledged())
            {
                AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder().setPurchaseToken(pur.getPurchaseToken()).build();

                mBillingClient.acknowledgePurchase(acknowledgePurchaseParams,
                		new AcknowledgePurchaseResponseListener() {

					@Override
					public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
						if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK)
        				{
							DebugLogd(LOG_TAG,"AcknowledgePurchase Success : " + pur.getSku());
						    if(mListener != null) {
						    	mListener.onFinishBillingAcknowledge(pur);
						    }
        				}else{
        					DebugLogd(LOG_TAG,"AcknowledgePurchaseError"+billingResult.getResponseCode());
        					if(mListener != null) {
        						mListener.onFailureBillingAcknowledge(pur);
        	    	        }
        				}

					}
				});
            }

		}
		break;
		case Purchase.PurchaseState.PENDING:
		{
			if(mListener != null) {
				mListener.onFailureBillingAcknowledge(pur);
			}
            ret = "pending";
		}
		break;
		case Purchase.PurchaseState.UNSPECIFIED_STATE:
		{
			if(mListener != null) {
				mListener.onFailureBillingAcknowledge(pur);
			}
            ret = "unspecified state";
		}
		break;

		}

    	return ret;

    }




    /**
     * Receives the results of launched billing flows; each purchase in an OK list is reported
     * separately. OK with a null list falls to the final branch and is reported as a failure.
     * Purchases are not acknowledged or consumed here; that is left to AcknowledgePurchase or
     * onConsume.
     */
    @Override
	public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {

    	StringBuffer errorBuffer = new StringBuffer("");

		int responseCode = billingResult.getResponseCode();

		if(responseCode == BillingClient.BillingResponseCode.OK && purchases != null){
			for (Purchase purchase : purchases) {
				DebugLogd(LOG_TAG,"Purchasing successful.");
				if(mListener != null) {
					mListener.onFinishBillingPurchase(purchase);
	            }
			}

		}else if(responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED){

			if(mListener != null) {
				mListener.onFailureBillingPurchase(billingResult,null);
            }


		}else if (responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
			if(mListener != null) {
				mListener.onCanselBillingPurchase(billingResult);
	        }
        }else{

        	if(mListener != null) {
        		mListener.onFailureBillingPurchase(billingResult,null);
	        }

        }
	}

    /**
     * Only logs each record; the list is iterated without a null check.
     */
    @Override
    public void onPurchaseHistoryResponse(BillingResult billingResult,
			List<PurchaseHistoryRecord> purchaseHistoryRecordList) {
        for (PurchaseHistoryRecord record: purchaseHistoryRecordList) {
            DebugLogd(LOG_TAG,"onPurchaseHistoryResponse."+ record.toString());
        }
    }



}
