/*
 * Posts a form-encoded link to scan/parseLink through Retrofit with Gson conversion, and hands the
 * answer to the caller's callback on the main thread. The Retrofit service is cached in static
 * fields together with the URL it was built for. It is rebuilt whenever the effective base URL
 * changes, so a new baseUrl takes effect on the next call.
 */
package api;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

import net.zalrodor.erecharge.R;
import net.zalrodor.erecharge.ScanApp;
import net.zalrodor.erecharge.bean.BaseResponse;
import net.zalrodor.erecharge.bean.ParseLinkVO;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * The scan screen's call to the server. Callbacks arrive on the main thread.
 */
public final class ScanApi {

	// Null means the api_base_url setting.
	public static String baseUrl;

	interface Service {
		@FormUrlEncoded
		@POST("scan/parseLink")
		Call<BaseResponse<ParseLinkVO>> parseLink(@FieldMap Map<String, String> fields);
	}

	// Built once per base URL: every call would otherwise start a client of its own.
	private static Service service;
	private static String serviceUrl;

	public static void parseLink(HashMap<String, String> params,
								 Callback<BaseResponse<ParseLinkVO>> callback) {
		String url = baseUrl != null ? baseUrl : ScanApp.context.getString(R.string.api_base_url);
		// The effective URL is compared on every call, so tests can point baseUrl at a new server
		// between runs.
		if (service == null || !url.equals(serviceUrl)) {
			Handler mainHandler = new Handler(Looper.getMainLooper());
			service = new Retrofit.Builder()
					.baseUrl(url)
					.addConverterFactory(GsonConverterFactory.create())
					.callbackExecutor(mainHandler::post)
					.build()
					.create(Service.class);
			serviceUrl = url;
		}
		service.parseLink(params).enqueue(callback);
	}
}
