// Stand-in for net.model3.net.UrlX (not served by any registry): URL building and fetching, written from this project's callers.
package net.model3.net;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public class UrlX {

	private final URL _url;

	public UrlX(String url) {
		try {
			_url = new URL(url.trim());
		} catch (MalformedURLException e) {
			throw new IllegalArgumentException("bad url: " + url, e);
		}
	}

	public UrlX(URL url) {
		_url = url;
	}

	/** base with path appended after exactly one "/"; path may carry a query, e.g. "a/b?x=1". */
	public UrlX(UrlX base, String path) {
		this(join(base._url, path));
	}

	private static String join(URL base, String path) {
		String prefix = base.getProtocol() + "://" + base.getAuthority() + base.getPath();
		while (prefix.endsWith("/"))
			prefix = prefix.substring(0, prefix.length() - 1);
		while (path.startsWith("/"))
			path = path.substring(1);
		return prefix + "/" + path;
	}

	/** A URI with the parts quoted as needed, e.g. spaces in the path become %20. */
	public static URI toURI(URL url) {
		try {
			return new URI(url.getProtocol(), url.getUserInfo(), url.getHost(), url.getPort(), url.getPath(), url.getQuery(),
					url.getRef());
		} catch (URISyntaxException e) {
			throw new IllegalArgumentException(e);
		}
	}

	public UrlX subPath(String path) {
		return new UrlX(this, path);
	}

	/** Protocol, host and port only, e.g. "http://host:8080/". */
	public UrlX getRootUrl() {
		return new UrlX(_url.getProtocol() + "://" + _url.getAuthority() + "/");
	}

	public URL asUrl() {
		return _url;
	}

	/** Fetches the content, decoded with the charset the server names (UTF-8 otherwise). */
	public String getContentAsString() {
		try {
			URLConnection conn = _url.openConnection();
			String type = conn.getContentType();
			Charset charset = StandardCharsets.UTF_8;
			int at = type == null ? -1 : type.toLowerCase().indexOf("charset=");
			if (at >= 0)
				charset = Charset.forName(type.substring(at + 8).split(";")[0].replace("\"", "").trim());
			try (InputStream in = conn.getInputStream()) {
				return new String(in.readAllBytes(), charset);
			}
		} catch (IOException e) {
			throw new UncheckedIOException("unable to read " + _url, e);
		}
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof UrlX && o.toString().equals(toString());
	}

	@Override
	public int hashCode() {
		return toString().hashCode();
	}

	@Override
	public String toString() {
		return _url.toString();
	}
}
