package com.pelviria.ghapimodel;

import com.google.gson.annotations.SerializedName;

/**
 * Answer of SessionCheckServlet.do: "status" "0000" while the session lives.
 */
public class SessionCheckResponseEntity {

    @SerializedName("status")
    private String status;

    public String getStatus() {
        return status;
    }
}
