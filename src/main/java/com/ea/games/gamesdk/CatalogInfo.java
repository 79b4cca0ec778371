/*
 * Holds one store catalog item: an identifier, text, a numeric and a formatted price, a currency,
 * an item type, a metadata URL, a free flag and a map of extra values. The default constructor
 * starts every string empty, numbers at zero, the type at UNKNOWN and the map empty, so a fresh
 * object returns no null. writeExternal and readExternal move a subset of the fields through an
 * object stream in one fixed order. Each getter logs the call and returns the public field.
 */
package com.ea.games.gamesdk;

import com.ea.nimble.Log;
import com.ea.nimble.mtx.NimbleCatalogItem;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.HashMap;
import java.util.Map;

public class CatalogInfo {
	public CatalogInfo() {
		Log.Helper.LOGPUBLICFUNC(this);

		mSku = "";
		mTitle = "";
		mDescription = "";
		mPriceDecimal = 0;
		mLogPrice = 0;
		mCurrencyCode = "";
		mPriceWithCurrencyAndFormat = "";
		mItemType = NimbleCatalogItem.ItemType.UNKNOWN;
		mUrl = "";
		mIsFree = false;
		mAdditionalInfo = new HashMap<String, Object>(); 
	}	
	
	/**
	 * Strings are copied into new instances and the map into a new HashMap, but the map's values
	 * are shared with the source.
	 */
	public CatalogInfo(CatalogInfo catalogItem) {
		mSku = new String(catalogItem.mSku);
		mTitle = new String(catalogItem.mTitle);
		mDescription = new String(catalogItem.mDescription);
		mPriceDecimal = catalogItem.mPriceDecimal;
		mLogPrice = catalogItem.mLogPrice;
		mCurrencyCode = catalogItem.mCurrencyCode;
		mPriceWithCurrencyAndFormat = new String(catalogItem.mPriceWithCurrencyAndFormat);
		mItemType = catalogItem.mItemType;
		mUrl = new String(catalogItem.mUrl);
		mIsFree = catalogItem.mIsFree;
		mAdditionalInfo = new HashMap<String, Object>(catalogItem.mAdditionalInfo);
	}

	public String getSku() {
		Log.Helper.LOGPUBLICFUNC(this);

		return mSku;
	}
	
	/**
	 * Returns null when the map has no sellId key; otherwise it returns the value's toString, so
	 * an Integer 42 stored there gives "42".
	 */
	public String getSellId(){
		Log.Helper.LOGPUBLICFUNC(this);

		if(mAdditionalInfo.containsKey("sellId")) {
			return (String) mAdditionalInfo.get("sellId").toString();
		} else {
			return null;
		}
	}

	public String getTitle() {
		Log.Helper.LOGPUBLICFUNC(this);

		return mTitle;
	}

	public String getDescription() {
		Log.Helper.LOGPUBLICFUNC(this);

		return mDescription;
	}

	// Get price approximation
	public float getPriceDecimal() {
		Log.Helper.LOGPUBLICFUNC(this);

		return mPriceDecimal;
	}
	
	public long getLogPrice() {
		Log.Helper.LOGPUBLICFUNC(this);

		return mLogPrice;
	}
	
	public String getCurrencyCode() {
		Log.Helper.LOGPUBLICFUNC(this);

		return mCurrencyCode;
	}

	// Get price as string
	public String getPriceWithCurrencyAndFormat() {
		Log.Helper.LOGPUBLICFUNC(this);

		return mPriceWithCurrencyAndFormat;
	}
	
	public NimbleCatalogItem.ItemType getItemType() {
		Log.Helper.LOGPUBLICFUNC(this);

		return mItemType;
	}

	public String getMetaDataUrl() {
		Log.Helper.LOGPUBLICFUNC(this);

		return mUrl;
	}

	// Check if item is free
	public boolean isFree() {
		Log.Helper.LOGPUBLICFUNC(this);

		return mIsFree;
	}

	/**
	 * Returns the live map, so changes made through it alter this item and are what writeExternal
	 * stores.
	 */
	public Map<String, Object> getAdditionalInfo() {
		Log.Helper.LOGPUBLICFUNC(this);

		return mAdditionalInfo;
	}

	/**
	 * mLogPrice, mCurrencyCode and mUrl are not written, so an item read back keeps its earlier
	 * values for those fields.
	 */
	public void writeExternal(ObjectOutput out) throws IOException {
		Log.Helper.LOGPUBLICFUNC(this);

		out.writeUTF(mSku);
		out.writeUTF(mTitle);
		out.writeUTF(mDescription);
		out.writeFloat(mPriceDecimal);
		out.writeUTF(mPriceWithCurrencyAndFormat);
		out.writeObject(mItemType);
		out.writeBoolean(mIsFree);
		out.writeObject(mAdditionalInfo);
	}

	/**
	 * Reads in exactly the order writeExternal writes, so any change to one must be mirrored in
	 * the other.
	 */
	@SuppressWarnings("unchecked")
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		Log.Helper.LOGPUBLICFUNC(this);

		mSku = in.readUTF();
		mTitle = in.readUTF();
		mDescription = in.readUTF();
		mPriceDecimal = in.readFloat();
		mPriceWithCurrencyAndFormat = in.readUTF();
		mItemType = (NimbleCatalogItem.ItemType) in.readObject();
		mIsFree = in.readBoolean();
		mAdditionalInfo = (Map<String, Object>) in.readObject();
	}

	public String mSku;
	public String mTitle;
	public String mDescription;
	public float mPriceDecimal;
	public long mLogPrice;
	public String mCurrencyCode;
	public String mPriceWithCurrencyAndFormat;
	public NimbleCatalogItem.ItemType mItemType;
	public String mUrl;
	public boolean mIsFree;
	public Map<String, Object> mAdditionalInfo;
}
