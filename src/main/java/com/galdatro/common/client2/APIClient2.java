/*
 * Declares the asynchronous operations of the v2 service client: login, account lookup, heartbeat
 * and camera presence queries, each resolving to an APIClient2Result that carries either the
 * parsed payload or a service error.
 */
package com.galdatro.common.client2;

import com.galdatro.common.models.AccountInfo;
import com.galdatro.common.models.LoginResponse;
import com.galdatro.common.models.transport.APIClient2Result;

import java8.util.concurrent.CompletableFuture;

public interface APIClient2 {
    CompletableFuture<APIClient2Result<LoginResponse>> getLogin(String username, String password, String deviceName, String deviceType);
    CompletableFuture<APIClient2Result<AccountInfo>> getAccountInfo(String authToken);
    CompletableFuture<APIClient2Result<Void>> sendHeartbeat(String centerId, String mediaVersion, String fingerprint);
    CompletableFuture<APIClient2Result<String[]>> getCamerasForUserAtTime(String centerId, String userId, String authToken, String time);
}
