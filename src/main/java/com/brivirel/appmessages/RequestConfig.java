package com.brivirel.appmessages;

public final class RequestConfig {
	// Base url
	protected final String baseUrl;

	/**
	 * Defaults to 5*60*1000 = 300000. The builder has no setter for it.
	 */
	protected final long cacheDuration;
	
	// Application code sent in the amApplicationCode header
	protected final String appCode;
	
	// Key used to encode requests and decode responses
	protected final String secretKey;
	
	protected final int flags;
	
	protected final boolean secure;
	
	RequestConfig(Builder builder) {
		this.baseUrl = builder.baseUrl;
		this.cacheDuration = builder.cacheDuration;
		this.appCode = builder.appCode;
		this.secretKey = builder.secretKey;
		this.secure = builder.secure;
		this.flags = builder.flags;
	}
	
	/**
	 * Checks bit 0. The default flags of 0x03 enable both options.
	 */
	boolean isPortraitAllowed() {
		return (flags & 0x01) == 1;
	}
	
	boolean isLandscapeAllowed() {
		return (flags & 0x02) == 2;
	}

	public static final class Builder {
		private boolean secure = false;
		/**
		 * secure has no setter, so it always keeps this default. baseUrl is set with setBaseUrl.
		 */
		private String baseUrl = "http://service.example";
		/**
		 * Stays null unless set. build() does not check it.
		 */
		private String appCode = null;
		private String secretKey = null;
		private long cacheDuration = 5*60*1000;
		private int flags = 0x03;
		
		public Builder() {
		}
		
		public Builder setBaseUrl(String baseUrl) {
			this.baseUrl = baseUrl;
			return this;
		}
		
		public Builder setAppCode(String appCode) {
			this.appCode = appCode;
			return this;
		}
		
		public Builder setSecretKey(String secretKey)
		{
			this.secretKey = secretKey;
			return this;
		}
		
		public Builder setFlags(int flags)
		{
			this.flags = flags;
			return this;
		}
		
		public RequestConfig build()
		{
			return new RequestConfig(this);
		}
	}
}
