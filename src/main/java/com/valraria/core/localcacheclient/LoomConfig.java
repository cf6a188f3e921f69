/*
 * Holds the Loom connection settings: user name, password, auth token and base URL, each as a
 * plain get/set pair.
 */
package com.valraria.core.localcacheclient;

public class LoomConfig {

    /**
     * All four start as empty strings, so an unset value reads as empty; the setters store
     * whatever they are given, null included.
     */
    private String _username = "";
    private String _password = "";
    private String _authToken = "";
    private String _baseUrl = "";

    public String getUsername() {
        return _username;
    }

    public void setUsername(String username) {
        _username = username;
    }

    public String getPassword() {
        return _password;
    }

    public void setPassword(String password) {
        _password = password;
    }

    public String getAuthToken() {
        return _authToken;
    }

    public void setAuthToken(String authToken) {
        _authToken = authToken;
    }

    public String getBaseUrl() {
        return _baseUrl;
    }

    public void setBaseUrl(String baseUrl) {
        _baseUrl = baseUrl;
    }
}
