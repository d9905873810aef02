package com.pelvolor.apps.mediaguide.api;

import android.content.Context;

import com.pelvolor.apps.mediaguide.model.AuthToken;

import io.realm.Case;
import io.realm.Realm;
import retrofit.RequestInterceptor;
import retrofit.RestAdapter;

/**
 * Builds the Retrofit service proxies. A new adapter is built on every call, so a changed endpoint
 * setting takes effect at the next request.
 */
public class ServiceFactory {

  public static <S> S createService(Class<S> serviceClass, String baseUrl) {
    return new RestAdapter.Builder()
        .setEndpoint(baseUrl)
        .build()
        .create(serviceClass);
  }

  /**
   * Public Trakt calls: the API version and client id go with every request.
   */
  public static <S> S createService(Class<S> serviceClass, String baseUrl, String traktClientId) {
    return createService(serviceClass, baseUrl, traktClientId, false, null);
  }

  /**
   * Trakt calls for the signed-in user also carry the stored bearer token. Without a stored token
   * the request goes out without it.
   */
  public static <S> S createService(Class<S> serviceClass, String baseUrl,
                                    final String traktClientId, boolean authenticated,
                                    Context context) {
    final String accessToken = authenticated ? getAccessToken() : null;

    return new RestAdapter.Builder()
        .setEndpoint(baseUrl)
        .setRequestInterceptor(new RequestInterceptor() {
          @Override
          public void intercept(RequestFacade request) {
            request.addHeader("Content-Type", "application/json");
            request.addHeader("trakt-api-version", "2");
            request.addHeader("trakt-api-key", traktClientId);
            if (accessToken != null) {
              request.addHeader("Authorization", "Bearer " + accessToken);
            }
          }
        })
        .build()
        .create(serviceClass);
  }

  private static String getAccessToken() {
    Realm realm = Realm.getDefaultInstance();
    try {
      AuthToken token = realm.where(AuthToken.class)
          .equalTo("token_type", "bearer", Case.INSENSITIVE).findFirst();
      return token != null ? token.getAccess_token() : null;
    } finally {
      realm.close();
    }
  }
}
