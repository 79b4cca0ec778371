/*
 * Stores the init callback for subclasses; registerInitCallback returns this so calls can chain.
 */
package com.ea.games.measuresdk;

abstract public class MeasureSdkBase implements MeasureSdkInterface{
	@Override
	public MeasureSdkInterface registerInitCallback(SdkCallback<VoidParam> callback){
		mInitCB = callback;
		return this;
	}
	protected SdkCallback<VoidParam> mInitCB;	
}
