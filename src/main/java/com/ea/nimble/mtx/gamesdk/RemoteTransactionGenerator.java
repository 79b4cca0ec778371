/*
 * Requests order data from the product server's genOrder endpoint, using the "synergy.product"
 * server key for the base URL, and looks catalog items up by SKU in the caller's map.
 */
package com.ea.nimble.mtx.gamesdk;

import com.ea.nimble.SynergyEnvironment;
import com.ea.nimble.SynergyNetwork;
import com.ea.nimble.SynergyNetworkConnectionCallback;
import com.ea.nimble.SynergyNetworkConnectionHandle;

import java.util.HashMap;
import java.util.Map;

public class RemoteTransactionGenerator implements ITransactionGenerator 
{
	@Override
	public void generateTransactionInfo(String gameUid, String sku, final ITransactionInfoCallback cb) 
	{
		Map<String,String> urlParameters = new HashMap<String,String>();
		urlParameters.put("sku", sku);
		urlParameters.put("uid", gameUid);
		SynergyNetwork.getComponent().sendPostRequest(
		    SynergyEnvironment.getComponent().getServerUrlWithKey("synergy.product"),
		    "/rest/genOrder",
		    urlParameters,
		    null,
		    new SynergyNetworkConnectionCallback()
		    {
				@Override
                public void callback(SynergyNetworkConnectionHandle handle)
                {
					Exception error = handle.getResponse().getError();
					if (error == null)
					{
						
						// On success, the order id, access key and order number come from the
						// thirdPartyOrder JSON object, and any key that is absent yields a null
						// field. On failure, only the error message reaches the callback.
						Map<String, Object> thirdPartyOrder = (Map<String,Object>)handle.getResponse().getJsonData().get("thirdPartyOrder");
						TransactionInfo result = new TransactionInfo(
				        		(String)thirdPartyOrder.get("orderId"), 
				        		(String)thirdPartyOrder.get("accessKey"), 
				        		(String)thirdPartyOrder.get("orderNumber"));
						cb.onSucceed(result);
					}
					else
					{
						cb.onError(error.getMessage());
					}
                }
		    }
		);
	}
	
	@Override
	public GameSdkCatalogItem getCatalogItem(HashMap<String, GameSdkCatalogItem> catalogItems, String sku) 
	{
		// Returns null when the SKU is not present in the map.
		return catalogItems.get(sku);
	}

	@Override
	public void generateTransactionInfo(String productId, ITransactionInfoCallback cb) {
	}
}
