package com.pelviria.ghapimodel;

/**
 * The "action" codes of MobileGeneralServlet.do; 13 (transfer) is sent as a literal by
 * TransferAccountWebService and is not reused here.
 */
public enum MobileGeneralServletType {
    MOBILE_FETCH_USER_INFO(1),
    MOBILE_FETCH_GAME_LIST(2),
    MOBILE_GET_GAME_TICKET(3),
    MOBILE_GET_ANNOUNCE(4),
    MOBILE_UPDATE_USER_PASSWORD(5),
    MOBILE_FETCH_USER_INFO_WITH_CHECK_SESSION(6);

    public final int actionCode;

    MobileGeneralServletType(int actionCode) {
        this.actionCode = actionCode;
    }
}
