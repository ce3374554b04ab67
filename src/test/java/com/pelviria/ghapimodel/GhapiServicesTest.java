/*
 * Runs each ghapimodel web service against one BackendServer per class. Before each test, a demo
 * login points the API and download hosts at that server, stores the returned session and slot
 * bundle path in HttpConfig, and reads the user's uid. Every service runs synchronously through
 * call, which returns what reached onRequestSuccess. Several tests also read the parameters the
 * server recorded in lastParams, keyed by endpoint path.
 */
package com.pelviria.ghapimodel;

import android.app.Application;

import com.pelviria.ghapimodel.model.AnnounceEntity;
import com.pelviria.ghapimodel.model.DefaultWWWService;
import com.pelviria.ghapimodel.util.SHA1_encryption;
import com.pelviria.networklibs.WebEngine;
import com.pelviria.networklibs.WebError;
import com.pelviria.networklibs.WebService;
import com.pelviria.networklibs.WebServiceListener;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.function.Function;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Each ghapimodel service against the backend, after a demo login of a fresh account. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GhapiServicesTest {

    private static BackendServer server;
    private String uid;

    @BeforeClass
    public static void startServer() {
        server = BackendServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void demoLogin() throws Exception {
        HttpConfig.changeApiHost(server.baseUrl());
        HttpConfig.changeDownloadHost(server.baseUrl());
        // The session is cleared first so the demo login does not go out with the previous test's
        // cookie.
        HttpConfig.SessionId = null;
        LoginResponseEntity login = call((Answer<WebService.Response<LoginResponseEntity>> a) -> new DemoLoginWebService(a, "hall", "XA1.0", "EN")).instance;
        // Later services send this value as their Cookie header, which is why the "JSESSIONID="
        // prefix is added here.
        HttpConfig.SessionId = "JSESSIONID=" + login.getSessionId();
        HttpConfig.UnityDownloadUrl.slotBundlePath = login.getSlotBundlePath();
        uid = call(UserInfoWebService::new).getUid();
    }

    /**
     * Only a success is kept. After a failure, value stays null, so the test fails on the null
     * result rather than inside the listener.
     */
    static class Answer<T> implements WebServiceListener<T> {
        T value;

        @Override
        public void onRequestSuccess(T result) {
            value = result;
        }

        @Override
        public void onRequestFailed(WebError error) {
        }
    }

    /**
     * requestSync delivers on the calling thread before it returns, so answer.value is already set
     * when it is read here.
     */
    private static <T> T call(Function<Answer<T>, DefaultWWWService<T>> make) throws Exception {
        Answer<T> answer = new Answer<>();
        WebEngine.getInstance().requestSync(make.apply(answer));
        return answer.value;
    }

    @Test
    public void userInfoCarriesAccountStateAndKeepAliveEvents() throws Exception {
        UserInfoEntity info = call(UserInfoWebService::new);
        assertEquals("2,000.00", info.getBalance());
        assertEquals("0000", info.getStatus());

        // These account fields are changed on the server so that the next UserInfoPlus call must
        // return them.
        server.setAccountField(uid, "transactionArray", new String[]{"I>7000>0", "O>500>0"});
        server.setAccountField(uid, "acctStatus", 2);
        server.setAccountField(uid, "err_key", "ACCOUNT_LOCKED");
        UserInfoPlusEntity plus = call((Answer<UserInfoPlusEntity> a) -> new UserInfoPlusWebService(a, 120));
        // The 120 passed to the constructor reaches the server as the text "120" in
        // lastResponseTime.
        assertEquals("120", server.lastParams.get("MobileGeneralServlet.do").get("lastResponseTime"));
        assertEquals(uid, plus.getUid());
        assertEquals(2, plus.getAccountStatus());
        assertEquals("O>500>0", plus.getTransactionArray().get(1).getTransaction());
        assertEquals("ACCOUNT_LOCKED", plus.getErrorKey());
    }

    /** The game list and GameScriptList give the version that names the slot zip's URL. */
    @Test
    public void gameListAndVersionListGiveTheSlotZipUrl() throws Exception {
        GameListEntity list = call(GameListWebService::new);
        assertTrue(list.hasSlotGames());
        assertEquals(701, list.getFishGameList().get(0).getMachineType());
        GameEntity slot = list.getSlotGameList().get(0);
        assertEquals(32, slot.getA_resourcesVer().length());

        GameHallVersionModel versions = call(GameVersionCheckWebService::new);
        String version = versions.getGameScriptList().get(0).getA_scriptVer();
        assertEquals(slot.getA_scriptVer(), version);
        // The URL is the download host, then "slot/", the machine type, the version, "/a/", and
        // the machine type plus ".zip". The slot's machine type here is 101.
        assertEquals(server.baseUrl() + "slot/101/" + version + "/a/101.zip",
                HttpConfig.UnityDownloadUrl.getGameZipDownloadUrl(version, slot.getMachineType()));
    }

    @Test
    public void ticketBuildsTheGameTicketString() throws Exception {
        GameTicket ticket = call((Answer<GameTicket> a) -> new MobileTicketWebService(a, 3, 48));
        assertEquals("0000", ticket.getStatusCode());
        assertEquals(48, ticket.getMachineType());
        GameTicket.ServerInfo gameServer = ticket.getGameServerInfoList().get(0);
        String sessionId = HttpConfig.SessionId.substring("JSESSIONID=".length());
        assertEquals(gameServer.getHttpPort() + ";GAME_ZONE;" + uid + ";1;" + sessionId + ";127.0.0.1;"
                + gameServer.getSocketPort() + ";EN;48;1;", new TicketInfoModel(ticket, uid, 48, "EN").parseTicket());
    }

    @Test
    public void announcementsAreSplitIntoTheTicker() throws Exception {
        AnnounceEntity news = call((Answer<AnnounceEntity> a) -> new RequestAnnounceWebService(a,
                RequestAnnounceWebService.AnnounceLanguageType.EN));
        assertEquals("Stand-in server", news.getAnnounceArray()[1]);
    }

    @Test
    public void changePasswordSendsTheNewPasswordHashed() throws Exception {
        assertTrue(call((Answer<ChangePasswordResponseEntity> a) -> new ChangePasswordService(a, "newpass99")).isSuccess());
        // The server receives the SHA-1 hash of the new password, not the plain text.
        assertEquals(SHA1_encryption.getSHA1Encryption("newpass99"), server.lastParams.get("MobileGeneralServlet.do").get("newPwd"));
    }

    @Test
    public void transferSendsThePlatformAndGivesTheAgUrl() throws Exception {
        TransferAccountResponseEntity ag = call((Answer<TransferAccountResponseEntity> a) -> new TransferAccountWebService(a, 2));
        // The platform type 2 is sent as the text "2". The returned URL is the server base plus
        // "ag/index.html?uid=" and the uid.
        assertEquals("2", server.lastParams.get("MobileGeneralServlet.do?action=13").get("platformType"));
        assertEquals(server.baseUrl() + "ag/index.html?uid=" + uid, ag.getUrl());
    }
}
