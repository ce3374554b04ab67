package com.pelviria.ghapimodel;

/**
 * Answer of the deprecated GameHallServlet ticket request; nothing reads its content.
 */
public class TicketResponseEntity {
}
