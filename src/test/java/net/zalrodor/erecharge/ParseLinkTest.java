/*
 * Tests how the scan screen handles the parseLink answer. A succStat of 0 returns the connector
 * and finishes the screen; a succStat of 1 shows the reason in a toast and resumes scanning.
 * Transport and HTTP failures show a toast and resume, and with no network nothing is sent. A
 * decode extra is parsed at launch, and ScanApi itself posts the link form and answers on the main
 * thread.
 */
package net.zalrodor.erecharge;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import api.ScanApi;

import camera.CameraManager;

import java.util.HashMap;
import java.util.Map;

import net.zalrodor.erecharge.bean.BaseResponse;
import net.zalrodor.erecharge.bean.ParseLinkVO;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ParseLinkTest extends ScanTestBase {

	@Test
	public void succStatZeroSendsTheConnectorAndCloses() throws Exception {
		launch();
		answer(0, 1001, "");
		ScanHost.showToCamera("1001");
		ScanHost.waitFor(activity::isFinishing);
		// The result map holds status 1 for success, the connector id as a string code and an
		// empty message.
		assertEquals(Map.of("status", 1, "code", "1001", "message", ""), results.get(0));
	}

	@Test
	public void succStatOneShowsTheReasonAndResumesScanning() throws Exception {
		launch();
		answer(1, 0, "Unknown charger");
		ScanHost.showToCamera("abc");
		ScanHost.waitFor(() -> "Unknown charger".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(activity.isFinishing());
		assertTrue(results.isEmpty());
		// Scanning has resumed: the camera is previewing again and the capture handler exists.
		assertTrue(shadowOf(CameraManager.get().camera).isPreviewing());
		assertNotNull(activity.captureHandler);
	}

	@Test
	public void aFailedCallIsToastedReportedAndScanningResumes() throws Exception {
		launch();
		// The server drops the connection at once, so the call ends in onFailure rather than with
		// a response.
		server.enqueue(new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START));
		ScanHost.showToCamera("1001");
		ScanHost.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		// The failure is also logged under the ErrorReporter tag.
		assertFalse(ShadowLog.getLogsForTag("ErrorReporter").isEmpty());
		assertTrue(shadowOf(CameraManager.get().camera).isPreviewing());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void noNetworkIsToastedAndNothingIsSent() throws Exception {
		launch();
		ConnectivityManager connectivity = (ConnectivityManager)
				activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, NetworkUtils reports no connection and the screen sends nothing.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		ScanHost.showToCamera("1001");
		ScanHost.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(activity.getString(R.string.no_network), ShadowToast.getTextOfLatestToast());
		assertEquals(0, server.getRequestCount());
		// The scan line animation keeps running, and a second frame shows the toast again, which
		// shows that scanning went on without a request.
		assertNotNull(activity.scanLine.getAnimation());
		ScanHost.showToCamera("1001");
		ScanHost.waitFor(() -> ShadowToast.shownToastCount() == 2);
	}

	@Test
	public void anHttpErrorIsToastedAndScanningResumes() throws Exception {
		launch();
		// Retrofit hands a 500 to onResponse, not onFailure, so this test covers the error
		// handling of the response path; the loading dialog must be gone afterwards.
		server.enqueue(new MockResponse().setResponseCode(500));
		ScanHost.showToCamera("1001");
		ScanHost.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertFalse(activity.loadingDialog.isShowing());
		assertTrue(shadowOf(CameraManager.get().camera).isPreviewing());
	}

	@Test
	public void theDecodeExtraIsParsedAtLaunch() throws Exception {
		answer(0, 7, "");
		// The decode extra is sent as the link with no camera frame, and the answer finishes the
		// screen with code 7.
		launch(new Intent().putExtra("decode", "7"));
		ScanHost.waitFor(activity::isFinishing);
		assertEquals("link=7", server.takeRequest().getBody().readUtf8());
		assertEquals(Map.of("status", 1, "code", "7", "message", ""), results.get(0));
	}

	@Test
	public void parseLinkPostsTheLinkAndAnswersOnTheMainThread() throws Exception {
		answer(0, 5, "");
		HashMap<String, String> params = new HashMap<>();
		params.put("link", "5");
		// A one-element array lets the anonymous callback record the thread it ran on.
		Thread[] answeredOn = new Thread[1];
		ScanApi.parseLink(params, new Callback<BaseResponse<ParseLinkVO>>() {
			@Override
			public void onResponse(Call<BaseResponse<ParseLinkVO>> call,
								   Response<BaseResponse<ParseLinkVO>> response) {
				answeredOn[0] = Thread.currentThread();
				assertEquals(5, response.body().getData().getConnectorId());
			}

			@Override
			public void onFailure(Call<BaseResponse<ParseLinkVO>> call, Throwable t) {
				throw new AssertionError(t);
			}
		});
		ScanHost.waitFor(() -> answeredOn[0] != null);
		// The callback must run on the main looper's thread, which the callback executor in
		// ScanApi ensures.
		assertSame(Looper.getMainLooper().getThread(), answeredOn[0]);
		RecordedRequest request = server.takeRequest();
		assertEquals("POST", request.getMethod());
		// The path is scan/parseLink under the server root that ScanTestBase sets as the base URL.
		assertEquals("/scan/parseLink", request.getPath());
		assertEquals("link=5", request.getBody().readUtf8());
	}
}
