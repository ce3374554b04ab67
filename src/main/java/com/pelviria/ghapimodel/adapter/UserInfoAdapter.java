package com.pelviria.ghapimodel.adapter;

/**
 * The user info as the keep-alive service hands it out.
 */
public interface UserInfoAdapter {
    String getBalance();
}
