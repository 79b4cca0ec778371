/*
 * Holds one store product's catalog data behind the NimbleCatalogItem getters: SKU, text, prices,
 * item type, metadata URL, free flag and an open map of extra fields. The no-arg constructor gives
 * every field an empty or neutral value. The copy constructor builds an item with its own
 * extra-info map. Serialization through Externalizable stores only the SKU, so an item read back
 * gets its SKU from the stream and keeps the no-arg constructor's defaults for everything else.
 * Each public accessor logs its call before returning the field.
 */
package com.ea.nimble.mtx.gamesdk;

import com.ea.nimble.Log;
import com.ea.nimble.mtx.NimbleCatalogItem;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.HashMap;
import java.util.Map;

public class GameSdkCatalogItem extends NimbleCatalogItem implements Externalizable
{
	String mSku;
	String mTitle;
	String mDescription;
	float mPriceDecimal;
	long mLogPrice;
	String mCurrencyCode;
	String mPriceWithCurrencyAndFormat;
	ItemType mItemType;
	String mUrl;
	boolean mIsFree;
	/**
	 * Extra values keyed by name; getSellId reads the "sellId" entry and toString reads the
	 * "localCurrency" entry from it.
	 */
	Map<String,Object>mAdditionalInfo;
	
	public GameSdkCatalogItem()
	{
		super();
		Log.Helper.LOGPUBLICFUNC(this);
		
		this.mSku = "";
		this.mTitle = "";
		this.mDescription = "";
		this.mPriceDecimal = 0.0f;
		this.mLogPrice = 0;
		this.mCurrencyCode = "";
		this.mPriceWithCurrencyAndFormat = "";
		this.mItemType = ItemType.UNKNOWN;
		this.mUrl = "";
		this.mIsFree = false;
		this.mAdditionalInfo = new HashMap<String,Object>();
    }
		
	/**
	 * The strings are duplicated with new String, and the map is a shallow copy: adding or
	 * removing keys in the copy leaves the source untouched, but both items share the value
	 * objects. The source's copied strings and its map must be non-null, as the no-arg constructor
	 * leaves them, because new String or new HashMap on null throws.
	 */
	public GameSdkCatalogItem(GameSdkCatalogItem list)
	{
		this.mSku = new String(list.mSku);
		this.mTitle = new String(list.mTitle);
		this.mDescription = new String(list.mDescription);
		this.mPriceDecimal = list.mPriceDecimal;
		this.mLogPrice = list.mLogPrice;
		this.mCurrencyCode = list.mCurrencyCode;
		this.mPriceWithCurrencyAndFormat = new String(list.mPriceWithCurrencyAndFormat);
		this.mItemType = list.mItemType;
		this.mUrl = new String(list.mUrl);
		this.mIsFree = list.mIsFree;
		this.mAdditionalInfo = new HashMap<String,Object>(list.mAdditionalInfo);
	}
	
	@Override
    public String getSku()
    {
        Log.Helper.LOGPUBLICFUNC(this);
        return this.mSku;
    }

    @Override
    public String getSellId()
    {
    	Log.Helper.LOGPUBLICFUNC(this);
    	
    	// Returns null when there is no "sellId" key; otherwise returns the stored value's
    	// toString, so an Integer 42 comes back as "42".
    	return this.mAdditionalInfo.containsKey("sellId") ? this.mAdditionalInfo.get("sellId").toString() : null;
    }

    @Override
    public String getTitle()
    {
        Log.Helper.LOGPUBLICFUNC(this);
        return this.mTitle;
    }

    @Override
    public String getDescription()
    {
        Log.Helper.LOGPUBLICFUNC(this);
        return this.mDescription;
    }

    @Override
    public float getPriceDecimal()
    {
        Log.Helper.LOGPUBLICFUNC(this);
        return this.mPriceDecimal;
    }

    public long getLogPrice() 
    {
    	Log.Helper.LOGPUBLICFUNC(this);
    	return this.mLogPrice;
    }
    
    public String getCurrencyCode()
    {
    	Log.Helper.LOGPUBLICFUNC(this);
    	return this.mCurrencyCode;
    }
    
    @Override
    public String getPriceWithCurrencyAndFormat()
    {
        Log.Helper.LOGPUBLICFUNC(this);
        return this.mPriceWithCurrencyAndFormat;
    }

    @Override
    public ItemType getItemType()
    {
        Log.Helper.LOGPUBLICFUNC(this);
        return this.mItemType;
    }

    @Override
    public String getMetaDataUrl()
    {
        Log.Helper.LOGPUBLICFUNC(this);
        return this.mUrl;
    }
    
    public boolean isFree()
    {
    	Log.Helper.LOGPUBLICFUNC(this);
    	return this.mIsFree;
    }
    
    @Override
    public Map<String,Object> getAdditionalInfo()
    {
    	Log.Helper.LOGPUBLICFUNC(this);
    	// Returns the item's own map rather than a copy, so a caller's changes alter this item.
    	return this.mAdditionalInfo;
    }
    
	@Override
    public String toString()
    {
        Log.Helper.LOGPUBLICFUNC(this);
        // Currency is taken from the extra map's "localCurrency" entry, not from mCurrencyCode,
        // and is printed as "null" when that key is absent.
        return
            "SKU(" + this.mSku + ") " +
            "Title(" + this.mTitle + ") " +
            "Price(" + this.mPriceDecimal + ") " +
            "Currency(" + this.mAdditionalInfo.get("localCurrency") + ") " +
            "PriceStr(" + this.mPriceWithCurrencyAndFormat + ") " +
            "ItemType(" + this.mItemType + ")";
    }

	@Override
	public void writeExternal(ObjectOutput output) throws IOException 
	{
		Log.Helper.LOGPUBLICFUNC(this);
		
		// Just write the SKU; all the catalog info hangs off SKU.
		output.writeUTF(this.mSku);
	}

	@Override
	public void readExternal(ObjectInput input) throws IOException, ClassNotFoundException 
	{
		Log.Helper.LOGPUBLICFUNC(this);
		
		// Only the SKU is read, matching what writeExternal writes.
		this.mSku = input.readUTF();
	}
}
