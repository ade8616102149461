/*
 * Runs the login state machine. Each public event, and each asynchronous login or media-source
 * result, checks the current LoginStateValue, replaces the state object with one carrying the data
 * that state needs, and calls the Delegate to update the screen; events arriving in a state that
 * doesn't handle them are only logged as unexpected. Login results arrive from LoginHelper through
 * _onLoginComplete or _onLoginError. A successful login leads to targetCenter, which persists the
 * chosen center and fetches its media sources before the state becomes ActiveSession. Credentials
 * and the selected center ID are kept in PersistedData.
 */
package com.galdatro.mobile.state;

import android.app.Activity;
import android.content.Context;
import android.os.Parcelable;

import com.galdatro.common.client.api.models.MediaSource;
import com.galdatro.common.models.CenterInfo;
import com.galdatro.common.models.LoginResponse;
import com.galdatro.common.client.api.models.User;
import com.galdatro.mobile.UIThreadMarshaller;
import com.galdatro.mobile.api.ClientFactory;
import com.galdatro.mobile.api.LoginHelper;
import com.galdatro.mobile.api.LoginHelperImpl;
import com.galdatro.mobile.api.ResponseHandler;
import com.galdatro.mobile.credentials.Credentials;
import com.galdatro.mobile.util.Logging;
import com.galdatro.mobile.util.StateMachineLogger;

import java8.util.J8Arrays;
import java8.util.Optional;

public class LoginStateManagerImpl implements LoginStateManager {
    /**
     * The supplier reads state only when the logger asks for it, so it reports whichever state is
     * current at log time. It also lets this field be built before the constructor sets state.
     */
    private StateMachineLogger logger = new StateMachineLogger(getClass(), () -> this.state.toString());

    /**
     * Replaced rather than mutated. Handlers cast it according to its value, so its runtime
     * subclass must match: for example, ActiveSession and SelectingCenter are built as
     * LoginStateWithSelectedCenterIDAndSessionInfo here.
     */
    private LoginState state;
    private Context context;
    private Delegate delegate;
    private PersistedData persistedData;
    private LoginHelper login;

    private void logDebug(String message) {
        Logging.debug(getClass(), message);
    }

    private LoginState initial() {
        return new LoginState(LoginStateValue.Initial);
    }

    private LoginState displayingLogin() {
        return new LoginState(LoginStateValue.DisplayingLogin);
    }

    private LoginState attemptingResumedLogin() {
        return new LoginState(LoginStateValue.AttemptingResumedLogin);
    }

    private LoginStateWithSelectedCenterID attemptingResumedLogin(String selectedCenterID) {
        return new LoginStateWithSelectedCenterID(LoginStateValue.AttemptingResumedLoginWithSelectedCenterID,
            selectedCenterID);
    }

    private LoginStateWithCredentials attemptingManualLogin(Credentials credentials) {
        return new LoginStateWithCredentials(LoginStateValue.AttemptingManualLogin, credentials);
    }

    private LoginStateWithSelectedCenterIDAndSessionInfo attemptingSessionStartFromResume(
        String selectedCenterID, SessionInfo sessionInfo)
    {
        return new LoginStateWithSelectedCenterIDAndSessionInfo(
            LoginStateValue.AttemptingSessionStartFromResume, selectedCenterID, sessionInfo);
    }

    private LoginStateWithSelectedCenterIDAndSessionInfo activeSession(String selectedCenterID,
        SessionInfo sessionInfo)
    {
        return new LoginStateWithSelectedCenterIDAndSessionInfo(
            LoginStateValue.ActiveSession, selectedCenterID, sessionInfo);
    }

    private LoginStateWithSelectedCenterIDAndSessionInfo selectingCenter(String selectedCenterID,
        SessionInfo sessionInfo)
    {
        return new LoginStateWithSelectedCenterIDAndSessionInfo(
            LoginStateValue.SelectingCenter, selectedCenterID, sessionInfo);
    }
    
    /**
     * The casting helpers log which state failed the cast before rethrowing, so a state whose
     * object type doesn't match its value shows up in the debug log.
     */
    private LoginStateWithCredentials asLoginStateWithCredentials(LoginState state) {
        try {
            return (LoginStateWithCredentials) state;
        } catch (ClassCastException e) {
            logDebug("Could not treat state " + state + " as LoginStateWithCredentials");
            throw e;
        }
    }

    private LoginStateWithSelectedCenterID asLoginStateWithSelectedCenterID(LoginState state) {
        try {
            return (LoginStateWithSelectedCenterID) state;
        } catch (ClassCastException e) {
            logDebug("Could not treat state " + state + " as LoginStateWithSelectedCenterID");
            throw e;
        }
    }

    private LoginStateWithSelectedCenterIDAndSessionInfo asLoginStateWithSelectedCenterIDAndSessionInfo(LoginState state) {
        try {
            return (LoginStateWithSelectedCenterIDAndSessionInfo) state;
        } catch (ClassCastException e) {
            logDebug("Could not treat state " + state + " as LoginStateWithSelectedCenterIDAndSessionInfo");
            throw e;
        }
    }


    /**
     * The activity must implement Delegate, since it is cast to one here. The listener forwards
     * login results into the private _onLoginComplete and _onLoginError handlers.
     */
    public LoginStateManagerImpl(Activity context, PersistedData persistedData) {
        super();
        this.context = context;
        this.delegate = (Delegate) context;
        this.persistedData = persistedData;
        this.state = initial();
        this.login = new LoginHelperImpl(UIThreadMarshaller.getInstance(this.context),
            ClientFactory.getHTTPClient(this.context),
            new LoginHelper.LoginHelperListener() {
                @Override
                public void onLoginComplete(LoginResponse response) {
                    // Unpacks the response into the separate arguments the handler takes.
                    LoginStateManagerImpl.this._onLoginComplete(response.getAccessToken(), response.isAdmin(),
                        response.getUser(), response.getCenterInfos());    
                }

                @Override
                public void onLoginError(Throwable error) {
                    LoginStateManagerImpl.this._onLoginError(error);
                }
            });
    }

    public Parcelable getState() {
        return this.state;
    }

    /**
     * Accepts what getState returned; anything that isn't a LoginState throws ClassCastException.
     * No delegate call is made here, so the screen is only updated by a later event such as
     * resume.
     */
    public void setState(Parcelable state) {
        this.state = (LoginState) state;
    }

    //
    // Actions
    //
    // "performX" names are utilized for actions that update persisted state without always updating the transient state.
    //

    private void performLogin(Credentials credentials) {
        // Credentials are stored before the request is sent, so a resumed or retried login reads
        // the same ones from PersistedData.
        persistedData.setCredentials(credentials);
        login.performLogin(credentials.getUsername(), credentials.getPassword());
    }

    private void displayCenter(MediaSource[] mediaSources, String targetedCenterID, final SessionInfo sessionInfo) {
        // Both the success path and the network-error path end in ActiveSession, so the center
        // counts as active even without media sources.
        this.state = activeSession(targetedCenterID, sessionInfo);
        this.delegate.displayCenter(mediaSources, sessionInfo.getUser(), sessionInfo.getCenters(),
            targetedCenterID, sessionInfo.isAdmin());
    }

    private void displayCenterWithNetworkError(String targetedCenterID, final SessionInfo sessionInfo) {
        this.state = activeSession(targetedCenterID, sessionInfo);
        this.delegate.displayCenterWithNetworkError(sessionInfo.getUser(), sessionInfo.getCenters(),
            targetedCenterID, sessionInfo.isAdmin());
    }

    /**
     * Targets the center of specified ID. If found, it is used for the center to be targeted.
     * Otherwise, the server's listed first center is targeted.
     */
    private void targetCenter(String suggestedCenterID, final SessionInfo sessionInfo) {
        // Example: with centers [A, B], a suggested ID of B targets B, while an ID not in the
        // list, say Z, falls back to A. At least one center is needed, because the fallback reads
        // index 0.
        Optional<CenterInfo> foundCenter =
            J8Arrays.stream(sessionInfo.getCenters())
            .filter(center -> suggestedCenterID.equals(center.getId()))
            .findFirst();
        final String targetedCenterID =
            (foundCenter.isPresent() ? foundCenter.get() : sessionInfo.getCenters()[0]).getId();
        // The chosen ID is persisted before the request, so it is kept even if loading the media
        // sources fails.
        persistedData.setSelectedCenterID(targetedCenterID);
        ClientFactory.getAuthenticatedAPIClient(this.context, sessionInfo.getAccessToken()).getMediaSources(
                targetedCenterID, new ResponseHandler<MediaSource[]>() {
                    @Override
                    public void handleResponse(MediaSource[] mediaSources) {
                        LoginStateManagerImpl.this.displayCenter(mediaSources, targetedCenterID, sessionInfo);
                    }

                    @Override
                    public void handleException(Throwable error) {
                        Logging.exception(getClass(), "handleException", error);
                        // A failed media-source request still opens the center, through the
                        // network-error display.
                        LoginStateManagerImpl.this.displayCenterWithNetworkError(targetedCenterID, sessionInfo);
                    }
                });
    }

    /**
     * Only acts in ActiveSession. It shows loading and re-fetches media sources for the same
     * center and session, and the response sets ActiveSession again.
     */
    public void reloadCenter() {
        // A method-local class gives the logger a Class object unique to this method, which
        // identifies the event.
        class _name {}
        logger.event(() -> _name.class);

        LoginState state = (LoginState) getState();
        // The cast below relies on ActiveSession states being built by activeSession().
        if (state.getValue() == LoginStateValue.ActiveSession) {
            delegate.displayLoading();
            LoginStateWithSelectedCenterIDAndSessionInfo currentState =
                (LoginStateWithSelectedCenterIDAndSessionInfo) state;
            targetCenter(currentState.getSelectedCenterID(), currentState.getSessionInfo());
        } else {
            logger.unexpectedEvent(() -> _name.class);
        }
    }

    /**
     * Only the credentials are removed; the persisted selected center ID stays.
     */
    private void performLogout() {
        persistedData.removeCredentials();
        state = displayingLogin();
    }

    //
    // Events
    //

    public void resume() {
        class _name {}
        logger.event(() -> _name.class);

        // From Initial, saved credentials start a resumed login, remembering the persisted center
        // if there is one. Without saved credentials, the login screen is shown without animation.
        if (state.getValue() == LoginStateValue.Initial) {
            if (persistedData.hasSavedCredentials()) {
                String persistedSelectedCenterID = persistedData.getSelectedCenterID();
                if (persistedSelectedCenterID == null) {
                    // A null ID means no center was remembered, so after a successful login
                    // selectAndTargetCenter picks one.
                    state = attemptingResumedLogin();
                } else {
                    state = attemptingResumedLogin(persistedSelectedCenterID);
                }
                delegate.displayLoading();
                performLogin(persistedData.getCredentials());
            } else {
                state = displayingLogin();
                delegate.displayLogin(false);
            }
        } else if (state.getValue() == LoginStateValue.ActiveSession ||
            state.getValue() == LoginStateValue.SelectingCenter)
        {
            // A center is already displayed; nothing to do here.
        } else if (state.getValue() == LoginStateValue.DisplayingLogin) {
            delegate.displayLogin(false);
        } else if (state.getValue() == LoginStateValue.AttemptingManualLogin) {
            // Show the loading screen again and retry the login request.
            delegate.displayLoading();
            // Retries with the credentials held in the state, not those in PersistedData.
            performLogin(asLoginStateWithCredentials(state).getCredentials());
        } else if (state.getValue() == LoginStateValue.AttemptingResumedLogin ||
            state.getValue() == LoginStateValue.AttemptingResumedLoginWithSelectedCenterID) {
            // Retry the login request with the persisted credentials.
            performLogin(persistedData.getCredentials());
        } else if (state.getValue() == LoginStateValue.AttemptingSessionStartFromResume) {
            // A center is already being targeted; wait for it to complete.
        } else {
            logger.unexpectedEvent(() -> _name.class);
        }
    }

    public void attemptLoginWithCredentials(Credentials credentials) {
        class _name {}
        logger.event(() -> _name.class);

        // The state changes before the request goes out, so the login callback finds
        // AttemptingManualLogin.
        if (state.getValue() == LoginStateValue.DisplayingLogin) {
            state = attemptingManualLogin(credentials);
            performLogin(credentials);
        } else {
            logger.unexpectedEvent(() -> _name.class);
        }
    }

    public void selectCenter() {
        class _name {}
        logger.event(() -> _name.class);

        if (state.getValue() == LoginStateValue.ActiveSession) {
            LoginStateWithSelectedCenterIDAndSessionInfo activeState =
                asLoginStateWithSelectedCenterIDAndSessionInfo(state);
            state = selectingCenter(activeState.getSelectedCenterID(), activeState.getSessionInfo());
            // The picker gets the session's center list and the current ID. centersPickExitTapped
            // restores that ID if the user backs out.
            delegate.displayCenterPickerWithCenters(((LoginStateWithSelectedCenterIDAndSessionInfo)state).getSessionInfo()
                .getCenters(), ((LoginStateWithSelectedCenterIDAndSessionInfo)state).getSelectedCenterID());
        } else {
            logger.unexpectedEvent(() -> _name.class);
        }
    }

    public void switchToCenterID(String centerID) {
        class _name {}
        logger.event(() -> _name.class);

        if (state.getValue() == LoginStateValue.SelectingCenter) {
            LoginStateWithSelectedCenterIDAndSessionInfo activeState =
                asLoginStateWithSelectedCenterIDAndSessionInfo(state);
            // Picking the current center leaves the picker without reloading. Any other ID goes
            // through targetCenter, which falls back to the first center if that ID isn't listed.
            if (activeState.getSelectedCenterID().equals(centerID)) {
                // User picked the already selected center. Just go back to active session and proceed.
                state = activeSession(activeState.getSelectedCenterID(), activeState.getSessionInfo());
                delegate.dismissCentersPicker(false);
            } else {
                // Target the newly picked center.
                state = attemptingSessionStartFromResume(centerID, activeState.getSessionInfo());
                delegate.displayLoading();
                targetCenter(((LoginStateWithSelectedCenterIDAndSessionInfo)state).getSelectedCenterID(),
                    ((LoginStateWithSelectedCenterIDAndSessionInfo)state).getSessionInfo());
            }
        } else {
            logger.unexpectedEvent(() -> _name.class);
        }
    }

    public void centersPickExitTapped() {
        class _name {}
        logger.event(() -> _name.class);

        if (state.getValue() == LoginStateValue.SelectingCenter) {
            LoginStateWithSelectedCenterIDAndSessionInfo activeState =
                asLoginStateWithSelectedCenterIDAndSessionInfo(state);
            state = activeSession(activeState.getSelectedCenterID(), activeState.getSessionInfo());
            // Same state change as picking the current center in switchToCenterID, but here the
            // picker is dismissed with animation.
            delegate.dismissCentersPicker(true);
        } else {
            logger.unexpectedEvent(() -> _name.class);
        }
    }

    public void logOut() {
        class _name {}
        logger.event(() -> _name.class);

        // Logging out only works from ActiveSession; from SelectingCenter the picker has to be
        // left first.
        if (state.getValue() == LoginStateValue.ActiveSession) {
            performLogout();
            delegate.displayLogin(true);
        } else {
            logger.unexpectedEvent(() -> _name.class);
        }
    }

    // This is common final behavior for login attempts and resumed login attempts without a selected center
    private void selectAndTargetCenter(final SessionInfo sessionInfo) {
        // Prefer the first center without error info, otherwise fall back to the first center.
        CenterInfo[] workingCenters =
            J8Arrays.stream(sessionInfo.getCenters())
                .filter(center -> center.getErrorInfo() == null)
                .toArray(CenterInfo[]::new);
        // Example: with centers [A with error info, B, C], B is picked; if every center has error
        // info, A is used. At least one center is needed.
        CenterInfo preferredCenter =
            workingCenters.length > 0 ? workingCenters[0] : sessionInfo.getCenters()[0];

        // The state is set before targetCenter, which persists the preferred ID and later replaces
        // this state with ActiveSession.
        this.state = attemptingSessionStartFromResume(preferredCenter.getId(), sessionInfo);
        delegate.dismissLogin(true);
        targetCenter(((LoginStateWithSelectedCenterIDAndSessionInfo)this.state).getSelectedCenterID(),
            ((LoginStateWithSelectedCenterIDAndSessionInfo)this.state).getSessionInfo());
    }

    // Async events

    private void _onLoginComplete(String accessToken, boolean isAdmin, User user, CenterInfo[] centers) {
        class _name {}
        Logging.setBugsnagUserId(user);
        logger.event(() -> _name.class);

        // Built from the response and carried unchanged by every later state until logout.
        final SessionInfo sessionInfo = new SessionInfo(accessToken, centers, user, isAdmin);

        // A resumed login with a remembered center targets that center. The other successful
        // attempts choose a center through selectAndTargetCenter.
        if (state.getValue() == LoginStateValue.AttemptingResumedLoginWithSelectedCenterID) {
            state =
                attemptingSessionStartFromResume(asLoginStateWithSelectedCenterID(state).getSelectedCenterID(),
                    sessionInfo);
            targetCenter(((LoginStateWithSelectedCenterIDAndSessionInfo)this.state).getSelectedCenterID(),
                ((LoginStateWithSelectedCenterIDAndSessionInfo)this.state).getSessionInfo());
        } else if (state.getValue() == LoginStateValue.AttemptingResumedLogin) {
            selectAndTargetCenter(sessionInfo);
        } else if (state.getValue() == LoginStateValue.AttemptingManualLogin) {
            selectAndTargetCenter(sessionInfo);
        } else {
            logger.unexpectedEvent(() -> _name.class);
        }
    }

    private void _onLoginError(Throwable error) {
        class _name {}
        logger.event(() -> _name.class);

        String errorMessage = error.getMessage();
        // Every handled login failure ends in DisplayingLogin. The resumed cases first show the
        // login screen in place of the loading screen, while a manual attempt, started from the
        // login screen, only shows the error. Persisted credentials are left in place.
        if (state.getValue() == LoginStateValue.AttemptingResumedLoginWithSelectedCenterID) {
            state = displayingLogin();
            delegate.displayLogin(false);
            delegate.displayLoginError(errorMessage);
        } else if (state.getValue() == LoginStateValue.AttemptingResumedLogin) {
            state = displayingLogin();
            delegate.displayLogin(false);
            delegate.displayLoginError(errorMessage);
        } else if (state.getValue() == LoginStateValue.AttemptingManualLogin) {
            state = displayingLogin();
            delegate.displayLoginError(errorMessage);
        } else {
            logger.unexpectedEvent(() -> _name.class);
        }
    }

    public String getAccessToken() {
        // Returns null outside ActiveSession, including while the center picker is shown, even
        // though the session info is still held then.
        if (state.getValue() == LoginStateValue.ActiveSession) {
            return ((LoginStateWithSelectedCenterIDAndSessionInfo) state).getSessionInfo().getAccessToken();
        }

        return null;
    }
}
