/*
 * Declares the asynchronous calls to a remote HTTP service: a credential login, two reminder
 * requests, and reads for accounts, roles, cameras, schedules, options and users. Each call
 * returns a future of APIClientResult, so callers check the result type rather than catching
 * per-status errors. Methods taking an accessToken act for the signed-in account, and those
 * without one are public reads.
 */
package com.galdatro.common.client.api;

import com.galdatro.common.client.api.models.Account;
import com.galdatro.common.client.api.models.Camera;
import com.galdatro.common.client.api.models.ForgotResponse;
import com.galdatro.common.client.api.models.FullAccount;
import com.galdatro.common.client.api.models.Login;
import com.galdatro.common.client.api.models.MediaSource;
import com.galdatro.common.client.api.models.Options;
import com.galdatro.common.client.api.models.Role;
import com.galdatro.common.client.api.models.ScheduleItem;
import com.galdatro.common.client.api.models.User;

import java8.util.concurrent.CompletableFuture;

public interface APIClient {
    /**
     * The only method here that takes credentials; the read methods take an accessToken instead.
     */
    CompletableFuture<APIClientResult<Login>> fetchLogin(String username, String password, String clientId, String clientSecret);
    CompletableFuture<APIClientResult<ForgotResponse>> forgotUsername(String email);
    CompletableFuture<APIClientResult<ForgotResponse>> forgotPassword(String username);

    CompletableFuture<APIClientResult<MediaSource[]>> fetchMediaSources(String accessToken, String centerId);
    CompletableFuture<APIClientResult<Account>> fetchAccount(String accessToken);
    CompletableFuture<APIClientResult<FullAccount>> fetchFullAccount(String accessToken);
    CompletableFuture<APIClientResult<Role[]>> fetchRoles(String accessToken);
    /**
     * Public variant with no accessToken, so the request carries no Authorization header; compare
     * fetchCameras.
     */
    CompletableFuture<APIClientResult<Camera[]>> fetchPublicCameras(String centerId);
    CompletableFuture<APIClientResult<Camera[]>> fetchCameras(String accessToken, String centerId);
    CompletableFuture<APIClientResult<ScheduleItem[]>> fetchCenterSchedule(String centerId);
    CompletableFuture<APIClientResult<ScheduleItem[]>> fetchAccountSchedule(String accessToken, String centerId);
    CompletableFuture<APIClientResult<Options>> fetchOptions(String accessToken, String centerId);
    CompletableFuture<APIClientResult<Options>> fetchPublicOptions(String centerId);
    CompletableFuture<APIClientResult<User>> fetchUser(String accessToken);

}
