/*
 * Obtains order and purchasability data from the product server through the Synergy network layer.
 * Both requests resolve their base URL from the "synergy.product" server key. The three-argument
 * generateTransactionInfo POSTs the SKU and user id and turns the response's thirdPartyOrder
 * object into a TransactionInfo. The two-argument one sends an authorized GET for a single product
 * and reports whether it can be bought. Catalog lookup is a plain map read.
 */
package com.ea.nimble.mtx.gamesdk;

import com.ea.nimble.ApplicationEnvironment;
import com.ea.nimble.HttpRequest;
import com.ea.nimble.IHttpRequest;
import com.ea.nimble.SynergyEnvironment;
import com.ea.nimble.SynergyIdManager;
import com.ea.nimble.SynergyNetwork;
import com.ea.nimble.SynergyNetworkConnectionCallback;
import com.ea.nimble.SynergyNetworkConnectionHandle;
import com.ea.nimble.SynergyRequest;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NexonRemoteTransactionGenerator implements ITransactionGenerator 
{
	@Override
	public void generateTransactionInfo(String gameUid, String sku, final ITransactionInfoCallback cb)
	{
		Map<String,String> urlParameters = new HashMap<String,String>();
		urlParameters.put("productid", sku);
		urlParameters.put("uid", gameUid);
		SynergyNetwork.getComponent().sendPostRequest(
		    SynergyEnvironment.getComponent().getServerUrlWithKey("synergy.product"),
		    "/m/shop/mobilecash/buyable",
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
						// Order id, access key and order number are read from the nested
						// thirdPartyOrder JSON object; a missing key leaves that field null in the
						// result.
						Map<String, Object> thirdPartyOrder = (Map<String,Object>)handle.getResponse().getJsonData().get("thirdPartyOrder");
						TransactionInfo result = new TransactionInfo(
				        		(String)thirdPartyOrder.get("orderId"), 
				        		(String)thirdPartyOrder.get("accessKey"), 
				        		(String)thirdPartyOrder.get("orderNumber"));
						cb.onSucceed(result);
					}
					else
					{
						// Transport or server failures reach the caller only as the exception's
						// message.
						cb.onError(error.getMessage());
					}
                }
		    }
		);
	}
	
	@Override
	public GameSdkCatalogItem getCatalogItem(HashMap<String, GameSdkCatalogItem> catalogItems, String sku) 
	{
		// Returns null when the SKU is not in the map.
		return catalogItems.get(sku);
	}

	@Override
	public void generateTransactionInfo(String productId, final ITransactionInfoCallback cb) 
	{
        // The base URL is assigned at prepare time, after which this callback sends the request
        // itself.
        SynergyRequest.SynergyRequestPreparingCallback prepareRequestCallback = new SynergyRequest.SynergyRequestPreparingCallback(){
            @Override
            public void prepareRequest(SynergyRequest request)
            {
                ApplicationEnvironment.getComponent();
                request.baseUrl = SynergyEnvironment.getComponent().getServerUrlWithKey("synergy.product");
                request.send();
            }
        };
        
        SynergyNetworkConnectionCallback completionCallback = new SynergyNetworkConnectionCallback()
		{
        	
			@Override
			public void callback(SynergyNetworkConnectionHandle handle) 
			{
				if (handle.getResponse().getError() == null)
				{
					Map<String, Object> jsonMap = handle.getResponse().getJsonData();
			    	// The JSON "result" flag chooses between reading the response body and
			    	// reporting the numeric error code.
			    	boolean responseResult = (boolean)jsonMap.get("result");
			    	
			    	if (responseResult)
			    	{
			    		List<Object> resources = (List<Object>)jsonMap.get("resources");
			    		
			    		// Only the first entry of "resources" is read, and the answer is the
			    		// "buyable" flag in its body.
			    		Map<String, Object> resource = (Map<String, Object>)resources.get(0);
			    		Map<String, Object> resourceBody = (Map<String, Object>)resource.get("body");
			    		
			    		boolean buyable = (boolean)resourceBody.get("buyable");
			    		
			            // All three fields hold the same text, "true" or "false", so any getter
			            // gives the answer; for a product that cannot be bought,
			            // getTransactionId() returns "false".
			            TransactionInfo result = new TransactionInfo(Boolean.toString(buyable), Boolean.toString(buyable), Boolean.toString(buyable));
			            cb.onSucceed(result);
			    	}
			    	else
			    	{
			    		int responseErrorCode = (int)jsonMap.get("code");
			    		// The server's error code is passed on as a decimal string; a code of 1001
			    		// becomes "1001".
			    		cb.onError(String.valueOf(responseErrorCode));
			    	}
				}
				else
				{
					// A transport error is cast to the library's Error type so that its code is
					// reported in the same string form as a server code.
					com.ea.nimble.Error error = (com.ea.nimble.Error) handle.getResponse().getError();
					cb.onError(String.valueOf(error.getCode()));
				}	    
			}
		};
		
		// The product id is appended to the request path, so each call asks about exactly one
		// product.
		SynergyRequest request = new SynergyRequest("/m/shop/mobilecash/buyable/" + productId, IHttpRequest.Method.GET, prepareRequestCallback);

		// The authenticator identifier is sent unchanged as the Authorization header, on a new
		// HttpRequest attached to the Synergy request.
		String authToken = SynergyIdManager.getComponent().getAuthenticatorIdentifier();
		HashMap<String, String> header = new HashMap<>();
		header.put("Authorization", authToken);
		HttpRequest httpRequest = new HttpRequest();
		httpRequest.headers = header;
		request.httpRequest = httpRequest;
		
		SynergyNetwork.getComponent().sendRequest(request, completionCallback);
	}
}
