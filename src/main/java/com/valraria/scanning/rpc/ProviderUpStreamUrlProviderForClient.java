/*
 * Keeps the client's upstream URL pointed at a reachable cache server, or at the main server URL
 * when no cache server answers. get() wires everything up: it defers a repeating check until
 * configuration is complete, follows main-URL changes while no cache server is active, and seeds
 * the value from the current main URL. Each check probes candidates, those from client config
 * first and then those the main server returns for this host's IPv4 addresses. It publishes the
 * first candidate that answers pong. The shared _activeCacheServer field is how the change
 * listener knows whether a cache server currently owns the value.
 */
package com.valraria.scanning.rpc;

import com.valraria.client.tools.ServerUrlProvider;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.Inet4Address;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.URLConnection;
import java.util.Collections;
import java.util.List;

import net.model3.collections.ListX;
import net.model3.guice.LifeCycleListeners;
import net.model3.guice.LifeCycleManager;
import net.model3.guice.Value;
import net.model3.guice.ValueChangedListener;
import net.model3.io.IOHelper;
import net.model3.lang.ExceptionPropagator;
import net.model3.lang.StringX;
import net.model3.lang.ThreadScheduler;
import net.model3.lang.TimeDuration;
import net.model3.logging.Logger;
import net.model3.logging.LoggerHelper;
import net.model3.net.UrlX;

@Singleton
public class ProviderUpStreamUrlProviderForClient implements Provider<UpStreamServerUrlProvider> {
    Logger logger = LoggerHelper.getLogger();
    @Inject ServerUrlProvider _serverUrlProvider;
    @Inject ThreadScheduler _scheduler;
    @Inject UpStreamServerUrlProviderImpl _upStreamServerUrlProviderImpl;
    @Inject LifeCycleManager _lifeCycleManager;

    /**
     * Probed before the server-supplied candidates; starts empty and is replaced wholesale by
     * setCacheServersFromClientConfig.
     */
    List<UrlX> _cacheServersFromClientConfig = ListX.create();

    /**
     * Interval handed to the scheduler for the repeating cache-server check.
     */
    TimeDuration _cacheServerRecheckFrequency = new TimeDuration("5 minutes");
    /**
     * Limits for each ping probe, so an unreachable candidate fails within these bounds instead of
     * stalling the whole check.
     */
    TimeDuration _readTimeout = new TimeDuration("5 seconds");
    TimeDuration _connectTimeout = new TimeDuration("5 seconds");
    /**
     * Written by every check; null means the main server URL is in use, which is the only case
     * where the listener in get() copies main-URL changes into the upstream value.
     */
    UrlX _activeCacheServer;

    @Override
    public UpStreamServerUrlProvider get() {
        // Checks start only after the lifecycle manager reports configuration complete, not when
        // get() runs.
        _lifeCycleManager.register(new LifeCycleListeners.Config() {
            @Override
            public void configComplete() throws Exception {
                scheduleChecks();
            }
        });

        // While a cache server is active, main-URL changes are not applied here; the next check
        // falls back to the new main URL if no cache server answers.
        _serverUrlProvider.eventHandler().addListener(new ValueChangedListener<UrlX>() {
            @Override
            public void valueChanged(Value<UrlX> value, UrlX oldValue, UrlX newValue) {
                if(_activeCacheServer== null) {
                    _upStreamServerUrlProviderImpl.set(newValue);
                }
            }
        });

        // Seeds the value immediately; the listener above only covers later changes.
        if(_serverUrlProvider.get() != null) {
            _upStreamServerUrlProviderImpl.set(_serverUrlProvider.get());
        }

        return _upStreamServerUrlProviderImpl;
    }

    /**
     * Stores the caller's list itself, not a copy, so later edits to that list affect the next
     * check; a null list makes the next check fail in addAll.
     */
    public void setCacheServersFromClientConfig(List<UrlX> cacheServers) {
        logger.debug("setCacheServersFromClientConfig() {}", StringX.join(cacheServers, " "));
        this._cacheServersFromClientConfig =  cacheServers;
    }

    void scheduleChecks() {
        _scheduler.scheduleRepeating("cache-server-check", _cacheServerRecheckFrequency, new Runnable(){
            @Override
            public void run() {
                check();
            }
        });
    }

    /**
     * Sets _activeCacheServer first, then publishes either the answering cache server or the
     * current main URL.
     */
    void check() {
        UrlX cacheServer = getFirstValidCacheServer();
        _activeCacheServer = cacheServer;
        if(cacheServer == null) {
            _upStreamServerUrlProviderImpl.set(_serverUrlProvider.get());
        } else {
            _upStreamServerUrlProviderImpl.set(cacheServer);
        }
    }

    /**
     * Gathers the IPv4 address of every interface, loopback included, as dotted text; IPv6
     * addresses are skipped and checked exceptions are rethrown unchecked.
     */
    List<String> getInterfaceAddresses() {
        try{
            List<String> addresses = ListX.create();
            for(NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())){
                for(InterfaceAddress ia : ni.getInterfaceAddresses()) {
                    if(ia.getAddress() instanceof Inet4Address) {
                        addresses.add(ia.getAddress().getHostAddress());
                    }
                }
            }

            return addresses;
        } catch(Exception e) {
            throw ExceptionPropagator.throwUnchecked(e);
        }
    }


    /**
     * Probes <root>/api/images/ping, so a URL with a path is reduced to its root first. It accepts
     * only a body equal to pong after trimming, ignoring case. Any exception, timeouts included,
     * yields false instead of propagating.
     */
    boolean isValidCacheServer(UrlX cacheServerUrl) {
        UrlX rootUrl = cacheServerUrl.getRootUrl();

        try {
            URLConnection conn = rootUrl.getRootUrl().subPath("api").subPath("images").subPath("ping").asUrl().openConnection();
            conn.setConnectTimeout((int)_connectTimeout.inMilliseconds());
            conn.setReadTimeout((int)_readTimeout.inMilliseconds());
            conn.connect();
            InputStream in = conn.getInputStream();
            String serverResponse = IOHelper.readFully(new InputStreamReader(in));

            if(serverResponse.trim().toLowerCase().equals("pong")) {
                logger.debug("{} IS a valid cache server", rootUrl);
                return true;
            } else {
                logger.debug("{} not a valid cache server response was {}", rootUrl, serverResponse);
                return false;
            }
        } catch(Exception e) {
            logger.debug("{} is not a valid cache server", rootUrl, e);
            return false;
        }
    }

    /**
     * Config entries come first, so they win over server-supplied ones, and a URL listed in both
     * is probed twice. Returns null when nothing answers. rpcGetCacheServers runs outside any try,
     * so a failure reaching the main server propagates out of check.
     */
    UrlX getFirstValidCacheServer() {
        List<UrlX> candidateServers = ListX.create();
        candidateServers.addAll(_cacheServersFromClientConfig);
        candidateServers.addAll(rpcGetCacheServers());

        logger.debug("getFirstValidCacheServer() trying " + StringX.join(candidateServers," "));

        for(UrlX cacheServerUrl : candidateServers) {
            if(isValidCacheServer(cacheServerUrl)) {
                return cacheServerUrl;
            }
        }

        return null;
    }

    List<UrlX> rpcGetCacheServers() {
        String addressesString = StringX.join(getInterfaceAddresses(), ":");
        UrlX request = new UrlX(_serverUrlProvider.get().subPath("api").subPath("images").subPath("getCacheServerUrl") + "?addresses=" + addressesString);

        List<UrlX> cacheServers = ListX.create();

        String val = request.getContentAsString();
        logger.debug("rpcGetCacheServers() "
                + "\n\trequest to {}"
                + "\n\tresponse from {}",
                request,
                val);

        for(String line : StringX.lines(request.getContentAsString())) {
            try {
                UrlX url = new UrlX(line);
                cacheServers.add(url);
            } catch(Exception e) {
                logger.debug(e);
            }
        }
    return cacheServers;
    }
}
