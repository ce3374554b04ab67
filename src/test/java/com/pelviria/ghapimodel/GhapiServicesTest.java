package com.pelviria.ghapimodel;

import android.app.Application;

import com.pelviria.ghapimodel.model.AnnounceEntity;
import com.pelviria.ghapimodel.model.DefaultWWWService;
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

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Each ghapimodel service against the backend stand-in, after a demo login of a fresh account. */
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
        HttpConfig.SessionId = null;
        Answer<WebService.Response<LoginResponseEntity>> login = call((Answer<WebService.Response<LoginResponseEntity>> a) -> new DemoLoginWebService(a, "hall", "XA1.0", "EN"));
        HttpConfig.SessionId = "JSESSIONID=" + login.value.instance.getSessionId();
        HttpConfig.UnityDownloadUrl.slotBundlePath = login.value.instance.getSlotBundlePath();
        uid = call(UserInfoWebService::new).value.getUid();
    }

    static class Answer<T> implements WebServiceListener<T> {
        T value;
        WebError error;
        boolean success;

        @Override
        public void onRequestSuccess(T result) {
            value = result;
            success = true;
        }

        @Override
        public void onRequestFailed(WebError error) {
            this.error = error;
        }
    }

    private static <T> Answer<T> call(Function<Answer<T>, DefaultWWWService<T>> make) throws Exception {
        Answer<T> answer = new Answer<>();
        WebEngine.getInstance().requestSync(make.apply(answer));
        return answer;
    }

    @Test
    public void userInfoCarriesAccountStateAndKeepAliveEvents() throws Exception {
        UserInfoEntity info = call(UserInfoWebService::new).value;
        assertEquals("2,000.00", info.getBalance());
        assertEquals("0000", info.getStatus());

        server.setAccountField(uid, "transactionArray", new String[]{"I>7000>0", "O>500>0"});
        server.setAccountField(uid, "acctStatus", 2);
        UserInfoPlusEntity plus = call((Answer<UserInfoPlusEntity> a) -> new UserInfoPlusWebService(a, 120)).value;
        assertEquals(uid, plus.getUid());
        assertEquals(2, plus.getAccountStatus());
        assertEquals("O>500>0", plus.getTransactionArray().get(1).getTransaction());
        assertEquals("", plus.getErrorKey());
        assertTrue(call((Answer<UserInfoPlusEntity> a) -> new UserInfoPlusWebService(a, 120)).value.getTransactionArray().isEmpty());

        server.setAccountField(uid, "status", "9999");
        server.setAccountField(uid, "err_key", "ACCOUNT_LOCKED");
        assertEquals("ACCOUNT_LOCKED", call((Answer<UserInfoPlusEntity> a) -> new UserInfoPlusWebService(a, 120)).value.getErrorKey());
    }

    /** The game list and GameScriptList give the version that names the slot zip the stand-in serves. */
    @Test
    public void gameListVersionListAndSlotZipAgree() throws Exception {
        GameListEntity list = call(GameListWebService::new).value;
        assertTrue(list.hasSlotGames());
        assertEquals(701, list.getFishGameList().get(0).getMachineType());
        GameEntity slot = list.getSlotGameList().get(0);
        assertEquals(32, slot.getA_resourcesVer().length());

        GameHallVersionModel versions = call(GameVersionCheckWebService::new).value;
        assertEquals(slot.getA_scriptVer(), versions.getGameScriptList().get(0).getA_scriptVer());

        String zipUrl = HttpConfig.UnityDownloadUrl.getGameZipDownloadUrl(slot.getA_scriptVer(), slot.getMachineType());
        List<String> names = new ArrayList<>();
        try (InputStream in = new URL(zipUrl).openStream(); ZipInputStream zip = new ZipInputStream(in)) {
            for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                names.add(e.getName());
            }
        }
        assertTrue(names.toString(), names.contains(slot.getMachineType() + ".ans") && names.contains("ScriptVer.txt"));
    }

    @Test
    public void ticketBuildsTheGameTicketString() throws Exception {
        GameTicket ticket = call((Answer<GameTicket> a) -> new MobileTicketWebService(a, 3, 48)).value;
        assertEquals("0000", ticket.getStatusCode());
        assertEquals(48, ticket.getMachineType());
        String port = ticket.getGameServerInfoList().get(0).getHttpPort();
        String sessionId = HttpConfig.SessionId.substring("JSESSIONID=".length());
        assertEquals(port + ";GAME_ZONE;" + uid + ";1;" + sessionId + ";127.0.0.1;" + port + ";EN;48;1;",
                new TicketInfoModel(ticket, uid, 48, "EN").parseTicket());

        server.setAccountField(uid, "ticket", java.util.Collections.singletonMap("serverID", -1));
        assertEquals(-1, call((Answer<GameTicket> a) -> new MobileTicketWebService(a, 3, 48)).value.getServerID());

        assertNotNull(call((Answer<TicketResponseEntity> a) -> new TicketWebService(a, 48, 3)).value);
    }

    @Test
    public void announcementsAreSplitIntoTheTicker() throws Exception {
        AnnounceEntity news = call((Answer<AnnounceEntity> a) -> new RequestAnnounceWebService(a,
                RequestAnnounceWebService.AnnounceLanguageType.EN)).value;
        assertEquals("Stand-in server", news.getAnnounceArray()[1]);
    }

    @Test
    public void changePasswordChangesTheLoginPassword() throws Exception {
        HttpConfig.SessionId = "JSESSIONID=" + call((Answer<WebService.Response<LoginResponseEntity>> a) -> new TokenLoginWebService(a, "", "EN", "token-acct02"))
                .value.instance.getSessionId();
        assertTrue(call((Answer<ChangePasswordResponseEntity> a) -> new ChangePasswordService(a, "newpass99")).value.isSuccess());
        ChangePasswordResponseEntity again = call((Answer<ChangePasswordResponseEntity> a) -> new ChangePasswordService(a, "newpass99")).value;
        assertFalse(again.isSuccess());
        assertEquals("The new password must differ from the old one", again.getErrorText());

        assertEquals("Wrong account or password", call((Answer<WebService.Response<LoginResponseEntity>> a) -> new LoginWebService(a, "acct02", "pass5678", "HALL", "", "EN"))
                .value.instance.getErrorMessage());
        assertTrue(call((Answer<WebService.Response<LoginResponseEntity>> a) -> new LoginWebService(a, "acct02", "newpass99", "HALL", "", "EN"))
                .value.instance.isLoginSuccess());
    }

    @Test
    public void transferMovesTheBalanceAndGivesTheAgUrl() throws Exception {
        TransferAccountResponseEntity ag = call((Answer<TransferAccountResponseEntity> a) -> new TransferAccountWebService(a, 2)).value;
        assertEquals(server.baseUrl() + "ag/index.html?uid=" + uid, ag.getUrl());
        assertEquals("0.00", call(UserInfoWebService::new).value.getBalance());
        call((Answer<TransferAccountResponseEntity> a) -> new TransferAccountWebService(a, 0));
        assertEquals("2,000.00", call(UserInfoWebService::new).value.getBalance());
    }

    @Test
    public void sessionCheckAndLogout() throws Exception {
        assertEquals("0000", call((Answer<SessionCheckResponseEntity> a) -> new SessionCheckWebService(a, uid)).value.getStatus());
        assertTrue(call(LogoutWebService::new).success);
        assertEquals("9999", call((Answer<SessionCheckResponseEntity> a) -> new SessionCheckWebService(a, uid)).value.getStatus());
        assertNull(call((Answer<Void> a) -> new LineReportWebService(a, "127")).error);
    }
}
