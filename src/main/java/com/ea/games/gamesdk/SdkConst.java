/*
 * String constants grouped in two inner classes: AdditionalInfoType holds user and server key
 * names, and CommonNotifyType holds notification type names. As compile-time constants they are
 * read without an instance, as in SdkConst.CommonNotifyType.NotifySdkShowWeb, even though the
 * inner classes are not static.
 */
package com.ea.games.gamesdk;

public class SdkConst {

	public class AdditionalInfoType{
		/**
		 * Each value equals its field name, so UserId is "UserId", and changing a value changes
		 * the key that other code must match.
		 */
		public static final String UserId = "UserId";
		public static final String UserName = "UserName";
		public static final String UserLevel = "UserLevel";
		public static final String UserPartyName = "UserPartyName";
		public static final String UserVipLevel = "UserVipLevel";
		public static final String UserCash = "UserCash";
		public static final String ServerId = "ServerId";
		public static final String ServerName = "ServerName";		
		public static final String UserSession = "UserSession";		
	}
	
	/**
	 * Values match their field names exactly. ChimblePermissionImpl passes the literal
	 * "NotifySdkRequestPermission" to notifySdk, so editing that constant's text would not change
	 * what it sends.
	 */
	public class CommonNotifyType{
		public static final String NotifySdkIsEnableGamePlatform = "NotifySdkIsEnableGamePlatform";
		public static final String NotifySdkConnectGamePlatform = "NotifySdkConnectGamePlatform";
		public static final String NotifySdkDisconnectGamePlatform = "NotifySdkDisconnectGamePlatform";
		public static final String NotifySdkLogoutGamePlatform = "NotifySdkLogoutGamePlatform";
		
		public static final String NotifySdkShowBanner = "NotifySdkShowBanner";
		public static final String NotifySdkShowConditionBanner = "NotifySdkShowConditionBanner";
		public static final String NotifySdkShowEndingBanner = "NotifySdkShowEndingBanner";
		
		public static final String NotifySdkForceCloseAPP = "NotifySdkForceCloseAPP";
		public static final String NotifySdkShowHelpCenter = "NotifySdkShowHelpCenter";
		public static final String NotifySdkShowWeb = "NotifySdkShowWeb";
		public static final String NotifySdkShowNotice = "NotifySdkShowNotice";
		public static final String NotifySdkShowPlate = "NotifySdkShowPlate";
		public static final String NotifySdkCheckServerMaintenance = "NotifySdkCheckServerMaintenance";
		public static final String NotifySdkGetAdvertisingId = "NotifySdkGetAdvertisingId";
		
		// permission request
		public static final String NotifySdkRequestPermission = "NotifySdkRequestPermission";
		
        /**
         * Unlike the entries above, these values lack the NotifySdk prefix, but each still equals
         * its field name; for example, RefreshToken is "RefreshToken".
         */
        public static final String SetPayZoneId = "SetPayZoneId";
        public static final String GetNoticeData = "GetNoticeData";
        public static final String ShowToolBar  = "ShowToolBar";
        public static final String HideToolBar  = "HideToolBar";
        public static final String AppGetFocus = "AppGetFocus";
        public static final String AppLostFocus = "AppLostFocus";
        public static final String SelectServer = "SelectServer";
        public static final String RefreshToken = "RefreshToken";
        public static final String GSDKSetEvent = "GSDKSetEvent";
	}
	
}
