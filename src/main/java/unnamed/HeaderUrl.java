/*
 * Represents a URL plus request headers as a Glide key, built from either a URL object or a
 * non-empty string. The encoded string and the URL object are computed on first use and kept in
 * fields, as are the cache key bytes and the hash code. Equality and hashing use the unencoded
 * string and the headers, while the disk cache key uses the string alone.
 */
package unnamed;

import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.model.Headers;
import com.bumptech.glide.util.Preconditions;

import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;
import java.util.Map;

/**
 * A wrapper class for urls with headers that helps implement disk cache keys.
 */
public class HeaderUrl implements Key {
  /**
   * Characters Uri.encode leaves as they are, so separators and existing percent escapes in a
   * formed URL survive encoding.
   */
  public static final String ALLOWED_URL_CHARS = "@#&=*+-_.,:!?()/~'%;$";

  @Nullable
  public final URL sourceUrl;
  @Nullable
  public final String stringUrl;
  public final Headers headers;
  @Nullable
  public String encodedUrl;
  @Nullable
  public URL cachedUrl;
  @Nullable
  public volatile byte[] cacheKeyBytes;
  public int hashCode;

  public HeaderUrl(URL url) {
    this(url, Headers.DEFAULT);
  }

  public HeaderUrl(String url) {
    this(url, Headers.DEFAULT);
  }

  public HeaderUrl(URL url, Headers headers) {
    this.sourceUrl = Preconditions.checkNotNull(url);
    this.stringUrl = null;
    this.headers = Preconditions.checkNotNull(headers);
  }

  public HeaderUrl(String url, Headers headers) {
    this.sourceUrl = null;
    this.stringUrl = Preconditions.checkNotEmpty(url);
    this.headers = Preconditions.checkNotNull(headers);
  }

  public URL getUrl() throws MalformedURLException {
    return buildUrl();
  }

  private URL buildUrl() throws MalformedURLException {
    if (cachedUrl == null) {
      cachedUrl = new URL(encodeUrl());
    }

    return cachedUrl;
  }

  public String getEncodedUrl() {
    return encodeUrl();
  }

  private String encodeUrl() {
    // Empty also covers null, the state before the first call; the string form is used first, with
    // the URL's text as the fallback.
    if (TextUtils.isEmpty(encodedUrl)) {
      String unsafeStringUrl = stringUrl;
      if (TextUtils.isEmpty(unsafeStringUrl)) {
        unsafeStringUrl = Preconditions.checkNotNull(sourceUrl).toString();
      }
      encodedUrl = Uri.encode(unsafeStringUrl, ALLOWED_URL_CHARS);
    }
    return encodedUrl;
  }

  public Map<String, String> getHeaders() {
    return headers.getHeaders();
  }

  public String getStringUrl() {
    return stringUrl != null ? stringUrl : Preconditions.checkNotNull(sourceUrl).toString();
  }

  @Override
  public String toString() {
    return getStringUrl();
  }

  @Override
  public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
    messageDigest.update(getCacheKeyBytes());
  }

  private byte[] getCacheKeyBytes() {
    if (cacheKeyBytes == null) {
      // Filled without a lock; two threads may each build the array, but both produce the same
      // bytes.
      cacheKeyBytes = getStringUrl().getBytes(CHARSET);
    }
    return cacheKeyBytes;
  }

  @Override
  public boolean equals(Object o) {
    if (o instanceof HeaderUrl) {
      HeaderUrl other = (HeaderUrl) o;
      return getStringUrl().equals(other.getStringUrl()) && headers.equals(other.headers);
    } else {
      return false;
    }
  }

  @Override
  public int hashCode() {
    // Zero means not yet computed, so a key whose real hash is 0 is computed again on each call.
    if (hashCode == 0) {
      hashCode = getStringUrl().hashCode();
      hashCode = 31 * hashCode + headers.hashCode();
    }
    return hashCode;
  }
}
