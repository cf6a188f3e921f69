/*
 * Stores the stickies settings, with defaults: redis server, password, key prefix, pub/sub suffix,
 * whether to update redis, providers and a web check interval. Only getWebCheckFrequency derives a
 * value, parsing its string into a TimeDuration.
 */
package com.valraria.scanning.app.server;

import net.model3.lang.StringX;
import net.model3.lang.TimeDuration;

public class StickiesConfig {
	String _redisServer = "172.28.26.182";
	String _redisPassword = "";
	String _redisPubsubSuffix = "pubsub";
	String _redisKeyPrefix = "stickies-dev:";
	boolean _updateRedis = true;
	String _providers = "local database";
	String _webCheckFrequency = "5 minutes";
	
	public TimeDuration getWebCheckFrequency() {
		// A blank value falls back to a fresh instance's "5 minutes". That default is never blank,
		// so the fallback recurses only once.
		if (StringX.isBlank(_webCheckFrequency))
			return new StickiesConfig().getWebCheckFrequency();
		return new TimeDuration(_webCheckFrequency);
	}

	public boolean getUpdateRedis() {
		return _updateRedis;
	}

	public String getProviders() {
		return _providers;
	}

	public String getRedisPassword() {
		return _redisPassword;
	}

	public String getRedisKeyPrefix() {
		return _redisKeyPrefix;
	}

	public String getRedisPubsubSuffix() {
		return _redisPubsubSuffix;
	}

	public String getRedisServer() {
		return _redisServer;
	}
	
}
